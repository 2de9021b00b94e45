/*
 * Serves a province, city and district tree held as a JSON array in one shared static field, and
 * builds display strings from address parts. The tree is set through flushData, or loaded lazily
 * by init on the first lookup from the stored "CitiesInfo" value, falling back to baseStr. Each
 * list method calls init, can put a placeholder entry first, then walks provinceName, areaCitys,
 * cityName, areaDistricts and districtName, returning on the first name match. The addressShow
 * methods need no tree: they join or pick names, skipping null, empty and two placeholder strings.
 */
package nick.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtils
{

	/**
	 * Tree read by every list method; null means not loaded yet. Once it is set, init leaves it
	 * alone, so only flushData replaces it.
	 */
	private static JSONArray	addrs	= null;

	/**
	 * Built-in regions, used while no list was fetched: 江苏省 (南京市, 苏州市), 浙江省 (杭州市, 宁波市),
	 * 上海市. Same shape as rest common/provinceAndCity.
	 */
	private static final String	baseStr	= "["
			+ "{\"provinceName\":\"\u6c5f\u82cf\u7701\",\"areaCitys\":[{\"cityName\":\"\u5357\u4eac\u5e02\",\"areaDistricts\":[{\"districtName\":\"\u7384\u6b66\u533a\"},{\"districtName\":\"\u9f13\u697c\u533a\"},{\"districtName\":\"\u6c5f\u5b81\u533a\"}]},{\"cityName\":\"\u82cf\u5dde\u5e02\",\"areaDistricts\":[{\"districtName\":\"\u59d1\u82cf\u533a\"},{\"districtName\":\"\u5434\u4e2d\u533a\"}]}]},"
			+ "{\"provinceName\":\"\u6d59\u6c5f\u7701\",\"areaCitys\":[{\"cityName\":\"\u676d\u5dde\u5e02\",\"areaDistricts\":[{\"districtName\":\"\u4e0a\u57ce\u533a\"},{\"districtName\":\"\u897f\u6e56\u533a\"}]},{\"cityName\":\"\u5b81\u6ce2\u5e02\",\"areaDistricts\":[{\"districtName\":\"\u6d77\u66d9\u533a\"},{\"districtName\":\"\u6c5f\u5317\u533a\"}]}]},"
			+ "{\"provinceName\":\"\u4e0a\u6d77\u5e02\",\"areaCitys\":[{\"cityName\":\"\u4e0a\u6d77\u5e02\",\"areaDistricts\":[{\"districtName\":\"\u9ec4\u6d66\u533a\"},{\"districtName\":\"\u6d66\u4e1c\u65b0\u533a\"}]}]}"
			+ "]";

	/**
	 * If parsing fails, the stack trace is printed and the previously held tree stays in place,
	 * because the assignment never runs.
	 */
	public static void flushData(String str)
	{
		try
		{
			addrs = new JSONArray(str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null argument is ignored and the current tree is kept; otherwise the caller's array is
	 * stored by reference.
	 */
	public static void flushData(JSONArray jsonArr)
	{
		if (jsonArr != null)
		{
			addrs = jsonArr;
		}
	}

	/**
	 * Loads the cached city data, falling back to the built-in data when nothing is cached.
	 */
	private static void init()
	{
		// Loads only while nothing is held, so a tree given to flushData before the first lookup
		// takes priority over stored data.
		if (addrs == null)
		{
			String data = InfoKeeper.getData("CitiesInfo");
			try
			{
				// A missing or empty stored value falls back to the built-in regions.
				if ((data == null) || "".equals(data))
				{
					addrs = new JSONArray(baseStr);
				}
				else
				{
					addrs = new JSONArray(data);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				try
				{
					// Stored data that cannot be read is replaced by the built-in data.
					addrs = new JSONArray(baseStr);
				}
				catch (JSONException e2)
				{
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as getProvinceList(true), so the placeholder comes first.
	 */
	public static List<String> getProvinceList()
	{
		return getProvinceList(true);
	}

	/**
	 * 获取省份列表
	 */
	public static List<String> getProvinceList(boolean hasAll)
	{
		init();
		List<String> result = new ArrayList<String>();
		// With hasAll, index 0 is the placeholder rather than a province; the built-in data then
		// gives four entries: the placeholder plus three provinces.
		if (hasAll)
		{
			result.add("\u4e0d\u9650");
		}
		try
		{
			// Provinces keep their JSON order. A malformed entry ends the loop through the catch,
			// and the names gathered so far are still returned.
			for (int i = 0; i < addrs.length(); i++)
			{
				String provinceName = addrs.getJSONObject(i).getString("provinceName");
				result.add(provinceName);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static List<String> getCityList(String province)
	{
		return getCityList(province, true);
	}

	/**
	 * 获取城市列表
	 */
	public static List<String> getCityList(String province, boolean hasAll)
	{
		init();
		List<String> result = new ArrayList<String>();
		if (hasAll)
		{
			result.add("\u4e0d\u9650");
		}
		// A null, empty or placeholder province returns without searching: only the placeholder,
		// or an empty list when hasAll is false.
		if ((province == null) || "".equals(province) || "\u4e0d\u9650".equals(province))
		{
			return result;
		}
		try
		{
			for (int i = 0; i < addrs.length(); i++)
			{
				JSONObject jsonObject = addrs.getJSONObject(i);
				String provinceName = jsonObject.getString("provinceName");
				// Only the first province with this name is used. An unknown province leaves just
				// the optional placeholder.
				if (provinceName.equals(province))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("areaCitys");
					for (int j = 0; j < jsonArray.length(); j++)
					{
						String cityName = jsonArray.getJSONObject(j).getString("cityName");
						result.add(cityName);
					}
					return result;
				}
			}
		}
		catch (JSONException e)
		{
			// A malformed entry returns the cities already added.
			e.printStackTrace();
			return result;
		}
		return result;
	}

	public static List<String> getDistrictList(String province, String city)
	{
		return getDistrictList(province, city, true);
	}

	/**
	 * 获取区县列表
	 */
	public static List<String> getDistrictList(String province, String city, boolean hasAll)
	{
		init();
		List<String> result = new ArrayList<String>();
		if (hasAll)
		{
			result.add("\u4e0d\u9650");
		}
		// Both the province and the city must be real names before any search is made.
		if ((province == null) || "".equals(province) || "\u4e0d\u9650".equals(province)
				|| (city == null) || "".equals(city) || "\u4e0d\u9650".equals(city))
		{
			return result;
		}
		try
		{
			for (int i = 0; i < addrs.length(); i++)
			{
				JSONObject jsonObject = addrs.getJSONObject(i);
				String provinceName = jsonObject.getString("provinceName");
				if (provinceName.equals(province))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("areaCitys");
					for (int j = 0; j < jsonArray.length(); j++)
					{
						JSONObject jsonObject2 = jsonArray.getJSONObject(j);
						String cityName = jsonObject2.getString("cityName");
						// The city is matched only inside the matched province.
						if (cityName.equals(city))
						{
							JSONArray jsonArray2 = jsonObject2.getJSONArray("areaDistricts");
							for (int k = 0; k < jsonArray2.length(); k++)
							{
								String districtName = jsonArray2.getJSONObject(k).getString("districtName");
								result.add(districtName);
							}
							return result;
						}
					}
					// The province matched but the city did not, so the search stops here, even if
					// a later entry repeats the province.
					return result;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Returns the placeholder when the province is missing, the province when the city is missing,
	 * and otherwise the city (or the province when both are equal) followed by any district:
	 * ("A","B","C") gives "BC" and ("S","S","D") gives "SD".
	 */
	public static String addressShow_cd(String province, String city, String district)
	{
		String result = "\u4e0d\u9650";
		if ((province == null) || "".equals(province) || "\u4e0d\u9650".equals(province)|| "\u5168\u90e8".equals(province))
		{
			return result;
		}
		result = province;
		if ((city == null) || "".equals(city) || "\u4e0d\u9650".equals(city) || "\u5168\u90e8".equals(city))
		{
			return result;
		}
		if (!province.equals(city))
		{
			result = city;
		}
		if ((district == null) || "".equals(district) || "\u4e0d\u9650".equals(district) || "\u5168\u90e8".equals(district))
		{
			return result;
		}
		result += district;
		return result;
	}
	
	/**
	 * Joins province, city and district, dropping a city equal to its province: ("A","B","C")
	 * gives "ABC" and ("S","S","D") gives "SD".
	 */
	public static String addressShow_pcd(String province, String city, String district)
	{
		String result = "\u4e0d\u9650";
		if ((province == null) || "".equals(province) || "\u4e0d\u9650".equals(province)|| "\u5168\u90e8".equals(province))
		{
			return result;
		}
		result = province;
		if ((city == null) || "".equals(city) || "\u4e0d\u9650".equals(city)|| "\u5168\u90e8".equals(city))
		{
			return result;
		}
		if (!province.equals(city))
		{
			result += city;
		}
		if ((district == null) || "".equals(district) || "\u4e0d\u9650".equals(district)|| "\u5168\u90e8".equals(district))
		{
			return result;
		}
		result += district;
		return result;
	}
	
	/**
	 * Returns only the most specific part given: ("A","B","C") gives "C" and ("A","B",null) gives
	 * "B".
	 */
	public static String addressShow_last(String province, String city, String district)
	{
		String result = "\u4e0d\u9650";
		if ((province == null) || "".equals(province) || "\u4e0d\u9650".equals(province)|| "\u5168\u90e8".equals(province))
		{
			return result;
		}
		result = province;
		// The city is checked before the district, so a district without a city is ignored:
		// ("A",null,"C") gives "A".
		if ((city == null) || "".equals(city) || "\u4e0d\u9650".equals(city)|| "\u5168\u90e8".equals(city))
		{
			return result;
		}
		if (!province.equals(city))
		{
			result = city;
		}
		if ((district == null) || "".equals(district) || "\u4e0d\u9650".equals(district)|| "\u5168\u90e8".equals(district))
		{
			return result;
		}
		result = district;
		return result;
	}
	
	/**
	 * Each part is checked on its own, so a missing province does not drop the later parts, and no
	 * usable parts give "" instead of the placeholder.
	 */
	public static String addressShow(String province, String city, String district, String detail_address)
	{
		String result = "";
		if ((province != null) && !"".equals(province) && !"\u4e0d\u9650".equals(province)&& !"\u5168\u90e8".equals(province))
		{
			result = province;
		}
		// A city equal to the province is skipped; with a null province, city.equals returns false
		// and the city is kept.
		if ((city != null) && !"".equals(city) && !"\u4e0d\u9650".equals(city)&& !"\u5168\u90e8".equals(city)&& !city.equals(province))
		{
			result += city;
		}
		if ((district != null) && !"".equals(district) && !"\u4e0d\u9650".equals(district)&& !"\u5168\u90e8".equals(district))
		{
			result += district;
		}
		// The detail is appended as given, filtered only for null or empty.
		if ((detail_address != null) && !"".equals(detail_address))
		{
			result += detail_address;
		}
		return result;
	}
	

}
