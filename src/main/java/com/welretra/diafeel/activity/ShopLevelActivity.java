/*
 * Shows the seller level list in an ExpandableListView, using the current level and sales amount
 * passed as intent extras. The adapter first gets the level array cached in shared preferences,
 * then two tasks refresh it: the level-list result is cached and handed to the adapter, and the
 * store result supplies a new saleAmount. A task field that is null means that request is idle;
 * the handler clears a field when its task reports back, and onDestroy cancels whatever is still
 * running.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ShopLevelAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GetStoreLevelListTask;
import com.welretra.diafeel.task.GetStoreTask;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家等级界面
 *
 * @ClassName ShopLevelActivity
 */

public class ShopLevelActivity extends BaseActivity {

    protected static final String TAG = "ShopLevelActivity";
    private ExpandableListView expand_lv;

    private ShopLevelAdapter mAdapter;
    private LinearLayout ll_back;
    private TextView tv_top_title;
    /**
     * Defaults used when the extras are absent; both values go to the adapter on creation.
     */
    private int shopLevel = 1;
    private int saleAmount = 0;

    // http线程
    private GetStoreLevelListTask mGetStoreLevelListTask = null;
    private GetStoreTask getStoreTask = null;
    // 商家等级列表
    private JSONArray shopLevelArray = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both tasks show the same loading dialog, and any message dismisses it.
            LoadingDialog.dismissProgressDialog();

            try {
                switch (msg.what) {
                    // Code 0 cancels both tasks.
                    case 0:
                        stopAllTask();
                        break;

                    case 250:
                        mGetStoreLevelListTask = null;
                        // A null result leaves the adapter's current data in place.
                        if (msg.obj != null) {
                            JSONObject jsonLevelList = new JSONObject(msg.obj.toString());
                            shopLevelArray = jsonLevelList.getJSONArray("Data");
                            Log.i(TAG, "shopLevelArray=" + shopLevelArray.toString());
                            // Cached so that the next time this screen opens, the list shows
                            // before the request finishes.
                            SharedPreferencesUtil.getInstance(mContext).putStringValue("shopLevelArray", shopLevelArray.toString());
                            mAdapter.setShopLevelArray(shopLevelArray);
                            mAdapter.notifyDataSetChanged();
                            // Once there are more than five groups, group 6 - shopLevel is
                            // expanded: shopLevel 1 opens group 5, and shopLevel 6 opens group 0.
                            if (mAdapter.getGroupCount() > 5) {
                                expand_lv.expandGroup(6 - shopLevel);
                            }

                        }
                        break;
                    // Codes 251 and 1015 only clear their task field, so the request can be run
                    // again.
                    case 251:
                        mGetStoreLevelListTask = null;
                        break;
                    case 15:
                        getStoreTask = null;
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        int code = jsonObj.getInt("ResultCode");
                        String data = jsonObj.getString("Data");
                        // Accepted only when ResultCode is 1000 and Data is non-empty; otherwise
                        // the shop-info error toast is shown.
                        if (code == 1000 && data != null && !data.equals("")) {
                            JSONObject joshop = new JSONObject(data);
                            // Replaces the saleAmount extra with the server value and pushes it to
                            // the adapter.
                            saleAmount = joshop.getInt("saleAmount");
                            mAdapter.setMyIntegrated(saleAmount);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ShopLevelActivity.this,
                                    getString(R.string.get_shop_info_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1015:
                        getStoreTask = null;
                        break;
                    default:
                        break;

                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the list keeps its earlier data.
                Log.e(TAG, e.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_shop_level, TypefaceHelper.FONT_BOLD));

        mContext = this;
        Bundle data = getIntent().getExtras();
        // ShopLevelActivity2 supplies both extras, reading them from its JSON with optInt.
        shopLevel = data.getInt("shopLevel", 1);
        saleAmount = data.getInt("saleAmount", 0);
        initTopView();
        initView();
        initValue();
    }

    private void initValue() {
        runGetStoreLevelListTask();
        runGetStoreTask();
    }

    private void runGetStoreLevelListTask() {
        // The null guard stops a second level-list request while one is pending.
        if (mGetStoreLevelListTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mGetStoreLevelListTask = new GetStoreLevelListTask(mContext, mHandler);
            mGetStoreLevelListTask.execute();
        }
    }

    private void runGetStoreTask() {
        if (getStoreTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            getStoreTask = new GetStoreTask(mHandler, mContext);
            getStoreTask.execute();
        }
    }

    protected void stopAllTask() {
        if (mGetStoreLevelListTask != null) {
            mGetStoreLevelListTask.cancel(true);
            mGetStoreLevelListTask = null;
        }
        if (getStoreTask != null) {
            getStoreTask.cancel(true);
            getStoreTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending tasks from reporting to this activity after it is
        // destroyed.
        stopAllTask();
    }

    @Override
    protected void initTopView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_top_title.setText(R.string.shopper_level);
    }

    private void initView() {

        expand_lv = (ExpandableListView) findViewById(R.id.expand_lv);

        String shopLevelSaved = SharedPreferencesUtil.getInstance(mContext).getStringValue("shopLevelArray");
        // The cached array is used only when the preference is non-empty and parses; otherwise the
        // adapter starts with null until the level-list result arrives.
        if (!TextUtils.isEmpty(shopLevelSaved)) {
            try {
                shopLevelArray = new JSONArray(SharedPreferencesUtil.getInstance(mContext).getStringValue("shopLevelArray"));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        mAdapter = new ShopLevelAdapter(mContext, shopLevel, saleAmount, shopLevelArray);
        expand_lv.setAdapter(mAdapter);
    }

}
