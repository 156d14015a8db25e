package com.welretra.diafeel.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welretra.diafeel.R;

/**
 * Display options for the image loader: a default picture while loading or on failure, kept in
 * memory and on disk, optionally with rounded corners.
 */
public class UILApplication {
	/** Corner radii (pixels) for {@link #setOptions(int)}. */
	public static final int DEGREE_90 = 90;
	public static final int DEGREE_180 = 180;

	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** Plain options. */
	public static DisplayImageOptions setOptions() {
		return builder(R.drawable.ic_load_default).build();
	}

	/** Options with rounded corners of the given radius (0 = square). */
	public static DisplayImageOptions setOptions(int cornerRadius) {
		DisplayImageOptions.Builder b = builder(R.drawable.ic_load_default);
		if (cornerRadius > 0) {
			b.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		return b.build();
	}

	/** Options whose default picture suits the place: 1 flash sale banner, 2 and 3 activity tiles. */
	public static DisplayImageOptions setOptionsDefaultType(int type) {
		return builder(type == 1 ? R.drawable.bg_flash_sale_default : R.drawable.ic_load_default).build();
	}
}
