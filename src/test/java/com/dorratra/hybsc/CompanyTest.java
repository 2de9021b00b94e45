/*
 * Drives the My-section lists (goods names, load and unload companies, subsidiaries, partner
 * carriers) through the real screens, logged in with the seed account against the in-process
 * backend. Each test reaches its list through my(), fills forms with AppDriver, and checks both
 * what the ListView shows and what landed in the backend store's tables. Pickers are never opened:
 * pick takes the intent the tap queued and feeds a RESULT_OK answer straight back. Every wait
 * idles the main looper, which is where backend answers arrive.
 */
package com.dorratra.hybsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs 40–47: goods names, my (load/unload) companies, subsidiaries, partner carriers. Helpers shared by ManagerTest, DriverTest, TruckTest. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	/** Logs in with the seed account and opens My from the bottom menu of Home. */
	static MyActivity my() {
		// login hands back MainActivity after it has started Home, so next finds that start
		// queued. The menu tap must finish Home, because returnResult asserts it; MainActivity
		// then answers that result by starting MyActivity, which is what next waits for.
		MainActivity main = AppDriver.login(AppDriver.USER, AppDriver.PWD);
		PublishDirectionalListActivity home = AppDriver.next(main, PublishDirectionalListActivity.class);
		home.findViewById(R.id.menu_fragment_m4).performClick();
		AppDriver.returnResult(home, main);
		return AppDriver.next(main, MyActivity.class);
	}

	/** Each row of the list as the user reads it (none while the list is hidden): the shown texts of the row, joined by blanks. */
	static List<String> rows(Activity a, int listId) {
		// Rows are rebuilt through adapter.getView by position rather than read off the screen, so
		// rows that are off screen or not yet laid out still count. With header views, getCount()
		// includes headers and footers, hence the bounds: with 1 header, 3 data rows and no
		// footer, getCount() is 4 and i runs from 1 to 3.
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// isShown is false when the list or any ancestor is not visible, so a list hidden behind
		// an empty-state view yields no rows at all.
		if (!list.isShown())
			return out;
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			StringBuilder b = new StringBuilder();
			texts(adapter.getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	/**
	 * Only visible views count: a GONE or INVISIBLE view drops its whole subtree. Empty TextViews,
	 * EditTexts included, add nothing, and each text is followed by one blank, which rows trims
	 * off the end.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).length() > 0)
			b.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	static boolean shows(Activity a, int listId, String text) {
		for (String row : rows(a, listId))
			if (row.contains(text))
				return true;
		return false;
	}

	/**
	 * waitUntil reports a timeout as an AssertionError from fail. Catching it here adds the rows
	 * seen at that moment, so a failing test shows what the list did hold.
	 */
	static void waitRow(Activity a, int listId, String text, boolean shown) {
		try {
			AppDriver.waitUntil((shown ? "row " : "no row ") + text, () -> shows(a, listId, text) == shown);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; rows: " + rows(a, listId));
		}
	}

	/** Taps a row of the list (the header row takes position 0). */
	static void tapRow(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		// performItemClick takes ListView positions, so the index among the rebuilt rows is
		// shifted by the header count: with one header and the match at index 2, the click goes to
		// position 3. If no row matches, findFirst().get() throws NoSuchElementException.
		int i = rows(a, listId).indexOf(rows(a, listId).stream().filter(r -> r.contains(text)).findFirst().get());
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with that handler and hands back the result the picker it opens would give. */
	static void pick(Activity caller, String handler, Intent result) {
		AppDriver.tap(caller, handler);
		// getNextStartedActivity removes the picker's intent from the queue, so a later next()
		// will not see it. The picker itself is never created; receiveResult delivers RESULT_OK
		// and the given data to the caller, as the picker finishing would.
		Intent started = shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with that handler (or the view with that id) and waits for that toast. */
	static void toast(Activity a, Object handlerOrId, String text) {
		// waitToast accepts any toast shown since the last reset, so without this reset the same
		// message from an earlier tap would pass at once.
		ShadowToast.reset();
		if (handlerOrId instanceof String)
			AppDriver.tap(a, (String) handlerOrId);
		else
			a.findViewById((Integer) handlerOrId).performClick();
		AppDriver.waitToast(text);
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delete mode of a list: top-right icon, "确认" with nothing chosen (that toast), a row, "确认", the dialog's "确定". */
	static void delete(Activity a, int listId, String row, String noneChosen) {
		// Order matters: the top-right image switches the list to delete mode, and a confirm with
		// nothing chosen must produce noneChosen. Only then is a row chosen and the deletion
		// confirmed. The final wait lasts until the backend's answer has removed the row.
		a.findViewById(R.id.top_view_right_img).performClick();
		toast(a, R.id.top_view_right_txt, noneChosen);
		tapRow(a, listId, row);
		a.findViewById(R.id.top_view_right_txt).performClick();
		confirm();
		waitRow(a, listId, row, false);
	}

	static List<String> column(String table, String key) throws Exception {
		List<String> out = new ArrayList<String>();
		for (JSONObject row : Backend.store().list(table))
			out.add(row.optString(key));
		return out;
	}

	private static MyGoodsNameListActivity goodsNames() {
		MyActivity my = my();
		AppDriver.tap(my, "gname_click");
		return AppDriver.next(my, MyGoodsNameListActivity.class);
	}

	/** Adds a goods name on MyGoodsNameActivity with the cargo type at that place of the type list. */
	private static void addGoodsName(MyGoodsNameListActivity list, String name, int type) throws Exception {
		AppDriver.tap(list, "add_click");
		MyGoodsNameActivity add = AppDriver.next(list, MyGoodsNameActivity.class);
		// The type argument indexes the GoodsTypeInfo JSON array kept in InfoKeeper, and that
		// element's JSON text becomes the type extra of the picker's answer. The addGoodsName test
		// passes 2 and expects cargoTypeId 3 and the label 腐蚀性物质.
		pick(add, "type_click", new Intent().putExtra("type", new JSONArray(InfoKeeper.getData("GoodsTypeInfo")).getJSONObject(type).toString()));
		AppDriver.type(add, R.id.my_goodsname_name_txt, name);
		toast(add, "ok_click", "货物名称添加成功。");
		AppDriver.returnResult(add, list);
	}

	@Test
	public void listGoodsNames() {
		MyGoodsNameListActivity list = goodsNames();
		waitRow(list, R.id.my_goodsname_list_body_list, "甲醇 易燃液体", true);
	}

	@Test
	public void addGoodsName() throws Exception {
		MyGoodsNameListActivity list = goodsNames();
		addGoodsName(list, "浓硫酸", 2);
		waitRow(list, R.id.my_goodsname_list_body_list, "浓硫酸 腐蚀性物质", true);
		List<JSONObject> rows = Backend.store().list("myCargos");
		// The new goods name is taken to be the last row in myCargos.
		JSONObject row = rows.get(rows.size() - 1);
		assertEquals("浓硫酸", row.getString("cargoName"));
		assertEquals("3", row.getString("cargoTypeId"));
	}

	@Test
	public void deleteGoodsNames() throws Exception {
		MyGoodsNameListActivity list = goodsNames();
		addGoodsName(list, "双氧水", 3);
		waitRow(list, R.id.my_goodsname_list_body_list, "双氧水", true);
		delete(list, R.id.my_goodsname_list_body_list, "双氧水", "您还未选中任何货物名称！");
		assertFalse(column("myCargos", "cargoName").contains("双氧水"));
		assertTrue(column("myCargos", "cargoName").contains("甲醇"));
	}

	@Test
	public void goodsNameChecks() throws Exception {
		MyGoodsNameListActivity list = goodsNames();
		AppDriver.tap(list, "add_click");
		MyGoodsNameActivity add = AppDriver.next(list, MyGoodsNameActivity.class);
		// The name check comes before the type check. An empty name and an 11-character name both
		// fail on the name, while exactly 10 characters passes and only then hits the missing
		// type, so 10 is the accepted upper bound.
		toast(add, "ok_click", "请正确输入货物名称（限10个字符）！");
		AppDriver.type(add, R.id.my_goodsname_name_txt, "一二三四五六七八九十一");
		toast(add, "ok_click", "请正确输入货物名称（限10个字符）！");
		AppDriver.type(add, R.id.my_goodsname_name_txt, "一二三四五六七八九十");
		toast(add, "ok_click", "请选择货物类别！");
		assertFalse(add.isFinishing());
	}

	private static MyCompanyListActivity companies() {
		MyActivity my = my();
		AppDriver.tap(my, "mycom_click");
		return AppDriver.next(my, MyCompanyListActivity.class);
	}

	private static MyCompanyActivity companyForm(MyCompanyListActivity list) {
		AppDriver.tap(list, "add_click");
		return AppDriver.next(list, MyCompanyActivity.class);
	}

	private static void address(MyCompanyActivity add) {
		pick(add, "addr_click", new Intent().putExtra("province", "江苏省").putExtra("city", "苏州市").putExtra("district", "吴中区"));
	}

	private static void addCompany(MyCompanyListActivity list, String name) {
		MyCompanyActivity add = companyForm(list);
		AppDriver.type(add, R.id.my_company_com_txt, name);
		address(add);
		AppDriver.type(add, R.id.my_company_addr_desc_txt, "东吴北路9号");
		AppDriver.type(add, R.id.my_company_name_txt, "钱进");
		AppDriver.type(add, R.id.my_company_phone_txt, "13712340044");
		toast(add, "ok_click", "添加公司成功。");
		AppDriver.returnResult(add, list);
	}

	@Test
	public void listMyCompanies() {
		MyCompanyListActivity list = companies();
		waitRow(list, R.id.my_company_list_body_list, "南京化工园仓库 孙力 13700000001", true);
	}

	@Test
	public void addMyCompany() throws Exception {
		MyCompanyListActivity list = companies();
		addCompany(list, "苏州吴中化工仓库");
		waitRow(list, R.id.my_company_list_body_list, "苏州吴中化工仓库 钱进 13712340044", true);
		List<JSONObject> rows = Backend.store().list("myCompanies");
		JSONObject row = rows.get(rows.size() - 1);
		// The fields are joined with | so that a single assertion compares all seven stored values
		// and a mismatch shows them side by side.
		assertEquals("苏州吴中化工仓库|江苏省|苏州市|吴中区|东吴北路9号|钱进|13712340044", row.getString("companyName") + "|" + row.getString("province") + "|"
				+ row.getString("city") + "|" + row.getString("district") + "|" + row.getString("address") + "|" + row.getString("contactPerson")
				+ "|" + row.getString("contactMobile"));
	}

	@Test
	public void deleteMyCompanies() throws Exception {
		MyCompanyListActivity list = companies();
		addCompany(list, "待删除的卸货点");
		waitRow(list, R.id.my_company_list_body_list, "待删除的卸货点", true);
		delete(list, R.id.my_company_list_body_list, "待删除的卸货点", "您还未选中任何公司！");
		assertFalse(column("myCompanies", "companyName").contains("待删除的卸货点"));
	}

	@Test
	public void myCompanyChecks() {
		// Each toast names the first failing field, in the order the form checks them: company
		// name, address, contact name (one character is below 2 to 4), then mobile. An 11-digit
		// number that starts with 12 is still refused, and the form must stay open.
		MyCompanyActivity add = companyForm(companies());
		toast(add, "ok_click", "请正确输入公司名称（限20个字符）！");
		AppDriver.type(add, R.id.my_company_com_txt, "某某公司");
		toast(add, "ok_click", "请选择公司所在地址！");
		address(add);
		AppDriver.type(add, R.id.my_company_name_txt, "钱");
		toast(add, "ok_click", "请正确输入联系人姓名（2至4个字符）！");
		AppDriver.type(add, R.id.my_company_name_txt, "钱进");
		AppDriver.type(add, R.id.my_company_phone_txt, "12712340044");
		toast(add, "ok_click", "请正确输入司机的手机号码！");
		assertFalse(add.isFinishing());
	}

	@Test
	public void listSubsidiaries() {
		MyActivity my = my();
		AppDriver.tap(my, "childcom_click");
		ChildCompanyListActivity list = AppDriver.next(my, ChildCompanyListActivity.class);
		waitRow(list, R.id.child_company_list_body_list, "南京某化工苏州分公司 李明 13800000002", true);
		// Once rows are present, the empty-list view must be GONE.
		assertEquals(View.GONE, list.findViewById(R.id.child_company_list_null).getVisibility());
	}

	@Test
	public void listPartnerCarriers() throws Exception {
		MyActivity my = my();
		AppDriver.tap(my, "friendcom_click");
		FriendCompanyListActivity list = AppDriver.next(my, FriendCompanyListActivity.class);
		waitRow(list, R.id.friend_company_list_body_list, "南京顺达危险品运输有限公司 王强 13900000001", true);
		// Every carrier in the store is expected as exactly one row.
		assertEquals(Backend.store().list("carriers").size(), rows(list, R.id.friend_company_list_body_list).size());
	}
}
