package com.welretra.diafeel.typeface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.diafeel.util.FontUtil;

/**
 * Puts one of the app's two fonts on every text of a layout or view tree.
 */
public class TypefaceHelper {
	/** The rounded bold font (fonts/zhunyuan.ttf). */
	public static final int FONT_BOLD = 1;
	/** The rounded thin font (fonts/xiyuan.ttf). */
	public static final int FONT_NORMAL = 0;

	private static final TypefaceHelper INSTANCE = new TypefaceHelper();

	private TypefaceHelper() {
	}

	public static TypefaceHelper getInstance() {
		return INSTANCE;
	}

	private static String assetPath(int font) {
		return font == FONT_BOLD ? "fonts/zhunyuan.ttf" : "fonts/xiyuan.ttf";
	}

	/** Inflates layoutId for activity with the font on all its texts, ready for setContentView. */
	public View setTypeface(Activity activity, int layoutId, int font) {
		View view = activity.getLayoutInflater().inflate(layoutId, null);
		if (view instanceof ViewGroup) {
			setTypeface((ViewGroup) view, font);
		} else {
			FontUtil.setFont(view, activity, assetPath(font));
		}
		return view;
	}

	/** Puts the font on all texts inside root, or on root itself when it is a single view. */
	public void setTypeface(View root, int font) {
		if (root instanceof ViewGroup) {
			FontUtil.changeFonts((ViewGroup) root, root.getContext(), assetPath(font));
		} else {
			FontUtil.setFont(root, root.getContext(), assetPath(font));
		}
	}
}
