/*
 * Shows the seller's store dashboard as a pull-to-refresh list. The list's ShopAdapter starts from
 * the "myshop" JSON saved in shared preferences. Background tasks then fetch store info and a
 * seven-day summary and post their results to mHandler, which puts each response's "Data" object
 * into the adapter and refreshes the list. Each task field also acts as a running flag: a run
 * method starts a task only while its field is null, and the handler or stopAllTask sets it back
 * to null. The static needRefresh flag, set through setNeedRefresh, makes the next onResume reload
 * once, and onClick sends taps by view id to the share, preview, settings and menu screens.
 */
package com.welretra.diafeel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ShopAdapter;
import com.welretra.diafeel.bean.ShareInfo;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainSevenDaysSummaryTask;
import com.welretra.diafeel.task.GetNotReadMessageCountTask;
import com.welretra.diafeel.task.GetStoreInfoTask;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ShopFragment2
 * @Description 店铺
 */
public class ShopFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used when the saved store JSON fails to parse.
     */
    private String TAG = ShopFragment2.class.getSimpleName();

    /**
     * Static, so setNeedRefresh works without an instance and the flag is shared by every
     * instance; onResume consumes it.
     */
    private static boolean needRefresh;

    private PullToRefreshListView ll_pullview;
    private ListView mListView;
    private ShopAdapter mAdapter;
    /**
     * Null means no request of this kind is running; the run methods check this before creating a
     * new task.
     */
    private GainSevenDaysSummaryTask gainSevenDaysSummaryTask;
    private GetNotReadMessageCountTask getNotReadMessageCountTask;
    private GetStoreInfoTask mGetStoreInfoTask;

    /**
     * Parsed from the saved "myshop" preference; shopId, shopName, shopLogo and shopUrl feed
     * sharing, preview, settings and the unread-count request.
     */
    private JSONObject shopInfo;
    /**
     * Latest "Data" objects from the handler; storeInfo stays null until the first accepted
     * store-info response, which jumpToShopSettingActivity checks for.
     */
    private JSONObject storeInfo;
    private JSONObject sevenDaysSummary;
    private JSONObject notReadMsg;
    private String shopId;
    private String shopName;
    private String shopLogo;
    private String shopUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop2, container, false);
        mContext = getActivity();

        // The order matters: initView must create mAdapter before initValue starts tasks whose
        // results write into it, and the refresh listener added by initEvent calls initValue
        // again.
        initView(view);
        initValue();
        initEvent();

        return view;


    }

    /**
     * Receives every task result on the thread that created the fragment, and the what code
     * selects the branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissed on every message, whichever task showed the dialog.
                LoadingDialog.dismissProgressDialog();
                // Ends the pull-to-refresh spinner only while a refresh is in progress; other
                // states are left alone.
                if (ll_pullview.getState() == PullToRefreshBase.State.REFRESHING || ll_pullview.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    ll_pullview.onRefreshComplete();
                }
                switch (msg.what) {
                    // Code 0 shows the network-timeout toast and cancels every pending task.
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        stopAllTask();

                        break;

                    // Code 155 cancels every pending task without a toast.
                    case 155:
                        stopAllTask();
                        break;

                    case 532:
                        // The field is cleared before the response is parsed, so a later refresh
                        // can start a new task even if parsing throws.
                        mGetStoreInfoTask = null;
                        handleGetStoreInfo(msg.obj);
                        break;

                    case 520:
                        gainSevenDaysSummaryTask = null;
                        handleGainSevenDaysSummary(msg.obj);
                        break;
                    case 252:
                        getNotReadMessageCountTask = null;
                        handleGetNotReadMessageCount(msg.obj);
                        break;

                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a JSONException from a handle method, shows the same
                // timeout toast.
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Parses the response only when handleHttpResult2 returns true; if "Data" is missing or not an
     * object, a JSONException reaches the handler's catch.
     */
    protected void handleGetStoreInfo(Object obj) throws JSONException {
        if (handleHttpResult2(obj, true, false)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            storeInfo = jsonObject.getJSONObject("Data");
            mAdapter.setStoreInfo(storeInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void handleGainSevenDaysSummary(Object obj) throws JSONException {
        if (handleHttpResult2(obj, true, false)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            sevenDaysSummary = jsonObject.getJSONObject("Data");
            mAdapter.setSevenDaysSummary(sevenDaysSummary);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void handleGetNotReadMessageCount(Object obj) throws JSONException {
        if (handleHttpResult2(obj, true, false)) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            notReadMsg = jsonObject.getJSONObject("Data");
            mAdapter.setNotReadMsg(notReadMsg);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels with interruption allowed and clears each field, so the run methods can start fresh
     * tasks afterwards.
     */
    protected void stopAllTask() {
        if (gainSevenDaysSummaryTask != null) {
            gainSevenDaysSummaryTask.cancel(true);
            gainSevenDaysSummaryTask = null;
        }

        if (getNotReadMessageCountTask != null) {
            getNotReadMessageCountTask.cancel(true);
            getNotReadMessageCountTask = null;
        }

        if (mGetStoreInfoTask != null) {
            mGetStoreInfoTask.cancel(true);
            mGetStoreInfoTask = null;
        }

    }

    @Override
    public void onResume() {
        if (needRefresh) {
            // The flag is cleared before reloading, so one setNeedRefresh call causes exactly one
            // reload.
            needRefresh = false;
            initValue();
        }
        super.onResume();
    }


    private void initView(View view) {
        ll_pullview = (PullToRefreshListView) view.findViewById(R.id.lv_pull);
        ll_pullview.setEmptyView(view.findViewById(R.id.tv_empty));
        // Refresh is triggered only by pulling down from the top of the list.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView = ll_pullview.getRefreshableView();
        mListView.setDividerHeight(0);
        // Seeding the adapter with saved data lets the list show content before any network
        // response arrives.
        mAdapter = new ShopAdapter(this, getSavedStoreInfo());
        mListView.setAdapter(mAdapter);
    }

    /**
     * Falls back to an empty JSONObject when the stored "myshop" string does not parse, and logs
     * the error.
     */
    private JSONObject getSavedStoreInfo() {
        JSONObject json = new JSONObject();
        String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
        try {
            json = new JSONObject(myshopInfo);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * Runs on creation, on pull-to-refresh and after setNeedRefresh; it starts only the store-info
     * and summary tasks.
     */
    private void initValue() {
        getShopInfoFromSavedData();
        runGainStoreInfoTask();
        runGainSevenDaysSummaryTask();

    }

    private void runGainStoreInfoTask() {
        // The null guard keeps a second pull from starting a duplicate request while one is still
        // pending.
        if (mGetStoreInfoTask == null) {
            mGetStoreInfoTask = new GetStoreInfoTask(mContext,
                    mHandler);
            mGetStoreInfoTask
                    .execute();
        }
    }

    /**
     * Fields are read in order, and a missing key stops the reading there: if "storeLogo" is
     * missing, shopId and shopName are updated while shopLogo and shopUrl keep their previous
     * values (null on first load).
     */
    private void getShopInfoFromSavedData() {
        String shopStr = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
        try {
            shopInfo = new JSONObject(shopStr);
            shopId = shopInfo.getString("id");
            shopName = shopInfo.getString("storeName");
            shopLogo = shopInfo.getString("storeLogo");
            shopUrl = shopInfo.getString("storeUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void runGainSevenDaysSummaryTask() {
        if (gainSevenDaysSummaryTask == null) {
            gainSevenDaysSummaryTask = new GainSevenDaysSummaryTask(mContext,
                    mHandler);
            gainSevenDaysSummaryTask
                    .execute();
        }
    }

    private void initEvent() {
        ll_pullview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        initValue();
                    }
                });

    }

    /**
     * Shows a progress dialog and sends shopId, so getShopInfoFromSavedData must already have
     * filled it.
     */
    protected void runGetNotReadMessageCountTask() {
        if (getNotReadMessageCountTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            getNotReadMessageCountTask = new GetNotReadMessageCountTask(
                    mContext, mHandler);
            getNotReadMessageCountTask.execute(shopId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_share:
                onShareShop();
                break;
            case R.id.tv_shop_preview:
                jumpToShopPreviewActivity();
                break;
            case R.id.tv_shop_settings:
                jumpToShopSettingActivity();
                break;
            case R.id.tv_menu0:
                ((Activity) mContext).startActivityForResult(new Intent(mContext, ProductManageActivity.class), 10);
                break;
            case R.id.tv_menu1:
                turnToActivity(ActMySell.class);
                break;
            case R.id.tv_menu2:
                turnToActivity(CustomerActivity.class);
                break;
            case R.id.tv_menu3:
                turnToActivity(MyCollectionsActivity.class);
                break;
            case R.id.tv_menu4:
                onClickSalesManage();
                break;
            default:
                break;
        }
    }

    /**
     * 店铺设置
     */
    private void jumpToShopSettingActivity() {
        // If storeInfo lacks "Gonggao" or "StoreBackgroundImg", getString throws and no screen
        // opens.
        try {
            Intent intent = new Intent(mContext, ShopSettingActivity.class);
            intent.putExtra("shopName", shopName);
            // Before the first accepted store-info response, empty strings are passed instead.
            if (storeInfo != null) {
                intent.putExtra("notice", storeInfo.getString("Gonggao"));
                intent.putExtra("shopBgImage", storeInfo.getString("StoreBackgroundImg"));
            } else {
                intent.putExtra("notice", "");
                intent.putExtra("shopBgImage", "");
            }
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 销售管理
     */
    private void onClickSalesManage() {
        SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil
                .getInstance(mContext);
        try {
            // If "sales_json" does not parse, the catch below only logs it and the sales screen
            // does not open.
            JSONObject SALES_JSON = new JSONObject(
                    sharedPreferencesHelper.getStringValue("sales_json"));
            if (null != SALES_JSON) {
                String ordernum = getSalesOrderForNew(SALES_JSON);
                Intent intentSale = new Intent(getActivity(), SaleActivity.class);
                intentSale.putExtra("sales_json", SALES_JSON.toString());
                intentSale.putExtra("ordernum", ordernum);
                startActivity(intentSale);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips everything from the first "%" onwards and trims the rest: "12.5 %" gives "12.5", "8"
     * gives "8", and a missing "myorderrate" key gives the default "0.0".
     */
    private String getSalesOrderForNew(JSONObject SALES_JSON) {
        String myrate = "0.0";
        try {
            String strMyRate = SALES_JSON.getString("myorderrate");
            Log.i("SalesDebug", "strMyRate=" + strMyRate);
            if (strMyRate.contains("%")) {
                int posi = strMyRate.indexOf("%");
                myrate = strMyRate.substring(0, posi).trim();
            } else {
                myrate = strMyRate.trim();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myrate;
    }

    /**
     * 预览店铺
     */
    private void jumpToShopPreviewActivity() {
        Intent previewshopIntent = new Intent(mContext,
                WebActivity.class);
        previewshopIntent.putExtra("title", mContext.getString(R.string.preview_shop));
        // shopUrl is null if the saved shop JSON had no "storeUrl" key or failed to parse.
        previewshopIntent.putExtra("url", shopUrl);
        startActivity(previewshopIntent);
    }

    public void onShareShop() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShopInfo(shopLogo, shopName, shopUrl);
        // The host activity is cast to BaseActivity for the share dialog.
        WeiApplication.getInstance().showShareDialog((BaseActivity) getActivity(), shareInfo);
    }

    /**
     * Requests one reload at the next onResume of this fragment.
     */
    public static void setNeedRefresh() {
        ShopFragment2.needRefresh = true;
    }
}
