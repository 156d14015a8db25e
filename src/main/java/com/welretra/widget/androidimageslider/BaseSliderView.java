package com.welretra.widget.androidimageslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One slide of a {@link SliderLayout}: an image loaded from a URL, an optional description and a
 * click listener. The setters return the slide so they can be chained.
 */
public abstract class BaseSliderView {

	public enum ScaleType {
		CenterCrop
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected Context mContext;
	private String mDescription;
	private String mUrl;
	private ScaleType mScaleType = ScaleType.CenterCrop;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	String getDescription() {
		return mDescription;
	}

	/** The view that shows this slide; SliderLayout puts it into its pager. */
	public abstract View getView();

	/** Makes a tap on the view call the listener, and loads the image into the target. */
	protected void bindEventAndShow(View view, ImageView target) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		if (mScaleType == ScaleType.CenterCrop) {
			target.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (mUrl != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(mUrl, target);
		}
	}
}
