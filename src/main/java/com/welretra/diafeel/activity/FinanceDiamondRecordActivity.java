/*
 * Shows the user's diamond records in a pull-to-refresh list, ten per page. initView builds the
 * adapter and starts the first fetch, and each pull sets mPage and calls
 * runGainDiamondRecordsTask, which starts a GainDiamondRecordsTask that reports to mHandler. The
 * handler passes reply code 404 to refreshListView, which replaces the list for page 0 and appends
 * unseen items for later pages. On a failed reply, refreshProductNull steps mPage back. The
 * handler's finally calls stopAllTask, which clears the task field so the next fetch can start.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.DiamondRecord2Adapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainDiamondRecordsTask;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钻石详情
 */
public class FinanceDiamondRecordActivity extends BaseActivity {

    private LinearLayout ll_back;

    private PullToRefreshListView lv_diamond_record;
    private DiamondRecord2Adapter diamondRecordAdapter;
    private JSONArray value = new JSONArray();
    /**
     * Zero-based page index; the request sends mPage + 1, so mPage 0 asks for page 1.
     */
    private int mPage; // 页数
    private ListView actualListView;
    private GainDiamondRecordsTask gainDiamondRecordsTask;

    private String TAG = "FinanceDiamondRecordActivity";

    /**
     * Code 404 carries the reply in msg.obj and code 0 shows the timeout toast and rolls the page
     * back; any other code only dismisses the dialog and clears the task.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {

                    case 404:
                        refreshListView(msg.obj);
                        break;
                    case 0:
                        showToast(FinanceDiamondRecordActivity.this.getString(R.string.common_network_timeout));
                        refreshProductNull();
                        break;
                }
            } catch (Exception e) {
                // An exception thrown while handling shows the same toast but leaves mPage
                // unchanged.
                showToast(FinanceDiamondRecordActivity.this.getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                // runGainDiamondRecordsTask skips while the field is non-null, so clearing it here
                // is what lets later pulls fetch.
                stopAllTask();
            }
        }
    };

    // 数据或错误处理
    protected void refreshListView(Object obj) {
        try {
            if (obj == null) {
                refreshProductNull();
            } else {
                JSONObject jo = new JSONObject(obj.toString());
                // Success needs ResultCode "1000" and a Data text that is not "null" and is longer
                // than six characters. An empty "[]" has length 2, so it shows the reply's Message
                // and rolls the page back. A missing key makes getString throw, which lands in the
                // catch below.
                if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                        && jo.getString("Data").length() > 6) {// 执行成功
                    JSONArray jsonArray = jo.getJSONArray("Data");
                    JSONArray moreArray = diamondRecordAdapter.getData();
                    // Page 0 or an empty adapter replaces the list, so a pull down discards pages
                    // loaded before.
                    if (mPage == 0 || moreArray == null || moreArray.length() == 0) {
                        diamondRecordAdapter.setData(jsonArray);
                    } else {// 判断是否重复数据
                        int index = moreArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Duplicates are found by text: an item is skipped when its JSON text
                            // already occurs anywhere inside the whole list's JSON text. The
                            // remaining items are appended in reply order.
                            if (!moreArray.toString().contains(jsonArray.get(i).toString())) {
                                moreArray.put(index, jsonArray.get(i));
                                index++;
                            }
                        }
                        diamondRecordAdapter.setData(moreArray);
                    }
                    diamondRecordAdapter.notifyDataSetChanged();
                    lv_diamond_record.onRefreshComplete();
                } else { // 展示错误提示信息
                    showToast(jo.getString("Message"));
                    refreshProductNull();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showToast(FinanceDiamondRecordActivity.this.getString(R.string.common_network_timeout));
            refreshProductNull();
        }
    }

    /**
     * A failed pull up is retried at the same page: if mPage 2 fails it becomes 1, and the next
     * pull up sets 2 again. A failed first load leaves mPage at -1, so the next pull up sets 0 and
     * its reply replaces the list.
     */
    private void refreshProductNull() {
        mPage--;
        lv_diamond_record.onRefreshComplete();
    }

    protected void stopAllTask() {
        if (gainDiamondRecordsTask != null) {
            gainDiamondRecordsTask.cancel(true);
            gainDiamondRecordsTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_detail2);
        // mContext must be set before initView, which hands it to the adapter, the dialog and the
        // task.
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinanceDiamondRecordActivity.this.finish();
            }
        });
        tv_top_title.setText(R.string.diamond_detail);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    private void initView() {
        lv_diamond_record = (PullToRefreshListView) findViewById(R.id.lv_diamond_record);
        lv_diamond_record.setEmptyView(findViewById(R.id.tv_empty));
        diamondRecordAdapter = new DiamondRecord2Adapter(mContext, value);
        // A pull down asks for the first page again, whose reply replaces the list; a pull up asks
        // for the next page.
        lv_diamond_record.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = lv_diamond_record.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(diamondRecordAdapter);
        mPage = 0;
        runGainDiamondRecordsTask();
        lv_diamond_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 0;
                runGainDiamondRecordsTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = mPage + 1;
                runGainDiamondRecordsTask();
            }
        });
    }

    private void runGainDiamondRecordsTask() {
        // Only one fetch runs at a time. A call made while a task is set does nothing, and the
        // caller's change to mPage stays.
        if (gainDiamondRecordsTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            int sort = 0;
            int sequence = 1;
            // This task takes sequence, page, page size 10 and sort in that order; for example,
            // mPage 2 gives {"1", "3", "10", "0"}.
            String[] par = {String.valueOf(sequence), String.valueOf(mPage + 1), "10", String.valueOf(sort)};
            gainDiamondRecordsTask = new GainDiamondRecordsTask(mContext, mHandler);
            gainDiamondRecordsTask.execute(par);
        }
    }
}
