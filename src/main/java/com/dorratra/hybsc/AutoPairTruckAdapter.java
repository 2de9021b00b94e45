/*
 * Adapter that draws the JSONArray held by AutoPairTruckActivity, one auto_pair_truck_item row per
 * element. The activity hands it each new or grown array through refreshData, which swaps the
 * reference and calls notifyDataSetChanged. getView then reads origin, destination, source count,
 * cargo name and truck type from the JSON object at that position.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoPairTruckAdapter extends BaseAdapter {

	public static final int State_ok = 0;
	public static final int State_removed = 1;

	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;

	private ViewHolder _holder;
	private AutoPairTruckActivity _activity;

	public AutoPairTruckAdapter(AutoPairTruckActivity autoPairTruckActivity, JSONArray data) {
		_activity = autoPairTruckActivity;
		if (data != null) {
			this._data = data;
		}
	}

	/**
	 * A null array is ignored and no redraw is requested.
	 */
	public void refreshData(JSONArray _data) {
		if (_data != null) {
			this._data = _data;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the one-argument form, this stores index and requests a redraw even when the array is
	 * null.
	 */
	public void refreshData(JSONArray _data, int index) {
		if (_data != null) {
			this._data = _data;
		}
		this._indexShow = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position < getCount()) {
			try {
				return _data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as the tag, so child views are looked up
		// only when a row is first inflated.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_activity, R.layout.auto_pair_truck_item, null);
			_holder = new ViewHolder();

			_holder.item_from = (TextView) convertView.findViewById(R.id.auto_pair_truck_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.auto_pair_truck_item_to);
			_holder.item_num = (TextView) convertView.findViewById(R.id.auto_pair_truck_item_num);
			_holder.item_goodstype = (TextView) convertView.findViewById(R.id.auto_pair_truck_item_goods);
			_holder.item_truckType = (TextView) convertView.findViewById(R.id.auto_pair_truck_item_truck);
			convertView.setTag(_holder);
		}

		try {
			JSONObject item = getItem(position);
			// Each field is read with getString, so a missing key throws; the exception is
			// printed, and the views not yet set keep whatever text the row held before.
			String provinceFrom = item.getString("provinceFrom");
			String cityFrom = item.getString("cityFrom");
			String districtFrom = item.getString("districtFrom");
			String from = AddressUtils.addressShow_cd(provinceFrom, cityFrom, districtFrom);
			_holder.item_from.setText(from);

			String provinceTo = item.getString("provinceTo");
			String cityTo = item.getString("cityTo");
			String districtTo = item.getString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			_holder.item_to.setText(to);

			String num = item.getString("totalCarSources");
			_holder.item_num.setText(num);

			String cargoName = item.getString("cargoName");
			_holder.item_goodstype.setText(cargoName);

			String carTypeId = item.getString("carTypeId");
			// carTypeId is an id, and InfoKeeper maps it to the truck type name that is shown.
			_holder.item_truckType.setText(InfoKeeper.getTruckTypeNameById(carTypeId));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		TextView item_from;
		TextView item_to;
		TextView item_num;
		TextView item_goodstype;
		TextView item_truckType;
	}
}
