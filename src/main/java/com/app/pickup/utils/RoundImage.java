/*
 * Glide transformation that crops each loaded image to a circle through
 * CommonUtilities.getCircleBitmap. It ignores the pool and the target size.
 */
package com.app.pickup.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundImage extends BitmapTransformation {

	public RoundImage(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return CommonUtilities.getCircleBitmap(toTransform);
	}

	/**
	 * Glide uses this id in its cache key, so the id must change if the transform's output
	 * changes.
	 */
	@Override
	public String getId() {
		return "RoundImage";
	}
}
