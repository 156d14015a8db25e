package com.welretra.diafeel.util;

import android.content.Context;
import android.widget.Toast;

/** Small UI helpers. */
public class UiUtils {

	public static void toastMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
