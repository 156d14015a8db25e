package com.welretra.diafeel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welretra.diafeel.task.UploadImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads pictures one after another (UploadImageTask, type {@link #TYPE_WISH}). Each reply goes
 * to the listener (onUploadSuccess with the reply text when stored, onUploadFail otherwise); when
 * all are done the caller's handler gets 303 with the stored paths, comma separated.
 */
public class UploadImagesUtils {
	public static final int MSG_DONE = 303;
	/** The kind of picture sent with each upload: a wish's picture. */
	public static final int TYPE_WISH = 5;

	public interface UploadImageListener {
		void onUploadSuccess(int i, String result);

		void onUploadFail(int i, String result);
	}

	private final Context mContext;
	private final Handler mCaller;
	private final List<String> mPaths;
	private final UploadImageListener mListener;
	private final List<String> mStored = new ArrayList<String>();
	private UploadImageTask mTask;
	private int mIndex;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String reply = msg.obj == null ? null : msg.obj.toString();
			if (msg.what == 17) {
				try {
					mStored.add(new org.json.JSONObject(reply).optString("path"));
				} catch (org.json.JSONException e) {
					// the listener reads the reply itself
				}
				mListener.onUploadSuccess(mIndex, reply);
			} else {
				mListener.onUploadFail(mIndex, reply);
			}
			mIndex++;
			uploadNext();
		}
	};

	public UploadImagesUtils(Context context, Handler handler, List<String> paths, UploadImageListener listener) {
		mContext = context;
		mCaller = handler;
		mPaths = new ArrayList<String>(paths);
		mListener = listener;
	}

	public void beginUploadImages() {
		mIndex = 0;
		uploadNext();
	}

	private void uploadNext() {
		mTask = null;
		if (mIndex >= mPaths.size()) {
			StringBuilder sb = new StringBuilder();
			for (String p : mStored) {
				sb.append(sb.length() > 0 ? "," : "").append(p);
			}
			mCaller.obtainMessage(MSG_DONE, sb.toString()).sendToTarget();
			return;
		}
		String path = mPaths.get(mIndex);
		mTask = new UploadImageTask(mContext, mHandler, path, new File(path).getName(), TYPE_WISH);
		mTask.execute();
	}

	/** Stops a running upload; nothing more is reported. */
	public void clean() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}
}
