/*
 * Tests for the list fragments, both inside the main screen and alone in a bare FragmentActivity:
 * row rendering, paging, refresh, offline cache, server errors, and the intents that taps send.
 * launch() waits for a known headline, so every test starts with the first page filled. The first
 * page has 22 rows: head, ad, then articles 101 to 120 at rows 2 to 21.
 */
package com.ellavel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.bjqnzk.R;
import com.ellavel.entity.Listitem;
import com.ellavel.sliding.fragments.RedianListFragment;
import com.ellavel.sliding.fragments.TupianListFragment;
import com.ellavel.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTest {

	MainActivity launch() throws Exception {
		MainActivity a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitForText(a.findViewById(R.id.part_content), "国产大模型发布新版本");
		return a;
	}

	@Test
	public void newsRowsShowHeadAdKeywordTagsAndMusicMark() throws Exception {
		ListView lv = list(launch().findViewById(R.id.part_content));
		List<?> rows = rows(lv);
		assertEquals(22, rows.size());
		assertEquals("true", ((Listitem) rows.get(0)).ishead);
		assertEquals("true", ((Listitem) rows.get(1)).isad);
		assertTrue(texts(lv).containsAll(java.util.Arrays.asList("年终特别报道：这一年", "广告", "国产大模型发布新版本")));
		settle(500);
		// The settle gives the row icon time to load.
		assertNotNull(((android.widget.ImageView) row(lv, "国产大模型发布新版本").findViewById(R.id.listitem_icon)).getDrawable());
		View fourKeywords = row(lv, ((Listitem) rows.get(5)).title);
		assertEquals("汽车,科技,经济,新能源", ((Listitem) rows.get(5)).other);
		// Of four keywords, tag 2 shows the third one and the fourth is never shown.
		assertEquals("经济", ((TextView) fourKeywords.findViewById(R.id.listitem_tag_2)).getText().toString());
		assertFalse(texts(fourKeywords).contains("新能源"));
		assertEquals(View.GONE, fourKeywords.findViewById(R.id.listitem_music).getVisibility());
		View music = row(lv, ((Listitem) rows.get(6)).title);
		// Row 6 carries the music mark, while row 5 has it hidden.
		assertEquals(View.VISIBLE, music.findViewById(R.id.listitem_music).getVisibility());
		// Every fourth row, counted from the ad row, is large; the others are small.
		assertTrue(((TextView) fourKeywords.findViewById(R.id.listitem_title)).getTextSize() > ((TextView) music
				.findViewById(R.id.listitem_title)).getTextSize());
	}

	@Test
	public void nextPageLoadsAtTheEndOfTheListUntilNoMore() throws Exception {
		ListView lv = list(launch().findViewById(R.id.part_content));
		assertEquals(22, rows(lv).size());
		// Scrolls to the end at most five times until the footer says there is nothing more. The
		// second page adds 5 rows, 22 to 27.
		for (int i = 0; i < 5 && !texts(lv).contains("没有更多了"); i++) {
			lv.setSelection(lv.getCount() - 1);
			settle(300);
		}
		assertEquals(27, rows(lv).size());
		assertEquals("城市地铁新线今日开通", ((Listitem) rows(lv).get(3)).title);
		// New rows are appended after row 21, so the first of them is article 121.
		assertEquals("121", ((Listitem) rows(lv).get(22)).nid);
		assertTrue(texts(lv).contains("没有更多了"));
	}

	@Test
	public void refreshControlReloadsTheFirstPage() throws Exception {
		ListView lv = list(launch().findViewById(R.id.part_content));
		int before = server.requests.size();
		lv.setSelection(0);
		settle(100);
		// Child 0 is the refresh control. A click shows the refreshing text until the reload ends.
		lv.getChildAt(0).performClick();
		assertEquals("正在刷新...", ((TextView) lv.getChildAt(0)).getText().toString());
		waitForText(lv, "点击刷新");
		// The first request after the click asks /list.php for page 0.
		assertEquals("0", server.requests.get(before).get("page"));
		assertEquals("/list.php", server.requests.get(before).get("path"));
		assertEquals(22, rows(lv).size());
		// An empty reply keeps the rows as they are, one head and one ad.
		java.lang.reflect.Field parts = server.getClass().getDeclaredField("parts");
		parts.setAccessible(true);
		for (Object part : ((java.util.Map<?, ?>) parts.get(server)).values())
			((org.json.JSONObject) part).put("items", new org.json.JSONArray());
		lv.getChildAt(0).performClick();
		waitForText(lv, "点击刷新");
		assertEquals(22, rows(lv).size());
	}

	@Test
	public void cachedRowsShowFirstWhenTheServerIsDownAndTheErrorIsTold() throws Exception {
		// The first launch fills the cache. With the server stopped, the second launch shows the
		// cached rows along with the network error notice.
		launch().finish();
		server.stop();
		MainActivity b = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitForToast(app.getString(R.string.network_error));
		assertTrue(texts(b.findViewById(R.id.part_content)).contains("国产大模型发布新版本"));
	}

	@Test
	public void serverCodeZeroShowsItsMessage() throws Exception {
		// An unknown column id makes the server reply code 0, and its msg is shown as a notice.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, RedianListFragment.newInstance("nosuch", "nosuch")).commit();
		waitForToast("栏目不存在");
	}

	@Test
	public void tapOpensTheArticleAtItsRowAndTagOpensTheKeywordList() throws Exception {
		MainActivity a = launch();
		ListView lv = list(a.findViewById(R.id.part_content));
		row(lv, "城市地铁新线今日开通").performClick();
		Intent article = next();
		assertEquals(app.getString(R.string.activity_anim_article), article.getAction());
		// The position counts the head and ad rows (3 for the subway row), and items carries all
		// 22 rows.
		assertEquals(3, article.getIntExtra("position", -1));
		assertEquals("0", article.getStringExtra("type"));
		assertEquals(22, ((List<?>) article.getSerializableExtra("items")).size());
		row(lv, "国产大模型发布新版本").findViewById(R.id.listitem_tag).performClick();
		Intent keyword = next();
		// The extra key is spelled "parttpye" in the app.
		assertEquals("科技", keyword.getStringExtra("parttpye"));
		TextView title = (TextView) start(keyword).findViewById(R.id.title_title);
		assertEquals("科技", title.getText().toString());
		waitForText(title.getRootView(), "国产大模型发布新版本");
		// The keyword list must also hold this row, so it lists more than the tapped article.
		row(list(title.getRootView()), "科技展会现场直击");
	}

	@Test
	public void picturesRowOpensThePictureViewer() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TupianListFragment.newInstance("pic", "pic")).commit();
		waitForText(root(a), "冬日故宫雪景");
		row(list(root(a)), "高原风光").performClick();
		Intent pic = next();
		assertEquals("com.ellavel.ui.PicInfoActivity",
				app.getPackageManager().resolveActivity(pic, 0).activityInfo.name);
		assertEquals("203", ((Listitem) pic.getSerializableExtra("item")).nid);
		// The picture intent carries the tapped item, its list position and the whole list.
		assertEquals(3, pic.getIntExtra("position", -1));
		assertNotNull(pic.getSerializableExtra("items"));
	}

	@Test
	public void readArticlesAreGreyed() throws Exception {
		MainActivity a = launch();
		ListView lv = list(a.findViewById(R.id.part_content));
		row(lv, "城市地铁新线今日开通").performClick();
		android.app.Activity article = start(next());
		settle(1500);
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		settle(200);
		TextView read = (TextView) row(lv, "城市地铁新线今日开通").findViewById(R.id.listitem_title);
		TextView unread = (TextView) row(lv, "国产大模型发布新版本").findViewById(R.id.listitem_title);
		assertEquals(app.getResources().getColor(R.color.readed), read.getCurrentTextColor());
		// An unread title keeps plain black.
		assertEquals(0xFF000000, unread.getCurrentTextColor());
		article.finish();
	}
}
