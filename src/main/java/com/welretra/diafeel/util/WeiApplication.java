/*
 * On start it records itself as the shared instance, passes the app's external files folder (or
 * the internal one when there is none) to Contents, configures the image loader, and tracks each
 * created activity in a list until it is destroyed. exit() finishes the tracked activities. The
 * picture helpers turn server paths into full URLs before handing them to the image loader with
 * options from UILApplication. The share dialog hands the chosen platform's parameters to
 * ShareSDK.
 */
package com.welretra.diafeel.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.activity.shoppingcart.ShoppingcartActivity;
import com.welretra.diafeel.bean.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The app: sets up the folders and the image loader, keeps the open screens so that
 * {@link #exit()} can close them all.
 */
public class WeiApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static WeiApplication sInstance;

	/**
	 * Open activities in creation order; the lifecycle callbacks registered in onCreate add and
	 * remove them, and exit reads the list.
	 */
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static WeiApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// getExternalFilesDir returns null when shared storage is not available, hence the
		// fallback to the internal files folder.
		File root = getExternalFilesDir(null);
		Contents.initPaths(root != null ? root : getFilesDir());
		initImageLoader();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	private void initImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader keeps its first configuration, so a loader that is already set up is
		// destroyed first to let the new configuration apply.
		if (loader.isInited()) {
			loader.destroy();
		}
		// Three loading threads, one cached size per image in memory, and the plain options from
		// UILApplication for any display call that gives none.
		loader.init(new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(UILApplication.setOptions())
				.build());
	}

	/** Closes every open screen of the app. */
	public void exit() {
		// Iterates a copy so that the tracked list can change while the activities finish without
		// disturbing the loop; the clear afterwards empties it even before their destroy callbacks
		// arrive.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}

	/** Whether the signed-in account is an agency (saved at login). */
	public boolean isAgency() {
		// Reads false when the flag was never saved.
		return SharedPreferencesUtil.getInstance(this).getBooleanValue(LoginStatusUtil.KEY_IS_AGENCY);
	}

	/** Shows the picture at url (a full URL or a server path) in view. */
	public void showImagge(Context context, String url, ImageView view) {
		ImageLoader.getInstance().displayImage(fullUrl(url), view, UILApplication.setOptions());
	}

	/** Shows the picture at url in view with rounded corners of the given radius. */
	public void showImaggeCircle(Context context, String url, ImageView view, int cornerRadius) {
		ImageLoader.getInstance().displayImage(fullUrl(url), view, UILApplication.setOptions(cornerRadius));
	}

	private static String fullUrl(String url) {
		if (TextUtils.isEmpty(url) || url.contains("://")) {
			return url;
		}
		return Contents.url_image + url;
	}

	/** Opens the shopping cart. */
	public void goToShoppingCart(Context context) {
		Intent intent = new Intent(context, ShoppingcartActivity.class);
		// Starting an activity from a context that is not an activity, such as the application
		// itself, needs the new task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Shows what is shared and lets the user pick the platform (QQ, Weibo, WeChat) to share it on. */
	public void showShareDialog(final BaseActivity activity, final ShareInfo info) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		((TextView) dialog.findViewById(R.id.tv_share_title)).setText(info.getTitle());
		((TextView) dialog.findViewById(R.id.tv_share_url)).setText(info.getUrl());
		showImagge(activity, info.getImageUrl(), (ImageView) dialog.findViewById(R.id.iv_share_image));
		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Every button dismisses the dialog first; cancel stops there without sharing.
				if (v.getId() == R.id.btn_share_cancel) {
					return;
				}
				// Any clicked id other than QQ and Weibo maps to WeChat; among the wired buttons
				// that is only the WeChat one.
				String name = v.getId() == R.id.btn_share_qq ? QQ.NAME
						: v.getId() == R.id.btn_share_weibo ? SinaWeibo.NAME : Wechat.NAME;
				Platform.ShareParams params = new Platform.ShareParams();
				params.setTitle(info.getTitle());
				// The title also serves as the shared text.
				params.setText(info.getTitle());
				params.setImageUrl(info.getImageUrl());
				params.setUrl(info.getUrl());
				Platform platform = ShareSDK.getPlatform(name);
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform p, int action, HashMap<String, Object> res) {
						toast(activity, R.string.share_completed);
					}

					@Override
					public void onError(Platform p, int action, Throwable throwable) {
						toast(activity, R.string.share_failed);
					}

					@Override
					public void onCancel(Platform p, int action) {
					}
				});
				platform.share(params);
			}
		};
		// One listener serves all four buttons and tells them apart by view id.
		for (int id : new int[] { R.id.btn_share_qq, R.id.btn_share_weibo, R.id.btn_share_wechat, R.id.btn_share_cancel }) {
			dialog.findViewById(id).setOnClickListener(pick);
		}
		dialog.show();
	}

	/** The platform may answer off the main thread. */
	private static void toast(final Activity activity, final int text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
