package com.ellavel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.ui.PicInfoActivity;
import com.ellavel.zoom.GestureImageView;

/**
 * One picture of the picture viewer; a move to another page tells mActivity its index.
 */
public class PicDetailFragment extends Fragment {
	/**
	 * Shared by every page and set from outside; it must be set before the pager moves, because
	 * onPageSelected calls it directly.
	 */
	public static GestureImageView.OnPageChangeCallback mActivity;
	public static ImageDetailViewPager mPager;
	/**
	 * One listener for all pages, so each newInstance sets the same object on the pager again
	 * rather than adding another.
	 */
	private static ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			mActivity.changeIndex(index);
		}
	};

	/**
	 * activity is not used.
	 */
	public static PicDetailFragment newInstance(String url, ImageDetailViewPager pager, Activity activity) {
		PicDetailFragment f = new PicDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		pager.setOnPageChangeListener(pageListener);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GestureImageView image = new GestureImageView(getActivity());
		// PicInfoActivity.mImageWorker must be set before a page's view is made; the worker shows
		// only the last address asked for this view.
		PicInfoActivity.mImageWorker.loadImage(getArguments().getString("url"), image);
		return image;
	}

	/**
	 * Nothing runs for a page once it is gone: a picture that arrives late is set only on its own
	 * view.
	 */
	public void cancelWork() {
	}
}
