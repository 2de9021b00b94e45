/*
 * Binds goods-source records to list rows that show origin and destination addresses, cargo name,
 * truck type name and creation time, with a checked image on at most one row. The checked row is
 * the single index _indexShow set by refreshData. A null data argument keeps the current rows, so
 * a click can move the check without reloading. Truck type names come from a JSON list stored
 * under "TruckTypeInfo" in InfoKeeper, parsed on first use and then cached in truckTypeInfo.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGoodsAdapter extends BaseAdapter {

	private Context _context;
	private JSONArray _data = new JSONArray();
	/**
	 * Position drawn with the checked image; -1 matches no row, so every row is drawn unchecked.
	 */
	private int _indexShow = -1;
	
	private ViewHolder _holder;

	// type
	private JSONArray truckTypeInfo = null;

	public ChooseGoodsAdapter(Context context, JSONArray data) {
		_context = context;
		if (data != null)
			_data = data;

	}

	// 刷新数据并重画列表
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			notifyDataSetChanged();
		}
	}

	// 刷新数据，设置显隐后重画列表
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
	public View getView(final int position, View view, ViewGroup parent) {
		if (view != null){
			_holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(_context,R.layout.choose_goods_item, null);
			
			_holder = new ViewHolder();
			_holder.item_from = (TextView) view.findViewById(R.id.choose_goods_item_from);
			_holder.item_to = (TextView) view.findViewById(R.id.choose_goods_item_to);
			_holder.item_goods = (TextView) view.findViewById(R.id.choose_goods_item_goods);
			_holder.item_truck = (TextView) view.findViewById(R.id.choose_goods_item_truck);
			_holder.item_time = (TextView) view.findViewById(R.id.choose_goods_item_time);
			_holder.item_img = (ImageView) view.findViewById(R.id.choose_goods_item_img);

			view.setTag(_holder);
		}
		// The image is set on every bind because a recycled row may still show the previous row's
		// state.
		if (position == _indexShow) {
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		} else {
			_holder.item_img.setImageResource(R.drawable.choose_no);
		}
		// Text is blanked before parsing because a missing key throws partway through the try
		// block. Without this, a recycled row would keep the earlier row's text in the fields not
		// yet reached.
		_holder.item_from.setText("");
		_holder.item_to.setText("");
		_holder.item_goods.setText("");
		_holder.item_truck.setText("");
		_holder.item_time.setText("");
		try {
			JSONObject item = getItem(position);
			
			//from
			String provinceFrom = item.getString("provinceFrom");
			String cityFrom = item.getString("cityFrom");
			String districtFrom = item.getString("districtFrom");
			String from = AddressUtils.addressShow_cd(provinceFrom, cityFrom, districtFrom);
			_holder.item_from.setText(from);
			
			//to
			String provinceTo = item.getString("provinceTo");
			String cityTo = item.getString("cityTo");
			String districtTo = item.getString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			_holder.item_to.setText(to);
			
			//goods
			String goods = item.getString("cargoName");
			_holder.item_goods.setText(goods);
			
			//truck type
			String carTypeId = item.getString("carTypeId");
			_holder.item_truck.setText(getTruckTypeShowById(carTypeId));
			
			//createTime
			long time = item.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow2(time));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Scans for the first entry whose "id" equals carTypeId and returns its "name". It returns an
	 * empty string when the stored data is absent, when no id matches, or when parsing fails. When
	 * nothing is stored, the cache stays null and the lookup is tried again on the next call.
	 */
	private String getTruckTypeShowById(String carTypeId){
		String showStr = "";
		try {
			if (truckTypeInfo == null) {
				String data = InfoKeeper.getData("TruckTypeInfo");
				if (data == null) {
					return showStr;
				}
				truckTypeInfo = new JSONArray(data);
			}
			for (int i = 0; i < truckTypeInfo.length(); i++) {
				JSONObject jsonObject = truckTypeInfo.getJSONObject(i);
				String id = jsonObject.getString("id");
				if (id.equals(carTypeId)) {
					showStr = jsonObject.getString("name");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return showStr;
	}
	

	
	private class ViewHolder {
		TextView item_from;
		TextView item_to;
		TextView item_goods;
		TextView item_truck;
		TextView item_time;
		ImageView item_img;
	}
}
