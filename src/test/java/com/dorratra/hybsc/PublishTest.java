/*
 * Drives the directional and bidding publish screens end to end under Robolectric, checking both
 * the toasts the screens show and the rows the in-process Backend store holds. Pickers are never
 * shown: pick() taps a handler and feeds back a prepared result, and fill() uses it to set every
 * field in one go. publish() chains launch, fill and confirm to seed sources, and newest() reads
 * the last stored source of a type back. List rows are read through the XListView adapter past its
 * header, so row 0 is the first data row.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nick.common.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs 14–21: the directional and bidding goods sources (lists, publish, copy, view and re-save). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Picker results as JSON: two carriers, two companies used as origin and destination, and one
	 * goods entry whose type id the form turns into a type label shown after the name.
	 */
	static final String T1 = "{\"id\":\"t1\",\"companyName\":\"南京顺达危险品运输有限公司\"}";
	static final String T2 = "{\"id\":\"t2\",\"companyName\":\"苏州恒通物流有限公司\"}";
	static final String M1 = "{\"id\":\"m1\",\"companyName\":\"南京化工园仓库\"}";
	static final String M2 = "{\"id\":\"m2\",\"companyName\":\"上海浦东化学品库\"}";
	static final String G1 = "{\"id\":\"g1\",\"cargoName\":\"甲醇\",\"cargoTypeId\":\"1\"}";
	/**
	 * Layout id prefixes of the two forms; publish() maps B to cargoSourceType 1 and D to type 0.
	 */
	static final String D = "publish_directional", B = "publish_bidding";

	/** Taps a picker's handler and hands back the result that picker builds (the pickers have their own tests). */
	static Intent pick(Activity f, String handler, Intent result) {
		AppDriver.tap(f, handler);
		// Takes the intent the handler just started; receiving a result on it delivers the
		// prepared choice to the form. The intent is returned so callers can check extras such as
		// multiSelect.
		Intent started = shadowOf(f).getNextStartedActivity();
		shadowOf(f).receiveResult(started, Activity.RESULT_OK, result);
		return started;
	}

	/**
	 * Every picker here returns its choice as a JSON string under the info extra; bidding carriers
	 * pass a JSON array instead of a single object.
	 */
	static Intent info(String json) {
		return new Intent().putExtra("info", json);
	}

	/**
	 * The month extra is zero-based: date(1, 18) is shown by the form as 2030-05-01 18:00:00.
	 */
	static Intent date(int day, int hour) {
		return new Intent().putExtra("year", 2030).putExtra("month", 4).putExtra("day", day).putExtra("hour", hour);
	}

	/**
	 * Resolves a view id from its resource name, so one helper serves both the publish_directional
	 * and publish_bidding prefixes; it yields 0 when no such id exists.
	 */
	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static String text(Activity a, String name) {
		return AppDriver.text(a, id(a, name));
	}

	/**
	 * Sets every required field to a valid value: carriers, origin M1, destination M2, goods G1,
	 * weight, 2 trucks, price 120, then invalid, load and unload times on days 1, 2 and 5. Origin
	 * is picked before destination, so the same-company check passes.
	 */
	static void fill(Activity f, String p, String carriers, String weight) {
		pick(f, "carrier_click", info(carriers));
		pick(f, "origin_click", info(M1));
		pick(f, "destination_click", info(M2));
		pick(f, "name_click", info(G1));
		AppDriver.type(f, id(f, p + "_body_goodsInfo_weight_txt"), weight);
		AppDriver.type(f, id(f, p + "_body_truck_num_txt"), "2");
		AppDriver.type(f, id(f, p + "_body_goodsInfo_price_txt"), "120");
		pick(f, "invalidtime_click", date(1, 18));
		pick(f, "loadtime_click", date(2, 0));
		pick(f, "unloadtime_click", date(5, 0));
	}

	/** Taps 发布, confirms the dialog and waits until the form has published and closed. */
	static void confirm(Activity f) {
		// Cleared first so waitToast cannot match a toast left over from an earlier step.
		ShadowToast.reset();
		AppDriver.tap(f, "ok_click");
		// The publish button only asks first; nothing is sent until the positive button is
		// clicked.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要发布本条信息？一旦发布，不能修改货源信息。", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitToast("货源信息发布成功！");
		// On success the form finishes itself and sets RESULT_OK for its caller.
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
	}

	/** Taps 发布 and waits for that toast. */
	static void expect(Activity f, String toast) {
		ShadowToast.reset();
		AppDriver.tap(f, "ok_click");
		AppDriver.waitToast(toast);
	}

	/** A source published through the form, as set-up for the later jobs. */
	static JSONObject publish(Class<? extends Activity> form, String p, String carriers, String weight) throws Exception {
		// Launched directly rather than from a list, so no list screen has to be open.
		Activity f = AppDriver.launch(form, new Intent());
		fill(f, p, carriers, weight);
		confirm(f);
		// Reads the source back from the store rather than the form, so callers get the server's
		// id and stored values.
		return newest(B.equals(p) ? 1 : 0);
	}

	static List<JSONObject> sources(int type) throws Exception {
		// Keeps only rows of the user u1 with the given cargoSourceType (0 directional, 1
		// bidding), in store order.
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : Backend.store().list("sources"))
			if ("u1".equals(s.getString("belongPdcUserId")) && s.getInt("cargoSourceType") == type)
				out.add(s);
		return out;
	}

	static JSONObject newest(int type) throws Exception {
		// Last of sources(type); throws IndexOutOfBoundsException when that user has no source of
		// that type.
		List<JSONObject> l = sources(type);
		return l.get(l.size() - 1);
	}

	/**
	 * Counts data rows only: with 10 sources loaded the adapter reports 13.
	 */
	static int rows(XListView l) {
		return l.getAdapter().getCount() - 3; // header, the adapter's trailing blank row, footer
	}

	static View rowView(XListView l, int i) {
		// Position i + 1 skips the header, so row 0 is the first data row; a fresh view is built
		// from the adapter each call.
		return l.getAdapter().getView(i + 1, null, l);
	}

	static String row(XListView l, int i) {
		// Returns an empty string past the last row, so polling a still-empty list yields false
		// instead of throwing.
		return i < rows(l) ? texts(rowView(l, i)) : "";
	}

	static void waitRow(XListView l, JSONObject src) {
		// Polls until the first row mentions the source's id, so the source must be listed at the
		// top.
		AppDriver.waitUntil("row of " + src.optString("id"), () -> row(l, 0).contains(src.optString("id")));
	}

	/** Runs the list's delayed refresh / load-more (posted 200 ms later). */
	static void later() {
		// Advancing the main looper by 250 ms runs the runnable posted 200 ms ahead; without it
		// the list would stay unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** Logs in and waits until MainActivity has opened the landing screen (the session headers are set by then). */
	static MainActivity login() {
		MainActivity main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		// peekNextStartedActivity leaves the intent queued, so AppDriver.next can still take it
		// afterwards.
		AppDriver.waitUntil("landing screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		return main;
	}

	static PublishBiddingListActivity bid(MainActivity main) {
		// The landing screen is the directional list; its second title tab hands a result back to
		// MainActivity, which then starts the bidding list.
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		home.findViewById(R.id.top_view_title_2).performClick();
		AppDriver.returnResult(home, main);
		return AppDriver.next(main, PublishBiddingListActivity.class);
	}

	@Test
	public void homeListsDirectionalSourcesWithRefreshAndLoadMore() throws Exception {
		MainActivity main = login();
		// At least 11 directional sources guarantee a second page beyond the 10-row first page.
		while (sources(0).size() < 11)
			publish(PublishDirectionalActivity.class, D, T1, "14");
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		XListView list = home.findViewById(R.id.publish_directional_list_body_list);
		AppDriver.waitUntil("first page", () -> rows(list) == 10);
		// The empty-state view stays hidden once rows exist.
		assertEquals(View.GONE, home.findViewById(R.id.publish_directional_list_body_null).getVisibility());
		JSONObject top = newest(0);
		waitRow(list, top);
		assertTrue(row(list, 0).contains(top.getString("cargoName") + "（" + top.getString("weightTon") + "吨）"));

		// The footer's content view is the load-more control.
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		later();
		// The second page fills up to 20 rows: with 11 sources the list shows 11, with 25 it shows
		// 20.
		int all = Math.min(20, sources(0).size());
		AppDriver.waitUntil("second page", () -> rows(list) == all);

		// A source published after the list loaded appears only after onRefresh, which resets the
		// list to one 10-row page with the new source first.
		JSONObject added = publish(PublishDirectionalActivity.class, D, T1, "14.5");
		home.onRefresh();
		later();
		AppDriver.waitUntil("refreshed first page", () -> rows(list) == 10 && row(list, 0).contains(added.optString("id")));
	}

	@Test
	public void publishDirectionalFromHome() throws Exception {
		MainActivity main = login();
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		XListView list = home.findViewById(R.id.publish_directional_list_body_list);
		int before = sources(0).size();
		home.findViewById(R.id.publish_directional_list_body_ok).performClick();
		PublishDirectionalActivity f = AppDriver.next(home, PublishDirectionalActivity.class);
		fill(f, D, T1, "30.5");
		pick(f, "destination_click", info(M1)); // refused: the origin's company; the one shown is sent
		AppDriver.waitToast("出发地公司和目的地公司不能相同！");
		assertEquals("上海浦东化学品库", text(f, D + "_body_destination_txt"));
		assertEquals("南京顺达危险品运输有限公司", text(f, D + "_body_com_carrier_txt"));
		// The goods name is shown with its type label in parentheses.
		assertEquals("甲醇（易燃液体）", text(f, D + "_body_goods_name_txt"));
		assertEquals("2030-05-01 18:00:00", text(f, D + "_body_goodsInfo_invalidtime_txt"));
		confirm(f);
		AppDriver.returnResult(f, home);

		JSONObject s = newest(0);
		assertEquals(before + 1, sources(0).size());
		// A directional source stores its single carrier's id, not its name, as tranCompanyIds.
		assertEquals("t1", s.getString("tranCompanyIds"));
		assertEquals("m1", s.getString("startCompanyId"));
		assertEquals("m2", s.getString("endCompanyId"));
		assertEquals("30.5", s.getString("weightTon"));
		assertEquals("120", s.getString("freight"));
		waitRow(list, s);
		// Row text runs name with weight, the copy button label, carrier, origin and destination;
		// the rest is left open by .*.
		assertTrue(row(list, 0).matches("甲醇（30.5吨） 复制 承运公司： 南京顺达危险品运输有限公司 出发地： 南京化工园仓库 目的地： 上海浦东化学品库 .*"));
	}

	@Test
	public void directionalFormChecksAndServerRefusal() throws Exception {
		login();
		// Each expect() taps publish with one more field still missing and checks the toast for
		// that field, so the steps follow the form's check order.
		PublishDirectionalActivity f = AppDriver.launch(PublishDirectionalActivity.class, new Intent());
		expect(f, "请选择承运公司！");
		// The directional carrier picker is single-select; the default of true makes the check
		// fail if the extra were absent.
		assertTrue(!pick(f, "carrier_click", info(T1)).getBooleanExtra("multiSelect", true));
		expect(f, "请选择出发地公司！");
		pick(f, "origin_click", info(M1));
		expect(f, "请选择目的地公司！");
		pick(f, "destination_click", info(M1));
		AppDriver.waitToast("出发地公司和目的地公司不能相同！");
		// A refused destination leaves the field empty when none was set before, unlike the kept
		// value in publishDirectionalFromHome.
		assertEquals("", text(f, D + "_body_destination_txt"));
		expect(f, "请选择目的地公司！");
		pick(f, "destination_click", info(M2));
		expect(f, "请选择货物名称！");
		pick(f, "name_click", info(G1));
		expect(f, "请正确输入货物重量！");
		// Bounds probed here and below: weight 100000 refused and 99999.99 accepted, trucks 1001
		// refused and 1000 accepted, price 10000 refused and 9999.99 accepted.
		AppDriver.type(f, R.id.publish_directional_body_goodsInfo_weight_txt, "100000");
		expect(f, "请正确输入货物重量！");
		AppDriver.type(f, R.id.publish_directional_body_goodsInfo_weight_txt, "99999.99");
		expect(f, "请正确输入需要的车辆数量！");
		AppDriver.type(f, R.id.publish_directional_body_truck_num_txt, "1001");
		expect(f, "请正确输入需要的车辆数量！");
		AppDriver.type(f, R.id.publish_directional_body_truck_num_txt, "1000");
		expect(f, "请选择货源失效时间！");
		pick(f, "invalidtime_click", date(1, 8));
		expect(f, "请选择装货日期！");
		pick(f, "loadtime_click", date(2, 0));
		expect(f, "请选择到货日期！");
		pick(f, "unloadtime_click", date(3, 0));
		expect(f, "请正确输入意向运价！");
		AppDriver.type(f, R.id.publish_directional_body_goodsInfo_price_txt, "10000");
		expect(f, "请正确输入意向运价！");
		AppDriver.type(f, R.id.publish_directional_body_goodsInfo_price_txt, "9999.99");
		// Builds a 1001-character note, which the form refuses; clearing it afterwards lets the
		// next publish reach the server.
		AppDriver.type(f, R.id.publish_directional_body_note_note_txt, new String(new char[1001]).replace('\0', '备'));
		expect(f, "请正确输入备注信息！");
		AppDriver.type(f, R.id.publish_directional_body_note_note_txt, "");

		// a carrier the server does not know: its refusal is shown and the form stays open
		int before = sources(0).size();
		// An id the backend has no record of passes every form check and is refused only by the
		// server.
		pick(f, "carrier_click", info("{\"id\":\"t404\",\"companyName\":\"不存在的公司\"}"));
		AppDriver.tap(f, "ok_click");
		// The dialog's text is not checked again here, since confirm() covers it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitToast("承运公司不存在！");
		assertTrue(!f.isFinishing());
		// An unchanged store count shows the refusal stored nothing.
		assertEquals(before, sources(0).size());
	}

	@Test
	public void copyDirectionalFromHomeRow() throws Exception {
		MainActivity main = login();
		JSONObject src = publish(PublishDirectionalActivity.class, D, T1, "16");
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		XListView list = home.findViewById(R.id.publish_directional_list_body_list);
		waitRow(list, src);
		// The row's edit button opens a new form prefilled from that row; confirming it stores a
		// separate source.
		rowView(list, 0).findViewById(R.id.publish_directional_item_edit).performClick();
		PublishDirectionalActivity f = AppDriver.next(home, PublishDirectionalActivity.class);
		// Prefilled values may arrive after the form opens, so the test polls on the weight.
		AppDriver.waitUntil("prefilled form", () -> "16".equals(text(f, D + "_body_goodsInfo_weight_txt")));
		assertEquals("南京顺达危险品运输有限公司", text(f, D + "_body_com_carrier_txt"));
		assertEquals("上海浦东化学品库", text(f, D + "_body_destination_txt"));
		// The load time shows the date only, while the invalid time carries the time of day.
		assertEquals("2030-05-02", text(f, D + "_body_goodsInfo_loadtime_txt"));
		confirm(f);
		AppDriver.returnResult(f, home);

		JSONObject copy = newest(0);
		assertNotEquals(src.getString("id"), copy.getString("id"));
		// Compared through toString so numeric and string fields both compare as text.
		for (String k : new String[] { "tranCompanyIds", "startCompanyId", "endCompanyId", "cargoId", "weightTon", "carsNum",
				"loadCargoAbleTime", "arriveTime", "invalidTime", "freight" })
			assertEquals(k, src.get(k).toString(), copy.get(k).toString());
		waitRow(list, copy);
	}

	@Test
	public void viewAndResaveDirectionalFromHomeRow() throws Exception {
		MainActivity main = login();
		JSONObject src = publish(PublishDirectionalActivity.class, D, T1, "17");
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		XListView list = home.findViewById(R.id.publish_directional_list_body_list);
		waitRow(list, src);
		// Adapter position 1 is the first data row, after the header; clicking it opens the detail
		// screen.
		list.performItemClick(rowView(list, 0), 1, 1);
		PublishDirectionalShowActivity s = AppDriver.next(home, PublishDirectionalShowActivity.class);
		String p = "publish_directional_show_body";
		AppDriver.waitUntil("detail", () -> "17".equals(text(s, p + "_goodsInfo_weight_txt")));
		assertEquals("张三", text(s, p + "_owner_txt"));
		assertEquals("孙力", text(s, p + "_origin_name_txt"));
		assertEquals("13700000002", text(s, p + "_destination_phone_txt"));
		assertEquals("120", text(s, p + "_goodsInfo_price_txt"));
		assertEquals("2030-05-01 18:00:00", text(s, p + "_goodsInfo_invalidtime_txt"));

		// The detail screen's fields are editable; publishing from it stores a new source instead
		// of updating src.
		AppDriver.type(s, id(s, p + "_goodsInfo_weight_txt"), "18");
		AppDriver.type(s, id(s, p + "_truck_num_txt"), "3");
		AppDriver.type(s, id(s, p + "_goodsInfo_price_txt"), "110");
		expect(s, "货源信息发布成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		AppDriver.returnResult(s, home);

		JSONObject n = newest(0);
		assertNotEquals(src.getString("id"), n.getString("id"));
		assertEquals("18", n.getString("weightTon"));
		assertEquals("110", n.getString("freight"));
		// Fields not edited, such as arriveTime, are carried over unchanged.
		assertEquals(src.getLong("arriveTime"), n.getLong("arriveTime"));
		waitRow(list, n);
	}

	@Test
	public void resaveUnchangedKeepsTheShownValues() throws Exception {
		login();
		// Runs once per form type; bidding needs two carriers, passed as a JSON array.
		for (String p : new String[] { D, B }) {
			boolean bidding = B.equals(p);
			String carriers = bidding ? "[" + T1 + "," + T2 + "]" : T1;
			JSONObject src = publish(bidding ? PublishBiddingActivity.class : PublishDirectionalActivity.class, p, carriers, "17");
			Class<? extends Activity> show = bidding ? PublishBiddingShowActivity.class : PublishDirectionalShowActivity.class;
			// The detail screen is launched directly with the stored row as the goods extra.
			Activity s = AppDriver.launch(show, new Intent().putExtra("goods", src.toString()));
			AppDriver.waitUntil("detail", () -> "17".equals(text(s, p + "_show_body_goodsInfo_weight_txt")));
			// Publishing without edits must resend the shown values: 17 t, 2 trucks and price 120
			// from fill().
			expect(s, "货源信息发布成功！");
			JSONObject n = newest(bidding ? 1 : 0);
			assertNotEquals(src.getString("id"), n.getString("id"));
			assertEquals("17", n.getString("weightTon"));
			assertEquals("2", n.getString("carsNum"));
			assertEquals("120", n.getString("freight"));
		}
	}

	@Test
	public void bidListsBiddingSourcesWithQuoteCounts() throws Exception {
		MainActivity main = login();
		JSONObject src = publish(PublishBiddingActivity.class, B, "[" + T1 + "," + T2 + "]", "18");
		// A quote added straight to the store for carrier t1, so the list must show a count of
		// one.
		Backend.store().addQuote(src.getString("id"), "t1", 100, "2");
		PublishBiddingListActivity bid = bid(main);
		XListView list = bid.findViewById(R.id.publish_bidding_list_body_list);
		waitRow(list, src);
		assertTrue(row(list, 0).contains("甲醇（18吨）"));
		assertTrue(row(list, 0).contains("报价公司：1"));

		Backend.store().addQuote(src.getString("id"), "t2", 95, "2");
		// A second quote shows only after the refresh and the delayed reload.
		bid.onRefresh();
		later();
		AppDriver.waitUntil("refreshed count", () -> row(list, 0).contains("报价公司：2"));
	}

	@Test
	public void publishBiddingFromBid() throws Exception {
		PublishBiddingListActivity bid = bid(login());
		XListView list = bid.findViewById(R.id.publish_bidding_list_body_list);
		bid.findViewById(R.id.publish_bidding_list_body_ok).performClick();
		PublishBiddingActivity f = AppDriver.next(bid, PublishBiddingActivity.class);
		// The bidding carrier picker is multi-select; a single carrier is refused and the field
		// stays empty.
		assertTrue(pick(f, "carrier_click", info("[" + T1 + "]")).getBooleanExtra("multiSelect", false));
		AppDriver.waitToast("竞价货源至少需要选择两家运输公司！");
		assertEquals("", text(f, B + "_body_com_carrier_txt"));
		fill(f, B, "[" + T1 + "," + T2 + "]", "19");
		// The form joins carrier names with an ideographic comma, in picked order.
		assertEquals("南京顺达危险品运输有限公司、苏州恒通物流有限公司", text(f, B + "_body_com_carrier_txt"));
		pick(f, "origin_click", info(M2)); // refused: the destination's company; the one shown is sent
		AppDriver.waitToast("出发地公司和目的地公司不能相同！");
		assertEquals("南京化工园仓库", text(f, B + "_body_origin_txt"));
		// Choosing the no option is stored as isShowAmount 0.
		f.findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio_no).performClick();
		confirm(f);
		AppDriver.returnResult(f, bid);

		JSONObject s = newest(1);
		// Carrier ids are stored comma-joined, so two carriers give t1,t2.
		assertEquals("t1,t2", s.getString("tranCompanyIds"));
		assertEquals("m1", s.getString("startCompanyId"));
		assertEquals(0, s.getInt("isShowAmount"));
		assertEquals("19", s.getString("weightTon"));
		waitRow(list, s);
		// A new bidding source lists a quote count of zero.
		assertTrue(row(list, 0).contains("报价公司：0"));
	}

	@Test
	public void biddingFormChecks() throws Exception {
		login();
		PublishBiddingActivity f = AppDriver.launch(PublishBiddingActivity.class, new Intent());
		expect(f, "请选择承运公司！");
		// fill() with weight 0, so only the weight check fails.
		fill(f, B, "[" + T1 + "," + T2 + "]", "0");
		expect(f, "请正确输入货物重量！");
		AppDriver.type(f, R.id.publish_bidding_body_goodsInfo_weight_txt, "5");
		AppDriver.type(f, R.id.publish_bidding_body_goodsInfo_price_txt, "10000");
		expect(f, "请正确输入意向运价！");
		// The note is made too long in the same step as the price is cleared, so the next refusal
		// is about the note and shows an empty price passes.
		AppDriver.type(f, R.id.publish_bidding_body_note_note_txt, new String(new char[1001]).replace('\0', '备'));
		AppDriver.type(f, R.id.publish_bidding_body_goodsInfo_price_txt, "");
		expect(f, "请正确输入备注信息！");
		AppDriver.type(f, R.id.publish_bidding_body_note_note_txt, "");
		confirm(f); // the price may stay empty on a bidding source
		assertEquals("", newest(1).getString("freight"));
		// Without touching the radio buttons, isShowAmount is stored as 1.
		assertEquals(1, newest(1).getInt("isShowAmount"));
	}

	@Test
	public void copyBiddingFromBidRow() throws Exception {
		MainActivity main = login();
		// Published inline rather than through publish() because the no option must be chosen
		// before confirming.
		Activity form = AppDriver.launch(PublishBiddingActivity.class, new Intent());
		fill(form, B, "[" + T1 + "," + T2 + "]", "20");
		form.findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio_no).performClick();
		confirm(form);
		JSONObject src = newest(1);
		PublishBiddingListActivity bid = bid(main);
		XListView list = bid.findViewById(R.id.publish_bidding_list_body_list);
		waitRow(list, src);
		rowView(list, 0).findViewById(R.id.publish_bidding_item_edit).performClick();
		PublishBiddingActivity f = AppDriver.next(bid, PublishBiddingActivity.class);
		AppDriver.waitUntil("prefilled form", () -> "20".equals(text(f, B + "_body_goodsInfo_weight_txt")));
		// The copy form keeps the no option chosen on the source.
		assertTrue(((RadioButton) f.findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio_no)).isChecked());
		confirm(f);
		AppDriver.returnResult(f, bid);

		JSONObject copy = newest(1);
		assertNotEquals(src.getString("id"), copy.getString("id"));
		assertEquals("t1,t2", copy.getString("tranCompanyIds"));
		assertEquals(0, copy.getInt("isShowAmount"));
		// The copied invalidTime equals the source's.
		assertEquals(src.getLong("invalidTime"), copy.getLong("invalidTime"));
		waitRow(list, copy);
	}

	@Test
	public void viewAndResaveBiddingFromBidRow() throws Exception {
		MainActivity main = login();
		JSONObject src = publish(PublishBiddingActivity.class, B, "[" + T1 + "," + T2 + "]", "21");
		PublishBiddingListActivity bid = bid(main);
		XListView list = bid.findViewById(R.id.publish_bidding_list_body_list);
		waitRow(list, src);
		list.performItemClick(rowView(list, 0), 1, 1);
		PublishBiddingShowActivity s = AppDriver.next(bid, PublishBiddingShowActivity.class);
		String p = "publish_bidding_show_body";
		AppDriver.waitUntil("detail", () -> "21".equals(text(s, p + "_goodsInfo_weight_txt")));
		// The detail shows the amount flag as a yes text and joins carrier names with a full-width
		// comma, unlike the form's separator.
		assertEquals("是", text(s, p + "_goodsInfo_isshow_txt"));
		assertEquals("南京顺达危险品运输有限公司，苏州恒通物流有限公司", text(s, p + "_com_carrier_txt"));

		AppDriver.type(s, id(s, p + "_goodsInfo_weight_txt"), "22");
		AppDriver.type(s, id(s, p + "_truck_num_txt"), "3");
		// Clearing the price is accepted on a bidding source, as biddingFormChecks also shows.
		AppDriver.type(s, id(s, p + "_goodsInfo_price_txt"), "");
		expect(s, "货源信息发布成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		AppDriver.returnResult(s, bid);

		JSONObject n = newest(1);
		assertNotEquals(src.getString("id"), n.getString("id"));
		assertEquals("22", n.getString("weightTon"));
		assertEquals("t1,t2", n.getString("tranCompanyIds"));
		waitRow(list, n);
	}
}
