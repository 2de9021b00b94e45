/*
 * Part of the stand-in for the app's backend (the real server can't be had): the data, in memory.
 * Package-private methods answer the endpoints of shared/server-api.md (one method a path, called by Backend);
 * the public methods are the carrier-side steps that no app endpoint offers, and look-ups for tests.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/** A refused request: answered as {"status":status,"msg":msg}. */
	public static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static final String FILES_URL = "http://www.freight-platform.example:8081/danger-restful/rest/files/";
	private static final int PAGE_SIZE = 10;
	private static final String[] ORDER_KEYS = { "cargoName", "cargoTypeId", "weightTon", "freight", "freightNew", "realFreight",
			"freightType", "carrierCompany", "carrierPerson", "carrierMobile", "carrierCompanyAddress", "clientCompany", "clientPerson",
			"clientMobile", "clientCompanyAddress", "driverName", "driverMobile", "driverName2nd", "driverMobile2nd", "licensePlateHead",
			"licensePlateTail", "carLength", "carTypeId", "carWeightTon", "carSpaceStere", "loadedTon", "freightInvoiceImage",
			"freightInvoiceImageSmall", "dischargeTon", "freightReceiptImage", "returnGoodsReason" };
	private static final String[] SITE_KEYS = { "Id", "id", "Name", "companyName", "Person", "contactPerson", "Mobile", "contactMobile",
			"Province", "province", "City", "city", "District", "district", "Address", "address" };
	private static final String[] TRUCK_KEYS = { "licensePlateHead", "licensePlateTail", "carLength", "carTypeId", "weightTon",
			"spaceStere", "carHeadImage", "carTailImage", "carLicenseHeadtailImage", "roadTransportPermitsImage" };
	private static final String[] PERSON_KEYS = { "realName", "idcard", "faceUrl", "idcardUrl", "idcardHandUrl", "faceUrlSmall",
			"idcardUrlSmall", "idcardHandUrlSmall" };
	private static final String[] UPGRADE_KEYS = { "companyName", "corpName", "corpMobile", "province", "city", "district", "address",
			"logo", "logoSmall", "bizLicenseImage", "bizLicenseImageSmall", "transportCert", "transportCertSmall" };

	private final Random random = new SecureRandom();
	private final JSONArray carTypes, cargoTypes, regions;
	private final JSONObject flags, latest;
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private final List<JSONObject> carriers, companies, accounts, myCompanies, myCargos, steamPots;
	private final List<JSONObject> sources = table("sources"), quotes = table("quotes"), orders = table("orders"),
			messages = table("messages"), sysMessages = table("sysMessages"), feedback = table("feedback"), drivers = table("drivers"),
			trucks = table("trucks"), carSources = table("carSources"), legacySources = table("legacySources"),
			legacyQuotes = table("legacyQuotes"), legacyOrders = table("legacyOrders"), lines = table("lines"),
			comments = table("comments");
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq = 100;

	Store(String seedText) throws JSONException {
		JSONObject seed = new JSONObject(seedText);
		carTypes = seed.getJSONArray("carType");
		cargoTypes = seed.getJSONArray("cargoType");
		regions = seed.getJSONArray("provinceAndCity");
		flags = seed.getJSONObject("flags");
		latest = seed.getJSONObject("latestVersion");
		carriers = table("carriers", seed);
		companies = table("companies", seed);
		accounts = table("accounts", seed);
		myCompanies = table("myCompanies", seed);
		myCargos = table("myCargos", seed);
		steamPots = table("steamPotPlaces", seed);
	}

	/******************************************** carrier-side steps and look-ups (tests) ********************************************/

	/** A carrier quotes on a bidding source; quoteCounts goes up. */
	public synchronized JSONObject addQuote(String cargoSourceId, String tranCompanyId, double quote, String carsNum) throws JSONException {
		JSONObject src = need(sources, "id", cargoSourceId, "货源不存在！");
		JSONObject carrier = need(carriers, "id", tranCompanyId, "承运公司不存在！");
		if (src.getInt("isOrdered") != 0)
			throw fail("该货源已经下单！");
		if (find(quotes("cargoSourceId", cargoSourceId), "tranCompanyId", tranCompanyId) != null)
			throw fail("该承运公司已经报过价了！");
		JSONObject q = new JSONObject().put("id", id("q")).put("cargoSourceId", cargoSourceId).put("tranCompanyId", tranCompanyId)
				.put("quote", quote).put("carsNum", carsNum).put("isSelect", 0).put("createTime", now());
		quotes.add(q);
		src.put("quoteCounts", src.getInt("quoteCounts") + 1);
		notice(src.getString("spPdcCompanyId"), carrier.getString("companyName") + "对货源（" + src.getString("cargoName") + "）报价" + quote + "元/吨。");
		return copy(q);
	}

	/** 10 → 20: the carrier assigns its truck and driver (any Order keys: driverName, driverMobile, licensePlateHead, carTypeId...). */
	public synchronized JSONObject acceptOrder(String orderNum, JSONObject truckAndDriver) throws JSONException {
		JSONObject o = order(orderNum, 10);
		for (String k : ORDER_KEYS)
			if (truckAndDriver.has(k))
				o.put(k, str(truckAndDriver, k));
		return step(o, 20, "已被承运方接单，等待装货。");
	}

	/** 30 → 50: the carrier unloads, with the unloaded weight and the receipt image URL. */
	public synchronized JSONObject unloadOrder(String orderNum, String dischargeTon, String freightReceiptImage) throws JSONException {
		JSONObject o = order(orderNum, 30);
		o.put("dischargeTon", dischargeTon).put("freightReceiptImage", freightReceiptImage);
		return step(o, 50, "已卸货，请确认。");
	}

	/** 20 or 30 → 40: the goods are returned. */
	public synchronized JSONObject returnOrder(String orderNum, String returnGoodsReason) throws JSONException {
		JSONObject o = need(orders, "orderNum", orderNum, "订单不存在！");
		if (o.getInt("orderStatus") != 20 && o.getInt("orderStatus") != 30)
			throw fail("当前订单状态不能退货！");
		o.put("returnGoodsReason", returnGoodsReason);
		return step(o, 40, "已退货：" + returnGoodsReason);
	}

	/** The carrier answers a cancel request: agree → hangupStatus 2 and orderStatus 70, refuse → 3. */
	public synchronized JSONObject answerCancel(String orderNum, boolean agree) throws JSONException {
		JSONObject o = need(orders, "orderNum", orderNum, "订单不存在！");
		if (o.getInt("hangupStatus") != 1)
			throw fail("该订单没有待审核的取消申请！");
		o.put("hangupStatus", agree ? 2 : 3);
		if (agree)
			o.put("orderStatus", 70);
		notice(o.getString("spPdcCompanyId"), "订单" + orderNum + (agree ? "的取消申请已被承运方同意。" : "的取消申请被承运方拒绝。"));
		return copy(o);
	}

	/** The carrier answers an edit request: agree → hangupStatus 5 and the *New values apply, refuse → 6. */
	public synchronized JSONObject answerModify(String orderNum, boolean agree) throws JSONException {
		JSONObject o = need(orders, "orderNum", orderNum, "订单不存在！");
		if (o.getInt("hangupStatus") != 4)
			throw fail("该订单没有待审核的编辑申请！");
		o.put("hangupStatus", agree ? 5 : 6);
		if (agree) {
			for (int i = 0; i < SITE_KEYS.length; i += 2)
				o.put("endCompany" + SITE_KEYS[i], str(o, "endCompany" + SITE_KEYS[i] + "New"));
			o.put("freight", str(o, "freightNew"));
		}
		notice(o.getString("spPdcCompanyId"), "订单" + orderNum + (agree ? "的编辑申请已被承运方同意。" : "的编辑申请被承运方拒绝。"));
		return copy(o);
	}

	/** A carrier writes to a shipper's company: its thread shows the new-message dot (isRead 2) until the thread is read. */
	public synchronized void carrierMessage(String companyId, String transCompanyId, String content) throws JSONException {
		messages.add(new JSONObject().put("id", id("n")).put("companyId", companyId).put("transCompanyId", transCompanyId)
				.put("content", content).put("createTime", now()).put("isRead", 2));
	}

	/** Sets one flag of cacheplace/data (version_android, version_android_force, car_type, cargo_type, city). */
	public synchronized void setFlag(String key, int value) throws JSONException {
		flags.put(key, value);
	}

	/** Sets what version/latest/android answers. */
	public synchronized void setLatestVersion(int innerVersion, String version, String updateUrl) throws JSONException {
		latest.put("innerVersion", innerVersion).put("version", version).put("updateUrl", updateUrl);
	}

	/** [L] The review of a truck: checkStatus 0 rejected (with reason), 1 approved, 2 reviewing. */
	public synchronized void setTruckCheck(String truckId, int checkStatus, String checkReason) throws JSONException {
		need(trucks, "id", truckId, "车辆不存在！").put("checkStatus", checkStatus).put("checkReason", checkReason);
	}

	/** [L] The review of a user's identification or company upgrade. */
	public synchronized void setIdentiCheck(String userId, int checkStatus, String checkReason) throws JSONException {
		need(accounts, "userId", userId, "用户不存在！").put("checkStatus", checkStatus).put("checkReason", checkReason);
	}

	/** A login account, keyed as in seed.json (userId, username, pwd, type, responName, mobile, companyId; [L] userType, checkStatus). */
	public synchronized void addAccount(JSONObject account) throws JSONException {
		if (find(accounts, "username", str(account, "username")) != null || find(accounts, "userId", str(account, "userId")) != null)
			throw fail("该账号已存在！");
		accounts.add(copy(account));
	}

	/** [L] A user's truck (keys of a cars/saveCars body), already reviewed with that checkStatus; returns its id. */
	public synchronized String addTruck(String userId, JSONObject truck, int checkStatus) throws JSONException {
		String id = (String) saveCars(copy(truck).put("userId", userId));
		setTruckCheck(id, checkStatus, "");
		return id;
	}

	/** [L] Another user publishes a goods source (the legacy cargosource/save body, belongUserId). */
	public synchronized void publishGoods(JSONObject body) throws JSONException {
		legacySourceSave(body);
	}

	/** [L] Another user publishes a truck source (a carsource/save body, belongUserId and carId). */
	public synchronized void publishTruck(JSONObject body) throws JSONException {
		carSourceSave(body);
	}

	/** The last SMS code sent to a mobile (user/sendAuthCode) or for an account (sp/sendAuthCodeForPdc), or null. */
	public synchronized String lastSmsCode(String mobileOrAccount) {
		return codes.get(mobileOrAccount);
	}

	/** The login account with that username (a copy), or null. */
	public synchronized JSONObject account(String username) throws JSONException {
		JSONObject a = find(accounts, "username", username);
		return a == null ? null : copy(a);
	}

	/** The order with that orderNum (a copy), or null. */
	public synchronized JSONObject order(String orderNum) throws JSONException {
		JSONObject o = find(orders, "orderNum", orderNum);
		return o == null ? null : copy(o);
	}

	/**
	 * Copies of the rows of one table, oldest first: carriers, companies, accounts, myCompanies, myCargos, steamPotPlaces,
	 * sources, quotes, orders, messages, sysMessages, feedback, drivers, trucks, carSources, legacySources, legacyQuotes,
	 * legacyOrders, lines, comments.
	 */
	public synchronized List<JSONObject> list(String table) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : tables.get(table))
			out.add(copy(row));
		return out;
	}

	/******************************************** auth, files ********************************************/

	synchronized boolean authorized(String userId, String token) {
		JSONObject a = find(accounts, "userId", userId);
		return a != null && token != null && token.length() > 0 && token.equals(a.optString("token"));
	}

	synchronized JSONArray upload(String fileName, byte[] bytes) throws JSONException {
		String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ext.toLowerCase();
		files.put(name, bytes);
		return new JSONArray().put(new JSONObject().put("urlDB", FILES_URL + name).put("smallUrlDB", FILES_URL + name));
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/******************************************** §1 login / start ********************************************/

	Object pdcLogin(JSONObject in) throws JSONException {
		JSONObject a = find(accounts, "username", str(in, "userName"));
		if (a == null || str(a, "pwd").length() == 0 || !str(a, "pwd").equals(str(in, "pwd")))
			throw fail("用户名或密码错误！");
		a.put("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		return new JSONObject().put("token", a.getString("token")).put("spPdcUserBean", user(a));
	}

	Object queryPdcUserName(JSONObject in) throws JSONException {
		JSONObject a = find(accounts, "username", str(in, "userName"));
		return new JSONObject().put("isExist", a != null).put("mobile", a == null ? "" : str(a, "mobile"));
	}

	Object sendAuthCodeForPdc(JSONObject in) throws JSONException {
		JSONObject a = need(accounts, "username", str(in, "username"), "用户账户不存在！");
		sms(str(a, "username"), str(a, "mobile"));
		return "";
	}

	Object modifyPwdForPdc(JSONObject in) throws JSONException {
		JSONObject a = need(accounts, "username", str(in, "username"), "用户账户不存在！");
		checkCode(str(a, "username"), str(in, "authCode"));
		if (str(in, "newPwd").length() == 0)
			throw fail("请输入新密码！");
		a.put("pwd", str(in, "newPwd"));
		return "";
	}

	Object queryUserById(JSONObject in) throws JSONException {
		JSONObject a = find(accounts, "userId", in.has("_path") ? str(in, "_path") : str(in, "userId"));
		return a == null ? "" : user(a);
	}

	Object flags(JSONObject in) throws JSONException {
		return copy(flags);
	}

	Object carTypes(JSONObject in) {
		return carTypes;
	}

	Object cargoTypes(JSONObject in) {
		return cargoTypes;
	}

	Object regions(JSONObject in) {
		return regions;
	}

	Object latestVersion(JSONObject in) throws JSONException {
		return copy(latest);
	}

	/******************************************** §3 accounts, sub-companies, carriers ********************************************/

	Object queryAdminList(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		JSONArray out = new JSONArray();
		for (JSONObject a : accounts)
			if (str(a, "companyId").equals(str(me, "companyId")) && a != me)
				out.put(new JSONObject().put("id", str(a, "userId")).put("username", str(a, "username")).put("responName", str(a, "responName"))
						.put("mobile", str(a, "mobile")).put("type", a.optInt("type")));
		return out;
	}

	Object sendAuthCode(JSONObject in) {
		if (!str(in, "mobile").matches("1\\d{10}"))
			throw fail("手机号码格式不正确！");
		sms(str(in, "mobile"), str(in, "mobile"));
		return "";
	}

	Object addPdcAdmin(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		if (str(in, "username").length() == 0 || find(accounts, "username", str(in, "username")) != null)
			throw fail("该账号已存在！");
		checkCode(str(in, "mobile"), str(in, "checkCode"));
		JSONObject a = new JSONObject().put("userId", id("u")).put("username", str(in, "username")).put("pwd", str(in, "pwd"))
				.put("type", in.optInt("type", 2)).put("responName", str(in, "responName")).put("mobile", str(in, "mobile"))
				.put("companyId", str(me, "companyId"));
		accounts.add(a);
		return str(a, "userId");
	}

	Object deleteAdmin(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		for (String id : ids(str(in, "deleteAdminId"))) {
			JSONObject a = find(accounts, "userId", id);
			if (a != null && a != me && str(a, "companyId").equals(str(me, "companyId")))
				accounts.remove(a);
		}
		return "";
	}

	Object querySubsidiaryCompanyList(JSONObject in) throws JSONException {
		String companyId = str(account(in, "userId"), "companyId");
		JSONArray out = new JSONArray();
		for (JSONObject c : companies)
			if (companyId.equals(str(c, "parentId")))
				out.put(copy(c));
		return out;
	}

	Object queryTranCompanyList(JSONObject in) throws JSONException {
		account(in, "pdcUserId");
		JSONArray out = new JSONArray();
		for (JSONObject c : carriers)
			out.put(copy(c));
		return out;
	}

	/******************************************** §4 my load/unload companies, goods names ********************************************/

	Object myCompanyList(JSONObject in) throws JSONException {
		return page(newest(rows(myCompanies, "companyId", str(account(in, "userId"), "companyId"))), in);
	}

	Object myCompanySave(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		if (str(in, "companyName").length() == 0)
			throw fail("请输入公司名称！");
		JSONObject row = new JSONObject().put("id", id("m")).put("companyId", str(me, "companyId"));
		for (String k : new String[] { "companyName", "province", "city", "district", "address", "contactPerson", "contactMobile" })
			row.put(k, str(in, k));
		myCompanies.add(row);
		return str(row, "id");
	}

	Object myCompanyDel(JSONObject in) throws JSONException {
		return del(myCompanies, in);
	}

	Object myCargoList(JSONObject in) throws JSONException {
		return page(newest(rows(myCargos, "companyId", str(account(in, "userId"), "companyId"))), in);
	}

	Object myCargoSave(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		if (str(in, "cargoName").length() == 0)
			throw fail("请输入货物名称！");
		need(cargoTypes, str(in, "cargoTypeId"), "货物类别不存在！");
		JSONObject row = new JSONObject().put("id", id("g")).put("companyId", str(me, "companyId")).put("cargoName", str(in, "cargoName"))
				.put("cargoTypeId", str(in, "cargoTypeId"));
		myCargos.add(row);
		return str(row, "id");
	}

	Object myCargoDel(JSONObject in) throws JSONException {
		return del(myCargos, in);
	}

	/** Deletes the rows named by "ids" that belong to the company of the signed-in user. */
	private Object del(List<JSONObject> table, JSONObject in) throws JSONException {
		String companyId = str(account(in, "_authUserId"), "companyId");
		for (String id : ids(str(in, "ids"))) {
			JSONObject row = find(table, "id", id);
			if (row != null && companyId.equals(str(row, "companyId")))
				table.remove(row);
		}
		return "";
	}

	/******************************************** §5 cargo sources ********************************************/

	Object cargoSourceSave(JSONObject in) throws JSONException {
		if (!in.has("belongPdcUserId") && in.has("belongUserId"))
			return legacySourceSave(in);
		JSONObject me = account(in, "belongPdcUserId");
		JSONObject company = need(companies, "id", str(me, "companyId"), "公司不存在！");
		int type = in.optInt("cargoSourceType", 0);
		List<JSONObject> tran = new ArrayList<JSONObject>();
		for (String id : ids(str(in, "tranCompanyIds")))
			tran.add(need(carriers, "id", id, "承运公司不存在！"));
		if (tran.isEmpty())
			throw fail("请选择承运公司！");
		if (type == 1 && tran.size() < 2)
			throw fail("竞价货源至少需要选择两家运输公司！");
		JSONObject start = need(myCompanies, "id", str(in, "startCompanyId"), "请选择出发地公司！");
		JSONObject end = need(myCompanies, "id", str(in, "endCompanyId"), "请选择目的地公司！");
		if (start == end)
			throw fail("出发地公司和目的地公司不能相同！");
		JSONObject cargo = need(myCargos, "id", str(in, "cargoNameId"), "请选择货物名称！");
		long load = date(str(in, "loadCargoAbleTime"));
		String freight = str(in, "freight").length() == 0 ? "" : money(number(str(in, "freight")));
		JSONArray names = new JSONArray();
		StringBuilder ids = new StringBuilder();
		for (JSONObject t : tran) {
			names.put(str(t, "companyName"));
			ids.append(ids.length() == 0 ? "" : ",").append(str(t, "id"));
		}
		JSONObject src = new JSONObject().put("id", id("s")).put("createTime", now()).put("belongPdcUserId", str(me, "userId"))
				.put("spPdcCompanyId", str(company, "id")).put("responName", str(me, "responName")).put("mobile", str(me, "mobile"))
				.put("cargoSourceType", type).put("isShowAmount", in.optInt("isShowAmount", 0)).put("tranCompanyIds", ids.toString())
				.put("tranCompanyList", names).put("tranCompanyName", join(names)).put("cargoId", str(cargo, "id"))
				.put("cargoName", str(cargo, "cargoName")).put("cargoTypeId", str(cargo, "cargoTypeId"))
				.put("cargoTypeName", str(find(cargoTypes, str(cargo, "cargoTypeId")), "name")).put("weightTon", str(in, "weightTon"))
				.put("carsNum", str(in, "carsNum")).put("loadCargoAbleTime", load).put("arriveTime", date(str(in, "arriveTime")))
				.put("invalidTime", str(in, "invalidTime").length() == 0 ? load : date(str(in, "invalidTime")))
				.put("freight", freight).put("remark", str(in, "remark")).put("quoteCounts", 0).put("isOrdered", type == 0 ? 1 : 0);
		site(src, "startCompany", start, "");
		site(src, "endCompany", end, "");
		sources.add(src);
		if (type == 0) // PublishBiddingShow re-publishes a bidding source as type 0 with all its carriers: the first one gets the order
			newOrder(src, tran.get(0), freight);
		return str(src, "id");
	}

	Object queryCargoSourceList(JSONObject in) throws JSONException {
		String userId = str(account(in, "pdcUserId"), "userId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject src : newest(rows(sources, "belongPdcUserId", userId)))
			if (str(src, "cargoSourceType").equals(str(in, "cargoSourceType")))
				out.add(sourceRow(src));
		return page(out, in);
	}

	Object queryHistoryList(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject src : newest(rows(sources, "spPdcCompanyId", str(in, "pdcCompanyId"))))
			if (str(src, "cargoSourceType").equals(str(in, "cargoSourceType")))
				out.add(sourceRow(src));
		return page(out, in);
	}

	Object queryCargoSourceDetail(JSONObject in) throws JSONException {
		JSONObject d = sourceRow(need(sources, "id", str(in, "cargoSourceId"), "货源不存在！"));
		JSONObject q = find(quotes("cargoSourceId", str(d, "id")), "isSelect", "1");
		d.put("quote", q == null ? "" : str(q, "quote")).put("isSelect", q == null ? "" : "1").put("quoteCarsNum", q == null ? "" : str(q, "carsNum"));
		return d;
	}

	Object queryQuoteRecordList(JSONObject in) throws JSONException {
		JSONObject src = need(sources, "id", str(in, "cargoSourceId"), "货源不存在！");
		JSONArray out = new JSONArray();
		for (JSONObject q : newest(quotes("cargoSourceId", str(src, "id")))) {
			JSONObject c = find(carriers, "id", str(q, "tranCompanyId"));
			out.put(new JSONObject().put("quoteUserId", str(q, "tranCompanyId")).put("companyName", str(c, "companyName"))
					.put("responName", str(c, "responName")).put("mobile", str(c, "mobile")).put("carsNum", str(q, "carsNum"))
					.put("quote", q.get("quote")).put("isSelect", q.getInt("isSelect")));
		}
		return new JSONObject().put("flag", src.getInt("isOrdered") != 0).put("spQuoteRecordList", out);
	}

	Object selectBiddingCargoSourceCreateOrder(JSONObject in) throws JSONException {
		account(in, "pdcUserId");
		JSONObject src = need(sources, "id", str(in, "cargoSourceId"), "货源不存在！");
		if (src.getInt("isOrdered") != 0)
			throw fail("该货源已经下单！");
		JSONObject q = need(quotes("cargoSourceId", str(src, "id")), "tranCompanyId", str(in, "tranUserId"), "该公司没有报价！");
		q.put("isSelect", 1);
		src.put("isOrdered", 1);
		newOrder(src, need(carriers, "id", str(q, "tranCompanyId"), "承运公司不存在！"), money(new BigDecimal(str(q, "quote"))));
		return "";
	}

	/** A list row of a source: the stored fields, server time, and the chosen quote (or nulls). */
	private JSONObject sourceRow(JSONObject src) throws JSONException {
		JSONObject row = copy(src).put("systemTime", now());
		JSONObject q = find(quotes("cargoSourceId", str(src, "id")), "isSelect", "1");
		row.put("companyName", q == null ? "" : str(find(carriers, "id", str(q, "tranCompanyId")), "companyName"));
		row.put("quote", q == null ? JSONObject.NULL : q.get("quote")).put("isSelect", q == null ? JSONObject.NULL : (Object) 1);
		return row;
	}

	private List<JSONObject> quotes(String key, String value) {
		return rows(quotes, key, value);
	}

	/******************************************** §6 orders ********************************************/

	private JSONObject newOrder(JSONObject src, JSONObject carrier, String freight) throws JSONException {
		JSONObject company = find(companies, "id", str(src, "spPdcCompanyId"));
		JSONObject o = new JSONObject();
		for (String k : ORDER_KEYS)
			o.put(k, "");
		for (int i = 0; i < SITE_KEYS.length; i += 2) {
			o.put("startCompany" + SITE_KEYS[i], str(src, "startCompany" + SITE_KEYS[i]));
			o.put("endCompany" + SITE_KEYS[i], str(src, "endCompany" + SITE_KEYS[i]));
			o.put("endCompany" + SITE_KEYS[i] + "New", "");
		}
		o.put("id", id("o")).put("orderNum", "SP" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq))
				.put("orderStatus", 10).put("hangupStatus", 0).put("createTime", now()).put("spPdcCompanyId", str(src, "spPdcCompanyId"))
				.put("cargoSourceId", str(src, "id")).put("tranCompanyId", str(carrier, "id")).put("cargoName", str(src, "cargoName"))
				.put("cargoTypeId", str(src, "cargoTypeId")).put("weightTon", str(src, "weightTon"))
				.put("freight", freight.length() == 0 ? "0" : freight).put("loadDate", src.getLong("loadCargoAbleTime"))
				.put("arrivalDate", src.getLong("arriveTime")).put("carrierCompany", str(carrier, "companyName"))
				.put("carrierPerson", str(carrier, "responName")).put("carrierMobile", str(carrier, "mobile"))
				.put("carrierCompanyAddress", address(carrier)).put("clientCompany", str(company, "companyName"))
				.put("clientPerson", str(src, "responName")).put("clientMobile", str(src, "mobile")).put("clientCompanyAddress", address(company));
		orders.add(o);
		return o;
	}

	Object ordersGetAll(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : newest(rows(orders, "spPdcCompanyId", str(in, "spPdcCompanyId"))))
			if (str(in, "orderStatus").length() == 0 || str(in, "orderStatus").equals(str(o, "orderStatus")))
				out.add(o);
		return page(out, in);
	}

	Object pdcCancelOrder(JSONObject in) throws JSONException {
		JSONObject o = need(orders, "orderNum", str(in, "orderNum"), "订单不存在！");
		int status = o.getInt("orderStatus"), hangup = o.getInt("hangupStatus");
		if (hangup == 1 || hangup == 4)
			throw fail("订单正在审核中，请稍后再试！");
		if (status != 10 && status != 20)
			throw fail("当前订单状态不能取消！");
		o.put("hangupStatus", 1);
		return "";
	}

	Object pdcModifyOrder(JSONObject in) throws JSONException {
		JSONObject o = need(orders, "orderNum", str(in, "orderNum"), "订单不存在！");
		int status = o.getInt("orderStatus"), hangup = o.getInt("hangupStatus");
		if (hangup == 1 || hangup == 4)
			throw fail("订单正在审核中，请稍后再试！");
		if (status != 10 && status != 20 && status != 30)
			throw fail("当前订单状态不能编辑！");
		JSONObject end = need(myCompanies, "id", str(in, "newEndCompanyId"), "请选择目的地公司！");
		number(str(in, "newFreight"));
		site(o, "endCompany", end, "New");
		o.put("freightNew", str(in, "newFreight")).put("hangupStatus", 4);
		return "";
	}

	Object loadGods(JSONObject in) throws JSONException {
		JSONObject o = need(orders, "orderNum", str(in, "orderNum"), "订单不存在！");
		if (o.getInt("orderStatus") != 20)
			throw fail("当前订单状态不能装货！");
		number(str(in, "loadedTon"));
		o.put("loadedTon", str(in, "loadedTon")).put("freightInvoiceImage", str(in, "freightInvoiceImage"))
				.put("freightInvoiceImageSmall", str(in, "freightInvoiceImageSmall")).put("orderStatus", 30);
		return "";
	}

	Object finishOrder(JSONObject in) throws JSONException {
		JSONObject o = need(orders, "orderNum", str(in, "orderNum"), "订单不存在！");
		if (o.getInt("orderStatus") != 50)
			throw fail("当前订单状态不能确认完成！");
		if (str(in, "realFreight").length() > 0)
			number(str(in, "realFreight"));
		o.put("realFreight", str(in, "realFreight")).put("freightType", str(in, "freightType")).put("orderStatus", 60);
		return "";
	}

	Object getAllDoneOrders(JSONObject in) throws JSONException {
		long from = str(in, "startDate").length() == 0 ? Long.MIN_VALUE : date(str(in, "startDate"));
		long to = str(in, "endDate").length() == 0 ? Long.MAX_VALUE : date(str(in, "endDate")) + 24L * 3600 * 1000;
		List<JSONObject> out = new ArrayList<JSONObject>();
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject o : newest(rows(orders, "spPdcCompanyId", str(in, "spPdcCompanyId"))))
			if (o.getInt("orderStatus") == 60 && str(o, "cargoName").contains(str(in, "cargoName")) && o.getLong("createTime") >= from
					&& o.getLong("createTime") < to) {
				out.add(o);
				total = total.add(number(str(o, str(o, "realFreight").length() > 0 ? "realFreight" : "freight")));
			}
		return new JSONObject().put("orderCounts", String.valueOf(out.size())).put("totalFreight", money(total)).put("results", page(out, in));
	}

	private JSONObject order(String orderNum, int status) throws JSONException {
		JSONObject o = need(orders, "orderNum", orderNum, "订单不存在！");
		if (o.getInt("orderStatus") != status)
			throw fail("当前订单状态不能进行该操作！");
		return o;
	}

	private JSONObject step(JSONObject o, int status, String text) throws JSONException {
		o.put("orderStatus", status);
		notice(o.getString("spPdcCompanyId"), "订单" + o.getString("orderNum") + text);
		return copy(o);
	}

	/******************************************** §8 messages, §9 feedback, drivers ********************************************/

	Object getUserMsgList(JSONObject in) throws JSONException {
		List<JSONObject> mine = newest(rows(messages, "companyId", str(account(in, "userId"), "companyId")));
		JSONArray out = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject m : mine)
			if (seen.add(str(m, "transCompanyId")))
				out.put(new JSONObject().put("transCompanyId", str(m, "transCompanyId"))
						.put("transCompanyName", str(find(carriers, "id", str(m, "transCompanyId")), "companyName")).put("content", str(m, "content"))
						.put("createTime", m.get("createTime")).put("isRead", m.get("isRead")));
		for (JSONObject c : carriers)
			if (find(mine, "transCompanyId", str(c, "id")) == null)
				out.put(new JSONObject().put("transCompanyId", str(c, "id")).put("transCompanyName", str(c, "companyName")).put("content", "")
						.put("createTime", JSONObject.NULL).put("isRead", JSONObject.NULL));
		return out;
	}

	Object getSysMsg(JSONObject in) throws JSONException {
		List<JSONObject> mine = newest(rows(sysMessages, "companyId", str(account(in, "userId"), "companyId")));
		return new JSONArray(mine.isEmpty() ? mine : mine.subList(0, 1));
	}

	Object getSysMsgList(JSONObject in) throws JSONException {
		return read(newest(rows(sysMessages, "companyId", str(account(in, "userId"), "companyId"))), in);
	}

	Object getDetaileMsgList(JSONObject in) throws JSONException {
		String companyId = str(account(in, "userId"), "companyId");
		return read(newest(rows(rows(messages, "companyId", companyId), "transCompanyId", str(in, "spTranCompnayId"))), in);
	}

	/** The requested page of these messages as they were, then all of them marked read (isRead 1). */
	private static JSONObject read(List<JSONObject> messages, JSONObject in) throws JSONException {
		JSONObject page = new JSONObject(page(messages, in).toString());
		for (JSONObject m : messages)
			m.put("isRead", 1);
		return page;
	}

	Object sysmsgSave(JSONObject in) throws JSONException {
		JSONObject me = account(in, "userId");
		String content = str(in, "content");
		if (content.length() < 5 || content.length() > 100)
			throw fail("消息内容应为5至100个字！");
		JSONArray to = in.optJSONArray("receiverTransCompanyId");
		List<String> ids = to == null ? ids(str(in, "receiverTransCompanyId")) : new ArrayList<String>();
		for (int i = 0; to != null && i < to.length(); i++)
			ids.add(to.getString(i));
		if (ids.isEmpty())
			throw fail("请选择承运公司！");
		for (String id : ids)
			need(carriers, "id", id, "承运公司不存在！");
		for (String id : ids)
			messages.add(new JSONObject().put("id", id("n")).put("companyId", str(me, "companyId")).put("userId", str(me, "userId"))
					.put("transCompanyId", id).put("content", content).put("createTime", now()).put("isRead", 1));
		return "";
	}

	Object feedback(JSONObject in) throws JSONException {
		account(in, "userId");
		if (str(in, "content").length() < 5)
			throw fail("反馈信息不能少于五个字！");
		feedback.add(new JSONObject().put("id", id("f")).put("userId", str(in, "userId")).put("content", str(in, "content")).put("createTime", now()));
		return "";
	}

	Object driverList(JSONObject in) throws JSONException {
		return page(newest(rows(drivers, "ownerId", str(in, "userId"))), in);
	}

	Object addDriver(JSONObject in) throws JSONException {
		account(in, "id");
		if (str(in, "realName").length() == 0 || !str(in, "mobile").matches("1\\d{10}"))
			throw fail("请正确输入司机姓名和手机号码！");
		if (find(rows(drivers, "ownerId", str(in, "id")), "mobile", str(in, "mobile")) != null)
			throw fail("该司机已经存在！");
		drivers.add(new JSONObject().put("id", id("d")).put("ownerId", str(in, "id")).put("realName", str(in, "realName"))
				.put("mobile", str(in, "mobile")).put("createTime", now()));
		return "";
	}

	Object driverDel(JSONObject in) {
		return delByPath(drivers, in);
	}

	/******************************************** §J legacy: identity ********************************************/

	Object register(JSONObject in) throws JSONException {
		int userType = in.optInt("userType");
		if (userType != 3 && userType != 4)
			throw fail("请选择身份！");
		JSONObject a = find(accounts, "mobile", str(in, "mobile"));
		if (a != null && a.has("userType"))
			throw fail("身份已经选择，不能修改！");
		if (a == null) {
			a = new JSONObject().put("userId", id("u")).put("username", str(in, "mobile")).put("mobile", str(in, "mobile"))
					.put("responName", "").put("type", 2);
			accounts.add(a);
		}
		a.put("userType", userType);
		return str(a, "userId");
	}

	Object identi(JSONObject in) throws JSONException {
		JSONObject a = account(in, "id");
		for (String k : PERSON_KEYS)
			a.put(k, str(in, k));
		a.put("checkStatus", 2).put("checkReason", "");
		return "";
	}

	Object queryUserIdenti(JSONObject in) throws JSONException {
		JSONObject a = account(in, "_path");
		int type = legacyType(a);
		JSONObject d = new JSONObject().put("checkStatus", a.optInt("checkStatus", -1)).put("userType", type);
		JSONObject p = new JSONObject().put("checkReason", str(a, "checkReason"));
		for (String k : PERSON_KEYS)
			p.put(k, str(a, k));
		p.put("faceUrlSmallShow", str(a, "faceUrlSmall")).put("idcardUrlSmallShow", str(a, "idcardUrlSmall"))
				.put("idcardHandUrlSmallShow", str(a, "idcardHandUrlSmall"));
		if (type == 1 || type == 6) {
			JSONObject c = legacyCompany(a);
			for (String k : new String[] { "companyName", "province", "city", "district", "address", "corpName", "corpMobile" })
				d.put(k, str(c, k));
			d.put("logoSmallShow", str(c, "logoSmall")).put("bizLicenseImageSmallShow", str(c, "bizLicenseImageSmall"))
					.put("transportCertSmallShow", str(c, "transportCertSmall")).put("checkReason", str(a, "checkReason"));
		} else if (type == 2 || type == 7)
			d.put("applicantUser", p);
		else
			for (Iterator<String> it = p.keys(); it.hasNext();) {
				String k = it.next();
				d.put(k, p.get(k));
			}
		return d;
	}

	Object getIdenti(JSONObject in) throws JSONException {
		JSONObject a = find(accounts, "userId", str(in, "id"));
		for (int i = 0; a == null && i < accounts.size(); i++)
			if (str(accounts.get(i), "companyId").equals(str(in, "id")) && accounts.get(i).optInt("type") == 0)
				a = accounts.get(i);
		if (a == null)
			throw fail("用户不存在！");
		JSONObject c = legacyCompany(a);
		int orderCounts = rows(legacyOrders, "cargoUserId", str(a, "userId")).size() + rows(legacyOrders, "carUserId", str(a, "userId")).size();
		return new JSONObject().put("realName", name(a)).put("idcard", str(a, "idcard")).put("logoSmall", str(c, "logoSmall"))
				.put("faceUrlSmall", str(a, "faceUrlSmall")).put("commentCounts", String.valueOf(rows(comments, "beCommentedUserId", str(a, "userId")).size()))
				.put("orderCounts", String.valueOf(orderCounts)).put("companyName", str(c, "companyName")).put("province", str(c, "province"))
				.put("city", str(c, "city")).put("district", str(c, "district")).put("address", str(c, "address"));
	}

	Object companyUpgrade(JSONObject in) throws JSONException {
		JSONObject a = account(in, "_path");
		if (str(in, "companyName").length() == 0)
			throw fail("请输入公司名称！");
		JSONObject up = new JSONObject();
		for (String k : UPGRADE_KEYS)
			up.put(k, str(in, k));
		a.put("upgrade", up).put("userType", 1).put("checkStatus", 2).put("checkReason", "");
		return "";
	}

	Object promotion(JSONObject in) throws JSONException {
		account(in, "id").put("userType", 2);
		return "";
	}

	Object carCounts(JSONObject in) {
		return rows(trucks, "userId", str(in, "_path")).size();
	}

	Object saveOrderComment(JSONObject in) throws JSONException {
		int star = in.optInt("starLevel");
		if (star < 1 || star > 5)
			throw fail("请选择评价星级！");
		JSONObject c = new JSONObject().put("id", id("e")).put("starLevel", star).put("createTime", now());
		for (String k : new String[] { "commentUserId", "beCommentedUserId", "orderNum", "content", "type" })
			c.put(k, str(in, k));
		comments.add(c);
		return "";
	}

	/******************************************** §J legacy: trucks, truck sources ********************************************/

	Object trucksList(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : newest(rows(trucks, "userId", str(in, "userId"))))
			if (str(in, "checkStatus").length() == 0 || str(in, "checkStatus").equals(str(t, "checkStatus")))
				out.add(t);
		return page(out, in);
	}

	Object saveCars(JSONObject in) throws JSONException {
		account(in, "userId");
		JSONObject t = new JSONObject().put("id", id("k")).put("userId", str(in, "userId")).put("createTime", now());
		trucks.add(truck(t, in));
		return str(t, "id");
	}

	Object updateCars(JSONObject in) throws JSONException {
		truck(need(trucks, "id", str(in, "id"), "车辆不存在！"), in);
		return "";
	}

	Object queryCars(JSONObject in) throws JSONException {
		return need(trucks, "id", str(in, "_path"), "车辆不存在！");
	}

	Object deleteCars(JSONObject in) {
		return delByPath(trucks, in);
	}

	Object carsListForPublish(JSONObject in) {
		return new JSONArray(rows(rows(trucks, "userId", str(in, "_path")), "checkStatus", "1"));
	}

	/** Fills a truck from a saveCars/updateCars body; it goes (back) to review. */
	private JSONObject truck(JSONObject t, JSONObject in) throws JSONException {
		for (String k : TRUCK_KEYS) {
			t.put(k, str(in, k));
			if (k.endsWith("Image"))
				t.put(k + "Small", str(in, k + "Small")).put(k + "SmallUrl", str(in, k + "Small"));
		}
		return t.put("carTypeName", str(find(carTypes, str(in, "carTypeId")), "name")).put("checkStatus", 2).put("checkReason", "");
	}

	Object carSourceSave(JSONObject in) throws JSONException {
		JSONObject a = account(in, "belongUserId");
		JSONObject t = need(trucks, "id", str(in, "carId"), "您还没有选择车辆！");
		JSONObject c = legacyCompany(a);
		JSONObject row = new JSONObject().put("checkStatus", t.getInt("checkStatus")).put("userType", legacyType(a))
				.put("beloadedCargoAbleTime", date(str(in, "beloadedCargoAbleTime"))).put("belongUserId", str(a, "userId"))
				.put("belongCompanyId", str(a, "companyId")).put("carId", str(t, "id")).put("cargoTypeIds", str(in, "cargoTypeIds"))
				.put("freight", str(in, "freight")).put("remark", str(in, "remark")).put("contactPerson", name(a))
				.put("contactMobile", str(a, "mobile")).put("faceUrlSmallShow", str(a, "faceUrlSmall")).put("companyName", str(c, "companyName"))
				.put("companyLogoSmallShow", str(c, "logoSmall")).put("companyProvince", str(c, "province")).put("companyCity", str(c, "city"))
				.put("companyDistrict", str(c, "district")).put("companyAddress", str(c, "address"));
		for (String k : new String[] { "carTypeId", "licensePlateHead", "licensePlateTail", "carLength", "weightTon", "spaceStere" })
			row.put(k, str(t, k));
		perDestination(carSources, row, in);
		return "";
	}

	Object carSourceGetAll(JSONObject in) throws JSONException {
		return page(match(newest(carSources), in, "provinceFrom", "cityFrom", "districtFrom", "provinceTo", "cityTo", "districtTo", "carTypeId"), in);
	}

	Object autoCarSourceList(JSONObject in) throws JSONException {
		return page(match(newest(carSources), in, "cityFrom", "cityTo"), in);
	}

	Object simpleCargoSourceList(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : newest(rows(legacySources, "belongUserId", str(in, "userId"))))
			out.add(copy(s).put("totalCarSources", rows(rows(carSources, "cityFrom", str(s, "cityFrom")), "cityTo", str(s, "cityTo")).size()));
		return page(out, in);
	}

	/** Stores one row per destination of parallel provinceTo/cityTo/districtTo arrays (or single strings). */
	private void perDestination(List<JSONObject> table, JSONObject row, JSONObject in) throws JSONException {
		List<String> p = list(in, "provinceTo"), c = list(in, "cityTo"), d = list(in, "districtTo");
		if (p.isEmpty())
			throw fail("请选择目的地！");
		for (int i = 0; i < p.size(); i++) {
			JSONObject r = copy(row).put("id", id(table == carSources ? "r" : "h")).put("createTime", now())
					.put("provinceFrom", str(in, "provinceFrom")).put("cityFrom", str(in, "cityFrom")).put("districtFrom", str(in, "districtFrom"))
					.put("provinceTo", p.get(i)).put("cityTo", i < c.size() ? c.get(i) : "").put("districtTo", i < d.size() ? d.get(i) : "");
			table.add(r);
		}
	}

	/******************************************** §J legacy: goods hall, auto-pick lines, quotes, orders ********************************************/

	private Object legacySourceSave(JSONObject in) throws JSONException {
		JSONObject a = account(in, "belongUserId");
		JSONObject c = legacyCompany(a);
		if (str(in, "cargoName").length() == 0)
			throw fail("请输入货物名称！");
		JSONObject row = new JSONObject().put("checkStatus", 1).put("userType", legacyType(a))
				.put("loadCargoAbleTime", date(str(in, "loadCargoAbleTime"))).put("arriveTime", date(str(in, "arriveTime")))
				.put("belongUserId", str(a, "userId")).put("belongCompanyId", str(a, "companyId")).put("contactPerson", name(a))
				.put("contactMobile", str(a, "mobile")).put("faceUrlSmallShow", str(a, "faceUrlSmall")).put("logoSmallShow", str(c, "logoSmall"))
				.put("payType", in.optInt("payType", 4)).put("isRepeal", 0).put("isOrdered", 0);
		for (String k : new String[] { "carTypeId", "cargoName", "cargoTypeId", "weightTon", "freight", "proportion", "remark" })
			row.put(k, in.has(k) ? str(in, k) : JSONObject.NULL); // a key the form leaves out (an untyped source's cargoTypeId) is null
		perDestination(legacySources, row, in);
		return "";
	}

	Object hall(JSONObject in) throws JSONException {
		return page(match(open(), in, "provinceFrom", "cityFrom", "districtFrom", "provinceTo", "cityTo", "districtTo", "carTypeId"), in);
	}

	Object myGoodsSources(JSONObject in) throws JSONException {
		return page(match(newest(rows(legacySources, "belongUserId", str(in, "userId"))), in, "isRepeal", "isOrdered"), in);
	}

	Object linesList(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject l : newest(rows(lines, "publishUserId", str(in, "publishUserId"))))
			out.add(copy(l).put("pickNum", rows(rows(open(), "cityFrom", str(l, "fromCity")), "cityTo", str(l, "toCity")).size()));
		return page(out, in);
	}

	Object lineSave(JSONObject in) throws JSONException {
		account(in, "publishUserId");
		if (str(in, "fromCity").length() == 0 || str(in, "toCity").length() == 0)
			throw fail("请选择出发地和目的地！");
		lines.add(new JSONObject().put("id", id("l")).put("publishUserId", str(in, "publishUserId")).put("fromCity", str(in, "fromCity"))
				.put("toCity", str(in, "toCity")).put("createTime", now()));
		return "";
	}

	Object lineDel(JSONObject in) {
		return delByPath(lines, in);
	}

	Object lineCargoList(JSONObject in) throws JSONException {
		JSONObject l = need(lines, "id", str(in, "id"), "线路不存在！");
		return page(rows(rows(open(), "cityFrom", str(l, "fromCity")), "cityTo", str(l, "toCity")), in);
	}

	Object isQuote(JSONObject in) throws JSONException {
		boolean quoted = find(rows(legacyQuotes, "cargoSourceId", str(in, "cargoSourceId")), "quoteUserId", str(in, "quoteUserId")) != null;
		return new JSONObject().put("isQuote", quoted);
	}

	Object quoteSave(JSONObject in) throws JSONException {
		account(in, "quoteUserId");
		JSONObject s = need(legacySources, "id", str(in, "cargoSourceId"), "货源不存在！");
		if (s.getInt("isOrdered") != 0)
			throw fail("该货源已经成交，不能报价！");
		if (find(rows(legacyQuotes, "cargoSourceId", str(s, "id")), "quoteUserId", str(in, "quoteUserId")) != null)
			throw fail("您已经报过价了！");
		legacyQuotes.add(new JSONObject().put("id", id("q")).put("quoteUserId", str(in, "quoteUserId")).put("cargoSourceId", str(s, "id"))
				.put("quote", number(str(in, "quote"))).put("createTime", now()));
		return "";
	}

	Object quoteList(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject q : newest(rows(legacyQuotes, "quoteUserId", str(in, "userId")))) {
			JSONObject s = find(legacySources, "id", str(q, "cargoSourceId"));
			if (s != null)
				out.add(copy(s).put("quote", str(q, "quote")));
		}
		return page(out, in);
	}

	Object quoteOperator(JSONObject in) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject q : newest(rows(legacyQuotes, "cargoSourceId", str(in, "id")))) {
			JSONObject a = find(accounts, "userId", str(q, "quoteUserId"));
			JSONObject c = legacyCompany(a);
			out.add(new JSONObject().put("quoteUserId", str(a, "userId")).put("quoteCompanyId", str(a, "companyId")).put("userType", legacyType(a))
					.put("createTime", q.getLong("createTime")).put("companyName", str(c, "companyName")).put("realName", name(a))
					.put("idcard", str(a, "idcard")).put("mobile", str(a, "mobile")).put("province", str(c, "province")).put("city", str(c, "city"))
					.put("district", str(c, "district")).put("address", str(c, "address")).put("faceUrlSmallShow", str(a, "faceUrlSmall"))
					.put("logoSmallShow", str(c, "logoSmall")).put("quote", str(q, "quote")));
		}
		return page(out, in);
	}

	Object orderCreate(JSONObject in) throws JSONException {
		account(in, "cargoUserId");
		JSONObject s = str(in, "cargoSourceId").length() == 0 ? null : need(legacySources, "id", str(in, "cargoSourceId"), "货源不存在！");
		if (s != null && s.getInt("isOrdered") != 0)
			throw fail("该货源已经下单！");
		JSONObject o = copy(in);
		o.remove("_authUserId");
		o.put("id", id("o")).put("orderNum", "HY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq))
				.put("orderStatus", 10).put("createTime", now()).put("loadDate", date(str(in, "loadDate"))).put("arrivalDate", date(str(in, "arrivalDate")));
		// what the shipper pays: the whole truck's freight (freightType 2), else tonnage × freight per ton, to the fen
		BigDecimal freight = number(str(in, "freight"));
		o.put("orderAmount", money(in.optInt("freightType") == 2 ? freight
				: freight.multiply(number(str(in, "cargoWeightTon"))).setScale(2, RoundingMode.HALF_UP)));
		legacyOrders.add(o);
		if (s != null)
			s.put("isOrdered", 1);
		return str(o, "id");
	}

	Object orderPay(JSONObject in) throws JSONException {
		JSONObject o = need(legacyOrders, "id", str(in, "orderId"), "订单不存在！");
		if (o.getInt("orderStatus") >= 40)
			throw fail("当前订单状态不能支付！");
		o.put("isPay", 1).put("orderStatus", 40);
		return "";
	}

	Object steamPotPlace(JSONObject in) throws JSONException {
		return page(match(steamPots, in, "province", "city"), in);
	}

	/** The open goods-hall sources, newest first. */
	private List<JSONObject> open() {
		return rows(rows(newest(legacySources), "isRepeal", "0"), "isOrdered", "0");
	}

	/** Deletes the rows whose ids are the comma-joined path suffix. */
	private Object delByPath(List<JSONObject> table, JSONObject in) {
		for (String id : ids(str(in, "_path")))
			table.remove(find(table, "id", id));
		return "";
	}

	/******************************************** helpers ********************************************/

	private List<JSONObject> table(String name) {
		List<JSONObject> t = new ArrayList<JSONObject>();
		tables.put(name, t);
		return t;
	}

	private List<JSONObject> table(String name, JSONObject seed) throws JSONException {
		List<JSONObject> t = table(name);
		JSONArray a = seed.getJSONArray(name);
		for (int i = 0; i < a.length(); i++)
			t.add(a.getJSONObject(i));
		return t;
	}

	private JSONObject user(JSONObject a) throws JSONException {
		JSONObject u = new JSONObject().put("userId", str(a, "userId")).put("type", a.optInt("type")).put("responName", str(a, "responName"))
				.put("mobile", str(a, "mobile")).put("username", str(a, "username")).put("belongCompanyId", str(a, "companyId"))
				.put("userType", legacyType(a)).put("realName", name(a)).put("faceUrlSmallShow", str(a, "faceUrlSmall"))
				.put("checkStatus", a.optInt("checkStatus", -1));
		JSONObject lc = legacyCompany(a); // [L] the legacy user's company fields (OrderingActivity)
		for (String k : new String[] { "companyName", "province", "city", "district", "address" })
			u.put(k, str(lc, k));
		JSONObject c = find(companies, "id", str(a, "companyId"));
		if (c != null) {
			JSONObject sp = new JSONObject();
			for (String k : new String[] { "id", "companyName", "province", "city", "district", "address" })
				sp.put(k, str(c, k));
			u.put("spPdcCompany", sp);
		}
		return u;
	}

	/** The legacy user type: set by register / upgrade / promotion; a shipper company's account counts as 1 (company). */
	private int legacyType(JSONObject a) {
		return a == null ? 0 : a.optInt("userType", 1);
	}

	private String name(JSONObject a) {
		return str(a, "realName").length() > 0 ? str(a, "realName") : str(a, "responName");
	}

	/** The legacy company data of an account: its upgrade form, else its shipper company. */
	private JSONObject legacyCompany(JSONObject a) throws JSONException {
		if (a != null && a.has("upgrade"))
			return a.getJSONObject("upgrade");
		JSONObject c = a == null ? null : find(companies, "id", str(a, "companyId"));
		JSONObject out = new JSONObject();
		for (String k : UPGRADE_KEYS)
			out.put(k, str(c, k));
		return out.put("corpName", str(c, "responName")).put("corpMobile", str(c, "mobile"));
	}

	private JSONObject account(JSONObject in, String key) {
		return need(accounts, "userId", str(in, key), "用户不存在！");
	}

	private void sms(String key, String mobile) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(key, code);
		System.out.println("[backend] SMS code for " + mobile + (key.equals(mobile) ? "" : " (account " + key + ")") + ": " + code);
	}

	private void checkCode(String key, String code) {
		if (code.length() == 0 || !code.equals(codes.get(key)))
			throw fail("验证码错误！");
		codes.remove(key);
	}

	private void notice(String companyId, String content) throws JSONException {
		sysMessages.add(new JSONObject().put("id", id("n")).put("companyId", companyId).put("content", content).put("createTime", now()).put("isRead", 2));
	}

	/** Copies the fields of a my-company row into prefix+Id/Name/Person/Mobile/Province/City/District/Address+suffix. */
	private static void site(JSONObject target, String prefix, JSONObject row, String suffix) throws JSONException {
		for (int i = 0; i < SITE_KEYS.length; i += 2)
			target.put(prefix + SITE_KEYS[i] + suffix, str(row, SITE_KEYS[i + 1]));
	}

	private static String address(JSONObject c) {
		return str(c, "province") + str(c, "city") + str(c, "district") + str(c, "address");
	}

	private static String join(JSONArray a) throws JSONException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			b.append(i == 0 ? "" : ",").append(a.getString(i));
		return b.toString();
	}

	/** A field as text; "" when the object or the key is missing or null. */
	static String str(JSONObject o, String key) {
		Object v = o == null ? null : o.opt(key);
		return v == null || v == JSONObject.NULL ? "" : v.toString();
	}

	private static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv.split(","))
			if (s.trim().length() > 0)
				out.add(s.trim());
		return out;
	}

	private static List<String> list(JSONObject in, String key) throws JSONException {
		JSONArray a = in.optJSONArray(key);
		if (a == null)
			return ids(str(in, key));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getString(i));
		return out;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject row : rows)
			if (str(row, key).equals(value))
				return row;
		return null;
	}

	private static JSONObject find(JSONArray a, String id) {
		for (int i = 0; i < a.length(); i++)
			if (str(a.optJSONObject(i), "id").equals(id))
				return a.optJSONObject(i);
		return null;
	}

	private static JSONObject need(List<JSONObject> rows, String key, String value, String msg) {
		JSONObject row = find(rows, key, value);
		if (row == null)
			throw fail(msg);
		return row;
	}

	private static JSONObject need(JSONArray a, String id, String msg) {
		JSONObject row = find(a, id);
		if (row == null)
			throw fail(msg);
		return row;
	}

	private static List<JSONObject> rows(List<JSONObject> rows, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (str(row, key).equals(value))
				out.add(row);
		return out;
	}

	/** The rows whose fields equal each filter given in the request (a comma list in the row matches any of its items). */
	private static List<JSONObject> match(List<JSONObject> rows, JSONObject in, String... keys) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			boolean ok = true;
			for (String k : keys)
				ok &= str(in, k).length() == 0 || ids(str(row, k)).contains(str(in, k));
			if (ok)
				out.add(row);
		}
		return out;
	}

	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.reverse(out);
		return out;
	}

	/** §0 paging: query "page" (1-based); total = the number of pages, 0 exactly when there are no rows. */
	private static JSONObject page(List<JSONObject> rows, JSONObject in) throws JSONException {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(str(in, "page")));
		} catch (NumberFormatException e) {
		}
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++)
			out.put(rows.get(i));
		return new JSONObject().put("total", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("pageSize", PAGE_SIZE).put("rows", out);
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** The wall clock (new Date(), not System.currentTimeMillis(), which Robolectric's sandbox answers with its fake clock). */
	private static long now() {
		return new Date().getTime();
	}

	/** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" to epoch millis. */
	private static long date(String s) {
		try {
			if (!s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?"))
				throw new ParseException(s, 0);
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
		} catch (ParseException e) {
			throw fail("日期格式不正确：" + s);
		}
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw fail("数字格式不正确：" + s);
		}
	}

	private static String money(BigDecimal n) {
		return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
	}

	private String id(String prefix) {
		return prefix + (++seq);
	}

	static Refused fail(String msg) {
		return new Refused(500, msg);
	}
}
