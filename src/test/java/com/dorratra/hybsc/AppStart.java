package com.dorratra.hybsc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the launcher in Robolectric against the backend replacement, passes the first-run
 * guide, logs in on the login screen it opens with the seed account (-Duser=, -Dpwd= change it), and prints each screen that shows with its
 * visible texts; the last one is saved as target/screen.png. Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		GuideActivity guide = AppDriver.next(main, GuideActivity.class);
		show(guide);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(3);
		guide.findViewById(R.id.guide_4_ok).performClick();
		AppDriver.returnResult(guide, main);
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		show(login);
		AppDriver.type(login, R.id.login_mid_user_txt, System.getProperty("user", AppDriver.USER));
		AppDriver.type(login, R.id.login_mid_pwd_txt, System.getProperty("pwd", AppDriver.PWD));
		AppDriver.tap(login, "login_click");
		AppDriver.returnResult(login, main);
		Activity shown;
		AppDriver.waitUntil("the first screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		String cls = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity().getComponent().getClassName();
		shown = AppDriver.next(main, Class.forName(cls).asSubclass(Activity.class));
		AppDriver.settle();
		show(shown);
	}

	static void show(Activity a) throws Exception {
		System.out.println("== screen: " + a.getClass().getSimpleName());
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.print(texts);
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/screen.png");
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("   ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
