/*
 * Binds truck records from a JSONArray into recycled list rows that show plate, weight, volume and
 * vehicle type. The array is held by reference and replaced whole by refreshData, which also asks
 * the list to redraw. getView looks up each position through getItem and fills views cached in a
 * ViewHolder stored in the row's tag.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTruckAdapter extends BaseAdapter {
	private Context _context;
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;

	private ViewHolder _holder;

	public MyTruckAdapter(Context context, JSONArray data) {
		this._context = context;
		// A null array keeps the empty default, so getCount returns 0 instead of failing.
		if (data != null) {
			this._data = data;
		}
	}

	public void refreshData(JSONArray data) {
		// A null argument is ignored, and no redraw is requested.
		if (data != null) {
			this._data = data;
			notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			this._data = data;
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
		// Positions at or past the end give null instead of throwing.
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
		// Reused rows carry their ViewHolder in the tag, which avoids repeated findViewById; new
		// rows are inflated and tagged once.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.my_truck_item, null);
			_holder = new ViewHolder();
			_holder.item_title = (TextView) convertView.findViewById(R.id.my_truck_item_title);
			_holder.item_title_2 = (TextView) convertView.findViewById(R.id.my_truck_item_title_2);
			_holder.item_weight = (TextView) convertView.findViewById(R.id.my_truck_item_weight);
			_holder.item_space = (TextView) convertView.findViewById(R.id.my_truck_item_space);
			_holder.item_desc = (TextView) convertView.findViewById(R.id.my_truck_item_desc);
			convertView.setTag(_holder);
		}

		JSONObject item = this.getItem(position);
		// A missing or mistyped field throws JSONException, which skips the remaining fields of
		// that row.
		try {
			String licensePlateHead = item.getString("licensePlateHead");
			_holder.item_title.setText(licensePlateHead);

			String licensePlateTail = CommonUtils.getString(item, "licensePlateTail");
			// An empty tail leaves the secondary title blank; otherwise it is wrapped in
			// parentheses, e.g. a tail of A1 shows (A1).
			if ("".equals(licensePlateTail)) {
				_holder.item_title_2.setText("");
			} else {
				_holder.item_title_2.setText("(" + licensePlateTail + ")");
			}

			// Weight and volume are shown as whole numbers with unit suffixes, e.g. 30 becomes
			// 30吨.
			int weightTon = item.getInt("weightTon");
			_holder.item_weight.setText(weightTon + "吨");

			int spaceStere = item.getInt("spaceStere");
			_holder.item_space.setText(spaceStere + "m³");

			String carTypeName = item.getString("carTypeName");
			_holder.item_desc.setText(carTypeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		TextView item_title;
		TextView item_title_2;
		TextView item_weight;
		TextView item_space;
		TextView item_desc;
	}
}
