package com.welretra.diafeel.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash handler: writes the stack trace of an uncaught exception to HOME_DIR/crash/ and then
 * hands the exception on to the handler that was there before.
 */
public class WeiHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "WeiHandler";
	private static final WeiHandler INSTANCE = new WeiHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private WeiHandler() {
	}

	public static WeiHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Contents.HOME_DIR, "crash");
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
