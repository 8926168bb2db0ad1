package com.bravovio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * How ImageLoader decodes a picture: the largest size worth keeping (the picture is subsampled by
 * powers of two down to it; 0 means no limit) and the bitmap config.
 */
public class ImageOptions {
	static final ImageOptions NO_LIMIT = new ImageOptions(0, 0, Bitmap.Config.ARGB_8888);

	public final int maxWidth;
	public final int maxHeight;
	public final Bitmap.Config config;

	public ImageOptions(int maxWidth, int maxHeight, Bitmap.Config config) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.config = config;
	}

	/** Bounded by the screen size. */
	public static ImageOptions getDefault(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new ImageOptions(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
	}
}
