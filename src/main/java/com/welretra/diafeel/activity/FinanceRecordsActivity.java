/*
 * Lists the user's finance records ten per page in a pull-to-refresh list and opens
 * FinanceRecordDetailActivity for a tapped row. onCreate builds the views, then initData starts
 * the first GainFinanceRecordsTask, whose reply reaches mHandler. Code 305 goes to
 * refreshListView, which replaces the list on page 0 and appends unseen records on later pages. A
 * failure steps mPage back through refreshProductNull, and stopAllTask in the handler's finally
 * clears the task so the next pull can fetch.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.FinanceRecordAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainFinanceRecordsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录列表
 */
public class FinanceRecordsActivity extends BaseActivity {

    private TextView tv_top_title;
    private LinearLayout ll_back;

    private PullToRefreshListView lv_finance_records;
    private FinanceRecordAdapter financeRecordAdapter;
    private JSONArray value = new JSONArray();
    /**
     * Zero-based page index that stays at the int default 0 until a pull changes it; the request
     * sends mPage + 1.
     */
    private int mPage; // 页数
    private ListView actualListView;
    private GainFinanceRecordsTask gainFinanceRecordsTask;

    private String TAG = "FinanceRecordsActivity";

    /**
     * Code 305 carries the reply in msg.obj, and code 0 shows the timeout toast and rolls the page
     * back; any other code only dismisses the dialog. An exception thrown while handling shows the
     * same toast but leaves mPage unchanged.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {

                    case 305:
                        refreshListView(msg.obj);
                        break;
                    case 0:
                        showToast(FinanceRecordsActivity.this.getString(R.string.common_network_timeout));
                        refreshProductNull();
                        break;
                }
            } catch (Exception e) {
                showToast(FinanceRecordsActivity.this.getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                // Always runs, so the task field is null again before the next pull calls
                // runGainFinanceRecordsTask.
                stopAllTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_records);
        mContext = this;
        initTopBar();
        initView();
        // Runs after initView, because handling the reply needs the list and adapter that initView
        // creates.
        initData();
    }

    // 数据或错误处理
    protected void refreshListView(Object obj) {
        try {
            if (obj == null) {
                refreshProductNull();
            } else {
                JSONObject jo = new JSONObject(obj.toString());
                // Success needs ResultCode "1000" and a Data text that is not "null" and is longer
                // than six characters. An empty "[]" has length 2, so it shows the reply's Message
                // and rolls the page back.
                if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                        && jo.getString("Data").length() > 6) {// 执行成功
                    JSONArray jsonArray = jo.getJSONArray("Data");
                    JSONArray moreArray = financeRecordAdapter.getData();
                    // Page 0 or an empty adapter replaces the list, so a pull down discards
                    // earlier pages.
                    if (mPage == 0 || moreArray == null || moreArray.length() == 0) {
                        financeRecordAdapter.setData(jsonArray);
                    } else {// 判断是否重复数据
                        int index = moreArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Duplicates are found by text: a record is skipped when its JSON text
                            // already appears anywhere within the whole list's JSON text. The
                            // remaining records go after the existing ones in reply order.
                            if (!moreArray.toString().contains(jsonArray.get(i).toString())) {
                                moreArray.put(index, jsonArray.get(i));
                                index++;
                            }
                        }
                        financeRecordAdapter.setData(moreArray);
                    }
                    financeRecordAdapter.notifyDataSetChanged();
                    lv_finance_records.onRefreshComplete();
                } else { // 展示错误提示信息
                    showToast(jo.getString("Message"));
                    refreshProductNull();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showToast(FinanceRecordsActivity.this.getString(R.string.common_network_timeout));
            refreshProductNull();
        }
    }

    /**
     * A failed pull up is retried at the same page: if mPage 3 fails it becomes 2, and the next
     * pull up sets 3 again. A failed load at mPage 0 leaves -1, so the next pull up sets 0 and its
     * reply replaces the list.
     */
    private void refreshProductNull() {
        mPage--;
        lv_finance_records.onRefreshComplete();
    }

    protected void stopAllTask() {
        if (gainFinanceRecordsTask != null) {
            gainFinanceRecordsTask.cancel(true);
            gainFinanceRecordsTask = null;
        }
    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinanceRecordsActivity.this.finish();
            }
        });
        tv_top_title.setText(R.string.diamond_detail);
    }

    private void initView() {
        lv_finance_records = (PullToRefreshListView) findViewById(R.id.lv_finance_records);
        financeRecordAdapter = new FinanceRecordAdapter(mContext, value);
        lv_finance_records.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = lv_finance_records.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(financeRecordAdapter);
        // A pull down asks for the first page again, whose reply replaces the list; a pull up asks
        // for the next page.
        lv_finance_records.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = mPage + 1;
                initData();
            }
        });
        lv_finance_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position is one more than the adapter index, so position 1 opens
                    // record 0. An index outside the data makes get throw JSONException, which is
                    // caught, and nothing opens.
                    JSONObject jo = (JSONObject) financeRecordAdapter.getData().get(position - 1);
                    Intent intent = new Intent(mContext, FinanceRecordDetailActivity.class);
                    // FinanceRecordDetailActivity parses this text from the "data" extra and needs
                    // every key it reads to be present.
                    intent.putExtra("data", jo.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initData() {
        runGainFinanceRecordsTask();
    }

    private void runGainFinanceRecordsTask() {
        // A call made while a task is set does nothing and keeps whatever mPage the caller set.
        if (gainFinanceRecordsTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            int sort = 0;
            int sequence = 1;
            // This task takes page, page size 10, sort and sequence, an order different from the
            // diamond task's; for example, mPage 1 gives {"2", "10", "0", "1"}.
            String[] par = {String.valueOf(mPage + 1), "10", String.valueOf(sort), String.valueOf(sequence)};
            gainFinanceRecordsTask = new GainFinanceRecordsTask(mContext, mHandler);
            gainFinanceRecordsTask.execute(par);
        }
    }
}
