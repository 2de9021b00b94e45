/*
 * Feeds a list view from a JSON array of cargo records, showing each record's cargoName and a type
 * text built by looking up its cargoTypeId list in a goods-type table read once from InfoKeeper
 * under "GoodsTypeInfo". A boolean selection array drives the check image shown on each row in
 * delete mode. That array is rebuilt to the data length whenever non-null data is supplied or the
 * mode changes. Callers replace data with refreshData and switch modes with setDeleteMode.
 * setSelected only takes effect while delete mode is on.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.InfoKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsNameListAdapter extends BaseAdapter {

	public final static int State_ok = 0;
	public final static int State_removed = 1;
	
	/**
	 * Starts as an empty array so getCount is 0 when the constructor gets null data; _selected
	 * then stays null until refreshData or setDeleteMode builds it.
	 */
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	private boolean[] _selected;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ViewHolder _holder;
	private boolean _deleteMode = false;
	private Context _context;

	/**
	 * Parsed goods-type table, loaded lazily on the first lookup that finds stored data and then
	 * kept for the adapter's lifetime.
	 */
	private JSONArray goodsTypeInfo = null;
	
	
	public MyGoodsNameListAdapter(Context context, JSONArray data) {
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
	 * Unlike the one-argument form, this notifies the list even when data is null, so an index
	 * change alone still triggers a redraw.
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
		// Positions at or past the end return null instead of throwing.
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
		// A recycled row carries its holder in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.my_goodsname_list_item, null);
			
			_holder = new ViewHolder();
			
			_holder.item_name = (TextView) convertView.findViewById(R.id.my_goodsname_item_name);
			_holder.item_type = (TextView) convertView.findViewById(R.id.my_goodsname_item_type);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.my_goodsname_item_img);
			
			convertView.setTag(_holder);
		}
		
		// Visibility is set on every bind because a recycled row may still carry the other mode's
		// setting.
		if (_deleteMode) {
			_holder.item_img.setVisibility(View.VISIBLE);
		} else {
			_holder.item_img.setVisibility(View.GONE);
		}
		
		try {
			JSONObject item = getItem(position);
			
			
			//货物名称
			String cargoName = item.getString("cargoName");
			_holder.item_name.setText(cargoName);
			//货物类型
			String cargoTypeId = item.getString("cargoTypeId");//货物类型ID
			// The ID field may hold several comma-separated IDs, which this call turns into a list
			// of names.
			String cargoType = getGoodsTypeShowByIds(cargoTypeId);
			_holder.item_type.setText(cargoType);
			
			if (_deleteMode) {
				// Reads the flag for this position from whichever array was set last: the
				// adapter's own from initSelected, or the caller's from setSelected.
				if (_selected[position]) {
					_holder.item_img.setImageResource(R.drawable.choose_ok);
				} else {
					_holder.item_img.setImageResource(R.drawable.choose_no);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Only a real mode change clears the selection and redraws; passing the current mode leaves
	 * everything as is.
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
	 * Keeps the caller's array itself, so the caller's later toggles show at the next redraw.
	 */
	public void setSelected(boolean[] selected) {
		if (_deleteMode) {
			_selected = selected;
			
			notifyDataSetChanged();
		}
	}


	private class ViewHolder {
		TextView item_name;
		TextView item_type;
		ImageView item_img;
	}
	
	/**
	 * Trims one leading and one trailing comma, splits on commas, and for each ID appends the name
	 * of every matching table entry plus a full-width comma. Example: ",3,7," with entries 3→A and
	 * 7→B gives "A，B"; an unmatched ID adds nothing. Any JSONException yields "".
	 */
	private String getGoodsTypeShowByIds(String ids) {
		String skillIds = "";
		try {
			if(goodsTypeInfo == null) {
				String goodsType = InfoKeeper.getData("GoodsTypeInfo");
	    		if(goodsType != null) {
	    			// Before the table is cached, a missing stored table or an empty or "null" ID
	    			// string returns "" without parsing anything.
	    			if(ids != null && !"".equals(ids) && !"null".equals(ids)) {
	    				goodsTypeInfo = new JSONArray(goodsType);
	    			} else {
	    				return skillIds;
	    			}
	    		} else {
	    			return skillIds;
	    		}
			}
			
			if(ids.startsWith(",")) {
				ids = ids.substring(1, ids.length());
			}
			
			if(ids.endsWith(",")) {
				ids = ids.substring(0, ids.length()-1);
			}
			
			String[] idArr = ids.split(",");
			
			for (int i = 0; i < idArr.length; i++) {
				for (int j = 0; j < goodsTypeInfo.length(); j++) {
					JSONObject jsonObject = goodsTypeInfo.getJSONObject(j);
					String id = jsonObject.getString("id");
					if(id.equals(idArr[i])) {
						String name = jsonObject.getString("name");
						skillIds += name + "，";
					}
				}
			}
			// Removes the single trailing "，" separator when at least one name matched.
			int l = skillIds.length();
			if(l>0) {
				skillIds = skillIds.substring(0, l-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			skillIds = "";
		}
		
		return skillIds;
	}
}
