/*
 * Tests for the article screen, mostly reached the way a user reaches it: launch the main screen,
 * tap a list row, then start the intent that the tap produced. They check paging, the help
 * overlay, night mode, favourites, comment counts and sharing. Page content is read from the HTML
 * last loaded into each page's WebView, which is found by the tag "<position>_wb". Stored effects
 * are checked through DBHelper row counts and PerfHelper preferences. The last test builds the
 * article list by hand and starts the single-article screen directly.
 */
package com.ellavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.setting.FavActivity;
import com.ellavel.ui.ArticleActivity;
import com.ellavel.ui.MainActivity;
import com.utils.PerfHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ArticleTest extends AppTest {

	/** The article screen as the news list opens it on the row of article 102. */
	Activity openFromList() throws Exception {
		// Part 0 keeps the news list. The list sends position 3 for this row (see ListsTest), yet
		// the pager is expected at item 2, so the ad row ahead of it is not counted.
		return openFrom(0, "城市地铁新线今日开通");
	}

	/** The article screen as the list on the path slot (0 news) opens it on the row. */
	Activity openFrom(int part, String row) throws Exception {
		MainActivity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Waits for a known headline so the list is filled before any path switch or row lookup.
		waitForText(main.findViewById(R.id.part_content), "国产大模型发布新版本");
		// part is either 0 or a path button id, such as R.id.path_button_shipin for the favourite
		// test.
		if (part != 0)
			path(main, part);
		row(list(main.findViewById(R.id.part_content)), row).performClick();
		// next() gives the intent that the row click produced. The settle gives the article pages
		// time to load.
		Activity a = start(next());
		settle(1500);
		return a;
	}

	static String page(Activity a, int position) {
		// Position 2 looks up the tag "2_wb". If that page was never built, the cast yields null
		// and the next line throws.
		WebView wv = (WebView) a.findViewById(R.id.view_pager).findViewWithTag(position + "_wb");
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	AlertDialog shareChoice(Activity a, int which) throws Exception {
		// On the article screen the path_button_tupian button opens the share choices, the same
		// list that title_share opens.
		path(a, R.id.path_button_tupian);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle(300);
		// The dialog is read again after the click, because a choice may open a new dialog, such
		// as the missing-WeChat notice.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pagerOpensAtTheTappedRowSwipesAndShowsHelpOnce() throws Exception {
		Activity a = openFromList();
		ImageDetailViewPager pager = (ImageDetailViewPager) a.findViewById(R.id.view_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(page(a, 2).contains("新线串联城东与高铁站"));
		assertTrue(a.findViewById(R.id.help_img_1).isShown());
		// The overlay hides on a tap. The reopen on the last line checks that it stays hidden, so
		// the state is stored.
		a.findViewById(R.id.help_img_1).performClick();
		assertFalse(a.findViewById(R.id.help_img_1).isShown());
		pager.setCurrentItem(3);
		settle(1500);
		assertTrue(page(a, 3).contains("门诊量较上月上升"));
		// Swiping to item 3 marks article 103 read, under the mark nid plus "_" plus sa, that is
		// "103_news_新闻".
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='103_news_新闻' and read='true'"));
		assertFalse(openFromList().findViewById(R.id.help_img_1).isShown());
	}

	@Test
	public void nightModeSwitchesThePageAndIsRemembered() throws Exception {
		Activity a = openFromList();
		a.findViewById(R.id.title_date).performClick();
		WebView wv = (WebView) a.findViewById(R.id.view_pager).findViewWithTag("2_wb");
		// The switch runs nightMode() on the loaded page through a javascript: URL instead of
		// reloading it.
		assertEquals("javascript:nightMode()", shadowOf(wv).getLastLoadedUrl());
		assertEquals("night", PerfHelper.getStringData(PerfHelper.P_DATE_MODE));
		// A fresh opening renders the body with the night class, because the mode was saved as
		// "night".
		assertTrue(page(openFromList(), 2).contains("<body class=\"night\">"));
	}

	@Test
	public void favouriteIsStoredWithTheListTypeAndShownInFavourites() throws Exception {
		Activity a = openFrom(R.id.path_button_shipin, "萌宠日常");
		// In the article screen this path button toggles the favourite. An article from this list
		// is stored with show_type 2.
		path(a, R.id.path_button_shipin);
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='302' and show_type='2'"));
		ActivityController<FavActivity> favs = Robolectric.buildActivity(FavActivity.class,
				action(R.string.activity_st_fav)).setup();
		// A recreate on the first tab, and on another, leaves one list in the frame.
		Activity fav = favs.recreate().get();
		path(fav, R.id.path_button_shipin);
		waitForText(fav.findViewById(R.id.part_content), "萌宠日常");
		assertEquals(1, ((ViewGroup) favs.recreate().get().findViewById(R.id.part_content)).getChildCount());
		// title_fav toggles as well: the first click removes row 302 and the second stores it
		// again with the same show_type.
		a.findViewById(R.id.title_fav).performClick();
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='302'"));
		a.findViewById(R.id.title_fav).performClick();
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='302' and show_type='2'"));
		View icon = openFrom(R.id.path_button_shipin, "萌宠日常").findViewById(R.id.path_button_shipin);
		// A reopened article shows the path button in its favourited state.
		assertEquals(R.drawable.path_btn_faved, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void commentCountIsFetchedAndCommentOpensTheCommentScreen() throws Exception {
		Activity a = openFromList();
		TextView count = (TextView) a.findViewById(R.id.title_comment_num);
		// The count for article 102 is shown as fetched ("56"). Article 101's larger count is
		// capped as "999+".
		waitForText(count, "56");
		((ImageDetailViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
		waitForText(count, "999+");
		a.findViewById(R.id.title_comment).performClick();
		// The comment intent carries the id of the page now shown (101 after the swipe), not the
		// one first tapped.
		Intent comment = next();
		// The class name is kept as it is spelled in the app.
		assertEquals("com.ellavel.ui.AritcleCommentActivity",
				app.getPackageManager().resolveActivity(comment, 0).activityInfo.name);
		assertEquals("101", comment.getStringExtra("id"));
	}

	@Test
	public void shareGoesToTheAccountMailOrTheWeChatPrompt() throws Exception {
		Activity a = openFromList();
		a.findViewById(R.id.title_share).performClick();
		// Choice 0 opens the share screen for "sina" with the short link that the server gives for
		// article 102.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = next();
		assertEquals(app.getString(R.string.activity_share), share.getAction());
		assertEquals("sina", share.getStringExtra("sname"));
		assertEquals(server.url() + "/s/102", share.getStringExtra("shorturl"));
		// Choice 6 sends the short link by mail through a chooser intent.
		shareChoice(a, 6);
		Intent mail = next();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertTrue(((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("/s/102"));
		// Choice 4 without WeChat installed only shows the install notice.
		AlertDialog prompt = shareChoice(a, 4);
		assertEquals("尚未安装“微信”，无法使用此功能", shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void singleArticleScreenShowsBigCountsAndSendsToInstalledWeChat() throws Exception {
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		// Three rows are built: articles 102 and 101, then an ad with an empty nid.
		for (String nid : new String[] { "102", "101", "" }) {
			Listitem item = new Listitem();
			item.nid = nid;
			item.sa = "news_新闻";
			item.title = "标题" + nid;
			item.isad = nid.length() == 0 ? "true" : null;
			// getMark fills n_mark from nid and sa before the list is put into the intent.
			item.getMark();
			items.add(item);
		}
		// The ad after the tapped row leaves its position as it is.
		Intent intent = action(R.string.activity_article).putExtra("items", items).putExtra("position", 1);
		ArticleActivity a = start(intent);
		// In this screen the view with id "title" shows article 101's capped comment count.
		waitForText(a.findViewById(R.id.title), "999+");
		// Here the page WebViews are found under part_content rather than under a view pager.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.part_content).findViewWithTag("1_wb"))
				.getLastLoadDataWithBaseURL().data.contains("新版本在长文本理解"));
		assertTrue(((TextView) a.findViewById(R.id.title_comment_num)).isShown());
		a.findViewById(R.id.title_fav).performClick();
		// Favourites added from this screen carry show_type 0.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='101' and show_type='0'"));
		// Opened again, it shows as a favourite.
		a = start(intent);
		assertEquals(R.drawable.faved_btn, shadowOf(a.findViewById(R.id.title_fav).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.path_btn_faved,
				shadowOf(a.findViewById(R.id.path_button_shipin).getBackground()).getCreatedFromResId());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A package with WeChat's name makes choice 4 take the send path instead of the notice.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		a.findViewById(R.id.title_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		settle(1000);
		// No install prompt: the article's page went to WeChat through wxHandler.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("微信"));
	}
}
