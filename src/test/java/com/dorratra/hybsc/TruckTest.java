/*
 * Drives the truck screens of the app under Robolectric against the in-process Backend store.
 * Tests seed trucks for account u1 with truck(), log in and open MyTruckActivity with trucks(),
 * then tap tabs and buttons by their click names. Results are checked twice: on screen, and in the
 * store through stored(). The list tabs map to check statuses: ok_click shows 1, no_click shows 0
 * and to_click shows 2, which is also the status a new or resubmitted truck gets. Screens load
 * asynchronously, so every step waits on a row, a field, a toast or finishing before asserting.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nick.common.ConfigInfo;
import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Jobs 53–55 (all U): my trucks by check status, add a truck with its four photos, view / modify / delete one. */
@RunWith(RobolectricTestRunner.class)
public class TruckTest {

	/**
	 * The four per-photo upload indicators, in the order head, bottom, drive, road;
	 * addTruckWithFourPhotos counts the uploads as done only when all four are GONE.
	 */
	private static final int[] STATES = { R.id.add_truck_body_truckPhoto_head_state, R.id.add_truck_body_truckPhoto_bottom_state,
			R.id.add_truck_body_truckPhoto_drive_state, R.id.add_truck_body_truckPhoto_road_state };

	/** Logs in (the screens read the user the request layer stores) and opens MyTruckActivity as its (missing) caller would. */
	private static MyTruckActivity trucks() {
		// Waiting until login has moved on to PublishDirectionalListActivity makes sure the login
		// has completed before the truck list asks for the user's trucks.
		AppDriver.next(AppDriver.login(AppDriver.USER, AppDriver.PWD), PublishDirectionalListActivity.class);
		return AppDriver.launch(MyTruckActivity.class, new Intent());
	}

	/** A truck of the seed account that the backend holds with that check status; returns its id. */
	private static String truck(String plate, int checkStatus) throws Exception {
		// With carTypeId "2", weight 30 and space 40, the list row reads the plate followed by
		// "罐式货车 30吨 40m³", as listTrucksByCheckStatus expects.
		JSONObject t = new JSONObject().put("licensePlateHead", plate).put("carTypeId", "2").put("weightTon", "30").put("spaceStere", "40");
		for (String k : new String[] { "carHeadImage", "carTailImage", "carLicenseHeadtailImage", "roadTransportPermitsImage" })
			t.put(k, "http://www.freight-platform.example:8081/danger-restful/rest/files/" + k + ".jpg").put(k + "Small", t.getString(k));
		return Backend.store().addTruck("u1", t, checkStatus);
	}

	/**
	 * Scans every stored truck by plate and returns null when none matches, which is how the
	 * delete step proves removal.
	 */
	private static JSONObject stored(String plate) throws Exception {
		for (JSONObject t : Backend.store().list("trucks"))
			if (plate.equals(t.getString("licensePlateHead")))
				return t;
		return null;
	}

	/**
	 * Opens one truck's detail from a list tab, and returns only after the detail screen has
	 * loaded and shows that plate in its head plate field.
	 */
	private static AddTruckActivity open(MyTruckActivity list, String tab, String plate) {
		AppDriver.tap(list, tab);
		CompanyTest.waitRow(list, R.id.my_truck_body_list, plate, true);
		CompanyTest.tapRow(list, R.id.my_truck_body_list, plate);
		AddTruckActivity show = AppDriver.next(list, AddTruckActivity.class);
		AppDriver.waitUntil("the truck shown", () -> plate.equals(text(show, R.id.add_truck_body_haopai_pre_txt)));
		return show;
	}

	@Test
	public void listTrucksByCheckStatus() throws Exception {
		truck("苏A-53001", 1);
		truck("苏A-53000", 0);
		MyTruckActivity list = trucks();
		// Only the status-1 truck may be listed here; the status-0 one belongs to the no_click
		// tab.
		AppDriver.tap(list, "ok_click");
		CompanyTest.waitRow(list, R.id.my_truck_body_list, "苏A-53001 罐式货车 30吨 40m³", true);
		assertFalse(CompanyTest.shows(list, R.id.my_truck_body_list, "苏A-53000"));
		AppDriver.tap(list, "no_click");
		CompanyTest.waitRow(list, R.id.my_truck_body_list, "苏A-53000", true);
		assertFalse(CompanyTest.shows(list, R.id.my_truck_body_list, "苏A-53001"));
		// The to_click tab moves the underline: its own bar shows and the no_click bar hides.
		AppDriver.tap(list, "to_click");
		assertEquals(View.VISIBLE, list.findViewById(R.id.my_truck_tab_to_bottom).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.my_truck_tab_no_bottom).getVisibility());
	}

	@Test
	public void addTruckWithFourPhotos() throws Exception {
		MyTruckActivity list = trucks();
		AppDriver.tap(list, "add_click");
		AddTruckActivity add = AppDriver.next(list, AddTruckActivity.class);
		AppDriver.type(add, R.id.add_truck_body_haopai_pre_txt, "苏A54001");
		AppDriver.type(add, R.id.add_truck_body_weight_txt, "30");
		AppDriver.type(add, R.id.add_truck_body_space_txt, "40");
		// Picks entry 1 of the cached truck types; it is stored as carTypeId "2", checked further
		// down.
		CompanyTest.pick(add, "choosetruck_click", new Intent().putExtra("info", new JSONArray(InfoKeeper.getData("TruckTypeInfo")).getJSONObject(1).toString()));
		int n = 0;
		for (String photo : new String[] { "head_click", "bottom_click", "drive_click", "road_click" }) {
			// the gallery's answer, as GetPhotoActivity hands it on (type 101, the picked image's Uri)
			Uri uri = Uri.parse("content://media/external/images/media/54" + n++);
			shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(("photo " + n).getBytes(StandardCharsets.UTF_8)));
			CompanyTest.pick(add, photo, new Intent().setData(uri).putExtra("type", GetPhotoActivity.Type_getLocalPhoto));
		}
		AppDriver.waitUntil("the four uploads", () -> {
			for (int id : STATES)
				if (add.findViewById(id).getVisibility() != View.GONE)
					return false;
			return true;
		});
		// Typed as "苏A54001", the plate is shown with a dash, and that dashed form is what the
		// list and the store hold.
		assertEquals("苏A-54001", text(add, R.id.add_truck_body_haopai_pre_txt));
		AppDriver.tap(add, "ok_click");
		// Saving finishes the screen; returnResult then hands its result to the list, which
		// reloads and shows the new row.
		AppDriver.waitUntil("the truck saved", add::isFinishing);
		AppDriver.returnResult(add, list);
		CompanyTest.waitRow(list, R.id.my_truck_body_list, "苏A-54001 罐式货车 30吨 40m³", true);
		JSONObject t = stored("苏A-54001");
		// The chosen type is stored, and a newly added truck starts under review, with status 2.
		assertEquals("2|2", t.getString("carTypeId") + "|" + t.getInt("checkStatus"));
		String[] photos = { "carHeadImage", "carTailImage", "carLicenseHeadtailImage", "roadTransportPermitsImage" };
		for (int i = 0; i < photos.length; i++)
			try (InputStream in = new URL(t.getString(photos[i])).openStream()) {
				assertEquals("photo " + (i + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
	}

	@Test
	public void addTruckChecks() throws Exception {
		MyTruckActivity list = trucks();
		AppDriver.tap(list, "add_click");
		AddTruckActivity add = AppDriver.next(list, AddTruckActivity.class);
		// Each toast appears only once the fields checked before it are valid, so the steps below
		// fix one field at a time, in the order the screen checks them.
		CompanyTest.toast(add, "ok_click", "请正确输入车头车牌号！");
		AppDriver.type(add, R.id.add_truck_body_haopai_pre_txt, "苏A54002");
		AppDriver.type(add, R.id.add_truck_body_haopai_gua_txt, "AB1");
		CompanyTest.toast(add, "ok_click", "请正确输入挂车车牌号(若没有请不要填写)！");
		// An empty trailer plate is accepted; only a malformed one is refused.
		AppDriver.type(add, R.id.add_truck_body_haopai_gua_txt, "");
		CompanyTest.toast(add, "ok_click", "请选择车型！");
		CompanyTest.pick(add, "choosetruck_click", new Intent().putExtra("info", new JSONArray(InfoKeeper.getData("TruckTypeInfo")).getJSONObject(0).toString()));
		// A weight of 1000 is refused while 30 passes, so the next refusal is the missing head
		// photo.
		AppDriver.type(add, R.id.add_truck_body_weight_txt, "1000");
		AppDriver.type(add, R.id.add_truck_body_space_txt, "40");
		CompanyTest.toast(add, "ok_click", "请正确输入载重！");
		AppDriver.type(add, R.id.add_truck_body_weight_txt, "30");
		CompanyTest.toast(add, "ok_click", "请上传车头照！");
		assertFalse(add.isFinishing());
	}

	@Test
	public void viewModifyAndDeleteTruck() throws Exception {
		String id = truck("苏A-55000", 0);
		// The reason given with status 0 is the text that the detail screen shows in
		// add_truck_err.
		Backend.store().setTruckCheck(id, 0, "车头照不清晰");
		truck("苏A-55002", 2);
		MyTruckActivity list = trucks();

		// rejected: the reason shows, the changes go back to review
		AddTruckActivity show = open(list, "no_click", "苏A-55000");
		assertEquals("车头照不清晰", text(show, R.id.add_truck_err));
		assertEquals("修改提交", ((Button) show.findViewById(R.id.add_truck_ok)).getText().toString());
		((EditText) show.findViewById(R.id.add_truck_body_weight_txt)).setText("35");
		AppDriver.tap(show, "ok_click");
		// Changes are sent only after the confirmation dialog is accepted.
		CompanyTest.confirm();
		AppDriver.waitToast("车辆信息已成功修改，并提交审核。");
		// The edited weight is saved and the status goes back to 2, under review.
		assertEquals("35|2", stored("苏A-55000").getString("weightTon") + "|" + stored("苏A-55000").getInt("checkStatus"));
		AppDriver.returnResult(show, list);
		// Letting the list finish reloading before the next open keeps open() from matching a
		// stale row.
		AppDriver.settle();

		// approved: it can only be deleted
		Backend.store().setTruckCheck(id, 1, "");
		show = open(list, "ok_click", "苏A-55000");
		// An approved truck's fields are locked, and its ok button deletes the truck after
		// confirmation.
		assertFalse(((EditText) show.findViewById(R.id.add_truck_body_weight_txt)).isEnabled());
		AppDriver.tap(show, "ok_click");
		CompanyTest.confirm();
		AppDriver.waitToast("删除车辆信息成功。");
		assertEquals(null, stored("苏A-55000"));
		AppDriver.returnResult(show, list);
		AppDriver.settle();

		// under review: nothing to do
		show = open(list, "to_click", "苏A-55002");
		assertEquals(View.GONE, show.findViewById(R.id.add_truck_ok).getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.add_truck_bottom).getVisibility());
		// The ok button is hidden, and tapping it neither saves nor closes the screen.
		AppDriver.tap(show, "ok_click");
		assertFalse(show.isFinishing());
	}

	@Test
	public void replacedPhotoMustUploadBeforeResubmit() throws Exception {
		String id = truck("苏A-55003", 0);
		Backend.store().setTruckCheck(id, 0, "车头照不清晰");
		MyTruckActivity list = trucks();
		AddTruckActivity show = open(list, "no_click", "苏A-55003");
		// a new head photo whose upload fails: the old one is not sent in its place
		new File(ConfigInfo.sd_path, "add_truck_head.jpg").delete();
		CompanyTest.pick(show, "head_click", new Intent().putExtra("type", GetPhotoActivity.Type_getPhoto));
		AppDriver.waitToast("调用图片上传接口失败！");
		// Submitting now reports the head photo as missing, so the failed pick cleared the
		// previously stored head image.
		CompanyTest.toast(show, "ok_click", "请上传车头照！");
	}
}
