/*
 * Renders each quote row of the array held by PricedPeopleActivity, choosing the badge, the
 * description line and the head image from the row's quoteCompanyId and userType. The order link
 * opens OrderingActivity with the row and the activity's goodsInfo. The identity link opens
 * IdentityShowActivity. Both start their activity for a result on PricedPeopleActivity, whose
 * onActivityResult acts on the ordering result. Images load through the ImageLoader singleton,
 * which is initialised here with its default configuration.
 */
package com.dorratra.hybsc;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nick.common.util.CommonUtils;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricedPeopleAdapter extends BaseAdapter {
	
	/**
	 * Typed as PricedPeopleActivity rather than a plain Context because the listeners read its
	 * goodsInfo and start activities for results on it.
	 */
	private PricedPeopleActivity _context;
	private JSONArray _data = new JSONArray();
	private ViewHolder _holder;
	private int _indexShow = -1;
	/**
	 * When false, getView hides the order link on every row it binds.
	 */
	private boolean _canOrder = true;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	
	public PricedPeopleAdapter(PricedPeopleActivity context, JSONArray data,boolean canOrder)
	{
		this._context = context;
		_canOrder = canOrder;
		if (data != null)
		{
			_data = data;
		}
		imageLoader = ImageLoader.getInstance();
		// Runs each time an adapter is constructed, with the library's default configuration.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(_context);
		imageLoader.init(config);
		// default_head is shown while an image loads or when a row's URL is empty; loaded images
		// are cached on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_head)//默认图片
			.showImageOnLoading(R.drawable.default_head)
			.cacheOnDisk(true)
			.build();
	}
	
	public void setCanOrder(boolean flag)
	{
		this._canOrder = flag;
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null array is ignored and nothing is redrawn. Otherwise the adapter keeps the caller's
	 * array itself, so rows later appended to it appear on the next redraw.
	 */
	public void refreshData(JSONArray data)
	{
		if (data != null)
		{
			_data = data;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike the one-argument form, this records index and redraws even when data is null.
	 */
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
		return _data.length();
	}
	
	@Override
	public JSONObject getItem(int position)
	{
		// A position at or past the end, or an entry that is not a JSON object, gives null.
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
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView != null)
		{
			_holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = View.inflate(_context, R.layout.priced_people_item, null);
			_holder = new ViewHolder();
			_holder.item_name = (TextView) convertView.findViewById(R.id.priced_people_item_name);
			_holder.item_identity = (TextView) convertView.findViewById(R.id.priced_people_item_identity);
			_holder.item_desc = (TextView) convertView.findViewById(R.id.priced_people_item_desc);
			_holder.item_price = (TextView) convertView.findViewById(R.id.priced_people_item_price);
			_holder.item_order = (TextView) convertView.findViewById(R.id.priced_people_item_order);
			_holder.item_infotime = (TextView) convertView.findViewById(R.id.priced_people_item_infotime);
			
			_holder.item_head = (ImageView) convertView.findViewById(R.id.priced_people_item_head);
			_holder.item_biaoqian = (ImageView) convertView.findViewById(R.id.priced_people_item_biaoqian);
			
			convertView.setTag(_holder);
		}
		try
		{
			// A missing key reads as empty (0 for numbers), so every view of the row is still set.
			JSONObject item = this.getItem(position);
			// If getItem returned null, this first call throws, and the catch below skips the rest
			// of the binding.
			String realName = item.optString("realName");//用户实名
			_holder.item_name.setText(realName);
			_holder.item_identity.setText("认证详情");
			
			String idcard = item.optString("idcard");//用户身份证号
			String companyName = item.optString("companyName");//车主联盟公司名
			long createTime = item.optLong("createTime");//报价时间戳
			_holder.item_infotime.setText(ShowUtils.timeShow2(createTime));
			String quote = item.optString("quote");//报价金额
			_holder.item_price.setText("¥"+quote);
			// Compared below with one fixed company id. A match takes the qiey badge and the logo
			// whatever the userType.
			String quoteCompanyId = CommonUtils.getString(item, "quoteCompanyId");
			String logoSmallshow = item.optString("logoSmallShow");//公司头像
			String faceUrlSmallShow = item.optString("faceUrlSmallShow");//个人头像
			//报价用户：车主/once(没有企业id)、车主联盟、货主
			//报价企业：固定企业id的企业
			if("2016dingli000001".equals(quoteCompanyId))
			{
				imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
				imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
			}
			else
			{
				// Examples: userType 2 or 7 shows the chedui badge with the id card number and the
				// logo. 1 or 6 shows the qiey badge with the company name and the logo. Any other
				// value, including 5 or a missing value read as 0, shows the geren badge, the id
				// card number and the personal face image.
				int userType = item.optInt("userType");//用户类型  1:车主/2:once车  5:货主/6:车主联盟/7:货主(烟草)
				if(userType == 2 || userType == 7)
				{//用户展示个人身份证
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_chedui, _holder.item_biaoqian, displayImageOptions);
					_holder.item_desc.setText(idcard);
					imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
				}
				else
				{
					if(userType == 1 || userType == 6)
					{//车主联盟展示公司名
						imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
						_holder.item_desc.setText(companyName);
						imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
					}
					else
					{//其他用户展示身份证号和个人头像
						imageLoader.displayImage("drawable://" + R.drawable.biaoqian_geren, _holder.item_biaoqian, displayImageOptions);
						_holder.item_desc.setText(idcard);
						imageLoader.displayImage(faceUrlSmallShow, _holder.item_head, displayImageOptions);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Catches any binding error, including a null row, so one bad row does not throw out
			// of getView.
			e.printStackTrace();
		}
		//可下单时候下单按钮才显示 否则隐藏
		if(_canOrder){
			// A new listener holding this row's position is set on each bind and replaces the one
			// left by a recycled row.
			_holder.item_order.setOnClickListener(new orderListener(position));
		}else{
			_holder.item_order.setVisibility(View.GONE);
		}
		// The identity link is wired on every row, whether or not ordering is allowed.
		_holder.item_identity.setOnClickListener(new renzhengListener(position));
		
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView item_name;
		TextView item_identity;
		TextView item_desc;
		TextView item_price;
		TextView item_order;
		TextView item_infotime;
		
		ImageView item_head;
		ImageView item_biaoqian;
	}
	
	class orderListener implements View.OnClickListener
	{
		private int position;
		orderListener(int pos) {position = pos;}
		public void onClick(View view)
		{
			//跳转到生成订单界面
			Intent intent = new Intent(_context, OrderingActivity.class);
			// Sends the tapped row and the activity's goodsInfo as JSON strings; the result comes
			// back under RequestCode_to_OrderingActivity.
			intent.putExtra("priceInfo", getItem(position).toString());
			intent.putExtra("goodsInfo",_context.goodsInfo.toString());
			_context.startActivityForResult(intent, PricedPeopleActivity.RequestCode_to_OrderingActivity);
		}
	}
	
	class renzhengListener implements View.OnClickListener
	{
		private int position;
		renzhengListener(int pos) {position = pos;}
		public void onClick(View view)
		{
			try
			{
				//获取用户名和企业id
				JSONObject item = getItem(position);
				String belongCompanyId = CommonUtils.getString(item, "quoteCompanyId");//报价企业id
				String belongUserId = CommonUtils.getString(item, "quoteUserId");//用户id
				// getInt throws when userType is missing, and the catch then skips opening
				// IdentityShowActivity.
				int userType = item.getInt("userType");//用户类型  1:车主/2:once车  5:货主/6:车主联盟/7:货主(烟草)
				
				//跳转到认证信息显示界面
				Intent intent = new Intent(_context, IdentityShowActivity.class);
				intent.putExtra("belongUserId", belongUserId);
				intent.putExtra("belongCompanyId", belongCompanyId);
				intent.putExtra("userType", userType);
				_context.startActivityForResult(intent, PricedPeopleActivity.RequestCode_to_IdentityShowActivity);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
