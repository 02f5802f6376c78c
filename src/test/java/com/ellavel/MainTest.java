/*
 * Tests for the main screen: the news list shown at launch, switching lists with the path menu,
 * and the sliding settings menu together with the back key.
 */
package com.ellavel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.ellavel.bjqnzk.R;
import com.ellavel.ui.MainActivity;

import org.junit.Test;

public class MainTest extends AppTest {

	MainActivity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity a = start(launch);
		waitForText(a.findViewById(R.id.part_content), "国产大模型发布新版本");
		return a;
	}

	@Test
	public void startShowsNewsThenPathMenuSwitchesToPicturesAndWaterfall() throws Exception {
		MainActivity a = launch();
		assertTrue(texts(a.findViewById(R.id.part_content)).contains("年终特别报道：这一年"));
		// Each path button replaces the list in part_content, so the news headline is gone after
		// the switch.
		path(a, R.id.path_button_tupian);
		waitForText(a.findViewById(R.id.part_content), "冬日故宫雪景");
		assertFalse(texts(a.findViewById(R.id.part_content)).contains("国产大模型发布新版本"));
		path(a, R.id.path_button_shipin);
		waitForText(a.findViewById(R.id.part_content), "街头美食");
	}

	@Test
	public void titleButtonOpensSettingsMenuAndBackClosesItThenLeaves() throws Exception {
		MainActivity a = launch();
		a.findViewById(R.id.title_menu).performClick();
		settle(400);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		assertTrue(a.findViewById(R.id.menu_frame).isShown());
		// With the menu open, the content child is shifted right.
		assertTrue(a.getSlidingMenu().getChildAt(1).getTranslationX() > 0);
		assertTrue(texts(a.findViewById(R.id.menu_frame)).contains("设置"));
		a.findViewById(R.id.title_home).performClick();
		settle(400);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertFalse(a.findViewById(R.id.menu_frame).isShown());
		assertFalse(a.isFinishing());
		// With the menu closed, back finishes the screen. A null event is passed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}
}
