package com.welretra.diafeel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welretra.diafeel.R;

/**
 * The one "loading" dialog of the app. Given a Handler, it also watches the time: if it is still
 * showing after {@link #TIMEOUT_MS}, it closes and sends what = 0 (time-out) to that Handler.
 */
public class LoadingDialog {
	static final long TIMEOUT_MS = 20000;

	private static Dialog sDialog;
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private static Runnable sTimeout;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, null);
	}

	public static void showProgressDialog(Context context, final Handler handler) {
		dismissProgressDialog();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		sDialog = dialog;
		if (handler != null) {
			sTimeout = new Runnable() {
				@Override
				public void run() {
					sTimeout = null;
					dismissProgressDialog();
					handler.sendEmptyMessage(0);
				}
			};
			sMain.postDelayed(sTimeout, TIMEOUT_MS);
		}
	}

	public static void dismissProgressDialog() {
		if (sTimeout != null) {
			sMain.removeCallbacks(sTimeout);
			sTimeout = null;
		}
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone with its screen
			}
			sDialog = null;
		}
	}

	public static boolean isShowing() {
		return sDialog != null && sDialog.isShowing();
	}
}
