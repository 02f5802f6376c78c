/*
 * Tests for the picture viewer PicInfoActivity, mostly opened with the intent that the pictures
 * list sends. The viewer shows an "n/3" counter and a caption per picture. A tap hides and shows
 * the bars, and a set seen once opens again from cache. In this screen the path buttons download
 * (shipin), favourite (weibo), comment (xinwen) and share (tupian). Pausing reports reading time.
 */
package com.ellavel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.sliding.fragments.TupianListFragment;
import com.ellavel.ui.PicInfoActivity;
import com.utils.FileUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PicTest extends AppTest {

	/** The intent that the pictures list sends for the row. */
	Intent fromList(String row) throws Exception {
		// A bare host activity carries the pictures fragment, so no main screen is needed.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TupianListFragment.newInstance("pic", "pic")).commit();
		waitForText(root(host), row);
		row(list(root(host)), row).performClick();
		return next();
	}

	void tap(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap, not a swipe. The settle lets the
		// bars animate.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		settle(600);
	}

	@Test
	public void setLoadsPagesAndItsBarsHideOnATap() throws Exception {
		Activity a = start(fromList("冬日故宫雪景"));
		waitForText(root(a), "1/3");
		assertTrue(texts(root(a)).contains("角楼"));
		ImageDetailViewPager pager = (ImageDetailViewPager) a.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		waitForText(root(a), "2/3");
		assertTrue(texts(root(a)).contains("红墙"));
		tap(pager);
		assertEquals(View.GONE, a.findViewById(R.id.layout_content).getVisibility());
		tap(pager);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void secondOpeningReadsTheSetFromTheCache() throws Exception {
		Intent intent = fromList("冬日故宫雪景");
		waitForText(root(start(intent)), "1/3");
		// Only the second opening runs without the server, so it must read the set from the cache.
		server.stop();
		waitForText(root(start(intent)), "1/3");
	}

	@Test
	public void downloadSavesTheLoadedPictureOrAsksToWait() throws Exception {
		Activity a = start(fromList("冬日故宫雪景"));
		waitForText(root(a), "1/3");
		// Waits for the first picture to load before download is pressed.
		settle(1000);
		path(a, R.id.path_button_shipin);
		// The picture is saved under sdPath + "image/", keeping the file name of its icon URL.
		waitForToast("图片已保存到" + FileUtils.sdPath + "image/" + new File(PicInfoActivity.pics.get(0).icon).getName());
		assertTrue(FileUtils.isFileExist("image/" + FileUtils.converPathToName(PicInfoActivity.pics.get(0).icon)));
		// With the image cache cleared, the picture is not loaded, so download asks to wait
		// instead.
		PicInfoActivity.mImageWorker.mImageCache.clearCaches();
		a.findViewById(R.id.title_download).performClick();
		waitForToast(app.getString(R.string.draw_load_toast));
	}

	@Test
	public void favouriteGoesToThePictureTabAndBack() throws Exception {
		Activity a = start(fromList("高原风光"));
		waitForText(root(a), "1/3");
		path(a, R.id.path_button_weibo);
		// Pictures are stored as favourites with show_type 1. A second press removes them.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='203' and show_type='1'"));
		Activity fav = start(action(R.string.activity_st_fav));
		path(fav, R.id.path_button_tupian);
		waitForText(fav.findViewById(R.id.part_content), "高原风光");
		path(a, R.id.path_button_weibo);
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='203'"));
	}

	@Test
	public void commentShareAndReadingTime() throws Exception {
		ActivityController<PicInfoActivity> c = Robolectric.buildActivity(PicInfoActivity.class,
				fromList("冬日故宫雪景")).setup();
		Activity a = c.get();
		waitForText(root(a), "1/3");
		path(a, R.id.path_button_xinwen);
		assertEquals("201", next().getStringExtra("id"));
		path(a, R.id.path_button_tupian);
		// Share choice 1 opens the share screen for "qq".
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = next();
		assertEquals("qq", share.getStringExtra("sname"));
		// Pausing sends an apptime request for picture set 201 with flag 1.
		c.pause();
		settle(500);
		Map<String, String> last = server.requests.get(server.requests.size() - 1);
		assertEquals("apptime", last.get("action"));
		assertEquals("201", last.get("id"));
		assertEquals("1", last.get("flag"));
	}

	@Test
	public void emptyAnswerSaysNoDataAndNetworkFailureSaysSo() throws Exception {
		Listitem news = new Listitem();
		news.nid = "101";
		news.sa = "news_新闻";
		news.getMark();
		// Article 101 has no picture set, so the viewer shows no_data.
		start(action(R.string.activity_pic).putExtra("item", news));
		waitForToast(app.getString(R.string.no_data));
		news.nid = "201";
		waitForText(root(start(action(R.string.activity_pic).putExtra("item", news))), "1/3");
		server.stop();
		// A set not yet cached, with the server stopped, ends in network_error.
		news.nid = "202";
		Activity a = start(action(R.string.activity_pic).putExtra("item", news));
		waitForToast(app.getString(R.string.network_error));
		// The last set is not offered for sharing, and the notice loads this one again.
		a.findViewById(R.id.title_share).performClick();
		// No share dialog appears at all.
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		// The server runs again, so reload can fetch set 202.
		startServer();
		a.findViewById(R.id.reload).performClick();
		waitForText(root(a), "1/3");
	}
}
