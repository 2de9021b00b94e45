package com.dorratra.hybsc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Drives the app the way a user does, against the backend replacement in stubs/server: starts screens from the intents
 * the app itself sends, types, taps and hands results back to the caller, idling the main looper until answers arrive.
 */
public final class AppDriver {
	public static final String USER = "shipper01";
	public static final String PWD = "abc123";

	static {
		Backend.start();
	}

	private AppDriver() {}

	/** Idles the main looper until the condition holds (answers from the backend arrive on it), or fails after 10 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending requests finish: idles the main looper for a short while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity of the app with the given intent (as its caller would) and runs it to the resumed state. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that {@code from} has started (for a result or not), waiting for it; it is created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		final ShadowActivity shadow = shadowOf(from);
		final Intent[] started = new Intent[1];
		waitUntil("start of " + expected.getSimpleName(), () -> {
			Intent i = shadow.peekNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
				started[0] = shadow.getNextStartedActivity();
				return true;
			}
			if (i != null) {
				shadow.getNextStartedActivity();
			}
			return false;
		});
		return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** Hands the result that {@code child} finished with back to {@code parent}, as the system does. */
	public static void returnResult(Activity child, Activity parent) {
		ShadowActivity c = shadowOf(child);
		assertNotNull(child.getClass().getSimpleName() + " is not finished", child.isFinishing() ? child : null);
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view that carries the android:onClick handler of that name. */
	public static void tap(Activity a, String handler) {
		View v = findHandler(a.getWindow().getDecorView(), handler);
		assertNotNull("no view with android:onClick=" + handler, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findHandler(View v, String handler) {
		if (v.hasOnClickListeners()) {
			// android:onClick installs a DeclaredOnClickListener that names its method
			try {
				java.lang.reflect.Field f = View.class.getDeclaredField("mListenerInfo");
				f.setAccessible(true);
				Object info = f.get(v);
				java.lang.reflect.Field l = info.getClass().getDeclaredField("mOnClickListener");
				l.setAccessible(true);
				Object listener = l.get(info);
				java.lang.reflect.Field m = listener.getClass().getDeclaredField("mMethodName");
				m.setAccessible(true);
				if (handler.equals(m.get(listener))) {
					return v;
				}
			} catch (ReflectiveOperationException e) {
				// not a declared onClick
			}
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findHandler(g.getChildAt(i), handler);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the TextView (or EditText) with that id on a screen or under a view. */
	public static String text(Object screenOrView, int id) {
		View v = screenOrView instanceof Activity ? ((Activity) screenOrView).findViewById(id) : ((View) screenOrView).findViewById(id);
		return ((android.widget.TextView) v).getText().toString();
	}

	/** The texts of all TextViews under v, in layout order, each followed by a space. */
	public static String texts(View v) {
		if (v instanceof android.widget.TextView)
			return ((android.widget.TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text among those shown in this test. The app posts each toast to the main looper. */
	public static void waitToast(String text) {
		waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Starts the app at its launcher (MainActivity) on a device that has seen the first-run guide already. */
	public static MainActivity start() {
		nick.common.util.InfoKeeper.init(RuntimeEnvironment.getApplication());
		nick.common.util.InfoKeeper.setNeedGuide(false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Starts the app at its launcher (MainActivity), logs in on the login screen it opens and returns MainActivity once it
	 * has opened the landing screen, which {@link #next} then hands out.
	 */
	public static MainActivity login(String user, String pwd) {
		MainActivity main = start();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_mid_user_txt, user);
		type(login, R.id.login_mid_pwd_txt, pwd);
		tap(login, "login_click");
		returnResult(login, main);
		return main;
	}
}
