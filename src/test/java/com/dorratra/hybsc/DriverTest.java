/*
 * Covers adding, validating, listing and deleting drivers. Each test logs in with the seed account
 * and waits for Home, then starts AddDriverActivity or MyDriverActivity directly from an intent.
 * Saved drivers are checked in the backend's drivers table by mobile number.
 */
package com.dorratra.hybsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 51–52: add a driver (AddDriverActivity, opened by ChooseDriver or MyDriver), list and delete drivers (MyDriverActivity, U). */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {

	/**
	 * The landing screen is fetched only to wait until login has completed; the activity itself is
	 * not used.
	 */
	private static void home() {
		AppDriver.next(AppDriver.login(AppDriver.USER, AppDriver.PWD), PublishDirectionalListActivity.class);
	}

	private static void fill(AddDriverActivity add, String name, String phone) {
		AppDriver.type(add, R.id.add_driver_name_txt, name);
		AppDriver.type(add, R.id.add_driver_phone_txt, phone);
	}

	@Test
	public void addDriver() throws Exception {
		home();
		// ChooseDriverActivity.add_click starts it with no extras
		AddDriverActivity add = AppDriver.launch(AddDriverActivity.class, new Intent());
		fill(add, "王师傅", "13512340051");
		AppDriver.tap(add, "ok_click");
		// The save is answered asynchronously, so the test waits for the form to finish before
		// reading its result code and the store.
		AppDriver.waitUntil("the driver saved", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONObject driver = null;
		for (JSONObject d : backend.Backend.store().list("drivers"))
			if ("13512340051".equals(d.getString("mobile")))
				driver = d;
		assertEquals("王师傅", driver.getString("realName"));
		assertEquals("u1", driver.getString("ownerId"));
	}

	@Test
	public void addDriverChecks() {
		home();
		AddDriverActivity add = AppDriver.launch(AddDriverActivity.class, new Intent());
		CompanyTest.toast(add, "ok_click", "请正确输入司机姓名（2至4个汉字）！");
		// A 10-digit mobile passes the name check but fails the phone check.
		fill(add, "王师傅", "1351234005");
		CompanyTest.toast(add, "ok_click", "请正确输入司机的手机号码！");
		fill(add, "王师傅", "13512340052");
		AppDriver.tap(add, "ok_click");
		AppDriver.waitUntil("the driver saved", add::isFinishing);
		// the same mobile again
		add = AppDriver.launch(AddDriverActivity.class, new Intent());
		fill(add, "王二", "13512340052");
		CompanyTest.toast(add, "ok_click", "该司机已经存在！");
		assertFalse(add.isFinishing());
	}

	@Test
	public void listAndDeleteDrivers() throws Exception {
		home();
		MyDriverActivity list = AppDriver.launch(MyDriverActivity.class, new Intent());
		AppDriver.tap(list, "add_click");
		AddDriverActivity add = AppDriver.next(list, AddDriverActivity.class);
		fill(add, "李师傅", "13512340053");
		AppDriver.tap(add, "ok_click");
		AppDriver.waitUntil("the driver saved", add::isFinishing);
		// The form's result goes back to MyDriverActivity before the new row is awaited.
		// CompanyTest.delete then drives delete mode on that row.
		AppDriver.returnResult(add, list);
		CompanyTest.waitRow(list, R.id.my_driver_body_list, "李师傅 13512340053", true);
		CompanyTest.delete(list, R.id.my_driver_body_list, "李师傅", "您还未选中任何司机！");
		assertFalse(CompanyTest.column("drivers", "mobile").contains("13512340053"));
	}
}
