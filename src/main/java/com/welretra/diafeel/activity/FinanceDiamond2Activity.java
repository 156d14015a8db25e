/*
 * Shows a diamond count passed in the intent and a list of diamond records fetched once, when the
 * view is set up, by GainDiamondRecordsTask. The task reports through mHandler, which closes the
 * dialog, hands a code-404 reply to refreshListView and always releases the task. refreshListView
 * merges new records into the adapter's array and skips ones already present. Pull-to-refresh is
 * disabled, so no further loads start from this screen. The help and more links open other
 * activities.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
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
import com.welretra.diafeel.adapter.DiamondRecordAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainDiamondRecordsTask;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDiamond2Activity extends BaseActivity {
	private TextView tv_num;
	/**
	 * Goes up by one before the request and back down on an empty or rejected reply. The request
	 * parameters here are fixed and do not use it.
	 */
	private int mPage;
	private DiamondRecordAdapter diamondRecordAdapter;
	private PullToRefreshListView lv_diamond_record;
	private GainDiamondRecordsTask gainDiamondRecordsTask;

	/**
	 * Code 0 shows the timeout toast and code 404 goes to refreshListView. Other codes only close
	 * the dialog, and the finally block clears the task on every path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 404:
					refreshListView(msg.obj);
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				e.printStackTrace();
			} finally {
				stopAllTask();
			}
		}
	};

	/**
	 * A reply is used only when ResultCode is "1000" and Data is neither the text "null" nor six
	 * characters or shorter; otherwise the Message is shown and the page count is undone. When the
	 * adapter already holds items, each new item is appended only if its JSON text does not appear
	 * anywhere in the existing array's text. For example, existing [{"id":1}] with new
	 * [{"id":1},{"id":2}] appends only {"id":2} at index 1.
	 */
	protected void refreshListView(Object obj) {
		String TAG = "FinanceDiamond2Activity";
		try {
			if (obj == null) {
				refreshProductNull();
			} else {
				JSONObject jo = new JSONObject(obj.toString());
				if (!jo.getString("ResultCode").equals("1000")
						|| jo.getString("Data").equalsIgnoreCase("null")
						|| jo.getString("Data").length() <= 6) {
					showToast(jo.getString("Message"));
					refreshProductNull();
				} else {
					JSONArray jsonArray = jo.getJSONArray("Data");
					// The adapter's own array is appended to in place and then set back, so
					// existing rows keep their order ahead of new ones.
					JSONArray moreArray = diamondRecordAdapter.getData();
					if (moreArray == null || moreArray.length() == 0) {
						diamondRecordAdapter.setData(jsonArray);
					} else {
						int index = moreArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (!moreArray.toString().contains(
									jsonArray.get(i).toString())) {
								moreArray.put(index, jsonArray.get(i));
								index++;
							}
						}
						diamondRecordAdapter.setData(moreArray);
					}
					diamondRecordAdapter.notifyDataSetChanged();
					lv_diamond_record.onRefreshComplete();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Undoes the page increment made before the request, and still ends the refresh indicator, so
	 * a failed load leaves the count as it was.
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
		setContentView(R.layout.activity_diamond_detail);
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}

	private void initTopBar() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_top_title.setText(R.string.wallet_diamond);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}

	private void initValue() {
		// With no "gem_num" extra the count shows 0.
		int gem_num = getIntent().getIntExtra("gem_num", 0);
		tv_num.setText(String.valueOf(gem_num));
	}

	private void initView() {
		// The adapter starts on an empty array, so tv_empty is shown until records arrive.
		JSONArray value = new JSONArray();
		TextView tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		TextView tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);
		lv_diamond_record = (PullToRefreshListView) findViewById(R.id.lv_diamond_record);
		lv_diamond_record.setEmptyView(findViewById(R.id.tv_empty));
		diamondRecordAdapter = new DiamondRecordAdapter(mContext, value);
		// Pull gestures are off, so runGainDiamondRecordsTask in initView is the only load.
		lv_diamond_record.setMode(PullToRefreshBase.Mode.DISABLED);
		ListView actualListView = lv_diamond_record.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(diamondRecordAdapter);
		// Moves mPage from 0 to 1 for the first and only request.
		mPage++;
		runGainDiamondRecordsTask();
	}

	private void runGainDiamondRecordsTask() {
		// A second call while a task is still running does nothing, because the field is cleared
		// only in mHandler's finally block.
		if (gainDiamondRecordsTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			int sort = 0;
			int sequence = 1;
			// The values are constants: sequence 1, then "1" and "4", then sort 0. Every call
			// therefore asks for the same records.
			String[] par = { String.valueOf(sequence), "1", "4",
					String.valueOf(sort) };
			gainDiamondRecordsTask = new GainDiamondRecordsTask(mContext,
					mHandler);
			gainDiamondRecordsTask.execute(par);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_help:
			startActivity(new Intent(FinanceDiamond2Activity.this,
					FinanceDiamondActivity.class));
			break;
		case R.id.tv_more:
			Intent intent = new Intent(FinanceDiamond2Activity.this,
					FinanceDiamondRecordActivity.class);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}
}
