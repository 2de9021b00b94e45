/*
 * Binds a JSONArray of finished orders to list rows, each showing id, carrier company, cargo with
 * weight, start and end company, creation time and, optionally, the order status. The owning
 * activity passes its order array in through the constructor and the refreshData overloads, which
 * swap the array and notify the list. getView reuses row views through a ViewHolder kept in each
 * view's tag, so lookups run once per inflated row.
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

public class FinishOrderAdapter extends BaseAdapter {
	private FinishOrderListActivity _activity;
	/**
	 * Starts empty so getCount returns 0 when the constructor is given null.
	 */
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	/**
	 * When true, getView shows each row's status text; only the refreshData overload with a
	 * boolean sets it.
	 */
	private boolean _isAll = false;

	public FinishOrderAdapter(FinishOrderListActivity activity, JSONArray data) {
		super();
		this._activity = activity;
		if (data != null) {
			_data = data;
		}
	}

	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The flag is stored even when data is null, but in that case the list is not notified.
	 */
	public void refreshData(JSONArray data, boolean isAll) {
		this._isAll = isAll;
		if (data != null) {
			_data = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the other overloads, this one notifies even when data is null, keeping the old array.
	 */
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
		}
		_indexShow = index;
		this.notifyDataSetChanged();
	}

	// 项目的数量
	public int getCount() {
		return _data.length();
	}

	// 项目
	public JSONObject getItem(int position) {
		// Positions at or beyond the array length, and entries that are not JSON objects, give
		// null.
		if (position < getCount()) {
			try {
				return _data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// 项目的ID号
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row currently being bound; every getView call overwrites it first.
	 */
	private ViewHolder _holder;

	// 表示演示的视图
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in the tag, so only a newly inflated row does
		// the findViewById lookups.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_activity, R.layout.finish_order_item, null);
			_holder = new ViewHolder();
			_holder.item_baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.finish_order_item_base);
			_holder.item_id = (TextView) convertView.findViewById(R.id.finish_order_item_id);
			_holder.item_com = (TextView) convertView.findViewById(R.id.finish_order_item_com);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.finish_order_item_goods);
			_holder.item_from = (TextView) convertView.findViewById(R.id.finish_order_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.finish_order_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.finish_order_item_time);
			_holder.item_state = (TextView) convertView.findViewById(R.id.finish_order_item_state);
			convertView.setTag(_holder);
		}
		_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);
		try {
			JSONObject item = getItem(position);
			String id = CommonUtils.getString(item, "id");
			_holder.item_id.setText(id);

			String carrierCompany = CommonUtils.getString(item, "carrierCompany");
			_holder.item_com.setText(carrierCompany);

			String cargoName = CommonUtils.getString(item, "cargoName");
			String weightTon = CommonUtils.getString(item, "weightTon");
			// An empty weightTon shows only the cargo name; otherwise cargoName "Coal" with
			// weightTon "30" gives "Coal（30吨）".
			if ("".equals(weightTon)) {
				_holder.item_goods.setText(cargoName);
			} else {
				_holder.item_goods.setText(cargoName + "（" + weightTon + "吨）");
			}
			String startCompanyName = CommonUtils.getString(item, "startCompanyName");
			_holder.item_from.setText(startCompanyName);

			String endCompanyName = CommonUtils.getString(item, "endCompanyName");
			_holder.item_to.setText(endCompanyName);

			// A missing or non-numeric createTime or orderStatus throws here; the exception is
			// printed and the row is returned with the fields set so far.
			long createTime = item.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow3(createTime));

			// The numeric orderStatus is turned into its display name by
			// SpOrderStatusEnum.getName; outside the all-orders mode the status view is removed
			// from the layout.
			if (_isAll) {
				_holder.item_state.setVisibility(View.VISIBLE);
				int orderStatus = item.getInt("orderStatus");
				String name = SpOrderStatusEnum.getName(orderStatus);
				_holder.item_state.setText(name);
			} else {
				_holder.item_state.setVisibility(View.GONE);
			}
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
		TextView item_state;

	}

}
