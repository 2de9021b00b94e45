/*
 * Adapts a JSONArray of company objects for a list. Each row shows the company name, the
 * responsible person, the mobile number and an address built by AddressUtils. Rows reuse views
 * through a ViewHolder stored in the view's tag. In delete mode each row also shows a chosen or
 * not-chosen image, read from _selected. _selected is rebuilt as all false whenever the data is
 * replaced or the mode changes.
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

public class FriendCompanyListAdapter extends BaseAdapter {
	public final static int State_ok=0;
	public final static int State_removed=1;
	
	private JSONArray _data = new JSONArray();
	/**
	 * One flag per row, indexed by position. getView reads it in delete mode, so its length must
	 * be at least getCount().
	 */
	private boolean _selected[];
	private int _indexShow = -1;
	private boolean _deleteMode=false;
	private Context _context;
	private ViewHolder _holder;

	private class ViewHolder {
		TextView item_addr;
		TextView item_com;
		TextView item_name;
		TextView item_phone;
		ImageView item_img;
	}

	/**
	 * When data is null, the adapter keeps its empty array and _selected stays unset.
	 */
	public FriendCompanyListAdapter(Context context, JSONArray data) {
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
	 * _indexShow and the redraw are applied even when data is null. In that case the old rows and
	 * selections are kept.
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
		// Returns null when the position is past the end or the element is not a JSON object.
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
		// A recycled row already holds its ViewHolder in its tag. A new row is inflated and tagged
		// once. _holder is a shared field overwritten on every call.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.my_company_list_item,
					null);
			_holder = new ViewHolder();
			_holder.item_name = (TextView) convertView
					.findViewById(R.id.my_company_item_name);
			_holder.item_com = (TextView) convertView
					.findViewById(R.id.my_company_item_com);
			_holder.item_addr = (TextView) convertView
					.findViewById(R.id.my_company_item_addr);
			_holder.item_phone = (TextView) convertView
					.findViewById(R.id.my_company_item_phone);
			_holder.item_img = (ImageView) convertView
					.findViewById(R.id.my_company_item_img);
			convertView.setTag(_holder);
		}
		if(_deleteMode){
			_holder.item_img.setVisibility(View.VISIBLE);
		}else{
			_holder.item_img.setVisibility(View.GONE);
		}
		JSONObject item=getItem(position);
		String com=CommonUtils.getString(item, "companyName");
		_holder.item_com.setText(com);
		String responName=CommonUtils.getString(item, "responName");
		_holder.item_name.setText(responName);
		String mobile=CommonUtils.getString(item, "mobile");
		_holder.item_phone.setText(mobile);
		String province=CommonUtils.getString(item, "province");
		String city=CommonUtils.getString(item, "city");
		String district=CommonUtils.getString(item, "district");
		String address=CommonUtils.getString(item, "address");
		String addr=AddressUtils.addressShow(province, city, district, address);
		_holder.item_addr.setText(addr);
		// The selection image is updated only in delete mode. Outside it the image view is hidden,
		// so its stale image is never seen.
		if(_deleteMode){
			if(_selected[position]){
				_holder.item_img.setImageResource(R.drawable.choose_ok);
			}else{
				_holder.item_img.setImageResource(R.drawable.choose_no);
			}
		}
		return convertView;
	}
	
	public void setDeleteMode(boolean deleteMode){
		// Calling with the current mode does nothing. Switching either way clears all selections.
		if(deleteMode!=_deleteMode){
			_deleteMode=deleteMode;
			initSelected();
			notifyDataSetChanged();
		}
	}
	
	private void initSelected() {
		_selected=new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i]=false;
		}
	}
	
	/**
	 * Ignored outside delete mode. The array is stored as given, so its length must cover every
	 * row shown.
	 */
	public void setSelected(boolean selected[]){
		if(_deleteMode){
			_selected=selected;
			notifyDataSetChanged();
		}
	}
}
