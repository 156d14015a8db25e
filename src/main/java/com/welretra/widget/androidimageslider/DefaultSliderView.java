package com.welretra.widget.androidimageslider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide that fills the slider with its image; a description, when given, shows in a dark band
 * at the bottom.
 */
public class DefaultSliderView extends BaseSliderView {

	/** Tag of the description band, which DescriptionAnimation looks up. */
	static final String DESCRIPTION_TAG = "slider_description";

	private View mView;

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (mView == null) {
			FrameLayout frame = new FrameLayout(mContext);
			ImageView image = new ImageView(mContext);
			frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (getDescription() != null && getDescription().length() > 0) {
				TextView description = new TextView(mContext);
				description.setTag(DESCRIPTION_TAG);
				description.setText(getDescription());
				description.setTextColor(Color.WHITE);
				description.setBackgroundColor(0x77000000);
				description.setPadding(16, 8, 16, 8);
				frame.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
			bindEventAndShow(frame, image);
			mView = frame;
		}
		return mView;
	}
}
