/*
 * Binds a JSON array of directional cargo postings to list rows, inflating the row layout only
 * when no recycled view is given and caching its text views in a holder kept as the view's tag.
 * getCount reports one row more than the array holds, and that extra last row is bound with its
 * content hidden. When show-only mode is off, each visible row's edit label gets a listener that
 * passes the row position back to the owning list activity's publishGoods_edit, which reads the
 * same position from its own array.
 */
package com.dorratra.hybsc;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDirectionalAdapter extends BaseAdapter {
	private PublishDirectionalListActivity _activity;
	private JSONArray _data = new JSONArray();
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder _holder;
	private int _indexShow = -1;
	/**
	 * When true, edit labels are drawn in a light colour and made unclickable, and no edit
	 * listener is attached.
	 */
	private boolean _onlyShowMode = false;

	private class ViewHolder {
		LinearLayout item_baseLinearLayout;
		TextView item_id;
		TextView item_com;
		TextView item_goods;
		TextView item_from;
		TextView item_to;
		TextView item_time;
		TextView item_edit;
	}

	/**
	 * A null array keeps the empty default, so getCount and getItem never run against null.
	 */
	public PublishDirectionalAdapter(PublishDirectionalListActivity activity,
			JSONArray data) {
		_activity = activity;
		if (null != data) {
			_data = data;
		}
	}

	/**
	 * A null array is ignored and no redraw happens.
	 */
	public void refreshData(JSONArray data) {
		if (null != data) {
			_data = data;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the one-argument overload, this redraws even when the array is null.
	 */
	public void refreshData(JSONArray data, int indexShow) {
		if (null != data) {
			_data = data;
		}
		_indexShow = indexShow;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row sits after the records: 3 records give 4 rows, and position 3 is the one
		// getView hides.
		return _data.length() + 1;
	}

	@Override
	public JSONObject getItem(int position) {
		// The extra last position also passes this check, but getJSONObject throws for an index
		// past the array's end, so null is returned after the trace is printed.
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

		// A recycled row already carries its holder in the tag, so no lookups are repeated.
		if (null != convertView) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LinearLayout.inflate(_activity,
					R.layout.publish_directional_item, null);
			_holder = new ViewHolder();
			_holder.item_baseLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.publish_directional_item_base);
			_holder.item_id = (TextView) convertView
					.findViewById(R.id.publish_directional_item_id);
			_holder.item_com = (TextView) convertView
					.findViewById(R.id.publish_directional_item_com);
			_holder.item_goods = (TextView) convertView
					.findViewById(R.id.publish_directional_item_goods);
			_holder.item_from = (TextView) convertView
					.findViewById(R.id.publish_directional_item_from);
			_holder.item_to = (TextView) convertView
					.findViewById(R.id.publish_directional_item_to);
			_holder.item_time = (TextView) convertView
					.findViewById(R.id.publish_directional_item_time);
			_holder.item_edit = (TextView) convertView
					.findViewById(R.id.publish_directional_item_edit);

			// 缓存
			convertView.setTag(_holder);
		}
		// The last position has no record behind it; hiding its content keeps getItem's null from
		// reaching the binding code below.
		if (position == getCount() - 1) {
			_holder.item_baseLinearLayout.setVisibility(View.GONE);
		} else {
			_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject item = getItem(position);
				String id = CommonUtils.getString(item, "id");
				_holder.item_id.setText(id);

				String tranCompanyName = CommonUtils.getString(item,
						"tranCompanyName");
				_holder.item_com.setText(tranCompanyName);

				String cargoName = CommonUtils.getString(item, "cargoName");
				String weightTon = CommonUtils.getString(item, "weightTon");
				// Joins name and weight with full-width brackets: a cargo name of "Coal" with
				// weight "30" shows as "Coal（30吨）".
				_holder.item_goods.setText(cargoName + "（" + weightTon + "吨）");

				String startCompanyName = CommonUtils.getString(item,
						"startCompanyName");
				_holder.item_from.setText(startCompanyName);

				String endCompanyName = CommonUtils.getString(item,
						"endCompanyName");
				_holder.item_to.setText(endCompanyName);

				// getLong throws JSONException when createTime is missing or not numeric; the
				// catch then skips the time and edit-label setup, so a recycled row keeps its
				// previous values for those views.
				long createTime = item.getLong("createTime");
				_holder.item_time.setText(ShowUtils.timeShow3(createTime));

				Resources resources = _activity.getResources();
				if (_onlyShowMode) {
					_holder.item_edit.setClickable(false);
					_holder.item_edit.setTextColor(resources
							.getColor(R.color.txtcolor_normal_light));
				} else {
					_holder.item_edit.setClickable(true);
					_holder.item_edit.setTextColor(resources
							.getColor(R.color.btn_blue_gray));
					// A fresh listener is attached on every bind because recycled rows move
					// between positions, and each listener holds the position it was created with.
					_holder.item_edit.setOnClickListener(new editListener(
							position));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	/**
	 * Holds the adapter position at bind time and hands it to the activity on click.
	 */
	class editListener implements View.OnClickListener {
		private int position;

		editListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			_activity.publishGoods_edit(position);
		}

	}

}
