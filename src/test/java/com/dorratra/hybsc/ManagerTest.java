/*
 * Drives the manager screens reached from My under Robolectric: the manager list, adding a manager
 * with an SMS code, deleting one, and the add form's refusals. Each test reads or seeds the
 * in-process backend through Backend.store() and opens a fresh list through managers(). It then
 * works the activities with AppDriver and CompanyTest helpers. The add flow takes the code that
 * the backend recorded for the phone, so the code check can pass without a real SMS.
 */
package com.dorratra.hybsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.RadioButton;

import nick.common.util.InfoKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Jobs 48–50: list, add (with the SMS code) and delete managers; a new manager logs in. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	/**
	 * Starts from CompanyTest.my(), taps the handler named manager_click and returns the
	 * MyManagerActivity that My started, so every caller gets a freshly opened list.
	 */
	private static MyManagerActivity managers() {
		MyActivity my = CompanyTest.my();
		AppDriver.tap(my, "manager_click");
		return AppDriver.next(my, MyManagerActivity.class);
	}

	/** Another manager of the seed account's company, as the backend already holds it. */
	private static void manager(String userId, String username, String name, String mobile) throws Exception {
		// Writes a type 2 account of company c1 with password abc123 straight into the backend
		// store, so the list can show it without going through the add form.
		Backend.store().addAccount(new JSONObject().put("userId", userId).put("username", username).put("pwd", "abc123").put("type", 2)
				.put("responName", name).put("mobile", mobile).put("companyId", "c1"));
	}

	/**
	 * The first password is always abc123, so pwd2 alone decides whether the two passwords match;
	 * an empty code leaves the code field blank.
	 */
	private static void fill(AddManagerActivity add, String account, String pwd2, String phone, String code) {
		AppDriver.type(add, R.id.add_manager_account_txt, account);
		AppDriver.type(add, R.id.add_manager_pwd_txt, "abc123");
		AppDriver.type(add, R.id.add_manager_pwd2_txt, pwd2);
		AppDriver.type(add, R.id.add_manager_name_txt, "周小川");
		AppDriver.type(add, R.id.add_manager_phone_txt, phone);
		AppDriver.type(add, R.id.add_manager_code_txt, code);
	}

	@Test
	public void listManagers() throws Exception {
		manager("u480", "diaodu48", "吴用", "13800000048");
		MyManagerActivity list = managers();
		// The expected row text joins username, name and mobile with single spaces.
		CompanyTest.waitRow(list, R.id.my_manager_body_list, "diaodu48 吴用 13800000048", true);
	}

	@Test
	public void addManagerWhoThenLogsIn() throws Exception {
		MyManagerActivity list = managers();
		AppDriver.tap(list, "add_click");
		AddManagerActivity add = AppDriver.next(list, AddManagerActivity.class);
		// The code stays blank here because a real code only exists after code_click has asked the
		// backend to send one.
		fill(add, "gaoceng49", "abc123", "13912340049", "");
		CompanyTest.toast(add, "code_click", "验证码发送成功，请注意查收。");
		// Reads the code the backend stored for this phone, which is what the SMS would have
		// delivered.
		AppDriver.type(add, R.id.add_manager_code_txt, Backend.store().lastSmsCode("13912340049"));
		((RadioButton) add.findViewById(R.id.add_manager_usertype_gaoceng)).performClick();
		AppDriver.tap(add, "ok_click");
		// Finishing the form is the only sign of a successful save; the result then goes back to
		// the list so it reloads.
		AppDriver.waitUntil("the new manager saved", add::isFinishing);
		AppDriver.returnResult(add, list);
		CompanyTest.waitRow(list, R.id.my_manager_body_list, "gaoceng49 周小川 13912340049", true);
		JSONObject account = Backend.store().account("gaoceng49");
		// Choosing the gaoceng radio button is what makes the stored type 1, and the company comes
		// from the logged-in account.
		assertEquals(1, account.getInt("type"));
		assertEquals("c1", account.getString("companyId"));

		// logged out (SetActivity.quit clears the login this way), the new manager logs in and lands on Home
		InfoKeeper.setLoginInfo("", "", "", "");
		// Logs in from the app's start with the new account, and the first screen expected after
		// login is the directional publish list.
		MainActivity main = AppDriver.login("gaoceng49", "abc123");
		AppDriver.next(main, PublishDirectionalListActivity.class);
		assertEquals("gaoceng49", InfoKeeper.getUserInfo().getString("username"));
	}

	@Test
	public void deleteManagers() throws Exception {
		manager("u500", "wuliu50", "孙二", "13800000050");
		MyManagerActivity list = managers();
		CompanyTest.waitRow(list, R.id.my_manager_body_list, "wuliu50", true);
		CompanyTest.delete(list, R.id.my_manager_body_list, "wuliu50", "您尚未选择任何管理员！");
		// After the delete, the account must also be gone from the backend store, not only from
		// the list.
		assertNull(Backend.store().account("wuliu50"));
	}

	@Test
	public void addManagerChecks() throws Exception {
		MyManagerActivity list = managers();
		AppDriver.tap(list, "add_click");
		AddManagerActivity add = AppDriver.next(list, AddManagerActivity.class);
		// On an empty form, code_click first refuses the phone format, and ok_click first refuses
		// the account.
		CompanyTest.toast(add, "code_click", "管理员的手机号码格式不正确，请检查并重新输入！");
		CompanyTest.toast(add, "ok_click", "请正确输入管理员登录账号（6至16个字符，由字母和数字组成）！");
		// Six letters and no digits is still refused with the same account toast.
		fill(add, "abcdef", "abc123", "13912340051", "1234");
		CompanyTest.toast(add, "ok_click", "请正确输入管理员登录账号（6至16个字符，由字母和数字组成）！");
		fill(add, "wuliu51", "abc124", "13912340051", "1234");
		CompanyTest.toast(add, "ok_click", "两次输入的密码不一致！");
		// A three-digit code is refused before any comparison with the code the backend sent.
		fill(add, "wuliu51", "abc123", "13912340051", "123");
		CompanyTest.toast(add, "ok_click", "请正确输入验证码！");
		CompanyTest.toast(add, "code_click", "验证码发送成功，请注意查收。");
		// A second code_click right after a successful send gets the wait toast instead of a new
		// code.
		CompanyTest.toast(add, "code_click", "您的验证码已发送给管理员，请注意查收；若需要重新获取，请稍等！");
		// Picks a four-digit code that cannot equal the one sent: if the backend sent 0000 it
		// types 1111, otherwise 0000.
		String wrong = "0000".equals(Backend.store().lastSmsCode("13912340051")) ? "1111" : "0000";
		AppDriver.type(add, R.id.add_manager_code_txt, wrong);
		CompanyTest.toast(add, "ok_click", "验证码错误！");
		// A wrong code keeps the form open and creates no account.
		assertFalse(add.isFinishing());
		assertNull(Backend.store().account("wuliu51"));
	}
}
