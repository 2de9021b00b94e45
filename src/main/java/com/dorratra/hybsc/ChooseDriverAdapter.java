/*
 * Binds a JSON array of driver records to list rows that show each driver's name and mobile
 * number, plus a chosen or not-chosen image. A boolean array parallel to the data records which
 * rows are chosen. That array is rebuilt all-false whenever non-null data is supplied, so any data
 * refresh clears earlier choices. Callers either hand over a whole selection array or pick one
 * position, and either way the list is redrawn.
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

public class ChooseDriverAdapter extends BaseAdapter {

	private Context _context;
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;

	/**
	 * One flag per row of _data, indexed by list position; getView reads it to pick the image.
	 */
	private boolean[] _selected;
	
	private ViewHolder _holder;

	public ChooseDriverAdapter(Context context, JSONArray data) {
		_context = context;
		if (data != null) {
			_data = data;
			initSelected();
		}
	}

	// 刷新数据并重画列表
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			initSelected();
			notifyDataSetChanged();
		}
	}

	// 刷新数据，设置显隐后重画列表
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
			initSelected();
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
		// Returns null when position is at or past the end, or when the element is not a JSON
		// object.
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
			// A recycled row already carries its holder in its tag, so its child views are not
			// looked up again.
			_holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(_context,R.layout.choose_driver_item, null);
			
			_holder = new ViewHolder();
			_holder.item_name = (TextView) view.findViewById(R.id.choose_driver_item_name);
			_holder.item_phone = (TextView) view.findViewById(R.id.choose_driver_item_phone);
			_holder.item_img = (ImageView) view.findViewById(R.id.choose_driver_item_img);

			view.setTag(_holder);
		}

		try {
			JSONObject item = getItem(position);
			
			//司机名字
			String name = item.getString("realName");
			_holder.item_name.setText(name);
			
			//联系电话
			String phone = item.getString("mobile");
			_holder.item_phone.setText(phone);
			
			if (_selected[position]) {
				_holder.item_img.setImageResource(R.drawable.choose_ok);
			} else {
				_holder.item_img.setImageResource(R.drawable.choose_no);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}
	
	private class ViewHolder {
		TextView item_name;
		TextView item_phone;
		ImageView item_img;
	}

	
	/**
	 * Sizes the flags to the current data length; a new Java boolean array is already all false,
	 * so the loop only writes false again.
	 */
	private void initSelected() {
		_selected = new boolean[_data.length()]; 
		for (int i=0;i<_selected.length;i++) {
			_selected[i] = false;
			}
	}
	
	public void setSelected (boolean[] sel) {
		_selected = sel;
		notifyDataSetChanged();
	}

	/**
	 * Single choice: every flag is cleared before the one at position is set, e.g. picking 2 of 5
	 * rows gives false, false, true, false, false; position must be below the data length.
	 */
	public void setSelected (int position) {
		initSelected();
		_selected[position] = true;
		notifyDataSetChanged();
	}
}
