/*
 * Drives the app's share dialog, the roadside-service screens and a swipe-to-delete list under
 * Robolectric, with accounts and sources seeded through the LegacyTest and HallTest helpers and
 * Backend.store(). The share helper opens the dialog, checks its title and first entry, and
 * captures System.out while the choice is made, so each test asserts on the text the app printed.
 * roadsideServices narrows a place list by province and then city through the address picker,
 * confirms a phone call, and opens each map category from one ServiceActivity.
 * swipeARowAndDeleteIt sends a hand-built touch sequence to reveal a row's delete button and
 * checks that the list loses one row.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.LegacyTest.loginAs;
import static com.dorratra.hybsc.LegacyTest.right;
import static com.dorratra.hybsc.LegacyTest.rowWith;
import static com.dorratra.hybsc.LegacyTest.rows;
import static com.dorratra.hybsc.LegacyTest.started;
import static com.dorratra.hybsc.AppDriver.text;
import static com.dorratra.hybsc.LegacyTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import nick.common.act.AddressSingleChooseActivity;
import nick.common.view.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Jobs 82–84: sharing, the roadside services (with the map screen per category), the swipe-delete list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/** Opens the share stand-in from the top-right icon, taps the item (-1: cancel) and returns what the app reported. */
	static String share(Activity a, int item) {
		right(a);
		// The dialog is only reachable as the latest one Robolectric recorded, so this must run
		// right after right(a) opens it.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(d).getTitle().toString());
		assertEquals("WEIXIN", d.getListView().getAdapter().getItem(0).toString());
		// System.out is swapped for a buffer only around the click and restored in finally, so a
		// failing click cannot leave later tests printing into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got));
		try {
			// A negative item selects the negative (cancel) button instead of a list entry; item 0
			// and item 1 are expected to report WEIXIN and WEIXIN_CIRCLE.
			if (item < 0)
				d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			else
				shadowOf(d).clickOnItem(item);
			// Idling the main looper runs the callbacks the click posted, so their output reaches
			// the buffer before System.out is restored.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		return got.toString();
	}

	@Test
	public void shareTheAppAndASource() throws Exception {
		// This share runs before any loginAs call in this test.
		PromotionActivity a = AppDriver.launch(PromotionActivity.class, new Intent());
		assertTrue(share(a, 1).contains("WEIXIN_CIRCLE 分享成功啦"));

		loginAs("share082", 4, 1);
		HallTest.goodsSource("share082", "乙酸82", "南京市", "浙江省", "杭州市");
		// The goods source just published is the last entry of legacySources, and it is opened
		// read-only with opType show.
		List<JSONObject> all = Backend.store().list("legacySources");
		PublishGoodsActivity show = AppDriver.launch(PublishGoodsActivity.class,
				new Intent().putExtra("opType", "show").putExtra("goods", all.get(all.size() - 1).toString()));
		assertEquals("乙酸82", text(show, R.id.publish_goods_body_goodsInfo_name_txt));
		// In show mode the OK button is gone and the fields are disabled, yet the share icon still
		// works.
		assertEquals(View.GONE, show.findViewById(R.id.publish_goods_ok).getVisibility());
		assertFalse(show.findViewById(R.id.publish_goods_body_goodsInfo_name_txt).isEnabled());
		assertTrue(share(show, -1).contains("分享取消了"));

		// The truck source is passed as JSON in the truck extra, in the same way as the goods
		// source above.
		JSONObject truck = HallTest.truckSource("share083", "苏A83083", "南京市", "杭州市");
		PublishTruckActivity t = AppDriver.launch(PublishTruckActivity.class,
				new Intent().putExtra("opType", "show").putExtra("truck", truck.toString()));
		assertEquals("苏A83083", text(t, R.id.publish_truck_body_truckInfo_truck_txt));
		assertTrue(share(t, 0).contains("WEIXIN 分享成功啦"));
	}

	@Test
	public void roadsideServices() throws Exception {
		loginAs("road083", 4, 1);
		ServiceActivity s = AppDriver.launch(ServiceActivity.class, new Intent());
		AppDriver.tap(s, "zgd_click");
		ZhengGuanDianActivity z = AppDriver.next(s, ZhengGuanDianActivity.class);
		ListView list = z.findViewById(R.id.zhengguandian_body_list);
		// The list fills only after launch, so the test waits until two known names appear before
		// filtering.
		AppDriver.waitUntil("all places", () -> rows(list).contains("刘师傅") && rows(list).contains("郑师傅"));
		// Tapping the city choice before any province only produces a toast asking for a province.
		AppDriver.tap(z, "city_click");
		toast("请先选择一个省份");
		Intent p = LegacyTest.pick(z, "province_click", AddressSingleChooseActivity.class, new Intent().putExtra("info", "江苏省"));
		// The intent sent to the picker carries an empty selected value because no province is
		// chosen yet.
		assertEquals("", p.getStringExtra("selected"));
		// After 江苏省 is returned, a place from that province shows and one from elsewhere drops
		// out.
		AppDriver.waitUntil("province", () -> rows(list).contains("吴师傅") && !rows(list).contains("郑师傅"));
		Intent c = LegacyTest.pick(z, "city_click", AddressSingleChooseActivity.class, new Intent().putExtra("info", "南京市"));
		// The city picker is told which province was chosen, so only that province's cities are
		// offered.
		assertEquals("江苏省", c.getStringExtra("province"));
		AppDriver.waitUntil("city", () -> !rows(list).contains("吴师傅"));
		assertEquals("南京市", text(z, R.id.zhengguandian_top_city_txt));
		// the place's phone: a confirm dialog, then the call
		list.getAdapter().getView(rowWith(list, "刘师傅"), null, list).findViewById(R.id.zhengguandian_item_phone_img).performClick();
		LegacyTest.dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(z).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600000001", call.getDataString());

		// s is still the ServiceActivity, so each tap below starts a new screen from it.
		AppDriver.tap(s, "kuaibao_click");
		assertEquals("快报", text(AppDriver.next(s, KuaibaoActivity.class), R.id.top_view_title));
		// Each pair holds the click handler name and the title the map screen must show.
		String[][] maps = { { "repair_click", "维修" }, { "hotel_click", "住宿" }, { "gas_click", "加油" }, { "drugstore_click", "药店" },
				{ "bank_click", "银行" } };
		for (String[] m : maps) {
			AppDriver.tap(s, m[0]);
			MapActivity map = AppDriver.next(s, MapActivity.class);
			assertEquals(m[1], text(map, R.id.top_view_title));
			assertEquals(View.VISIBLE, map.findViewById(R.id.bmapView).getVisibility());
		}
	}

	@Test
	public void swipeARowAndDeleteIt() throws Exception {
		PairGoodsActivity a = AppDriver.launch(PairGoodsActivity.class, new Intent());
		SwipeMenuListView list = a.findViewById(R.id.pair_goods_list);
		// The screen starts with four seeded rows.
		assertEquals(4, list.getAdapter().getCount());
		// A plain item click on position 1 is reported by a toast with that position.
		list.performItemClick(list.getChildAt(1), 1, 1);
		toast("1 onItemClick");
		View row = list.getChildAt(1);
		// The touch point is the vertical middle of the row, 10 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, two moves of 100 and 400 px leftwards over 150 ms, then up: a leftward drag
		// scrolls the row open, as the scrollX check below confirms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
		assertTrue(row.getScrollX() > 0);
		// The delete button inside the opened row is found by its text.
		LegacyTest.withText(row, "删除").performClick();
		AppDriver.settle();
		assertEquals(3, list.getAdapter().getCount());
		// Three rows remain, in this order.
		assertEquals("ii-->杭州 删除 \nwuxi-->杭州 删除 \nwuxi-->changzhou 删除 \n", rows(list));
	}
}
