/*
 * Checks that the bottom menu and the title tabs switch between the main sections, and that My
 * shows the profile card. Sections do not start one another. A tab tap leaves a result on the
 * current section, go() hands that result to the MainActivity returned by login, and MainActivity
 * starts the section, which AppDriver.next then picks up. The title tests also measure colours, so
 * that the chosen title's text differs from whatever is drawn behind it.
 */
package com.dorratra.hybsc;

import static com.dorratra.hybsc.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import nick.common.util.InfoKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11–13: the bottom menu, the title tabs of the two publish lists, the profile card on My. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Taps a view of the host (a menu tab or a title tab), then hands the host's result to MainActivity. */
	private static <T extends Activity> T go(MainActivity main, Activity host, int view, Class<T> next) {
		// The tap only sets the host's result; nothing opens until the result reaches
		// MainActivity.
		host.findViewById(view).performClick();
		AppDriver.returnResult(host, main);
		// Returns the activity that MainActivity started after receiving the result.
		return AppDriver.next(main, next);
	}

	@Test
	public void menuTabsSwitchSections() {
		MainActivity main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		// After login, Home's own menu tab is already selected.
		assertTrue(home.findViewById(R.id.menu_fragment_m1).isSelected());
		home.findViewById(R.id.menu_fragment_m1).performClick();
		// Tapping the tab of the section already shown must not close that section.
		assertFalse(home.isFinishing());
		MessageListActivity msg = go(main, home, R.id.menu_fragment_m2, MessageListActivity.class);
		assertTrue(msg.findViewById(R.id.menu_fragment_m2).isSelected());
		OrderListActivity orders = go(main, msg, R.id.menu_fragment_m3, OrderListActivity.class);
		MyActivity my = go(main, orders, R.id.menu_fragment_m4, MyActivity.class);
		assertTrue(my.findViewById(R.id.menu_fragment_m4).isSelected());
		my.findViewById(R.id.menu_fragment_m4).performClick();
		assertFalse(my.isFinishing());
		home = go(main, my, R.id.menu_fragment_m1, PublishDirectionalListActivity.class);
		// Home's second title tab leads to the bidding list, going through MainActivity like a
		// menu tab.
		PublishBiddingListActivity bid = go(main, home, R.id.top_view_title_2, PublishBiddingListActivity.class);
		go(main, bid, R.id.menu_fragment_m4, MyActivity.class);
	}

	/** The colour behind a title tab: the title group's light shape where it covers the tab, else the bar's own. */
	private static int behind(Activity a, int title) {
		// The title group's background supplies the light shape, and the tab supplies the
		// horizontal position that is tested against that shape.
		View group = a.findViewById(R.id.top_view_multiTitle), tab = a.findViewById(title);
		// getCurrent returns the drawable shown for the group's present state, and the cast
		// requires it to be a LayerDrawable.
		LayerDrawable current = (LayerDrawable) group.getBackground().getCurrent();
		// Giving the layer list the group's size lays out its layers, so the bounds of layer 0
		// become real pixel coordinates.
		current.setBounds(0, 0, group.getWidth(), group.getHeight());
		Drawable shape = current.getDrawable(0);
		// Takes the tab's horizontal centre: a tab at left 100 with width 80 gives x = 140.
		int x = tab.getLeft() + tab.getWidth() / 2;
		// The range is half-open: a centre exactly at the shape's right edge counts as outside it.
		if (shape.getBounds().left <= x && x < shape.getBounds().right)
			return ((GradientDrawable) shape).getColor().getDefaultColor();
		// Outside the shape, the bar colour nick_main is what lies behind the tab.
		return a.getResources().getColor(R.color.nick_main);
	}

	/** The chosen title (定向 on Home, 竞价 on Bid) is seen: its text colour differs from the colour behind it. */
	private static void chosenShows(Activity a, int title) {
		// A positive width proves the layout has run; otherwise the tab's position and the shape's
		// bounds would all be zero.
		assertTrue(a.findViewById(title).getWidth() > 0);
		assertNotEquals(((TextView) a.findViewById(title)).getCurrentTextColor(), behind(a, title));
	}

	@Test
	public void titleTabsSwitchDirectionalAndBiddingLists() {
		MainActivity main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		// On Home the first title is the chosen one.
		chosenShows(home, R.id.top_view_title_1);
		home.findViewById(R.id.top_view_title_1).performClick();
		// Tapping the chosen title again keeps the same list open.
		assertFalse(home.isFinishing());
		PublishBiddingListActivity bid = go(main, home, R.id.top_view_title_2, PublishBiddingListActivity.class);
		chosenShows(bid, R.id.top_view_title_2);
		bid.findViewById(R.id.top_view_title_2).performClick();
		assertFalse(bid.isFinishing());
		go(main, bid, R.id.top_view_title_1, PublishDirectionalListActivity.class);
	}

	@Test
	public void myShowsTheProfileCard() throws Exception {
		MainActivity main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		MyActivity my = go(main, home, R.id.menu_fragment_m4, MyActivity.class);
		// The card shows the seed account's name, its mobile wrapped in brackets, and its company.
		assertEquals("张三", text(my, R.id.my_body_top_name));
		assertEquals("(13800000001)", text(my, R.id.my_body_top_phone));
		assertEquals("南京某化工有限公司", text(my, R.id.my_body_top_com));
		// For the seed account the account-management entry is visible.
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_body_sets_manager_layout).getVisibility());

		// a manager account (type 1) does not see 帐号管理
		JSONObject user = InfoKeeper.getUserInfo();
		// put changes the user JSON in place, and the changed object is stored back as the login
		// user.
		InfoKeeper.setUserInfo(user.put("type", 1));
		// A newly launched My reads the changed type.
		my = AppDriver.launch(MyActivity.class, new android.content.Intent());
		assertEquals(View.GONE, my.findViewById(R.id.my_body_sets_manager_layout).getVisibility());
	}
}
