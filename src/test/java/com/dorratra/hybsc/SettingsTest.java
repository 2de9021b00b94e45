/*
 * Exercises the settings screen reached from My: the customer-service call, feedback submission,
 * the about page, the update check, and three help pages. Each test reaches SetActivity through
 * the set helper from the MyActivity that HistoryTest.my() returns. The update test changes the
 * latest version in Backend.store() and always restores the seed values from SEED_UPDATE_URL in
 * finally, because StartLoginTest restores the same values and the store is reached through one
 * static call. Screens are closed with the top-left image, and AppDriver.returnResult passes their
 * result back before the next screen is opened from the same MyActivity.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Jobs 66–70: settings (customer service, feedback, about, update check) and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** The update address of the seed's latest version (seed.json): the version installed here. */
	static final String SEED_UPDATE_URL = "http://www.freight-platform.example:8081/danger-restful/rest/files/hybsc.apk";

	@Test
	public void serviceClickDialsCustomerService() { // job 66
		SetActivity set = set(HistoryTest.my());
		AppDriver.tap(set, "service_click");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the number with a dash; the dialled tel URI below holds only its
		// digits.
		assertEquals("您确定要拨打客服电话 0123-45678900 ？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:012345678900", call.getData().toString());
	}

	@Test
	public void feedbackIsStored() throws Exception { // job 67
		SetActivity set = set(HistoryTest.my());
		AppDriver.tap(set, "feedback_click");
		FeedbackActivity feedback = AppDriver.next(set, FeedbackActivity.class);
		// Three characters are under the five-character minimum, so a toast appears and the screen
		// stays open.
		AppDriver.type(feedback, R.id.feedback_text, "很好用");
		AppDriver.tap(feedback, "ok_click");
		AppDriver.waitToast("反馈信息不能少于五个字！");
		assertFalse(feedback.isFinishing());
		String content = "希望历史货源能按城市筛选。";
		AppDriver.type(feedback, R.id.feedback_text, content);
		// Holding the store's monitor here keeps the screen open while the lock is held; it
		// finishes only after the lock is released and the submission toast appears.
		synchronized (Backend.store()) { // the answer is not back yet: the screen waits for it
			AppDriver.tap(feedback, "ok_click");
			assertFalse(feedback.isFinishing());
		}
		AppDriver.waitToast("您的宝贵意见已提交！");
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		// The submitted text is checked in the last stored feedback entry.
		List<JSONObject> stored = Backend.store().list("feedback");
		assertEquals(content, stored.get(stored.size() - 1).getString("content"));
	}

	@Test
	public void aboutShowsTheVersion() { // job 68
		SetActivity set = set(HistoryTest.my());
		AppDriver.tap(set, "about_click");
		AboutActivity about = AppDriver.next(set, AboutActivity.class);
		assertEquals("版本：1.0", text(about, R.id.about_version));
	}

	@Test
	public void updateCheckComparesWithTheLatestVersion() throws Exception { // job 69
		// A contract page, not an APK, so a downloaded file cannot pass the signature check.
		String url = "http://www.freight-platform.example:8080/danger-manager-web/contract/show?num=1001"; // not an APK of this app
		try {
			// the seed's latest version is the installed one (versionCode 1), with its update address
			MyActivity my = HistoryTest.my();
			SetActivity set = set(my);
			assertEquals("1.0", text(set, R.id.set_body_update_txt));
			// The tap is repeated inside the wait, so the toast compared is always the one from
			// the latest tap.
			AppDriver.waitUntil("up to date", () -> { // once the version answer is in
				AppDriver.tap(set, "update_click");
				return "当前已是最新版本。".equals(AppDriver.toast());
			});
			// Without a newer version the new-version dot stays invisible.
			assertEquals(View.INVISIBLE, set.findViewById(R.id.set_body_update_new).getVisibility());
			// Back closes settings, and returnResult hands its result to my so that set(my) can
			// open a fresh settings screen.
			set.findViewById(R.id.top_view_left_img).performClick();
			AppDriver.returnResult(set, my);
			// a newer version: the dot shows, and the update is offered, downloaded and refused by the signature check
			Backend.store().setLatestVersion(2, "2.0", url);
			SetActivity set2 = set(my);
			AppDriver.waitUntil("new-version dot", () -> set2.findViewById(R.id.set_body_update_new).getVisibility() == View.VISIBLE);
			AppDriver.tap(set2, "update_click");
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本2.0，您是否需要更新？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.waitToast("安装包校验失败！");
			assertNull(shadowOf(set2).getNextStartedActivity()); // no installer
			// a download that fails leaves no package
			set2.findViewById(R.id.top_view_left_img).performClick();
			AppDriver.returnResult(set2, my);
			// A file name the server does not have, so the download fails instead of reaching the
			// signature check.
			Backend.store().setLatestVersion(2, "2.0", "http://www.freight-platform.example:8081/danger-restful/rest/files/none.apk");
			SetActivity set3 = set(my);
			AppDriver.waitUntil("new-version dot", () -> set3.findViewById(R.id.set_body_update_new).getVisibility() == View.VISIBLE);
			AppDriver.tap(set3, "update_click");
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.waitToast("安装包已经不存在！");
		} finally {
			// The seed's latest version is restored even when an assertion fails, so later tests
			// see version 1 again.
			Backend.store().setLatestVersion(1, "1.0", SEED_UPDATE_URL);
		}
	}

	@Test
	public void helpPagesShowTheirText() { // job 70 (U)
		// Each row holds the activity class, its title, the body view id and a phrase that body
		// must contain.
		Object[][] pages = { { HelpBaojiaActivity.class, "报价帮助", R.id.help_baojia_body, "报价流程" },
				{ HelpXiadanActivity.class, "下单帮助", R.id.help_xiadan_body, "下单流程" },
				{ UpdateToCompanyHelpActivity.class, "升级帮助", R.id.update_to_company_help_body, "升级流程" } };
		for (Object[] p : pages) {
			// The cast is unchecked because the class is read from an Object array.
			@SuppressWarnings("unchecked")
			Activity help = AppDriver.launch((Class<Activity>) p[0], new Intent());
			assertEquals(p[1], text(help, R.id.top_view_title));
			assertTrue(text(help, (Integer) p[2]).contains((String) p[3]));
			// Back finishes the help page with RESULT_CANCELED, since it returns no data.
			help.findViewById(R.id.top_view_left_img).performClick();
			assertTrue(help.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
		}
	}

	/** My → 设置. */
	static SetActivity set(MyActivity my) {
		// The tap on My starts SetActivity, which AppDriver.next picks up as the next started
		// activity.
		AppDriver.tap(my, "set_click");
		return AppDriver.next(my, SetActivity.class);
	}
}
