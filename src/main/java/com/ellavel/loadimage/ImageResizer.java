/*
 * Decodes pictures in two passes: the first reads only the bounds, sampleSize picks a power-of-two
 * shrink factor from them, and the second decodes at that factor.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than needed for the given size.
 */
public class ImageResizer extends ImageWorker {
	protected int mImageSize;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	protected Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Doubles the factor while both sides, halved once more, would still reach mImageSize. A
	 * 2000×1500 picture at size 400 gets 2, because 1500/4 = 375 falls short, and decodes to
	 * 1000×750. A picture smaller than the size stays at 1.
	 */
	private int sampleSize(BitmapFactory.Options options) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= mImageSize && options.outHeight / (sample * 2) >= mImageSize)
			sample *= 2;
		return sample;
	}
}
