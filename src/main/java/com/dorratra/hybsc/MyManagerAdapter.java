/*
 * Binds administrator records from a JSON array to list rows showing username, responName and
 * mobile, with a check image per row in delete mode. A selection array sized to the data is
 * rebuilt on each non-null data refresh and on each mode switch. setSelected lets the owning
 * screen replace that array while delete mode is on. MyManagerActivity toggles entries and pushes
 * them in through that call.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyManagerAdapter extends BaseAdapter {

	public final static int State_ok = 0;
	public final static int State_removed = 1;
	
	/**
	 * An empty default means no rows when the constructor gets null; _selected then stays null
	 * until refreshData or setDeleteMode builds it.
	 */
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	private boolean[] _selected;
	/**
	 * Overwritten on every getView call, so it only holds the row currently being bound.
	 */
	private ViewHolder _holder;
	private boolean _deleteMode = false;
	private Context _context;

	public MyManagerAdapter(Context context, JSONArray data) {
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
	 * Notifies even when data is null, so an index change alone still redraws the list.
	 */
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
		// Positions at or past the count return null instead of throwing.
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
		// A recycled row carries its holder in its tag, so views are looked up once per inflated
		// row.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.my_manager_item, null);
			
			_holder = new ViewHolder();
			
			_holder.item_account = (TextView) convertView.findViewById(R.id.my_manager_item_account);
			_holder.item_name = (TextView) convertView.findViewById(R.id.my_manager_item_name);
			_holder.item_phone = (TextView) convertView.findViewById(R.id.my_manager_item_phone);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.my_manager_item_img);
			
			convertView.setTag(_holder);
		}
		
		try {
			JSONObject item = getItem(position);
			
			String account = CommonUtils.getString(item, "username");
			_holder.item_account.setText(account);
			String name = CommonUtils.getString(item, "responName");
			_holder.item_name.setText(name);
			// A missing "mobile" key throws here, and the catch below then skips the phone text
			// and check image for this row.
			String phone = item.getString("mobile");
			_holder.item_phone.setText(phone);
			
			// Visibility is set on each bind in both branches, because recycled rows may come from
			// the other mode.
			if (_deleteMode) {
				_holder.item_img.setVisibility(View.VISIBLE);
				
				// Reads from whichever array was set last: the adapter's own from initSelected, or
				// the caller's from setSelected.
				if (_selected[position]) {
					_holder.item_img.setImageResource(R.drawable.choose_ok);
				} else {
					_holder.item_img.setImageResource(R.drawable.choose_no);
				}
			} else {
				_holder.item_img.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Switching modes discards any selection; passing the current mode does nothing.
	 */
	public void setDeleteMode(boolean deleteMode) {
		if (deleteMode != _deleteMode) {
			_deleteMode = deleteMode;
			
			initSelected(); //clear selected when switch deleteMode
			
			notifyDataSetChanged();
		}
	}
	
	private void initSelected() {
		_selected = new boolean[_data.length()];
		
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}
	
	/**
	 * Keeps the caller's array rather than a copy, so the caller's later toggles appear on the
	 * next redraw.
	 */
	public void setSelected(boolean[] selected) {
		if (_deleteMode) {
			_selected = selected;
			
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		TextView item_account;
		TextView item_name;
		TextView item_phone;
		ImageView item_img;
	}
}
