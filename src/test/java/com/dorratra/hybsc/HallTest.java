/*
 * Checks the goods and truck halls, booking, the older publish forms and auto-pairing. Sources are
 * seeded straight into the backend store with goodsSource and truckSource, and users are logged in
 * through LegacyTest.loginAs. Each screen is launched from an intent. Pickers are answered through
 * LegacyTest.pick with the picker class and a ready result. Outcomes are read from list rows,
 * detail-screen texts, the intents a screen starts, its result intent, toasts and the stored rows.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.LegacyTest.address;
import static com.dorratra.hybsc.LegacyTest.loginAs;
import static com.dorratra.hybsc.LegacyTest.pick;
import static com.dorratra.hybsc.LegacyTest.row;
import static com.dorratra.hybsc.LegacyTest.rowWith;
import static com.dorratra.hybsc.LegacyTest.rows;
import static com.dorratra.hybsc.LegacyTest.started;
import static com.dorratra.hybsc.AppDriver.text;
import static com.dorratra.hybsc.LegacyTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import nick.common.act.AddressChooseActivity;
import nick.common.act.TimeDayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Jobs 75–81: the goods and truck halls, booking a truck, the old publish forms and the auto-pair lists (all started from an intent). */
@RunWith(RobolectricTestRunner.class)
public class HallTest {

	/** Another user publishes a goods source on that route (as PublishGoodsActivity posts it, here with no goods type). */
	static void goodsSource(String owner, String cargoName, String cityFrom, String provinceTo, String cityTo) throws Exception {
		// The account is created through LegacyTest and its returned id becomes belongUserId. Each
		// destination field is a one-element array, so each call gives exactly one route.
		String id = LegacyTest.account(owner, 4, 1);
		Backend.store().publishGoods(new JSONObject().put("belongUserId", id).put("provinceFrom", "江苏省").put("cityFrom", cityFrom)
				.put("districtFrom", "").put("provinceTo", new JSONArray().put(provinceTo)).put("cityTo", new JSONArray().put(cityTo))
				.put("districtTo", new JSONArray().put("")).put("carTypeId", "4").put("cargoName", cargoName).put("proportion", "1:1").put("weightTon", "18")
				.put("loadCargoAbleTime", "2030-03-01").put("arriveTime", "2030-03-03").put("payType", 2).put("freight", "320"));
	}

	/** A truck owner publishes a truck source on that route with an approved truck; returns the stored row. */
	static JSONObject truckSource(String owner, String plate, String cityFrom, String cityTo) throws Exception {
		String id = LegacyTest.account(owner, 3, 1);
		// The truck is added first because the published source refers to it through the carId the
		// store returns.
		String carId = Backend.store().addTruck(id, new JSONObject().put("licensePlateHead", plate).put("carTypeId", "2").put("weightTon", "30")
				.put("spaceStere", "40").put("carLength", "12"), 1);
		Backend.store().publishTruck(new JSONObject().put("belongUserId", id).put("provinceFrom", "江苏省").put("cityFrom", cityFrom)
				.put("districtFrom", "").put("provinceTo", new JSONArray().put("浙江省")).put("cityTo", new JSONArray().put(cityTo))
				.put("districtTo", new JSONArray().put("")).put("cargoTypeIds", ",1,").put("carId", carId)
				.put("beloadedCargoAbleTime", "2030-03-01").put("freight", "300"));
		// The new source is taken to be the last carSources row; callers pass it on as the info
		// extra of the truck detail screen.
		List<JSONObject> rows = Backend.store().list("carSources");
		return rows.get(rows.size() - 1);
	}

	static Intent day(int year, int month, int day) {
		// Builds the answer of a day picker: year, month and day extras, passed through unchanged.
		return new Intent().putExtra("year", year).putExtra("month", month).putExtra("day", day);
	}

	@Test
	public void goodsHallWithFiltersOpensASource() throws Exception {
		goodsSource("shipper75", "丙烯酸75", "南京市", "浙江省", "杭州市");
		goodsSource("shipper75", "乙醇75", "苏州市", "浙江省", "杭州市");
		loginAs("cargo75", 4, 1);
		GoodsSourceActivity a = AppDriver.launch(GoodsSourceActivity.class, new Intent());
		ListView list = a.findViewById(R.id.goods_source_list);
		// The Suzhou row is located before any filter is set, so the later wait tests the filters
		// rather than a slow first load.
		rowWith(list, "乙醇75");
		pick(a, "trucktype_click", TruckTypeChooseActivity.class, new Intent().putExtra("info", "{\"id\":\"4\",\"name\":\"危险品厢式车\"}"));
		assertEquals("危险品厢式车", text(a, R.id.goods_source_top_trucktype_txt));
		pick(a, "from_click", AddressChooseActivity.class, address("江苏省", "南京市", ""));
		assertEquals("南京市", text(a, R.id.goods_source_top_from_txt));
		// Only the Nanjing source matches the from filter, so the hall must list 丙烯酸75 and drop
		// 乙醇75.
		AppDriver.waitUntil("filtered", () -> rows(list).contains("丙烯酸75") && !rows(list).contains("乙醇75"));
		list.performItemClick(null, rowWith(list, "丙烯酸75"), 0);
		GoodsSourceShowGoodsActivity show = AppDriver.next(a, GoodsSourceShowGoodsActivity.class);
		assertEquals("丙烯酸75", text(show, R.id.goods_source_show_goods_body_goodsInfo_goods_txt));
		assertEquals("江苏省南京市", text(show, R.id.goods_source_show_goods_body_origin_txt));
		// The seeded freight of 320 is shown per ton, with blanks removed before comparing. The
		// seeded payType of 2 is expected to show the month option.
		assertEquals("320元/吨", text(show, R.id.goods_source_show_goods_body_truckInfo_price_txt).replace(" ", ""));
		assertEquals(View.VISIBLE, show.findViewById(R.id.goods_source_show_goods_body_other_money_month).getVisibility());
	}

	@Test
	public void hallRowsByUserTypeAndCheckStatus() throws Exception {
		goodsSource("shipper01", "甲苯76", "南京市", "上海市", "上海市");
		loginAs("company76", 1, 1);
		GoodsSourceActivity a = AppDriver.launch(GoodsSourceActivity.class, new Intent());
		ListView list = a.findViewById(R.id.goods_source_list);
		// A user logged in with type 1 opens a source in GoodsSourceShowTruckActivity, whose info
		// extra carries the source JSON.
		list.performItemClick(null, rowWith(list, "甲苯76"), 0);
		assertTrue(started(a, GoodsSourceShowTruckActivity.class).getStringExtra("info").contains("甲苯76"));
		pick(a, "to_click", AddressChooseActivity.class, address("浙江省", "宁波市", "江北区"));
		// No seeded source goes to Ningbo, so this filter empties the list and the null view
		// shows.
		AppDriver.waitUntil("no rows", () -> a.findViewById(R.id.goods_source_null).getVisibility() == View.VISIBLE);

		loginAs("driver76", 5, 1);
		GoodsSourceActivity b = AppDriver.launch(GoodsSourceActivity.class, new Intent());
		ListView list2 = b.findViewById(R.id.goods_source_list);
		list2.performItemClick(null, rowWith(list2, "甲苯76"), 0);
		// The same row tapped by a user of type 5 opens nothing and toasts an unknown user type.
		toast("未知的用户类型！");

		// not yet certified: booking a truck asks for identification first
		JSONObject truck = truckSource("truck76", "苏A76076", "南京市", "宁波市");
		loginAs("cargo76", 4, -1);
		TruckSourceShowGoodsActivity show = AppDriver.launch(TruckSourceShowGoodsActivity.class, new Intent().putExtra("info", truck.toString()));
		AppDriver.tap(show, "xiadan_click");
		// Confirming the dialog must finish the detail screen with toIdentification set in its
		// result intent.
		LegacyTest.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(show.isFinishing());
		assertTrue(shadowOf(show).getResultIntent().getBooleanExtra("toIdentification", false));
	}

	@Test
	public void truckHallOpensASource() throws Exception {
		truckSource("truck77", "苏A77077", "苏州市", "杭州市");
		truckSource("truck77", "苏A77177", "泰州市", "杭州市");
		loginAs("cargo77", 4, 1);
		TruckSourceActivity a = AppDriver.launch(TruckSourceActivity.class, new Intent());
		ListView list = a.findViewById(R.id.truck_source_list);
		rowWith(list, "泰州市");
		pick(a, "from_click", AddressChooseActivity.class, address("江苏省", "苏州市", ""));
		// Rows read as "from city → to city". Filtering on Suzhou keeps the 苏州市 route and drops
		// the Taizhou one.
		AppDriver.waitUntil("filtered", () -> rows(list).contains("苏州市 → 杭州市") && !rows(list).contains("泰州市"));
		list.performItemClick(null, rowWith(list, "苏州市 → 杭州市"), 0);
		TruckSourceShowGoodsActivity show = AppDriver.next(a, TruckSourceShowGoodsActivity.class);
		assertEquals("苏A77077", text(show, R.id.truck_source_show_goods_body_truckInfo_num_txt));
		// carTypeId 2 from truckSource appears as 罐式货车. The destination joins the fixed province
		// 浙江省 with the seeded city.
		assertEquals("罐式货车", text(show, R.id.truck_source_show_goods_body_truckInfo_trucktype_txt));
		assertEquals("浙江省杭州市", text(show, R.id.truck_source_show_goods_body_destination_txt));
	}

	@Test
	public void bookATruckFromATruckSource() throws Exception {
		JSONObject truck = truckSource("truck78", "苏A78078", "扬州市", "湖州市");
		loginAs("cargo78", 4, 1);
		TruckSourceActivity hall = AppDriver.launch(TruckSourceActivity.class, new Intent());
		ListView list = hall.findViewById(R.id.truck_source_list);
		list.performItemClick(null, rowWith(list, "扬州市 → 湖州市"), 0);
		TruckSourceShowGoodsActivity show = AppDriver.next(hall, TruckSourceShowGoodsActivity.class);
		// The help link must start HelpXiadanActivity, and the booking button must start
		// OrderingActivity, whose truckInfo extra carries the chosen truck.
		AppDriver.tap(show, "to_help_xiadan");
		started(show, HelpXiadanActivity.class);
		AppDriver.tap(show, "xiadan_click");
		Intent order = started(show, OrderingActivity.class);
		assertEquals("苏A78078", new JSONObject(order.getStringExtra("truckInfo")).getString("licensePlateHead"));
		// Results chain back: an OK from the ordering screen finishes the detail screen
		// (returnResult asserts this), and handing that result on finishes the hall with toOrder
		// set.
		shadowOf(show).receiveResult(order, Activity.RESULT_OK, new Intent());
		AppDriver.returnResult(show, hall);
		assertTrue(hall.isFinishing());
		assertTrue(shadowOf(hall).getResultIntent().getBooleanExtra("toOrder", false));
	}

	@Test
	public void publishAGoodsSource() throws Exception {
		String id = loginAs("pub079", 4, 1);
		PublishGoodsActivity a = AppDriver.launch(PublishGoodsActivity.class, new Intent());
		AppDriver.tap(a, "ok_click");
		toast("请选择出发地址！");
		pick(a, "origin_click", AddressChooseActivity.class, address("江苏省", "南京市", "江宁区"));
		// Five destinations fill every slot, so a sixth tap only toasts the limit.
		for (String city : new String[] { "杭州市", "宁波市", "上海市", "苏州市", "南京市" })
			pick(a, "destination_add_click", AddressChooseActivity.class, address("浙江省", city, ""));
		AppDriver.tap(a, "destination_add_click");
		toast("您添加的目的地个数已经达到上限！！！");
		// Removing the fifth destination (南京市) hides its slot and leaves 杭州市, 宁波市, 上海市 and 苏州市.
		LegacyTest.withText(a.findViewById(R.id.publish_goods_body_destination_5), "删除").performClick();
		assertEquals(View.GONE, a.findViewById(R.id.publish_goods_body_destination_5).getVisibility());
		AppDriver.type(a, R.id.publish_goods_body_goodsInfo_name_txt, "硫酸");
		AppDriver.type(a, R.id.publish_goods_body_goodsInfo_weight_txt, "25");
		AppDriver.type(a, R.id.publish_goods_body_goodsInfo_price_txt, "20000");
		pick(a, "time_click", TimeDayActivity.class, day(2030, 4, 1));
		pick(a, "time_arrive_click", TimeDayActivity.class, day(2030, 4, 3));
		pick(a, "truck_type_click", TruckTypeChooseActivity.class, new Intent().putExtra("info", "{\"id\":\"2\",\"name\":\"罐式货车\"}"));
		AppDriver.tap(a, "ok_click");
		// A freight of 20000 is refused; 350 is later accepted.
		toast("请正确输入意向运价！");
		AppDriver.type(a, R.id.publish_goods_body_goodsInfo_price_txt, "350");
		// Choosing the weekly option is what the stored payType of 1 is checked against.
		a.findViewById(R.id.publish_goods_body_other_money_week).performClick();
		AppDriver.tap(a, "ok_click");
		toast("货源信息发布成功！");
		assertTrue(a.isFinishing());
		List<JSONObject> saved = Backend.store().list("legacySources");
		// Only this account's rows are kept. There is one row per remaining destination, four in
		// all and in slot order, so index 3 is the 苏州市 route.
		saved.removeIf(s -> !s.optString("belongUserId").equals(id));
		assertEquals(4, saved.size());
		assertEquals("硫酸", saved.get(3).getString("cargoName"));
		assertEquals("苏州市", saved.get(3).getString("cityTo"));
		assertEquals(1, saved.get(3).getInt("payType"));
	}

	@Test
	public void publishATruckSourceWithMyTruck() throws Exception {
		String id = loginAs("pub080", 3, 1);
		// The truck is stored for the account before the form opens, so TruckChooseActivity can
		// list it.
		String carId = Backend.store().addTruck(id, new JSONObject().put("licensePlateHead", "苏A80080").put("carTypeId", "1"), 1);
		PublishTruckActivity a = AppDriver.launch(PublishTruckActivity.class, new Intent());
		pick(a, "origin_click", AddressChooseActivity.class, address("江苏省", "南京市", ""));
		pick(a, "destination_add_click", AddressChooseActivity.class, address("浙江省", "绍兴市", ""));
		AppDriver.tap(a, "ok_click");
		toast("请选择车辆！");
		AppDriver.tap(a, "truck_click");
		TruckChooseActivity choose = AppDriver.next(a, TruckChooseActivity.class);
		ListView trucks = choose.findViewById(R.id.truck_choose_list);
		trucks.performItemClick(null, rowWith(trucks, "苏A80080"), 0);
		LegacyTest.right(choose);
		// returnResult asserts that the chooser has finished, which LegacyTest.right must bring
		// about after the row is picked.
		AppDriver.returnResult(choose, a);
		assertEquals("苏A80080", text(a, R.id.publish_truck_body_truckInfo_truck_txt));
		// The goods-type answer is a JSON array of types. The form shows their names joined by a
		// full-width comma, and the stored cargoTypeIds becomes ,1,3, with commas at both ends,
		// like the ,1, that truckSource writes.
		pick(a, "type_click", GoodsTypeChooseActivity.class, new Intent().putExtra("types", "[{\"id\":\"1\",\"name\":\"易燃液体\"},{\"id\":\"3\",\"name\":\"腐蚀性物质\"}]"));
		assertEquals("易燃液体，腐蚀性物质", text(a, R.id.publish_truck_body_truckInfo_type_txt));
		pick(a, "time_click", TimeDayActivity.class, day(2030, 5, 8));
		AppDriver.type(a, R.id.publish_truck_body_truckInfo_price_txt, "20000");
		AppDriver.tap(a, "ok_click");
		toast("请正确输入意向运价！");
		AppDriver.type(a, R.id.publish_truck_body_truckInfo_price_txt, ""); // the price stays optional
		AppDriver.tap(a, "ok_click");
		toast("车源信息发布成功！");
		JSONObject saved = null;
		// The saved source is found through the carId of the truck added above.
		for (JSONObject s : Backend.store().list("carSources"))
			if (carId.equals(s.getString("carId")))
				saved = s;
		assertEquals(",1,3,", saved.getString("cargoTypeIds"));
		assertEquals("绍兴市", saved.getString("cityTo"));
	}

	@Test
	public void autoPairGoodsLinesAndPairedSources() throws Exception {
		goodsSource("shipper01", "丙酮81", "无锡市", "浙江省", "温州市");
		loginAs("line81", 3, 1);
		AutoPairGoodsActivity a = AppDriver.launch(AutoPairGoodsActivity.class, new Intent());
		// This account starts with no lines, so the empty view shows first.
		AppDriver.waitUntil("no lines", () -> a.findViewById(R.id.auto_pair_goods_null).getVisibility() == View.VISIBLE);
		AppDriver.tap(a, "add_click");
		AddAutoPairGoodsActivity add = AppDriver.next(a, AddAutoPairGoodsActivity.class);
		AppDriver.tap(add, "ok_click");
		toast("请选择出发地！");
		// The intent handed back by pick for the from picker must carry noDistrict set to true.
		Intent from = pick(add, "form_click", AddressChooseActivity.class, address("江苏省", "无锡市", ""));
		assertTrue(from.getBooleanExtra("noDistrict", false));
		AppDriver.tap(add, "ok_click");
		toast("请选择目的地！");
		pick(add, "to_click", AddressChooseActivity.class, address("浙江省", "温州市", ""));
		AppDriver.tap(add, "ok_click");
		toast("添加线路成功。");
		AppDriver.returnResult(add, a);
		ListView list = a.findViewById(R.id.auto_pair_goods_body_list);
		int p = rowWith(list, "温州市");
		// The seeded 丙酮81 source runs from 无锡市 to 温州市, so the new line shows exactly one matched
		// goods source.
		assertTrue(row(list, p).startsWith("无锡市 → 温州市 匹配货源： 1"));
		// the toggle on a line
		View line = list.getAdapter().getView(p, null, list);
		line.findViewById(R.id.auto_pair_goods_item_state).performClick();
		toast("无锡市 至 温州市 显示状态发生改变");
		list.performItemClick(null, p, 0);
		// Tapping the line opens GoodsSourceActivity in matched mode: the title counts the matches
		// and the second filter bar is hidden.
		GoodsSourceActivity paired = AppDriver.next(a, GoodsSourceActivity.class);
		assertEquals("匹配到 1 条货源", text(paired, R.id.top_view_title));
		assertEquals(View.GONE, paired.findViewById(R.id.goods_source_top2).getVisibility());
		rowWith(paired.findViewById(R.id.goods_source_list), "丙酮81");

		// delete mode: pick the line and confirm
		LegacyTest.right(a);
		// The first right action enters delete mode; the second, with no line chosen, must toast
		// the prompt.
		LegacyTest.right(a);
		toast("请选择需要删除的线路！");
		list.performItemClick(null, p, 0);
		LegacyTest.right(a);
		LegacyTest.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// After the line is chosen and the deletion confirmed, the empty view must return, and no
		// stored line may keep the publishUserId id_line81.
		AppDriver.waitUntil("deleted", () -> a.findViewById(R.id.auto_pair_goods_null).getVisibility() == View.VISIBLE);
		for (JSONObject l : Backend.store().list("lines"))
			assertTrue(!"id_line81".equals(l.getString("publishUserId")));
	}

	@Test
	public void autoPairTrucksForMyGoods() throws Exception {
		truckSource("truck82", "苏A82082", "常州市", "嘉兴市");
		loginAs("goods82", 4, 1);
		// Both the truck source and this goods source run from 常州市 to 嘉兴市, so the goods row counts
		// one matched truck.
		goodsSource("goods82", "甲醛82", "常州市", "浙江省", "嘉兴市");
		AutoPairTruckActivity a = AppDriver.launch(AutoPairTruckActivity.class, new Intent());
		ListView list = a.findViewById(R.id.auto_pair_truck_body_list);
		int p = rowWith(list, "甲醛82");
		assertTrue(row(list, p).contains("匹配车源： 1"));
		list.performItemClick(null, p, 0);
		TruckSourceActivity paired = AppDriver.next(a, TruckSourceActivity.class);
		assertEquals("自动配车信息", text(paired, R.id.top_view_title));
		ListView trucks = paired.findViewById(R.id.truck_source_list);
		assertTrue(row(trucks, rowWith(trucks, "常州市")).contains("嘉兴市"));
		// job 77 for this untyped goods source: the booking form is filled from the source and the truck
		trucks.performItemClick(null, rowWith(trucks, "常州市"), 0);
		TruckSourceShowGoodsActivity show = AppDriver.next(paired, TruckSourceShowGoodsActivity.class);
		AppDriver.tap(show, "xiadan_click");
		OrderingActivity ordering = AppDriver.next(show, OrderingActivity.class);
		// The booking form takes the goods name, weight (18) and dates (2030-03-01, 2030-03-03)
		// from the goods source. It takes the price from the truck source: 300, not the goods
		// freight of 320.
		assertEquals("甲醛82", text(ordering, R.id.ordering_body_goodsInfo_goods_txt));
		assertEquals("18", text(ordering, R.id.ordering_body_goodsInfo_weight_txt));
		assertEquals("2030-03-01", text(ordering, R.id.ordering_body_goodsInfo_start_txt));
		assertEquals("2030-03-03", text(ordering, R.id.ordering_body_goodsInfo_unload_txt));
		assertEquals("300", text(ordering, R.id.ordering_body_goodsInfo_price_txt));
		// The auto-pair screen's add button starts PublishGoodsActivity.
		AppDriver.tap(a, "add_click");
		started(a, PublishGoodsActivity.class);
	}
}
