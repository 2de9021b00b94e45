/*
 * Binds a JSONArray of message objects to list rows, showing each message's "content" and its
 * "createTime" formatted through ShowUtils.timeShow3. The adapter keeps the array reference it is
 * given, so rows appended to that same array appear after refreshData notifies the list. Row views
 * are reused through a ViewHolder stored in each view's tag.
 */
package com.dorratra.hybsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Starts as an empty array, so getCount returns 0 when the constructor receives null.
	 */
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	private Context _context;
	private ViewHolder _holder;

	public MessageAdapter(Context context, JSONArray data) {
		_context = context;
		if (null != data) {
			_data = data;
		}
	}

	/**
	 * A null array is ignored without notifying the list, so the current rows stay on screen.
	 */
	public void refreshData(JSONArray data) {
		if (null != data) {
			_data = data;
			notifyDataSetChanged();
		}
	}

	public void refreshData(JSONArray data, int index) {
		if (null != data) {
			_data = data;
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
		// An index at or past the end returns null; an entry that is not a JSONObject is caught
		// and also yields null.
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
		// Recycled views carry their holder in the tag, so the child lookups run only when a row
		// is first inflated; _holder is overwritten on each call.
		if (null != convertView) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.message_item, null);

			_holder = new ViewHolder();
			_holder.item_desc = (TextView) convertView
					.findViewById(R.id.message_item_desc);
			_holder.item_time = (TextView) convertView
					.findViewById(R.id.message_item_time);
			_holder.item_img = (ImageView) convertView
					.findViewById(R.id.message_item_img);

			convertView.setTag(_holder);
		}

		try {
			JSONObject item = getItem(position);
			String content = item.getString("content");
			_holder.item_desc.setText(content);

			long time = item.getLong("createTime");
			_holder.item_time.setText(ShowUtils.timeShow3(time));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so that reused rows skip findViewById.
	 */
	private class ViewHolder {
		TextView item_desc;
		ImageView item_img;
		TextView item_time;
	}
}
