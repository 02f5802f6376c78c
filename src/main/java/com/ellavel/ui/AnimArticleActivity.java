/*
 * Shows a swipeable pager of articles passed in through the intent ("items", "position", "type")
 * and puts a three-slot path menu over it for comments, sharing and favourites. initFragment must
 * run first, because it removes the ad placeholder, fixes position, builds the adapter and creates
 * pathButton, which the gesture detector and page callbacks then use. Favourite state is kept in
 * the "listitemfa" table, keyed by n_mark, and checked again on every page change. The current
 * page's WebView is found by the tag "<position>_wb" to switch day and night mode. Touches on it
 * go through gd and poHandler, which hide the menu while scrolling and show it again after the
 * finger lifts.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.AraticleFragment;
import com.ellavel.fragment.YcArticleFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.PathButton;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AnimArticleActivity extends BaseArticleActivity implements
		ViewPager.OnPageChangeListener, ImageDetailViewPager.OnViewListener,
		ImageDetailViewPager.OnArticleOptions, PathButton.onCheckedId,
		View.OnTouchListener {

	/**
	 * The pager's adapter; its page count is fixed when it is built in initFragment.
	 */
	ArticlePagerAdapter apa;
	/**
	 * The title-bar favourite button and day/night button; article_day's background follows the
	 * P_DATE_MODE preference.
	 */
	View fav_btn, article_day;

	/* 分页的adapter，用于处理fragment */
	public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page count taken from items.size() after the ad placeholder has been removed, so pager
		 * indices match items indices.
		 */
		private final int mSize;

		public ArticlePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new YcArticleFragment built from its index, the pager and this
			// activity.
			return YcArticleFragment.newInstance(position,
					mViewPager,AnimArticleActivity.this);
		}

		/**
		 * The fragment's work is cancelled before the page is removed; the cast expects every page
		 * fragment to be an AraticleFragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((AraticleFragment) object).cancelWork();
			// An exception from the base removal is printed and swallowed, so a failed page
			// teardown does not stop the swipe.
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	ImageDetailViewPager mViewPager;
	List<Listitem> items;
	WebView wv;
	/**
	 * The comment count as text from the server, "0" until the first fetch. It is written by
	 * getComment's worker thread, read on the main thread and passed to the comment list as
	 * "count".
	 */
	String total = "0";

	private PathButton pathButton;
	/**
	 * The list type from the intent; it is stored as show_type on an item when it is added to
	 * favourites.
	 */
	String  type = "0";

	int nowtime = 0, newtime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anim_article);
		// The help overlay is shown only once, because the "main_article" preference flag is set
		// right after it first appears.
		if (!PerfHelper.getBooleanData("main_article")) {
			findViewById(R.id.help_img_1).setVisibility(View.VISIBLE);
			findViewById(R.id.help_img_1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.help_img_1).setVisibility(
									View.GONE);
						}
					});
			PerfHelper.setInfo("main_article", true);
		}
		initFragment();
		// Both ads are requested four seconds after creation.
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(AnimArticleActivity.this, 6,
						"");// 弹窗广告
				new ClientShowAd().showAdFIXED_Out(AnimArticleActivity.this, 5,
						"");
			}
		}, 4000);

		// Delayed one second so the current page's WebView, found by its "<position>_wb" tag, has
		// likely been created; if it is not yet attached the lookup returns null and nothing is set.
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				WebView wv = (WebView) mViewPager.findViewWithTag(position
						+ "_wb");
				if (wv == null)
					return;
				wv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Every touch is fed to gd so that scrolling can hide the path menu.
						gd.onTouchEvent(event);
						
						switch (event.getAction()) {
						// When the finger lifts, message 1 is sent 500 ms later to show the menu
						// again.
						case MotionEvent.ACTION_UP:
							Utils.h.postDelayed(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 1;
									poHandler.sendMessage(msg);
								}
							}, 500);
							break;
						}
						// Returning false leaves the event to the WebView, so its own scrolling
						// and clicks still work.
						return false;
					}
				});
			}
		}, 1000);
	}

	/**
	 * Only onScroll adds behaviour; the other overrides just call the base listener. While the
	 * path menu is visible, each scroll step sends message 0 to hide it.
	 */
	public GestureDetector gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (pathButton.path_layout.getVisibility() == View.VISIBLE) {
				Message msg = new Message();
				msg.what = 0;
				poHandler.sendMessage(msg);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	});

	/**
	 * Created during activity construction on the main thread, so path_layout visibility is
	 * changed there. Message 0 hides the menu, 1 shows it, and other codes are ignored.
	 */
	Handler poHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pathButton.path_layout
						.setVisibility(View.GONE);
				break;
			case 1:
				pathButton.path_layout
						.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	Fragment m_list_frag_1 = null;

	/**
	 * Reads the intent extras, drops the ad placeholder and wires up the pager, the title buttons
	 * and the path menu. The order matters: position and items must be settled before the adapter
	 * is built, and pathButton must exist before any gesture or page callback arrives.
	 */
	public void initFragment() {
		// Each of the four slide animations lasts 400 ms.
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);
		// Without a "position" extra the first item is shown.
		position = getIntent().getIntExtra("position", 0);
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		// The received list is also stored in a static field on ShareApplication.
		ShareApplication.items = items;
		type = getIntent().getStringExtra("type");
		// The selected item is read before the ad placeholder is removed, so position still
		// indexes the list as received; removal then shifts later entries down by one, which is
		// why position is decremented when the ad stood before it (e.g. ad at 0, position 3
		// becomes 2).
		mCurrentItem = items.get(position);
		// The placeholder is found through Listitem's equals against an item whose isad is "true".
		// List.remove drops only the first match; when there is none, indexOf gives -1 and remove
		// returns false, so position is left unchanged.
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		int adindex = items.indexOf(aditem);
		// 从列表中移除广告项，移除成功且广告在当前项之前时位置减1
		if (items.remove(aditem)) {
			if (adindex < position)
				position--;
		}
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		apa = new ArticlePagerAdapter(getSupportFragmentManager(),
				items.size());
		mViewPager.setAdapter(apa);
		mViewPager.setCurrentItem(position);
		// One page on each side of the current one is kept alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnViewListener(this);
		fav_btn = findViewById(R.id.title_fav);
		article_day = findViewById(R.id.title_date);
		if ("night".equals(PerfHelper
				.getStringData(PerfHelper.P_DATE_MODE))) {
			article_day
					.setBackgroundResource(R.drawable.article_night_btn);
		} else {
			article_day.setBackgroundResource(R.drawable.article_day_btn);
		}
		// When o_items holds a non-empty entry for the current position, the back button calls
		// loadData on the page's WebView with "back" as the MIME type and stays open. Otherwise
		// any non-null entry is cleared and the activity finishes.
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebView wv = (WebView) mViewPager.findViewWithTag(position
						+ "_wb");
				if (o_items.get(position + "") != null
						&& o_items.get(position + "").size() != 0) {
					wv.loadData("", "back", "");
				} else {
					if (o_items.get(position + "") != null) {
						o_items.put(position + "", null);
					}
					finish();
				}
			}
		});
		// Starts the comment-count fetch for the first item.
		getComment();
		// Three menu slots, in the order comment, share and favourite, matching the cases in
		// setCheckedId. Both states of each slot use the same image, and onPageSelected and
		// setCheckedId rewrite slot 2.
		int[][] drawables = null;
		// The favourite icon on open matches on n_mark, as page changes and the toggle below do.
		if (DBHelper.getDBHelper().counts("listitemfa",
				"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			drawables = new int[][] {
					{ R.drawable.path_btn_comment, R.drawable.path_btn_comment },
					{ R.drawable.path_btn_share, R.drawable.path_btn_share },
					{ R.drawable.path_btn_faved, R.drawable.path_btn_faved } };
		} else {
			drawables = new int[][] {
					{ R.drawable.path_btn_comment, R.drawable.path_btn_comment },
					{ R.drawable.path_btn_share, R.drawable.path_btn_share },
					{ R.drawable.path_btn_unfav, R.drawable.path_btn_unfav } };
		}
		// Registering this activity as the checked-id receiver routes menu taps to setCheckedId.
		pathButton = new PathButton(this, drawables.length,
				false, drawables);
		pathButton.creadtCheckedId(this);
		pathButton.initialButton(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
	}

	// 页面切换时,更新当前新闻、收藏图标、评论数及日夜间模式
	@Override
	public void onPageSelected(int index) {
		// A page change shows the path menu at once.
		Message msg = new Message();
		msg.what = 1;
		poHandler.sendMessage(msg);
		position = index;
		// items is the list after the placeholder was removed, so the pager index selects the
		// right item.
		mCurrentItem = items.get(index);
		// 标记被收藏的新闻
		if (DBHelper.getDBHelper().counts("listitemfa",
				"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			// Both states of slot 2 are set to the same image, and setIamges then redraws the
			// menu.
			pathButton.drawableIds[2][1] = R.drawable.path_btn_faved;
			pathButton.drawableIds[2][0] = R.drawable.path_btn_faved;
		} else {
			pathButton.drawableIds[2][1] = R.drawable.path_btn_unfav;
			pathButton.drawableIds[2][0] = R.drawable.path_btn_unfav;
		}
		pathButton.setIamges();
		getComment();
		DBHelper db = DBHelper.getDBHelper();
		// Only an existing readitem row is marked read; no row is created here.
		if (db.counts("readitem", "n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			// 如果有本地数据,则将读取标志设置为已读
			DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read",
					"true");
		}
		// The new page's WebView gets the same touch handling that onCreate sets up for the first
		// page.
		WebView wv = (WebView) mViewPager.findViewWithTag(position + "_wb");
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Utils.h.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 1;
							poHandler.sendMessage(msg);
						}
					}, 500);
					break;
				}
				return false;
			}
		});
		// The stored mode is applied to the new page by calling its page script. Any value other
		// than "night", including an unset one, is written back as "day".
		if ("night".equals(PerfHelper
				.getStringData(PerfHelper.P_DATE_MODE))) {
			wv.setBackgroundColor(this.getResources().getColor(
					android.R.color.black));
			wv.loadUrl("javascript:nightMode()");
			PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "night");
		} else {
			PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "day");
			wv.setBackgroundColor(this.getResources().getColor(
					android.R.color.white));
			wv.loadUrl("javascript:dayMode()");
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onLongPress() {

	}

	@Override
	public void onLeftOption(boolean showable) {

	}

	@Override
	public void onRightOption(boolean showable) {

	}

	/**
	 * Called back with the item whose data a page has loaded; it becomes the current item and sets
	 * the title favourite icon.
	 */
	@Override
	public void onInitData(Listitem item) {
		mCurrentItem = item;
		if (DBHelper.getDBHelper().counts("listitemfa",
				"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
	}

	@Override
	public void onThings(int action) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Handles clicks on the title-bar buttons.
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_share:
			// The path menu's share slot checks the network, reads the short link and picture and
			// opens the choices.
			setCheckedId(1);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_fav:
			// Toggles the favourite: an existing n_mark row is deleted, otherwise the item is
			// stored with the intent's type as show_type.
			if (DBHelper.getDBHelper().counts("listitemfa",
					"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				view.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					mCurrentItem.show_type = type;
					DBHelper.getDBHelper().insertObject(mCurrentItem,
							"listitemfa");
					Utils.showToast("收藏成功");
					view.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		// Opens the comment list with the item's nid; unlike menu slot 0, it does not pass the
		// cached count.
		case R.id.title_comment:
			Intent intent = new Intent();
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		// Switches between day and night on the current page and saves the new mode, so
		// onPageSelected applies it to later pages.
		case R.id.title_date:
			WebView wv = (WebView) mViewPager.findViewWithTag(position
					+ "_wb");
			if ("night".equals(PerfHelper
					.getStringData(PerfHelper.P_DATE_MODE))) {
				PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "day");
				article_day
						.setBackgroundResource(R.drawable.article_day_btn);
				wv.setBackgroundColor(AnimArticleActivity.this
						.getResources().getColor(android.R.color.white));
				wv.loadUrl("javascript:dayMode()");
			} else {
				wv.setBackgroundColor(AnimArticleActivity.this
						.getResources().getColor(android.R.color.black));
				wv.loadUrl("javascript:nightMode()");
				PerfHelper.setInfo(PerfHelper.P_DATE_MODE,
						"night");
				article_day
						.setBackgroundResource(R.drawable.article_night_btn);
			}
			break;
		}
	}

	Fragment frag = null;
	/**
	 * Index of the current page in the post-removal list; it is also used to build the
	 * "<position>_wb" WebView tag.
	 */
	int position = 0;

	// 获取评论数量
	public void getComment() {
		new Thread() {
			@Override
			public void run() {
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							TextView view = (TextView) findViewById(R.id.title_comment_num);
							if (!TextUtils.isEmpty(total)
									&& !"0".equals(total)) {
								int count = Integer.parseInt(total);
								view.setText(count > 1000 ? "999+" : total);
							} else {
								view.setText("0");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Sends action=commentcount and id=nid to the app API and returns the "count" field of the
	 * JSON reply. It blocks, so it must be called off the main thread, and it throws if the reply
	 * is not JSON or has no "count" key.
	 */
	public String getCommentCount() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject json = new JSONObject(strs);
		return json.getString("count");
	}

	/**
	 * Builds a quoted SQL literal for the raw where-clauses passed to counts(): inner quotes are
	 * doubled, so it's becomes 'it''s', and a null n_mark becomes the text 'null'. delete and
	 * select take the value as a ? argument instead.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Receives path-menu taps: 0 opens the comments, 1 opens sharing and 2 toggles the favourite,
	 * matching the drawables rows from initFragment.
	 */
	@Override
	public void setCheckedId(int checkedId) {
		switch (checkedId) {
		case 0://评论
			Intent intent = new Intent();
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		case 1://分享

			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				return;
			}
			// shorturl and picurl are reloaded only when the item has a readitem row; otherwise
			// they keep whatever values they held before.
			DBHelper db = DBHelper.getDBHelper();
			if (db.counts("readitem", "n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
				String[] values = { mCurrentItem.n_mark };
				shorturl = db.select("readitem", "shorturl", "n_mark=?", values);
				picurl = db.select("readitem", "share_image", "n_mark=?", values);
			}
			new AlertDialog.Builder(this).setTitle("分享方式")
					.setItems(getResources().getStringArray(com.ellavel.wb.R.array.article_list_name), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which2) {
							// The two string arrays are parallel: the label tapped at which2
							// selects the share code at the same index. Codes starting with "wx"
							// go to WeChat, "yj" goes to email and any other code goes to the
							// share activity.
							String sname = getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa)[which2];
							if (sname.startsWith("wx")) {
								if (!api.isWXAppInstalled()) {
									// 提醒安装微信
									new AlertDialog.Builder(AnimArticleActivity.this)
											.setTitle("提示").setMessage("尚未安装“微信”，无法使用此功能")
											.setPositiveButton("现在安装", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														Uri uri = Uri
																.parse("market://search?q=腾讯微信");
														Intent it = new Intent(
																Intent.ACTION_VIEW,
																uri);
														AnimArticleActivity.this
																.startActivity(it);
													} catch (Exception e) {
														e.printStackTrace();
													}
													dialog.dismiss();
												}
											}).setNegativeButton("取消", null)
											.show();
									return;
								} else {
									// The exact code "wx" shares to a single chat, and any other
									// "wx"-prefixed code shares to the timeline.
									if (sname.equals("wx")) {
										weixin_type = PicInfoActivity.WEIXIN_ONE;
									} else {
										weixin_type = PicInfoActivity.WEIXIN_QUAN;
										// Older clients are refused before any short URL request
										// is made.
										if (api.getWXAppSupportAPI() < PicInfoActivity.TIMELINE_SUPPORTED_VERSION)// 小于553779201 不支持
										{
											Utils.showToast("微信版本过低，暂时不支持分享到朋友圈");
											return;
										}
									}

									// With no short URL yet, a short id is requested and the
									// result is handled by wxHandler; otherwise the share goes out
									// directly.
									if ("".equals(shorturl)) {
										try {
											WeiboShareDao.weibo_get_shortid(
													mCurrentItem.nid,
													wxHandler);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										sendToWeixin();
									}
								}

							} else if ("yj".equals(sname)) {
								shareEmail(shorturl, picurl, mCurrentItem.title);
							} else {
								Intent i = new Intent();
								i.setAction(getResources().getString(
										com.ellavel.wb.R.string.activity_share));
								i.putExtra("sname", sname);
								// Null link or picture values are sent as empty strings.
								i.putExtra("shorturl", shorturl == null ? "": shorturl);
								i.putExtra("aid", mCurrentItem.nid);
								i.putExtra("title", mCurrentItem.title);
								i.putExtra("picurl", picurl == null ? "": picurl);
								i.putExtra("comment", mCurrentItem.des);
								startActivity(i);
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		// The same favourite toggle as the title button, except that the result shows in the
		// menu's slot 2 icon, redrawn by setIamges.
		case 2://收藏
			if (DBHelper.getDBHelper().counts("listitemfa",
					"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				pathButton.drawableIds[2][1] = R.drawable.path_btn_unfav;
				pathButton.drawableIds[2][0] = R.drawable.path_btn_unfav;
			} else {
				try {
					mCurrentItem.show_type = type;
					DBHelper.getDBHelper().insertObject(mCurrentItem,
							"listitemfa");
					Utils.showToast("收藏成功");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				pathButton.drawableIds[2][1] = R.drawable.path_btn_faved;
				pathButton.drawableIds[2][0] = R.drawable.path_btn_faved;
			}
			pathButton.setIamges();
			break;
		}
	}
	/**
	 * The offsets are fractions of the view's own size: the top bar slides in from one full height
	 * above and out to the same spot. The bottom animations do the same from one height below.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation top_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
	TranslateAnimation botton_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation botton_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
}
