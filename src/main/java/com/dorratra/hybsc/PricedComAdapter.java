/*
 * Binds each quote JSON object to a row showing company, contact name, phone, vehicle count and
 * price. While _canOrder is true, each row shows a choose button that calls
 * PricedComActivity.choose_com with its position. Otherwise the buttons are hidden, and only rows
 * whose isSelect is 1 show the state icon. The activity swaps in new data and the flag through the
 * refreshData overloads.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricedComAdapter extends BaseAdapter {
	private PricedComActivity _activity;
	/**
	 * Defaults to an empty array so getCount works when the constructor gets null.
	 */
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	/**
	 * Shared across getView calls; only valid for the row currently being bound.
	 */
	private ViewHolder _holder;
	private boolean _canOrder = true;

	public PricedComAdapter(PricedComActivity context, JSONArray data,
			boolean canOrder) {
		this._activity = context;
		this._canOrder = canOrder;
		if (data != null) {
			_data = data;
		}
	}

	public void setCanOrder(boolean _canOrder) {
		this._canOrder = _canOrder;
		this.notifyDataSetChanged();
	}

	public void refreshData(JSONArray data) {
		// A null array is ignored, with no redraw.
		if (data != null) {
			_data = data;
			this.notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, boolean canOrder) {
		// _canOrder changes even when data is null, but then no redraw happens until the next
		// notify.
		this._canOrder = canOrder;
		if (data != null) {
			_data = data;
			this.notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
		}
		// The index is stored and a redraw happens even when data is null.
		this._indexShow = index;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for positions past the end, or when the entry is not a JSON object.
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

	/**
	 * Holds the position from bind time. getView creates a new one on each bind, so a recycled row
	 * never keeps its old position.
	 */
	class ChooseListener implements OnClickListener {
		private int position;

		ChooseListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			_activity.choose_com(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as a tag; only new rows inflate and look
		// up their views.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_activity, R.layout.priced_com_item, null);
			_holder = new ViewHolder();
			_holder.item_name = (TextView) convertView
					.findViewById(R.id.priced_com_item_name);
			_holder.item_phone = (TextView) convertView
					.findViewById(R.id.priced_com_item_phone);
			_holder.item_num = (TextView) convertView
					.findViewById(R.id.priced_com_item_num);
			_holder.item_price = (TextView) convertView
					.findViewById(R.id.priced_com_item_price);
			_holder.item_state = (ImageView) convertView
					.findViewById(R.id.priced_com_item_price_state);
			_holder.item_choose = (TextView) convertView
					.findViewById(R.id.priced_com_item_choose);
			_holder.item_com = (TextView) convertView
					.findViewById(R.id.priced_com_item_com);
			convertView.setTag(_holder);
		}
		JSONObject item = getItem(position);
		String companyName = CommonUtils.getString(item, "companyName");
		_holder.item_com.setText(companyName);
		String responName = CommonUtils.getString(item, "responName");
		_holder.item_name.setText(responName);
		String mobile = CommonUtils.getString(item, "mobile");
		_holder.item_phone.setText(mobile);
		String carsNum = CommonUtils.getString(item, "carsNum");
		// Appends a count suffix, e.g. carsNum "3" shows as "3辆".
		_holder.item_num.setText(carsNum + "辆");
		String quote = CommonUtils.getString(item, "quote");
		// Prefixes the currency sign, e.g. quote "1200" shows as "¥1200".
		_holder.item_price.setText("¥" + quote);
		if (_canOrder) {
			// Both views get a visibility in each branch, because a recycled row keeps whatever
			// visibility it last had.
			_holder.item_choose.setVisibility(View.VISIBLE);
			_holder.item_state.setVisibility(View.GONE);
			_holder.item_choose.setOnClickListener(new ChooseListener(position));
		} else {
			_holder.item_choose.setVisibility(View.GONE);
			_holder.item_state.setVisibility(View.GONE);
			try {
				// A missing isSelect throws here, leaving the state icon hidden.
				int isSelect = item.getInt("isSelect");
				if (isSelect == 1) {
					_holder.item_state.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView item_name;
		TextView item_phone;
		TextView item_num;
		TextView item_price;
		ImageView item_state;
		TextView item_choose;
		TextView item_com;
	}
}
