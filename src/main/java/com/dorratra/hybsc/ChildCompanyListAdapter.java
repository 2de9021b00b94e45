/*
 * Adapter for the subsidiary company list that draws each JSON object in its array as a
 * my_company_list_item row with company, contact name, phone and a combined address. It also keeps
 * a delete mode with one selection flag per row, and in that mode each row shows a check image
 * chosen from _selected. The flag array is rebuilt whenever the data array or the mode changes, so
 * its length follows the current _data. Callers can replace it only while delete mode is on.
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

/**
 * @ClassName: ChildCompanyListAdapter
 * @Description: 列表显示内容
 */
public class ChildCompanyListAdapter extends BaseAdapter {

	public static final int State_ok = 0;
	public static final int State_removed = 1;

	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	private boolean _deleteMode = false;

	private ViewHolder _holder;
	private Context _context;
	/**
	 * One flag per element of _data; getView indexes it by row position, so its length must be at
	 * least getCount.
	 */
	private boolean[] _selected;// 删除-选择标志

	public ChildCompanyListAdapter(Context context, JSONArray data) {
		_context = context;
		if (data != null) {
			this._data = data;
			initSelected();
		}
	}

	/**
	 * A null array is ignored; otherwise every selection flag is cleared along with the swap.
	 */
	public void refreshData(JSONArray _data) {
		if (_data != null) {
			this._data = _data;
			initSelected();
			notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray _data, int index) {
		if (_data != null) {
			this._data = _data;
			initSelected();
		}
		// The index is stored and a redraw requested even when the array is null.
		this._indexShow = index;
		notifyDataSetChanged();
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
			// A recycled row already carries its ViewHolder as the tag, so child views are looked
			// up only on first inflate.
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.my_company_list_item, null);
			_holder = new ViewHolder();

			_holder.item_name = (TextView) convertView.findViewById(R.id.my_company_item_name);
			_holder.item_com = (TextView) convertView.findViewById(R.id.my_company_item_com);
			_holder.item_addr = (TextView) convertView.findViewById(R.id.my_company_item_addr);
			_holder.item_phone = (TextView) convertView.findViewById(R.id.my_company_item_phone);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.my_company_item_img);
			convertView.setTag(_holder);
		}
		// The check image is shown only in delete mode; outside it the image is hidden and its
		// picture is left as it was.
		if (_deleteMode) {
			_holder.item_img.setVisibility(View.VISIBLE);
		} else {
			_holder.item_img.setVisibility(View.GONE);
		}

		JSONObject item = getItem(position);

		// 所属公司
		String companyName = CommonUtils.getString(item, "companyName");
		_holder.item_com.setText(companyName);

		// 负责人姓名
		String responName = CommonUtils.getString(item, "responName");
		_holder.item_name.setText(responName);
		// 联系方式
		String mobile = CommonUtils.getString(item, "mobile");
		_holder.item_phone.setText(mobile);
		// 地址信息
		String province = CommonUtils.getString(item, "province");
		String city = CommonUtils.getString(item, "city");
		String district = CommonUtils.getString(item, "district");
		String address = CommonUtils.getString(item, "address");
		// Province, city, district and address are joined into one line by
		// AddressUtils.addressShow.
		String addr = AddressUtils.addressShow(province, city, district, address);
		_holder.item_addr.setText(addr);

		if (_deleteMode) {
			if (_selected[position]) {
				_holder.item_img.setImageResource(R.drawable.choose_ok);
			} else {
				_holder.item_img.setImageResource(R.drawable.choose_no);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView item_com;// 所属公司
		TextView item_name;// 负责人姓名
		TextView item_addr;// 地址
		TextView item_phone;// 联系方式

		ImageView item_img;// 选择框
	}

	// ///////////////////////////////////////////////////////////////
	// 是否删除模式
	// ///////////////////////////////////////////////////////////////
	public void setDeleteMode(boolean deleteMode) {
		// Switching mode clears all selections; setting the same mode again changes nothing.
		if (deleteMode != this._deleteMode) {
			this._deleteMode = deleteMode;
			initSelected();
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
	 * Ignored outside delete mode; the given array is used as passed, so it needs one entry per
	 * row.
	 */
	public void setSelected(boolean[] _selected) {
		if (_deleteMode) {
			this._selected = _selected;
			notifyDataSetChanged();
		}
	}
	// ///////////////////////////////////////////////////////////////
}
