/*
 * Drives the cargo-source history screens under Robolectric and checks what they show against the
 * test backend. Each test logs in, seeds a source with publish(), then opens the directional or
 * bidding history list or a detail screen. Pickers and results are simulated by reading the
 * started intent and answering it with receiveResult or AppDriver.returnResult. After a republish,
 * the tests inspect Backend.store() to see what was saved. publish() and api() read the userId and
 * token that login stored in InfoKeeper, so a login must come first. The list helpers assume
 * position 0 of the adapter is the list's header row.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nick.common.ConfigInfo;
import nick.common.util.InfoKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Jobs 56–60: the history of published sources (My → 历史货源). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * OWN is expected as the logged-in user's company, SUB is the company the picker hands back,
	 * and T1 and T2 are the names the screens show for carrier ids t1 and t2.
	 */
	static final String OWN = "南京某化工有限公司", SUB = "南京某化工苏州分公司", T1 = "南京顺达危险品运输有限公司", T2 = "苏州恒通物流有限公司";

	@Test
	public void directionalHistoryFollowsTheChosenCompany() throws Exception { // job 56
		MyActivity my = my();
		// Type 0 is the directional kind, so the source appears in the directional list rather
		// than the bidding one.
		String id = publish(0, "t1", "18.5", "120");
		AppDriver.tap(my, "goods_click");
		HistoryDirectionalListActivity list = AppDriver.next(my, HistoryDirectionalListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.history_directional_list_body_list);
		// The list fills asynchronously, so reading row 0 before this wait could see an empty or
		// stale adapter.
		waitFirst(lv, R.id.history_directional_item_id, id);
		assertEquals(OWN, text(list, R.id.history_directional_list_tab_com_txt));
		assertEquals(T1, text(row(lv, 0), R.id.history_directional_item_com));
		// The weight passed to publish, 18.5, comes back inside the goods text next to the cargo
		// name.
		assertEquals("甲醇（18.5吨）", text(row(lv, 0), R.id.history_directional_item_goods));
		assertEquals("南京化工园仓库", text(row(lv, 0), R.id.history_directional_item_from));
		// a subsidiary (its info as ChooseChildCom returns it) has published nothing: the empty view shows
		AppDriver.tap(list, "tab_com_click");
		// The tap only records the started intent; the test answers it as the picker would.
		Intent picker = shadowOf(list).getNextStartedActivity();
		assertEquals(ChooseChildComActivity.class.getName(), picker.getComponent().getClassName());
		JSONObject c2 = new JSONObject().put("id", "c2").put("companyName", SUB);
		// The picker's answer is a JSON string under "info" holding id and companyName; the list
		// takes its tab label and its reload filter from it.
		shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("info", c2.toString()));
		// Both visibilities are checked together, so a screen that has shown the empty view but
		// not yet hidden the list cannot pass.
		AppDriver.waitUntil("empty history", () -> list.findViewById(R.id.history_directional_list_body_null).getVisibility() == View.VISIBLE
				&& lv.getVisibility() == View.GONE);
		assertEquals(SUB, text(list, R.id.history_directional_list_tab_com_txt));
		// back to the own company (self_click)
		AppDriver.tap(list, "tab_com_click");
		// The "self" extra, rather than "info", is the answer that restores the logged-in company.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("self", true));
		waitFirst(lv, R.id.history_directional_item_id, id);
		assertEquals(OWN, text(list, R.id.history_directional_list_tab_com_txt));
	}

	@Test
	public void biddingHistoryShowsTheChosenQuoteAndSwitchesBack() throws Exception { // jobs 57, 58
		MyActivity my = my();
		// Type 1 is the bidding kind; both carriers are invited and freight is left empty.
		String id = publish(1, "t1,t2", "30", "");
		// Carrier t2 quotes 130.5 per ton with 2 cars, and the create-order GET then selects that
		// quote; this is what makes the row show t2 and the selected marker.
		Backend.store().addQuote(id, "t2", 130.5, "2");
		assertEquals(200, api(ConfigInfo.method_selectBiddingCargoSourceCreateOrder + "?pdcUserId=u1&tranUserId=t2&cargoSourceId=" + id, null)
				.getInt("status"));
		AppDriver.tap(my, "goods_click");
		HistoryDirectionalListActivity dir = AppDriver.next(my, HistoryDirectionalListActivity.class);
		AppDriver.tap(dir, "tab_bidding_click");
		// The bidding tab ends the directional list with a result, and MyActivity answers it by
		// opening the bidding list.
		AppDriver.returnResult(dir, my);
		HistoryBiddingListActivity list = AppDriver.next(my, HistoryBiddingListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.history_bidding_list_body_list);
		waitFirst(lv, R.id.history_bidding_item_id, id);
		View r = row(lv, 0);
		assertEquals(T2, text(r, R.id.history_bidding_item_com));
		// The quote 130.5 is drawn with a currency prefix and a per-ton unit.
		assertEquals("¥ 130.5 元/吨", text(r, R.id.history_bidding_item_price));
		assertEquals(View.VISIBLE, r.findViewById(R.id.history_bidding_item_selected).getVisibility());
		assertEquals(OWN, text(list, R.id.history_bidding_list_tab_com_txt));
		// job 58: the row opens the source, read-only, with the chosen quote
		lv.performItemClick(r, 1, 1);
		HistoryBiddingShowActivity show = AppDriver.next(list, HistoryBiddingShowActivity.class);
		AppDriver.waitUntil("detail", () -> text(show, R.id.history_bidding_show_body_com_carrier_txt).length() > 0);
		// The carrier ids t1,t2 come back as both names joined with a full-width comma.
		assertEquals(T1 + "，" + T2, text(show, R.id.history_bidding_show_body_com_carrier_txt));
		assertEquals("甲醇（易燃液体）", text(show, R.id.history_bidding_show_body_goods_name_txt));
		// Empty freight shows this placeholder instead of a price.
		assertEquals("暂无运价信息", text(show, R.id.history_bidding_show_body_goodsInfo_price_txt));
		assertEquals("报价金额：130.5元/吨", text(show, R.id.history_bidding_show_body_quote_txt));
		assertEquals("可提供车辆数量：2辆", text(show, R.id.history_bidding_show_body_com_quoteCarsNum_txt));
		assertEquals(View.VISIBLE, show.findViewById(R.id.history_bidding_show_body_priceLayout).getVisibility());
		// the directional tab goes back the other way, keeping the company
		AppDriver.tap(list, "tab_directional_click");
		// This mirrors the tab switch above: the result goes to MyActivity, which opens the
		// directional list with the same company.
		AppDriver.returnResult(list, my);
		HistoryDirectionalListActivity back = AppDriver.next(my, HistoryDirectionalListActivity.class);
		assertEquals(OWN, text(back, R.id.history_directional_list_tab_com_txt));
	}

	@Test
	public void republishHistoricalDirectionalSource() throws Exception { // job 59
		home();
		String id = publish(0, "t1", "20", "120");
		// Only home() logged in, so the list is launched directly instead of through MyActivity.
		HistoryDirectionalListActivity list = AppDriver.launch(HistoryDirectionalListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.history_directional_list_body_list);
		waitFirst(lv, R.id.history_directional_item_id, id);
		lv.performItemClick(row(lv, 0), 1, 1);
		HistoryDirectionalShowActivity show = AppDriver.next(list, HistoryDirectionalShowActivity.class);
		// Waiting on the weight field ensures the detail has loaded the published values before
		// the checks overwrite them.
		AppDriver.waitUntil("detail", () -> "20".equals(text(show, R.id.history_directional_show_body_goodsInfo_weight_txt)));
		assertEquals(T1, text(show, R.id.history_directional_show_body_com_carrier_txt));
		// the checks, in order
		String[][] bad = { { "100000", "3", "", "", "请正确输入货物重量！" }, { "25", "1001", "", "", "请正确输入需要的车辆数量！" },
				{ "25", "3", "10000", "", "请正确输入意向运价！" }, { "25", "3", "", new String(new char[101]).replace('\0', '字'), "请正确输入备注信息！" } };
		// Each row breaks exactly one field while the fields before it stay valid, so each toast
		// proves that check is reached after the earlier ones pass.
		for (String[] b : bad) {
			AppDriver.type(show, R.id.history_directional_show_body_goodsInfo_weight_txt, b[0]);
			AppDriver.type(show, R.id.history_directional_show_body_truck_num_txt, b[1]);
			AppDriver.type(show, R.id.history_directional_show_body_goodsInfo_price_txt, b[2]);
			AppDriver.type(show, R.id.history_directional_show_body_note_txt, b[3]);
			AppDriver.tap(show, "ok_click");
			AppDriver.waitToast(b[4]);
		}
		// The fields still hold the last bad row's values: weight 25, cars 3 and freight empty.
		// Only the remark is retyped, which is why the saved source has 25, 3 and an empty
		// freight.
		AppDriver.type(show, R.id.history_directional_show_body_note_txt, "再发一车");
		AppDriver.tap(show, "loadtime_click");
		Intent day = shadowOf(show).getNextStartedActivity();
		assertEquals(nick.common.act.TimeDayActivity.class.getName(), day.getComponent().getClassName());
		// A month extra of 5 is shown as 06, so the screen treats the picker's month as
		// zero-based.
		shadowOf(show).receiveResult(day, Activity.RESULT_OK, new Intent().putExtra("year", 2031).putExtra("month", 5).putExtra("day", 1));
		assertEquals("2031-06-01", text(show, R.id.history_directional_show_body_goodsInfo_loadtime_txt));
		AppDriver.tap(show, "ok_click");
		AppDriver.waitToast("货源信息发布成功！");
		List<JSONObject> sources = Backend.store().list("sources");
		// The store appends sources, so the last one is the source this republish created.
		JSONObject saved = sources.get(sources.size() - 1);
		assertEquals("25", saved.getString("weightTon"));
		assertEquals("3", saved.getString("carsNum"));
		assertEquals("", saved.getString("freight"));
		assertEquals("再发一车", saved.getString("remark"));
		// The carrier list is carried over from the original source, which was published with t1.
		assertEquals("t1", saved.getString("tranCompanyIds"));
		// RESULT_OK: the list refreshes with the new source first
		AppDriver.returnResult(show, list);
		waitFirst(lv, R.id.history_directional_item_id, saved.getString("id"));
	}

	@Test
	public void republishUnchangedWithoutFreight() throws Exception { // job 59
		home();
		String id = publish(0, "t1", "20", "");
		// show() is launched with only the source id, as a history row does, and the screen loads
		// the rest itself.
		HistoryDirectionalShowActivity show = show(id);
		assertEquals("20", text(show, R.id.history_directional_show_body_goodsInfo_weight_txt));
		AppDriver.tap(show, "ok_click");
		AppDriver.waitToast("货源信息发布成功！");
		List<JSONObject> sources = Backend.store().list("sources");
		JSONObject saved = sources.get(sources.size() - 1);
		// A republish creates a new source instead of overwriting the original.
		assertNotEquals(id, saved.getString("id"));
		assertEquals("20", saved.getString("weightTon"));
		assertEquals("", saved.getString("freight"));
	}

	@Test
	public void askClickDialsThePublisher() throws Exception { // job 60
		home();
		String id = publish(0, "t1", "10", "100");
		HistoryDirectionalShowActivity show = show(id);
		AppDriver.tap(show, "ask_click");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要拨打货源联系人 张三 的电话？", shadowOf(dialog).getMessage().toString());
		// The neutral button is the cancel choice; no call intent may follow it.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 取消
		AppDriver.settle();
		assertNull(shadowOf(show).getNextStartedActivity());
		AppDriver.tap(show, "ask_click");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		Intent call = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getData().toString());
		assertFalse(show.isFinishing());
	}

	/******** helpers (also used by MessageTest and SettingsTest) ********/

	/** From the app's start: log in, then the bottom tab 我的 of the landing screen. */
	static MyActivity my() {
		// home() also sets the shared field main, which the next two lines depend on.
		PublishDirectionalListActivity home = home();
		home.findViewById(R.id.menu_fragment_m4).performClick();
		// The tab click ends the landing screen with a result that MainActivity answers by opening
		// MyActivity.
		AppDriver.returnResult(home, main);
		return AppDriver.next(main, MyActivity.class);
	}

	/**
	 * Set by every home() call and read by my(); it holds the MainActivity of the most recent
	 * login.
	 */
	static MainActivity main;

	static PublishDirectionalListActivity home() {
		// Login yields the MainActivity, which then opens the directional publish list as the
		// landing screen.
		main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		return AppDriver.next(main, PublishDirectionalListActivity.class);
	}

	/** Publishes a source of the logged-in user through the backend (a precondition), and returns its id. */
	static String publish(int type, String carriers, String weight, String freight) throws Exception {
		// The owner comes from login info index 2, the same value api() sends as userId; the other
		// ids and times are fixed test data, and carsNum is always 2.
		JSONObject body = new JSONObject().put("tranCompanyIds", carriers).put("startCompanyId", "m1").put("endCompanyId", "m2")
				.put("cargoNameId", "g1").put("belongPdcUserId", InfoKeeper.getLoginInfo()[2]).put("weightTon", weight).put("carsNum", "2")
				.put("loadCargoAbleTime", "2031-05-01").put("invalidTime", "2031-04-30 18:00:00").put("arriveTime", "2031-05-03")
				.put("freight", freight).put("remark", "").put("cargoSourceType", type).put("isShowAmount", 1);
		JSONObject res = api(ConfigInfo.method_goodsSourceSave, body.toString());
		// The response is used as the assertion message, so a failed save shows the backend's
		// answer.
		assertEquals(res.toString(), 200, res.getInt("status"));
		// On success, "data" holds the new source's id.
		return res.getString("data");
	}

	/** Opens a source's detail as a history row does, and waits until it shows its publisher. */
	static HistoryDirectionalShowActivity show(String id) throws Exception {
		// Only the id is passed in "goods"; the screen fetches the rest, and the wait below covers
		// that load.
		HistoryDirectionalShowActivity show = AppDriver.launch(HistoryDirectionalShowActivity.class,
				new Intent().putExtra("goods", new JSONObject().put("id", id).toString()));
		AppDriver.waitUntil("detail", () -> "张三".equals(text(show, R.id.history_directional_show_body_owner_txt)));
		return show;
	}

	/** One call to the backend with the stored login's headers: a POST of json, or a GET when json is null. */
	static JSONObject api(String url, String json) throws Exception {
		// For a GET, any query string is already part of url, since the caller concatenates it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("userId", InfoKeeper.getLoginInfo()[2]);
		// Login info index 2 is the userId and index 3 is the token; both are sent as plain
		// request headers.
		c.setRequestProperty("token", InfoKeeper.getLoginInfo()[3]);
		if (json != null) {
			// Enabling output makes HttpURLConnection send a POST instead of a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For an HTTP status of 400 or above, getInputStream throws, so a failing call ends the
		// test instead of returning JSON.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return new JSONObject(b.toString("UTF-8"));
		}
	}

	static int rows(ListView lv) {
		// This counts the items of the wrapped adapter, so the header row is not included.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view the list shows for item i (the XListView's header comes first). */
	static View row(ListView lv, int i) {
		// With a null convertView the adapter builds a fresh view, so reading it does not disturb
		// the list's own rows.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static void waitFirst(ListView lv, int id, String text) {
		// All three conditions are needed: the list must be visible, must have at least one item,
		// and its first item must carry the expected id.
		AppDriver.waitUntil("first row " + text, () -> lv.getVisibility() == View.VISIBLE && rows(lv) > 0 && text.equals(text(row(lv, 0), id)));
	}
}
