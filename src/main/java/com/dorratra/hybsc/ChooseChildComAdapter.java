/*
 * Binds company rows held in a JSONArray to list items, showing the contact name, company name,
 * phone, a composed address and a checked or unchecked image per row. Row state lives in a boolean
 * array indexed like the data, which callers either replace through setSelected or
 * refreshData(data, selected) or let the adapter reset to all unchecked.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseChildComAdapter extends BaseAdapter
{
	public static final int		State_ok		= 0;
	public static final int		State_removed	= 1;

	private Context				_context;
	private JSONArray			_data			= new JSONArray();
	private JSONObject			_selfCompany	= null;
	private boolean[]			_selected;
	private int					_indexShow		= -1;
	private ViewHolder			_holder;

	/**
	 * Keeps the caller's array itself, so rows the caller appends later show up after
	 * notifyDataSetChanged.
	 */
	public ChooseChildComAdapter(Context context, JSONArray data)
	{
		_context = context;
		if (data != null)
		{
			_data = data;
			initSelected();
		}
	}

	/**
	 * Resets every row to unchecked; a null array leaves data and view unchanged.
	 */
	public void refreshData(JSONArray data)
	{
		if (data != null)
		{
			_data = data;
			initSelected();
			this.notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, int index)
	{
		if (data != null)
		{
			_data = data;
			initSelected();
		}
		_indexShow = index;

		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's flags as they are; they must be at least as long as getCount, since
	 * getView indexes them by position.
	 */
	public void refreshData(JSONArray data, boolean[] selected)
	{
		if (data != null)
		{
			_data = data;
		}
		_selected = selected;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// One extra row is counted when _selfCompany is set.
		return _selfCompany == null ? _data.length() : _data.length() + 1;
	}

	@Override
	public JSONObject getItem(int position)
	{
		// Returns null past the count or if the entry isn't an object; getView then passes that
		// null on to CommonUtils.getString.
		if (position < getCount())
		{
			try
			{
				return _data.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the holder stored on a recycled view, otherwise inflates the item layout once and
		// caches its five child views in the view's tag.
		if (convertView != null)
			_holder = (ViewHolder) convertView.getTag();
		else
		{
			convertView = View.inflate(_context,
					R.layout.choose_child_company_item, null);

			_holder = new ViewHolder();
			_holder.item_name = (TextView) convertView
					.findViewById(R.id.choose_child_company_item_name);
			_holder.item_com = (TextView) convertView
					.findViewById(R.id.choose_child_company_item_com);
			_holder.item_addr = (TextView) convertView
					.findViewById(R.id.choose_child_company_item_addr);
			_holder.item_phone = (TextView) convertView
					.findViewById(R.id.choose_child_company_item_phone);
			_holder.item_img = (ImageView) convertView
					.findViewById(R.id.choose_child_company_item_img);
			convertView.setTag(_holder);
		}

		JSONObject item = getItem(position);

		String companyName = CommonUtils.getString(item, "companyName");
		_holder.item_com.setText(companyName);

		String responName = CommonUtils.getString(item, "responName");
		_holder.item_name.setText(responName);

		String mobile = CommonUtils.getString(item, "mobile");
		_holder.item_phone.setText(mobile);

		String province = CommonUtils.getString(item, "province");
		String city = CommonUtils.getString(item, "city");
		String district = CommonUtils.getString(item, "district");
		String address = CommonUtils.getString(item, "address");
		// The four address parts are combined by AddressUtils.addressShow into the single text
		// shown in the address field.
		String addr = AddressUtils.addressShow(province, city, district,
				address);
		_holder.item_addr.setText(addr);

		// position indexes _selected directly, so the flag array must cover every row.
		if (_selected[position])
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		else
			_holder.item_img.setImageResource(R.drawable.choose_no);

		return convertView;
	}

	private class ViewHolder
	{
		TextView		item_name;
		TextView		item_com;
		TextView		item_addr;
		TextView		item_phone;
		ImageView		item_img;
	}

	/**
	 * Runs on construction and on each data refresh, giving one unchecked flag per data row.
	 */
	private void initSelected()
	{
		_selected = new boolean[_data.length()];

		for (int i = 0; i < _selected.length; i++)
		{
			_selected[i] = false;
		}
	}

	public void setSelected(boolean[] selected)
	{
		_selected = selected;
		this.notifyDataSetChanged();
	}
}
