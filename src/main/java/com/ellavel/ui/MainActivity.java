/*
 * Main screen. A three-option path button swaps the fragment in part_content among the news,
 * pictures and waterfall lists, and menu_frame holds the settings fragment for the sliding menu.
 * Each part is made on its first selection and kept in parts, and frag is the part now shown.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ellavel.anim.CustomSlideAnimation;
import com.ellavel.bjqnzk.R;
import com.ellavel.fragment.SettingFragment;
import com.ellavel.fragment.WaterfallPicFragment;
import com.ellavel.sliding.fragments.RedianListFragment;
import com.ellavel.sliding.fragments.TupianListFragment;
import com.ellavel.view.PathButton;
import com.utils.PerfHelper;

/**
 * The start: news, pictures and waterfall on the path menu, the settings in the sliding menu.
 */
public class MainActivity extends CustomSlideAnimation implements PathButton.onCheckedId {
	public static PathButton pathButton;
	Fragment[] parts = new Fragment[3];
	Fragment frag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Saves the screen width in pixels in the preferences, where other screens read it.
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, getResources().getDisplayMetrics().widthPixels);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, SettingFragment.newInstance("setting"))
				.commit();
		// Each row holds one option's normal and selected drawable, in option order 0 to 2.
		int drawables[][] = { { R.drawable.path_btn_xinwen, R.drawable.path_btn_xinwen_selected },
				{ R.drawable.path_btn_tupian, R.drawable.path_btn_tupian_selected },
				{ R.drawable.path_btn_shipin, R.drawable.path_btn_shipin_selected } };
		pathButton = new PathButton(this, drawables.length, true, drawables);
		// Registers this activity to receive setCheckedId.
		pathButton.creadtCheckedId(this);
		pathButton.initialButton(0);
	}

	/**
	 * Shows part 0 (news), 1 (pictures) or 2 (waterfall) in part_content.
	 */
	@Override
	public void setCheckedId(int checkedId) {
		// checkedId must be 0 to 2, since parts has three slots; a part built once is reused when
		// its option is chosen again.
		if (parts[checkedId] == null) {
			if (checkedId == 0)
				parts[0] = RedianListFragment.newInstance("news", "news");
			else if (checkedId == 1)
				parts[1] = TupianListFragment.newInstance("pic", "pic");
			else
				parts[2] = WaterfallPicFragment.newInstance("waterfall", "waterfall");
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Removing the shown part and adding the new one in a single transaction keeps just one
		// part in the container.
		if (frag != null)
			ft.remove(frag);
		frag = parts[checkedId];
		ft.add(R.id.part_content, frag);
		ft.commit();
	}

	/**
	 * Back closes an open menu, and otherwise leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing())
				getSlidingMenu().showContent();
			else
				finish();
			// Back is consumed in both cases; other keys go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
