/*
 * Keeps app settings and cached lookup data in one static SharedPreferences store, so init must
 * run with a non-null Context before any read or write takes effect. Until then, getters return
 * fallbacks (null, "", true or zero-filled arrays) and setters return false. Goods and truck type
 * lists are stored as JSON array strings of objects with "id" and "name", and they are parsed
 * again on every lookup. Setters write with commit, so each write finishes before the setter
 * returns.
 */
package nick.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoKeeper {

	/**
	 * Callers can pass the public keys to getData and setData; the private keys below are reached
	 * only through this class's typed getters and setters.
	 */
	public static final String REFERENCES_KEY_CitiesInfo = "CitiesInfo";
	public static final String REFERENCES_KEY_GoodsTypeInfo = "GoodsTypeInfo";
	public static final String REFERENCES_KEY_TruckTypeInfo = "TruckTypeInfo";
	public static final String REFERENCES_KEY_UserInfo = "UserInfo";
	public static final String REFERENCES_KEY_HasNewMsg = "HasNewMsg";
	public static final String REFERENCES_KEY_Ad5Info = "Ad5Info";
	

	private static final String REFERENCES_KEY_VersionAndroid = "VersionAndroid";
	private static final String REFERENCES_KEY_VersionAndroidForce = "VersionAndroidForce";

	private static final String REFERENCES_KEY_UserName = "UserName";
	private static final String REFERENCES_KEY_UserPwd = "UserPwd";
	private static final String REFERENCES_KEY_UserId = "UserId";
	private static final String REFERENCES_KEY_UserToken = "UserToken";

	private static final String REFERENCES_KEY_NeedGuide = "NeedGuide";

	private static final String REFERENCES_KEY_GoodsType = "GoodsType";
	private static final String REFERENCES_KEY_TruckType = "TruckType";
	private static final String REFERENCES_KEY_Cities = "Cities";

	private static final String REFERENCES_KEY_TrottingHorseLamp = "TrottingHorseLamp";

	private static final String REFERENCES_NAME_Info = "info4dlkj";

	/**
	 * Set by init; null means not initialised, and each method that touches storage checks it
	 * first.
	 */
	private static SharedPreferences preferences = null;

	/**
	 * Set only by setUserInfo and starts out null, because nothing here reads
	 * REFERENCES_KEY_UserInfo back from storage.
	 */
	private static JSONObject _userInfo = null;

	 
	/**
	 * A null context returns false and leaves any earlier handle in place; a later call with a
	 * valid context replaces the handle.
	 */
	public static boolean init(Context context) {
		if (context == null)
			return false;
		preferences = context.getSharedPreferences(REFERENCES_NAME_Info,
				Context.MODE_APPEND);
		return true;
	}

	public static String getData(String key) {
		if (preferences != null)
			return preferences.getString(key, null);
		return null;
	}

	public static boolean setData(String key, String value) {
		if (preferences == null)
			return false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		return true;
	}

	/**
	 * Maps a comma-separated id list to the matching goods type names, in id order, joined by a
	 * full-width comma. One leading and one trailing comma are trimmed first: ",3,7," becomes
	 * "3,7", and if 3 is "A" and 7 is "B" the result is "A，B". Unmatched ids are skipped, and a
	 * repeated id gives its name twice. Returns "" on empty input, missing data or bad JSON.
	 */
	public static String getGoodsTypeShowByIds(String ids) {
		if (preferences != null) {
			if (ids == null || "".equals(ids))
				return "";
			String goodsInfo = preferences.getString(
					REFERENCES_KEY_GoodsTypeInfo, null);
			if (goodsInfo == null)
				return "";
			if (ids.startsWith(",")) {
				ids = ids.substring(1, ids.length());
			}
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			try {
				String[] idArray = ids.split(",");
				JSONArray infos = new JSONArray(goodsInfo);
				String result = "";
				for (int i = 0; i < idArray.length; i++) {
					for (int j = 0; j < infos.length(); j++) {
						JSONObject jo = infos.getJSONObject(j);
						String id = jo.getString("id");
						if (id.equals(idArray[i])) {
							String name = jo.getString("name");
							result += (name + "，");
						}
					}
				}
				// Drops the "，" added after the last name; when nothing matched, the result stays
				// "".
				int len = result.length();
				if (len > 0)
					result = result.substring(0, len - 1);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return "";
	}

	/**
	 * Returns the name of the first entry whose "id" equals the argument. Returns null when
	 * nothing matches, no list is stored or the JSON fails to parse.
	 */
	public static String getTruckTypeNameById(String id) {
		if (preferences != null) {
			String truckInfo = preferences.getString(
					REFERENCES_KEY_TruckTypeInfo, null);
			if (truckInfo != null) {
				try {
					JSONArray infos = new JSONArray(truckInfo);
					for (int j = 0; j < infos.length(); j++) {
						JSONObject jo = infos.getJSONObject(j);
						String id1 = jo.getString("id");
						if (id1.equals(id)) {
							return jo.getString("name");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reverse of getTruckTypeNameById: the first entry whose "name" matches gives its "id",
	 * otherwise null.
	 */
	public static String getTruckTypeIdByName(String name) {
		if (preferences != null) {
			String truckInfo = preferences.getString(
					REFERENCES_KEY_TruckTypeInfo, null);
			if (truckInfo != null) {
				try {
					JSONArray infos = new JSONArray(truckInfo);
					for (int j = 0; j < infos.length(); j++) {
						JSONObject jo = infos.getJSONObject(j);
						String name1 = jo.getString("name");
						if (name1.equals(name)) {
							return jo.getString("id");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * True both before init and when never stored, so only setNeedGuide(false) turns it off.
	 */
	public static boolean needGuide() {
		if (preferences != null)
			return preferences.getBoolean(REFERENCES_KEY_NeedGuide, true);
		return true;
	}

	public static boolean setNeedGuide(boolean needGuide) {
		if (preferences == null)
			return false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(REFERENCES_KEY_NeedGuide, needGuide);
		editor.commit();
		return true;
	}

	/**
	 * Stores an array holding only info, replacing any list kept earlier; null or empty info
	 * returns false.
	 */
	public static boolean addTrottingHorseLamp(String info) {
		if (preferences == null || info == null || "".equals(info))
			return false;
		JSONArray trottingHorseLamp = new JSONArray();
		trottingHorseLamp.put(info);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(REFERENCES_KEY_TrottingHorseLamp,
				trottingHorseLamp.toString());
		editor.commit();
		return true;
	}

	/**
	 * The built-in welcome line is returned when there is no handle, nothing is stored or the
	 * stored text fails to parse; otherwise the stored array replaces it.
	 */
	public static JSONArray getTrottingHorseLamp() {
		JSONArray trottingHorseLamp = new JSONArray();
		trottingHorseLamp.put("欢迎光临示例物流APP，首次进入的用户请进行身份认证，通过后才能发布货源车源信息！");
		if (preferences != null) {
			String jsonStr = preferences.getString(REFERENCES_KEY_TrottingHorseLamp,
					"");
			if (!"".equals(jsonStr))
				try {
					trottingHorseLamp = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return trottingHorseLamp;
	}

	/**
	 * Order is userName, userPwd, userId, userToken; each is "" when absent or before init.
	 */
	public static String[] getLoginInfo() {
		String[] info = new String[] { "", "", "", "" };
		if (preferences != null) {
			String userName = preferences.getString(REFERENCES_KEY_UserName, "");
			String userPwd = preferences.getString(REFERENCES_KEY_UserPwd, "");
			String userId = preferences.getString(REFERENCES_KEY_UserId, "");
			String userToken = preferences.getString(REFERENCES_KEY_UserToken,
					"");
			info[0] = userName;
			info[1] = userPwd;
			info[2] = userId;
			info[3] = userToken;
		}
		return info;
	}

	/**
	 * A null argument leaves that stored field unchanged, e.g. setLoginInfo(null, null, null,
	 * token) updates only the token.
	 */
	public static boolean setLoginInfo(String userName, String userPwd,
			String userId, String userToken) {
		if (preferences == null)
			return false;
		SharedPreferences.Editor editor = preferences.edit();
		if (userName != null)
			editor.putString(REFERENCES_KEY_UserName, userName);
		if (userPwd != null)
			editor.putString(REFERENCES_KEY_UserPwd, userPwd);
		if (userId != null)
			editor.putString(REFERENCES_KEY_UserId, userId);
		if (userToken != null)
			editor.putString(REFERENCES_KEY_UserToken, userToken);
		editor.commit();
		return true;
	}

	/**
	 * Slots are goods type, truck type, cities, version, forced version; each is 0 when unset.
	 */
	public static int[] getFlagsInfo() {
		int[] info = new int[5];
		if (preferences != null) {
			int GoodsType = preferences.getInt(REFERENCES_KEY_GoodsType, 0);
			int TruckType = preferences.getInt(REFERENCES_KEY_TruckType, 0);
			int Cities = preferences.getInt(REFERENCES_KEY_Cities, 0);
			int version_android = preferences.getInt(REFERENCES_KEY_VersionAndroid, 0);
			int version_android_force = preferences.getInt(REFERENCES_KEY_VersionAndroidForce, 0);
			info[0] = GoodsType;
			info[1] = TruckType;
			info[2] = Cities;
			info[3] = version_android;
			info[4] = version_android_force;
		}
		return info;
	}

	/**
	 * -1 keeps the stored value, so flags can be updated one at a time; the argument order matches
	 * getFlagsInfo's slots.
	 */
	public static boolean setFlagsInfo(int goodsType, int truckType, int cities, int version_android, int version_android_force) {
		if (preferences == null)
			return false;
		SharedPreferences.Editor editor = preferences.edit();
		if (goodsType != -1)
			editor.putInt(REFERENCES_KEY_GoodsType, goodsType);
		if (truckType != -1)
			editor.putInt(REFERENCES_KEY_TruckType, truckType);
		if (cities != -1)
			editor.putInt(REFERENCES_KEY_Cities, cities);
		if (version_android != -1)
			editor.putInt(REFERENCES_KEY_VersionAndroid, version_android);
		if (version_android_force != -1)
			editor.putInt(REFERENCES_KEY_VersionAndroidForce, version_android_force);
		editor.commit();
		return true;
	}

	/**
	 * Removes every key in this preference file, including login data, but leaves _userInfo in
	 * memory.
	 */
	public static void clearInfo() {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * The in-memory copy is set even before init, when setData just returns false.
	 */
	public static void setUserInfo(JSONObject userInfo) {
		_userInfo = userInfo;
		setData(REFERENCES_KEY_UserInfo, userInfo.toString());
	}

	public static JSONObject getUserInfo() {
		return _userInfo;
	}

}
