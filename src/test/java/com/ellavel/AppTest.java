package com.ellavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.basefragment.BaseFragment;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.stub.NewsServer;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: the server stand-in on a free loopback port with the server setting pointed
 * at it, and helpers that run the main looper while background threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected NewsServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// A fresh server for each test, on a free port.
		server = NewsServer.start();
		PerfHelper.setInfo(Urls.P_SERVER, server.url());
		Urls.init();
		app = RuntimeEnvironment.getApplication();
		// Clears the app folder, so cached and saved pictures from earlier runs can't answer a
		// load.
		delete(new File(FileUtils.sdPath));
	}

	/** The app's folder outlives a test, as it outlives the app. */
	static void delete(File f) {
		// Null for a plain file or a missing path, where recursion stops; children go first
		// because a folder must be empty to delete.
		File[] files = f.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		f.delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper for about ms of real time. */
	protected void settle(int ms) throws Exception {
		// The real sleep lets background threads run while idleFor moves the looper clock the same
		// 50 ms; under 50 ms nothing runs, as settle(30) runs zero rounds.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the view tree shows the text (10 s at most). */
	protected void waitForText(View root, String text) throws Exception {
		// 200 rounds of 50 ms make the 10 s limit.
		for (int i = 0; i < 200; i++) {
			settle(50);
			if (texts(root).contains(text))
				return;
		}
		fail("no \"" + text + "\" in " + texts(root));
	}

	protected void waitForToast(String text) throws Exception {
		// Also 10 s at most; only the latest toast counts, so a match followed by another toast
		// fails.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
			settle(50);
		if (!text.equals(ShadowToast.getTextOfLatestToast()))
			fail("toast was " + ShadowToast.getTextOfLatestToast());
	}

	/** The texts of the shown TextViews under root. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// A hidden view is skipped with all its children.
		if (root.getVisibility() != View.VISIBLE)
			return out;
		if (root instanceof TextView)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	protected static ListView list(View root) {
		// Depth first, the first ListView found; null when there is none.
		if (root instanceof ListView)
			return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Opens the path menu and taps the option, then waits for its answer. */
	protected void path(Activity a, int id) throws Exception {
		// The center button opens the menu, and the option is tapped 500 ms later.
		a.findViewById(com.ellavel.bjqnzk.R.id.path_button_center).performClick();
		settle(500);
		a.findViewById(id).performClick();
		settle(900);
	}

	protected static List<?> rows(ListView lv) {
		HeaderViewListAdapter h = (HeaderViewListAdapter) lv.getAdapter();
		// The list must have a header or footer, so that its adapter is a HeaderViewListAdapter;
		// otherwise the cast fails.
		return (List<?>) ((BaseFragment<?>.ListAdapter) h.getWrappedAdapter()).datas;
	}

	/** Scrolls to the row whose title is the text and gives its view. */
	protected View row(ListView lv, String title) throws Exception {
		// When rows share the title, the last one is selected; headers are added because
		// setSelection counts them.
		for (int i = 0; i < rows(lv).size(); i++)
			if (title.equals(((Listitem) rows(lv).get(i)).title))
				lv.setSelection(i + lv.getHeaderViewsCount());
		settle(200);
		// Only rows laid out now are searched.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(com.ellavel.bjqnzk.R.id.listitem_title);
			if (t != null && title.equals(t.getText().toString()))
				return lv.getChildAt(i);
		}
		// fail throws, so the return is never reached.
		fail("no row " + title);
		return null;
	}

	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Starts the activity that the manifest resolves for the intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must resolve, or resolveActivity gives null.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup drives the activity through to resumed and visible.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
	}

	protected Intent action(int actionRes) {
		return new Intent(app.getString(actionRes));
	}

	/** The next activity started, which must exist. */
	protected Intent next() {
		// Each call takes the activity off the queue, so the next call gives the following one.
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null)
			fail("no activity started");
		return i;
	}
}
