/*
 * Changes the login password and then logs in again with the new one. changePwd validates the
 * three fields and runChangePwdTask keeps the new password and runs ChangePwdTask. mHandler sends
 * message 43 to refreshChangePwd, which saves the password and starts LoginAsyncTask. Message 68
 * goes to refreshLogin, which records the login and leaves the screen, and message 0 cancels both
 * tasks. Each task field also acts as a guard: non-null means running, so repeated taps don't
 * start a second task, and the handler clears the field before handling its result.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.ChangePwdTask;
import com.welretra.diafeel.task.LoginAsyncTask;
import com.welretra.diafeel.util.LoginStatusUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangePwdActivity extends BaseActivity {

	protected static final String TAG = "ChangePwdActivity";
	private TitleEditView tev_settings_login_pwd_old;
	private TitleEditView tev_settings_login_pwd_new;
	private TitleEditView tev_settings_login_pwd_new_repeate;
	private Button btn_change_pwd;

	private ChangePwdTask changePwdTask;
	private LoginAsyncTask loginAsyncTask;

	private String username;
	/**
	 * Holds the new password from runChangePwdTask until the re-login; username is read from
	 * preferences when the login starts.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		mContext = this;
		initTopView();
		initView();
	}

	protected void refreshLogin(Object obj) {
		try {
			if (handleHttpResult2(obj, true, false)) {
				// Only an accepted login result is recorded, using the same username and new
				// password, and then the screen closes.
				LoginStatusUtil.onLoginSuccess(mContext, new JSONObject(obj.toString()), username, password);
				onBackPressed();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	protected void refreshChangePwd(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			// The new password is saved before the re-login runs, so preferences hold it even if
			// that login fails.
			SharedPreferencesUtil.getInstance(mContext).putStringValue("password", password);
			runLoginAsyncTask();
		}
	}

	private void runLoginAsyncTask() {
		if (loginAsyncTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			loginAsyncTask = new LoginAsyncTask(mContext, mHandler);
			username = SharedPreferencesUtil.getInstance(mContext).getStringValue("username");
			loginAsyncTask.execute(new String[] { username, password });
		}
	}

	private void stopLoginAsyncTask() {
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.settings_login_pwd));

	}

	private void initView() {
		tev_settings_login_pwd_old = (TitleEditView) getView(R.id.tev_settings_login_pwd_old);
		tev_settings_login_pwd_new = (TitleEditView) getView(R.id.tev_settings_login_pwd_new);
		tev_settings_login_pwd_new_repeate = (TitleEditView) getView(R.id.tev_settings_login_pwd_new_repeate);
		btn_change_pwd = (Button) getView(R.id.btn_change_pwd);
		btn_change_pwd.setOnClickListener(this);

		// All three fields mask their input as passwords.
		tev_settings_login_pwd_old.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tev_settings_login_pwd_new.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tev_settings_login_pwd_new_repeate.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_change_pwd:
			changePwd();
			break;

		default:
			break;
		}
	}

	private void changePwd() {
		// Inputs are trimmed, so spaces around a password are dropped before checking and sending.
		String oldPwd = tev_settings_login_pwd_old.getText().toString().trim();
		String newPwd1 = tev_settings_login_pwd_new.getText().toString().trim();
		String newPwd2 = tev_settings_login_pwd_new_repeate.getText().toString().trim();

		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
			showToast(R.string.RegActivity_input_password);
			return;
		}

		// Accepted lengths are 6 to 16 inclusive: a 5-character password fails here, and so does a
		// 17-character one.
		if (oldPwd.length() <= 5 || oldPwd.length() >= 17) {
			showToast(R.string.RegActivity_old_password_length_error);
			return;
		}

		// A mismatch is reported before the new password's length is checked.
		if (!newPwd1.equals(newPwd2)) {
			showToast(R.string.RegActivity_two_new_password_dif);
			return;
		}

		if (newPwd1.length() <= 5 || newPwd1.length() >= 17) {
			showToast(R.string.RegActivity_new_password_error);
			return;
		}

		runChangePwdTask(oldPwd, newPwd1);
	}

	private void runChangePwdTask(String oldPwd, String newPwd1) {
		if (changePwdTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			// password is set before the task starts so refreshChangePwd can save it and log in
			// with it.
			password = newPwd1;
			changePwdTask = new ChangePwdTask(mContext, mHandler);
			changePwdTask.execute(new String[] { oldPwd, newPwd1 });
		}
	}

	private void stopChangePwdTask() {
		if (changePwdTask != null) {
			changePwdTask.cancel(true);
			changePwdTask = null;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
					// A timeout cancels whichever task is running, so the next tap can start
					// fresh.
					stopChangePwdTask();
					stopLoginAsyncTask();
					showToast(R.string.common_network_timeout);
					break;
				case 43: {
					// The field is cleared before handling, so a later change can start another
					// task.
					stopChangePwdTask();
					refreshChangePwd(msg.obj);
				}
					break;
				case 68: {
					stopLoginAsyncTask();
					refreshLogin(msg.obj);
				}
					break;
				}
			} catch (Exception e) {
				// Any exception during handling is logged and reported to the user as a network
				// timeout.
				Log.e(TAG, e.toString());
				showToast(R.string.common_network_timeout);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled when the screen is destroyed.
		stopChangePwdTask();
		stopLoginAsyncTask();
	}
}
