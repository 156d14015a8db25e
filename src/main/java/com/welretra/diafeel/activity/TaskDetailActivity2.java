/*
 * Loads one task by the "taskId" extra and shows its title, reward, end time and description. It
 * also lets the owner claim the task once. Both requests send the same taskId and share one cancel
 * tag. The claim button stays disabled until a reply says the task has not been received yet. A
 * successful claim shows the server's message, flags NewTaskFragment for refresh and redraws from
 * the claim reply.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** A task (extra "taskId"): its title, reward, end time and text, and the button that takes it. */
public class TaskDetailActivity2 extends BaseActivity {
	/**
	 * Used as the tag on both requests, so the single cancelRequest in onDestroy drops whichever
	 * is still pending.
	 */
	private static final String TAG = "TaskDetailActivity2";

	private String taskId;
	private Button btn_receive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initTopView();
		setTopViewTitleBack(getString(R.string.task_detail_title));
		taskId = getIntent().getStringExtra("taskId");
		btn_receive = (Button) findViewById(R.id.btn_receive_task);
		btn_receive.setOnClickListener(this);
		// Disabled until showTask reads the task, so the task cannot be claimed before its state
		// is known.
		btn_receive.setEnabled(false);
		loadTask();
	}

	/**
	 * Builds a new map on each call, because the detail and claim requests each need their own
	 * map.
	 */
	private HashMap<String, String> taskParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("taskId", taskId);
		return params;
	}

	private void loadTask() {
		VolleyHelper.post(TAG, "/StoreServer/Task/GainTaskDetail", taskParams(), new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (handleHttpResult2(result, true, true)) {
					showTask(result);
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	private void showTask(String result) {
		try {
			// Reads the "Data" object of the reply. If the reply has none, JSONException is thrown
			// and only the timeout toast is shown.
			JSONObject task = new JSONObject(result).getJSONObject("Data");
			((TextView) findViewById(R.id.tv_task_title)).setText(task.optString("Title"));
			((TextView) findViewById(R.id.tv_task_reward)).setText(getString(R.string.task_reward, task.optString("Reward")));
			((TextView) findViewById(R.id.tv_task_end)).setText(getString(R.string.task_end_time, task.optString("EndTime")));
			((TextView) findViewById(R.id.tv_task_desc)).setText(task.optString("Desc"));
			// Only a Received value of 1 counts as claimed. Any other value, or a missing one
			// (optInt gives 0), leaves the button enabled and labelled to claim.
			boolean received = task.optInt("Received") == 1;
			btn_receive.setEnabled(!received);
			btn_receive.setText(received ? R.string.task_received : R.string.task_receive);
		} catch (JSONException e) {
			showToast(R.string.common_network_timeout);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_receive_task) {
			// Disabled before the request so a second tap cannot send a second claim. Each failure
			// path turns it back on.
			btn_receive.setEnabled(false);
			VolleyHelper.post(TAG, "/StoreServer/Task/ReceiveTask", taskParams(), new VolleyHelper.VolleyResponse() {
				@Override
				public void onSucceed(String result) {
					if (handleHttpResult2(result, false, true)) {
						showServerMessage(result);
						NewTaskFragment.refresh = true;
						// Redraws from the claim reply, so that reply needs the same "Data" shape
						// as the detail reply, or the timeout toast appears.
						showTask(result);
					} else {
						btn_receive.setEnabled(true);
					}
				}

				@Override
				public void onFailed(String error) {
					btn_receive.setEnabled(true);
					showToast(R.string.common_network_timeout);
				}
			});
		} else {
			// Clicks on any other view are passed to BaseActivity.
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(TAG);
		super.onDestroy();
	}
}
