/*
 * Shows one entry of ShareApplication.items, picked by the position argument, in a WebView.
 * onCreateView starts a thread that gets the article JSON through getArticle, records its short
 * link and share image in readitem, and posts back to the main thread through Utils.h, where show
 * builds the HTML page. The item is marked read and handed to an OnArticleOptions activity only
 * when this page is the pager's current one, or when there is no pager. cancelWork or a detached
 * fragment stops a late result from touching the view.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One article of ShareApplication.items: its body from the server (cached in the database) in a
 * WebView tagged position + "_wb", in the stored text size and day or night mode.
 */
public class AraticleFragment extends Fragment {
	int position;
	ImageDetailViewPager mPager;
	ImageDetailViewPager.OnViewListener mlistener;
	WebView mWebView;
	/**
	 * Checked in the posted runnables, so a result that arrives after cancelWork is dropped.
	 */
	boolean cancelled = false;

	public static AraticleFragment newInstance(int position, ImageDetailViewPager pager, Activity activity) {
		return init(new AraticleFragment(), position, pager);
	}

	static AraticleFragment init(AraticleFragment f, int position, ImageDetailViewPager pager) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		// With no pager, a loaded page always counts as current and is marked read.
		f.mPager = pager;
		return f;
	}

	public void setMlistener(ImageDetailViewPager.OnViewListener listener) {
		mlistener = listener;
	}

	public void cancelWork() {
		cancelled = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		mWebView = new WebView(getActivity());
		// Tagged as position + "_wb", "3_wb" for position 3, so the view can be found with
		// findViewWithTag.
		mWebView.setTag(position + "_wb");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Gestures are wired only when setMlistener ran before the view was created.
		if (mlistener != null) {
			final GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					mlistener.onSingleTapConfirmed();
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					mlistener.onDoubleTap();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					mlistener.onLongPress();
				}
			});
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gd.onTouchEvent(event);
					// Returning false leaves the event to the WebView, so scrolling and links
					// still work while the detector only watches.
					return false;
				}
			});
		}
		// ShareApplication.items must be set and hold an entry at this position, or this throws on
		// the main thread.
		final Listitem item = (Listitem) ShareApplication.items.get(position);
		new Thread() {
			public void run() {
				try {
					final JSONObject jo = new JSONObject(getArticle(item.nid));
					// insertRead adds the row only when it is new, so the two updates that follow
					// also write the latest link and share image into an existing row.
					DNDataSource.insertRead(item.n_mark, jo.getString("shorturl"));
					DNDataSource.updateRead("readitem", item.n_mark, "shorturl", jo.getString("shorturl"));
					DNDataSource.updateRead("readitem", item.n_mark, "share_image", jo.optString("share_image"));
					Utils.h.post(new Runnable() {
						public void run() {
							// The fragment may have been cancelled or detached while the thread
							// ran.
							if (cancelled || getActivity() == null)
								return;
							// The server title falls back to the item's; the info line is "adddate
							// author".
							show(item, jo.optString("title", item.title), jo.optString("adddate") + " "
									+ jo.optString("author"), jo.optString("content"));
							// A page built off screen beside the current one gets its content but
							// is neither marked read nor reported.
							if (mPager == null || mPager.getCurrentItem() == position) {
								DNDataSource.updateRead("readitem", item.n_mark, "read", "true");
								if (getActivity() instanceof ImageDetailViewPager.OnArticleOptions)
									((ImageDetailViewPager.OnArticleOptions) getActivity()).onInitData(item);
							}
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					Utils.h.post(new Runnable() {
						public void run() {
							if (!cancelled && getActivity() != null)
								show(item, item.title, "", e instanceof DataException ? e.getMessage() : "网络错误，请稍后重试");
						}
					});
				}
			}
		}.start();
		return mWebView;
	}

	/**
	 * The article's JSON from the cache, else from the server, which is then cached.
	 */
	String getArticle(String nid) throws Exception {
		// list_FromDB appends page 0 to the type, so it reads "article_" + nid + "0", the same key
		// the insert below writes: nid "42" gives "article_420".
		String json = DNDataSource.list_FromDB("article_" + nid, 0, 0, "");
		if (json != null)
			return json;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "article"));
		param.add(new BasicNameValuePair("id", nid));
		json = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject jo = new JSONObject(json);
		// optInt gives 0 when code is missing, so such a response also throws; only answers with a
		// non-zero code are cached.
		if (jo.optInt("code") == 0)
			throw new DataException(jo.optString("msg"));
		DBHelper.getDBHelper().insert("article_" + nid + "0", json, "article");
		return json;
	}

	void show(Listitem item, String title, String info, String body) {
		String size = PerfHelper.getStringData("p_text_setting");
		// "s" gives 15 px, "b" gives 19 px, and anything else, unset included, gives 17 px.
		int px = "s".equals(size) ? 15 : "b".equals(size) ? 19 : 17;
		boolean night = "night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE));
		// The view's background matches the body colour the page is given.
		mWebView.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
		// dayMode and nightMode only switch the body class, so script run in the WebView can
		// change the mode without reloading the page.
		String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<style>body{font-size:" + px + "px;background:#fff;color:#222}body.night{background:#000;color:#ccc}"
				+ "img{max-width:100%}</style><script>function dayMode(){document.body.className='';}"
				+ "function nightMode(){document.body.className='night';}</script></head><body"
				+ (night ? " class=\"night\"" : "") + "><h3>" + title + "</h3><p><small>" + info + "</small></p>"
				+ body + "</body></html>";
		// Urls.main as the base URL lets relative image and link paths in the content resolve
		// against the server.
		mWebView.loadDataWithBaseURL(Urls.main, html, "text/html", "utf-8", null);
	}
}
