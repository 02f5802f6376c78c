/*
 * Generic base for list fragments that load paged list data from a local DB cache and the network,
 * report progress to mHandler as numeric message codes, and render rows through the inner
 * ListAdapter, which can carry a head row and an ad row. initData runs on its own thread and shows
 * cached page 0 before replacing it with network page 0, while loadMore and reFlush fetch on
 * whatever thread calls them. Every loader snapshots mOldtype and drops its result if the type
 * changed during the fetch. Subclasses supply the row views and must set mHandler and
 * mlistAdapter.
 */
package com.ellavel.basefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.controll.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.JsonParser;
import com.ellavel.entity.AdType;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "NewApi" })
public abstract class BaseFragment<T> extends Fragment {

	// Each key is suffixed with getId() so several of these fragments in one activity keep
	// separate saved state.
	private final static String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private final static String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private final static String KEY_CONTENT_HEADTYPE = "SinglerListFragment:headtype";
	private final static String KEY_CONTENT_HEADOBJ = "SinglerListFragment:headobj";
	// Overwritten from R.integer.mleng in onCreateView, so 20 applies only before the view exists;
	// it is the page size for every DB and network fetch.
	public int mLength = 20;// 每次显示的条数
	// 距离底部还有多少条时掉用加载更多
	public int mFooter_limit = mLength;
	/** 当前请求的标记 **/
	public String mOldtype = "";
	// A "FAV_TAG" prefix here turns off ads and head-row rendering and makes resumeAction reload
	// the list from scratch.
	public String mParttype = "";
	/** 是否正在加载中 **/
	public boolean isloading = false;
	public Context mContext;
	// Never assigned here and must be set before any load; codes sent are 1001 (cached or later
	// page), 1011 (first network page), 1002 (nothing more), 1004 (non-JSON error) and 1007
	// (JSONException, text in obj).
	public Handler mHandler;

	// Index of the next page; 0 means only the first page is showing.
	public int mPage;

	// Holds only the most recent page fetched, since loadMore replaces it with each new page.
	public Data mData;
	// Copied from Data.headtype in fillHead; getView uses it to choose which getListHeadview
	// overload builds row 0.
	public int mHeadType = -1; // 0 为全部都是一个item 结构 1为非全部一个item结构 或者没
	public Object headobj; // head不是listitem类时的头对象，配合headtype标记
	public int ad_type = 3;// 广告类型
	public int ad_pos = 1;// 广告位置
	public ClientShowAd clientad;// 广告类
	public boolean isShowAD = true;

	// Set by subclasses; resumeAction does nothing while it is null.
	public BaseFragment<T>.ListAdapter mlistAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// Saved state is read back only when initType has not already set a parttype, so a fresh
		// initType call wins.
		if (mParttype == null || mParttype.equals("")) {
			if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE + this.getId())) {
				mParttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + this.getId());
				mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + this.getId());
				mHeadType = savedInstanceState.getInt(KEY_CONTENT_HEADTYPE + this.getId());
				headobj = savedInstanceState.getSerializable(KEY_CONTENT_HEADOBJ + this.getId());
			}
		}
		mContext = inflater.getContext();
		mLength = mContext.getResources().getInteger(R.integer.mleng);
		mFooter_limit = mLength;
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE + this.getId(), mParttype);
		outState.putString(KEY_CONTENT_OLDTYPE + this.getId(), mOldtype);
		outState.putInt(KEY_CONTENT_HEADTYPE + this.getId(), mHeadType);
		// The cast throws ClassCastException unless headobj is Serializable or null.
		outState.putSerializable(KEY_CONTENT_HEADOBJ + this.getId(), (Serializable) headobj);
	}

	@Override
	public void onDestroy() {
		headobj = null;
		super.onDestroy();
	}

	public void initType(String type, String parttype) {
		mOldtype = type;
		mParttype = parttype;
	}

	public abstract void findView();

	public abstract void addListener();

	public View getListHeadview(Object object, int headtype) {
		return null;
	}

	public abstract View getListHeadview(T t);

	public abstract View getListItemview(View view, T t, int mposition);

	public abstract void update();

	public void fillAd(AdAdapter adAdapter) {
		// Ads are requested only while page 0 is showing and never for favourites; the
		// ClientShowAd is created once and reused, and this adapter is passed as its AdAdapter
		// target.
		if (mPage == 0 && isShowAD && !mParttype.startsWith("FAV_TAG") && !mOldtype.startsWith("FAV_TAG")) {
			if (clientad == null)
				clientad = new ClientShowAd();
			clientad.showAdFIXED(mContext, ad_type, adAdapter, "");
		}
	}

	public void fillHead() {
		if (mData == null || mData.list == null)
			return;
		// Type 0 means obj is itself a Listitem and becomes row 0; otherwise obj is kept in
		// headobj and a blank Listitem marked ishead fills row 0, so getView routes position 0 to
		// getListHeadview(headobj, mHeadType).
		if (mData.headtype != -1) {// 当有头项时
			mHeadType = mData.headtype;
			if (mData.headtype == 0) {
				Listitem li = (Listitem) mData.obj;
				li.ishead = "true";
				mData.list.add(0, li);
			} else {
				headobj = mData.obj;
				Listitem li = new Listitem();
				li.ishead = "true";
				mData.list.add(0, li);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The page is reset before the thread starts, so a loadMore issued meanwhile sees page 0.
		mPage = 0;
		new Thread() {
			String old = "";

			@Override
			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					// Cached page 0 is shown first with 1001, so the list appears before the
					// network answers.
					Data olddata = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (olddata != null && olddata.list != null && olddata.list.size() > 0) {
						mData = olddata;
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					Data newdata = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mParttype);
					// A call to initType during the fetch changes mOldtype, and the outdated
					// result is then dropped.
					if (!mOldtype.equals(old)) {// 当新数据下载完毕时判断当前页面的oldtype与下载数据相应的oldtype是否
												// 相同，不相同不操作
						return;
					}
					mData = newdata;
					fillHead();
					onDataLoadComplete(mData, true);
				} catch (Exception e) {
					// When the network fails after cached data was shown, mData keeps the cached
					// page.
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	}

	/**
	 * 加载数据出错时调用
	 * 
	 * @param exc
	 */
	public void onDataError(Exception exc) {
		exc.printStackTrace();
		Message msg = new Message();
		if (exc instanceof JSONException) {// 数据解析出错 输出相关提示
			msg.what = 1007;
			// JSON messages containing "cannot be converted" or "End of input" become the
			// localized data_type_error text, and other JSON messages are passed as they are;
			// isloading is not reset here.
			if (exc.getMessage() != null
					&& (exc.getMessage().indexOf("cannot be converted") != -1 || exc.getMessage().indexOf(
							"End of input") != -1))
				msg.obj = this.mContext.getResources().getString(R.string.data_type_error);
			else
				msg.obj = exc.getMessage();
			mHandler.sendMessage(msg);
		} else {// 网络出错
			msg.what = 1004;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载完数据时调用
	 * 
	 * @param data
	 */
	public void onDataLoadComplete(Data data, boolean isfirst) {
		// A null result sends 1002 only; otherwise 1011 or 1001 is sent, followed by 1002 and a
		// cleared isloading when loadmorestate is 0, and isloading is cleared here only in those
		// two cases.
		if (data == null || data.list == null) {
			mHandler.sendEmptyMessage(1002);
			isloading = false;
		} else {
			if (isfirst) {
				mHandler.sendEmptyMessage(1011);
			} else {
				mHandler.sendEmptyMessage(1001);
			}
			if (data.loadmorestate == 0) {
				isloading = false;
				mHandler.sendEmptyMessage(1002);
			}
		}
	}

	/**
	 * 上拉加载更多时调用
	 */
	public void loadMore() {
		// The first call asks for page 1 because page 0 is already shown. Example with mLength 20:
		// a DB page of 20 rows is shown without a network call and mPage becomes 2; a DB page of
		// 12 rows goes to the network if one is available.
		if (mPage == 0) {
			mPage++;
		}
		isloading = true;
		String old = mOldtype;
		try {
			/**首先获取数据库中的数据 **/
			Data d = getDataFromDB(mOldtype, mPage, mLength, mParttype);
			/** 取得数据库中的数据不少于mLength(length)的则显示，小于则连网 **/

			if (d == null || d.list == null || d.list.size() < mLength) {
				// When offline, d keeps the short DB page, which is still shown below if it has
				// any rows.
				if (Utils.isNetworkAvailable(mContext)) {// 有网络时
					d = getDataFromNet(Urls.list_url, mOldtype, mPage, mLength, false, mParttype);
				}

				if (d != null && d.list != null && d.list.size() > 0) {
					if (!mOldtype.equals(old)) {// 当新数据下载完毕时判断当前页面的oldtype与下载数据相应的oldtype是否
						// 相同，不相同不操作
						return;
					}
					mData = d;
					onDataLoadComplete(mData, false);
					mPage++;
				} else {
					isloading = false;
					mHandler.sendEmptyMessage(1002);
				}
			} else {
				// A full cached page is shown with 1001 and no network call, and isloading is left
				// set on this path.
				mData = d;
				mHandler.sendEmptyMessage(1001);
				mPage++;
			}

		} catch (Exception e) {
			onDataError(e);
			isloading = false;
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新时调用
	 */
	public void reFlush() {
		// Refresh always goes to the network and restarts at page 0. Existing mData, which already
		// holds its head row, is kept when the reply is empty, and only 1002 is sent.
		String old = mOldtype;
		try {

			mPage = 0;
			isloading = true;
			// Refresh always fetches page 0 with isfirst true, so the cached pages for this type
			// are replaced.
			Data olddata = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mParttype);
			if (!mOldtype.equals(old)) {// 当新数据下载完毕时判断当前页面的oldtype与下载数据相应的oldtype是否
										// 相同，不相同不操作
				return;
			}
			if (olddata != null && olddata.list != null && olddata.list.size() > 0) {
				mData = olddata;
				fillHead();
			} else
				olddata = null;
			onDataLoadComplete(olddata, true);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// Uses the same code and message mapping as onDataError.
			if (e instanceof JSONException) {// 数据解析出错 输出相关提示
				msg.what = 1007;
				if (e.getMessage() != null
						&& (e.getMessage().indexOf("cannot be converted") != -1 || e.getMessage().indexOf(
								"End of input") != -1))
					msg.obj = this.mContext.getResources().getString(R.string.data_type_error);
				else
					msg.obj = e.getMessage();
				mHandler.sendMessage(msg);
			} else {// 网络出错
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		} finally {
			isloading = false;
		}
	}

	/**
	 * 从网络上获取数据
	 * 
	 * @param url
	 *            接口地址
	 * @param type
	 * @param page
	 * @param count
	 * @return data 获取解析后的数据
	 * @throws Exception
	 */
	public Data getDataFromNet(String url, String type, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		Data data;
		// 如果是收藏
		if (type.startsWith("FAV_TAG")) {
			// Favourites come from DNDataSource.list_Fav with the prefix stripped, skipping the
			// JSON parse and the DB cache.
			data = DNDataSource.list_Fav(type.replace("FAV_TAG", ""), page, count);
			return data;
		}
		String result = DNDataSource.list_FromNET(url, type, page, count, parttype, isfirst);
		data = parseJson(result);
		// Only non-empty results are cached. A first-page fetch first deletes every listinfo row
		// for this type, so older pages don't mix with new ones, and the raw JSON is then stored
		// under type plus page, e.g. "news" page 2 becomes "news2".
		if (data != null && data.list != null && data.list.size() > 0) {
			if (isfirst) {
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { type });
			}
			DBHelper.getDBHelper().insert(type + page, result, type);
		}
		return data;
	}

	/**
	 * 方法可从子类重写，用于扩展以后接口的解析
	 * 
	 * @param result
	 * @return Data 解析完的数据类
	 * @throws Exception
	 */
	public Data parseJson(String result) throws Exception {
		return JsonParser.ParserArticleList(result);
	}

	/**
	 * 从数据库中获取数据
	 * 
	 * @param tempoldtype
	 * @param page
	 * @param count
	 * @return data
	 * @throws Exception
	 */
	public Data getDataFromDB(String tempoldtype, int page, int count, String parttype) throws Exception {
		String result = DNDataSource.list_FromDB(tempoldtype, page, count, parttype);
		// 如果数据库中有 相同链接 的 数据则直接显示
		if (result != null && !"".equals(result) && !"null".equals(result)) {
			return parseJson(result);
		}
		return null;
	}

	@Override
	public void onResume() {
		// The reload or redraw is triggered before super.onResume runs.
		resumeAction();
		super.onResume();
	}

	/**
	 * 恢复时刷新列表，收藏列表重新加载
	 */
	public void resumeAction() {
		if (mlistAdapter != null) {
			// Favourites are reloaded from page 0 on a background thread, while other lists are
			// only redrawn.
			if (mParttype.startsWith("FAV_TAG")) {
				initData();
			} else {
				mlistAdapter.notifyDataSetChanged();
			}
		}
	}

	// Adapts a raw List whose items are cast to T and checked as AdType; AdAdapter lets the ad
	// code insert and remove a shared ad view.
	public class ListAdapter extends BaseAdapter implements AdAdapter {

		// 显示广告位置
		public View adview;
		public List datas;
		String type;

		public ListAdapter(List datas, String listtype) {
			this.datas = datas;
			this.type = listtype;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int mposition, View rowView, ViewGroup parent) {
			T t = (T) datas.get(mposition);
			// 如果是广告类型，返回广告
			AdType a = null;
			if (t instanceof AdType)
				a = (AdType) t;
			// Row 0 flagged ishead is the head: with mHeadType 0 the item itself is passed,
			// otherwise headobj.
			if (a != null && "true".equals(a.ishead) && mposition == 0 && !mParttype.startsWith("FAV_TAG")) {// 当有头项时
				if (mHeadType == 0)
					return getListHeadview(t);
				else
					return getListHeadview(headobj, mHeadType);
			} else if (a != null && adview != null && "true".equals(a.isad) && !mParttype.startsWith("FAV_TAG")) {
				// An ad row whose sa is "home_ad_i" is drawn as an ordinary item; any other ad row
				// returns the single shared adview.
				if ("home_ad_i".equals(a.sa))
					return getListItemview(rowView, t, mposition);
				else
					return adview;
			} else {
				// A recycled FrameLayout or WebView is passed as null, so getListItemview builds a
				// fresh row instead of reusing it.
				if (rowView instanceof FrameLayout || rowView instanceof WebView)
					rowView = null;

				return getListItemview(rowView, t, mposition);
			}
		}

		@Override
		public void setAdview(View adview) {
			// Nothing happens unless the first item is an AdType.
			if (datas == null || datas.size() == 0 || !(datas.get(0) instanceof AdType))
				return;

			// With a head row the placeholder goes after it, e.g. [head, a, b] becomes [head, ad,
			// a, b], and it is skipped when the head is the only row; without a head it goes
			// first.
			if ("true".equals(((AdType) datas.get(0)).ishead)) {// 有头
				if (datas != null && datas.size() > 1 && datas.get(1) != null) {
					Listitem newsa = new Listitem();
					newsa.isad = "true";
					datas.add(1, newsa);
				}
			} else {
				if (datas != null && datas.get(0) != null) {
					Listitem newsa = new Listitem();
					newsa.isad = "true";
					datas.add(0, newsa);
				}
			}
			this.adview = adview;
			notifyDataSetChanged();
		}

		@Override
		public void remove() {
			// Only the first ad placeholder is removed, and every item checked before it is cast
			// to AdType, so a non-AdType item there throws ClassCastException.
			int count = datas.size();
			for (int i = 0; i < count; i++) {
				AdType ad = (AdType) datas.get(i);
				if ("true".equals(ad.isad)) {
					datas.remove(i);
					break;
				}
			}
			this.adview = null;
			notifyDataSetChanged();
		}

		/**
		 * The parameter shadows the field; items are appended to the list already held, and
		 * nothing is added when that list is null, though notifyDataSetChanged still runs.
		 */
		public void addDatas(List datas) {
			if (this.datas != null)
				this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}
}
