/*
 * Shows a swipeable, full-screen gallery of the pictures that belong to one list item. Each page
 * has a caption and a page counter, and a radial button menu offers comment, share, download and
 * favourite. onCreate reads the item from the intent, then initData loads the picture list on a
 * worker thread, first from the local database cache and then from the network, and posts a result
 * code to mHandler; on success, update builds the pager. The list sits in the static pics field,
 * which the pager adapter, the share paths and wxHandler all read, with currents as the index of
 * the page on screen.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.R;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.PicDetailFragment;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.PathButton;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicInfoActivity extends FragmentActivity implements GestureImageView.OnPageChangeCallback,
		PathButton.onCheckedId {
	private static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Static, so it is built only by the first instance and then reused by later ones. Its size
	 * cap is the longer screen side, so for a 720x1280 screen images are fetched at up to 1280
	 * pixels.
	 */
	public static ImageResizer mImageWorker;
	private static final String IMAGE_CACHE_DIR = "bigimages";
	private ImageDetailViewPager mViewPager;
	private View load = null, top = null, bottom_bar = null;
	/**
	 * currents is the index of the page on screen, kept by changeIndex and used by every share and
	 * download path to pick the picture out of pics.
	 */
	private int currents = 0, position = 0, current_index = 0;
	/**
	 * Width in pixels of the page indicator bar, one share of the screen width per picture; it is
	 * set in update.
	 */
	int length;
	/**
	 * Set by hidetitle when the bars are hidden. The indicator animations only run while it is
	 * true.
	 */
	private boolean isFullScreen = false;
	private Listitem current_image, mCurrentItem;
	/**
	 * Static and shared with the pager adapter and both handlers. initData sets it to null, and
	 * its worker thread then assigns it, so any reader off the main thread can see null while a
	 * load is running.
	 */
	public static List<Listitem> pics = null;
	private List<Listitem> items;
	private ImagePagerAdapter mAdapter;
	private ImageView indicator;
	private DBHelper db;
	private TextView des_title, reload, des_content, des_index;
	private Fragment m_list_frag_1 = null, frag = null;
	private boolean hasBottonAnimation = true, hasTopAnimation = true;
	private View loading, fav_btn;
	private ProgressBar processbar;
	private PathButton pathButton;
	private Vibrator vibrator;
	public IWXAPI api;
	public final static int WEIXIN_ONE = 0;
	public final static int WEIXIN_QUAN = 1;
	/**
	 * Chosen in setCheckedId before sendToWeixin runs; wxHandler reads it to pick the timeline or
	 * the single-chat scene.
	 */
	public int weixin_type = WEIXIN_ONE;
	/**
	 * setCheckedId compares this with getWXAppSupportAPI; when the installed app reports a lower
	 * value, timeline sharing is refused with a toast.
	 */
	public final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Set when getDataFromNet starts. onPause and onDestroy pass it back to time as the start of
	 * the reading session.
	 */
	private Date start_time;
	private SetApptime time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(com.ellavel.bjqnzk.R.layout.activity_pic);
		// 第一次引导
		if (!PerfHelper.getBooleanData("main_pic")) {
			findViewById(com.ellavel.bjqnzk.R.id.help_img_1).setVisibility(View.VISIBLE);
			findViewById(com.ellavel.bjqnzk.R.id.help_img_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(com.ellavel.bjqnzk.R.id.help_img_1).setVisibility(View.GONE);
				}
			});
			PerfHelper.setInfo("main_pic", true);
		}
		db = DBHelper.getDBHelper();
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Fetch screen height and width, to use as our max size when loading
		// images as this activity runs full screen
		if (mImageWorker == null) {
			final int height = getResources().getDisplayMetrics().heightPixels;
			final int width = getResources().getDisplayMetrics().widthPixels;
			final int longest = (height > width ? height : width);
			mImageWorker = new ImageFetcher(this, longest);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		// Publishes this activity through a static field so the picture fragments can call back
		// into it. Any second instance replaces the first.
		PicDetailFragment.mActivity = this;
		String app_id = getResources().getString(com.ellavel.wb.R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, app_id, false);
		api.registerApp(app_id);
		// findView must run before initData and the favourite lookup below, because both read
		// mCurrentItem, which findView takes from the intent.
		findView();
		initData();
		int[][] drawableIds = null;
		// The fourth drawable row reflects whether this item is already a favourite. setCheckedId
		// case 3 rewrites that same row when the state changes.
		if (db.counts("listitemfa",
				"nid='" + escapeSqlString(mCurrentItem.nid) + "' and show_type='1'") > 0) {
			drawableIds = new int[][] {
					{ com.ellavel.bjqnzk.R.drawable.path_btn_comment, com.ellavel.bjqnzk.R.drawable.path_btn_comment },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_share, com.ellavel.bjqnzk.R.drawable.path_btn_share },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_download, com.ellavel.bjqnzk.R.drawable.path_btn_download },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_faved, com.ellavel.bjqnzk.R.drawable.path_btn_faved } };
		} else
			drawableIds = new int[][] {
					{ com.ellavel.bjqnzk.R.drawable.path_btn_comment, com.ellavel.bjqnzk.R.drawable.path_btn_comment },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_share, com.ellavel.bjqnzk.R.drawable.path_btn_share },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_download, com.ellavel.bjqnzk.R.drawable.path_btn_download },
					{ com.ellavel.bjqnzk.R.drawable.path_btn_unfav, com.ellavel.bjqnzk.R.drawable.path_btn_unfav } };
		pathButton = new PathButton(this, drawableIds.length, false,
				drawableIds);
		pathButton.creadtCheckedId(this);
		// creadtCheckedId registers this activity as the listener, so menu taps reach setCheckedId
		// with index 0 to 3 in the order of the rows above.
		pathButton.initialButton(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the item and the optional list from the intent. With no "items" extra, the list holds
	 * only the current item.
	 */
	public void findView() {
		Intent intent = this.getIntent();
		this.position = intent.getIntExtra("position", 0);
		mCurrentItem = (Listitem) this.getIntent().getSerializableExtra("item");
		if (intent.hasExtra("items")) {
			items = (List<Listitem>) intent.getSerializableExtra("items");
			Listitem aditem = new Listitem();
			aditem.isad = "true";
			// Removes the first element equal to a fresh Listitem whose isad is "true". What
			// counts as equal is up to Listitem.equals, and only one match is removed per call.
			items.remove(aditem);// 移除广告数据
		} else {
			items = new ArrayList<Listitem>();
			items.add(mCurrentItem);
		}
		ShareApplication.items = items;
		// The pager is also stored in a static field of PicDetailFragment, so the fragments reach
		// the same view this activity configures in update.
		PicDetailFragment.mPager = mViewPager = (ImageDetailViewPager) findViewById(com.ellavel.bjqnzk.R.id.view_pager);
		loading = findViewById(com.ellavel.bjqnzk.R.id.loading);
		reload = (TextView) findViewById(com.ellavel.bjqnzk.R.id.reload);
		des_title = (TextView) findViewById(com.ellavel.bjqnzk.R.id.draw_title);
		des_index = (TextView) findViewById(com.ellavel.bjqnzk.R.id.draw_title_index);
		des_content = (TextView) findViewById(com.ellavel.bjqnzk.R.id.draw_content);
		// load and loading look up the same view id. Hiding loading in mHandler therefore also
		// removes the touch-blocking overlay set up in initloadprocess.
		load = findViewById(com.ellavel.bjqnzk.R.id.loading);
		top = findViewById(com.ellavel.wb.R.id.title);
		bottom_bar = findViewById(com.ellavel.bjqnzk.R.id.layout_content);
		indicator = (ImageView) findViewById(com.ellavel.bjqnzk.R.id.indicator);
		indicator.setVisibility(View.INVISIBLE);
		setDrawdesLayoutParam();
		bottom_bar.setVisibility(View.VISIBLE);
		initloadprocess();
		fav_btn = findViewById(com.ellavel.bjqnzk.R.id.title_fav);
	}

	public void setDrawdesLayoutParam() {
	}

	public void initloadprocess() {
		processbar = (ProgressBar) findViewById(com.ellavel.wb.R.id.processbar);
		// 加载层拦截所有触摸事件
		load.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Dispatches taps by view id. It covers the same back, reload, share and download actions that
	 * the radial menu offers.
	 */
	public void things(View view) {
		switch (view.getId()) {
		case com.ellavel.bjqnzk.R.id.title_back:
			// A null event is fine here, because onKeyDown only compares the key code for the back
			// key and then finishes.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case com.ellavel.bjqnzk.R.id.reload:
			// Reload is disabled and its text cleared until mHandler's 1004 branch turns it back
			// on after another failure. A successful reload goes through update instead.
			reload.setClickable(false);
			reload.setText("");
			processbar.setVisibility(View.VISIBLE);
			initData();
			break;
		case com.ellavel.bjqnzk.R.id.title_share:
			if (!Utils.isNetworkAvailable(PicInfoActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			if (pics != null) {
				String[] way_str = getResources().getStringArray(
						com.ellavel.wb.R.array.article_list_name);
				new AlertDialog.Builder(this)
						.setTitle("分享方式")
						.setItems(way_str,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (!Utils
												.isNetworkAvailable(PicInfoActivity.this)) {
											Utils.showToast(R.string.network_error);
											return;
										}
										if (pics == null || pics.size() == 0)
											return;
										String shortURl = null;
										// The short URL passed on is the current picture's title
										// when it is non-empty and not the literal "null";
										// otherwise it is the item's title.
										if (pics != null
												&& pics.get(currents).title != null
												&& !"".equals(pics.get(currents).title)
												&& !"null".equals(pics
														.get(currents).title)) {
											shortURl = pics.get(currents).title;
										} else {
											shortURl = mCurrentItem.title;
										}
										// which indexes a second string array, so the two arrays
										// must list the share targets in the same order.
										String sname = getResources()
												.getStringArray(
														com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
										Intent i = new Intent();
										i.setAction(getResources().getString(
												com.ellavel.wb.R.string.activity_share));
										i.putExtra("sname", sname);
										i.putExtra("aid", mCurrentItem.nid);
										i.putExtra("title", mCurrentItem.title);
										i.putExtra("picurl",
												pics.get(currents).icon);
										i.putExtra("shorturl", shortURl);
										i.putExtra("ispic", "1");
										i.putExtra("isArticle", false);
										startActivity(i);
									}
								})
						.setNegativeButton(
								getResources().getString(com.ellavel.wb.R.string.cancel), null)
						.show();
			}
			break;
		case com.ellavel.bjqnzk.R.id.title_download:
			if (current_image != null) {
				// The memory cache is checked first and the disk cache second, both keyed by
				// Urls.main plus the icon path, the same URL the pager fragments load. If neither
				// holds the bitmap, the picture has not finished loading and only a toast is
				// shown.
				Bitmap bt = mImageWorker.mImageCache
						.getBitmapFromMemCache(Urls.main + current_image.icon);
				if (bt == null)
					bt = mImageWorker.getImageCache()
							.getBitmapFromDiskCache(
									Urls.main + current_image.icon);
				if (bt == null) {
					Utils.showToast(com.ellavel.wb.R.string.draw_load_toast);
					return;
				}
				Utils.showProcessDialog(this, com.ellavel.wb.R.string.draw_load_down);
				FileUtils.writeToFile(bt, current_image.icon);
			}
			break;
		}
	}

	/**
	 * Runs on the main thread from mHandler after a successful load. By then pics is non-empty:
	 * the network path gets null for an empty array, and a null parse on the cache path throws
	 * before pics is assigned.
	 */
	public void update() {
		// 更新阅读时间 和 是否阅读的标识
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read",
				"true");
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// Integer division. For example, a phone width of 720 with 6 pictures gives 120 pixels,
		// which becomes the indicator's width at a fixed height of 3.
		length = w / pics.size();
		indicator
				.setLayoutParams(new LinearLayout.LayoutParams(length, 3));
		// 设置 ViewPager 的一些属性, 即 ViewPager 的总页数
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				pics.size());
		mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {

			@Override
			public void onSingleTapConfirmed() {
				// A single tap toggles the top and bottom bars. The other gestures are accepted
				// and ignored.
				hidetitle();
			}

			@Override
			public void onRightOption(boolean isMoved) {
			}

			@Override
			public void onLongPress() {
			}

			@Override
			public void onLeftOption(boolean istoLeft) {
			}

			@Override
			public void onDoubleTap() {
			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin((int) getResources().getDimension(
				com.ellavel.wb.R.dimen.image_detail_pager_margin));
		// Fills the caption and counter for the first page, because the pager callback only fires
		// on later page changes.
		changeIndex(0);
	}

	public void initData() {
		// The list is static, so the previous set is dropped before this one loads.
		pics = null;
		// Result codes sent to mHandler: a non-null list gives 1001, a null list or a
		// JSONException gives 1007 (no data), and any other exception, such as a network failure,
		// gives 1004 (reload offered).
		new Thread() {
			public void run() {
				try {
					pics = getDataFromNet(mCurrentItem.nid, mCurrentItem.n_mark);
					if (pics != null) {
						mHandler.sendEmptyMessage(1001);
					} else {
						mHandler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(1007);
					} else
						mHandler.sendEmptyMessage(1004);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created on the thread that builds the activity, so it runs on the main thread and can touch
	 * views for the worker threads. Code 99 saves a bitmap under the current picture's icon name,
	 * and code 1002 only hides the loading view.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				loading.setVisibility(View.GONE);
				update();
				break;
			case 1002:
				loading.setVisibility(View.GONE);
				break;
			case 1007:
				loading.setVisibility(View.GONE);
				Utils.showToast(com.ellavel.wb.R.string.no_data);
				break;
			case 1004:
				if (reload != null)
					reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				if (reload != null)
					reload.setText("点击重新加载");
				Utils.showToast(R.string.network_error);
				break;
			case 99:
				if (msg.obj != null) {
					FileUtils.writeToFile((Bitmap) msg.obj,
							current_image.icon);
				} else
					Utils.showToast("下载失败");
				break;
			}
		}
	};
	/**
	 * Comment count passed to the comment screen. It stays "0" until onResume's fetch succeeds,
	 * and a failed fetch keeps the previous value.
	 */
	String total = "0";

	private List getDataFromNet(final String id, String n_mark)
			throws Exception {
		List<Listitem> list = null;
		// The cache key joins the gallery id and the mark with an underscore. A null, empty or
		// "null" result counts as a cache miss.
		String result_js = DNDataSource.list_FromDB(id + "_" + n_mark, 0,
				1000, n_mark);
		this.start_time = new Date();// 计算开始时间
		if (result_js == null || "".equals(result_js)
				|| "null".equals(result_js)) {
			// 否则缓存里没有数据 从网络获取数据
			String infoUrl = Urls.draw_content_url;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("gid", id));
			// On a miss the gallery is fetched with the id sent as "gid". An empty or "null" reply
			// leaves list null, which initData reports as no data.
			result_js = MySSLSocketFactory.getinfo(infoUrl, param);
			if (result_js == null || "".equals(result_js)
					|| "null".equals(result_js)) {

			} else {
				// Single quotes become the typographic ‘ before parsing and storing, so the text
				// stored and shown carries no plain apostrophe.
				result_js = result_js.replaceAll("'", "‘");
				this.time = new SetApptime(this.start_time, "article", id,
						"net");
				Data data = parseJson(result_js, id);
				// 最后存数据
				if (data != null && data.list != null && data.list.size() > 0) {
					// The raw JSON is stored only when it parsed to at least one picture, so an
					// empty reply is fetched again next time.
					db.insert(id + "_" + n_mark + "0", result_js, id + "_"
							+ n_mark);
				}
				// parseJson returns null for an empty array, which initData reports as 1007.
				list = data == null ? null : data.list;
			}
		} else {
			Data d = parseJson(result_js, id);
			// The timing record notes whether the data came from the cache or the network; onPause
			// and onDestroy later close it.
			this.time = new SetApptime(this.start_time, "article", id, "cache");
			list = d.list;
		}
		return list;
	}

	/**
	 * Builds one Listitem per array element and tags each with type, the gallery id. Returns null
	 * rather than an empty Data when the array is empty.
	 */
	public Data parseJson(String jsonstr, String type) throws Exception {
		Data d = new Data();
		JSONArray ja = new JSONArray(jsonstr);
		List<Listitem> list = new ArrayList<Listitem>();
		int count = ja.length();
		for (int i = 0; i < count; i++) {
			Listitem item = new Listitem();
			JSONObject jsonObj = ja.getJSONObject(i);
			item.sa = type;
			// "icon" is required. A missing key throws a JSONException out of this method, which
			// initData turns into code 1007.
			item.icon = jsonObj.getString("icon");
			// The other fields are optional. If one of them fails, the catch keeps the fields
			// already read and the item is still added.
			try {
				// 拼凑主题的信息
				if (jsonObj.has("id"))
					item.nid = jsonObj.getString("id");
				else
					item.nid = type;
				if (jsonObj.has("title"))
					item.title = jsonObj.getString("title").replaceAll("'",
							"‘");
				if (jsonObj.has("des"))
					item.des = jsonObj.getString("des").replaceAll("'",
							"‘");
				if (jsonObj.has("adddate")) {
					item.u_date = jsonObj.getString("adddate");
				}
				if (jsonObj.has("author"))
					item.author = jsonObj.getString("author").replaceAll("'",
							"‘");
			} catch (Exception e) {
			}
			item.getMark();
			list.add(item);
		}
		if (list.size() > 0) {
			d.list = list;
		} else
			d = null;
		return d;
	}

	@Override
	public void changeIndex(int currents) {
		try {
			if (pics != null) {
				des_index.setText("" + (currents + 1) + "/" + pics.size());
				Listitem pic = pics.get(currents);
				current_image = pic;
				if (pic.des != null && !pic.des.equals("null"))
					des_content.setText(pic.des);
				else
					des_content.setText(" ");
				if (pic.title != null && !pic.title.equals("null"))
					des_title.setText(pic.title);
				else
					des_title.setText("");
			}
			this.currents = currents;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only while the bars are hidden, the indicator slides one slot left, from length*currents to
	 * length*(currents-1), over 500 ms starting 100 ms in. It then fades out over 400 ms from 500
	 * ms, and both parts keep their end state.
	 */
	private void startLeftMove(int currents) {
		if(isFullScreen){
		AnimationSet animSet = new AnimationSet(false);
		indicator.setVisibility(View.VISIBLE);
		Animation alpha = new AlphaAnimation(1, 0);
		alpha.setStartOffset(500);
		alpha.setDuration(400);
		animSet.addAnimation(alpha);
		Animation left_move = new TranslateAnimation(length * currents, length
				* (currents - 1), 0, 0);
		left_move.setStartOffset(100);
		left_move.setDuration(500);
		left_move.setFillAfter(true);
		animSet.addAnimation(left_move);
		animSet.setFillAfter(true);
		indicator.startAnimation(animSet);}
	}

	/**
	 * Mirror of startLeftMove: it slides the indicator one slot right, to length*(currents+1),
	 * with the same timing and fade.
	 */
	private void startRightMove(int currents) {
		if(isFullScreen){
		AnimationSet animSet = new AnimationSet(false);
		indicator.setVisibility(View.VISIBLE);
		Animation alpha = new AlphaAnimation(1, 0);
		alpha.setStartOffset(500);
		alpha.setDuration(400);
		animSet.addAnimation(alpha);
		Animation right_move = new TranslateAnimation(length * currents, length
				* (currents + 1), 0, 0);
		right_move.setStartOffset(100);
		right_move.setDuration(500);
		right_move.setFillAfter(true);
		animSet.addAnimation(right_move);
		animSet.setFillAfter(true);
		indicator.startAnimation(animSet);}
	}

	/**
	 * Toggles full-screen mode based on whether the bottom bar is gone, with a short vibration on
	 * each tap. Both directions use 500 ms slides measured against each view's own size.
	 */
	public void hidetitle() {
		vibrator.vibrate(30);
		if (bottom_bar.getVisibility() == View.GONE) {
			if (hasBottonAnimation) {
				Animation bottomAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				bottomAnim.setDuration(500);
				bottom_bar.setAnimation(bottomAnim);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if (hasTopAnimation) {
				Animation topAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				topAnim.setDuration(500);
				topAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the bars come back, the menu layout is made visible only once its
						// slide-in ends. When they hide, it is made invisible at once while its
						// slide-out plays.
						pathButton.path_layout.setVisibility(View.VISIBLE);
					}
				});
				pathButton.path_layout.setAnimation(topAnim);
			}
			isFullScreen = false;

		} else {
			if (hasBottonAnimation) {
				// The bar is hidden before and after the animation is attached, so it ends GONE
				// and hidetitle's next call takes the show branch.
				bottom_bar.setVisibility(View.GONE);
				Animation bottomAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				bottomAnim.setDuration(500);
				bottom_bar.setAnimation(bottomAnim);
				bottom_bar.setVisibility(View.GONE);
			}
			if (hasTopAnimation) {
				Animation topAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				topAnim.setDuration(500);
				pathButton.path_layout.setAnimation(topAnim);
				pathButton.path_layout.setVisibility(View.INVISIBLE);
			}
			isFullScreen = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The comment count is fetched off the main thread each time the screen resumes, so total
		// is fresh when the comment button is used.
		new Thread() {
			public void run() {
				try {
					total = getCommentCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Asks the app API for action "commentcount" with the item id and returns the "count" field of
	 * the reply. A missing field or a non-JSON reply throws to the caller.
	 */
	public String getCommentCount() throws Exception {
		String count_url = Urls.app_api;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));

		String strs = MySSLSocketFactory.getinfo(count_url, param);
		JSONObject object = new JSONObject(strs);
		return object.getString("count");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the reading-time record only if getDataFromNet created one. The last argument is
		// "1" here and "0" in onDestroy.
		if (this.time != null)
			this.time.up_end_time(this.start_time, new Date(), mCurrentItem.nid,
					"1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.time != null)
			this.time.up_end_time(this.start_time, new Date(), mCurrentItem.nid,
					"0");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity and reports the key as handled. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setCheckedId(int checkedId) {
		switch (checkedId) {
		case 0:
			// 评论
			Intent intent = new Intent();
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		case 1:
			if (!Utils.isNetworkAvailable(PicInfoActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			if (pics != null) {
				String[] way_str = getResources().getStringArray(
						com.ellavel.wb.R.array.article_list_name);
				new AlertDialog.Builder(this).setTitle("分享方式")
						.setItems(way_str, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String shortURl = null;
								if (pics != null
										&& pics.get(currents).title != null
										&& !"".equals(pics.get(currents).title)
										&& !"null".equals(pics.get(currents).title)) {
									shortURl = pics.get(currents).title;
								} else {
									shortURl = mCurrentItem.title;
								}
								String sname = getResources().getStringArray(
										com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
								// Targets whose name starts with "wx" go through the IWXAPI
								// client. Exactly "wx" shares to a single chat, and any other "wx"
								// name shares to the timeline, which needs a high enough API
								// version.
								if (sname.startsWith("wx")) {
									if (!api.isWXAppInstalled()) {
										new AlertDialog.Builder(
												PicInfoActivity.this)
												.setTitle("提示")
												.setMessage("尚未安装“微信”，无法使用此功能")
												.setPositiveButton(
														"现在安装",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																try {
																	// If the app is missing, this offers a market search
																	// intent. Any failure to start it, such as no market
																	// app, is printed, and the dialog is still
																	// dismissed.
																	Uri uri = Uri
																			.parse("market://search?q="
																					+ "腾讯微信"); // 直接搜索应用引用的关键字
																	Intent it = new Intent(
																			Intent.ACTION_VIEW,
																			uri);
																	startActivity(it);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																dialog.dismiss();
															}
														})
												.setNegativeButton("取消", null)
												.show();
									} else {
										if (sname.equals("wx")) {
											weixin_type = WEIXIN_ONE;
										} else {
											weixin_type = WEIXIN_QUAN;
											if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
												Utils.showToast("微信版本过低，暂时不支持分享到朋友圈");
												return;
											}
										}
										// An empty short URL asks weibo_get_shortid to report back
										// through wxHandler; otherwise the thumbnail is built and
										// sent right away.
										if ("".equals(shortURl)) {
											try {
												WeiboShareDao.weibo_get_shortid(mCurrentItem.nid,
														wxHandler);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											sendToWeixin();
										}
									}
								} else if (!"yj".equals(sname)) {
									Intent i = new Intent();
									i.setAction(getResources().getString(
											com.ellavel.wb.R.string.activity_share));
									i.putExtra("sname", sname);
									i.putExtra("shorturl",
											shortURl == null ? "" : shortURl);
									i.putExtra("aid", mCurrentItem.nid);
									i.putExtra("title", mCurrentItem.title);
									i.putExtra("picurl",
											pics.get(currents).icon == null ? ""
													: pics.get(currents).icon);
									i.putExtra("comment", mCurrentItem.des);
									startActivity(i);
								}
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		case 2:
			if (current_image != null) {
				Bitmap bt = mImageWorker.mImageCache
						.getBitmapFromMemCache(Urls.main + current_image.icon);
				if (bt == null)
					bt = mImageWorker.getImageCache()
							.getBitmapFromDiskCache(
									Urls.main + current_image.icon);
				if (bt == null) {
					Utils.showToast(com.ellavel.wb.R.string.draw_load_toast);
					return;
				}
				Utils.showProcessDialog(this, com.ellavel.wb.R.string.draw_load_down);
				FileUtils.writeToFile(bt, current_image.icon);
			}
			break;
		case 3:
			// 收藏
			if (db.counts("listitemfa",
					"nid='" + escapeSqlString(mCurrentItem.nid) + "' and show_type='1'") > 0) {
				db.delete(
						"listitemfa",
						"n_mark=? and show_type=?", new String[] {
								mCurrentItem.n_mark, "1" });
				Utils.showToast("已取消收藏");
				pathButton.drawableIds[3][1] = com.ellavel.bjqnzk.R.drawable.path_btn_unfav;
				pathButton.drawableIds[3][0] = com.ellavel.bjqnzk.R.drawable.path_btn_unfav;
			} else {
				try {
					// show_type "1" marks the row as a favourite, and it is set before the insert
					// so the stored object carries it.
					mCurrentItem.show_type = "1";
					db.insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
				pathButton.drawableIds[3][1] = com.ellavel.bjqnzk.R.drawable.path_btn_faved;
				pathButton.drawableIds[3][0] = com.ellavel.bjqnzk.R.drawable.path_btn_faved;
			}
			pathButton.setIamges();
			break;
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page count captured at construction. getItem reads the static pics, so both must
		 * describe the same list.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			Listitem li = pics.get(position);
			// Each page gets a fragment that loads Urls.main plus the icon path, the same key the
			// download code looks up in the caches.
			return PicDetailFragment.newInstance(Urls.main + li.icon,
					mViewPager, PicInfoActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PicDetailFragment fragment = (PicDetailFragment) object;
			// The fragment's pending image work is cancelled before the base class removes it. An
			// exception from the removal is printed instead of crashing the pager.
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a thumbnail on a worker thread and posts it to wxHandler as code 1001. A relative
	 * icon path is turned into a full URL; an icon that is empty, "null" or starts with "http"
	 * leaves path empty, and the launcher icon is used instead.
	 */
	public void sendToWeixin() {
		new Thread() {
			public void run() {
				String path = "";
				if (pics.get(currents).icon != null
						&& !"".equals(pics.get(currents).icon)
						&& !"null".equals(pics.get(currents).icon)
						&& !pics.get(currents).icon.startsWith("http"))
					path = Urls.main + pics.get(currents).icon;
				Bitmap bm = null;
				if (!("".equals(path))) {
					String filename = FileUtils
							.converPathToName(path);
					// A copy saved under the sd path's image folder, named by converPathToName, is
					// used first; otherwise the image is downloaded, and the stream is closed by
					// try-with-resources.
					if (FileUtils
							.isFileExist("image/" + filename)) {
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + filename);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try (InputStream in = new URL(path).openStream()) {
							Drawable drawrable = Drawable.createFromStream(
									in, "image.png");
							if (drawrable != null)
								bm = ((BitmapDrawable) drawrable).getBitmap();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 缩略图超过 32KB 时按比例缩小
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] needsBts = baos.toByteArray();
						// The size in KB uses integer division, then the image is scaled down by
						// sqrt(mid/32) on each side. For example, 128 KB gives a ratio of 4, so
						// width and height are halved, a quarter of the pixels. If bm is null,
						// compress throws into the catch and the message carries null, so no
						// thumbnail is set.
						double mid = needsBts.length / 1024;
						if (mid > 32.0) {
							double i = mid / 32.0;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(i),
									bm.getHeight() / Math.sqrt(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							com.ellavel.wb.R.drawable.ic_launcher);
				}
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Created on the main thread, so the send happens there. 1001 sends the page, 10014 restarts
	 * sendToWeixin, and 10002 shows a failure toast. Its codes are separate from mHandler's even
	 * where the numbers match.
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				WXWebpageObject webpage = new WXWebpageObject();
				String url = Urls.main
						+ (pics.get(currents).icon);
				// The shared link is the picture's full URL with surrounding whitespace trimmed,
				// while the title and description come from the list item rather than the picture.
				webpage.webpageUrl = url.trim();
				WXMediaMessage wxmsg = new WXMediaMessage(webpage);
				wxmsg.title = mCurrentItem.title;
				wxmsg.description = mCurrentItem.des;
				if (msg.obj != null)
					wxmsg.setThumbImage((Bitmap) msg.obj);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("image");
				req.message = wxmsg;
				req.scene = weixin_type == WEIXIN_QUAN ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} else if (msg.what == 10014) {
				sendToWeixin();
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Makes a transaction tag from the type plus the current time in milliseconds, for example
	 * "image" followed by the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, turning a'b into
	 * a''b. Null is returned unchanged.
	 */
	private static String escapeSqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Scales each axis on its own. For example, an 800x600 bitmap sized to 400 by 300 gets factors
	 * 0.5 and 0.5, and createBitmap with filtering on draws the whole source through that matrix.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}
}
