/*
 * Covers carriers' quotes on bidding sources, choosing the winning carrier, and the older
 * goods-hall flow of quoting, ordering, paying and rating. Most screens are launched directly with
 * the extras their callers pass, after the test has set up sources, quotes and orders through
 * Backend.store() or OrderTest.call. Outcomes are read back with find() from the store's tables,
 * and the helpers for rows, toasts and the landing list come from OrderTest. Each test calls
 * home() or OrderTest.login before it opens a screen.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.launch;
import static com.dorratra.hybsc.AppDriver.next;
import static com.dorratra.hybsc.AppDriver.returnResult;
import static com.dorratra.hybsc.AppDriver.tap;
import static com.dorratra.hybsc.AppDriver.type;
import static com.dorratra.hybsc.AppDriver.waitToast;
import static com.dorratra.hybsc.AppDriver.waitUntil;
import static com.dorratra.hybsc.OrderTest.UID;
import static com.dorratra.hybsc.OrderTest.extra;
import static com.dorratra.hybsc.OrderTest.home;
import static com.dorratra.hybsc.AppDriver.text;
import static com.dorratra.hybsc.OrderTest.toast;
import static com.dorratra.hybsc.OrderTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs 22–26 and 37–39: carriers' quotes, the winning carrier, and the older flow's quote, order, pay and rating screens. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
	/**
	 * Carrier names as the rows show them for the ids t1 and t2.
	 */
	static final String T1 = "南京顺达危险品运输有限公司", T2 = "苏州恒通物流有限公司";
	/**
	 * Counter that makes every hall source's cargo name unique, so find() by name returns the row
	 * just published.
	 */
	private static int n;

	/** A bidding source of the test shipper with quotes of the carriers t1, t2... in that order. */
	static String bidding(int isShowAmount, double... quotes) throws Exception {
		String src = OrderTest.source(1, isShowAmount);
		// Carrier t(i+1) quotes quotes[i] with i+2 trucks: bidding(1, 110, 105) gives t1 110 with
		// 2 trucks and t2 105 with 3, which seeQuotes reads back.
		for (int i = 0; i < quotes.length; i++)
			Backend.store().addQuote(src, "t" + (i + 1), quotes[i], "" + (i + 2));
		return src;
	}

	/** A row of the backend's table. */
	static JSONObject find(String table, String key, String value) {
		// JSONException is rethrown unchecked so callers such as pricedCom need no throws clause.
		try {
			// Linear scan; the first row whose key matches as text wins, and null is returned when
			// none does.
			for (JSONObject r : Backend.store().list(table))
				if (value.equals(r.optString(key)))
					return r;
			return null;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A goods-hall source of the older flow that another user, u1, publishes: its hall row. */
	static JSONObject hallSource() throws Exception {
		String name = "h9货物" + (++n);
		// Destination parts are one-entry arrays while origin parts are plain strings; the order
		// screen later joins the destination parts into one place text.
		Backend.store().publishGoods(new JSONObject().put("belongUserId", "u1").put("provinceFrom", "江苏省").put("cityFrom", "南京市")
				.put("districtFrom", "江宁区").put("provinceTo", new JSONArray().put("浙江省")).put("cityTo", new JSONArray().put("杭州市"))
				.put("districtTo", new JSONArray().put("西湖区")).put("cargoTypeId", "1").put("carTypeId", "2").put("cargoName", name)
				.put("proportion", "1:1").put("weightTon", "20").put("loadCargoAbleTime", "2030-06-01").put("arriveTime", "2030-06-03")
				.put("payType", 3).put("freight", "100"));
		// The hall row is stored in legacySources, the older flow's table.
		return find("legacySources", "cargoName", name);
	}

	/** The test shipper's quote on a hall source, as GoodsSourceShowTruck sends it. */
	static void quote(JSONObject hall) throws Exception {
		// A quote of 95 by UID, the figure later shown as ¥95 and multiplied into the 1900 total
		// in payOrder.
		OrderTest.call("quote/save", new JSONObject().put("quoteUserId", UID).put("cargoSourceId", hall.getString("id")).put("quote", 95));
	}

	static PublishBiddingListActivity bid() throws Exception {
		PublishDirectionalListActivity home = home();
		// Switching tabs goes through MainActivity: home's result is handed to it, and it starts
		// the bidding list.
		home.findViewById(R.id.top_view_title_2).performClick();
		returnResult(home, OrderTest.main);
		return next(OrderTest.main, PublishBiddingListActivity.class);
	}

	static View priced(Activity bid, String src) {
		// Finds the bidding row whose id view shows src and returns its quote-count view, which
		// also opens the quote list.
		return waitRow(bid, R.id.publish_bidding_item_id, src).findViewById(R.id.publish_bidding_item_priced_num);
	}

	@Test
	public void seeQuotesOnBiddingSource() throws Exception {
		String src = bidding(1, 110, 105);
		PublishBiddingListActivity bid = bid();
		assertEquals("报价公司：2", text(waitRow(bid, R.id.publish_bidding_item_id, src), R.id.publish_bidding_item_priced_num));
		// With quotes present and visible, tapping the count opens the carriers' quote list.
		priced(bid, src).performClick();
		PricedComActivity list = next(bid, PricedComActivity.class);
		View t2 = waitRow(list, R.id.priced_com_item_com, T2);
		assertEquals("¥105", text(t2, R.id.priced_com_item_price));
		assertEquals("3辆", text(t2, R.id.priced_com_item_num));
		// The choose button shows while no carrier has been chosen.
		assertEquals(View.VISIBLE, t2.findViewById(R.id.priced_com_item_choose).getVisibility());
		assertEquals("¥110", text(waitRow(list, R.id.priced_com_item_com, T1), R.id.priced_com_item_price));
	}

	@Test
	public void quotesNotYetViewable() throws Exception {
		// hidden has quotes but isShowAmount 0; none shows amounts but has no quotes.
		String hidden = bidding(0, 110, 105), none = bidding(1);
		PublishBiddingListActivity bid = bid();
		ShadowToast.reset();
		priced(bid, hidden).performClick();
		waitToast("报价还未结束，您还不能查看报价或者做出选择！");
		priced(bid, none).performClick();
		waitToast("暂无公司报价！");
		// Neither tap may start a screen.
		assertNull(shadowOf(bid).getNextStartedActivity());
	}

	/** PricedCom as the bidding list opens it, with its row. */
	static PricedComActivity pricedCom(String src) {
		// Passes the stored sources row of src as the goodsInfo extra.
		return launch(PricedComActivity.class, extra("goodsInfo", find("sources", "id", src)));
	}

	static void choose(PricedComActivity list, String company) {
		waitRow(list, R.id.priced_com_item_com, company).findViewById(R.id.priced_com_item_choose).performClick();
		// Choosing asks first; the order is placed only after the positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要选择该运输公司？一旦下单，不能修改！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the list has refreshed after a choice and marks the chosen carrier. */
	static void waitChosen(PricedComActivity list, String company) {
		// waitRow is re-run on each poll, so the check sees the rows the refresh rebuilt.
		waitUntil("the chosen mark", () -> waitRow(list, R.id.priced_com_item_com, company).findViewById(R.id.priced_com_item_price_state)
				.getVisibility() == View.VISIBLE);
	}

	@Test
	public void chooseWinningCarrier() throws Exception {
		String src = bidding(1, 110, 105);
		home();
		PricedComActivity list = pricedCom(src);
		choose(list, T2);
		waitChosen(list, T2);
		// After a choice, other carriers lose their choose button.
		assertEquals(View.GONE, waitRow(list, R.id.priced_com_item_com, T1).findViewById(R.id.priced_com_item_choose).getVisibility());
		// The choice both marks the source ordered and creates an order with the chosen quote's
		// carrier and price.
		assertEquals(1, find("sources", "id", src).getInt("isOrdered"));
		JSONObject order = find("orders", "cargoSourceId", src);
		assertEquals("t2", order.getString("tranCompanyId"));
		assertEquals("105", order.getString("freight"));
	}

	@Test
	public void chooseTwiceIsRefused() throws Exception {
		String src = bidding(1, 110, 105);
		home();
		// a list that another manager's choice has made stale
		PricedComActivity stale = pricedCom(src);
		waitRow(stale, R.id.priced_com_item_com, T1);
		PricedComActivity other = pricedCom(src);
		choose(other, T2);
		waitChosen(other, T2); // its refresh would cancel the stale list's request here, where screens share a context
		ShadowToast.reset();
		choose(stale, T1);
		// The server refuses the second choice, and the stale screen shows that refusal as a
		// toast.
		waitToast("该货源已经下单！");
	}

	/** GoodsSourceShowTruck as the goods hall opens it, with its row. */
	static GoodsSourceShowTruckActivity showHall(JSONObject hall) {
		// Passes the hall row as the info extra.
		return launch(GoodsSourceShowTruckActivity.class, extra("info", hall));
	}

	@Test
	public void quoteOnGoodsSource() throws Exception {
		JSONObject hall = hallSource();
		home();
		GoodsSourceShowTruckActivity show = showHall(hall);
		assertEquals(hall.getString("cargoName"), text(show, R.id.goods_source_show_truck_body_goodsInfo_goods_txt));
		// The quote button opens the price screen; after its result reaches show, a toast confirms
		// the quote and show finishes.
		tap(show, "baojia_click");
		PriceActivity price = next(show, PriceActivity.class);
		type(price, R.id.price_price, "95");
		tap(price, "ok_click");
		returnResult(price, show);
		waitToast("报价成功。");
		assertTrue(show.isFinishing());
		assertEquals(UID, find("legacyQuotes", "cargoSourceId", hall.getString("id")).getString("quoteUserId"));
	}

	@Test
	public void quoteChecks() throws Exception {
		home();
		PriceActivity price = launch(PriceActivity.class, new Intent());
		// Price entry is refused when empty, zero or 10001, each with its own toast.
		toast(price, "ok_click", "请输入您的报价!");
		type(price, R.id.price_price, "0");
		toast(price, "ok_click", "您的报价必须大于零!");
		type(price, R.id.price_price, "10001");
		toast(price, "ok_click", "您的报价不能超过一万元/吨!");
		JSONObject hall = hallSource();
		// Quoting through the backend first makes the hall screen show the quoted mark and refuse
		// another quote.
		quote(hall);
		GoodsSourceShowTruckActivity show = showHall(hall);
		waitUntil("the quoted mark", () -> "已报价".equals(text(show, R.id.goods_source_show_truck_baojia)));
		toast(show, "baojia_click", "您已经对该货源报过价了。");
	}

	@Test
	public void quoteNeedsCertifiedIdentity() throws Exception {
		// Logs in with the store role instead of the shipper; that user gets a certification
		// dialog and no price screen opens.
		OrderTest.login(OrderTest.STORE, StoreOrderListActivity.class);
		GoodsSourceShowTruckActivity show = showHall(hallSource());
		tap(show, "baojia_click");
		assertEquals("认证提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(show).getNextStartedActivity());
	}

	@Test
	public void browseQuotedGoods() throws Exception {
		JSONObject hall = hallSource();
		String name = hall.getString("cargoName");
		quote(hall);
		home();
		PricedGoodsActivity list = launch(PricedGoodsActivity.class, new Intent());
		// The quote list shows the price from quote().
		assertEquals("¥95", text(waitRow(list, R.id.priced_goods_item_goods, name), R.id.priced_goods_item_price));
		OrderTest.tapRow(list, R.id.priced_goods_item_goods, name);
		PricedGoodsShowActivity show = next(list, PricedGoodsShowActivity.class);
		assertEquals(name, text(show, R.id.priced_goods_show_body_goodsInfo_name_txt));
		assertEquals("张三", text(show, R.id.priced_goods_show_body_name_txt));
	}

	@Test
	public void quotersAndOrderFromOne() throws Exception {
		JSONObject hall = hallSource();
		quote(hall);
		home();
		PricedPeopleActivity list = launch(PricedPeopleActivity.class, extra("goodsInfo", hall));
		// UID's quote of 95 is listed under that user's name.
		View row = waitRow(list, R.id.priced_people_item_name, "赵六");
		assertEquals("¥95", text(row, R.id.priced_people_item_price));
		row.findViewById(R.id.priced_people_item_order).performClick();
		OrderingActivity ordering = next(list, OrderingActivity.class);
		assertEquals(UID, new JSONObject(ordering.getIntent().getStringExtra("priceInfo")).getString("quoteUserId"));
		// Feeding RESULT_OK for the ordering intent makes the quoters list set its own result with
		// toOrder true.
		shadowOf(list).receiveResult(ordering.getIntent(), Activity.RESULT_OK, null);
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("toOrder", false));
	}

	/** OrderingActivity as PricedPeople's order button opens it: the chosen quote and the goods source. */
	static OrderingActivity ordering(JSONObject hall) throws Exception {
		quote(hall);
		// Fetches the quotes of the hall source and takes the first row, the only quote on a new
		// hall source, as priceInfo.
		JSONObject data = (JSONObject) OrderTest.call("quote/operator", new JSONObject().put("id", hall.getString("id")));
		return launch(OrderingActivity.class, extra("priceInfo", data.getJSONArray("rows").get(0)).putExtra("goodsInfo", hall.toString()));
	}

	@Test
	public void createOrderFromQuote() throws Exception {
		JSONObject hall = hallSource();
		home();
		OrderingActivity ordering = ordering(hall);
		// The destination joins the hall's province, city and district entries without separators.
		assertEquals("浙江省杭州市西湖区", text(ordering, R.id.ordering_body_destination_txt));
		assertEquals("95", text(ordering, R.id.ordering_body_goodsInfo_price_txt));
		assertEquals("南京某化工有限公司", text(ordering, R.id.ordering_body_goods_com_txt));
		tap(ordering, "ok_click");
		waitToast("下单成功。");
		assertEquals(Activity.RESULT_OK, shadowOf(ordering).getResultCode());
		JSONObject order = find("legacyOrders", "cargoSourceId", hall.getString("id"));
		assertEquals(UID, order.getString("carUserId"));
		assertEquals(hall.getString("cargoName"), order.getString("cargoName"));
	}

	@Test
	public void createOrderChecks() throws Exception {
		home();
		// A form launched with no extras fails its first check, on the origin address.
		toast(launch(OrderingActivity.class, new Intent()), "ok_click", "请选择出发地地址！");
		OrderingActivity ordering = ordering(hallSource());
		// A price of 10001 is refused, and a cleared weight is refused with its own toast.
		type(ordering, R.id.ordering_body_goodsInfo_price_txt, "10001");
		toast(ordering, "ok_click", "请正确输入运价！");
		type(ordering, R.id.ordering_body_goodsInfo_weight_txt, "");
		toast(ordering, "ok_click", "请正确输入货物重量！");
	}

	static JSONObject legacyOrder() throws Exception {
		JSONObject hall = hallSource();
		OrderingActivity ordering = ordering(hall);
		tap(ordering, "ok_click");
		// Waits for the ordering screen to finish, which it does once the order is placed.
		waitUntil("the order", ordering::isFinishing);
		return find("legacyOrders", "cargoSourceId", hall.getString("id"));
	}

	@Test
	public void payOrder() throws Exception {
		home();
		JSONObject order = legacyOrder();
		PayActivity pay = launch(PayActivity.class, extra("orderInfo", order));
		assertEquals(order.getString("id"), text(pay, R.id.pay_body_id_txt));
		assertEquals("1900元", text(pay, R.id.pay_body_money_txt)); // 20 t at the quoted 95 元/吨
		// The weixin handler only shows a refusal toast; cash is picked before ok pays.
		toast(pay, "weixin_click", "微信支付暂不开通！");
		tap(pay, "cash_click");
		toast(pay, "ok_click", "支付成功。");
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Paying sets isPay to 1 on the stored order.
		assertEquals(1, find("legacyOrders", "id", order.getString("id")).getInt("isPay"));
	}

	static EvaluateActivity evaluate(String orderId) {
		// Rates the given order as UID; the screen loads the rated user's name itself.
		return launch(EvaluateActivity.class, new Intent().putExtra("userId", UID).putExtra("type", "1").putExtra("orderId", orderId));
	}

	@Test
	public void rateOrder() throws Exception {
		home();
		String id = legacyOrder().getString("id");
		EvaluateActivity rate = evaluate(id);
		waitUntil("the rated user", () -> "赵六".equals(text(rate, R.id.evaluate_info_name)));
		// The fourth star image gives starLevel 4.
		rate.findViewById(R.id.evaluate_evaluate_img_4).performClick();
		type(rate, R.id.evaluate_text, "运输及时，服务很好");
		toast(rate, "ok_click", "评论成功。");
		assertTrue(rate.isFinishing());
		assertEquals(4, find("comments", "orderNum", id).getInt("starLevel"));
		assertEquals(UID, find("comments", "orderNum", id).getString("commentUserId"));
	}

	@Test
	public void rateChecks() throws Exception {
		home();
		EvaluateActivity rate = evaluate("");
		toast(rate, "ok_click", "您还没有评分！");
		rate.findViewById(R.id.evaluate_evaluate_img_2).performClick();
		type(rate, R.id.evaluate_text, "好");
		// A one-character text is refused by the minimum-length check.
		toast(rate, "ok_click", "评价信息不能少于五个字！");
	}
}
