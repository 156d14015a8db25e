/*
 * Fetches and shows the release notes for the installed app version. onCreate shows a loading
 * dialog and starts one GainFunctionIntroTask with type "2", the version code and flag "1". The
 * task's reply reaches the Handler as what 540 carrying JSON text, and onFunctionIntro turns it
 * into a title, an update time and HTML in a WebView. Every message closes the dialog, and its
 * finally block cancels and clears the task.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainFunctionIntroTask;
import com.welretra.diafeel.util.UiUtils;
import com.welretra.diafeel.util.ZteUtil;

import java.nio.charset.Charset;

/**
 * @ClassName FunctionIntroActivity
 * @Description:功能介绍
 */
public class FunctionIntroActivity extends BaseActivity{


	private GainFunctionIntroTask gainFunctionIntroTask = null;

	private TextView tv_versionName;
	private TextView tv_updateTime;
	private WebView wv_content;



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			LoadingDialog.dismissProgressDialog();

			try {
				switch (msg.what) {
					// fastjson parses the reply here. Any exception here or in onFunctionIntro,
					// such as a null obj or a missing key, ends in the timeout toast.
					case 540:
						JSONObject object = com.alibaba.fastjson.JSON
								.parseObject(msg.obj.toString());
						onFunctionIntro(object);
						break;

					case 0:
						Toast.makeText(
								mContext,
                                getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						break;

				}
			} catch (Exception e) {

                UiUtils.toastMessage(mContext,getString(R.string.common_network_timeout));

			} finally {
				stopAllTask();
			}
		}
	};

	protected void onFunctionIntro(JSONObject obj) {

		// The views are filled only when handleHttpResult2 accepts the reply. They are looked up
		// here, when a result arrives, rather than in onCreate.
		if (handleHttpResult2(obj, true, true)) {

			tv_versionName = (TextView) findViewById(R.id.tv_versionName);
			tv_updateTime = (TextView) findViewById(R.id.tv_updateTime);
			wv_content = (WebView) findViewById(R.id.tv_content);

			JSONObject jsondata = obj.getJSONObject("Data");
			String versionName = jsondata.getString("appName");
			tv_versionName.setText(versionName + "版本主要更新内容");
			String updateTime = jsondata.getString("updatetime");
			tv_updateTime.setText("更新时间: "+updateTime);

			String versionDes = jsondata.getString("description");
			wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
			// The description is HTML. The charset in the MIME type keeps non-ASCII text readable,
			// and base64 keeps '%' and '#' in it from being read as URL escapes.
			wv_content.loadData(Base64.encodeToString(versionDes.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
					"text/html; charset=UTF-8", "base64");

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_function_introduce);

		initTopView();
		runFunctionIntroTask();
	}

	@Override
	protected void initTopView() {

		super.initTopView();
		setTopViewTitleBack(getString(R.string.settings_function_intro));

	}

	private void runFunctionIntroTask() {
		// A task that is already running is not restarted; the else branch only closes the loading
		// dialog.
		if (gainFunctionIntroTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
            String type = "2";
            String version = ZteUtil.getVersionCode(mContext);
            String sysflage = "1";
			String par[] = { type,version,sysflage};
			gainFunctionIntroTask = new GainFunctionIntroTask(mContext, handler);
			gainFunctionIntroTask.execute(par);
		}else {
			LoadingDialog.dismissProgressDialog();
		}

	}

	/**
	 * Runs after every handled message, so a later runFunctionIntroTask can start a new request.
	 */
	private void stopAllTask() {
		if (gainFunctionIntroTask != null) {
			gainFunctionIntroTask.cancel(true);
			gainFunctionIntroTask = null;
		}


	}

}
