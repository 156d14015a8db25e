package com.welretra.diafeel.util;

import android.content.Context;
import android.text.SpannableString;

/** Text helpers for messages. */
public class StringUtils {

	/** A message's text as it is shown. */
	public static SpannableString getOrginSign(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
