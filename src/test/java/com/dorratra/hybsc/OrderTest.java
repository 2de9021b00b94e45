/*
 * Tests the order screens from the shipper's side and from the warehouse keeper's side. order()
 * builds orders in a fixed sequence. The shipper's steps go over HTTP through call() as SHIPPER,
 * starting with a cargo source that creates the order, and the carrier's steps go straight through
 * Backend.store(). Screens are reached either by logging in and using the tabs, or by launching
 * them directly with the order JSON as the orderInfo extra. Results are checked on screen and by
 * re-reading the order from the store with saved().
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.launch;
import static com.dorratra.hybsc.AppDriver.next;
import static com.dorratra.hybsc.AppDriver.returnResult;
import static com.dorratra.hybsc.AppDriver.tap;
import static com.dorratra.hybsc.AppDriver.text;
import static com.dorratra.hybsc.AppDriver.type;
import static com.dorratra.hybsc.AppDriver.waitToast;
import static com.dorratra.hybsc.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import nick.common.ConfigInfo;
import nick.common.act.ConfirmActivity;
import nick.common.act.ImageBigShowActivity;
import nick.common.act.ImageBigShowHorizontalActivity;
import nick.common.util.ShowUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs 27–36: orders by status, details, receipt photo, edit, cancel, settle, driver, completed orders, warehouse loading. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * UID is the userId given to SHIPPER when accounts() seeds it, and it is sent as the userId
	 * header on every call.
	 */
	static final String SHIPPER = "h9ship01", STORE = "h9store01", PWD = "abc123", UID = "h9u1";

	/** The accounts of these tests (company c1): a certified owner and a warehouse keeper. */
	static synchronized void accounts() throws Exception {
		// synchronized and the SHIPPER check make the seeding happen once per store; both accounts
		// are added together, so checking one of them is enough.
		if (Backend.store().account(SHIPPER) == null) {
			Backend.store().addAccount(new JSONObject().put("userId", UID).put("username", SHIPPER).put("pwd", PWD).put("type", 0)
					.put("responName", "赵六").put("mobile", "13800000091").put("companyId", "c1").put("checkStatus", 1));
			Backend.store().addAccount(new JSONObject().put("userId", "h9u2").put("username", STORE).put("pwd", PWD).put("type", 3)
					.put("responName", "钱七").put("mobile", "13800000092").put("companyId", "c1"));
		}
	}

	/** A step of the shipper that the test does not drive through the app: a call to the backend as SHIPPER. */
	static Object call(String path, JSONObject body) throws Exception {
		// Sends body as UTF-8 JSON and returns the data field of the response.
		return send("application/json", path, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Object send(String type, String path, byte[] body) throws Exception {
		// accounts() runs first so that SHIPPER exists before its token is read.
		accounts();
		// Paths under sp/ go out without logging in first, which also keeps the login call from
		// recursing; any other path logs in once while the stored account has no token.
		if (!path.startsWith("sp/") && Backend.store().account(SHIPPER).optString("token").isEmpty())
			call("sp/pdcLogin", new JSONObject().put("userName", SHIPPER).put("pwd", PWD));
		boolean rest = path.startsWith("file/");
		// Paths under file/ go to the REST base URL; everything else goes to the PDC base URL.
		HttpURLConnection c = (HttpURLConnection) new URL(rest ? ConfigInfo.web_rest_url + path : ConfigInfo.web_pdc_url + path).openConnection();
		c.setRequestProperty("userId", UID);
		// Reads the token from the store again, so it picks up one saved by the login just above.
		c.setRequestProperty("token", Backend.store().account(SHIPPER).optString("token"));
		c.setRequestProperty("Content-Type", type);
		c.setDoOutput(true);
		// Closing the stream finishes the request body before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		JSONObject res = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any status other than 200 fails the test, and the whole response is the failure message.
		assertEquals(res.toString(), 200, res.getInt("status"));
		// data can be a string, an array or an object depending on the path, so callers cast it.
		return res.get("data");
	}

	/** A PNG of that size. */
	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// An untouched TYPE_INT_RGB image is all black; only its size matters here.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", b);
		return b.toByteArray();
	}

	/** Uploads a photo as the app's IUploadUtil does; returns its URL. */
	static String upload(int width, int height) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The multipart body is built by hand, and its boundary h9 must match the one given in the
		// Content-Type below.
		b.write("--h9\r\nContent-Disposition: form-data; name=\"file\"; filename=\"r.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		b.write(png(width, height));
		b.write("\r\n--h9--\r\n".getBytes(StandardCharsets.UTF_8));
		// The upload answers with an array, and the URL is the urlDB field of its first element.
		return ((org.json.JSONArray) send("multipart/form-data; boundary=h9", "file/upload", b.toByteArray())).getJSONObject(0).getString("urlDB");
	}

	/** A source of SHIPPER (m1 → m2, 甲醇 30 t, 120 元/吨); type 0 creates an order with 南京顺达 (t1). */
	static String source(int type, int isShowAmount) throws Exception {
		// Type 0 names only t1 as carrier, while any other type names t1 and t2; the response data
		// is the new source's id.
		return (String) call("cargosource/save", new JSONObject().put("tranCompanyIds", type == 0 ? "t1" : "t1,t2").put("startCompanyId", "m1")
				.put("endCompanyId", "m2").put("cargoNameId", "g1").put("belongPdcUserId", UID).put("weightTon", "30").put("carsNum", "2")
				.put("loadCargoAbleTime", "2030-05-01").put("invalidTime", "2030-04-30 18:00:00").put("arriveTime", "2030-05-03")
				.put("freight", "120").put("remark", "").put("cargoSourceType", type).put("isShowAmount", isShowAmount));
	}

	/** A new order of company c1 moved on to that status by the carrier's and the shipper's steps. */
	static JSONObject order(int status, String image) throws Exception {
		String src = source(0, 0), num = null;
		// Finds the order created for this source; if several match, the last one wins, and num
		// stays null if none matches.
		for (JSONObject o : Backend.store().list("orders"))
			if (src.equals(o.getString("cargoSourceId")))
				num = o.getString("orderNum");
		// The steps add up by threshold: status 50 runs accept, load and unload but not finish,
		// status 10 runs none, and a value such as 40 stops after the loading step.
		if (status >= 20)
			Backend.store().acceptOrder(num, new JSONObject().put("driverName", "王师傅").put("driverMobile", "13911110001")
					.put("licensePlateHead", "苏A12345").put("carTypeId", "2"));
		if (status >= 30)
			call("orders/loadGods", new JSONObject().put("orderNum", num).put("adminUserId", UID).put("loadedTon", "29.5")
					.put("freightInvoiceImage", image).put("freightInvoiceImageSmall", image));
		if (status >= 50)
			Backend.store().unloadOrder(num, "29", image);
		if (status >= 60)
			call("orders/finishOrder", new JSONObject().put("orderNum", num).put("adminUserId", UID).put("freightType", 3).put("realFreight", "3500"));
		// Returns the order as the store now holds it, after all the steps.
		return Backend.store().order(num);
	}

	/**
	 * Set by login() and used by tab(), so login must run before any tab is tapped.
	 */
	static MainActivity main;

	/** Logs in from the app's start and returns the landing screen. */
	static <T extends Activity> T login(String user, Class<T> landing) throws Exception {
		accounts();
		main = AppDriver.login(user, PWD);
		return next(main, landing);
	}

	/** Taps a bottom menu tab of a main section; MainActivity opens the section it names. */
	static <T extends Activity> T tab(Activity host, int tab, Class<T> section) {
		host.findViewById(tab).performClick();
		returnResult(host, main);
		// As in the other test classes, the section opens only after MainActivity receives the
		// host's result.
		return next(main, section);
	}

	static PublishDirectionalListActivity home() throws Exception {
		return login(SHIPPER, PublishDirectionalListActivity.class);
	}

	static Intent extra(String key, Object value) {
		// Passes the value's toString, so a JSONObject travels as its JSON text.
		return new Intent().putExtra(key, value.toString());
	}

	/** OrderShow as the order list opens it. */
	static OrderShowActivity show(JSONObject order) {
		return launch(OrderShowActivity.class, extra("orderInfo", order));
	}

	static JSONObject saved(JSONObject order) throws Exception {
		// Re-reads the order by orderNum to see backend changes; the object passed in is never
		// updated.
		return Backend.store().order(order.getString("orderNum"));
	}

	/** The (one) list of a screen. */
	static ListView list(View v) {
		// Searches the view tree depth-first and returns the first ListView found, or null.
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i)) != null)
				return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The list position of the row whose TextView idText shows that text, or -1 (a hidden list shows none). */
	static int index(Activity a, int idText, String text) {
		ListView l = list(a.getWindow().getDecorView());
		// Counts adapter positions, headers included, skipping header and footer rows; with one
		// header, five adapter items and no footer, it checks positions 1 to 4. A hidden list
		// yields -1.
		for (int i = l.getHeaderViewsCount(); l.getVisibility() == View.VISIBLE && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			if (text.equals(text(l.getAdapter().getView(i, null, l), idText)))
				return i;
		return -1;
	}

	/** That row as the list draws it. */
	static View waitRow(Activity a, int idText, String text) {
		// Polls until the row shows up, then rebuilds it with getView for the caller.
		waitUntil("row " + text, () -> index(a, idText, text) >= 0);
		ListView l = list(a.getWindow().getDecorView());
		return l.getAdapter().getView(index(a, idText, text), null, l);
	}

	static void tapRow(Activity a, int idText, String text) {
		View v = waitRow(a, idText, text);
		// Clicks at the row's adapter position, with id 0.
		list(a.getWindow().getDecorView()).performItemClick(v, index(a, idText, text), 0);
	}

	static void toast(Activity a, String handler, String text) {
		// Clears earlier toasts so waitToast can only match one raised by this tap.
		ShadowToast.reset();
		tap(a, handler);
		waitToast(text);
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void browseOrdersByStatus() throws Exception {
		String waiting = order(10, "").getString("id"), accepted = order(20, "").getString("id");
		OrderListActivity list = tab(home(), R.id.menu_fragment_m3, OrderListActivity.class);
		// An order at status 10 and one at status 20 show different state labels in the full list.
		assertEquals("待选择", text(waitRow(list, R.id.order_item_id, waiting), R.id.order_item_state));
		assertEquals("待装货", text(waitRow(list, R.id.order_item_id, accepted), R.id.order_item_state));
		tap(list, "tab_load_click");
		// The loading tab drops the status 10 order and keeps the status 20 one.
		waitUntil("the 待装货 tab", () -> index(list, R.id.order_item_id, waiting) < 0 && index(list, R.id.order_item_id, accepted) >= 0);
		assertEquals(View.VISIBLE, shown(list, R.id.order_list_tab_load_bottom));
		assertEquals(View.GONE, shown(list, R.id.order_list_tab_all_bottom));
	}

	@Test
	public void openOrderDetails() throws Exception {
		JSONObject order = order(20, "");
		OrderListActivity list = tab(home(), R.id.menu_fragment_m3, OrderListActivity.class);
		tapRow(list, R.id.order_item_id, order.getString("id"));
		OrderShowActivity show = next(list, OrderShowActivity.class);
		assertEquals("待装货", text(show, R.id.order_show_body_order_state_txt));
		// The price comes from the source's freight of 120.
		assertEquals("120元/吨", text(show, R.id.order_show_body_order_price_txt));
		assertEquals("罐式货车", text(show, R.id.order_show_body_truckInfo_show_type_txt));
		// The truck tab hides the order details and shows the truck details.
		tap(show, "truck_click");
		assertEquals(View.GONE, shown(show, R.id.order_show_body_order_desc));
		assertEquals(View.VISIBLE, shown(show, R.id.order_show_body_truck_desc));
		assertEquals("南京顺达危险品运输有限公司", text(show, R.id.order_show_body_truck_com_txt));
		assertEquals("编辑订单", text(show, R.id.order_show_ok));
		// OrderShowActivity_back launched with the same extra shows the same state.
		OrderShowActivity_back back = launch(OrderShowActivity_back.class, new Intent().putExtra("orderInfo", order.toString()));
		assertEquals("待装货", text(back, R.id.order_show_body_order_state_txt));
	}

	@Test
	public void returnedOrderShowsReason() throws Exception {
		// home() logs in first, so the directly launched screen has a session.
		home();
		JSONObject order = order(20, "");
		Backend.store().returnOrder(order.getString("orderNum"), "包装破损");
		OrderShowActivity show = show(saved(order));
		assertEquals("已退货", text(show, R.id.order_show_body_order_state_txt));
		tap(show, "reason_click");
		// The return reason entered in the backend is shown in an alert dialog.
		assertEquals("包装破损", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void viewLoadingReceipt() throws Exception {
		// A 20 × 40 photo is taller than it is wide.
		String image = upload(20, 40);
		home();
		OrderShowActivity show = show(order(30, image));
		tap(show, "goodsLoad_click");
		assertEquals("29.5吨", text(show, R.id.order_show_body_goodsLoad_weight_txt));
		tap(show, "loadImg_click");
		ImageBigShowActivity big = next(show, ImageBigShowActivity.class);
		assertEquals(image, big.getIntent().getStringExtra("photoUrl"));
		// it loads the photo 100 ms after it opens; a tap closes it once the photo shows
		waitUntil("the photo", () -> {
			// Each poll advances the clock 100 ms and taps the image.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			tap(big, "img_click");
			return big.isFinishing();
		});

		// loading recorded without a photo: the stand-in shows, and a tap closes it too
		show = show(order(30, ""));
		tap(show, "goodsLoad_click");
		tap(show, "loadImg_click");
		ImageBigShowActivity none = next(show, ImageBigShowActivity.class);
		waitUntil("the stand-in photo", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			tap(none, "img_click");
			return none.isFinishing();
		});

		// a landscape photo goes on to the horizontal screen, which is declared landscape
		show = show(order(30, upload(40, 20)));
		tap(show, "goodsLoad_click");
		tap(show, "loadImg_click");
		ImageBigShowActivity wide = next(show, ImageBigShowActivity.class);
		waitUntil("the horizontal screen", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Polls until the full-size screen has started another activity.
			return shadowOf(wide).peekNextStartedActivity() != null;
		});
		ImageBigShowHorizontalActivity horizontal = next(wide, ImageBigShowHorizontalActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				horizontal.getPackageManager().getActivityInfo(horizontal.getComponentName(), 0).screenOrientation);
	}

	@Test
	public void editOrder() throws Exception {
		home();
		JSONObject order = order(10, "");
		OrderShowActivity show = show(order);
		tap(show, "ok_click");
		EditOrderActivity edit = next(show, EditOrderActivity.class);
		tap(edit, "destination_click");
		Intent picker = shadowOf(edit).getNextStartedActivity();
		assertEquals(ChooseMyComActivity.class.getName(), picker.getComponent().getClassName());
		// Answers the destination picker with the first of the company's own sites, as JSON text
		// under info.
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, extra("info", Backend.store().list("myCompanies").get(0)));
		type(edit, R.id.edit_order_body_price_price_txt, "135");
		tap(edit, "ok_click");
		waitUntil("the edit sent", edit::isFinishing);
		returnResult(edit, show);
		assertEquals("编辑待审核", text(show, R.id.order_show_body_order_hangup_txt));
		// The old price is shown next to the new one, which has two decimals.
		assertEquals("120元/吨 --> 135.00元/吨", text(show, R.id.order_show_body_order_price_txt));
		assertEquals("南京化工园仓库", text(show, R.id.order_show_body_order_destination_new_com_txt));
		// While an edit is pending, the order's action bar is hidden.
		assertEquals(View.GONE, shown(show, R.id.order_show_op));
		// A pending edit is stored as hangupStatus 4, together with the new price and destination.
		assertEquals(4, saved(order).getInt("hangupStatus"));
		assertEquals("135.00", saved(order).getString("freightNew"));
		assertEquals("m1", saved(order).getString("endCompanyIdNew"));
	}

	@Test
	public void editOrderChecks() throws Exception {
		home();
		JSONObject order = order(10, "");
		EditOrderActivity edit = launch(EditOrderActivity.class, extra("orderInfo", order));
		toast(edit, "ok_click", "未发现有任何修改，请修改后再提交！");
		// Both a price of 100000 and an empty price are refused with the same toast.
		type(edit, R.id.edit_order_body_price_price_txt, "100000");
		toast(edit, "ok_click", "请正确输入订单运费！");
		type(edit, R.id.edit_order_body_price_price_txt, "");
		toast(edit, "ok_click", "请正确输入订单运费！");
		// the carrier has not answered an earlier cancel request yet
		call("orders/pdcCancelOrder", new JSONObject().put("orderNum", order.getString("orderNum")).put("adminUserId", UID));
		type(edit, R.id.edit_order_body_price_price_txt, "130");
		// The backend refuses the edit while the cancel request is pending.
		toast(edit, "ok_click", "订单正在审核中，请稍后再试！");
	}

	@Test
	public void cancelOrder() throws Exception {
		home();
		JSONObject order = order(20, "");
		OrderShowActivity show = show(order);
		tap(show, "cancel_click");
		ConfirmActivity confirm = next(show, ConfirmActivity.class);
		assertEquals("取消订单需要经过承运方同意，是否确定？", confirm.getIntent().getStringExtra("content"));
		tap(confirm, "ok_click");
		returnResult(confirm, show);
		waitUntil("the cancel request", () -> "取消待审核".equals(text(show, R.id.order_show_body_order_hangup_txt)));
		assertEquals(View.GONE, shown(show, R.id.order_show_op));
		// A pending cancel is stored as hangupStatus 1.
		assertEquals(1, saved(order).getInt("hangupStatus"));
	}

	@Test
	public void confirmDeliveryAndSettle() throws Exception {
		home();
		JSONObject order = order(50, "");
		OrderShowActivity show = show(order);
		tap(show, "ok_click");
		GoodsConfirmActivity confirm = next(show, GoodsConfirmActivity.class);
		assertEquals("按装货吨位（29.5吨）", text(confirm, R.id.goods_confirm_body_type_load));
		confirm.findViewById(R.id.goods_confirm_body_type_load).performClick();
		// 29.5 t × 120 元/吨 = 3540.
		assertEquals("3540", text(confirm, R.id.goods_confirm_body_price_fee_txt));
		// 18.4 t at 405.7 元/吨 is 7464.879999999999 in doubles: shown and sent with two decimals
		show = show(order.put("loadedTon", "18.4").put("freight", "405.7"));
		tap(show, "ok_click");
		confirm = next(show, GoodsConfirmActivity.class);
		confirm.findViewById(R.id.goods_confirm_body_type_load).performClick();
		assertEquals("7464.88", text(confirm, R.id.goods_confirm_body_price_fee_txt));
		// a negative value keeps its sign ahead of the digits and rounds away from zero, as a positive one does
		assertEquals("-0.05", ShowUtils.doubleShow(-0.05, 2));
		assertEquals("-1.24", ShowUtils.doubleShow("-1.236", 2));
		tap(confirm, "ok_click");
		waitUntil("the order settled", confirm::isFinishing);
		returnResult(confirm, show);
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals(60, saved(order).getInt("orderStatus"));
		// The settled freight is the two-decimal value shown, and choosing the loaded-tonnage
		// option stores freightType 2.
		assertEquals("7464.88", saved(order).getString("realFreight"));
		assertEquals("2", saved(order).getString("freightType"));
	}

	@Test
	public void settleChecks() throws Exception {
		home();
		GoodsConfirmActivity confirm = launch(GoodsConfirmActivity.class, extra("orderInfo", order(50, "")));
		// The fee field starts without an accepted value, so the first submit is refused.
		toast(confirm, "ok_click", "请正确输入订单运费！");
		type(confirm, R.id.goods_confirm_body_price_fee_txt, "100000");
		toast(confirm, "ok_click", "请正确输入订单运费！");
		// an order the carrier has not unloaded yet
		confirm = launch(GoodsConfirmActivity.class, extra("orderInfo", order(30, "")));
		type(confirm, R.id.goods_confirm_body_price_fee_txt, "3000");
		// The backend refuses to settle an order that is still at status 30.
		toast(confirm, "ok_click", "当前订单状态不能确认完成！");
	}

	@Test
	public void chooseDriverInOrder() throws Exception {
		accounts();
		// Adds the driver only if UID has none yet, so a store shared between tests gets no
		// duplicate.
		if (Backend.store().list("drivers").stream().noneMatch(d -> UID.equals(d.optString("ownerId"))))
			call("driver/addDriver", new JSONObject().put("id", UID).put("realName", "孙师傅").put("mobile", "13911110002"));
		home();
		OrderShowActivity show = show(order(10, ""));
		tap(show, "driver_click");
		tap(show, "choose_driver_click");
		ChooseDriverActivity choose = next(show, ChooseDriverActivity.class);
		waitRow(choose, R.id.choose_driver_item_name, "孙师傅");
		// A loaded list with nothing tapped yet is refused.
		toast(choose, "ok_click", "请选择一名司机！");
		tapRow(choose, R.id.choose_driver_item_name, "孙师傅");
		// a driver added from here comes first in the reloaded list; the choice does not move onto that row
		tap(choose, "add_click");
		AddDriverActivity add = next(choose, AddDriverActivity.class);
		type(add, R.id.add_driver_name_txt, "钱师傅");
		// 139 followed by eight zero-padded digits of nanoTime modulo 10^8; for example 1234
		// becomes 13900001234.
		type(add, R.id.add_driver_phone_txt, String.format("139%08d", System.nanoTime() % 100000000));
		tap(add, "ok_click");
		waitUntil("the driver saved", add::isFinishing);
		returnResult(add, choose);
		// The reload is done when the new driver sits at position 1.
		waitUntil("the list reloaded", () -> index(choose, R.id.choose_driver_item_name, "钱师傅") == 1);
		// After the reload the earlier choice no longer counts, so the driver must be tapped
		// again.
		toast(choose, "ok_click", "请选择一名司机！");
		tapRow(choose, R.id.choose_driver_item_name, "孙师傅");
		tap(choose, "ok_click");
		returnResult(choose, show);
		assertEquals("孙师傅", text(show, R.id.order_show_body_add_driver_name_txt));
		assertEquals("13911110002", text(show, R.id.order_show_body_add_driver_phone_txt));
	}

	@Test
	public void completedOrdersWithTotals() throws Exception {
		JSONObject done = order(60, "");
		MyActivity my = tab(home(), R.id.menu_fragment_m4, MyActivity.class);
		tap(my, "order_click");
		FinishOrderListActivity list = next(my, FinishOrderListActivity.class);
		waitRow(list, R.id.finish_order_item_id, done.getString("id"));
		// Matches counts and totals such as "共 3 笔订单，总运费为 3500.5 元"; the decimals are optional,
		// with one or two digits.
		assertTrue(text(list, R.id.finish_order_list_op_show_txt).matches("共 \\d+ 笔订单，总运费为 \\d+(\\.\\d\\d?)? 元"));
		type(list, R.id.finish_order_list_op_name_txt, "没有这种货");
		tap(list, "query_click");
		// A name that matches nothing gives zero orders and a zero total, and the empty view
		// shows.
		waitUntil("no matches", () -> "共 0 笔订单，总运费为 0 元".equals(text(list, R.id.finish_order_list_op_show_txt)));
		assertEquals(View.VISIBLE, shown(list, R.id.finish_order_list_body_null));
		tap(list, "show_click");
		// show_click hides the query bar.
		assertEquals(View.GONE, shown(list, R.id.finish_order_list_op));
	}

	@Test
	public void warehouseListsOrdersToLoad() throws Exception {
		JSONObject order = order(20, "");
		// A status 20 order appears in the keeper's list with its plate and cargo name.
		View row = waitRow(login(STORE, StoreOrderListActivity.class), R.id.store_order_item_id, order.getString("id"));
		assertEquals("苏A12345", text(row, R.id.store_order_item_haopai));
		assertEquals("甲醇", text(row, R.id.store_order_item_name));
	}

	/** The photo the camera would have taken, where GetPhotoActivity leaves it. */
	static void shoot(Activity caller) throws Exception {
		// The caller must just have started GetPhotoActivity, and that intent is consumed here.
		Intent getPhoto = shadowOf(caller).getNextStartedActivity();
		assertEquals(GetPhotoActivity.class.getName(), getPhoto.getComponent().getClassName());
		new File(ConfigInfo.sd_path).mkdirs();
		// Writes the PNG bytes as load.jpg in sd_path, where the app reads the photo back.
		Files.write(new File(ConfigInfo.sd_path, "load.jpg").toPath(), png(20, 40));
		shadowOf(caller).receiveResult(getPhoto, Activity.RESULT_OK, new Intent().putExtra("type", GetPhotoActivity.Type_getPhoto));
	}

	@Test
	public void warehouseRecordsLoading() throws Exception {
		JSONObject order = order(20, "");
		String id = order.getString("id");
		StoreOrderListActivity store = login(STORE, StoreOrderListActivity.class);
		// Opens loading through the row's own load button.
		waitRow(store, R.id.store_order_item_id, id).findViewById(R.id.store_order_item_load).performClick();
		GoodsLoadActivity load = next(store, GoodsLoadActivity.class);
		assertEquals("苏A12345", text(load, R.id.goods_load_body_goodsLoad_haopai_txt));
		type(load, R.id.goods_load_body_goodsLoad_weight_txt, "29.8");
		tap(load, "img_click");
		shoot(load);
		// The state image going away marks the finished upload.
		waitUntil("the upload", () -> shown(load, R.id.goods_load_body_goodsLoad_state_img) == View.GONE);
		tap(load, "ok_click");
		waitUntil("the loading saved", load::isFinishing);
		returnResult(load, store);
		// Once loaded, the order leaves the list of orders to load.
		waitUntil("the list refreshed", () -> index(store, R.id.store_order_item_id, id) < 0);
		assertEquals(30, saved(order).getInt("orderStatus"));
		assertEquals("29.8", saved(order).getString("loadedTon"));
		// The stored receipt is the URL returned by the upload.
		assertTrue(saved(order).getString("freightInvoiceImage").startsWith("http://"));
	}

	@Test
	public void loadingChecks() throws Exception {
		login(STORE, StoreOrderListActivity.class);
		// A status 10 order, which the backend will not let the keeper load.
		GoodsLoadActivity load = launch(GoodsLoadActivity.class, extra("orderInfo", order(10, "")));
		toast(load, "ok_click", "请正确输入装货吨位！");
		type(load, R.id.goods_load_body_goodsLoad_weight_txt, "1000");
		toast(load, "ok_click", "请正确输入装货吨位！");
		// 999.99 passes the weight check, while 1000 is refused; the next refusal is about the
		// missing receipt.
		type(load, R.id.goods_load_body_goodsLoad_weight_txt, "999.99");
		toast(load, "ok_click", "请上传发货单！");
		tap(load, "img_click");
		shoot(load);
		// A second photo tap during the upload is refused.
		toast(load, "img_click", "发货单正在上传中！");
		waitUntil("the upload", () -> shown(load, R.id.goods_load_body_goodsLoad_state_img) == View.GONE);
		// the carrier has not accepted this order yet
		toast(load, "ok_click", "当前订单状态不能装货！");
		// a new photo whose upload fails: the first one is not sent in its place
		tap(load, "img_click");
		Intent getPhoto = shadowOf(load).getNextStartedActivity();
		// Deleting the file makes the next upload fail.
		new File(ConfigInfo.sd_path, "load.jpg").delete();
		shadowOf(load).receiveResult(getPhoto, Activity.RESULT_OK, new Intent().putExtra("type", GetPhotoActivity.Type_getPhoto));
		waitToast("调用图片上传接口失败！");
		// After the failed upload the earlier receipt is not kept, so the form again lacks a
		// receipt.
		toast(load, "ok_click", "请上传发货单！");
	}
}
