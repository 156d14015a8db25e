package com.welretra.diafeel.util;

/** Text helpers for what users write. */
public class StringUtils {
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
}
