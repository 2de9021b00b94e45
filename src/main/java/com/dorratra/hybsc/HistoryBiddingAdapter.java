/*
 * Binds a JSONArray of cargo-source records to history_bidding_item rows. Each row shows the id,
 * company, cargo with tonnage, start and end company names, the quote, the creation time and a
 * selected marker. The owning activity swaps in a new array through refreshData, which triggers a
 * redraw. getView recycles rows through a ViewHolder stored in each row's tag.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBiddingAdapter extends BaseAdapter
{
	/**
	 * Never null, because both the constructor and refreshData ignore a null argument and keep the
	 * current array.
	 */
	private JSONArray _data = new JSONArray();
	private HistoryBiddingListActivity _activity;
	@SuppressWarnings("unused")
	private int _indexShow = -1;
	/**
	 * Overwritten on every getView call, so it only refers to the holder of the row currently
	 * being bound.
	 */
	private ViewHolder _holder;

	public HistoryBiddingAdapter(HistoryBiddingListActivity activity,JSONArray data) 
	{
		_activity = activity;
		if(data != null)
		{
			_data = data;
		}
	}


	public void refreshData(JSONArray data)
	{
		if(data != null)
		{
			_data = data;
			this.notifyDataSetChanged();
		}
	}


	/**
	 * Unlike the one-argument version, this one notifies the list even when data is null,
	 * redrawing with the array it already holds.
	 */
	public void refreshData(JSONArray data,int index)
	{
		if(data!=null)
		{
			_data = data;
		}
		_indexShow = index;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) 
	{
		// Positions at or past the end return null instead of throwing.
		if(position < getCount())
		{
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		// A recycled row already carries its holder in its tag; a new row is inflated once and its
		// child views are looked up and cached.
		if(convertView != null)
		{
			_holder = (ViewHolder) convertView.getTag();
		}else
		{
			convertView = View.inflate(_activity, R.layout.history_bidding_item, null);
			_holder = new ViewHolder();
			_holder.item_baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.history_bidding_item_base);
			_holder.item_id = (TextView) convertView.findViewById(R.id.history_bidding_item_id);
			_holder.item_com = (TextView) convertView.findViewById(R.id.history_bidding_item_com);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.history_bidding_item_goods);
			_holder.item_from = (TextView) convertView.findViewById(R.id.history_bidding_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.history_bidding_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.history_bidding_item_time);
			_holder.item_price = (TextView) convertView.findViewById(R.id.history_bidding_item_price);
			_holder.item_selected = (ImageView) convertView.findViewById(R.id.history_bidding_item_selected);

			convertView.setTag(_holder);
		}
		// Visibility is reset on every bind because the row may be a recycled one.
		_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);
		try 
		{
			JSONObject jsonObject = getItem(position);
			
			String id = CommonUtils.getString(jsonObject, "id");
			_holder.item_id.setText(id);
			
			String companyName = CommonUtils.getString(jsonObject, "companyName");
			_holder.item_com.setText(companyName);

			String cargoName = CommonUtils.getString(jsonObject, "cargoName");
			String weightTon = CommonUtils.getString(jsonObject, "weightTon");
			// For example, cargoName "coal" and weightTon "30" display as "coal（30吨）", with
			// full-width parentheses.
			_holder.item_goods.setText(cargoName+"（"+weightTon+"吨）");

			String startCompanyName = CommonUtils.getString(jsonObject, "startCompanyName");
			_holder.item_from.setText(startCompanyName);

			String endCompanyName = CommonUtils.getString(jsonObject, "endCompanyName");
			_holder.item_to.setText(endCompanyName);


			// A missing or null quote leaves the price blank; otherwise a quote of 120.5 shows as
			// "¥ 120.5 元/吨".
			if(jsonObject.isNull("quote"))
			{
				_holder.item_price.setText("");
			}else
			{
				double quote = jsonObject.getDouble("quote");
				_holder.item_price.setText("¥ "+quote+" 元/吨");
			}
			// getLong and getInt throw when the key is absent or not numeric, and the catch then
			// skips the remaining assignments for this row.
			long createTime = jsonObject.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow3(createTime));
			// The marker is shown only when isSelect equals 1. An absent or null value, or any
			// other value, sets it to GONE explicitly, because a recycled row may still have it
			// visible.
			if(!jsonObject.isNull("isSelect"))
			{
				int isSelect = jsonObject.getInt("isSelect");
				if(isSelect == 1)
				{
					_holder.item_selected.setVisibility(View.VISIBLE);
				}else
				{
					_holder.item_selected.setVisibility(View.GONE);
				}
			}else
			{
				_holder.item_selected.setVisibility(View.GONE);
			}

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder
	{
		LinearLayout item_baseLinearLayout;
		TextView item_id;
		TextView item_com;
		TextView item_goods;
		TextView item_from;
		TextView item_to;
		TextView item_time;
		TextView item_price;
		ImageView item_selected;
	}

}
