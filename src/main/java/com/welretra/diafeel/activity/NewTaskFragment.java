/*
 * Lists unclaimed tasks in a pull-to-refresh list. The list loads when the view is created, on a
 * pull in either direction, and on resume when the static refresh flag is set. Each load runs
 * GainUnReceiveTaskListTask, whose result reaches mHandler; the handler ends the refresh animation
 * and replaces the adapter data on success. In its finally block the handler cancels and clears
 * the task field so the next load can start. Tapping a row opens TaskDetailActivity2 with that
 * row's "Id".
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.NewTaskAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainUnReceiveTaskListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新任务列表Fragment
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class NewTaskFragment extends BaseFragment {

	private static final String TAG = "NewTaskFragment";
	// It is public static so it can be set without an instance of this fragment; onResume reloads
	// once, then clears it.
	public static boolean refresh = false;
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private JSONArray mJsonArray = new JSONArray();
	private NewTaskAdapter mAdapter;

	private GainUnReceiveTaskListTask mGainUnReceiveTaskListTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_new_task, null);
		initView(view);
		initEvent();
		initValue();
		return view;
	}
	
	@Override
	public void onResume() {
		//刷新列表
		if (refresh) {
			runGainUnReceiveTaskListTask();
			refresh=false;
		}
		super.onResume();
	}

	private void initView(View view) {
		// 绑定刷新控件
		mPullView = (PullToRefreshListView) view
				.findViewById(R.id.ll_pullview);
		// 开启刷新
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		// 获取listview
		mListView = mPullView.getRefreshableView();
		// 适配器
		mAdapter = new NewTaskAdapter(mContext, mJsonArray);
		// 将适配器设置给listview
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		// 刷新监听
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveTaskListTask();
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveTaskListTask();
			}

		});

		// listview的item点击监听
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {

						try {
							// 跳转新页面
							Intent intent = new Intent(mContext,
									TaskDetailActivity2.class);
							// 传值
							Bundle bundle = new Bundle();
							// Position 0 of the refreshable ListView is the pull-to-refresh
							// header, so row i maps to array index i - 1. For example, the first
							// task is clicked as i = 1 and read from index 0.
							bundle.putString("taskId", mJsonArray
									.getJSONObject(i - 1).getString("Id"));
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
					}
				});
	}

	private void initValue() {
		runGainUnReceiveTaskListTask();
	}

	// Only one load runs at a time; a pull made during a pending load is ignored and gets no
	// result of its own.
	private void runGainUnReceiveTaskListTask() {
		// 获取未领取任务列表
		if (mGainUnReceiveTaskListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGainUnReceiveTaskListTask = new GainUnReceiveTaskListTask(mContext,
					mHandler);
			mGainUnReceiveTaskListTask.execute();
		}
	}

	protected void stopAllTask() {
		if (mGainUnReceiveTaskListTask != null) {
			mGainUnReceiveTaskListTask.cancel(true);
			mGainUnReceiveTaskListTask = null;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner and dialog are stopped before dispatching, so they end even when parsing
			// later throws.
			try {
				LoadingDialog.dismissProgressDialog();
				mPullView.onRefreshComplete();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 274:
					// 刷新未领取任务列表数据
					refreshUnReceiveTaskList(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				stopAllTask();
			}
		}
	};

	// A response is accepted only when ResultCode is "1000" and Data is neither the text "null"
	// nor empty. Otherwise its Message is toasted and the old list stays. JSON errors propagate to
	// the handler's catch, which shows the timeout toast.
	private void refreshUnReceiveTaskList(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshUnReceiveTaskList:" + jo.toString());
			if (!jo.getString("ResultCode").equals("1000")||jo.getString("Data").equalsIgnoreCase("null") || jo.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The field is replaced and then passed to the adapter, because the adapter still
			// holds the array it was built with.
			mJsonArray =  jo.getJSONArray("Data");
			mAdapter.setData(mJsonArray);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroyView() {
		// The pending load is cancelled before the view goes away, so its result never reaches
		// mPullView after destruction.
		stopAllTask();
		super.onDestroyView();
	}
}
