/*
 * Shows one article from a list passed in the intent inside a fragment, and offers comment, share
 * and favourite actions from both a title bar and a PathButton menu. initFragment removes an
 * advertising entry from the list, corrects the position and sets the favourite icon from the
 * listitemfa table. things and setCheckedId act on mCurrentItem, which is inherited from
 * BaseArticleActivity along with the share state shorturl, picurl, api and wxHandler. onResume
 * refreshes the comment count on a worker thread and writes it to the title bar through Utils.h.
 * Favourite lookups match rows by n_mark.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.AraticleFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.PathButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ArticleActivity extends BaseArticleActivity implements
		ImageDetailViewPager.OnViewListener, PathButton.onCheckedId {
	View fav_btn;
	AraticleFragment mCurrentFrag = null;
	Fragment frag = null;
	int position = 0;
	/**
	 * Slide animations for the top and bottom bars, with distances relative to each view's own
	 * height; their durations are set in initFragment.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
	TranslateAnimation top_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
	TranslateAnimation botton_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
	TranslateAnimation botton_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

	private PathButton pathButton;
	List<Listitem> items;
	/**
	 * Comment count as text; it stays "0" until the fetch in onResume succeeds, and it is passed
	 * as the count extra to the comment list.
	 */
	String total = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		initFragment();

		// Both ads are shown 4 seconds after creation, posted through the shared handler Utils.h.
		Utils.h.postDelayed(new Runnable() {
			public void run() {
				new ClientShowAd().showAdPOP_UP(ArticleActivity.this,
						6, "");
				new ClientShowAd().showAdFIXED_Out(ArticleActivity.this,
						5, "");
			};
		}, 4000);
	}

	public void initFragment() {
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);
		position = getIntent().getIntExtra("position", 0);
		// ShareApplication.items receives the same list reference, so removing the ad entry below
		// changes the shared list too.
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		ShareApplication.items = items;
		// mCurrentItem is taken before the ad entry is removed, so it is the item at the position
		// the caller passed.
		mCurrentItem = items.get(position);
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// indexOf and remove find the entry through Listitem.equals against this probe whose isad
		// is "true"; List.remove deletes only the first match.
		int adindex = items.indexOf(aditem);
		// 移除广告项后修正当前位置
		if (items.remove(aditem)) {
			// Example: with the ad at index 2 and position 5, the article moves to index 4 after
			// removal, so position drops by one; an ad after the position leaves it unchanged.
			if (adindex < position) {
				position -= 1;
			}
		}
		// A fragment tagged article_activity can already exist when the activity is recreated; it
		// is reused rather than added a second time.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"article_activity");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			mCurrentFrag = (AraticleFragment) findresult;
		}
		if (mCurrentFrag == null) {
			mCurrentFrag = AraticleFragment.newInstance(position, null, this);
			mCurrentFrag.setMlistener(this);
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = mCurrentFrag;
		if (!frag.isAdded())
			fragmentTransaction.add(R.id.part_content, frag, "article_activity");
		fragmentTransaction.commit();
		fav_btn = findViewById(R.id.title_fav);
		DBHelper db = DBHelper.getDBHelper();
		int[][] draws;
		// The initial favourite icon matches on n_mark, as the toggles do.
		if (db.counts("listitemfa", "n_mark='" + escapeSql(mCurrentItem.n_mark) + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
			// setCheckedId treats ids 0, 1 and 2 as comment, share and favourite, and row 2 is the
			// one it rewrites when the favourite state changes; each pair holds the same drawable.
			draws = new int[][] { { R.drawable.path_btn_comment,
					R.drawable.path_btn_comment },
					{ R.drawable.path_btn_share, R.drawable.path_btn_share },
					{ R.drawable.path_btn_faved, R.drawable.path_btn_faved } };
		} else {
			draws = new int[][] { { R.drawable.path_btn_comment,
					R.drawable.path_btn_comment },
					{ R.drawable.path_btn_share, R.drawable.path_btn_share },
					{ R.drawable.path_btn_unfav, R.drawable.path_btn_unfav } };
		}
		pathButton = new PathButton(ArticleActivity.this, draws.length, false,
				draws);
		pathButton.creadtCheckedId(ArticleActivity.this);
		pathButton.initialButton(0);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_fav:
			DBHelper db = DBHelper.getDBHelper();
			// The existence check builds a quoted literal through escapeSql, while delete passes
			// n_mark as a bound argument, so both match the same rows.
			if (db.counts("listitemfa", "n_mark='" + escapeSql(mCurrentItem.n_mark) + "'") > 0) {
				db.delete("listitemfa", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				view.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					// show_type is set on mCurrentItem itself before the insert, so the item keeps
					// "0" afterwards.
					mCurrentItem.show_type = "0";
					db.insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
					view.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_comment:
			// 评论跳转到“文章评论列表”
			Intent intent = new Intent();
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		case R.id.title_share:
			if (!Utils.isNetworkAvailable(ArticleActivity.this)) {
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				return;
			}

			DBHelper db2 = DBHelper.getDBHelper();
			// Cached share data for this article replaces shorturl and picurl when a readitem row
			// exists; otherwise the inherited values stay as they were.
			if (db2.counts("readitem", "n_mark='" + escapeSql(mCurrentItem.n_mark) + "'") > 0) {
				shorturl = db2
						.select("readitem", "shorturl", "n_mark=?",
								new String[] { mCurrentItem.n_mark });
				picurl = db2.select("readitem", "share_image", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
			}
			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setItems(com.ellavel.wb.R.array.article_list_name,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The labels come from article_list_name, but the share code
									// is read from article_wb_list_name_sa at the same index, so
									// both arrays must list targets in the same order.
									String sname = getResources()
											.getStringArray(
													com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
									// Codes starting with wx go to WeChat: exactly wx sends to a
									// friend, and any other wx code sends to the timeline, which
									// needs the installed app's API level to reach
									// TIMELINE_SUPPORTED_VERSION.
									if (sname.startsWith("wx")) {
										if (!api.isWXAppInstalled()) {
											new AlertDialog.Builder(
													ArticleActivity.this)
													.setTitle("提示")
													.setMessage(
															"尚未安装“微信”，无法使用此功能")
													.setPositiveButton(
															"现在安装",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	try {
																		// Opens an app-store search; if no app handles
																		// market links, the exception is printed and the
																		// dialog still closes.
																		Uri uri = Uri
																				.parse("market://search?q=腾讯微信");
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
													.setNegativeButton("取消",
															null).show();
											return;
										}
										if (sname.equals("wx")) {
											weixin_type = PicInfoActivity.WEIXIN_ONE;// 好友
										} else {
											weixin_type = PicInfoActivity.WEIXIN_QUAN;// 朋友圈
											if (api.getWXAppSupportAPI() < PicInfoActivity.TIMELINE_SUPPORTED_VERSION) {
												Utils.showToast("微信版本过低，暂时不支持分享到朋友圈");
												return;
											}
										}
										// An empty short URL is requested first, and the result is
										// delivered to wxHandler; a non-empty value is sent to
										// WeChat directly.
										if ("".equals(shorturl)) {
											try {
												WeiboShareDao
														.weibo_get_shortid(
																mCurrentItem.nid,
																wxHandler);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										} else {
											sendToWeixin();
										}
									} else if ("yj".equals(sname)) {
										shareEmail(shorturl, picurl,
												mCurrentItem.title);
									} else {
										Intent i = new Intent();
										i.setAction(getResources().getString(
												com.ellavel.wb.R.string.activity_share));
										i.putExtra("sname", sname);
										i.putExtra("shorturl", shorturl == null ? ""
												: shorturl);
										i.putExtra("aid", mCurrentItem.nid);
										i.putExtra("title", mCurrentItem.title);
										i.putExtra("picurl", picurl == null ? ""
												: picurl);
										i.putExtra("comment", mCurrentItem.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is refetched on every resume, so a comment posted meanwhile shows on return;
		// the network call stays off the UI thread and only the TextView update is posted back.
		new Thread() {
			public void run() {
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							TextView countview = (TextView) findViewById(R.id.title_comment_num);
							if (TextUtils.isEmpty(total) || "0".equals(total)) {
								countview.setText("0");
							} else {
								// Example: 1000 is shown as is, while 1001 becomes 999+.
								if (Integer.parseInt(total) > 1000) {
									countview.setText("999+");
								} else {
									countview.setText(total);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Posts action commentcount with the article nid to Urls.app_api and returns the count field
	 * of the JSON reply; network or parse errors propagate to onResume, which leaves total
	 * unchanged.
	 */
	public String getCommentCount() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject object = new JSONObject(strs);
		return object.getString("count");
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal: it's becomes it''s.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The viewer's tap, press and swipe callbacks need no action on this screen.
	 */
	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onLongPress() {
	}

	@Override
	public void onRightOption(boolean right) {
	}

	@Override
	public void onLeftOption(boolean left) {
	}

	/**
	 * Menu counterpart of things: 0 opens the comment list, 1 shares and 2 toggles the favourite.
	 */
	@Override
	public void setCheckedId(int checkedId) {
		switch (checkedId) {
		case 0:
			// 评论跳转到“文章评论列表”
			Intent intent = new Intent();
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		case 1:
			if (!Utils.isNetworkAvailable(ArticleActivity.this)) {
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				return;
			}
			DBHelper db2 = DBHelper.getDBHelper();
			if (db2.counts("readitem", "n_mark='" + escapeSql(mCurrentItem.n_mark) + "'") > 0) {
				shorturl = db2
						.select("readitem", "shorturl", "n_mark=?",
								new String[] { mCurrentItem.n_mark });
				picurl = db2.select("readitem", "share_image", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
			}
			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setItems(com.ellavel.wb.R.array.article_list_name,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sname = getResources()
											.getStringArray(
													com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
									// Unlike the title-bar share, only the exact code wx goes to
									// WeChat here, with no timeline version check; other wx codes
									// reach the generic share screen.
									if (sname.equals("wx")) {
										if (!api.isWXAppInstalled()) {
											Utils.showToast("尚未安装“微信”，无法使用此功能。");
											return;
										}
										if ("".equals(shorturl)) {
											try {
												WeiboShareDao
														.weibo_get_shortid(
																mCurrentItem.nid,
																wxHandler);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										} else {
											sendToWeixin();
										}
									} else if ("yj".equals(sname)) {
										shareEmail(shorturl, picurl,
												mCurrentItem.title);
									} else {
										Intent i = new Intent();
										i.setAction(getResources().getString(
												com.ellavel.wb.R.string.activity_share));
										i.putExtra("sname", sname);
										i.putExtra("shorturl", shorturl == null ? ""
												: shorturl);
										i.putExtra("aid", mCurrentItem.nid);
										i.putExtra("title", mCurrentItem.title);
										i.putExtra("picurl", picurl == null ? ""
												: picurl);
										i.putExtra("comment", mCurrentItem.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		case 2:
			DBHelper db = DBHelper.getDBHelper();
			if (db.counts("listitemfa", "n_mark='" + escapeSql(mCurrentItem.n_mark) + "'") > 0) {
				db.delete("listitemfa", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				// Rewriting row 2 of the drawable table and then calling setIamges redraws the
				// favourite button in its new state.
				pathButton.drawableIds[2][0] = R.drawable.path_btn_unfav;
				pathButton.drawableIds[2][1] = R.drawable.path_btn_unfav;
			} else {
				try {
					mCurrentItem.show_type = "0";
					db.insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
				pathButton.drawableIds[2][0] = R.drawable.path_btn_faved;
				pathButton.drawableIds[2][1] = R.drawable.path_btn_faved;
			}
			pathButton.setIamges();
			break;

		default:
			break;
		}
	}
}
