/*
 * Tests for the comment screen of article 102: the characters-left counter, refusal of empty text,
 * the redirect to account binding, and posting. count() asks the server for the article's comment
 * count through MySSLSocketFactory.getinfo and Urls.app_api, so a successful post shows as a count
 * one higher.
 */
package com.ellavel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.bjqnzk.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class CommentTest extends AppTest {

	Activity open(String text) throws Exception {
		Activity a = start(action(R.string.activity_article_comment_list).putExtra("id", "102"));
		((EditText) a.findViewById(R.id.comment_article)).setText(text);
		return a;
	}

	int count() throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("action", "commentcount"));
		p.add(new BasicNameValuePair("id", "102"));
		return new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, p)).getInt("count");
	}

	@Test
	public void counterCountsDownInHalfUnitsAndTurnsRedAtZero() throws Exception {
		// One wide character and one letter use 1.5 of 140 units, and the counter shows 138.
		TextView left = (TextView) open("中a").findViewById(R.id.zishu_textView);
		assertEquals("138", left.getText().toString());
		assertEquals(0xFF000000, left.getCurrentTextColor());
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 140; i++)
			full.append('中');
		((EditText) left.getRootView().findViewById(R.id.comment_article)).setText(full);
		// 140 wide characters use all 140 units: the counter reads 0 and turns red.
		assertEquals("0", left.getText().toString());
		assertEquals(app.getResources().getColor(R.color.red), left.getCurrentTextColor());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		open("").findViewById(R.id.send_btn).performClick();
		waitForToast("评论不能为空");
	}

	@Test
	public void withoutABoundAccountTheShareManagerOpens() throws Exception {
		open("好").findViewById(R.id.send_btn).performClick();
		assertEquals("com.ellavel.setting.ST_ShareManager",
				app.getPackageManager().resolveActivity(next(), 0).activityInfo.name);
		// Posting with no bound account opens the share manager and shows a notice instead of
		// sending.
		waitForToast("请先绑定新浪或者腾讯微博，再进行评论");
	}

	@Test
	public void boundAccountPostsTheCommentAndTheCountGrows() throws Exception {
		// An account counts as bound through p_share_state_setting plus the account name; its
		// display name goes with the post.
		PerfHelper.setInfo("p_share_state_settingqq", true);
		PerfHelper.setInfo("p_share_name_settingqq", "读者");
		int before = count();
		Activity a = open("写得好");
		a.findViewById(R.id.send_btn).performClick();
		waitForToast("评论成功,待审核");
		assertTrue(a.isFinishing());
		assertEquals(before + 1, count());
		// The post is the second-to-last request, because the count() just above made the last
		// one.
		assertEquals("读者", server.requests.get(server.requests.size() - 2).get("name"));
	}

	@Test
	public void serverFailureSaysTheCommentFailed() throws Exception {
		PerfHelper.setInfo("p_share_state_settingsina", true);
		Activity a = open("写得好");
		// The server is stopped after the screen opens, so only the post fails and the screen
		// stays open.
		server.stop();
		a.findViewById(R.id.send_btn).performClick();
		waitForToast("评论失败");
		assertFalse(a.isFinishing());
	}
}
