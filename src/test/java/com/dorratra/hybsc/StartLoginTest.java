/*
 * Covers start-up and the account flows: login and its input checks, password reset by SMS code,
 * the agreement page, forced and optional updates, logout, leaving with two back presses, an
 * expired session, registration by identity, and the first-run guide. Before each test the guide
 * flag is cleared, so MainActivity goes to login or Home. Tests that change Backend store flags or
 * the latest version restore them in finally. The dialog helper waits for a dialog other than an
 * earlier one, and loginElsewhere posts the same credentials straight to the login endpoint to
 * replace the session.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import nick.common.ConfigInfo;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import backend.Backend;
import backend.Store;

/** Jobs 1-10: start, log in, reset password, agreement, update, log out, exit, session expired, register, first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	/**
	 * The shared test account, so every test here logs in with the same credentials as
	 * AppDriver.login.
	 */
	static final String USER = AppDriver.USER, PWD = AppDriver.PWD;

	/** The first-run guide has been seen (job 10 tests it); the other jobs start at the login screen. */
	@Before
	public void guideSeen() {
		// InfoKeeper is initialised with the application before its flag is set, since its stored
		// values belong to that application.
		InfoKeeper.init(RuntimeEnvironment.getApplication());
		InfoKeeper.setNeedGuide(false);
	}

	@Test
	public void startLogsInToHomeAndNextStartSkipsLogin() throws Exception { // job 1
		MainActivity main = AppDriver.login(USER, PWD);
		AppDriver.next(main, PublishDirectionalListActivity.class);
		// Slot 2 of the stored login info holds the user id, and slot 1, the password, is stored
		// empty.
		assertEquals("u1", InfoKeeper.getLoginInfo()[2]);
		assertEquals("the password is not stored", "", InfoKeeper.getLoginInfo()[1]);
		// Truck types, goods types, cities and user details are all cached in InfoKeeper by the
		// login.
		assertEquals("厢式货车", InfoKeeper.getTruckTypeNameById("1"));
		assertEquals("易燃液体", InfoKeeper.getGoodsTypeShowByIds("1"));
		assertTrue(InfoKeeper.getData("CitiesInfo").contains("南京市"));
		assertEquals("张三", InfoKeeper.getUserInfo().getString("responName"));
		AppDriver.settle();
		assertNull("push alias set without an error toast", AppDriver.toast());
		// the stored token: the next start goes straight to Home
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.next(again, PublishDirectionalListActivity.class);
	}

	@Test
	public void warehouseAccountLandsOnStoreWhoseBackButtonQuits() throws Exception { // jobs 1 (type 3), 6 (Store)
		// The warehouse account's password is read from the backend store instead of being written
		// in the test.
		MainActivity main = AppDriver.login("store01", Backend.store().account("store01").getString("pwd"));
		StoreOrderListActivity store = AppDriver.next(main, StoreOrderListActivity.class);
		// Back on the store screen returns to MainActivity, which then shows the login screen.
		store.findViewById(R.id.top_view_left_img).performClick();
		AppDriver.returnResult(store, main);
		AppDriver.next(main, LoginActivity.class);
	}

	@Test
	public void loginChecksWrongPasswordAndClearButtons() { // job 2
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		// Each case holds account, password and the expected toast; together they check length,
		// the need for letters and digits, and the allowed characters.
		String[][] cases = { { "abc12", PWD, "账号长度不能小于6个字符！" }, { "abcdefgh123456789", PWD, "账号长度不能大于16个字符！" },
				{ "1234567", PWD, "账号必须包含字母！" }, { "abcdefg", PWD, "账号必须包含数字！" }, { "abc_123", PWD, "账号格式不正确，只能包含字母和数字！" },
				{ USER, "abc12", "密码长度不能小于6个字符！" }, { USER, "abcdefg", "密码必须包含数字！" }, { USER, "abc 123", "密码格式不正确，只能包含字母和数字！" } };
		for (String[] c : cases) {
			AppDriver.type(login, R.id.login_mid_user_txt, c[0]);
			AppDriver.type(login, R.id.login_mid_pwd_txt, c[1]);
			AppDriver.tap(login, "login_click");
			shown(c[2]);
			assertFalse(login.isFinishing());
		}
		// Clearing the password leaves the account field as typed.
		AppDriver.tap(login, "clean_pwd_click");
		assertEquals(USER, text(login, R.id.login_mid_user_txt));
		assertEquals("", text(login, R.id.login_mid_pwd_txt));
		AppDriver.tap(login, "clean_all_click");
		assertEquals("", text(login, R.id.login_mid_user_txt));
		// a wrong password: the server's message, then the login screen again with empty fields
		AppDriver.type(login, R.id.login_mid_user_txt, USER);
		AppDriver.type(login, R.id.login_mid_pwd_txt, "abc999");
		AppDriver.tap(login, "login_click");
		// After the server refuses the login, the login screen returns to MainActivity, which
		// opens a new, empty login screen.
		AppDriver.returnResult(login, main);
		shown("用户名或密码错误！");
		// All live threads' stack frames are scanned for classes under ShowUtils, so no toast
		// helper thread is left after the message.
		assertFalse("no thread left running a toast", Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().startsWith(ShowUtils.class.getName())));
		LoginActivity again = AppDriver.next(main, LoginActivity.class);
		assertEquals("", text(again, R.id.login_mid_user_txt));
	}

	@Test
	public void resetForgottenPasswordWithSmsCode() throws Exception { // job 3
		LoginActivity login = AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		AppDriver.type(login, R.id.login_mid_user_txt, "store01");
		AppDriver.tap(login, "forget_click");
		ForgetActivity forget = AppDriver.next(login, ForgetActivity.class);
		assertEquals("store01", ((TextView) forget.findViewById(R.id.forget_mid_user_txt)).getText().toString());
		AppDriver.tap(forget, "code_click");
		AppDriver.waitUntil("SMS code", () -> Backend.store().lastSmsCode("store01") != null);
		// The new password is new plus a number from 1000 to 9999; for example, 1234 ms past a
		// multiple of 9000 gives new2234, with letters and digits as the checks require.
		String newPwd = "new" + (1000 + System.currentTimeMillis() % 9000);
		// The SMS code goes into the field with the pwd id, which the reset screen uses for the
		// code.
		AppDriver.type(forget, R.id.forget_mid_pwd_txt, Backend.store().lastSmsCode("store01"));
		AppDriver.type(forget, R.id.forget_mid_pwd_new_txt, newPwd);
		AppDriver.type(forget, R.id.forget_mid_pwd_confirm_txt, newPwd);
		AppDriver.tap(forget, "ok_click");
		AppDriver.waitUntil("reset done", forget::isFinishing);
		shown("密码修改成功。");
		assertEquals(newPwd, Backend.store().account("store01").getString("pwd"));
		// Backend.queries is keyed by request path; the query recorded for the modify-password
		// path must not hold the new password.
		assertFalse("the password is not in the URL", Backend.queries.get(new URL(ConfigInfo.method_modifyPwdForPdc).getPath()).contains(newPwd));
	}

	@Test
	public void resetPasswordChecks() { // job 3: unknown account, code and password checks, repeated code tap, wrong code
		LoginActivity login = AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		AppDriver.type(login, R.id.login_mid_user_txt, "abc");
		AppDriver.tap(login, "forget_click");
		// The same account-length check as login runs before the reset screen opens.
		shown("账号长度不能小于6个字符！");
		AppDriver.type(login, R.id.login_mid_user_txt, "nobody01");
		AppDriver.tap(login, "forget_click");
		shown("用户账户不存在，请检查后重新输入！");
		AppDriver.type(login, R.id.login_mid_user_txt, USER);
		AppDriver.tap(login, "forget_click");
		ForgetActivity forget = AppDriver.next(login, ForgetActivity.class);
		AppDriver.tap(forget, "code_click");
		// A second tap right after the first gives the already-sent toast instead of a new code.
		AppDriver.tap(forget, "code_click");
		shown("您的验证码已发送，请注意查收！");
		AppDriver.waitUntil("SMS code", () -> Backend.store().lastSmsCode(USER) != null);
		String[][] cases = { { "12", "abc456", "abc456", "请输入四位数字验证码！" }, { "1234", "abc45", "abc456", "密码长度不能小于6个字符！" },
				{ "1234", "abc456", "abcdef", "确认密码必须包含数字！" }, { "1234", "abc456", "abc457", "两次输入的密码不一致！" },
				{ "0000".equals(Backend.store().lastSmsCode(USER)) ? "1111" : "0000", "abc456", "abc456", "验证码错误！" } };
		for (String[] c : cases) {
			AppDriver.type(forget, R.id.forget_mid_pwd_txt, c[0]);
			AppDriver.type(forget, R.id.forget_mid_pwd_new_txt, c[1]);
			AppDriver.type(forget, R.id.forget_mid_pwd_confirm_txt, c[2]);
			AppDriver.tap(forget, "ok_click");
			shown(c[3]);
		}
		// None of the failed cases closes the screen.
		assertFalse(forget.isFinishing());
	}

	@Test
	public void agreementPageShowsAndGoesBack() throws Exception { // job 4
		LoginActivity login = AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		AppDriver.tap(login, "agreement_click");
		AgreementActivity agreement = AppDriver.next(login, AgreementActivity.class);
		// The shadow WebView only records the loaded URL, so the page text is read from the same
		// URL directly.
		String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
		assertEquals(ConfigInfo.web_userAgreement_url, url);
		try (InputStream in = new URL(url).openStream()) { // the page that WebView shows
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户服务协议"));
		}
		agreement.findViewById(R.id.top_view_left_img).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void forcedUpdateRefusesAPackageNotSignedAsThisApp() throws Exception { // job 5
		Store s = Backend.store();
		// A forced version flag of 2, above the installed 1, makes the start demand an update.
		s.setFlag("version_android_force", 2);
		s.setLatestVersion(2, "2.0", ConfigInfo.web_userAgreement_url); // a download that is no package of this app
		try {
			MainActivity main = AppDriver.login(USER, PWD);
			AlertDialog dialog = dialog(null);
			assertEquals("您的APP版本太旧，如果不更新将无法继续使用，是否更新？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download succeeds, but the file is the agreement page, so the signature check
			// refuses it.
			shown("下载完毕!");
			shown("安装包校验失败！");
			AppDriver.settle();
			// After the refused package, neither an installer nor Home is started.
			assertNull("no installer, no Home", shadowOf(main).getNextStartedActivity());
		} finally {
			s.setFlag("version_android_force", 0);
			s.setLatestVersion(1, "1.0", SettingsTest.SEED_UPDATE_URL);
		}
	}

	@Test
	public void optionalUpdateRefusedGoesHomeAndAMissingPackageIsReported() throws Exception { // job 5
		Store s = Backend.store();
		s.setFlag("version_android", 2);
		s.setLatestVersion(2, "2.0", ConfigInfo.web_rest_url + "files/none.apk");
		try {
			MainActivity main = AppDriver.login(USER, PWD);
			AlertDialog first = dialog(null);
			assertEquals("检测到您的APP有新版本，是否需要更新？", shadowOf(first).getMessage().toString());
			// The neutral button postpones the update, and start-up goes on to Home.
			first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			AppDriver.next(main, PublishDirectionalListActivity.class);
			// next start: update now, but the download fails
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			dialog(first).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The missing file is reported, and nothing is started after it.
			shown("安装包已经不存在！");
			assertNull(shadowOf(again).getNextStartedActivity());
		} finally {
			s.setFlag("version_android", 0);
			s.setLatestVersion(1, "1.0", SettingsTest.SEED_UPDATE_URL);
		}
	}

	@Test
	public void logoutFromSettingsReturnsToLogin() { // job 6
		MainActivity main = AppDriver.login(USER, PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		// Receivers are counted before logout so the count after logging in again can be compared.
		int receivers = pushReceivers();
		LoginActivity login = logOut(main, home);
		// Logout empties slot 3 of the stored login info.
		assertEquals("", InfoKeeper.getLoginInfo()[3]);
		// logging in again keeps one receiver for the push messages
		AppDriver.type(login, R.id.login_mid_user_txt, USER);
		AppDriver.type(login, R.id.login_mid_pwd_txt, PWD);
		AppDriver.tap(login, "login_click");
		AppDriver.returnResult(login, main);
		AppDriver.next(main, PublishDirectionalListActivity.class);
		// An equal count shows that logging in again added no second push receiver.
		assertEquals(receivers, pushReceivers());
	}

	static int pushReceivers() {
		// Only receivers whose filter has the system-message broadcast action are counted.
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(ConfigInfo.Broadcast_SystemMessage))
				n++;
		return n;
	}

	/** From Home: 我的 → 设置 → 退出登录 → 确定, back to the login screen. */
	static LoginActivity logOut(MainActivity main, PublishDirectionalListActivity home) {
		// The fourth menu tab is My; Home returns to MainActivity, which then opens MyActivity.
		home.findViewById(R.id.menu_fragment_m4).performClick();
		AppDriver.returnResult(home, main);
		MyActivity my = AppDriver.next(main, MyActivity.class);
		AppDriver.tap(my, "set_click");
		SetActivity set = AppDriver.next(my, SetActivity.class);
		AppDriver.tap(set, "quit_click");
		AlertDialog confirm = dialog(null);
		assertEquals("您确定要退出账号？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the logout work posted by the confirm button run before the screens return
		// their results.
		shadowOf(Looper.getMainLooper()).idle();
		// The results pass back from settings to My to MainActivity, which then opens the login
		// screen.
		AppDriver.returnResult(set, my);
		AppDriver.returnResult(my, main);
		return AppDriver.next(main, LoginActivity.class);
	}

	@Test
	public void backPressedTwiceLeavesLoginAndHome() { // job 7
		LoginActivity login = AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		// The first back only shows the press-again toast; the second finishes the screen.
		back(login);
		shown("再按一次退出程序");
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
		PublishDirectionalListActivity home = AppDriver.next(AppDriver.login(USER, PWD), PublishDirectionalListActivity.class);
		back(home);
		// Home also needs two back presses.
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode()); // MainActivity then exits the app
	}

	@Test
	public void expiredSessionReturnsToLogin() throws Exception { // job 8
		MainActivity main = AppDriver.login(USER, PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		// The other login replaces the session, so this one's token is no longer valid.
		loginElsewhere();
		// The refresh sends a request with the old token, and the server refuses it.
		home.onRefresh(); // pulled down
		// The clock advances 300 ms so that delayed main-thread work, such as the toast and the
		// restart, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shown("登录已失效，请重新登录！");
		Intent relogin = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
		main.onNewIntent(relogin); // MainActivity is singleTask: the running one gets it
		AppDriver.next(main, LoginActivity.class);
		// The expired session empties slot 3 of the login info, as logout does.
		assertEquals("", InfoKeeper.getLoginInfo()[3]);
		// at start, a stored token that the server no longer knows leads to the login screen too
		AppDriver.login(USER, PWD);
		// The second login replaces the stored token again, so a fresh start finds it unknown.
		loginElsewhere();
		AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
	}

	@Test
	public void chooseIdentityRegistersOnce() throws Exception { // job 9 (U)
		String mobile = "13911112222";
		nick.common.util.HttpUtil.setMyHeader("", ""); // a new user: no session yet
		IdentityChooseActivity choose = AppDriver.launch(IdentityChooseActivity.class, new Intent().putExtra("mobile", mobile));
		AppDriver.tap(choose, "goods_click");
		AlertDialog confirm = dialog(null);
		// The message only has to start with the question, since the dialog may add more text
		// after it.
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("您是否要选择 货主 身份？"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("registered", choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		JSONObject account = Backend.store().account(mobile);
		// The result carries the new account's userId in the info extra.
		assertEquals(account.getString("userId"), shadowOf(choose).getResultIntent().getStringExtra("info"));
		// Choosing the goods side stores userType 4.
		assertEquals(4, account.getInt("userType"));
		// an identity can't be changed
		IdentityChooseActivity again = AppDriver.launch(IdentityChooseActivity.class, new Intent().putExtra("mobile", mobile));
		AppDriver.tap(again, "truck_click");
		// dialog(confirm) waits for the second dialog, not the one already answered.
		dialog(confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown("身份已经选择，不能修改！");
		assertFalse(again.isFinishing());
	}

	@Test
	public void firstStartShowsTheGuideOnceThenLogin() { // job 10
		InfoKeeper.setNeedGuide(true); // a first start
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GuideActivity guide = AppDriver.next(main, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the fourth and last page, where the OK button lives.
		pager.setCurrentItem(3);
		AppDriver.settle();
		// The guide returns to MainActivity, which clears the guide flag and opens the login
		// screen.
		guide.findViewById(R.id.guide_4_ok).performClick();
		AppDriver.returnResult(guide, main);
		AppDriver.next(main, LoginActivity.class);
		assertFalse(InfoKeeper.needGuide());
		// never again
		AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
	}

	private static void shown(String toast) {
		AppDriver.waitToast(toast);
	}

	/** The latest dialog, once it is another than {@code old}. */
	private static AlertDialog dialog(AlertDialog old) {
		// old may be null; the wait needs a dialog that exists and differs from old.
		AppDriver.waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(old, d);
		return d;
	}

	private static void back(Activity a) {
		// onKeyDown is called directly with a back key-down event.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The same account logs in on another phone: the server gives it a new token. */
	private static void loginElsewhere() throws Exception {
		// Posts the JSON credentials straight to the login endpoint, outside the app's own session
		// header.
		HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.method_pdcLogin).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(new JSONObject().put("userName", USER).put("pwd", PWD).toString().getBytes(StandardCharsets.UTF_8));
		// A 200 answer means the server accepted the login; reading and closing the response ends
		// the exchange.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
