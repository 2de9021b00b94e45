/*
 * Binds a JSON array of truck types to list rows that show each item's "name" and a check image.
 * Selection is a boolean array indexed like the data; it is reset to all false whenever new data
 * arrives and can be replaced as a whole through setSelected, after which each redraw reads it.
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

public class TruckTypeAdapter extends BaseAdapter{
	private Context _context;
	/**
	 * A single holder field that every getView call reuses; it is only meaningful during that
	 * call.
	 */
	private ViewHolder _holder;
	private JSONArray _data = new JSONArray();
	/**
	 * It must be at least as long as _data, because getView indexes it by row position.
	 */
	private boolean[] _selected;
	private int _indexShow = -1;
	
	/**
	 * 构造方法
	 * @param context
	 * @param data
	 */
	public TruckTypeAdapter(Context context,JSONArray data){	
		this._context = context;
		if (data != null){
			this._data = data;
			this.initSelected();
		}
	}
	
	/**
	 * A null array is ignored and leaves the data, the selection and the display untouched.
	 */
	public void refreshData(JSONArray data){
		if (data != null){
			this._data = data;
			this.initSelected();
			this.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * Unlike the one-argument form, this stores index and redraws even when data is null.
	 */
	public void refreshData(JSONArray data,int index){
		if (data != null){
			this._data = data;
			this.initSelected();
		}
		this._indexShow = index;
		this.notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for a position past the end or when the entry is not a JSON object.
		if(position < this.getCount()){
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
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows carry their holder in the view tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.truck_type_choose_item, null);
			_holder = new ViewHolder();
			_holder.item_title = (TextView) convertView.findViewById(R.id.truck_type_choose_item_title);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.truck_type_choose_item_img);
			convertView.setTag(_holder);
		}
		
		if(this._selected[position]){
			_holder.item_img.setImageResource(R.drawable.choose_ok);
		}else{
			_holder.item_img.setImageResource(R.drawable.choose_no);
		}

		try {
			String name = this.getItem(position).getString("name");
			_holder.item_title.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView item_title;
		ImageView item_img;
	}

	/**
	 * 初始化选择数组
	 */
	private void initSelected(){
		this._selected = new boolean[this._data.length()];
		for(int i=0;i<this._selected.length;i++){
			_selected[i] = false;
		}
	}
	
	/**
	 * 设置选择
	 * @param selected
	 */
	public void setSelected(boolean[] selected){
		// Stores the caller's array itself, so changes the caller makes to it later appear after
		// the next redraw.
		this._selected = selected;
		this.notifyDataSetChanged();
	}
}
