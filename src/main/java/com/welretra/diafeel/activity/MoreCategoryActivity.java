/*
 * Shows product categories in a pull-to-refresh grid, and a tap opens a category's sales list or
 * the search screen. On start the list comes from a JSON array cached in shared preferences under
 * "category_data". Only when that cache is empty does it run GetCategoryTask, whose results reach
 * the activity through the shared handler. A successful fetch rewrites the cache and hands the
 * array to the adapter. The task field doubles as a busy flag, cleared when the task reports its
 * end, succeeds or fails, and when the activity is destroyed.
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
import com.welretra.diafeel.adapter.MoreCategoryAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GetCategoryTask;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class MoreCategoryActivity extends BaseActivity {

    private LinearLayout Top = null;

    private PullToRefreshGridView ll_pullview = null;  // 下拉刷新控件
    private GridView actualGridView = null; // 内容
    private MoreCategoryAdapter adapter = null;  // 分类

    private GetCategoryTask getCategoryTask = null; // 分类

    private JSONArray categoryJsonArray = new JSONArray(); // 分类list
    int viewStatus = 0;
    int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morecategory);
        mContext = this;
        initTitleBar();
        initView();
        initValue();
    }

    @Override
    public void onClick(View v) {
        // Any exception in a click is swallowed, so the tap does nothing; this covers a tag that
        // is not a JSONObject or lacks "id" or "title".
        try {
            switch (v.getId()) {
                case R.id.ll_type:
                    onCategroy((JSONObject) v.getTag());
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

    private void initTitleBar() {
        Top = (LinearLayout) findViewById(R.id.view_top);
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.more_category);
        FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        llBack.setVisibility(View.VISIBLE);

        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        ll_search.setVisibility(View.VISIBLE);
    }

    private void initView() {
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);
        adapter = new MoreCategoryAdapter(this);
        // Only pulling up from the bottom of the grid triggers a refresh, and that refresh repeats
        // the full category request rather than asking for a further page.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter);
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                runGetCategoryTask();
            }
        });
    }

    private void initValue() {
        initCategoryData();
    }

    private void initCategoryData() {
        String list = SharedPreferencesUtil.getInstance(mContext).getStringValue("category_data");
        // A null or empty cache means nothing was saved yet, so the network is used. A cached
        // string that fails to parse only logs the error and leaves the grid empty, without
        // starting a fetch.
        if (list != null && list.length() > 0) {
            try {
                categoryJsonArray = new JSONArray(list);
                setCategoryData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            runGetCategoryTask();
        }
    }

    /***
     *  获取分类
     */
    private void runGetCategoryTask() {
        // The progress dialog is shown before the busy check, so it also appears for a pull made
        // while a request is running; the handler dismisses it on the next message.
        LoadingDialog.showProgressDialog(mContext, handler);
        // A non-null task means a request is in flight, so a second one is not started; the field
        // is reset in stopAllTask, in getCategorySuccess and on message 73.
        if (getCategoryTask == null) {
            String[] categoryPar = new String[]{"1", "1"};
            getCategoryTask = new GetCategoryTask(mContext, handler);
            getCategoryTask.execute(categoryPar);
        }
    }

    /**
     * 分类列表点击事件
     */
    private void onCategroy(JSONObject jo) throws Exception {
        Intent intent = new Intent(mContext, SortSaleActivity.class);
        intent.putExtra("id", jo.getInt("id"));
        intent.putExtra("title", jo.getString("title"));
        startActivity(intent);
    }

    /**
     * Every message first closes the progress dialog, and msg.obj, when present, is parsed as JSON
     * before the switch. A parse failure or any error in the cases lands in the catch, which acts
     * like case 0: toast, cancel the task and end the refresh animation.
     */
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
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        MoreCategoryActivity.this.stopAllTask();
                        ll_pullview.onRefreshComplete();
                        break;
                    case 72:     //获取分类成功
                        getCategorySuccess(jsonObject);
                        break;

                    case 73:     //获取分类结束
                        // Clearing the task here lets the next pull start a new request even when
                        // no success message came first.
                        getCategoryTask = null;
                        ll_pullview.onRefreshComplete();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoadingDialog.dismissProgressDialog();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                MoreCategoryActivity.this.stopAllTask();
                ll_pullview.onRefreshComplete();
            }
        }
    };

    // 获取分类成功
    private void getCategorySuccess(JSONObject value) throws Exception {
        getCategoryTask = null;
        // Data is read as a string first so that an empty or literal "null" value can be told
        // apart from a real array; only the array case is cached and shown.
        String data = value.getString("Data");
        if (data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        } else {
            // The raw Data string is cached as is, and initCategoryData parses it back into the
            // same array on the next start, so later launches skip the network.
            SharedPreferencesUtil.getInstance(mContext).putStringValue("category_data", data);
            categoryJsonArray = value.getJSONArray("Data");
            setCategoryData();
        }
    }

    private void setCategoryData() {
        // The adapter's array is replaced outright, and getItemType is called only after that
        // assignment and before notifyDataSetChanged redraws the grid.
        adapter.categoryJsonArray = categoryJsonArray;
        adapter.getItemType();
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }

    private void stopAllTask() {
        if (getCategoryTask != null) {
            getCategoryTask.cancel(true);
            getCategoryTask = null;
        }
    }

    /***
     * 搜索界面
     */
    private void onSearch() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a still-running category request before the activity is torn down.
        stopAllTask();
        super.onDestroy();
    }
}
