/*
 * Tests for the settings side: the sliding menu's text size panel, cache clearing, the push toggle
 * and account rows, plus the separate screens for menu entries, share manager, account binding,
 * text size, favourites, about, help, feedback and sharing. State is checked through PerfHelper
 * keys such as p_text_setting, p_push_setting and
 * p_share_state_setting/p_share_name_setting/p_share_user_image_setting followed by the account
 * name. menu() opens the sliding menu from a fresh main screen. buttons() collects each account
 * row's bind button.
 */
package com.ellavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.MainActivity;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	View menu() throws Exception {
		MainActivity a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		a.findViewById(R.id.title_menu).performClick();
		// Waits for the menu to slide open before its views are used.
		settle(400);
		return a.findViewById(R.id.menu_frame);
	}

	/** The account rows' titles and their bind buttons. */
	static List<TextView> buttons(View accounts, List<String> titles) {
		List<TextView> out = new ArrayList<TextView>();
		// Only rows that contain a manager_btn are taken. Titles are appended to the caller's list
		// without clearing it.
		ViewGroup rows = (ViewGroup) accounts.findViewById(R.id.manager_content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View b = rows.getChildAt(i).findViewById(R.id.manager_btn);
			if (b != null) {
				out.add((TextView) b);
				titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.manager_title)).getText().toString());
			}
		}
		return out;
	}

	String resolved(Intent i) {
		return app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	@Test
	public void textSizePanelOpensAndStoresTheChoice() throws Exception {
		View m = menu();
		assertTrue(texts(m).contains("设置"));
		View bar = m.findViewById(R.id.setting_text_size_bar);
		// The bar opens the size panel and switches its own background. A second click closes it.
		bar.performClick();
		assertTrue(m.findViewById(R.id.big_content).isShown());
		assertEquals(R.drawable.setting_more_h, shadowOf(bar.getBackground()).getCreatedFromResId());
		// Choosing small stores "s". The view id "samll" is spelled as in the layout.
		m.findViewById(R.id.small_content).performClick();
		assertEquals("s", PerfHelper.getStringData("p_text_setting"));
		assertEquals(R.drawable.text_size_n, shadowOf(m.findViewById(R.id.samll).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.text_size_h, shadowOf(m.findViewById(R.id.big).getBackground()).getCreatedFromResId());
		bar.performClick();
		assertFalse(m.findViewById(R.id.big_content).isShown());
	}

	@Test
	public void clearingEmptiesFilesImagesAndCachedListsButKeepsFavourites() throws Exception {
		// A 3 KiB file under image/ makes the size label read "3kb".
		new File(FileUtils.sdPath + "image").mkdirs();
		FileOutputStream out = new FileOutputStream(FileUtils.sdPath + "image/a.png");
		out.write(new byte[3 * 1024]);
		out.close();
		View m = menu();
		assertEquals("3kb", ((TextView) m.findViewById(R.id.st_clear_size)).getText().toString());
		// Waits for the news list so listinfo holds a cached page before clearing.
		waitForText(m.getRootView(), "国产大模型发布新版本");
		// The empty favourite must still be there after clearing.
		DBHelper.getDBHelper().insertObject(new Listitem(), "listitemfa");
		m.findViewById(R.id.setting_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(m, "0kb");
		assertFalse(new File(FileUtils.sdPath + "image/a.png").exists());
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", null));
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", null));
		File[] images = new File(FileUtils.sdPath + "cache/images").listFiles();
		// The image cache folder may be gone (null) or empty.
		assertTrue(images == null || images.length == 0);
	}

	@Test
	public void pushIconFollowsTheStoredSettingAndToggleFlips() throws Exception {
		// A stored true shows bind_bind. Each click flips the preference and the icon.
		PerfHelper.setInfo("p_push_setting", true);
		View m = menu();
		View icon = m.findViewById(R.id.setting_tuisong);
		assertEquals(R.drawable.bind_bind, shadowOf(icon.getBackground()).getCreatedFromResId());
		m.findViewById(R.id.setting_tuisong_view).performClick();
		assertFalse(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_binded, shadowOf(icon.getBackground()).getCreatedFromResId());
		m.findViewById(R.id.setting_tuisong_view).performClick();
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
	}

	@Test
	public void accountRowsUnbindABoundAccountAndBindAnother() throws Exception {
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "读者");
		// The avatar is fetched from the test server.
		PerfHelper.setInfo("p_share_user_image_settingsina", server.url() + "/images/red.png");
		View m = menu();
		ImageView avatar = (ImageView) m.findViewById(R.id.manager_icon);
		// Polls up to 5 s while the icon_sina_h placeholder is still shown.
		for (int i = 0; i < 100 && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.icon_sina_h; i++)
			settle(50);
		// The first pixel must match the downloaded image's colour.
		assertEquals(0xFFDC2828, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));
		List<String> titles = new ArrayList<String>();
		List<TextView> buttons = buttons(m, titles);
		assertEquals(java.util.Arrays.asList("新浪微博", "腾讯微博", "人人网", "开心网"), titles);
		assertTrue(texts(m).contains("读者"));
		// Unbinding a bound account asks for confirmation first, then clears its state and shows
		// no name.
		buttons.get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消绑定成功");
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertFalse(texts(m).contains("读者"));
		// Pressing an unbound account's button opens the bind screen for that account.
		buttons(m, titles).get(1).performClick();
		Intent bind = next();
		assertEquals("com.ellavel.setting.ShareBindActivity", resolved(bind));
		assertEquals("qq", bind.getStringExtra("sname"));
	}

	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		View m = menu();
		// ids and screens are matched by index.
		int[] ids = { R.id.setting_fav, R.id.setting_feedback, R.id.setting_about, R.id.setting_help };
		String[] screens = { "setting.FavActivity", "setting.FeedbackActivity", "setting.AboutActivity",
				"setting.HelpActivity" };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals("com.ellavel." + screens[i], resolved(next()));
		}
	}

	@Test
	public void shareManagerUnbindsBindsAndCloses() throws Exception {
		PerfHelper.setInfo("p_share_state_settingqq", true);
		Activity a = start(action(R.string.activity_st_share_manager));
		List<String> titles = new ArrayList<String>();
		List<TextView> buttons = buttons(root(a), titles);
		assertEquals(4, buttons.size());
		// In the share manager, unbinding needs no confirmation dialog.
		buttons.get(1).performClick();
		waitForToast("解除绑定成功");
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingqq"));
		buttons(root(a), titles).get(2).performClick();
		assertEquals("renren", next().getStringExtra("sname"));
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void bindScreenSavesTheAccountThatTheSignInReturns() throws Exception {
		// The bind action string comes from the com.ellavel.dao resource class.
		Activity a = start(action(com.ellavel.dao.R.string.activity_share_bind).putExtra("sname", "kaixin")
				.putExtra("m_mainurl", "http://push.example/wb/bind_v2.php?sname=kaixin"));
		// The screen's content view is the WebView itself.
		WebView wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://push.example/wb/bind_v2.php?sname=kaixin", shadowOf(wv).getLastLoadedUrl());
		// Ordinary pages load in the WebView (false). A URL with name and image is taken over
		// (true); its name is decoded, then saved with the image.
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://push.example/login"));
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"http://push.example/done?name=%E8%AF%BB%E8%80%85&image=http://push.example/a.png"));
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingkaixin"));
		assertEquals("读者", PerfHelper.getStringData("p_share_name_settingkaixin"));
		assertEquals("http://push.example/a.png", PerfHelper.getStringData("p_share_user_image_settingkaixin"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void textSizeScreenStoresAndPreviewsTheChoice() throws Exception {
		Activity a = start(action(R.string.activity_text_size));
		TextView text = (TextView) a.findViewById(R.id.text);
		// Sizes are in sp: small is 15 × scaledDensity and big 19 ×. A new screen keeps 19.
		float density = app.getResources().getDisplayMetrics().scaledDensity;
		a.findViewById(R.id.samll).performClick();
		assertEquals("s", PerfHelper.getStringData("p_text_setting"));
		assertEquals(15 * density, text.getTextSize(), 0.01);
		a.findViewById(R.id.big).performClick();
		assertEquals(19 * density, text.getTextSize(), 0.01);
		TextView again = (TextView) start(action(R.string.activity_text_size)).findViewById(R.id.text);
		assertEquals(19 * density, again.getTextSize(), 0.01);
	}

	@Test
	public void favouritesListEachKindAndDeleteOnLongPress() throws Exception {
		String[] titles = { "收藏的文章", "收藏的图片", "收藏的瀑布流" };
		for (int i = 0; i < 3; i++) {
			// Rows 90, 91 and 92 get show_type 0, 1 and 2, one per tab.
			Listitem li = DataTest.item("9" + i, "x", "" + i);
			li.title = titles[i];
			DBHelper.getDBHelper().insertObject(li, "listitemfa");
		}
		Activity a = start(action(R.string.activity_st_fav));
		waitForText(a.findViewById(R.id.part_content), titles[0]);
		ListView lv = list(a.findViewById(R.id.part_content));
		// The listener is called directly. Position 1 addresses the first favourite, since
		// titles[0] is the one removed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除本条记录吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		assertFalse(texts(lv).contains(titles[0]));
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "show_type='0'"));
		int[] tabs = { R.id.path_button_tupian, R.id.path_button_shipin };
		for (int i = 0; i < 2; i++) {
			// The picture and waterfall tabs each list only their own kind.
			path(a, tabs[i]);
			waitForText(a.findViewById(R.id.part_content), titles[i + 1]);
		}
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutHelpFeedbackAndShareScreens() throws Exception {
		assertTrue(texts(root(start(action(R.string.activity_st_about)))).contains("新闻阅读\n版本 1.0"));
		assertTrue(texts(root(start(action(R.string.activity_help)))).get(0).contains("使用帮助"));
		Activity feedback = start(action(R.string.activity_st_feedback));
		// Empty feedback is refused before anything is sent.
		feedback.findViewById(R.id.feedback_send).performClick();
		waitForToast("反馈内容不能为空");
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("很好用");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		Intent i = action(R.string.activity_share).putExtra("sname", "sina").putExtra("title", "标题")
				.putExtra("shorturl", "http://s/1").putExtra("aid", "101");
		Activity share = start(i);
		EditText text = (EditText) share.findViewById(R.id.share_text);
		// The text starts as title, a space, then the short URL.
		assertEquals("标题 http://s/1", text.getText().toString());
		// Without a bound sina account, send opens binding for "sina".
		share.findViewById(R.id.share_send).performClick();
		assertEquals("sina", next().getStringExtra("sname"));
		PerfHelper.setInfo("p_share_state_settingsina", true);
		// Text of only whitespace is refused.
		text.setText(" ");
		share.findViewById(R.id.share_send).performClick();
		waitForToast("分享内容不能为空");
		text.setText("看看这篇");
		share.findViewById(R.id.share_send).performClick();
		waitForToast("分享成功");
		// The edited text is what the server receives as content.
		assertEquals("看看这篇", server.requests.get(server.requests.size() - 1).get("content"));
		assertTrue(share.isFinishing());
	}
}
