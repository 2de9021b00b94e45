/*
 * Tests the identity verification, certification view and upgrade screens by launching each one
 * straight from an intent after logging in as a freshly seeded account. Static helpers fake the
 * camera, the address picker and dialogs. They take the intent the screen started, write any photo
 * file it asks for, and answer with a result. toast() clears the recorded toasts after matching
 * one, so the next wait cannot pass on an old message. Backend.store() is used both to seed
 * accounts and trucks and to check what each submission saved.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.texts;
import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.act.ImageClippingActivity;
import nick.common.util.InfoKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs 71–74 (identity and upgrades, started from an intent); the helpers serve HallTest and ServiceTest too. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

	/** Adds a login account (password abc123, company c1) with that legacy userType and checkStatus; returns its id. */
	static String account(String username, int userType, int checkStatus) throws Exception {
		// The account is only added when missing, so calling this again with the same name returns
		// the existing id. responName uses the username's first character.
		if (Backend.store().account(username) == null)
			Backend.store().addAccount(new JSONObject().put("userId", "id_" + username).put("username", username).put("pwd", AppDriver.PWD).put("type", 0)
					.put("responName", "王" + username.substring(0, 1)).put("mobile", "13812345678").put("companyId", "c1")
					.put("userType", userType).put("checkStatus", checkStatus));
		return Backend.store().account(username).getString("userId");
	}

	/** Logs out (as SetActivity's quit does) and logs in as a new account. */
	static String loginAs(String username, int userType, int checkStatus) throws Exception {
		String id = account(username, userType, checkStatus);
		// Clearing the stored info first means UserInfo saved by an earlier login cannot satisfy
		// the wait below.
		InfoKeeper.clearInfo();
		AppDriver.login(username, AppDriver.PWD);
		// Login finishes only once the stored UserInfo string contains this account's id; until
		// then, screens would read the previous user.
		AppDriver.waitUntil("user info", () -> {
			String u = InfoKeeper.getData("UserInfo");
			return u != null && u.contains(id);
		});
		return id;
	}

	/** The intent that a has just started, checked to open that screen. */
	static Intent started(Activity a, Class<?> type) {
		// getNextStartedActivity pops the intent, so each started screen can be taken only once,
		// and a missing one fails here.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps the handler, then answers the picker it opened with the result it would give. */
	static Intent pick(Activity a, String handler, Class<?> picker, Intent result) {
		AppDriver.tap(a, handler);
		Intent i = started(a, picker);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, result);
		return i;
	}

	static Intent address(String province, String city, String district) {
		// These three extras are the answer an address picker gives; the upgrade test expects the
		// screen to join them as province, city and district.
		return new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district);
	}

	/** Takes a camera photo through GetPhotoActivity: the picture lands in sd_path under the photo name the screen asks for. */
	static void photo(Activity a, String handler) throws Exception {
		AppDriver.tap(a, handler);
		Intent i = started(a, GetPhotoActivity.class);
		// The directory may not exist yet, and FileOutputStream would fail without it.
		new File(ConfigInfo.sd_path).mkdirs();
		// The file name comes from the intent the screen started, so the screen finds the photo
		// where it asked for it.
		FileOutputStream out = new FileOutputStream(ConfigInfo.sd_path + i.getStringExtra("photoName"));
		// Any valid JPEG will do; a 60 by 40 bitmap at quality 90 keeps it small.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The type extra tells the screen that the photo came from the camera.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("type", GetPhotoActivity.Type_getPhoto));
	}

	/** Waits for the toast (ShowUtils posts it to the main looper), then clears the toasts. */
	static void toast(String text) {
		AppDriver.waitToast(text);
		// Without this reset, a later toast() for the same text could match this old toast.
		ShadowToast.reset();
	}

	static void waitGone(Activity a, int id) {
		// The state view is hidden once its photo upload has finished, so its being gone marks the
		// upload as complete.
		AppDriver.waitUntil("upload", () -> a.findViewById(id).getVisibility() == View.GONE);
	}

	/** Taps the right-hand item of the screen's TopView (text or icon). */
	static void right(Activity a) {
		// TopView shows either the text or the image on the right, so the visible one is clicked.
		View t = a.findViewById(R.id.top_view_right_txt);
		(t.getVisibility() == View.VISIBLE ? t : a.findViewById(R.id.top_view_right_img)).performClick();
		AppDriver.settle();
	}

	static void dialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		AppDriver.settle();
	}

	/** All texts of a list row as the adapter draws it. */
	static String row(ListView list, int position) {
		// position is the raw adapter position, so 0 is the header when the list has one.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The view under v that shows that text. */
	static View withText(View v, String text) {
		// The search is depth-first in child order; the first match wins, and null means no view
		// shows that text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The texts of all rows of a list, one line each. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Every adapter position is included, the header among them.
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			s.append(row(list, p)).append('\n');
		return s.toString();
	}

	/** The list position (header counted) of the row that shows the text, waiting for the list to load. */
	static int rowWith(ListView list, String text) {
		// A one-element array lets the lambda store its result; if several rows match, the last
		// one is returned.
		int[] found = { -1 };
		AppDriver.waitUntil("row " + text, () -> {
			for (int p = 0; p < list.getAdapter().getCount(); p++)
				if (row(list, p).contains(text))
					found[0] = p;
			return found[0] >= 0;
		});
		return found[0];
	}

	@Test
	public void identificationWithThreePhotosAndHeadCrop() throws Exception {
		// userType 4 with checkStatus -1 seeds a person who has not yet verified.
		String id = loginAs("person71", 4, -1);
		IdentificationActivity a = AppDriver.launch(IdentificationActivity.class, new Intent());
		AppDriver.type(a, R.id.identification_mid_name_txt, "李小明");
		AppDriver.type(a, R.id.identification_mid_idcard_txt, "32010219900101123X");
		photo(a, "idimg_click");
		waitGone(a, R.id.identification_mid_idimg_state);
		photo(a, "handimg_click");
		waitGone(a, R.id.identification_mid_hand_state);
		photo(a, "headimg_click");
		// The head photo, unlike the other two, goes through ImageClippingActivity for cropping.
		ImageClippingActivity clip = AppDriver.next(a, ImageClippingActivity.class);
		// Idling the main looper for 200 ms lets the clipping screen finish its posted setup
		// before its confirm is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		right(clip);
		// Returning the crop result makes the screen upload the head photo; its state view then
		// goes away.
		AppDriver.returnResult(clip, a);
		waitGone(a, R.id.identification_mid_head_state);
		AppDriver.tap(a, "ok_click");
		toast("认证信息提交成功.");
		assertTrue(a.isFinishing());
		JSONObject acc = Backend.store().account("person71");
		assertEquals("李小明", acc.getString("realName"));
		// After a submission the backend sets checkStatus to 2, the state the reopened screen
		// shows as under review.
		assertEquals(2, acc.getInt("checkStatus"));
		assertTrue(acc.getString("faceUrl").startsWith("http") && acc.getString("idcardHandUrlSmall").startsWith("http"));

		// opened again for this user (extra userId): the submitted data under review, locked
		a = AppDriver.launch(IdentificationActivity.class, new Intent().putExtra("userId", id));
		// b is effectively final, so the lambda can use it while a is reassigned.
		IdentificationActivity b = a;
		AppDriver.waitUntil("identi", () -> "身份信息审核中，请耐心等待。".equals(text(b, R.id.identification_mid_prompt)));
		assertEquals("李小明", text(a, R.id.identification_mid_name_txt));
		assertFalse(a.findViewById(R.id.identification_mid_name_txt).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.identification_mid_ok).getVisibility());
	}

	@Test
	public void identificationChecksAndRejectedReview() throws Exception {
		String id = loginAs("person72", 3, -1);
		IdentificationActivity a = AppDriver.launch(IdentificationActivity.class, new Intent());
		// A single character fails the rule of 2 to 4 characters.
		AppDriver.type(a, R.id.identification_mid_name_txt, "李");
		AppDriver.tap(a, "ok_click");
		toast("请正确输入您的真实姓名（2至4个汉字）！");
		AppDriver.type(a, R.id.identification_mid_name_txt, "李小明");
		// A 16-digit number fails the format check, and the 18-digit one below passes it, which
		// brings the next check, the head photo.
		AppDriver.type(a, R.id.identification_mid_idcard_txt, "3201021990010112");
		AppDriver.tap(a, "ok_click");
		toast("身份证号格式不正确，请检查并重新输入！");
		AppDriver.type(a, R.id.identification_mid_idcard_txt, "320102199001011234");
		AppDriver.tap(a, "ok_click");
		toast("请上传您的个人头像照片！");

		// A check status of 0 with a reason marks the submission rejected; the reopened screen
		// shows the reason, unlocks the fields and offers to resubmit.
		Backend.store().setIdentiCheck(id, 0, "照片不清晰，请重新上传");
		IdentificationActivity b = AppDriver.launch(IdentificationActivity.class, new Intent().putExtra("userId", id));
		AppDriver.waitUntil("identi", () -> "照片不清晰，请重新上传".equals(text(b, R.id.identification_mid_prompt)));
		assertEquals("修改提交", text(b, R.id.identification_mid_ok));
		assertTrue(b.findViewById(R.id.identification_mid_name_txt).isEnabled());
	}

	@Test
	public void certificationOfAParty() throws Exception {
		loginAs("viewer72", 4, 1);
		// as GoodsSourceShowGoods / TruckSourceShowGoods pass a source's owner
		IdentityShowActivity a = AppDriver.launch(IdentityShowActivity.class,
				new Intent().putExtra("belongUserId", "u1").putExtra("belongCompanyId", "c1").putExtra("userType", 1));
		AppDriver.waitUntil("identi", () -> "张三".equals(text(a, R.id.identity_show_body_info_name)));
		assertEquals("南京某化工有限公司", text(a, R.id.identity_show_body_company_txt));
		assertEquals("江苏省南京市鼓楼区中山北路1号", text(a, R.id.identity_show_body_addr_txt));
		// Only the suffix is checked, since the order count depends on what else the store holds.
		assertTrue(text(a, R.id.identity_show_body_order_txt).endsWith(" 个订单"));
		AppDriver.tap(a, "comments_click");
		toast("暂不开放该项查询功能！");

		// no owner id: looked up by company; a person (type 4) shows no company block
		IdentityShowActivity b = AppDriver.launch(IdentityShowActivity.class,
				new Intent().putExtra("belongUserId", "").putExtra("belongCompanyId", "c1").putExtra("userType", 4));
		AppDriver.waitUntil("identi", () -> "张三".equals(text(b, R.id.identity_show_body_info_name)));
		assertEquals(View.GONE, b.findViewById(R.id.identity_show_body_more).getVisibility());
		// An unknown user with no company yields only the toast.
		AppDriver.launch(IdentityShowActivity.class,
				new Intent().putExtra("belongUserId", "nobody").putExtra("belongCompanyId", "").putExtra("userType", 4));
		toast("用户不存在！");
	}

	@Test
	public void upgradeToCompany() throws Exception {
		loginAs("upgrade73", 4, 1);
		IdentityUpdateActivity up = AppDriver.launch(IdentityUpdateActivity.class, new Intent());
		AppDriver.tap(up, "company_click");
		AppDriver.tap(up, "next_click");
		UpdateToCompanyActivity a = AppDriver.next(up, UpdateToCompanyActivity.class);
		AppDriver.type(a, R.id.update_to_company_body_company_txt, "南京快运危险品运输有限公司");
		Intent i = pick(a, "addr_click", AddressChooseActivity.class, address("江苏省", "南京市", "江宁区"));
		// The screen asks the address picker not to offer its whole-region choice.
		assertFalse(i.getBooleanExtra("hasAll", true));
		// The three picked parts are concatenated without separators.
		assertEquals("江苏省南京市江宁区", text(a, R.id.update_to_company_body_addr_txt));
		AppDriver.type(a, R.id.update_to_company_body_addr_desc_txt, "秣陵街道1号");
		AppDriver.type(a, R.id.update_to_company_body_legalperson_txt, "周大海");
		AppDriver.type(a, R.id.update_to_company_body_phone_txt, "13912345678");
		photo(a, "license_click");
		waitGone(a, R.id.update_to_company_body_photo_license_state);
		photo(a, "road_click");
		waitGone(a, R.id.update_to_company_body_photo_road_state);
		photo(a, "company_click");
		waitGone(a, R.id.update_to_company_body_photo_company_state);
		AppDriver.tap(a, "ok_click");
		toast("企业认证信息提交成功.");
		// Delivering the form's result makes IdentityUpdateActivity finish with RESULT_OK.
		AppDriver.returnResult(a, up);
		assertTrue(up.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		JSONObject acc = Backend.store().account("upgrade73");
		assertEquals("南京快运危险品运输有限公司", acc.getJSONObject("upgrade").getString("companyName"));
		assertEquals("周大海", acc.getJSONObject("upgrade").getString("corpName"));
		assertTrue(acc.getJSONObject("upgrade").getString("logoSmall").startsWith("http"));
		// Submitting an upgrade also sets checkStatus to 2, as identity verification does.
		assertEquals(2, acc.getInt("checkStatus"));
	}

	@Test
	public void upgradeChecks() throws Exception {
		String id = loginAs("upgrade74", 3, 1);
		// One truck is seeded, below the minimum of 2 needed for a fleet.
		Backend.store().addTruck(id, new JSONObject().put("licensePlateHead", "苏A74001").put("carTypeId", "1"), 1);
		IdentityUpdateActivity up = AppDriver.launch(IdentityUpdateActivity.class, new Intent());
		// Tapping next before any choice only raises a prompt.
		AppDriver.tap(up, "next_click");
		toast("请您先选择升级成为那种身份！");
		// The car count loads asynchronously; the fleet option says it cannot be chosen with 1
		// car.
		AppDriver.waitUntil("car count", () -> text(up, R.id.identity_update_mid_team_desc).contains("现有1辆车，不能升级"));
		AppDriver.tap(up, "team_click");
		AppDriver.tap(up, "next_click");
		// With 1 car the fleet choice is refused, and the company choice below still works.
		toast("请您先添加车辆至2辆及2辆以上，然后再升级为车队！");

		AppDriver.tap(up, "company_click");
		AppDriver.tap(up, "next_click");
		UpdateToCompanyActivity a = AppDriver.next(up, UpdateToCompanyActivity.class);
		AppDriver.tap(a, "ok_click");
		toast("请输入公司名称！");
		AppDriver.type(a, R.id.update_to_company_body_company_txt, "某公司");
		pick(a, "addr_click", AddressChooseActivity.class, address("江苏省", "南京市", "江宁区"));
		AppDriver.type(a, R.id.update_to_company_body_addr_desc_txt, "秣陵街道1号");
		AppDriver.type(a, R.id.update_to_company_body_legalperson_txt, "周大海");
		// A number starting with 2 is rejected, and the one starting with 13 below passes, which
		// brings the next check, the license photo.
		AppDriver.type(a, R.id.update_to_company_body_phone_txt, "23912345678");
		AppDriver.tap(a, "ok_click");
		toast("请输入法人电话！");
		AppDriver.type(a, R.id.update_to_company_body_phone_txt, "13912345678");
		AppDriver.tap(a, "ok_click");
		toast("请上传公司营业执照！");
	}

	@Test
	public void upgradeToFleet() throws Exception {
		String id = loginAs("fleet74", 3, 1);
		// Two trucks meet the minimum, so the fleet option becomes available.
		for (String plate : new String[] { "苏A74101", "苏A74102" })
			Backend.store().addTruck(id, new JSONObject().put("licensePlateHead", plate).put("carTypeId", "1"), 1);
		IdentityUpdateActivity up = AppDriver.launch(IdentityUpdateActivity.class, new Intent());
		AppDriver.waitUntil("car count", () -> text(up, R.id.identity_update_mid_team_desc).contains("现有2辆车，可升级为车队"));
		AppDriver.tap(up, "team_click");
		AppDriver.tap(up, "next_click");
		// Confirming the dialog performs the upgrade; the screen then finishes.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil("upgraded", up::isFinishing);
		// The result asks its caller to quit, and the store now holds userType 2 for the account.
		assertTrue(shadowOf(up).getResultIntent().getBooleanExtra("quit", false));
		assertEquals(2, Backend.store().account("fleet74").getInt("userType"));
	}
}
