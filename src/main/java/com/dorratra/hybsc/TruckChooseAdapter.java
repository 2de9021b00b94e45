/*
 * Renders trucks as rows of the truck_choose_item layout, showing plate, load in tons, volume in
 * m³ and type name, with a check image on the row at _indexShow. TruckChooseActivity creates it
 * with a preselected index and calls refreshData(null, index) to move the check, and a null array
 * keeps the current data.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckChooseAdapter extends BaseAdapter {

	private JSONArray _data = new JSONArray();

	/**
	 * Row drawn as chosen; -1 matches no position, since positions start at 0.
	 */
	private int _indexShow = -1;

	/**
	 * Reassigned on each getView call for the row being bound.
	 */
	private ViewHolder _holder;
	
	private Context _context;

	public TruckChooseAdapter(Context context, JSONArray data) {
		this._context = context;
		if (data != null) {
			_data = data;
		}
	}
	
	/**
	 * indexSelect is stored unchanged, and a value outside the list simply checks no row.
	 */
	public TruckChooseAdapter(Context context, JSONArray data, int indexSelect) {
		this._context = context;
		if (data != null) {
			_data = data;
		}
		_indexShow = indexSelect;
	}

	/**
	 * A null array is ignored without notifying.
	 */
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			notifyDataSetChanged();
		}
	}

	/**
	 * Notifies even when data is null, so a selection change alone redraws the visible rows.
	 */
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
		}
		_indexShow = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions at or past the end give null.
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

		if (null != convertView)  {  
			_holder = (ViewHolder) convertView.getTag();  
		} else {
			convertView = View.inflate(_context, R.layout.truck_choose_item, null);  

			_holder = new ViewHolder();  

			_holder.item_title = (TextView) convertView.findViewById(R.id.truck_choose_item_title);
			_holder.item_title_2 = (TextView) convertView.findViewById(R.id.truck_choose_item_title_2);
			_holder.item_weight = (TextView) convertView.findViewById(R.id.truck_choose_item_weight);
			_holder.item_space = (TextView) convertView.findViewById(R.id.truck_choose_item_space);
			_holder.item_desc = (TextView) convertView.findViewById(R.id.truck_choose_item_desc);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.truck_choose_item_img);
			convertView.setTag(_holder);  
		}

		// The image is set on every row, selected or not, because a recycled view would otherwise
		// keep the check from its earlier position.
		if (position == _indexShow) {
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		} else {
			_holder.item_img.setImageResource(R.drawable.choose_no);
		}
		
		try {
			JSONObject item = getItem(position);
			
			// 号牌
			String title = item.getString("licensePlateHead");
			_holder.item_title.setText(title);
			
			String title_2 = CommonUtils.getString(item, "licensePlateTail");
			// An empty tail clears the second title; tail "B" shows "(B)" in ASCII brackets.
			if ("".equals(title_2)) {
				_holder.item_title_2.setText("");
			} else {
				_holder.item_title_2.setText("(" + title_2 + ")");
			}
			
			// 核载
			String weight = item.getString("weightTon");
			// weightTon "10" shows as "10吨"; getString throws on a missing key, and the catch then
			// leaves the fields after it with their previous text.
			_holder.item_weight.setText(weight + "吨");
			
			// 容积
			String space = item.getString("spaceStere");
			// spaceStere "30" shows as "30m³".
			_holder.item_space.setText(space + "m³");
			
			// 车辆类型
			String desc = item.getString("carTypeName");
			_holder.item_desc.setText(desc);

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
		ImageView item_img;
	}

}
