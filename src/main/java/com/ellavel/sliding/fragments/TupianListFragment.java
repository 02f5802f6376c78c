/*
 * Picture list whose taps open the screen resolved from the activity_pic action, passing the
 * tapped item, the whole list and the item's index.
 */
package com.ellavel.sliding.fragments;

import android.content.Intent;

import com.ellavel.entity.Listitem;

import java.io.Serializable;

/**
 * The pictures list: a tap opens the picture viewer.
 */
public class TupianListFragment extends RedianListFragment {

	public static TupianListFragment newInstance(String type, String partType) {
		TupianListFragment tf = new TupianListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// Returns false, opening nothing, before the adapter exists or when there is no item.
		if (mlistAdapter == null || item == null)
			return false;
		Intent intent = new Intent(mContext.getString(com.ellavel.bjqnzk.R.string.activity_pic));
		intent.putExtra("item", item);
		// The cast needs the adapter's list to be Serializable; indexOf on the next line gives -1
		// if the item is not in it.
		intent.putExtra("items", (Serializable) mlistAdapter.datas);
		intent.putExtra("position", mlistAdapter.datas.indexOf(item));
		startActivity(intent);
		return true;
	}
}
