package com.welretra.diafeel.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a font from the assets (e.g. "fonts/zhunyuan.ttf") on text views.
 */
public class FontUtil {
	private static final Map<String, Typeface> sFonts = new HashMap<String, Typeface>();

	static synchronized Typeface getFont(Context context, String assetPath) {
		Typeface font = sFonts.get(assetPath);
		if (font == null) {
			font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
			sFonts.put(assetPath, font);
		}
		return font;
	}

	/** Sets the font on view if it shows text. */
	public static void setFont(View view, Context context, String assetPath) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(getFont(context, assetPath));
		}
	}

	/** Sets the font on every text view inside root. */
	public static void changeFonts(ViewGroup root, Context context, String assetPath) {
		if (root == null) {
			return;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				changeFonts((ViewGroup) child, context, assetPath);
			} else {
				setFont(child, context, assetPath);
			}
		}
	}
}
