package com.ellavel.fragment;

import android.content.Intent;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.sliding.fragments.RedianListFragment;

import java.io.Serializable;

/**
 * The waterfall section: a tap opens the article screen with type "2", the show_type that its
 * favourites are stored and listed under.
 */
public class WaterfallPicFragment extends RedianListFragment {

	public static WaterfallPicFragment newInstance(String type, String partType) {
		WaterfallPicFragment tf = new WaterfallPicFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		if (mlistAdapter == null || item == null)
			return false;
		ShareApplication.items = mlistAdapter.datas;
		Intent intent = new Intent(mContext.getString(com.ellavel.bjqnzk.R.string.activity_anim_article));
		intent.putExtra("item", item);
		intent.putExtra("type", "2");
		intent.putExtra("items", (Serializable) mlistAdapter.datas);
		intent.putExtra("position", mlistAdapter.datas.indexOf(item));
		startActivity(intent);
		return true;
	}
}
