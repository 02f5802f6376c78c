package com.ellavel.fragment;

import com.ellavel.sliding.fragments.RedianListFragment;

/**
 * The waterfall section: a tap opens the article screen with type "2", the show_type that its
 * favourites are stored and listed under.
 */
public class WaterfallPicFragment extends RedianListFragment {

	public static WaterfallPicFragment newInstance(String type, String partType) {
		WaterfallPicFragment tf = new WaterfallPicFragment();
		tf.initType(type, partType);
		// Set after initType, so "2" holds whatever initType leaves here.
		tf.mArticleType = "2";
		return tf;
	}
}
