/*
 * Lets the user pick a province, then a city within it, then a district within that, from three
 * linked lists, and hands the pick to the host activity when OK is pressed. The current pick lives
 * in three string fields. Each click handler stores its value, rebuilds every list below it
 * through AddressUtils with the lower fields reset to the sentinel 不限 ("any"), and then redraws
 * the summary text. flushAddress replays a saved pick by resetting all lists and selecting a match
 * one level at a time, so each lower list is searched only after the level above has rebuilt it.
 */
package com.dorratra.hybsc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.hybsc.R;

import java.util.ArrayList;
import java.util.List;

import nick.common.act.AddressChooseAdapter;
import nick.common.util.AddressUtils;

/**
 * The lint suppression permits the extra preset constructor. The system recreates fragments
 * through the empty constructor, so a preset passed to the other constructor is lost on recreation
 * and all three fields start again at 不限.
 */
@SuppressLint("ValidFragment") public class Address_Fragment extends Fragment {
	
	private TextView addr_TextView;
	private Button ok_Button;
	/**
	 * 不限 is the "no choice" sentinel at every level; the refresh methods assign this exact string
	 * and refresh_show compares against it.
	 */
	private String province = "不限", city = "不限", district = "不限";
	private ListView listView_province, listView_city, listView_district;
	private AddressChooseAdapter addressAdapter_province, addressAdapter_city, addressAdapter_district;
	/**
	 * Each rebuild replaces a list and its adapter together, and the click handlers index into the
	 * current list, so the two must always be swapped as a pair.
	 */
	private List<String> provinceList = new ArrayList<String>();
	private List<String> cityList = new ArrayList<String>();
	private List<String> districtList = new ArrayList<String>();
	public Address_Fragment(){
		
	}
	/**
	 * Presets the pick that onCreateView replays through flushAddress; a value with no matching
	 * list entry is dropped there.
	 */
	public Address_Fragment(String province, String city, String district){
		this.province = province;
		this.city = city;
		this.district = district;
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.address_fragment, container, false);
		
		addr_TextView = (TextView)view.findViewById(R.id.address_fragment_show);
		
		ok_Button = (Button)view.findViewById(R.id.address_fragment_ok);
		ok_Button.setOnClickListener(myOnClickListener);
		
		listView_province = (ListView)view.findViewById(R.id.address_fragment_list_province);
		listView_province.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				province_Selected(position);
			}});
		listView_city = (ListView)view.findViewById(R.id.address_fragment_list_city);
		listView_city.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city_Selected(position);
			}});
		listView_district = (ListView)view.findViewById(R.id.address_fragment_list_district);
		listView_district.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				district_Selected(position);
			}});
		
		// Runs only after all three list views are found, because the refresh methods call
		// setAdapter on them.
		flushAddress(province, city, district);
		
		return view;
	}
	private void province_Selected(int position){
		// The province must be stored before refresh_city runs, because refresh_city reads it to
		// fetch the cities. The adapter receives null and the clicked position.
		province = provinceList.get(position);
		addressAdapter_province.refreshData(null, position);
		refresh_city();
		refresh_show();
	}
	private void city_Selected(int position){
		city = cityList.get(position);
		addressAdapter_city.refreshData(null, position);
		refresh_district();
		refresh_show();
	}
	private void district_Selected(int position){
		district = districtList.get(position);
		addressAdapter_district.refreshData(null, position);
		refresh_show();
	}
	private void refresh_province(){
		
		// The sentinel itself is passed as province and city when the lower lists are fetched, so
		// those lists hold whatever AddressUtils returns for 不限.
		province = "不限";
		provinceList = AddressUtils.getProvinceList();
		addressAdapter_province = new AddressChooseAdapter(getActivity(), provinceList, true);
		listView_province.setAdapter(addressAdapter_province);
		
		city = "不限";
		cityList = AddressUtils.getCityList(province);
		addressAdapter_city = new AddressChooseAdapter(getActivity(), cityList, true);
		listView_city.setAdapter(addressAdapter_city);
		
		district = "不限";
		districtList = AddressUtils.getDistrictList(province, city);
		addressAdapter_district = new AddressChooseAdapter(getActivity(), districtList, true);
		listView_district.setAdapter(addressAdapter_district);
	}
	private void refresh_city(){
		
		city = "不限";
		// The district list is fetched after city is reset, so it always uses the new province
		// with city 不限.
		cityList = AddressUtils.getCityList(province);
		addressAdapter_city = new AddressChooseAdapter(getActivity(), cityList, true);
		listView_city.setAdapter(addressAdapter_city);
		
		district = "不限";
		districtList = AddressUtils.getDistrictList(province, city);
		addressAdapter_district = new AddressChooseAdapter(getActivity(), districtList, true);
		listView_district.setAdapter(addressAdapter_district);
	}
	private void refresh_district(){
		
		district = "不限";
		districtList = AddressUtils.getDistrictList(province, city);
		addressAdapter_district = new AddressChooseAdapter(getActivity(), districtList, true);
		listView_district.setAdapter(addressAdapter_district);
	}
	private void refresh_show(){
		
		// Example: province P, city 不限, district D shows just "P", because the district is
		// appended only inside the city branch. P, C, D shows "P C D".
		String show = province;
		if("不限".equals(province)){
			show = "不限";
		}else{
			if(!"不限".equals(city)){
				show += " " + city;
				if(!"不限".equals(district)){
					show += " "+ district;
				}
			}
		}
		addr_TextView.setText(show);
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			
			switch(msg.what){
			case Handler_Message_flushAddress:
				flushAddress(province, city, district);
				break;
			}
			

			super.handleMessage(msg);
		}
	};
	/**
	 * The parameters shadow the fields. refresh_province overwrites the fields with 不限, but the
	 * matching below uses the values passed in, so passing the fields themselves still works. If
	 * no province matches, no selection handler runs and the summary text is left unchanged.
	 */
	private void flushAddress(String province, String city, String district){

		refresh_province();
		for(int i = 0; i < provinceList.size(); ++i){
			String p = provinceList.get(i);
			if(p.equals(province)){
				province_Selected(i);
				for(int j = 0; j < cityList.size(); ++j){
					String c = cityList.get(j);
					if(c.equals(city)){
						city_Selected(j);
						for(int k = 0; k < districtList.size(); ++k){
							String d = districtList.get(k);
							if(d.equals(district)){
								district_Selected(k);
								break;
							}
						}
						// Each break stops at the first match, so a later duplicate name in a list
						// is never selected.
						break;
					}
				}
				break;
			}
		}
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// getActivity() returns null once the fragment is detached. The instanceof test is
			// then false and the click does nothing, just as when the host does not implement
			// OnAddressListener.
			Activity activity = getActivity();
			switch (v.getId()) {
			case R.id.address_fragment_ok:
				if(activity instanceof OnAddressListener)
					((OnAddressListener)activity).onAddress(province, city, district);
				break;
			}
		}
	};
	
	/**
	 * The Message.what value that mHandler responds to.
	 */
	private static final int Handler_Message_flushAddress = 201;
	
	/**
	 * The host activity implements this to receive the pick; any of the three values may be the
	 * sentinel 不限.
	 */
	public interface OnAddressListener{
		public void onAddress(String province, String city, String district);
	}
}
