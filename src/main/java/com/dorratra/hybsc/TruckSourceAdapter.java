/*
 * Backs a list of truck-source records held in a JSONArray, filling each recycled row with the
 * route, loading time, posting time, goods and truck types, capacity and a badge plus avatar
 * image. Goods and truck type names are resolved by id against lists read once from InfoKeeper and
 * cached in fields. The user's checkStatus is read in the constructor and decides what a tap on a
 * row's phone icon does: if it is 1, a confirmation dialog leads to a call; otherwise a prompt
 * offers to hand off to the activity's identification flow.
 */
package com.dorratra.hybsc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckSourceAdapter extends BaseAdapter{
	private TruckSourceActivity _context;
	/**
	 * Starts as an empty array so getCount returns 0 when the constructor gets null.
	 */
	private JSONArray _data = new JSONArray();
	private ViewHolder _holder;
	private int _indexShow = -1;
	private ImageLoader imageLoader;
	/**
	 * Goods-type and truck-type lists are parsed lazily on first lookup and reused for all later
	 * rows.
	 */
	private JSONArray goodsTypeInfo = null;
	private JSONArray truckTypeInfo = null;
	/**
	 * Stays -1 if the stored user info cannot be parsed, so phone taps then lead to the
	 * identification prompt.
	 */
	private int checkStatus = -1;
	private DisplayImageOptions displayImageOptions;
	
	public TruckSourceAdapter(TruckSourceActivity context, JSONArray data){
		_context = context;
		if(data != null)
			_data = data;
		// Reads the stored user info and keeps only checkStatus; any JSON failure is logged and
		// leaves the default.
		try {
			String dataStr = InfoKeeper.getData("UserInfo");
			checkStatus = new JSONObject(dataStr).getInt("checkStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(_context);
		imageLoader.init(configuration);
		// Rows with an empty image URI, or still loading, show default_head; downloaded images are
		// also cached on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnLoading(R.drawable.default_head)
			.cacheOnDisk(true)
			.build();
	}
	
	/**
	 * A null array is ignored and no redraw is requested, so the current rows stay on screen.
	 */
	public void refreshData(JSONArray data){
		if(data != null){
			_data = data;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike the one-argument form, the index is stored and a redraw is requested even when data
	 * is null.
	 */
	public void refreshData(JSONArray data, int index){
		if(data != null){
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
		// Positions past the end yield null rather than an exception; a JSON error at a valid
		// position also yields null.
		if(position < getCount()){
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
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// below run only once per inflated row.
		if(convertView != null){
			_holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = View.inflate(_context, R.layout.truck_source_item, null);
			_holder = new ViewHolder();
			_holder.item_form = (TextView) convertView.findViewById(R.id.truck_source_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.truck_source_item_to);
			_holder.item_phone = (ImageView) convertView.findViewById(R.id.truck_source_item_phone);
			_holder.item_time = (TextView) convertView.findViewById(R.id.truck_source_item_time);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.truck_source_item_goods);
			_holder.item_truck = (TextView) convertView.findViewById(R.id.truck_source_item_truck);
			_holder.item_weight = (TextView) convertView.findViewById(R.id.truck_source_item_weight);
			_holder.item_infotime = (TextView) convertView.findViewById(R.id.truck_source_item_infotime);
			_holder.item_head = (ImageView) convertView.findViewById(R.id.truck_source_item_head);
			_holder.item_biaoqian = (ImageView) convertView.findViewById(R.id.truck_source_item_biaoqian);
			_holder.item_imgs = new ImageView[5];
			_holder.item_imgs[0] = (ImageView) convertView.findViewById(R.id.truck_source_item_pingfen0);
			_holder.item_imgs[1] = (ImageView) convertView.findViewById(R.id.truck_source_item_pingfen1);
			_holder.item_imgs[2] = (ImageView) convertView.findViewById(R.id.truck_source_item_pingfen2);
			_holder.item_imgs[3] = (ImageView) convertView.findViewById(R.id.truck_source_item_pingfen3);
			_holder.item_imgs[4] = (ImageView) convertView.findViewById(R.id.truck_source_item_pingfen4);
			
			convertView.setTag(_holder);
		}
		try{
			JSONObject item = getItem(position);
			String provinceFrom = item.getString("provinceFrom");
			String cityFrom = item.getString("cityFrom");
			String districtFrom = item.getString("districtFrom");
			String from = AddressUtils.addressShow_cd(provinceFrom, cityFrom, districtFrom);
			_holder.item_form.setText(from);
			
			String provinceTo = item.getString("provinceTo");
			String cityTo = item.getString("cityTo");
			String districtTo = item.getString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			_holder.item_to.setText(to);
			
			long beloadedCargoAbleTime = item.getLong("beloadedCargoAbleTime");
			_holder.item_time.setText("可装货时间："+ShowUtils.timeShow4(beloadedCargoAbleTime));
			
			long createTime = item.getLong("createTime");
			_holder.item_infotime.setText(ShowUtils.timeShow2(createTime));
			
			// The comma-separated id string is turned into a display list by
			// getGoodsTypeShowByIds.
			String cargoTypeIds = item.getString("cargoTypeIds");
			_holder.item_goods.setText(getGoodsTypeShowByIds(cargoTypeIds));
			
			String carTypeId = item.getString("carTypeId");
			_holder.item_truck.setText(getTruckTypeShowById(carTypeId));
			// Truck type ids "13" and "14" show weightTon with the ton suffix; every other type
			// shows spaceStere in cubic metres.
			if("13".equals(carTypeId)||"14".equals(carTypeId)){
				String weight = item.getString("weightTon");
				weight = ShowUtils.doubleShow(weight);
				_holder.item_weight.setText(weight+"吨");
			}else{
				String spaceStere = ShowUtils.doubleShow(item.getString("spaceStere"));
				_holder.item_weight.setText(spaceStere+"m³");
			}
			
			String belongCompanyId = CommonUtils.getString(item, "belongCompanyId");
			String companyLogoSmallShow = item.getString("companyLogoSmallShow");
			String faceUrlSmallShow = item.getString("faceUrlSmallShow");
			
			// When belongCompanyId matches this id, the row gets the same badge and company logo
			// as userType 1 or 6. Types 2 and 7 get the other badge with the company logo; all
			// remaining types get the third badge with faceUrlSmallShow.
			if("2016dingli000001".equals(belongCompanyId)){
				imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
				imageLoader.displayImage(companyLogoSmallShow, _holder.item_head, displayImageOptions);
			}else{
				int userType = item.getInt("userType");
				if(userType==2||userType==7){
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_chedui, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(companyLogoSmallShow, _holder.item_head, displayImageOptions);
				}else if(userType==1||userType==6){
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(companyLogoSmallShow, _holder.item_head, displayImageOptions);
				}else{
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_geren, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(faceUrlSmallShow, _holder.item_head, displayImageOptions);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// A fresh listener is attached on every bind because a recycled row may now show a
		// different position.
		_holder.item_phone.setOnClickListener(new telListener(position));
		
		return convertView;
	}
	
	/**
	 * Returns "" when no goods-type list is stored, leaving the cache null so a later call tries
	 * again; a JSON error also returns "".
	 */
	private String getGoodsTypeShowByIds(String ids){
		String s = "";
		try {
			if(goodsTypeInfo == null){
				String data = InfoKeeper.getData("GoodsTypeInfo");
				if(data == null){
					return "";
				}
				goodsTypeInfo = new JSONArray(data);
			}
			
			// The loop starts at index 1, so the first piece of the split is never matched. For
			// example, with 4 stored types, ",1,2,3,4" splits into 5 pieces, which equals typesLen
			// + 1, so the all-categories text is shown instead of names.
			String[] split = ids.split(",");
			int typeLen = split.length;
			int typesLen = goodsTypeInfo.length();
			if(typeLen!=typesLen+1){
				// Each remaining piece is compared against every stored id. Every match appends
				// its name and a full-width comma, so a piece that matches nothing adds nothing.
				for(int k=1;k<typeLen;k++){
					for(int i=0;i<typesLen;i++){
						JSONObject jsonObject = goodsTypeInfo.getJSONObject(i);
						String id2 = jsonObject.getString("id");
						if(id2.equals(split[k])){
							String name = jsonObject.getString("name");
							s = s + name +"，";
						}
					}
				}
				// Drops the trailing separator; "a，b，" becomes "a，b".
				int length = s.length();
				if(length>0)
					s = s.substring(0, length-1);
			}else{
				s = "全部类别";
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			s = "";
		}
		
		return s;
	}
	
	/**
	 * Scans the cached list linearly and returns the name of the first entry whose id equals the
	 * given one. Returns "" when nothing matches, when no list is stored, or when parsing fails.
	 */
	private String getTruckTypeShowById(String id){
		try {
			if(truckTypeInfo == null){
				String data = InfoKeeper.getData("TruckTypeInfo");
				if(data == null){
					return "";
				}
				truckTypeInfo = new JSONArray(data);
			}
			
			for(int i=0;i<truckTypeInfo.length();i++){
				JSONObject jsonObject = truckTypeInfo.getJSONObject(i);
				String id2 = jsonObject.getString("id");
				if(id2.equals(id)){
					return jsonObject.getString("name");
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Holds one row's view references so rebinding needs no lookups; item_imgs keeps the five
	 * pingfen views in order 0 to 4.
	 */
	private class ViewHolder{
		TextView item_form;
		TextView item_to;
		ImageView item_phone;
		TextView item_time;
		TextView item_goods;
		TextView item_truck;
		TextView item_weight;
		TextView item_infotime;
		ImageView item_head;
		ImageView item_biaoqian;
		ImageView[] item_imgs;
	}
	
	/**
	 * Reads its row from _data only when clicked, so the record used is whatever sits at that
	 * position in the array at that moment.
	 */
	class telListener implements View.OnClickListener{
		private int position;
		/**
		 * Kept in a field so the dialog's positive-button callback can read the number after
		 * onClick returns.
		 */
		String contactMobile;
		
		telListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try {
				if(checkStatus==1){
					JSONObject jsonObject = _data.getJSONObject(position);
					String contactPerson = jsonObject.getString("contactPerson");
					contactMobile = jsonObject.getString("contactMobile");
					
					String show = "您确定要拨打车源联系人 "+contactPerson+" 的电话？";
					// The span runs from offset 12 to 12 plus the name's length. Offset 12 is
					// where the name begins: eleven characters and a space precede it in the
					// prompt.
					SpannableStringBuilder style = new SpannableStringBuilder(show);
					// Highlight the contact's name in the prompt
					style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, (12+contactPerson.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
							
					AlertDialog dialogIn = new AlertDialog.Builder(_context)
						.setTitle("拨打电话提醒")
						.setMessage(style)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials straight away instead of opening the dialer,
								// so it needs the CALL_PHONE permission.
								Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + contactMobile));
								_context.startActivity(intent);
								dialog.dismiss();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
						dialogIn.show();
				}else{
					// Any checkStatus other than 1, including the default -1, lands here and no
					// call is offered.
					to_identification();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Confirming dismisses the dialog first and then hands control to the activity's own
	 * to_identification; the neutral button only dismisses.
	 */
	private void to_identification(){
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog = new AlertDialog.Builder(_context)
				.setTitle("认证提醒")
				.setMessage(show)
				.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						_context.to_identification();
					}
				})
				.setNeutralButton("暂不认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}
}
