/*
 * Builds a paged list on the adapter, data, handler and isloading flag it shares with
 * BaseFragment. The handler created here turns message codes into list changes and footer text on
 * the main thread: 1011 replaces the adapter and fills the ad, 1001 appends a page or creates the
 * first adapter, 1002 marks the end, and 1004 and 1007 show errors. Scrolling to the last row or
 * tapping the footer calls startLoadMore, and tapping the header runs reFlush; both are guarded by
 * isloading.
 */
package com.ellavel.basefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.controll.R;
import com.ellavel.loadimage.Utils;

/**
 * A list with a refresh control at the top and a load-more footer: reaching the end, or a tap on
 * the footer, loads the next page; a tap on the refresh control reloads the first.
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	public ListView mListview;
	public FrameLayout.LayoutParams mHead_Layout;
	public LinearLayout.LayoutParams mIcon_Layout;
	TextView mRefresh, mFooter;
	/**
	 * Set by 1002 to stop scroll-triggered loads; a footer tap clears it so the user can try
	 * again.
	 */
	boolean mNoMore = false;

	public abstract boolean dealClick(T t, int position);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		super.onCreateView(inflater, containers, savedInstanceState);
		// Cleared so that the first 1001 message of this view creates a new adapter instead of
		// appending to an old one.
		mlistAdapter = null;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message first resets both controls to their idle text, and the cases below
				// override it only when they need other text.
				mRefresh.setText("点击刷新");
				mFooter.setText("点击加载更多");
				switch (msg.what) {
				case 1011:
					mNoMore = false;
					mlistAdapter = new ListAdapter(mData.list, mOldtype);
					mListview.setAdapter(mlistAdapter);
					fillAd(mlistAdapter);
					break;
				case 1001:
					if (mlistAdapter == null) {
						mlistAdapter = new ListAdapter(mData.list, mOldtype);
						mListview.setAdapter(mlistAdapter);
					} else {
						mlistAdapter.addDatas(mData.list);
					}
					break;
				case 1002:
					mNoMore = true;
					mFooter.setText("没有更多了");
					break;
				case 1004:
					mFooter.setText("网络错误，点击重试");
					Utils.showToast(R.string.network_error);
					break;
				case 1007:
					mFooter.setText((String) msg.obj);
					Utils.showToast((String) msg.obj);
					break;
				}
			}
		};
		mListview = new ListView(mContext) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// The last position is the footer, because getCount includes the header and
				// footer, so this fires on every scroll change while the footer shows;
				// startLoadMore's guards keep it to one load at a time.
				if (getLastVisiblePosition() >= getCount() - 1)
					startLoadMore();
			}
		};
		findView();
		addListener();
		initData();
		return mListview;
	}

	public void findView() {
		mRefresh = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_control, null);
		mRefresh.setText("正在加载...");
		mFooter = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_control, null);
		mListview.addHeaderView(mRefresh);
		mListview.addFooterView(mFooter);
	}

	public void addListener() {
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is shared with startLoadMore, so a refresh is refused while a page
				// loads, and the reverse.
				if (isloading)
					return;
				isloading = true;
				mRefresh.setText("正在刷新...");
				new Thread() {
					public void run() {
						reFlush();
					}
				}.start();
			}
		});
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoMore = false;
				startLoadMore();
			}
		});
	}

	/**
	 * Loads the next page on a thread, once at a time; the flag is cleared after its rows are
	 * shown.
	 */
	void startLoadMore() {
		// Nothing loads before a first page has made an adapter, during another load, or after the
		// end was reached.
		if (mlistAdapter == null || isloading || mNoMore)
			return;
		isloading = true;
		mFooter.setText("加载中...");
		new Thread() {
			public void run() {
				loadMore();
				// Posted through the handler so the flag is cleared on the main thread, after any
				// messages loadMore sent earlier in the queue have been handled.
				mHandler.post(new Runnable() {
					public void run() {
						isloading = false;
					}
				});
			}
		}.start();
	}

	@Override
	public void update() {
		if (mlistAdapter != null)
			mlistAdapter.notifyDataSetChanged();
	}
}
