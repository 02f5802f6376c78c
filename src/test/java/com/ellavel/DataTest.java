/*
 * Tests for the data layer without any screen: cached list pages in DBHelper's listinfo table,
 * favourites in listitemfa, read marks in readitem, the JSON list parser, Listitem equality, and
 * the short-link request that reports back through a Handler. item() builds rows with n_mark
 * already set, and the equality and lookup checks depend on that field.
 */
package com.ellavel;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.JsonParser;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;

public class DataTest extends AppTest {

	static Listitem item(String nid, String sa, String showType) {
		Listitem li = new Listitem();
		li.nid = nid;
		li.title = "t" + nid;
		li.sa = sa;
		li.show_type = showType;
		// getMark sets n_mark from nid and sa, e.g. nid "2" with sa "pic_图片" gives "2_pic_图片", as
		// asserted below.
		li.getMark();
		return li;
	}

	@Test
	public void cachedPageIsReadBackUnderTypeAndPageAndReplaced() {
		// The key is list type plus page number. A second insert under "news1" replaces the first,
		// and list_FromDB("news", 1, ...) reads it back.
		DBHelper.getDBHelper().insert("news1", "old", "news");
		DBHelper.getDBHelper().insert("news1", "new", "news");
		assertEquals("new", DNDataSource.list_FromDB("news", 1, 20, "news"));
		assertNull(DNDataSource.list_FromDB("news", 0, 20, "news"));
		// Deleting by listtype removes the cached page, so the read returns null again.
		DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { "news" });
		assertNull(DNDataSource.list_FromDB("news", 1, 20, "news"));
	}

	@Test
	public void favouritesAreListedPerShowTypeNewestFirstByPage() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(item("1", "news_新闻", "0"), "listitemfa");
		db.insertObject(item("2", "pic_图片", "1"), "listitemfa");
		db.insertObject(item("3", "news_新闻", "0"), "listitemfa");
		// Page size 1 over the two news favourites: page 0 holds the newest (3) with loadmorestate
		// 1, page 1 holds 1, and page 2 reports 0.
		Data page0 = DNDataSource.list_Fav("0", 0, 1), page1 = DNDataSource.list_Fav("0", 1, 1);
		assertEquals("3", page0.list.get(0).nid);
		assertEquals(1, page0.loadmorestate);
		assertEquals("1", page1.list.get(0).nid);
		// A field that was never set comes back as an empty string, not null.
		assertEquals("", page1.list.get(0).other);
		assertEquals(0, DNDataSource.list_Fav("0", 2, 1).loadmorestate);
		// Only rows with the requested show_type are returned, so "1" finds the single picture.
		Data pics = DNDataSource.list_Fav("1", 0, 20);
		assertEquals(1, pics.list.size());
		assertEquals("2_pic_图片", pics.list.get(0).n_mark);
	}

	@Test
	public void adRowIsRemovedAndItemsAreFoundByMark() {
		List<Listitem> items = new ArrayList<Listitem>();
		Listitem head = item("100", "news_新闻", null), ad = new Listitem();
		head.ishead = "true";
		ad.isad = "true";
		items.add(head);
		items.add(ad);
		items.add(item("101", "news_新闻", null));
		items.add(item("101", "pic_图片", null));
		Listitem another = new Listitem();
		another.isad = "true";
		// An empty Listitem matches nothing, but any two ads are equal, so a new ad removes the ad
		// row. A second remove finds no ad and returns false.
		assertFalse(items.contains(new Listitem()));
		assertTrue(items.remove(another));
		assertEquals(3, items.size());
		// The lookup matches by mark: show_type is ignored, and sa tells apart the two rows with
		// nid 101, so index 2 is found.
		assertEquals(2, items.indexOf(item("101", "pic_图片", "0")));
		assertFalse(items.remove(another));
	}

	@Test
	public void listParserReadsHeadAndRowsAndCodeZeroIsADataError() throws Exception {
		// The first head entry becomes d.obj with headtype 0. keyword is copied into other, and
		// fields that are absent become "".
		Data d = JsonParser.ParserArticleList("{\"code\":1,\"head\":[{\"id\":\"9\",\"title\":\"h\"}],"
				+ "\"list\":[{\"id\":\"1\",\"title\":\"a\",\"keyword\":\"k1,k2\"},{\"id\":\"2\",\"title\":\"b\"}]}");
		assertEquals(0, d.headtype);
		assertEquals("h", ((Listitem) d.obj).title);
		assertEquals(2, d.list.size());
		assertEquals("k1,k2", d.list.get(0).other);
		assertEquals("", d.list.get(1).other3);
		try {
			// code 0 is raised as a DataException, a subclass of JSONException, carrying the
			// server's msg.
			JsonParser.ParserArticleList("{\"code\":0,\"msg\":\"栏目不存在\"}");
			fail();
		} catch (DataException e) {
			assertTrue(e instanceof JSONException);
			assertEquals("栏目不存在", e.getMessage());
		}
	}

	@Test
	public void readMarkIsAddedOnceAndUpdated() {
		// A second insert with the same mark adds no row and keeps the first short URL.
		DNDataSource.insertRead("101_news", "http://s/1");
		DNDataSource.insertRead("101_news", "http://s/2");
		DNDataSource.updateRead("readitem", "101_news", "read", "true");
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='101_news' and read='true'"));
		assertEquals("http://s/1", DBHelper.getDBHelper().select("readitem", "shorturl", "n_mark=?",
				new String[] { "101_news" }));
	}

	@Test
	public void shortLinkComesThroughTheHandlerAndUnknownArticleFails() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		// Each message is copied because the looper recycles a Message after handleMessage
		// returns.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		WeiboShareDao.weibo_get_shortid("101", h);
		// Polls in 50 ms steps, up to 5 s, for the asynchronous reply.
		for (int i = 0; i < 100 && got.isEmpty(); i++)
			settle(50);
		WeiboShareDao.weibo_get_shortid("nosuch", h);
		for (int i = 0; i < 100 && got.size() < 2; i++)
			settle(50);
		// 10014 arrives with the short URL for a known article; 10002 is the code for an unknown
		// one.
		assertEquals(10014, got.get(0).what);
		assertEquals(server.url() + "/s/101", got.get(0).obj);
		assertEquals(10002, got.get(1).what);
	}
}
