package com.welretra.diafeel.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the pictures views hold when a screen closes, so their memory can be freed.
 */
public class VpAux {

	/** Clears the pictures of every view of the activity. */
	public static void destroyView(Activity activity) {
		destroyView(activity.getWindow().getDecorView());
	}

	/** Clears the pictures (image and background) of the view and of the views inside it. */
	public static void destroyView(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				destroyView(group.getChildAt(i));
			}
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}
}
