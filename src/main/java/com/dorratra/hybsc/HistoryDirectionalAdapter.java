/*
 * Renders a JSON array of directional history records as list rows, one row per array element.
 * Each row shows the id, transport company, cargo with weight, start and end companies, and
 * creation time. The owning activity swaps in new arrays through refreshData, which triggers a
 * redraw. getView reuses inflated rows through a ViewHolder kept in each row's tag.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDirectionalAdapter extends BaseAdapter {
	private HistoryDirectionalListActivity _activity;
	/**
	 * Starts as an empty array so getCount returns 0 when the constructor gets null.
	 */
	private JSONArray _data = new JSONArray();
	private ViewHolder _holder;

	public HistoryDirectionalAdapter(HistoryDirectionalListActivity activity, JSONArray data) {
		_activity = activity;
		if (data != null)
			_data = data;
	}

	/**
	 * A null array is ignored and no redraw is requested, so the list keeps its current rows.
	 */
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			this.notifyDataSetChanged();
		}
	}
	
	private int _indexShow = -1;
	/**
	 * Unlike the one-argument form, this stores the index and notifies even when data is null,
	 * keeping the old array in that case.
	 */
	public void refreshData(JSONArray data, int index) {  
		if (data != null) {
			_data = data;
		}
		_indexShow = index;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for a position past the end or for an element that is not an object.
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
		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// for newly inflated rows.
		if (convertView != null)
			_holder = (ViewHolder)convertView.getTag();
		else {
			convertView = View.inflate(_activity, R.layout.history_directional_item, null);
			_holder = new ViewHolder();
			
			_holder.item_baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.history_directional_item_base);
			_holder.item_id = (TextView) convertView.findViewById(R.id.history_directional_item_id);
			_holder.item_com = (TextView) convertView.findViewById(R.id.history_directional_item_com);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.history_directional_item_goods);
			_holder.item_from = (TextView) convertView.findViewById(R.id.history_directional_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.history_directional_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.history_directional_item_time);
			convertView.setTag(_holder);
		}
		
		// Visibility is set on every bind so that a reused row is shown whatever state it was left
		// in.
		_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);
		try {
			JSONObject item = getItem(position);
			String id = CommonUtils.getString(item, "id");
			_holder.item_id.setText(id);
			
			String tranCompanyName = CommonUtils.getString(item, "tranCompanyName");
			_holder.item_com.setText(tranCompanyName);
			
			String cargoName = CommonUtils.getString(item, "cargoName");
			String weightTon = CommonUtils.getString(item, "weightTon");
			_holder.item_goods.setText(cargoName+"（"+weightTon+"吨）");
			
			String startCompanyName = CommonUtils.getString(item, "startCompanyName");
			_holder.item_from.setText(startCompanyName);
			
			String endCompanyName = CommonUtils.getString(item, "endCompanyName");
			_holder.item_to.setText(endCompanyName);
			
			// getLong throws if createTime is missing. Because the time is set last, only this
			// row's time view keeps its previous text.
			long createTime = item.getLong("createTime");
			String createTimeStr = ShowUtils.timeShow3(createTime);
			_holder.item_time.setText(createTimeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	private class ViewHolder {
		LinearLayout item_baseLinearLayout;

		TextView item_id;
		TextView item_com;
		TextView item_goods;
		TextView item_from;
		TextView item_to;
		TextView item_time;
	}
}
