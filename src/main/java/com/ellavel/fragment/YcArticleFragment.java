/*
 * Creates pages of this article subtype, handing their setup to AraticleFragment's init with the
 * page position and the pager.
 */
package com.ellavel.fragment;

import android.app.Activity;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * A page of the article pager.
 */
public class YcArticleFragment extends AraticleFragment {

	public static YcArticleFragment newInstance(int position, ImageDetailViewPager pager, Activity activity) {
		return (YcArticleFragment) init(new YcArticleFragment(), position, pager);
	}
}
