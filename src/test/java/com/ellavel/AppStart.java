package com.ellavel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellavel.bjqnzk.R;
import com.ellavel.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=AppStart): the server stand-in on loopback, the launcher activity
 * from the manifest, its news list, then the pictures, the waterfall and the settings menu; it
 * prints what each screen shows and saves screenshots under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in at " + server.url());
		// Resolved from the manifest, so whatever it names as launcher is what runs.
		MainActivity a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Waits for the news rows from the server; fails after 10 s.
		waitForText(a.findViewById(R.id.part_content), "国产大模型发布新版本");
		// An extra second for pictures loaded on background threads to land before the screenshot.
		settle(1000);
		show(a, "news");
		path(a, R.id.path_button_tupian);
		waitForText(a.findViewById(R.id.part_content), "冬日故宫雪景");
		show(a, "pictures");
		path(a, R.id.path_button_shipin);
		waitForText(a.findViewById(R.id.part_content), "街头美食");
		show(a, "waterfall");
		a.findViewById(R.id.title_menu).performClick();
		settle(500);
		show(a, "menu");
	}

	void show(MainActivity a, String name) throws Exception {
		settle(500);
		View root = root(a);
		System.out.println("=== " + name + ": " + texts(root));
		// The screenshot takes the decor view's laid-out size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// target/ must exist; FileOutputStream does not make folders.
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start-" + name + ".png");
	}
}
