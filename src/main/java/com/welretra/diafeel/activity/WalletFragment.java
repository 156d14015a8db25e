/*
 * Shows the wallet tab. It fetches a finance index with a background task, keeps the reply's Data
 * object in PROFIT_JSON and fills rows for total and available money, card and coupon counts,
 * diamonds, the financial product, and bank and identity status. Replies arrive through a Handler,
 * which hides the loading dialog, parses them by message code and then cancels and clears both
 * task fields. The financial row fetches a purchase URL once, caches it in financeUrl and opens it
 * in a web page. The income, total, identity and financial taps do nothing until the index has
 * loaded.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainFinanceIndexTask;
import com.welretra.diafeel.task.GainFinanceUrlTask;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 */
public class WalletFragment extends BaseFragment {
    private static final String TAG = "WalletFragment";
    @Bind(R.id.aiv_income)
    ArrowItemView aiv_income;

    private TextView tv_detail, tv_total_profit;
    private ArrowItemView ll_topup_phone, ll_financial,
            ll_micro_card, ll_sales_card, ll_my_diamond, ll_bank_card, ll_auth_person;
    private GainFinanceIndexTask gainFinanceIndexTask;
    private GainFinanceUrlTask gainFinanceUrlTask;
    /**
     * Data object of the last successful index reply, and null until then. It is an instance
     * field, so it outlives view recreation, and initValue can refill new views without a request.
     */
    private JSONObject PROFIT_JSON;
    /**
     * financeId comes from the index reply and is the only parameter of the URL task. financeUrl
     * caches that task's Data, so later taps skip the request.
     */
    private String financeId, financeUrl;
    /**
     * Diamond count from the last refresh, passed to the diamond screen. It is 0 before any reply.
     */
    private int gem_num;
    /**
     * Static, so other code can set it to force a reload on the next onResume. onResume resets it
     * to false after starting the request.
     */
    public static boolean needRefresh = false;

    @OnClick(R.id.aiv_income)
    void onMyIncome() {
        // Ignored until the index has loaded, because the detail screen receives the whole Data
        // object as a JSON string.
        if (PROFIT_JSON != null) {
            Intent detailIntent = new Intent(mContext, FinanceDetailActivity.class);
            detailIntent.putExtra("financeDetail", PROFIT_JSON.toString());
            startActivity(detailIntent);
        }
    }

    @OnClick(R.id.tv_right_title)
    void onMyIncomeDetail() {
        turnToActivity(FinanceRecordsActivity.class);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so every message clears the progress dialog, including
            // one with an unlisted code.
            LoadingDialog.dismissProgressDialog();
            try {
                // A null msg.obj in the reply cases throws here and falls into the catch, which
                // shows the same timeout toast as code 0.
                switch (msg.what) {
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // 获取钱包首页内容
                    case 301:
                        handleGainFinanceIndex(msg.obj.toString());
                        break;
                    // 获取购买信息链接
                    case 300:
                        handleGainFinanceUrl(msg.obj.toString());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Runs after every message, so a reply to one request also cancels the other task
                // if it is still set. It also nulls both fields, so the run methods can create new
                // tasks.
                stopAllTask();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        ButterKnife.bind(this, view);
        // mContext is set before initTopView and initValue, which both use it.
        mContext = getActivity();
        initTopView(view);
        initView(view);
        initValue();
        return view;
    }

    @Override
    protected void initTopView(View view) {
        super.initTopView(view);
        setTopViewTitle(mContext.getString(R.string.tab_wallet));
        // tv_right_title comes from the base class. The ViewBinder routes its clicks to
        // onMyIncomeDetail.
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(R.string.diamond_detail);
    }

    protected void handleGainFinanceUrl(String value) {
        try {
            JSONObject jo = new JSONObject(value);
            // Any ResultCode other than "1000" shows the server's Message. A missing key throws
            // JSONException, which the catch only logs, so no toast appears.
            if (!jo.getString("ResultCode").equals("1000")) {
                Toast.makeText(mContext, jo.getString("Message"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Cached, so the next financial tap opens the page without asking again.
                financeUrl = jo.getString("Data");
                jumpToFinanceBuyUrl(financeUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleGainFinanceIndex(String value) {
        try {
            JSONObject jo = new JSONObject(value);
            if (!jo.getString("ResultCode").equals("1000")) {
                Toast.makeText(mContext, jo.getString("Message"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Assigned before the status keys are read. If one of those keys is missing, the
                // catch leaves the new Data in PROFIT_JSON, while financeId and the views stay as
                // they were.
                PROFIT_JSON = jo.getJSONObject("Data");
                // The identity and bank statuses are also saved to shared preferences under
                // key_isidentity and key_isbank, with the bound card's id under key_isbank_id.
                SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isidentity", PROFIT_JSON.getInt("isidentity"));
                SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank", PROFIT_JSON.getInt("isbank"));
                // optInt gives 0 when isbank_id is absent, whereas the getInt calls throw.
                SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank_id", PROFIT_JSON.optInt("isbank_id"));
                financeId = PROFIT_JSON.getString("financial_id");
                reflashFinanceView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run method does nothing while its field is set, so clearing the fields here is what
     * allows the next request.
     */
    protected void stopAllTask() {
        if (gainFinanceIndexTask != null) {
            gainFinanceIndexTask.cancel(true);
            gainFinanceIndexTask = null;
        }
        if (gainFinanceUrlTask != null) {
            gainFinanceUrlTask.cancel(true);
            gainFinanceUrlTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume PROFIT_JSON is still null, so only needRefresh triggers a request
        // here; after data has loaded, every resume reloads. If initValue's task is still held,
        // runGainFinanceIndexTask starts nothing.
        if (PROFIT_JSON != null || needRefresh) {
            LoadingDialog.showProgressDialog(mContext, handler);
            runGainFinanceIndexTask();
            needRefresh = false;
        }
    }

    private void initValue() {
        // When the view is rebuilt, the fragment still holds PROFIT_JSON, so it redraws from the
        // stored data instead of fetching.
        if (PROFIT_JSON == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            runGainFinanceIndexTask();
        } else {
            reflashFinanceView();
        }
    }

    private void reflashFinanceView() {
        // 设置金额资产数据
        try {
            // Each getString or getInt throws on a missing key. The catch then stops the refresh
            // there, so rows after the failing one keep their earlier text.
            tv_total_profit.setText(ZteUtil.getUnitMoney(PROFIT_JSON.getString("total_money")));
            aiv_income.setMiddleText(ZteUtil.getUnitMoney(PROFIT_JSON.getString("available_money")));
            ll_micro_card.setMiddleText(String.valueOf(PROFIT_JSON
                    .getInt("shoppingcard_num")) + getResources().getString(R.string.unit_piece));
            ll_sales_card.setMiddleText(String.valueOf(PROFIT_JSON
                    .getInt("coupons_num")) + getResources().getString(R.string.unit_piece));
            gem_num = PROFIT_JSON.getInt("gem_num");
            ll_my_diamond.setMiddleText(String.valueOf(gem_num)
                    + getResources().getString(R.string.unit_ge));
            ll_financial.setMiddleText(PROFIT_JSON
                    .getString("financial_name"));
            ll_bank_card.setMiddleText(getBankStatusStrByKey(PROFIT_JSON.getInt("isbank")));
            ll_auth_person.setMiddleText(getNameAuthStatusStrByKey(PROFIT_JSON.getInt("isidentity")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps isbank to a label. For example, 4 gives validate_succeed_bank, and any value outside 0
     * to 4, such as -1, falls back to the same text as 0.
     */
    private String getBankStatusStrByKey(int key) {
        int resId;
        switch (key) {
            case 0:
                resId = R.string.validate_no_bank;
                break;
            case 1:
                resId = R.string.validate_approve_ongoing;
                break;
            case 2:
                resId = R.string.validate_ongoing;
                break;
            case 3:
                resId = R.string.validate_fail;
                break;
            case 4:
                resId = R.string.validate_succeed_bank;
                break;
            default:
                resId = R.string.validate_no_bank;
                break;
        }
        return getResources().getString(resId);
    }

    /**
     * Same scheme for isidentity, but only 0 to 3 are listed and 2 already means success, while
     * for the bank status 2 gives validate_ongoing. Unlisted values show the text for 0.
     */
    private String getNameAuthStatusStrByKey(int key) {
        int resId;
        switch (key) {
            case 0:
                resId = R.string.validate_no_nameauth;
                break;
            case 1:
                resId = R.string.validate_approve_ongoing;
                break;
            case 2:
                resId = R.string.validate_succeed_nameauth;
                break;
            case 3:
                resId = R.string.validate_fail;
                break;
            default:
                resId = R.string.validate_no_nameauth;
                break;
        }
        return getResources().getString(resId);
    }

    private void runGainFinanceIndexTask() {
        // Does nothing while a previous index task is still held, so calls from both initValue and
        // onResume start only one request.
        if (gainFinanceIndexTask == null) {
            gainFinanceIndexTask = new GainFinanceIndexTask(mContext, handler);
            gainFinanceIndexTask.execute();
        }
    }

    private void runGainFinanceUrlTask() {
        if (gainFinanceUrlTask == null) {
            // onClickFinancial, the only caller, returns early when financeId is empty.
            String[] para = {financeId};
            gainFinanceUrlTask = new GainFinanceUrlTask(mContext, handler);
            gainFinanceUrlTask.execute(para);
        }
    }

    private void initView(View v) {
        tv_detail = (TextView) v.findViewById(R.id.tv_detail);
        tv_total_profit = (TextView) v.findViewById(R.id.tv_total_profit);
        ll_topup_phone = (ArrowItemView) v.findViewById(R.id.ll_topup_phone);
        ll_financial = (ArrowItemView) v.findViewById(R.id.ll_financial);
        ll_micro_card = (ArrowItemView) v.findViewById(R.id.ll_micro_card);
        ll_sales_card = (ArrowItemView) v.findViewById(R.id.ll_sales_card);
        ll_my_diamond = (ArrowItemView) v.findViewById(R.id.ll_my_diamond);
        ll_bank_card = (ArrowItemView) v.findViewById(R.id.ll_bank_card);
        ll_auth_person = ((ArrowItemView) v.findViewById(R.id.ll_auth_person));
        // These clicks go to this fragment's onClick. The income row and the right title text are
        // wired by the ViewBinder instead.
        tv_detail.setOnClickListener(this);
        tv_total_profit.setOnClickListener(this);
        v.findViewById(R.id.total_profit).setOnClickListener(this);
        ll_topup_phone.setOnClickListener(this);
        ll_financial.setOnClickListener(this);
        ll_micro_card.setOnClickListener(this);
        ll_sales_card.setOnClickListener(this);
        ll_my_diamond.setOnClickListener(this);
        ll_bank_card.setOnClickListener(this);
        ll_auth_person.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 充值手机
            case R.id.ll_topup_phone:
                intent = new Intent(mContext, ActRecharge.class);
                startActivity(intent);
                break;
            // 银行卡
            case R.id.ll_bank_card:
                intent = new Intent(mContext, BindcardListActivity.class);
                startActivity(intent);
                break;
            // 实名认证
            case R.id.ll_auth_person:
                intent = new Intent(mContext, NameAuthActivity.class);
                try {
                    // Without loaded data the tap does nothing. A missing isidentity key is logged
                    // and no screen opens.
                    if (PROFIT_JSON != null) {
                        intent.putExtra("isidentity", PROFIT_JSON.getInt("isidentity"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }

                break;
            // 理财
            case R.id.ll_financial:
                onClickFinancial();
                break;
            // 总金额
            case R.id.total_profit:
            case R.id.tv_total_profit:
                if (PROFIT_JSON != null) {
                    intent = new Intent(mContext, FinanceDetailActivity.class);
                    intent.putExtra("financeDetail", PROFIT_JSON.toString());
                    startActivity(intent);
                }
                break;
            // 查看记录
            case R.id.tv_detail:
                intent = new Intent(mContext, FinanceRecordsActivity.class);
                startActivity(intent);
                break;
            // 微店卡
            case R.id.ll_micro_card:
                intent = new Intent(mContext, FinanceMicroCardActivity.class);
                startActivity(intent);
                break;
            // 销售卡/券
            case R.id.ll_sales_card:
                intent = new Intent(mContext, CouponActivity.class);
                startActivity(intent);
                break;
            // 我的钻石
            case R.id.ll_my_diamond:
                intent = new Intent(mContext, FinanceDiamond2Activity.class);
                intent.putExtra("gem_num", gem_num);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void onClickFinancial() {
        // financeId is empty until the index has loaded, so the tap is ignored.
        if (TextUtils.isEmpty(financeId)) {
            return;
        }
        // After the first successful URL reply, the cached link opens directly. Otherwise a
        // request starts, and handleGainFinanceUrl opens the page when the reply arrives.
        if (!TextUtils.isEmpty(financeUrl)) {
            jumpToFinanceBuyUrl(financeUrl);
        } else {
            LoadingDialog.showProgressDialog(mContext, handler);
            runGainFinanceUrlTask();
        }
    }

    private void jumpToFinanceBuyUrl(String url) {
        Intent strategyIntent = new Intent(mContext, WebActivity.class);
        strategyIntent.putExtra("financial", true);
        strategyIntent.putExtra("titleFirst", mContext.getString(R.string.financial));
        strategyIntent.putExtra("titleSecond", mContext.getString(R.string.financial_support));
        strategyIntent.putExtra("rightTitle", mContext.getString(R.string.fragment_mysales_invest));
        strategyIntent.putExtra("event", 1);
        strategyIntent.putExtra("url", url);
        // Started through mContext, the hosting activity, not through the fragment's own
        // startActivity.
        mContext.startActivity(strategyIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running are dropped; a new view loads again in initValue or onResume.
        stopAllTask();
        // Clears aiv_income through the ViewBinder's unbind.
        ButterKnife.unbind(this);
    }

}
