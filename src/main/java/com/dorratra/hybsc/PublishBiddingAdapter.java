/*
 * Renders the bidding entries shown by PublishBiddingListActivity, plus one blank row at the end.
 * Each data row shows the id, the cargo and its weight, the start and end company names, the quote
 * count and the creation time. Its edit link and quote-count link call publishGoods_edit or
 * publishGoods_priced on the activity with the row's position. Before calling, the quote link
 * checks whether quotes may be viewed yet and whether any exist.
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

public class PublishBiddingAdapter extends BaseAdapter {
	
	private PublishBiddingListActivity _activity;
	private JSONArray _data = new JSONArray();
	private ViewHolder _holder;
	private int _indexShow = -1;
	/**
	 * When true, the edit link is dimmed and made unclickable instead of receiving a listener.
	 */
	private boolean _onlyShowMode = false;
	
	public PublishBiddingAdapter(PublishBiddingListActivity activity, JSONArray data)
	{
		this._activity = activity;
		if (data != null)
		{
			_data = data;
		}
	}
	
	public void refreshData(JSONArray data)
	{
		if (data != null)
		{
			_data = data;
			this.notifyDataSetChanged();
		}
	}
	
	public void refreshData(JSONArray data, int index)
	{
		if (data != null)
		{
			_data = data;
		}
		this._indexShow = index;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// Adds one row beyond the data. With 3 entries getCount is 4: positions 0–2 are entries
		// and position 3 is the placeholder.
		return _data.length()+1;
	}
	
	@Override
	public JSONObject getItem(int position)
	{
		// For the placeholder position the index is past the array's end, so getJSONObject throws
		// and null is returned; getView never asks for that position.
		if (position < getCount())
		{
			try
			{
				return _data.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView != null)
		{
			_holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = View.inflate(_activity, R.layout.publish_bidding_item, null);
			_holder = new ViewHolder();
			_holder.item_baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.publish_bidding_item_base);
			_holder.item_id = (TextView) convertView.findViewById(R.id.publish_bidding_item_id);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.publish_bidding_item_goods);
			_holder.item_from = (TextView) convertView.findViewById(R.id.publish_bidding_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.publish_bidding_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.publish_bidding_item_time);
			_holder.item_edit = (TextView) convertView.findViewById(R.id.publish_bidding_item_edit);
			_holder.item_priced = (TextView) convertView.findViewById(R.id.publish_bidding_item_priced_num);
			convertView.setTag(_holder);
		}
		
		// 最后一项为占位行，隐藏内容
		if(position == getCount()-1)
		{
			// Hides the placeholder's content. The else branch makes recycled views visible again.
			_holder.item_baseLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			_holder.item_baseLinearLayout.setVisibility(View.VISIBLE);
			try
			{
				JSONObject item = this.getItem(position);
				
				// CommonUtils.getString reads the text fields. quoteCounts and createTime use
				// getInt and getLong, which throw on a missing or non-numeric value and stop
				// binding the row at that point.
				String id = CommonUtils.getString(item,"id");
				_holder.item_id.setText(id);
				
				String cargoName = CommonUtils.getString(item,"cargoName");
				String weightTon = CommonUtils.getString(item,"weightTon");
				_holder.item_goods.setText(cargoName+"（"+weightTon+"吨）");
				
				String startCompanyName =  CommonUtils.getString(item,"startCompanyName");
				_holder.item_from.setText(startCompanyName);
				
				String endCompanyName =  CommonUtils.getString(item,"endCompanyName");
				_holder.item_to.setText(endCompanyName);
				
				int quoteCounts = item.getInt("quoteCounts");
				_holder.item_priced.setText("报价公司："+quoteCounts);
				
				long createTime = item.getLong("createTime");
				_holder.item_time.setText(ShowUtils.timeShow3(createTime));
				
				final Resources resources = _activity.getResources();
				if(_onlyShowMode)
				{
					_holder.item_edit.setClickable(false);
					_holder.item_edit.setTextColor(resources.getColor(R.color.txtcolor_normal_light));
				}
				else
				{
					_holder.item_edit.setClickable(true);
					_holder.item_edit.setTextColor(resources.getColor(R.color.btn_blue_gray));
					// A new listener is attached on each bind so it carries this row's position.
					_holder.item_edit.setOnClickListener(new editListener(position));
				}
				
				_holder.item_priced.setOnClickListener(new pricedListener(position));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder
	{
		LinearLayout item_baseLinearLayout;
		
		TextView item_id;
		TextView item_goods;
		TextView item_from;
		TextView item_to;
		TextView item_time;
		TextView item_edit;
		TextView item_priced;
	}
	
	class editListener implements View.OnClickListener
	{
		private int position;
		editListener(int pos) {position = pos;}
		public void onClick(View view)
		{
			//编辑该条发布信息
			_activity.publishGoods_edit(position);
		}
	}
	
	class pricedListener implements View.OnClickListener
	{
		private int position;
		pricedListener(int pos) {position = pos;}
		public void onClick(View view)
		{
			try
			{
				JSONObject item = getItem(position);
				//获取开关
				int isShowAmount = item.getInt("isShowAmount");//报价金额是否显示 1:实时显示报价金额/0:截止日期日期过后才能查看
				// 0 means amounts stay hidden until the deadline; any other value skips the time
				// check.
				if(isShowAmount==0)
				{
					//获取时间
					long systemTime = item.getLong("systemTime");//数据库当前时间戳，在查询时候使用
					// Both timestamps come from the row, so the check uses the server's clock, not
					// the device's. Example: systemTime 1000 and invalidTime 2000 give a toast and
					// return; once systemTime reaches 2000 the check passes.
					long invalidTime = item.getLong("invalidTime");//报价截止时间戳
					//鉴定
					if(systemTime<invalidTime)
					{
						ShowUtils.showToast(_activity,"报价还未结束，您还不能查看报价或者做出选择！");
						return;
					}
				}
				
				//只有报价公司数量大于零的时候才能查看
				int quoteCounts = item.getInt("quoteCounts");
				// Even after the deadline, a row with 0 quotes only shows a toast.
				if(quoteCounts>0)
				{
					_activity.publishGoods_priced(position);
				}
				else
				{
					ShowUtils.showToast(_activity,"暂无公司报价！");
				}
			}
			catch (JSONException e)
			{
				// A missing isShowAmount, systemTime, invalidTime or quoteCounts ends the click
				// here, with nothing shown to the user.
				e.printStackTrace();
			}
		}
	}
	
}
