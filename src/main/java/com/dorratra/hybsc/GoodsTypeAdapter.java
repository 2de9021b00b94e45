/*
 * List adapter for cargo type choices held in a JSONArray, drawing each row's name, optional
 * details and a checked or unchecked image. Selection is kept in a boolean array parallel to the
 * data and sized in initSelected; the three-argument constructor preselects rows from a
 * comma-separated id list. Callers change the selection with refreshSelect for multi-select
 * toggling, or with onlySelect and refreshOnlySelect for single selection, and read the chosen
 * items back with getSelectInfo.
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

public class GoodsTypeAdapter extends BaseAdapter {

	private Context _context;
	private JSONArray _data = new JSONArray();
	private ViewHolder _holder;
	/**
	 * Parallel to _data by index, and sized from it in initSelected.
	 */
	private boolean[] _selected = null;

	public GoodsTypeAdapter(Context context, JSONArray data) {
		this._context = context;
		if (data != null) {
			_data = data;
		}
		initSelected();
	}

	public GoodsTypeAdapter(Context context, JSONArray data, String cargoTypeIds) {
		this._context = context;
		if (data != null) {
			_data = data;
		}
		initSelected();
		// Strips one leading and one trailing comma, so ",3,7," becomes "3,7" and splits into ids
		// 3 and 7. Each id marks the first row whose "id" matches, and ids with no match are
		// ignored.
		if (cargoTypeIds.startsWith(",")) {
			cargoTypeIds = cargoTypeIds.substring(1, cargoTypeIds.length());
		}
		if (cargoTypeIds.endsWith(",")) {
			cargoTypeIds = cargoTypeIds.substring(0, cargoTypeIds.length() - 1);
		}
		int length = cargoTypeIds.length();
		try {
			if (length > 0) {
				String[] split = cargoTypeIds.split(",");
				for (int k = 0; k < split.length; k++) {
					for (int i = 0; i < _data.length(); i++) {
						JSONObject item = _data.getJSONObject(i);
						String id = item.getString("id");
						if (id.equals(split[k])) {
							_selected[i] = true;
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.goods_type_choose_item, null);
			_holder = new ViewHolder();
			_holder.item_title = (TextView) convertView.findViewById(R.id.goods_type_choose_item_title);
			_holder.item_desc = (TextView) convertView.findViewById(R.id.goods_type_choose_item_desc);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.goods_type_choose_item_img);

			convertView.setTag(_holder);
		}
		// Holders are reused with convertView, so the image is set on every call in both branches
		// to clear a recycled row's old state.
		if (_selected[position]) {
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		} else {
			_holder.item_img.setImageResource(R.drawable.choose_no);
		}

		try {
			JSONObject item = getItem(position);
			String name = item.getString("name");
			_holder.item_title.setText(name);
			// optString yields an empty string when details are absent, while name is required.
			String desc = item.optString("details");
			_holder.item_desc.setText(desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	public void refreshSelect(int position) {
		_selected[position] = !_selected[position];
		notifyDataSetChanged();
	}

	public void onlySelect(int position) {
		initSelected();
		_selected[position] = true;
		notifyDataSetChanged();
	}

	/**
	 * Toggles one row while clearing all the others: a selected row becomes unselected, and an
	 * unselected one becomes the only selection.
	 */
	public void refreshOnlySelect(int position) {
		boolean before = !_selected[position];
		initSelected();
		_selected[position] = before;
		notifyDataSetChanged();
	}

	/**
	 * Returns the selected data objects in list order, and an empty array when nothing is
	 * selected.
	 */
	public JSONArray getSelectInfo() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < _selected.length; i++) {
				if (_selected[i]) {
					jsonArray.put(_data.get(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	private class ViewHolder {
		TextView item_title;
		TextView item_desc;
		ImageView item_img;
	}

}
