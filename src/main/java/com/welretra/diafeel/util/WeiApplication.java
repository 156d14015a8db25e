package com.welretra.diafeel.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: sets up the folders and the image loader, keeps the open screens so that
 * {@link #exit()} can close them all.
 */
public class WeiApplication extends Application {
	private static WeiApplication sInstance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static WeiApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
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
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(UILApplication.setOptions())
				.build());
	}

	/** Closes every open screen of the app. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}

	/** Whether the signed-in account is an agency (saved at login). */
	public boolean isAgency() {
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
}
