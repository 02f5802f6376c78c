/*
 * Loads pictures into image views. The memory cache is checked on the calling thread; on a miss, a
 * new thread tries the disk cache and then processBitmap, and the result is set through the
 * main-looper handler Utils.h. Subclasses supply processBitmap, and the cache is optional, given
 * through setImageCache.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture into an ImageView off the UI thread: memory cache, then disk cache, then
 * processBitmap. A view shows only the last address asked for it.
 */
public abstract class ImageWorker {
	public ImageCache mImageCache;
	protected Context mContext;
	private boolean mFadeIn = true;
	/**
	 * Holds the last address asked for each view; weak keys let views that are no longer used be
	 * collected.
	 */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void loadImage(final String url, final ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		// The address is recorded before a memory hit returns, so a slower load of an earlier
		// address for the same view is discarded when it arrives.
		synchronized (mWanted) {
			mWanted.put(imageView, url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			public void run() {
				Bitmap b = null;
				if (mImageCache != null)
					b = mImageCache.getBitmapFromDiskCache(url);
				if (b == null) {
					b = processBitmap(url);
					// Only successful results are cached, so a failed address is tried again on
					// its next load.
					if (b != null && mImageCache != null)
						mImageCache.addBitmapToCache(url, b);
				}
				final Bitmap result = b;
				Utils.h.post(new Runnable() {
					public void run() {
						synchronized (mWanted) {
							// A null result, or a view that has since been given another address,
							// leaves the view as it is.
							if (result == null || !url.equals(mWanted.get(imageView)))
								return;
						}
						imageView.setImageBitmap(result);
						if (mFadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(200);
							imageView.startAnimation(fade);
						}
					}
				});
			}
		}.start();
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	protected abstract Bitmap processBitmap(String url);
}
