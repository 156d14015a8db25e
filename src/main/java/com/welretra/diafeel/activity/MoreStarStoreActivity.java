/*
 * Shows a paged grid of stores, and a tap opens a store's detail, the sales ranking or a store
 * search. The task is chosen per request from the intent's "isAgency" extra, but both kinds report
 * to the same handler and take the same success path. Pages of nine are requested, and pulling up
 * from the bottom advances pageIndex to fetch the next page, whose items are appended unless
 * already present. pageIndex is stepped back when a later page comes back empty, fails or is
 * rejected, so the next pull retries that page. The handler clears the task after every message so
 * a new one can run.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.StarStoreAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainRecommendStoresTask;
import com.welretra.diafeel.task.GetStarStoreTask;
import com.welretra.diafeel.task.PublicAsyncTask;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 明星店铺
 */
public class MoreStarStoreActivity extends BaseActivity {

    private LinearLayout ll_Back;
    private LinearLayout ll_search;

    private PullToRefreshGridView ll_pullview = null;  // 下拉刷新控件
    TextView tv_rank = null;
    private GridView actualGridView = null; // 内容
    private StarStoreAdapter adapter = null;  // 店铺

    private PublicAsyncTask getStarStoreTask = null; // 明星店铺

    private JSONArray starStoreJsonArray = new JSONArray(); // 明星店铺

    int viewStatus = 0;
    int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starstore);
        mContext = this;
        initView();
        initValue();
    }

    @Override
    public void onClick(View v) {
        // Exceptions in click handling are swallowed, so the tap has no effect; this covers a tag
        // without "storeName" or "store_id".
        try {
            switch (v.getId()) {
                case R.id.tv_rank:
                    Intent intent = new Intent(this, SalesOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_starstore:
                    onShop((JSONObject) v.getTag());
                    break;
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.ll_search:
                    onSearch();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.shop_star_title);
        tvTopTitle.setVisibility(View.VISIBLE);

        ll_Back = (LinearLayout) findViewById(R.id.ll_back);
        ll_Back.setOnClickListener(this);
        ll_Back.setVisibility(View.VISIBLE);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        ll_search.setVisibility(View.VISIBLE);

        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_rank.setOnClickListener(this);

        ll_pullview = (PullToRefreshGridView) findViewById(R.id.lv_shop);
        adapter = new StarStoreAdapter(this);
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter);

        FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_rank, this, "fonts/zhunyuan.ttf");

        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is advanced before the request. It is stepped back when a page is
                // empty or the call fails.
                pageIndex++;
                runGetStarStoreTask();
            }
        });
    }

    private void initValue() {
        // Only this first load shows the progress dialog; later pulls rely on the grid's own
        // refresh indicator, though the handler dismisses the dialog on every message regardless.
        LoadingDialog.showProgressDialog(mContext, handler);
        runGetStarStoreTask();
    }

    private void runGetStarStoreTask() {
        // The field is cleared in the handler's finally block after each message, so at most one
        // page request is in flight.
        if (this.getStarStoreTask == null) { //为排除多次点击
            getStarStoreTask = createGetStarStoreTask();
			/* 0、页号
			 * 1、每页记录数
			 */
            String[] para = new String[]{pageIndex + "", "9"};
            getStarStoreTask.execute(para);
        }
    }

    private PublicAsyncTask createGetStarStoreTask() {
        // The extra is read again for each request, so every page on one screen uses the same task
        // type; without the extra, GetStarStoreTask is used.
        boolean isAgency = getIntent().getBooleanExtra("isAgency", false);
        if (isAgency) {
            this.getStarStoreTask = new GainRecommendStoresTask(mContext, handler);
        } else {
            this.getStarStoreTask = new GetStarStoreTask(mContext, handler);
        }
        return this.getStarStoreTask;
    }

    /***
     * 搜索界面
     */
    private void onSearch() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * 店铺列表
     */
    private void onShop(JSONObject jo) throws Exception {
        Intent intent = new Intent(mContext, StarShopInfoActivity.class);
        intent.putExtra("name", jo.getString("storeName"));
        intent.putExtra("storeid", jo.getString("store_id"));
        startActivity(intent);
    }

    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }

                switch (msg.what) {
                    // With pageIndex at 3, a timeout brings it back to 2, so the next pull asks
                    // for page 3 again; page 1 is never lowered.
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        ll_pullview.onRefreshComplete();
                        if (pageIndex != 1) {
                            pageIndex = pageIndex - 1;
                        }
                        break;
                    // Both codes are handled alike, which lets either task type feed the same
                    // list.
                    case 170:     //获取明星店铺成功
                    case 501:
                        LoadingDialog.dismissProgressDialog();
                        getStarStoreSuccess(jsonObject);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoadingDialog.dismissProgressDialog();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                ll_pullview.onRefreshComplete();
                if (pageIndex != 1) {
                    pageIndex = pageIndex - 1;
                }
            } finally {
                // Because this runs in finally, it cancels and clears the task after each message,
                // success or not, so the next runGetStarStoreTask call passes the busy check.
                MoreStarStoreActivity.this.stopAllTask();
            }
        }
    };

    private void getStarStoreSuccess(JSONObject value) throws Exception {
        JSONArray temp;
        int index;
        // Only ResultCode "1000", together with a Data value that is non-empty and not the text
        // "null", is treated as a list. Any other reply shows Message and rolls the page back.
        if (value.getString("ResultCode").equals("1000") && value.getString("Data").length() > 0 && !value.getString("Data").equalsIgnoreCase("null")) {
            temp = value.getJSONArray("Data");
            // An empty page past the first means the end was reached, so the page is stepped back
            // and a toast says there are no more stores. An empty first page keeps the current
            // array.
            if (temp.length() == 0) {
                if (pageIndex != 1) {
                    pageIndex = pageIndex - 1;
                    Toast.makeText(mContext, mContext.getString(R.string.no_more_store), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (pageIndex == 1) {
                    // Page 1 replaces the whole list instead of merging into it.
                    starStoreJsonArray = value.getJSONArray("Data");
                } else {
                    index = starStoreJsonArray.length();
                    for (int i = 0; i < temp.length(); i++) {
                        // Duplicates are found by text: an item is appended only if its JSON
                        // string does not occur inside the whole list's string. With 9 stores
                        // shown and a second page of 9 in which 2 already appear, 7 are put at
                        // indices 9 to 15.
                        if (!starStoreJsonArray.toString().contains(temp.get(i).toString())) {
                            starStoreJsonArray.put(index, temp.get(i));
                            index++;
                        }
                    }
                }
            }
            // The adapter is given the array and redrawn even when the page was empty or fully
            // duplicated.
            adapter.setStarStoreJsonArray(starStoreJsonArray);
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        } else {
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
            if (pageIndex != 1) {
                pageIndex = pageIndex - 1;
            }
        }

    }

    private void stopAllTask() {
        if (this.getStarStoreTask != null) {
            this.getStarStoreTask.cancel(true);
            this.getStarStoreTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }

}
