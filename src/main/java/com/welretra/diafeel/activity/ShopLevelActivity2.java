/*
 * Shows the seller's experience value, level name and level progress, read from the "masterInfo"
 * JSON extra, and places a marker image and a hint text above the progress bar according to the
 * progress. Tapping the level name opens ShopLevelActivity with shopLevel and saleAmount taken
 * from the same JSON. The views are bound by ButterKnife in onCreate, which must happen before
 * initView uses them.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级活动界面二
 */

public class ShopLevelActivity2 extends BaseActivity {

    /**
     * Package-private so the view binder can assign it directly.
     */
    @Bind(R.id.aiv_level_data)
    ArrowItemView aiv_level_data;

    @Bind(R.id.aiv_level_name)
    ArrowItemView aiv_level_name;

    @Bind(R.id.sb_progress)
    SeekBar sb_progress;

    @Bind(R.id.iv_pic)
    ImageView iv_pic;

    @Bind(R.id.tv_text)
    TextView tv_text;

    private int screenWidth;
    /**
     * moveStep is the pixels per percent of progress, and marginLeft is the marker's resulting
     * left offset.
     */
    private float moveStep;
    private int marginLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_level_2);
        // Binding must come before initView, which reads every bound field.
        ButterKnife.bind(this);
        mContext = this;
        initTopBar();

        initView();
    }

    private void initView () {
        String myshopStr = getIntent().getStringExtra("masterInfo");
        try {
            // If any of the four required keys is missing, the JSONException skips the rest,
            // leaving the views in their layout state.
            JSONObject myShopJsonObject = new JSONObject(myshopStr);
            int experienceValue = myShopJsonObject.getInt("experienceValue");
            String shopLevelName = myShopJsonObject.getString("levelName");
            int needPercentage = myShopJsonObject.getInt("needPercentage");//升级需要的提成点
            int experiencePercentage = myShopJsonObject.getInt("experiencePercentage");//经验百分比

            aiv_level_data.setMiddleText(String.valueOf(experienceValue));
            aiv_level_name.setMiddleText(shopLevelName);
            aiv_level_name.setOnClickListener(v -> startActivity(new Intent(mContext, ShopLevelActivity.class)
                    .putExtra("shopLevel", myShopJsonObject.optInt("shopLevel", 1)).putExtra("saleAmount", myShopJsonObject.optInt("saleAmount"))));
            sb_progress.setProgress(experiencePercentage);
            // Disabled so the bar only displays progress and cannot be dragged.
            sb_progress.setEnabled(false);

            //还需提成点
            String pointTxt =  getString(R.string.improve_level_point, needPercentage);
            //初始化进度条
            initPoint(pointTxt, experiencePercentage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 初始化还差多少提成点文本及位置
     * @param text
     * @param progress
     */
    private void initPoint(String text, int progress) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenWidth = screenWidth - ZteUtil.dip2px(mContext, 40);
        int oppsiteWidth = screenWidth - ZteUtil.dip2px(mContext, 45);
        // The track width is the usable width minus dip2px(45), divided over 100 steps: a 900 px
        // track gives moveStep 9, so progress 50 puts the marker at a marginLeft of 450.
        moveStep = oppsiteWidth /100f;
        marginLeft = (int) (progress * moveStep);

        tv_text.setText(text);
        //设置图片位置
        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
        ivParams.leftMargin = marginLeft;
        Log.d("fish", "iv_pic leftMargin: " + ivParams.leftMargin + "topMargin: " + ivParams.topMargin);
        iv_pic.setLayoutParams(ivParams);


        //设置文字位置
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv_text.getLayoutParams();

        int tvXOffset = 0;
        int tvWidth = getTextViewSize(text);
        // When the text would pass the usable width, tvX sets it dip2px(30) short of the edge, and
        // the offset is taken relative to marginLeft: with a width of 960, marginLeft 800, text
        // width 200 and image width 40, the total 1040 exceeds 960, so the offset is tvX - 800,
        // which is negative.
        if (marginLeft + tvWidth + ivParams.width > screenWidth) {  //当文字超出屏幕边界
            int tvX = screenWidth - tvWidth - ivParams.width - ZteUtil.dip2px(mContext, 30);//tv在X轴偏移的距离
            tvXOffset = tvX - marginLeft;
        }

        // Stays 0 when the text fits.
        tvParams.leftMargin = tvXOffset;

        Log.d("fish", "tv_text : " + tvParams.leftMargin + "topMargin: " + tvParams.topMargin);

        tv_text.setLayoutParams(tvParams);
    }

    private int getTextViewSize(String text) {
        // Measures with the TextView's own paint, so the font and text size match what is drawn;
        // the width is truncated to whole pixels.
        TextPaint textPaint = tv_text.getPaint();
        float textPaintWidth = textPaint.measureText(text);

        return (int) textPaintWidth;
    }

    private void initEvent(){
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text.layout((int) (progress * moveStep), 20, screenWidth, 20 + 60);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initTopBar () {
        super.initTopView();
        // Sets the top bar title to the profile-level string with a back action.
        setTopViewTitleBack(getString(R.string.profile_level));
    }
}
