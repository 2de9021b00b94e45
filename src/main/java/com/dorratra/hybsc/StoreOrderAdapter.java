/*
 * Binds an array of order objects to rows of the store_order_item layout, keeping each inflated
 * row's text views in a holder stored in the view's tag so recycled rows skip the lookups. Each
 * row shows the order id, cargo name, plate, load date and accept time. Its load button calls
 * StoreOrderListActivity.loadGoods with the row position. The adapter keeps the array reference it
 * is given, and the activity indexes its own orders array with that position, so the activity must
 * pass its current array through refreshData whenever it replaces it.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreOrderAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 before any data arrives; a null argument to the constructor or
	 * to refreshData keeps whatever array is already held.
	 */
	private JSONArray _data = new JSONArray();

	private int _indexShow = -1;

	/**
	 * Reassigned on every getView call, so it only describes the row being bound during that call.
	 */
	private ViewHolder _holder;

	private StoreOrderListActivity _activity;

	public StoreOrderAdapter(StoreOrderListActivity activity, JSONArray data) {
		this._activity = activity;
		if (data != null) {
			_data = data;
		}
	}

	/**
	 * A null array is ignored and no change is notified.
	 */
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the one-argument overload, this notifies even when data is null, so a call with null
	 * changes only the index.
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

		// Recycled rows carry their holder in the tag set below.
		if (null != convertView) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(this._activity, R.layout.store_order_item, null);
			_holder = new ViewHolder();

			_holder.item_id = (TextView) convertView.findViewById(R.id.store_order_item_id);
			_holder.item_name = (TextView) convertView.findViewById(R.id.store_order_item_name);
			_holder.item_loadDate = (TextView) convertView.findViewById(R.id.store_order_item_loadDate_txt);
			_holder.item_haopai = (TextView) convertView.findViewById(R.id.store_order_item_haopai);
			_holder.item_time = (TextView) convertView.findViewById(R.id.store_order_item_time);
			_holder.item_load = (TextView) convertView.findViewById(R.id.store_order_item_load);
			convertView.setTag(_holder);
		}

		try {
			JSONObject item = getItem(position);

			// 装货点击事件
			_holder.item_load.setOnClickListener(new loadListener(position));
			// Both time fields are blanked first because the row may be recycled, and a failing
			// getLong below jumps to the catch before they are set.
			_holder.item_loadDate.setText("");
			_holder.item_time.setText("");

			String id = CommonUtils.getString(item, "id");
			_holder.item_id.setText(id);

			String cargoName = CommonUtils.getString(item, "cargoName");
			_holder.item_name.setText(cargoName);

			// 车辆号牌
			String licensePlateHead = CommonUtils.getString(item, "licensePlateHead");
			String licensePlateTail = CommonUtils.getString(item, "licensePlateTail");
			// For head "X1" and tail "Y" the plate reads "X1（Y）" with full-width brackets; an
			// empty tail shows the head alone.
			if ("".equals(licensePlateTail)) {
				_holder.item_haopai.setText(licensePlateHead);
			} else {
				_holder.item_haopai.setText(licensePlateHead + "（" + licensePlateTail + "）");
			}

			// 待装货时间
			long loadDate = item.getLong("loadDate");
			// getLong throws JSONException on a missing or non-numeric value, and the catch below
			// then skips the accept time, which stays blank.
			_holder.item_loadDate.setText(ShowUtils.timeShow4(loadDate));

			// 接单时间
			long createTime = item.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow3(createTime));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		TextView item_id;
		TextView item_name;
		TextView item_loadDate;
		TextView item_haopai;
		TextView item_time;
		TextView item_load;
	}

	/**
	 * Holds the position the row had when it was bound; getView sets a new listener on every bind,
	 * so a recycled row never keeps an old position.
	 */
	class loadListener implements View.OnClickListener {
		private int position;

		loadListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			System.out.println("load---->" + this.position);
			// The position is resolved against the activity's orders array, which is the same
			// array this adapter was given.
			_activity.loadGoods(this.position);
		}
	}

}
