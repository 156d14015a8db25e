/*
 * Shows the bound bank cards in a pull-to-refresh list. Loads are started from three places:
 * creation, onResume while needRefresh is true, and a pull. GainBindBankListTask replies to
 * mHandler with what 400, and the "Data" array from that reply becomes the adapter's data. The top
 * bar's right button is shown or hidden, with its label, according to key_isbank. After any
 * message the handler stops the refresh indicator and clears the task field.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.BindBankcardAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainBindBankListTask;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindcardListActivity extends BaseActivity {
	
	protected static final String TAG = "BindcardListActivity";

	/**
	 * This flag is shared by every instance. It starts true, BindcardActivity sets it after a
	 * successful bind, and it is cleared after a successful list load; onResume reloads only while
	 * it is true.
	 */
	public static boolean needRefresh = true;

	private BaseActivity mActivity;
	
	private PullToRefreshListView lv_pull;
	private ListView mListView;
	private BindBankcardAdapter mAdapter;
	private JSONArray mJsonArray = new JSONArray();
	private int isbank;
	
	private GainBindBankListTask gainBindBankListTask;
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 400:
					refreshBindBankList(msg.obj);
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				// The pull indicator is always stopped and the task cleared, so a new pull or
				// resume can load again.
				lv_pull.onRefreshComplete();
				stopAllTask();
			}
		};
	};
	
	private void runGainBindBankListTask() {
		// On first launch both initData and onResume reach this. If the first load is still
		// running, this guard lets only one start.
		if (gainBindBankListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainBindBankListTask = new GainBindBankListTask(mContext, mHandler);
			gainBindBankListTask.execute();
		}
	}
	
	private void stopGainBindBankListTask() {
		if (gainBindBankListTask != null) {
			gainBindBankListTask.cancel(true);
			gainBindBankListTask = null;
		}
	}
	
	protected void stopAllTask() {
		stopGainBindBankListTask();
	}

	protected void refreshBindBankList(Object obj) {
		try {
			if (handleHttpResult2(obj, true, false)) {
				JSONObject jsonObject = new JSONObject(obj.toString());
				mJsonArray = jsonObject.getJSONArray("Data");
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
				needRefresh = false;
			}
			// This runs whether or not the reply was accepted. 0 and any unlisted value show the
			// add label, 3 shows the edit label, and 1, 2 and 4 hide the button. Whatever the
			// label, the button's click opens BindcardActivity.
			switch (isbank) {
			case 0:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			case 1:
				tv_right_title.setVisibility(View.GONE);
				break;
			case 2:
				tv_right_title.setVisibility(View.GONE);
				break;
			case 3:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.layout_dialog_edit);
				break;
			case 4:
				tv_right_title.setVisibility(View.GONE);
				break;

			default:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		mContext = this;
		mActivity = this;
		
		initTopView();
		initView();
		initData();
		initEvent();
	}
	
	private void initEvent() {
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainBindBankListTask();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When key_isbank is zero, the request is skipped, only the add button is shown, and
		// needRefresh stays true.
		if (needRefresh) {
			isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
			if (isbank != 0) {
				runGainBindBankListTask();
			} else {
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
			}
		}
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		// The listener set here is the right button's only action. The button stays hidden until
		// initData or onResume decides based on key_isbank.
		setTopView(mContext.getString(R.string.bindcard_title), getString(R.string.wallet_bindcard_add), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, BindcardActivity.class));
			}
		});
		tv_right_title.setVisibility(View.GONE);
	}

	private void initData() {
		isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
		if (isbank != 0) {
			runGainBindBankListTask();
		} else {
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(R.string.wallet_bindcard_add);
		}
	}

	private void initView() {
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(findViewById(R.id.tv_empty));
		// Only a pull down from the top triggers onRefresh.
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = lv_pull.getRefreshableView();
		mAdapter = new BindBankcardAdapter(mActivity, mJsonArray);
		mListView.setAdapter(mAdapter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stopAllTask();
	}
}
