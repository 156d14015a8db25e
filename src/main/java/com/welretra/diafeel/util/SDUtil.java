package com.welretra.diafeel.util;

import android.content.Context;
import android.os.Environment;

/**
 * Storage places.
 */
public class SDUtil {

	/** The storage roots: [0] the shared external storage, [1] the app's own internal folder. */
	public static String[] storePathList(Context context) {
		return new String[] { Environment.getExternalStorageDirectory().getPath(),
				context.getFilesDir().getPath() };
	}
}
