/*
 * Binds order records from a JSONArray into recycled list rows for OrderListActivity: id, carrier,
 * cargo with optional tonnage, origin, destination, creation time and a pending-confirmation
 * badge. refreshData replaces the array and redraws. One overload also sets _isAll, which decides
 * whether each row shows its status name from SpOrderStatusEnum. Row views are cached in a
 * ViewHolder kept in each view's tag.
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

public class OrderAdapter extends BaseAdapter {
	private OrderListActivity _activity;
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	/**
	 * When true, getView shows the order status label; it is set only through
	 * refreshData(JSONArray, boolean).
	 */
	private boolean _isAll = false;
	private ViewHolder _holder;

	public OrderAdapter(OrderListActivity activity, JSONArray data) {
		this._activity = activity;
		if (data != null) {
			this._data = data;
		}
	}

	public void refreshData(JSONArray data) {
		if (data != null) {
			this._data = data;
			notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, boolean isAll) {
		// The flag is stored even when data is null, but a redraw is requested only for non-null
		// data, so in that case the new flag shows at the next redraw.
		this._isAll = isAll;
		if (data != null) {
			this._data = data;
			notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, int index) {
		// Unlike the other two overloads, this one redraws even when data is null.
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
		// Out-of-range positions return null.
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
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_activity, R.layout.order_item, null);
			_holder = new ViewHolder();
			_holder.item_baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.order_item_base);
			_holder.item_id = (TextView) convertView.findViewById(R.id.order_item_id);
			_holder.item_com = (TextView) convertView.findViewById(R.id.order_item_com);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.order_item_goods);
			_holder.item_from = (TextView) convertView.findViewById(R.id.order_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.order_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.order_item_time);
			_holder.item_state = (TextView) convertView.findViewById(R.id.order_item_state);
			_holder.item_hangupStatus = (TextView) convertView.findViewById(R.id.order_item_state_hangup);
			convertView.setTag(_holder);
		}

		// Reset on every bind, so the base layout is visible whatever state the recycled view had.
		_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);

		try {

			JSONObject item = this.getItem(position);
			// Text fields are read through CommonUtils.getString. createTime, orderStatus and
			// hangupStatus use getLong and getInt, which throw JSONException when missing and skip
			// the rest of the row.
			String id = CommonUtils.getString(item, "id");
			// id
			_holder.item_id.setText(id);

			// 物流公司
			String carrierCompany = CommonUtils.getString(item, "carrierCompany");
			_holder.item_com.setText(carrierCompany);

			// 货物名称
			String cargoName = CommonUtils.getString(item, "cargoName");
			// 货物吨数
			String weightTon = CommonUtils.getString(item, "weightTon");
			// Without a tonnage only the cargo name shows; otherwise cargo Coal with 5 gives
			// Coal（5吨）, with full-width parentheses.
			if ("".equals(weightTon)) {
				_holder.item_goods.setText(cargoName);
			} else {
				_holder.item_goods.setText(cargoName + "（" + weightTon + "吨）");
			}

			// 出发地
			String startCompanyName = CommonUtils.getString(item, "startCompanyName");
			_holder.item_from.setText(startCompanyName);

			// 目的地
			String endCompanyName = CommonUtils.getString(item, "endCompanyName");
			_holder.item_to.setText(endCompanyName);

			long createTime = item.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow3(createTime));

			// The status name is looked up only when _isAll is set; otherwise the label is hidden.
			if (_isAll) {
				_holder.item_state.setVisibility(View.VISIBLE);
				int orderStatus = item.getInt("orderStatus");
				String name = SpOrderStatusEnum.getName(orderStatus);
				_holder.item_state.setText(name);
			} else {
				_holder.item_state.setVisibility(View.GONE);
			}

			// Only the two waiting-confirmation hangup values show the badge, using the enum's
			// text; any other value hides it, so a recycled row keeps no old badge.
			int hangupStatus = item.getInt("hangupStatus");
			if (hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey()) {
				_holder.item_hangupStatus.setVisibility(View.VISIBLE);
				_holder.item_hangupStatus.setText(SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getValue());

			} else if (hangupStatus == SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getKey()) {
				_holder.item_hangupStatus.setVisibility(View.VISIBLE);
				_holder.item_hangupStatus.setText(SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getValue());

			} else {
				_holder.item_hangupStatus.setVisibility(View.GONE);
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
		TextView item_hangupStatus;
	}

}
