/*
 * Runs the launch screen. It shows a data-use reminder unless the user earlier ticked its
 * checkbox, then shows a four-page guide once, then tries to sign in automatically, and otherwise
 * opens LoginActivity. Auto sign-in takes one of two paths: a valid ShareSDK platform session is
 * posted to the server through VolleyHelper, or a saved username and password go to
 * LoginAsyncTask, whose replies come back as messages to the shared handler. That handler also
 * drives the guide's automatic page turn and a ten-second login timeout, so the result paths clear
 * the timeout and the pending task before moving on.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.OAuthUserInfo;
import com.welretra.diafeel.dialog.CommonDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.LoginAsyncTask;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.FileUtil;
import com.welretra.diafeel.util.LoginStatusUtil;
import com.welretra.diafeel.util.SDUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiHandler;
import com.welretra.diafeel.util.ZteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled" })
public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	private ViewPager guidePages;
	private GuidePageChangeListener guidePageChangeListener;
	// Preference store read for the keys netRemind, oneint, username, password and platformName.
	SharedPreferencesUtil sharedPreferencesUtil = null;

	// Filled by initLogin from preferences and passed on to the success callbacks; on the platform
	// path they hold whatever was stored, possibly empty.
	String username, password;

	// Message codes for the handler; CHANGE_PAGE is sent by the guide, and CLEAR_CACHE only
	// selects a branch in the handler.
	private static final int CHANGE_PAGE = 1000;
	private static final int CLEAR_CACHE = 3000;

	private static final int MSG_LOGIN_TIMEOUT = 2000;// 处理登陆超时消息
	// Delay in milliseconds before the guide turns to its second page; it is a delay, while
	// MSG_LOGIN_TIMEOUT is a message code, so sharing the value 2000 has no effect.
	private static final int INTERVAL = 2000;

	ArrayList<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
		mContext = this;

		// Stores the app version code in a global for use outside this screen.
		Contents.VERSION_CODE = ZteUtil.getVersionCode(mContext);

		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(SplashActivity.this);
		// Without a stored netRemind of true the reminder dialog runs first, and its positive
		// button starts initialization; otherwise initialization starts at once.
		if (!sharedPreferencesUtil.getBooleanValue("netRemind")) {
			showDataChargeDialog();
		} else {
			sharedPreferencesUtil = SharedPreferencesUtil.getInstance(SplashActivity.this);
			if (!sharedPreferencesUtil.getBooleanValue("netRemind")) {
				showDataChargeDialog();
			} else {
				initialization();
			}
		}

	}

	// Deletes the image folder on a background thread so the UI thread is not blocked; any
	// exception is swallowed, and nothing happens when the folder is absent.
	public void clearCache() {

		if (FileUtil.isFolderExist(Contents.imagepath)) {
			new Thread() {
				public void run() {
					try {
						FileUtil.deleteFile(Contents.imagepath);
						super.run();
					} catch (Exception e) {

					}
				}
			}.start();
		}
	}

	// Starts the guide or the login first, then sets up the crash handler and the app directories.
	private void initialization() {
		initGuidePage();
		createFileDir();
	}

	// Every message first dismisses the loading dialog; msg.obj is parsed as JSON only when
	// present, and a JSONException is printed without navigating anywhere.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				// The ten-second timeout fired before any login reply, so the task is cancelled
				// and the user is sent to manual login.
				case MSG_LOGIN_TIMEOUT:// 访问超时
					Toast.makeText(SplashActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				case 0: // http 网络接口访问失败
					removeLoginTimeoutMsg();
					Toast.makeText(SplashActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				// Successful password login: the timeout is cleared and the task reference
				// dropped, and LoginStatusUtil receives the reply with the stored credentials.
				case 68: // 正常登录流程

					removeLoginTimeoutMsg();
					loginTask = null;
					LoginStatusUtil.onLoginSuccess(SplashActivity.this, jsonObject, username, password);

					break;
				// Rejected login: shows the server's Message text and falls back to the login
				// screen.
				case 69:// 异常登录流程
					removeLoginTimeoutMsg();
					stopAllTask();
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					startLoginActivity();
					break;
				// Index 1 is the second guide page.
				case CHANGE_PAGE: // 翻页
					guidePages.setCurrentItem(1);
					break;
				case CLEAR_CACHE: // 清除缓存
					Intent intent = new Intent(mContext, SplashActivity.class);
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// Clears the timeout and cancels the task so neither can open LoginActivity after the user
	// leaves.
	@Override
	public void onBackPressed() {
		removeLoginTimeoutMsg();
		stopAllTask();
		super.onBackPressed();
	}

	/**
	 * 创建应用目录
	 */
	private void createFileDir() {
		// Crash处理
		WeiHandler crashHandler = WeiHandler.getInstance();
		crashHandler.init(this);

		String state = Environment.getExternalStorageState();
		File fileapp;
		File filememo;
		File selectPath;

		// With external storage mounted, the Contents paths are used; otherwise the diafeel
		// folders are built under entry index 1 of SDUtil.storePathList, which therefore needs at
		// least two entries.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			fileapp = new File(Contents.HOME_DIR);
			filememo = new File(Contents.imagepathmemo);
			selectPath = new File(Contents.SELECT_TEMPORARY_PATH);
		} else {
			String[] SDCardPath = SDUtil.storePathList(this);
			String pathString = SDCardPath[1] + "/diafeel/";
			fileapp = new File(pathString.trim());
			filememo = new File(SDCardPath[1] + "/diafeel/image/memo/");
			selectPath = new File(SDCardPath[1] + "/diafeel/image/Select/");
		}

		// mkdirs also creates missing parent folders; its result is not checked.
		if (!fileapp.exists()) {
			fileapp.mkdirs();
		}
		if (!filememo.exists()) {
			filememo.mkdirs();
		}
		if (!selectPath.exists()) {
			selectPath.mkdirs();
		}

	}

	/**
	 * 初始化引导页
	 */
	private void initGuidePage() {

		// The oneint flag is stored before the pages are built, so the guide appears at most once
		// even if the user leaves partway through it.
		if (!sharedPreferencesUtil.getBooleanValue("oneint")) {
			sharedPreferencesUtil.putBooleanValue("oneint", true);
			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setBackgroundResource(R.drawable.image_ing_1);
			pageViews.add(view);

			View view2 = new View(this);
			view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view2.setBackgroundResource(R.drawable.image_ing_2);
			pageViews.add(view2);

			View view3 = new View(this);
			view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view3.setBackgroundResource(R.drawable.image_ing_3);
			pageViews.add(view3);

			View view4 = new View(this);
			view4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view4.setBackgroundResource(R.drawable.image_ing_4);
			pageViews.add(view4);
			// Only a tap on the fourth page hides the guide and starts the login; swiping alone
			// never does.
			view4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guidePages.setVisibility(View.GONE);
					initLogin();
				}

			});

			guidePageChangeListener = new GuidePageChangeListener();
			guidePages.setAdapter(new GuidePageAdapter2(pageViews));
			guidePages.setOnPageChangeListener(guidePageChangeListener);
			// Schedules the automatic turn to page 1 after 2000 ms; GuidePageChangeListener
			// cancels it once the user has scrolled past the first page.
			handler.sendEmptyMessageDelayed(CHANGE_PAGE, INTERVAL);
		} else {
			initLogin();
		}
	}

	/**
	 * 初始化布局View
	 */
	private void initView() {
		guidePages = (ViewPager) findViewById(R.id.guidePages);
	}

	/**
	 * 自动登录
	 */
	private void initLogin() {
		// A stored platform name chooses the platform path, but only while ShareSDK still reports
		// that platform's session as valid; otherwise the saved password is used.
		username = sharedPreferencesUtil.getStringValue("username");
		password = sharedPreferencesUtil.getStringValue("password");
		String platformName = sharedPreferencesUtil.getStringValue("platformName");

		if (!TextUtils.isEmpty(platformName)) {
			Platform plat = ShareSDK.getPlatform(platformName);
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				String token = plat.getDb().getToken();
				String userName = plat.getDb().getUserName();
				String userIcon = plat.getDb().getUserIcon();
				String userGender = plat.getDb().getUserGender();
				OAuthUserInfo mUserInfo = new OAuthUserInfo(platformName, token, userId, userName, userIcon, userGender);
				loadOauthLogin(mUserInfo);
			} else {
				normalLogin();
			}
		} else {
			normalLogin();
		}
	}

	/**
	 * 正常登录
	 */
	private void normalLogin() {
		// Both credentials must be non-empty; otherwise the user goes straight to the login
		// screen.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			String[] par = new String[] { username, password };
			loginTask = new LoginAsyncTask(SplashActivity.this, handler);
			loginTask.execute(par);

			// Arms the ten-second timeout; a reply of 0, 68 or 69 removes it, and if it fires
			// first the handler cancels the task.
			handler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 10 * 1000);
		} else {
			startLoginActivity();
		}
	}

	// Sends the platform's open id, token and platform name to the login endpoint; this path
	// schedules no MSG_LOGIN_TIMEOUT and relies on onFailed for network errors.
	private void loadOauthLogin(OAuthUserInfo mUserInfo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauthOpenId", mUserInfo.getUserId());
		params.put("oauthToken", mUserInfo.getToken());
		params.put("oauthName", mUserInfo.getPlatformName());
		LoadingDialog.showProgressDialog(mContext);
		// 请求网络
		VolleyHelper.post("/StoreServer/Login/UserLogin", "/StoreServer/Login/UserLogin", params, new VolleyHelper.VolleyResponse() {
							  @Override
							  public void onSucceed(String result) {
								  LoadingDialog.dismissProgressDialog();
								  try {
									  JSONObject jsonObject = null;
									  // Proceeds to the logged-in state only when
									  // handleHttpResult2 accepts the reply; a rejected or
									  // unparsable reply falls back to the login screen.
									  if (handleHttpResult2(result, true, false)) {
										  jsonObject = new JSONObject(result);
										  LoginStatusUtil.onLoginSuccessFromLoginActivity(mContext, jsonObject, username, password);
									  } else {
										  startLoginActivity();
									  }
								  } catch (JSONException e) {
									  Log.e(TAG, e.toString());
									  startLoginActivity();
								  }

							  }

							  @Override
							  public void onFailed(String error) {
								  LoadingDialog.dismissProgressDialog();
								  showToast(R.string.common_network_timeout);
								  startLoginActivity();
							  }
						  }

		);
	}

	// Non-null only while a password login is pending; cleared on success or by stopAllTask.
	private LoginAsyncTask loginTask = null;

	// finish removes this screen, so going back from LoginActivity does not return here.
	private void startLoginActivity() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// The dialog can't be dismissed except by its buttons; the negative button closes this screen.
	private void showDataChargeDialog() {
		final CommonDialog mDialog = new CommonDialog(SplashActivity.this);
		mDialog.setCancelable(false);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(Gravity.LEFT);
		mDialog.setOneContentViewText(getString(R.string.common_remind_info));
		mDialog.setCheckBoxVisible(true);
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				finish();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// netRemind is stored only when the box is ticked, so an unticked accept shows the
				// dialog again on the next launch.
				if (mDialog.getCheckBoxChecked()) {
					sharedPreferencesUtil.putBooleanValue("netRemind", true);
				}
				initialization();
				clearCache();
			}
		});
		mDialog.show();

	}

	// Serves the prebuilt page views; instantiateItem returns the view itself as the key, so
	// isViewFromObject can compare identity.
	class GuidePageAdapter2 extends PagerAdapter {
		private List<View> mViews;

		public GuidePageAdapter2(List<View> mViews) {
			this.mViews = mViews;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

	}

	/**
	 * 翻页效果
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * position is the leftmost visible page; once it exceeds 0 the user has moved on, so the
		 * pending automatic turn is cancelled.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position > 0)
				if (handler.hasMessages(CHANGE_PAGE)) {
					handler.removeMessages(CHANGE_PAGE);
				}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	/**
	 * 移除登录超时消息
	 */
	private void removeLoginTimeoutMsg() {
		if (handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
			handler.removeMessages(MSG_LOGIN_TIMEOUT);
		}
	}

	/**
	 * 停止所有异步任务
	 */
	private void stopAllTask() {
		// Cancels the password login and clears the reference so a late reply is not mistaken for
		// a pending task.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// JPush is told about each pause and resume of this screen.
		JPushInterface.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}

}
