package com.ellavel.app;

import android.app.Application;

import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.util.List;

/**
 * Sets up at start what the screens share: preferences, database, toasts, the server address and
 * the lists' image loader. items holds the list that the article screens page through.
 */
public class ShareApplication extends Application {
	public static ImageWorker mImageWorker;
	public static List items;

	@Override
	public void onCreate() {
		super.onCreate();
		PerfHelper.init(this);
		DBHelper.init(this);
		Utils.init(this);
		// Runs after PerfHelper.init, because Urls.init reads the stored server setting through
		// PerfHelper.
		Urls.init();
		FinalVariable.pid = getString(R.string.pid);
		// Images are sized to half the screen width, e.g. 540 px on a screen 1080 px wide.
		mImageWorker = new ImageFetcher(this, getResources().getDisplayMetrics().widthPixels / 2);
		mImageWorker.setImageCache(new ImageCache(new ImageCache.ImageCacheParams("images")));
	}
}
