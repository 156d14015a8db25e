/*
 * Inflates a fixed row layout into itself. The constructor fills the left, middle and right texts
 * and sets the arrow's visibility from XML attributes once. Afterwards callers can change the
 * middle and right texts, or reveal and fill the right picture.
 */
package com.welretra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * A row: a label on the left, a text in the middle, a text (or picture) on the right and an arrow.
 * XML: app:aiv_leftText, app:aiv_middleText, app:aiv_rightText, app:aiv_showArrow.
 */
public class ArrowItemView extends LinearLayout {
	private final TextView mLeft;
	private final TextView mMiddle;
	private final TextView mRight;
	private final ImageView mRightPic;

	public ArrowItemView(Context context) {
		this(context, null);
	}

	public ArrowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the inflated views children of this row, which is why
		// findViewById on this finds them.
		LayoutInflater.from(context).inflate(R.layout.view_arrow_item, this, true);
		mLeft = (TextView) findViewById(R.id.tv_aiv_left);
		mMiddle = (TextView) findViewById(R.id.tv_aiv_middle);
		mRight = (TextView) findViewById(R.id.tv_aiv_right);
		mRightPic = (ImageView) findViewById(R.id.iv_aiv_right);
		View arrow = findViewById(R.id.iv_aiv_arrow);
		// With the one-argument constructor attrs is null, so every text reads as null and the
		// arrow keeps its default of visible.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowItemView);
		mLeft.setText(a.getString(R.styleable.ArrowItemView_aiv_leftText));
		mMiddle.setText(a.getString(R.styleable.ArrowItemView_aiv_middleText));
		mRight.setText(a.getString(R.styleable.ArrowItemView_aiv_rightText));
		// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without an arrow
		// line up.
		arrow.setVisibility(a.getBoolean(R.styleable.ArrowItemView_aiv_showArrow, true) ? View.VISIBLE : View.INVISIBLE);
		a.recycle();
	}

	public void setMiddleText(String text) {
		mMiddle.setText(text);
	}

	public void setRightText(String text) {
		mRight.setText(text);
	}

	public String getRightText() {
		return mRight.getText().toString();
	}

	/** The picture on the right (hidden until given one). */
	public ImageView getRightPic() {
		// Calling the getter is what shows the picture, even if the caller then sets nothing in
		// it.
		mRightPic.setVisibility(View.VISIBLE);
		return mRightPic;
	}
}
