/*
 * Binds each route JSON object from the array it is given to a row showing origin city,
 * destination city and matched count, with a check image shown only in delete mode. The activity
 * owns the data and selection arrays and passes new references through refreshData and
 * setSelected. Clicking a row's state icon calls back the activity's stateChange with that row's
 * position.
 */
package com.dorratra.hybsc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoPairGoodsAdapter extends BaseAdapter {

	public static final int State_ok = 0;
	public static final int State_removed = 1;
	private AutoPairGoodsActivity _activity;
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	private boolean _deleteMode = false;
	private boolean[] _selected;
	/**
	 * Reassigned on every getView call, so it always holds the holder of the row being bound.
	 */
	private ViewHolder _holder;

	public AutoPairGoodsAdapter(AutoPairGoodsActivity activity, JSONArray data) {
		_activity = activity;
		if (data != null) {
			_data = data;
			initSelected();
		}
	}

	/**
	 * A null array is ignored and the previous one kept; otherwise the selection is reset to the
	 * new length.
	 */
	public void refreshData(JSONArray data) {
		if (data != null) {
			_data = data;
			initSelected();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The index is stored and the list redrawn even when data is null.
	 */
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			_data = data;
			initSelected();
		}
		_indexShow = index;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions at or beyond the count, and rows that are not objects, yield null.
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
			convertView = View.inflate(_activity, R.layout.auto_pair_goods_item, null);
			_holder = new ViewHolder();

			_holder.item_from = (TextView) convertView.findViewById(R.id.auto_pair_goods_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.auto_pair_goods_item_to);
			_holder.item_num = (TextView) convertView.findViewById(R.id.auto_pair_goods_item_num);
			_holder.item_img = (ImageView) convertView.findViewById(R.id.auto_pair_goods_item_img);
			_holder.item_state = (ImageView) convertView.findViewById(R.id.auto_pair_goods_item_state);

			convertView.setTag(_holder);
		}
		// Visibility is set on every bind because a recycled row may still carry the other mode's
		// state.
		if (_deleteMode) {
			_holder.item_img.setVisibility(View.VISIBLE);
		} else {
			_holder.item_img.setVisibility(View.GONE);
		}
		try {
			JSONObject item = getItem(position);
			String from = item.getString("fromCity");
			_holder.item_from.setText(from);
			String to = item.getString("toCity");
			_holder.item_to.setText(to);
			String pickNum = "" + item.getInt("pickNum");
			_holder.item_num.setText(pickNum);

			if (_deleteMode) {
				// _selected is indexed by row position, so it needs at least getCount entries; the
				// activity sizes it from the same data.
				if (_selected[position]) {
					_holder.item_img.setImageResource(R.drawable.choose_ok);
				} else {
					_holder.item_img.setImageResource(R.drawable.choose_no);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new listener is attached on each bind, so a recycled row reports its current position.
		_holder.item_state.setOnClickListener(new stateListener(position));
		return convertView;
	}

	private class ViewHolder {
		TextView item_from;
		TextView item_to;
		TextView item_num;
		ImageView item_img;
		ImageView item_state;
	}

	public void setDeleteMode(boolean deleteMode) {
		// Acts only on a real change, then clears the selection and redraws.
		if (deleteMode != _deleteMode) {
			_deleteMode = deleteMode;
			initSelected();
			this.notifyDataSetChanged();
		}
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	/**
	 * Outside delete mode the array is ignored. Inside it, the activity's array reference itself
	 * is kept.
	 */
	public void setSelected(boolean[] selected) {
		if (_deleteMode) {
			_selected = selected;
			this.notifyDataSetChanged();
		}
	}

	class stateListener implements View.OnClickListener {
		private int position;

		stateListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			_activity.stateChange(position);
		}
	}
}
