package com.welretra.diafeel.util;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text helpers for what users write. */
public class StringUtils {
	private static final Pattern SIGN = Pattern.compile("\\[e\\]([0-9a-f]+)\\[/e\\]");

	/**
	 * The text with each character outside the basic plane (emoji) written as "[e]" + its code
	 * point in hex + "[/e]", so that a server keeping only 3-byte UTF-8 can store it.
	 */
	public static String changeSign(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (Character.charCount(cp) > 1) {
				sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else {
				sb.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** A message's text as it is shown: what {@link #changeSign} wrote, turned back into the characters. */
	public static SpannableString getOrginSign(Context context, String text) {
		StringBuffer sb = new StringBuffer();
		Matcher m = SIGN.matcher(text == null ? "" : text);
		while (m.find()) {
			m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return new SpannableString(sb.toString());
	}
}
