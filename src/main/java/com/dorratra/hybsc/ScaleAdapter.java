/*
 * Feeds a ListView from a JSON array of objects, one row per element, showing each object's "name"
 * beside a tick or cross image chosen from a parallel boolean array. Replacing the data through
 * either refreshData resets every flag to false. setSelected swaps in a flag array the caller
 * supplies. getView reads that array by row position, so its length must stay at least the data
 * length.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScaleAdapter extends BaseAdapter
{
	private JSONArray _data = new JSONArray();
	private Context _context;
	private int _indexShow = -1;
	/**
	 * Indexed by row position. initSelected sizes it to the data length; setSelected stores the
	 * caller's array as given.
	 */
	private boolean[] _selected;
	/**
	 * Holds only the holder of the row being bound in the current getView call, and is overwritten
	 * on the next call.
	 */
	private ViewHolder _holder;
	
	public ScaleAdapter(Context context, JSONArray data)
	{
		this._context = context;
		if(data != null)
		{
			this._data = data;
			initSelected();
		}
	}
	
	public void refreshData(JSONArray data)
	{
		if(data != null)
		{
			this._data = data;
			initSelected();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike the one-argument form, this notifies even when data is null, so a new _indexShow
	 * alone still triggers a redraw.
	 */
	public void refreshData(JSONArray data, int index)
	{
		if(data != null)
		{
			this._data = data;
			initSelected();
		}
		this._indexShow = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return this._data.length();
	}
	
	@Override
	public JSONObject getItem(int position)
	{
		if(position < this.getCount())
		{
			try
			{
				return this._data.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView != null)
		{
			// A recycled row carries the ViewHolder that was attached as its tag when it was first
			// inflated below.
			_holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = View.inflate(_context, R.layout.truck_type_choose_item, null);
			_holder = new ViewHolder();
			_holder.item_title = (TextView) convertView.findViewById(R.id.truck_type_choose_item_title);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.truck_type_choose_item_img);
			convertView.setTag(_holder);
		}
		
		// A true flag shows the tick image and a false flag the cross, and the flag is set on
		// every bind because rows are recycled.
		if(_selected[position])
		{
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		}
		else
		{
			_holder.item_img.setImageResource(R.drawable.choose_no);
		}
		
		try
		{
			// A missing "name" key throws a JSONException that is caught below, so the recycled
			// row keeps its old title.
			String name = getItem(position).getString("name");
			_holder.item_title.setText(name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void initSelected()
	{
		// Sized from the current data so that flag positions line up with rows.
		_selected =  new boolean[_data.length()];
		for (int i = 0; i <_selected.length; i++)
		{
			_selected[i] = false;
		}
	}
	
	public void setSelected(boolean[] selected)
	{
		this._selected = selected;
		notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		TextView item_title;
		ImageView item_img;
	}
}
