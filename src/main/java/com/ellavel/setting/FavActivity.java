/*
 * Shows favourites in three switchable panes inside R.id.part_content, one per tab of a PathButton
 * set up in initFragment with three normal/selected drawable pairs. The button reports a selected
 * index through setCheckedId, which passes it with the support FragmentManager to changePart.
 * changePart keeps the visible pane in frag and caches one instance per pane. It swaps panes by
 * removing the current fragment and adding the chosen one under a fixed tag, so a later call or a
 * recreated activity can find it again.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.ellavel.fragment.WaterfallPicFragment;
import com.ellavel.sliding.fragments.RedianListFragment;
import com.ellavel.sliding.fragments.TupianListFragment;
import com.ellavel.view.PathButton;

public class FavActivity extends BaseActivity implements PathButton.onCheckedId {
	private PathButton pathButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_fav);

		initFragment();

	}

	public void initFragment() {

		// Each row is one tab, holding its normal drawable and then its selected drawable; the row
		// count, 3, becomes the tab count on the next line.
		int drawables[][] = { { R.drawable.path_btn_xinwen, R.drawable.path_btn_xinwen_selected },
				{ R.drawable.path_btn_tupian, R.drawable.path_btn_tupian_selected },
				{ R.drawable.path_btn_shipin, R.drawable.path_btn_shipin_selected } };

		pathButton = new PathButton(FavActivity.this, drawables.length, true, drawables);
		// Registers this activity as the receiver of setCheckedId calls.
		pathButton.creadtCheckedId(this);
		pathButton.initialButton(0);

	}

	


	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();

	}

	Fragment m_list_frag_1 = null;
	Fragment m_list_frag_2 = null;
	Fragment m_list_frag_3 = null;
	Fragment frag = null;
	Fragment findresult = null;

	/**
	 * Only indices 0, 1 and 2 pick a pane; any other value begins a transaction that is never
	 * committed, so nothing changes.
	 */
	public void changePart(int position, FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		// After a recreate the manager still shows the restored fragment.
		if (frag == null)
			frag = fm.findFragmentById(R.id.part_content);
		if (position == 0) {
			// Looking up by tag first reuses an instance the manager already holds instead of
			// building a second one.
			findresult = fm.findFragmentByTag("2131099751");
			if (findresult != null) {
				m_list_frag_1 = (RedianListFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = RedianListFragment.newInstance("FAV_TAG0", "FAV_TAG");

			}
			if (frag != null) {
				// Removing the old pane in the same transaction as the add keeps one fragment at a
				// time in the container.
				ft.remove(frag);
			}
			frag = m_list_frag_1;
			ft.add(R.id.part_content, frag, "2131099751");
			ft.commit();

		} else if (position == 1) {
			findresult = fm.findFragmentByTag("2131099752");
			if (findresult != null) {
				m_list_frag_2 = (TupianListFragment) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TupianListFragment.newInstance("FAV_TAG1", "FAV_TAG");

			}
			if (frag != null) {
				ft.remove(frag);
			}
			frag = m_list_frag_2;
			ft.add(R.id.part_content, frag, "2131099752");
			ft.commit();

		}else if (position == 2) {
			findresult = fm.findFragmentByTag("2131099753");
			if (findresult != null) {
				m_list_frag_3 = (WaterfallPicFragment) findresult;
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = WaterfallPicFragment.newInstance("FAV_TAG2", "FAV_TAG");

			}
			if (frag != null) {
				ft.remove(frag);
			}
			frag = m_list_frag_3;
			ft.add(R.id.part_content, frag, "2131099753");
			ft.commit();

		}
	}

	@Override
	public void setCheckedId(int checkedId) {
		changePart(checkedId, getSupportFragmentManager());
	}

}
