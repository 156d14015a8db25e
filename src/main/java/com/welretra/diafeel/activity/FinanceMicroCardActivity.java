/*
 * Shows the remaining micro card balance and opens the top-up screen from its button. onCreate
 * wires the views, then initValue starts one GainShoppingcardListTask, whose reply reaches
 * mHandler. Code 308 goes to handleResult, which writes the first card's balance into
 * tv_card_money. The handler's finally then calls stopAllTask, clearing the field that
 * runGainShoppingcardListTask checks before starting another task.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainShoppingcardListTask;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微卡
 */
public class FinanceMicroCardActivity extends BaseActivity {

    private LinearLayout ll_back;

    private TextView tv_card_money; // 微卡剩余金额
    private Button bt_next; // 微卡充值

    private GainShoppingcardListTask gainShoppingcardListTask;


    /**
     * Code 308 carries the reply in msg.obj, and code 0 shows the timeout toast. Any exception
     * thrown while handling, including a failure in handleResult that is not a JSONException, also
     * ends in the timeout toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 308:
                        handleResult(msg.obj);
                        break;
                    case 0:
                        showToast(FinanceMicroCardActivity.this.getString(R.string.common_network_timeout));
                        break;
                }
            } catch (Exception e) {
                showToast(FinanceMicroCardActivity.this.getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                stopAllTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_microcard);
        mContext = this;
        initTopBar();
        initView();
        initValue();
    }

    protected void stopAllTask() {
        if (gainShoppingcardListTask != null) {
            gainShoppingcardListTask.cancel(true);
            gainShoppingcardListTask = null;
        }
    }

    /**
     * A null reply changes nothing on screen. Success needs ResultCode "1000" and a Data text that
     * is not "null" and is longer than six characters; otherwise the reply's Message is shown.
     */
    protected void handleResult(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                        && jo.getString("Data").length() > 6) {// 执行成功
                    JSONArray value = jo.getJSONArray("Data");
                    // Only the first element of Data is read, and its balance goes through
                    // String.valueOf(double), so 12.5 shows "12.5" and 100 shows "100.0".
                    tv_card_money.setText(String.valueOf(((JSONObject) value.get(0)).getDouble("balance")));

                } else { // 展示错误提示信息
                    showToast(jo.getString("Message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(FinanceMicroCardActivity.this.getString(R.string.common_network_timeout));
            }
        }
    }

    private void initValue() {
        runGainShoppingcardListTask();
    }

    private void runGainShoppingcardListTask() {
        // A call made while a task is still set does nothing, so repeated calls cannot start a
        // second request.
        if (gainShoppingcardListTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainShoppingcardListTask = new GainShoppingcardListTask(mContext, mHandler);
            gainShoppingcardListTask.execute();
        }
    }

    private void initView() {
        tv_card_money = (TextView) findViewById(R.id.tv_card_money);
        bt_next = (Button) findViewById(R.id.bt_next);
        // The activity itself is the listener, so this button's clicks arrive in onClick below.
        bt_next.setOnClickListener(this);
    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinanceMicroCardActivity.this.finish();
            }
        });
        tv_top_title.setText(R.string.wallet_microcard_title);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                startActivity(new Intent(mContext, FinanceTopupMircoCardActivity.class));
                break;
        }
        // super.onClick runs after the local switch for every click, including bt_next.
        super.onClick(v);
    }
}
