/*
 * Lets the user pick a province, a city and, optionally, a district from three linked lists, and
 * returns the choice to the caller as extras. onCreate reads any preselected values and flags from
 * the launching intent and looks up the views in initView. flushAddress then reloads all three
 * lists and replays clicks to restore the preselection. Picking a level reloads every level below
 * it from AddressUtils and resets those fields to "不限", and refresh_show rebuilds the summary text
 * from the three fields. When noDistrict is set, the district list and its tab are hidden and the
 * district level is not loaded.
 */
package nick.common.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.hybsc.R;

import java.util.ArrayList;
import java.util.List;

import nick.common.util.AddressUtils;
import nick.common.util.ShowUtils;

/**
 * [地址] 地址选择页面。
 * @usage 用于选择地址的省市区信息。
 */
public class AddressChooseActivity extends Activity {

	private TextView addr_TextView, tab_district_TextView;
	private ListView listView_province, listView_city, listView_district;
	/**
	 * A new adapter is built on each reload of a list, so each reference points at the adapter
	 * currently attached to the matching ListView.
	 */
	private AddressChooseAdapter addressAdapter_province,
			addressAdapter_city, addressAdapter_district;

	/**
	 * Current selection per level; "不限" marks a level with nothing chosen, and ok_click passes
	 * these values back as they are.
	 */
	private String province = "不限", city = "不限", district = "不限";
	/**
	 * When true, the district level is hidden, skipped while loading and skipped by the checks in
	 * ok_click.
	 */
	private boolean noDistrict = false;
	private List<String> provinceList = new ArrayList<String>();
	private List<String> cityList = new ArrayList<String>();
	private List<String> districtList = new ArrayList<String>();
	/**
	 * Passed to AddressUtils and to the adapters; when false, ok_click refuses to return until
	 * every shown level holds a real value.
	 */
	private boolean hasAll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.address_choose);

		// city is read only when province is present, and district only when city is, so a
		// district extra on its own is ignored.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("province")) {
			province = bundle.getString("province");
			if (bundle.containsKey("city")) {
				city = bundle.getString("city");
				if (bundle.containsKey("district")) {
					district = bundle.getString("district");
				}
			}
		}
		if (bundle != null && bundle.containsKey("noDistrict")) {
			noDistrict = bundle.getBoolean("noDistrict");
		}
		if (bundle != null && bundle.containsKey("hasAll")) {
			hasAll = bundle.getBoolean("hasAll");
		}

		// initView must run before flushAddress, because the refresh methods attach adapters to
		// the ListViews it looks up, and noDistrict must already be read for it to hide the
		// district views.
		initView();

		// The extras are passed as arguments because refresh_province, called inside flushAddress,
		// overwrites the fields with "不限".
		flushAddress(province, city, district);
	}

	private void initView() {
		addr_TextView = (TextView) findViewById(R.id.address_choose_show);
		tab_district_TextView = (TextView) findViewById(R.id.address_choose_tab_district);

		listView_province = (ListView) findViewById(R.id.address_choose_list_province);
		listView_province.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				province_Selected(position);
			}
		});
		listView_city = (ListView) findViewById(R.id.address_choose_list_city);
		listView_city.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city_Selected(position);
			}
		});
		listView_district = (ListView) findViewById(R.id.address_choose_list_district);
		// With noDistrict the district list stays the initial empty list, so flushAddress never
		// finds a district to select.
		if (noDistrict) {
			listView_district.setVisibility(View.GONE);
			tab_district_TextView.setVisibility(View.GONE);
		} else {
			listView_district.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					district_Selected(position);
				}
			});
		}
	}

	/**
	 * The checks run only when hasAll is false: an empty or "不限" province, then city, then (unless
	 * noDistrict) district each stop with a toast. They run in that order, so only the first
	 * missing level is reported. On success the three fields go back under the keys province, city
	 * and district with RESULT_OK.
	 */
	public void ok_click(View v) {
		if (!hasAll) {
			if ("".equals(province) || "不限".equals(province)) {
				ShowUtils.showToast(this, "请选择“所属省”！");
				return;
			}
			if ("".equals(city) || "不限".equals(city)) {
				ShowUtils.showToast(this, "请选择“所属市”！");
				return;
			}
			if (!noDistrict && ("".equals(district) || "不限".equals(district))) {
				ShowUtils.showToast(this, "请选择“所属区”！");
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("district", district);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void cancel_click(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Order matters: the highlight is set on the province adapter before refresh_city replaces the
	 * city and district adapters and resets both fields. refresh_show runs last so the summary
	 * sees the reset values.
	 */
	private void province_Selected(int position) {
		province = provinceList.get(position);
		addressAdapter_province.refreshData(null, position);
		refresh_city();
		refresh_show();
	}

	/**
	 * Moves the highlight, then reloads only the district level, which resets district to "不限"
	 * before the summary is rebuilt.
	 */
	private void city_Selected(int position) {
		city = cityList.get(position);
		addressAdapter_city.refreshData(null, position);
		if (!noDistrict) {
			refresh_district();
		}
		refresh_show();
	}

	private void district_Selected(int position) {
		district = districtList.get(position);
		addressAdapter_district.refreshData(null, position);
		refresh_show();
	}

	/**
	 * Full reload of all three lists, used once at start: each level is reset to "不限", and each
	 * child list is fetched while its parent is still "不限".
	 */
	private void refresh_province() {
		province = "不限";
		provinceList = AddressUtils.getProvinceList(hasAll);
		addressAdapter_province = new AddressChooseAdapter(
				AddressChooseActivity.this, provinceList, hasAll);
		listView_province.setAdapter(addressAdapter_province);

		city = "不限";
		cityList = AddressUtils.getCityList(province, hasAll);
		addressAdapter_city = new AddressChooseAdapter(
				AddressChooseActivity.this, cityList, hasAll);
		listView_city.setAdapter(addressAdapter_city);

		if (!noDistrict) {
			district = "不限";
			districtList = AddressUtils.getDistrictList(province, city, hasAll);
			addressAdapter_district = new AddressChooseAdapter(
					AddressChooseActivity.this, districtList, hasAll);
			listView_district.setAdapter(addressAdapter_district);
		}
	}

	private void refresh_city() {
		city = "不限";
		cityList = AddressUtils.getCityList(province, hasAll);
		addressAdapter_city = new AddressChooseAdapter(
				AddressChooseActivity.this, cityList, hasAll);
		listView_city.setAdapter(addressAdapter_city);

		if (!noDistrict) {
			district = "不限";
			districtList = AddressUtils.getDistrictList(province, city, hasAll);
			addressAdapter_district = new AddressChooseAdapter(
					AddressChooseActivity.this, districtList, hasAll);
			listView_district.setAdapter(addressAdapter_district);
		}
	}

	private void refresh_district() {
		district = "不限";
		districtList = AddressUtils.getDistrictList(province, city, hasAll);
		addressAdapter_district = new AddressChooseAdapter(
				AddressChooseActivity.this, districtList, hasAll);
		listView_district.setAdapter(addressAdapter_district);
	}

	/**
	 * Each level is appended only if its parent was chosen. For example, province P, city "不限" and
	 * district D shows just "P", while P, C, D shows "P C D".
	 */
	private void refresh_show() {
		String show_TxtString = "不限";
		if (!"不限".equals(province)) {
			show_TxtString = province;
			if (!"不限".equals(city)) {
				show_TxtString += " " + city;
				if (!"不限".equals(district)) {
					show_TxtString += " " + district;
				}
			}
		}
		addr_TextView.setText(show_TxtString);
	}

	/**
	 * The parameters shadow the fields, which refresh_province resets, so matching uses the
	 * parameter values. Each level is matched by exact string equality against the freshly loaded
	 * list and selected by replaying its click handler, which also loads the next list.
	 */
	private void flushAddress(String province, String city, String district) {
		// 获取地址数据
		refresh_province();
		// 解析数据，设置选中；上一级未找到时不再继续
		if (province == null || "".equals(province) || "不限".equals(province)) {
			return;
		}
		// The first matching province ends the method through the returns inside, whether or not
		// deeper levels match. Any level that is null, empty, "不限" or not found stops the search
		// and leaves the lower levels at "不限".
		for (int i = 0; i < provinceList.size(); i++) {
			String tempProvince = provinceList.get(i);
			if (tempProvince.equals(province)) {
				province_Selected(i);
				if (city == null || "".equals(city) || "不限".equals(city)) {
					return;
				}
				for (int j = 0; j < cityList.size(); j++) {
					String tempCity = cityList.get(j);
					if (tempCity.equals(city)) {
						city_Selected(j);
						if (district == null || "".equals(district) || "不限".equals(district)) {
							return;
						}
						for (int k = 0; k < districtList.size(); k++) {
							String tempDistrict = districtList.get(k);
							if (tempDistrict.equals(district)) {
								district_Selected(k);
								return;
							}
						}
						return;
					}
				}
				return;
			}
		}
	}
}
