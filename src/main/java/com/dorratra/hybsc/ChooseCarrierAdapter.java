/*
 * Binds a JSONArray of companies to list rows, showing each companyName with a checked or
 * unchecked image taken from the _selected flags. The refreshData overloads swap the data and
 * either reset the flags to all false, mark one index, or adopt a caller's array. The last keeps
 * that array by reference, so the caller's later edits show after the next notifyDataSetChanged.
 * getView reads _selected[position] directly, so the flags must be at least as long as the data.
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

public class ChooseCarrierAdapter extends BaseAdapter {

	private Context _context;
	private boolean[] _selected;
	private JSONArray _data = new JSONArray();
	/**
	 * Last index passed to refreshData(JSONArray, int); -1 means none.
	 */
	private int _indexShow = -1;

	/**
	 * With null data the list stays empty and _selected stays null.
	 */
	public ChooseCarrierAdapter(Context context, JSONArray data) {
		_context = context;
		if (data != null) {
			_data = data;
			initSelected();
		}
	}

	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			initSelected();
			notifyDataSetChanged();
		}
	}

	/**
	 * 按当前索引值刷新复选框
	 * 
	 * @param data
	 *            数据
	 * @param index
	 *            刷新的索引，用于标记
	 */
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
			initSelected();
		}
		_indexShow = index;
		if (_selected != null && _indexShow >= 0 && _indexShow < _selected.length) {
			_selected[_indexShow] = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * 按选中状态刷新复选框
	 * 
	 * @param data
	 *            数据
	 * @param selected
	 *            各项的选中状态
	 */
	public void refreshData(JSONArray data, boolean[] selected) {
		// The data is kept when null is passed, but selected is always taken, even when it is
		// null.
		if (data != null) {
			_data = data;
		}
		_selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions past the end give null instead of throwing.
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
		// Rows are recycled, and the holder stored as the view tag avoids repeated findViewById
		// calls; _holder is a single field reassigned for each row.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.choose_com_item, null);
			_holder = new ViewHolder();
			_holder.item_name = (TextView) convertView.findViewById(R.id.choose_com_item_name);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.choose_com_item_img);
			convertView.setTag(_holder);
		}
		try {
			String name = getItem(position).getString("companyName");// 公司名称
			_holder.item_name.setText(name);
			if (_selected[position]) {
				_holder.item_img.setImageResource(R.drawable.choose_ok);
			} else {
				_holder.item_img.setImageResource(R.drawable.choose_no);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Sizes the flags to the current data, all unselected.
	 */
	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	public void setSelected(boolean[] initSelected) {
		_selected = initSelected;
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag, then marks only position, which must be below the data length.
	 */
	public void setSelected(int position) {
		initSelected();
		_selected[position] = true;
		notifyDataSetChanged();
	}

	private ViewHolder _holder;

	private class ViewHolder {
		TextView item_name;
		ImageView item_img;
	}
}
