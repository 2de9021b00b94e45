/*
 * Exercises the message screens: the thread list with its system-message row, the system messages,
 * a carrier's thread, sending to one or several carriers, and opening a push notification. It
 * reuses HistoryTest's login (home() and its static main) and its row helpers. Row 0 of the list
 * is the system row, and carrier threads follow it. Returning from a thread or from the system
 * messages refreshes the list, which clears the unread dot. Messages that were sent are checked in
 * the backend store's messages list.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.HistoryTest.row;
import static com.dorratra.hybsc.HistoryTest.rows;
import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Jobs 61–65: message threads, system messages, a carrier's thread, sending to carriers, an opened push notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Title of the thread row for carrier t3; tests find that thread by this text.
	 */
	static final String T3 = "杭州安运化工物流有限公司";

	@Test
	public void systemMessagesComeFirstAndAreMarkedRead() throws Exception { // jobs 61, 62
		PublishDirectionalListActivity home = HistoryTest.home();
		String id = HistoryTest.publish(1, "t1,t2", "12", "");
		Backend.store().addQuote(id, "t1", 99.5, "1"); // the backend notices the quote as a system message
		// The expected system text joins T1's name with the quoted price of 99.5.
		String notice = HistoryTest.T1 + "对货源（甲醇）报价99.5元/吨。";
		MessageListActivity msg = messages(home);
		ListView lv = (ListView) msg.findViewById(R.id.message_list_body_list);
		// The list loads asynchronously, so the test polls until the system row shows the quote
		// notice.
		AppDriver.waitUntil("system row", () -> notice.equals(text(row(lv, 0), R.id.message_list_item_desc)));
		assertEquals("系统消息", text(row(lv, 0), R.id.message_list_item_title));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.message_list_item_img_dot).getVisibility());
		// title() returns the text only when a row for that carrier exists, so this asserts that
		// the thread is present.
		assertEquals(T3, title(lv, T3)); // a thread row per carrier
		// job 62: the system row opens the system messages
		lv.performItemClick(row(lv, 0), 1, 1);
		MessageActivity sys = AppDriver.next(msg, MessageActivity.class);
		assertEquals("系统消息", text(sys, R.id.top_view_title));
		ListView sl = (ListView) sys.findViewById(R.id.message_body_list);
		// Waits for the system screen to load, and its first row must carry the same notice.
		AppDriver.waitUntil("system messages", () -> rows(sl) > 0 && notice.equals(text(row(sl, 0), R.id.message_item_desc)));
		sys.findViewById(R.id.top_view_left_img).performClick();
		AppDriver.returnResult(sys, msg); // the list refreshes: the message is read now
		// The dot disappears only once the refreshed list marks the system messages read.
		AppDriver.waitUntil("dot gone", () -> row(lv, 0).findViewById(R.id.message_list_item_img_dot).getVisibility() == View.GONE);
	}

	@Test
	public void sendToSeveralCarriersFromTheList() throws Exception { // job 64
		MessageListActivity msg = messages(HistoryTest.home());
		ListView lv = (ListView) msg.findViewById(R.id.message_list_body_list);
		// Waits until the list holds more than three rows before the test starts sending.
		AppDriver.waitUntil("threads", () -> rows(lv) > 3);
		msg.findViewById(R.id.top_view_right_txt).performClick(); // 添加
		AddMessageActivity add = AppDriver.next(msg, AddMessageActivity.class);
		AppDriver.type(add, R.id.add_message_note_txt, "明天上午八点装货，请安排车辆。");
		AppDriver.tap(add, "ok_click");
		// With content but no carrier chosen, ok_click is refused.
		AppDriver.waitToast("请选择承运公司！");
		// ChooseCarrier opens in its default multi-select mode and hands back an array
		AppDriver.tap(add, "com_click");
		ChooseCarrierActivity picker = AppDriver.next(add, ChooseCarrierActivity.class);
		ListView pl = (ListView) picker.findViewById(R.id.choose_com_body_list);
		AppDriver.waitUntil("carriers", () -> rows(pl) == 3);
		// Picks the first two carriers; the positions passed to the clicks are 1 and 2.
		pl.performItemClick(row(pl, 0), 1, 1);
		pl.performItemClick(row(pl, 1), 2, 2);
		AppDriver.tap(picker, "ok_click");
		AppDriver.returnResult(picker, add);
		// The chosen carrier names are shown joined by a comma, in the order they were picked.
		assertEquals(HistoryTest.T1 + "," + HistoryTest.T2, text(add, R.id.add_message_com_txt));
		// Once carriers are chosen, the send button's background comes from the main round
		// selector.
		assertEquals(R.drawable.nick_selector_main_round, shadowOf(add.findViewById(R.id.add_message_ok).getBackground()).getCreatedFromResId());
		AppDriver.type(add, R.id.add_message_note_txt, "明天八点");
		AppDriver.tap(add, "ok_click");
		// The shorter text is four characters, one below the five-character minimum named in the
		// toast.
		AppDriver.waitToast("请正确输入消息内容，长度5至100个字符。");
		String content = "明天上午八点装货，请安排车辆。";
		AppDriver.type(add, R.id.add_message_note_txt, content);
		AppDriver.tap(add, "ok_click");
		AppDriver.waitUntil("sent", add::isFinishing);
		List<JSONObject> m = Backend.store().list("messages");
		// One message is stored per chosen carrier, in picking order, so t1 and t2 are the last
		// two entries.
		assertEquals("t1", m.get(m.size() - 2).getString("transCompanyId"));
		assertEquals("t2", m.get(m.size() - 1).getString("transCompanyId"));
		assertEquals(content, m.get(m.size() - 1).getString("content"));
		AppDriver.returnResult(add, msg); // RESULT_OK: the threads refresh
		AppDriver.waitUntil("threads show it", () -> content.equals(desc(lv, HistoryTest.T1)) && content.equals(desc(lv, HistoryTest.T2)));
	}

	@Test
	public void carrierThreadShowsAndSendsItsMessages() throws Exception { // jobs 61 (a new carrier message), 63 (and 64 from inside a thread)
		PublishDirectionalListActivity home = HistoryTest.home();
		// Seeds a message from carrier t3 to company c1, which should show as an unread thread.
		Backend.store().carrierMessage("c1", "t3", "车辆已到仓库，请安排装货。");
		MessageListActivity msg = messages(home);
		ListView lv = (ListView) msg.findViewById(R.id.message_list_body_list);
		AppDriver.waitUntil("threads", () -> "车辆已到仓库，请安排装货。".equals(desc(lv, T3)));
		// index() searches from row 1, so it never returns the system row.
		int i = index(lv, T3);
		assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.message_list_item_img_dot).getVisibility());
		// The row at index i is clicked at position i + 1, as the system row at index 0 was
		// clicked at position 1.
		lv.performItemClick(row(lv, i), i + 1, i + 1);
		MessageActivity thread = AppDriver.next(msg, MessageActivity.class);
		assertEquals(T3, text(thread, R.id.top_view_title));
		thread.findViewById(R.id.top_view_right_txt).performClick(); // 添加, for this carrier
		AddMessageActivity add = AppDriver.next(thread, AddMessageActivity.class);
		assertEquals(T3, text(add, R.id.add_message_com_txt));
		// Inside a thread the carrier is fixed: the control for changing it is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.add_message_com_canop).getVisibility());
		AppDriver.tap(add, "com_click"); // the carrier is fixed
		// Tapping com_click starts no picker.
		assertNull(org.robolectric.Shadows.shadowOf(add).getNextStartedActivity());
		// A suffix taken from nanoTime modulo 1000 makes the content differ between runs, so the
		// row check cannot match an older message.
		String content = "请于周五前回复运价。" + System.nanoTime() % 1000;
		AppDriver.type(add, R.id.add_message_note_txt, content);
		AppDriver.tap(add, "ok_click");
		AppDriver.waitUntil("sent", add::isFinishing);
		List<JSONObject> m = Backend.store().list("messages");
		assertEquals("t3", m.get(m.size() - 1).getString("transCompanyId"));
		AppDriver.returnResult(add, thread);
		ListView tl = (ListView) thread.findViewById(R.id.message_body_list);
		AppDriver.waitUntil("thread shows it", () -> rows(tl) > 0 && content.equals(text(row(tl, 0), R.id.message_item_desc)));
		// Once the thread has a message, the empty-thread view is hidden.
		assertEquals(View.GONE, thread.findViewById(R.id.message_null).getVisibility());
		assertFalse(thread.isFinishing());
		thread.findViewById(R.id.top_view_left_img).performClick();
		AppDriver.returnResult(thread, msg); // the list refreshes: the thread is read now
		// index() returns -1 for a missing row, so the check index > 0 guards the row lookup while
		// the list reloads.
		AppDriver.waitUntil("dot gone", () -> index(lv, T3) > 0 && row(lv, index(lv, T3)).findViewById(R.id.message_list_item_img_dot).getVisibility() == View.GONE);
	}

	/**
	 * Sends the broadcast that the push service sends when a notification is opened, and hands the intent that the app
	 * then starts to the running MainActivity, as the system does for a singleTask activity.
	 */
	static void notificationOpened(MainActivity main) {
		// The broadcast and the started intent both go through the application context, as a
		// receiver's would.
		Application app = RuntimeEnvironment.getApplication();
		// The category carries the app's package name, which addresses the broadcast to this app.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
		// Idles the main looper so the receiver runs and starts its activity before the test looks
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The started intent must carry FLAG_ACTIVITY_NEW_TASK, since it is started from outside
		// an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// The shadow does not deliver the intent to the running instance, so the test calls
		// onNewIntent itself.
		main.onNewIntent(started);
	}

	@Test
	public void openedNotificationShowsTheMessageList() { // job 65
		HistoryTest.home();
		notificationOpened(HistoryTest.main);
		// While logged in, the opened notification takes MainActivity to the message list.
		AppDriver.next(HistoryTest.main, MessageListActivity.class);
	}

	@Test
	public void openedNotificationAfterLoggingOutShowsLogin() { // job 65
		PublishDirectionalListActivity home = HistoryTest.home();
		StartLoginTest.logOut(HistoryTest.main, home);
		notificationOpened(HistoryTest.main);
		// After logging out, MainActivity starts the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(HistoryTest.main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Home's bottom tab 消息. */
	static MessageListActivity messages(PublishDirectionalListActivity home) {
		// The tab tap sets RESULT_OK on Home, which is checked before the result is handed to
		// MainActivity.
		home.findViewById(R.id.menu_fragment_m2).performClick();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(home).getResultCode());
		AppDriver.returnResult(home, HistoryTest.main);
		return AppDriver.next(HistoryTest.main, MessageListActivity.class);
	}

	static int index(ListView lv, String carrier) {
		// Starts at 1 to skip the system row and stops at rows(lv), returning -1 when no carrier
		// row has that title.
		for (int i = 1; i < rows(lv); i++)
			if (carrier.equals(text(row(lv, i), R.id.message_list_item_title)))
				return i;
		return -1;
	}

	/**
	 * Returns the title only if a row with that title exists, so tests can compare it with the
	 * carrier name.
	 */
	static String title(ListView lv, String carrier) {
		int i = index(lv, carrier);
		return i < 0 ? null : text(row(lv, i), R.id.message_list_item_title);
	}

	static String desc(ListView lv, String carrier) {
		int i = index(lv, carrier);
		// Gives the last message text of that carrier's thread, or null while no such row exists.
		return i < 0 ? null : text(row(lv, i), R.id.message_list_item_desc);
	}
}
