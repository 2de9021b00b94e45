/*
 * Robolectric tests that open each picker screen from the screen that uses it, drive the picker's
 * lists, wheels and buttons, and check what comes back to the caller. Most tests first call login
 * so the user and the cached type and address lists exist, then use open to tap the caller's
 * handler and get the picker. A test then taps rows or spins wheels, confirms, and passes the
 * result back with AppDriver.returnResult before asserting the caller's fields. Some tests seed
 * Backend.store() with goods, trucks or orders before the caller opens, because the picker lists
 * load from that store. The camera test registers the nested MediaScanner provider before the
 * picker starts the camera, so the file Uri handoff has somewhere to go.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kankan.wheel.widget.WheelView;
import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.act.AddressSingleChooseActivity;
import nick.common.act.ConfirmActivity;
import nick.common.act.ImageClippingActivity;
import nick.common.act.TimeDayActivity;
import nick.common.act.TimeHourActivity;
import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** Jobs 85-96: the pickers, each opened the way its caller opens it and returning its result to that caller. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/** Logs in from the launcher and waits for the landing screen, so the user and the cached lists are there. */
	private static void login() {
		// Tests that launch a picker straight from an Intent, such as the day-wheel, photo,
		// clipping and confirm tests, skip this step and need no user.
		AppDriver.next(AppDriver.login(AppDriver.USER, AppDriver.PWD), PublishDirectionalListActivity.class);
	}

	/**
	 * Taps the caller's handler named by the string, then takes the next activity of the picker
	 * class that AppDriver.next yields; tests later hand that picker to AppDriver.returnResult so
	 * the caller receives its result.
	 */
	private static <T extends Activity> T open(Activity caller, String handler, Class<T> picker) {
		AppDriver.tap(caller, handler);
		return AppDriver.next(caller, picker);
	}

	/**
	 * The cast throws ClassCastException when the id names another kind of view; a missing id
	 * gives null, and the first use of the list then fails.
	 */
	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Waits until the list shows rows (besides an XListView's header and footer). */
	private static ListView rows(Activity a, int id, int count) {
		ListView l = list(a, id);
		// Only data rows count: an XListView with one header, one footer and three data rows has
		// getCount 5, and 5 - 1 - 1 = 3 meets a count of 3.
		AppDriver.waitUntil("rows", () -> l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() >= count);
		return l;
	}

	/** The list position whose row shows that text in the TextView textId. */
	private static int find(ListView l, int textId, String text) {
		// Walks every position, headers and footers included; a header or footer row has no view
		// with textId, so t is null there and the row is skipped.
		for (int i = 0; i < l.getCount(); i++) {
			// Builds a fresh row from the adapter instead of reading on-screen children, so rows
			// that were never laid out are matched too.
			TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				return i;
			}
		}
		// The first matching position wins when two rows show the same text; when none matches,
		// the thrown AssertionError is what chosenGoodsSourceGoneAfterRefresh catches to show that
		// a row has left the list.
		throw new AssertionError("no row " + text);
	}

	private static void tapRow(ListView l, int position) {
		// The position is passed as the row id as well, so the item-click listener receives the
		// position as its id rather than the adapter's item id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		// Runs everything the click posted to the main looper, so the tick or selection is in
		// place before the next tap or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapRow(ListView l, int textId, String text) {
		tapRow(l, find(l, textId, text));
	}

	/** Taps "确定" at the right of the screen's TopView. */
	private static void topOk(Activity a) {
		// Picker screens with a TopView confirm through this view's click, not through a named
		// handler, so the view is clicked directly.
		a.findViewById(R.id.top_view_right_txt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void refused(Activity picker, String toast) {
		AppDriver.waitToast(toast);
		// A toast with the picker still open means the confirm was turned down; a picker that
		// accepted would be finishing.
		assertFalse(picker.isFinishing());
	}

	/** Taps the wheel row by row (a row above or below the middle one) until the shown time has that value at [from, to). */
	private static void spin(Activity a, int wheelId, int showId, int from, int to, int target) {
		// Each pass reads the current value, taps once, idles the looper and reads again; at most
		// 60 taps are tried before the test fails.
		WheelView w = (WheelView) a.findViewById(wheelId);
		for (int n = 0; n < 60; n++) {
			// The shown text keeps a fixed layout, so "2030-02-28 07:00:00" gives the year at [0,
			// 4), the month at [5, 7), the day at [8, 10) and the hour at [11, 13).
			int now = Integer.parseInt(text(a, showId).substring(from, to));
			if (now == target) {
				return;
			}
			// The tap lands a fifth of the wheel's height below the middle when the target is
			// larger and above it when smaller; on a 250-pixel wheel that is y = 175 or y = 75.
			float y = w.getHeight() / 2f + Integer.signum(target - now) * w.getHeight() / 5f;
			long t = SystemClock.uptimeMillis();
			// Down and up at the same point 50 ms apart make a tap rather than a drag, so each
			// pass moves the wheel by a tap instead of by a fling.
			w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, y, 0));
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w.getWidth() / 2f, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("wheel did not reach " + target);
	}

	private static void assertResult(Activity picker, int code) {
		// isFinishing shows that the picker called finish; the code is whatever it set with
		// setResult, as the shadow recorded it.
		assertTrue(picker.isFinishing());
		assertEquals(code, shadowOf(picker).getResultCode());
	}

	private static Intent result(Activity picker) {
		assertResult(picker, Activity.RESULT_OK);
		// Only meaningful after an OK result; a picker that cancelled or stayed open fails in
		// assertResult first.
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void job85_addressPickedLevelByLevelForNewCompany() {
		login();
		MyCompanyActivity com = AppDriver.launch(MyCompanyActivity.class, new Intent());
		AddressChooseActivity p = open(com, "addr_click", AddressChooseActivity.class);
		// Confirming with no level chosen is turned down, and each refusal names the first level
		// still missing, so the province, city and district are chosen one at a time.
		AppDriver.tap(p, "ok_click");
		refused(p, "请选择“所属省”！");
		tapRow(list(p, R.id.address_choose_list_province), R.id.address_fragment_item_text, "江苏省");
		AppDriver.tap(p, "ok_click");
		refused(p, "请选择“所属市”！");
		tapRow(list(p, R.id.address_choose_list_city), R.id.address_fragment_item_text, "南京市");
		AppDriver.tap(p, "ok_click");
		refused(p, "请选择“所属区”！");
		tapRow(list(p, R.id.address_choose_list_district), R.id.address_fragment_item_text, "鼓楼区");
		// Inside the picker the levels are joined with spaces, while the company screen shows them
		// run together.
		assertEquals("江苏省 南京市 鼓楼区", text(p, R.id.address_choose_show));
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, com);
		assertEquals("江苏省南京市鼓楼区", text(com, R.id.my_company_addr_txt));
		// opened again, the picker starts at the address the company has
		p = open(com, "addr_click", AddressChooseActivity.class);
		assertEquals("江苏省 南京市 鼓楼区", text(p, R.id.address_choose_show));
	}

	@Test
	public void addressChooseUnsetLevelsNoDistrictAndCancel() {
		login();
		// the goods hall's filter (GoodsSourceActivity.from_click): every level may stay "不限"
		Intent hall = new Intent().putExtra("province", "").putExtra("city", "").putExtra("district", "");
		AddressChooseActivity p = AppDriver.launch(AddressChooseActivity.class, hall);
		AppDriver.tap(p, "ok_click");
		Intent r = result(p);
		assertEquals("不限", r.getStringExtra("province"));
		assertEquals("不限", r.getStringExtra("city"));
		// an auto-pair line (AddAutoPairGoodsActivity.form_click): province and city only
		Intent line = new Intent().putExtra("noDistrict", true).putExtra("province", "浙江省").putExtra("city", "杭州市")
				.putExtra("hasAll", false);
		p = AppDriver.launch(AddressChooseActivity.class, line);
		// With noDistrict the district list is hidden, so the preset province and city alone
		// complete the choice.
		assertEquals(View.GONE, p.findViewById(R.id.address_choose_list_district).getVisibility());
		assertEquals("浙江省 杭州市", text(p, R.id.address_choose_show));
		AppDriver.tap(p, "ok_click");
		assertEquals("杭州市", result(p).getStringExtra("city"));
		p = AppDriver.launch(AddressChooseActivity.class, line);
		// Cancel finishes with RESULT_CANCELED and no choice.
		AppDriver.tap(p, "cancel_click");
		assertResult(p, Activity.RESULT_CANCELED);
	}

	@Test
	public void job86_provinceThenCityForRoadsideServices() {
		login();
		ZhengGuanDianActivity zgd = AppDriver.launch(ZhengGuanDianActivity.class, new Intent());
		// The same single-list picker serves both handlers; its title tells whether it lists
		// provinces or cities.
		AddressSingleChooseActivity p = open(zgd, "province_click", AddressSingleChooseActivity.class);
		assertEquals("请选择省份", text(p, R.id.address_single_choose_title));
		tapRow(list(p, R.id.address_single_choose_list), R.id.address_fragment_item_text, "浙江省");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, zgd);
		assertEquals("浙江省", text(zgd, R.id.zhengguandian_top_province_txt));
		// The city list is built from the province chosen just before, so the count of three holds
		// only after the province was picked.
		p = open(zgd, "city_click", AddressSingleChooseActivity.class);
		assertEquals("请选择城市", text(p, R.id.address_single_choose_title));
		ListView cities = list(p, R.id.address_single_choose_list);
		assertEquals(3, cities.getCount()); // 不限, 杭州市, 宁波市
		tapRow(cities, R.id.address_fragment_item_text, "宁波市");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, zgd);
		assertEquals("宁波市", text(zgd, R.id.zhengguandian_top_city_txt));
	}

	@Test
	public void job87_hourAndDayPickedForDirectionalSource() {
		login();
		PublishDirectionalActivity pub = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		TimeHourActivity h = open(pub, "invalidtime_click", TimeHourActivity.class);
		// Year, then month, then day: the day wheel's range follows the month, so setting the
		// month after the day could shorten the day (see dayWheelFollowsTheMonthLength).
		spin(h, R.id.hourtime_year, R.id.hourtime_show, 0, 4, 2030);
		spin(h, R.id.hourtime_month, R.id.hourtime_show, 5, 7, 2);
		spin(h, R.id.hourtime_day, R.id.hourtime_show, 8, 10, 28);
		spin(h, R.id.hourtime_hour, R.id.hourtime_show, 11, 13, 7);
		AppDriver.tap(h, "ok_click");
		AppDriver.returnResult(h, pub);
		// The hour picker returns whole hours, so minutes and seconds come back as 00:00.
		assertEquals("2030-02-28 07:00:00", text(pub, R.id.publish_directional_body_goodsInfo_invalidtime_txt));
		// opened again, the picker starts at the time shown
		h = open(pub, "invalidtime_click", TimeHourActivity.class);
		assertEquals("2030-02-28 07:00:00", text(h, R.id.hourtime_show));
		AppDriver.tap(h, "cancel_click");
		// The cancel is handed back too, so the publishing screen is in front again before the day
		// picker is opened from it.
		AppDriver.returnResult(h, pub);

		TimeDayActivity d = open(pub, "loadtime_click", TimeDayActivity.class);
		spin(d, R.id.time_year, R.id.time_show, 0, 4, 2030);
		spin(d, R.id.time_month, R.id.time_show, 5, 7, 3);
		spin(d, R.id.time_day, R.id.time_show, 8, 10, 1);
		AppDriver.tap(d, "ok_click");
		AppDriver.returnResult(d, pub);
		assertEquals("2030-03-01", text(pub, R.id.publish_directional_body_goodsInfo_loadtime_txt));
	}

	@Test
	public void dayWheelFollowsTheMonthLength() {
		// Launched without login from a preset "time" extra; the shown text starts at 2030-03-31.
		TimeDayActivity d = AppDriver.launch(TimeDayActivity.class, new Intent().putExtra("time", "2030-03-31"));
		// February 2030 has 28 days, so moving to month 2 from day 31 brings the shown day down to
		// 28.
		spin(d, R.id.time_month, R.id.time_show, 5, 7, 2);
		assertEquals("2030-02-28", text(d, R.id.time_show));
		spin(d, R.id.time_month, R.id.time_show, 5, 7, 3);
		// Back in March the day shows 31 again, so the earlier day survives the shortening.
		assertEquals("2030-03-31", text(d, R.id.time_show));
		AppDriver.tap(d, "ok_click");
		Intent r = result(d);
		assertEquals(2, r.getIntExtra("month", -1)); // zero-based, as in Calendar
		assertEquals(31, r.getIntExtra("day", -1));
	}

	@Test
	public void job88_carrierPickedSingleForDirectionalAndSeveralForBidding() throws Exception {
		login();
		PublishDirectionalActivity dir = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		ChooseCarrierActivity p = open(dir, "carrier_click", ChooseCarrierActivity.class);
		// Waits for three carrier rows loaded from the backend before confirming or tapping.
		ListView l = rows(p, R.id.choose_com_body_list, 3);
		AppDriver.tap(p, "ok_click");
		refused(p, "您还未选择任何承运公司！");
		tapRow(l, R.id.choose_com_item_name, "南京顺达危险品运输有限公司");
		tapRow(l, R.id.choose_com_item_name, "苏州恒通物流有限公司"); // single: the last tap wins
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, dir);
		assertEquals("苏州恒通物流有限公司", text(dir, R.id.publish_directional_body_com_carrier_txt));

		PublishBiddingActivity bid = AppDriver.launch(PublishBiddingActivity.class, new Intent());
		p = open(bid, "carrier_click", ChooseCarrierActivity.class);
		l = rows(p, R.id.choose_com_body_list, 3);
		// Opened from bidding, the picker keeps every tapped row, and the caller lists them in tap
		// order joined by "、".
		tapRow(l, R.id.choose_com_item_name, "南京顺达危险品运输有限公司");
		tapRow(l, R.id.choose_com_item_name, "杭州安运化工物流有限公司");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, bid);
		String both = "南京顺达危险品运输有限公司、杭州安运化工物流有限公司";
		assertEquals(both, text(bid, R.id.publish_bidding_body_com_carrier_txt));
		// opened again, the chosen carriers (comIds) are already ticked
		p = open(bid, "carrier_click", ChooseCarrierActivity.class);
		rows(p, R.id.choose_com_body_list, 3);
		// Confirming with no new taps still returns both carriers, because the reopened picker
		// starts with them ticked.
		AppDriver.tap(p, "ok_click");
		assertEquals(2, new JSONArray(result(p).getStringExtra("info")).length());
	}

	@Test
	public void job89_myCompanyPickedAsOrigin() {
		login();
		PublishDirectionalActivity pub = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		ChooseMyComActivity p = open(pub, "origin_click", ChooseMyComActivity.class);
		ListView l = rows(p, R.id.choose_my_company_body_list, 2);
		AppDriver.tap(p, "ok_click");
		refused(p, "您还未选择任何公司！");
		tapRow(l, R.id.choose_my_company_item_com, "上海浦东化学品库");
		// As with the carrier picker from the directional screen, the second tap replaces the
		// first.
		tapRow(l, R.id.choose_my_company_item_com, "南京化工园仓库");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, pub);
		assertEquals("南京化工园仓库", text(pub, R.id.publish_directional_body_origin_txt));
	}

	@Test
	public void job89_tapWhileTheListRefreshes() {
		login();
		PublishDirectionalActivity pub = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		ChooseMyComActivity p = open(pub, "origin_click", ChooseMyComActivity.class);
		ListView l = rows(p, R.id.choose_my_company_body_list, 2);
		// Holding the store's lock keeps the reload's answer from coming back while the block
		// runs, as the block's own remark says.
		synchronized (Backend.store()) { // a slow network: the reload is out, its answer not yet back
			p.onRefresh(); // pulled down
			// Lets the refresh start its request before the row is tapped.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The outcome of this mid-reload tap is not checked; the test only needs it not to
			// break the picker.
			tapRow(l, R.id.choose_my_company_item_com, "南京化工园仓库");
		}
		AppDriver.settle();
		// After settle the list holds the reloaded rows, and this tap must be the choice that
		// reaches the caller.
		tapRow(l, R.id.choose_my_company_item_com, "南京化工园仓库");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, pub);
		assertEquals("南京化工园仓库", text(pub, R.id.publish_directional_body_origin_txt));
	}

	@Test
	public void job90_ownCompanyOrSubsidiaryPickedForFinishedOrders() {
		login();
		FinishOrderListActivity fin = AppDriver.launch(FinishOrderListActivity.class, new Intent());
		ChooseChildComActivity p = open(fin, "com_click", ChooseChildComActivity.class);
		ListView l = rows(p, R.id.choose_child_company_body_list, 2); // own company first, then the subsidiary
		tapRow(l, R.id.choose_child_company_item_com, "南京某化工苏州分公司");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, fin);
		assertEquals("南京某化工苏州分公司", text(fin, R.id.finish_order_list_op_com_txt));
		p = open(fin, "com_click", ChooseChildComActivity.class);
		// self_click returns the user's own company without any row tap.
		AppDriver.tap(p, "self_click");
		AppDriver.returnResult(p, fin);
		assertEquals("南京某化工有限公司", text(fin, R.id.finish_order_list_op_com_txt));
	}

	@Test
	public void job91_goodsNamePickedForDirectionalSource() {
		login();
		PublishDirectionalActivity pub = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		ChooseGoodsNameActivity p = open(pub, "name_click", ChooseGoodsNameActivity.class);
		ListView l = rows(p, R.id.choose_my_goodsname_body_list, 1);
		AppDriver.tap(p, "ok_click");
		refused(p, "您还未选择任何货物名称！");
		tapRow(l, R.id.choose_my_goodsname_item_name, "甲醇");
		AppDriver.tap(p, "ok_click");
		AppDriver.returnResult(p, pub);
		// The caller shows the chosen name followed by its goods type in full-width brackets,
		// which the list row does not show.
		assertEquals("甲醇（易燃液体）", text(pub, R.id.publish_directional_body_goods_name_txt));
	}

	@Test
	public void job92_goodsTypeTruckTypeAndScalePicked() {
		login();
		MyGoodsNameActivity name = AppDriver.launch(MyGoodsNameActivity.class, new Intent());
		GoodsTypeChooseActivity g = open(name, "type_click", GoodsTypeChooseActivity.class);
		AppDriver.tap(g, "ok_click");
		refused(g, "您还没有选择任何货物类别！");
		tapRow(list(g, R.id.goods_type_choose_list), R.id.goods_type_choose_item_title, "腐蚀性物质");
		AppDriver.tap(g, "ok_click");
		AppDriver.returnResult(g, name);
		assertEquals("腐蚀性物质", text(name, R.id.my_goodsname_type_txt));

		PublishGoodsActivity pub = AppDriver.launch(PublishGoodsActivity.class, new Intent());
		TruckTypeChooseActivity t = open(pub, "truck_type_click", TruckTypeChooseActivity.class);
		AppDriver.tap(t, "ok_click");
		// With no row ticked the truck-type picker neither finishes nor shows a toast that the
		// test waits for.
		assertFalse(t.isFinishing()); // nothing chosen: the picker stays
		tapRow(list(t, R.id.truck_type_choose_list), R.id.truck_type_choose_item_title, "平板货车");
		AppDriver.tap(t, "ok_click");
		AppDriver.returnResult(t, pub);
		assertEquals("平板货车", text(pub, R.id.publish_goods_body_truckInfo_type_txt));
		ScaleChooseActivity s = open(pub, "scale_click", ScaleChooseActivity.class);
		// The ratio picker reuses the truck-type layout ids for its list and row title.
		tapRow(list(s, R.id.truck_type_choose_list), R.id.truck_type_choose_item_title, "1:1.2");
		AppDriver.tap(s, "ok_click");
		AppDriver.returnResult(s, pub);
		assertEquals("1:1.2", text(pub, R.id.publish_goods_body_goodsInfo_scale_txt));
	}

	@Test
	public void goodsTypeMultipleOrNoneAndTruckTypeAny() throws Exception {
		login();
		// PublishTruckActivity.type_click: several types, the ones passed already ticked
		GoodsTypeChooseActivity g = AppDriver.launch(GoodsTypeChooseActivity.class, new Intent().putExtra("cargoTypeIds", ",1,"));
		tapRow(list(g, R.id.goods_type_choose_list), R.id.goods_type_choose_item_title, "易燃气体");
		AppDriver.tap(g, "ok_click");
		JSONArray types = new JSONArray(result(g).getStringExtra("types"));
		assertEquals("1", types.getJSONObject(0).getString("id"));
		assertEquals("2", types.getJSONObject(1).getString("id"));
		// PublishGoodsActivity.type_click: one type or none; tapping the ticked one again unticks it
		Intent one = new Intent().putExtra("cargoTypeIds", "3").putExtra("canNull", true).putExtra("multiSelect", false);
		g = AppDriver.launch(GoodsTypeChooseActivity.class, one);
		tapRow(list(g, R.id.goods_type_choose_list), R.id.goods_type_choose_item_title, "腐蚀性物质");
		AppDriver.tap(g, "ok_click");
		assertEquals("", result(g).getStringExtra("type"));
		// GoodsSourceActivity.trucktype_click: "不限" offered, with an empty id
		Intent any = new Intent().putExtra("carTypeId", "").putExtra("canNull", true);
		TruckTypeChooseActivity t = AppDriver.launch(TruckTypeChooseActivity.class, any);
		tapRow(list(t, R.id.truck_type_choose_list), R.id.truck_type_choose_item_title, "不限");
		AppDriver.tap(t, "ok_click");
		assertEquals("", new JSONObject(result(t).getStringExtra("info")).getString("id"));
	}

	@Test
	public void job93_myGoodsSourceAndMyTruckPicked() throws Exception {
		login();
		// The source has no cargoTypeId, and the booking screen must still fill its fields from
		// it.
		JSONObject goods = new JSONObject().put("belongUserId", "u1").put("cargoName", "硫酸（选货测试）") // no goods type
				.put("carTypeId", "2").put("proportion", "1:1").put("weightTon", "12").put("provinceFrom", "江苏省").put("cityFrom", "南京市")
				.put("districtFrom", "江宁区").put("provinceTo", "浙江省").put("cityTo", "杭州市").put("districtTo", "西湖区")
				.put("loadCargoAbleTime", "2030-05-01").put("arriveTime", "2030-05-03");
		// Seeded before the booking screen opens, so the picker's first load already lists it.
		Backend.store().publishGoods(goods);
		OrderingActivity ordering = AppDriver.launch(OrderingActivity.class, new Intent());
		ChooseGoodsActivity g = open(ordering, "goodsChoose_click", ChooseGoodsActivity.class);
		ListView l = rows(g, R.id.choose_goods_list, 1);
		topOk(g);
		refused(g, "请您选择一条货源！");
		tapRow(l, R.id.choose_goods_item_goods, "硫酸（选货测试）");
		topOk(g);
		assertEquals("硫酸（选货测试）", new JSONObject(result(g).getStringExtra("info")).getString("cargoName"));
		AppDriver.returnResult(g, ordering); // the booking form is filled from the untyped source
		assertEquals("12", text(ordering, R.id.ordering_body_goodsInfo_weight_txt));
		assertEquals("2030-05-03", text(ordering, R.id.ordering_body_goodsInfo_unload_txt));

		JSONObject truck = new JSONObject().put("licensePlateHead", "苏A").put("licensePlateTail", "T9301").put("carLength", "9.6")
				.put("carTypeId", "2").put("weightTon", "30").put("spaceStere", "40");
		Backend.store().addTruck("u1", truck, 1);
		PublishTruckActivity pub = AppDriver.launch(PublishTruckActivity.class, new Intent());
		TruckChooseActivity t = open(pub, "truck_click", TruckChooseActivity.class);
		l = rows(t, R.id.truck_choose_list, 1);
		topOk(t);
		refused(t, "您还没有选择车辆！");
		// The second title line shows the plate tail in parentheses, while the caller shows only
		// the plate head.
		tapRow(l, R.id.truck_choose_item_title_2, "(T9301)");
		topOk(t);
		AppDriver.returnResult(t, pub);
		assertEquals("苏A", text(pub, R.id.publish_truck_body_truckInfo_truck_txt));
	}

	@Test
	public void chosenGoodsSourceGoneAfterRefresh() throws Exception {
		login();
		JSONObject goods = new JSONObject().put("belongUserId", "u1").put("cargoName", "硝酸（刷新测试）").put("carTypeId", "2")
				.put("proportion", "1:1").put("weightTon", "12").put("provinceFrom", "江苏省").put("cityFrom", "南京市")
				.put("districtFrom", "江宁区").put("provinceTo", "浙江省").put("cityTo", "杭州市").put("districtTo", "西湖区")
				.put("loadCargoAbleTime", "2030-05-01").put("arriveTime", "2030-05-03");
		// The toString round trip gives a separate copy, so renaming it leaves goods unchanged for
		// the second publish.
		Backend.store().publishGoods(new JSONObject(goods.toString()).put("cargoName", "盐酸（刷新测试）"));
		Backend.store().publishGoods(goods);
		OrderingActivity ordering = AppDriver.launch(OrderingActivity.class, new Intent());
		ChooseGoodsActivity g = open(ordering, "goodsChoose_click", ChooseGoodsActivity.class);
		ListView l = rows(g, R.id.choose_goods_list, 2);
		tapRow(l, R.id.choose_goods_item_goods, "硝酸（刷新测试）");
		// the chosen source is booked meanwhile, then the list is pulled down: it drops out
		String id = null;
		// Looks up the id the store gave the chosen source, which the order request needs.
		for (JSONObject s : Backend.store().list("legacySources"))
			if ("硝酸（刷新测试）".equals(s.optString("cargoName")))
				id = s.getString("id");
		JSONObject res = HistoryTest.api(ConfigInfo.web_pdc_url + "order/create", new JSONObject().put("cargoUserId", "u1")
				.put("cargoSourceId", id).put("freight", "300").put("cargoWeightTon", "12").put("loadDate", "2030-05-01").put("arrivalDate", "2030-05-03").toString());
		// The response body is the failure message, so a refused order shows why.
		assertEquals(res.toString(), 200, res.getInt("status"));
		g.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AppDriver.waitUntil("the source gone", () -> {
			// Waits for the reload to bring back at least three entries before looking, so a list
			// that is still short does not count as done.
			if (l.getCount() < 3)
				return false;
			try {
				// find throws when no row shows the booked source, which ends the wait.
				find(l, R.id.choose_goods_item_goods, "硝酸（刷新测试）");
				return false;
			} catch (AssertionError e) {
				return true;
			}
		});
		topOk(g);
		// The choice is dropped along with its row, so confirming asks for a source again.
		refused(g, "请您选择一条货源！");
	}

	@Test
	public void typePickersWithoutStoredTypes() {
		login();
		// With both stored type lists cleared, the pickers have no rows to offer.
		InfoKeeper.setData("TruckTypeInfo", null); // the start-up type lists never arrived
		InfoKeeper.setData("GoodsTypeInfo", null);
		PublishGoodsActivity pub = AppDriver.launch(PublishGoodsActivity.class, new Intent());
		TruckTypeChooseActivity t = open(pub, "truck_type_click", TruckTypeChooseActivity.class);
		AppDriver.tap(t, "ok_click");
		assertFalse(t.isFinishing()); // nothing to choose: the picker stays
		AppDriver.tap(t, "cancel_click");
		assertResult(t, Activity.RESULT_CANCELED);
		GoodsTypeChooseActivity g = open(pub, "type_click", GoodsTypeChooseActivity.class);
		assertEquals(0, list(g, R.id.goods_type_choose_list).getCount());
	}

	/** Stands in for the system's media scanner, which Android asks for a Uri when a file:// Uri goes to the camera. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Holds the path passed to the last call, which job94 compares with the photo file the
		 * caller named.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			// Answers every call with the same content Uri under EXTRA_STREAM, whatever method or
			// path came in.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only call is used here; the other provider methods return empty answers.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void job94_photoFromCameraOrGallery() {
		Intent load = new Intent().putExtra("photoName", "load.jpg"); // GoodsLoadActivity.img_click
		GetPhotoActivity p = AppDriver.launch(GetPhotoActivity.class, new Intent(load));
		// Registered under MediaStore.AUTHORITY before get_click, so the call made while starting
		// the camera reaches MediaScanner.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		AppDriver.tap(p, "get_click");
		ShadowActivity s = shadowOf(p);
		Intent camera = s.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera is to write the photo to the file the caller named (the system hands it over as a media Uri)
		assertEquals(new File(ConfigInfo.sd_path + "load.jpg").getAbsolutePath(), MediaScanner.scanned);
		// The camera returns OK with no data; the photo is expected in the named file, so the
		// picker reports Type_getPhoto.
		s.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(GetPhotoActivity.Type_getPhoto, result(p).getIntExtra("type", -1));

		p = AppDriver.launch(GetPhotoActivity.class, new Intent(load));
		AppDriver.tap(p, "local_click");
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri img = Uri.parse("content://media/external/images/media/7");
		// The gallery returns the chosen image as the result data, and the picker passes that Uri
		// on unchanged.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
		Intent r = result(p);
		assertEquals(GetPhotoActivity.Type_getLocalPhoto, r.getIntExtra("type", -1));
		assertEquals(img, r.getData());
		// the camera given up, or the picker's own cancel: the caller gets a cancel
		p = AppDriver.launch(GetPhotoActivity.class, new Intent(load));
		AppDriver.tap(p, "get_click");
		// A camera result of RESULT_CANCELED is passed on as a cancel to the caller.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertResult(p, Activity.RESULT_CANCELED);
		p = AppDriver.launch(GetPhotoActivity.class, new Intent(load));
		AppDriver.tap(p, "cancel_click");
		assertResult(p, Activity.RESULT_CANCELED);
	}

	@Test
	public void job95_headPhotoCroppedToASquare() throws Exception {
		// The clipping screen reads the photo by name from ConfigInfo.sd_path, so a 400 by 300 red
		// JPEG is written there first.
		File f = new File(ConfigInfo.sd_path + "identification_head.jpg");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// IdentificationActivity, after the head photo came back from GetPhotoActivity
		Intent clip = new Intent().putExtra("title", "头像剪裁").putExtra("photoName", "identification_head.jpg");
		ImageClippingActivity c = AppDriver.launch(ImageClippingActivity.class, clip);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the photo is read 100 ms after the start
		// The right-hand confirm text being visible shows that the photo was loaded.
		assertEquals(View.VISIBLE, c.findViewById(R.id.top_view_right_txt).getVisibility());
		assertEquals("头像剪裁", text(c, R.id.top_view_title));
		topOk(c);
		assertResult(c, Activity.RESULT_OK);
		// The crop is written back over the same file, so decoding it again shows the result.
		Bitmap cropped = BitmapFactory.decodeFile(f.getPath());
		assertEquals(cropped.getWidth(), cropped.getHeight());
		// Width equal to height and under 400 shows that the 400 by 300 photo was cut to a square.
		assertTrue(cropped.getWidth() < 400);
	}

	@Test
	public void job96_confirmAnsweredYesOrNo() {
		// OrderShowActivity.cancelOrder
		Intent ask = new Intent().putExtra("title", "提示").putExtra("content", "取消订单需要经过承运方同意，是否确定？");
		// Each launch gets its own copy of the request Intent, so nothing one launch does to its
		// Intent carries over to the next.
		ConfirmActivity c = AppDriver.launch(ConfirmActivity.class, new Intent(ask));
		assertEquals("提示", text(c, R.id.confirm_title));
		assertEquals("取消订单需要经过承运方同意，是否确定？", text(c, R.id.confirm_content));
		AppDriver.tap(c, "ok_click");
		assertResult(c, Activity.RESULT_OK);
		c = AppDriver.launch(ConfirmActivity.class, new Intent(ask));
		AppDriver.tap(c, "cancel_click");
		assertResult(c, Activity.RESULT_CANCELED);
	}
}
