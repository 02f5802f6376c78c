/*
 * Keeps decoded pictures by address in two tiers: a memory LRU bounded by total bitmap bytes, and
 * PNG files in a folder under FileUtils.sdPath named by the params' uniqueName. addBitmapToCache
 * writes to both tiers, while each read asks only one tier, so callers check memory first and disk
 * second.
 */
package com.ellavel.loadimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures kept in memory and in a folder of the app's storage, by address.
 */
public class ImageCache {
	/**
	 * The limit is 8 MiB of pixel bytes as sizeOf reports them. A 1000×1000 ARGB_8888 bitmap takes
	 * 4,000,000 bytes, so about two fit before the least recently used entry is dropped.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private File mDiskDir;

	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskDir = new File(FileUtils.sdPath + "cache/" + cacheParams.uniqueName);
	}

	public static ImageCache findOrCreateCache(Activity activity, ImageCacheParams cacheParams) {
		return new ImageCache(cacheParams);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
		// A failed disk write is only printed, and the memory entry already added stays.
		try {
			mDiskDir.mkdirs();
			FileOutputStream out = new FileOutputStream(diskFile(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File f = diskFile(key);
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/**
	 * Only files directly inside the folder are deleted; when the folder is missing, listFiles
	 * gives null and the loop is skipped.
	 */
	public void clearCaches() {
		mMemoryCache.evictAll();
		File[] files = mDiskDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	/**
	 * The file name is the key's hashCode in hex: the key "a" hashes to 97 and becomes the file
	 * 61.
	 */
	private File diskFile(String key) {
		return new File(mDiskDir, Integer.toHexString(key.hashCode()));
	}
}
