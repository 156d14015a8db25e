package com.welretra.widget.androidimageslider;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades in the description band of the slide that has just come into view.
 */
public class DescriptionAnimation {

	void onNextItemAppear(View slide) {
		View description = slide.findViewWithTag(DefaultSliderView.DESCRIPTION_TAG);
		if (description != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(400);
			description.startAnimation(fadeIn);
		}
	}
}
