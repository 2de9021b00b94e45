/*
 * Binds a JSON array of goods-source records to list rows and handles the phone icon on each row.
 * The constructor reads the user's checkStatus from the stored UserInfo data and sets up the
 * shared image loader. getView fills each row from its record, turning goods-type and truck-type
 * ids into names through lookup lists that are parsed once from stored data and then kept. A phone
 * click is handled by telListener. It opens a call confirmation only when checkStatus is 1;
 * otherwise it shows a prompt that hands off to the activity's to_identification.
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

/**
 * Description:货源适配器
 */
public class GoodsSourceAdapter extends BaseAdapter {
	/**
	 * Never null, because the constructor and both refreshData methods replace it only with a
	 * non-null array; getCount, getItem and the phone listener all read from it.
	 */
	private JSONArray _data = new JSONArray();
	private GoodsSourceActivity _context;
	/**
	 * Shared across rows and reassigned at the start of every getView call, so it only ever refers
	 * to the row being bound right now.
	 */
	private ViewHolder _holder;
	/**
	 * Starts at -1 and is changed only by the two-argument refreshData.
	 */
	private int _indexShow = -1;// 显示的是第几个子项下面的选中状态
	/**
	 * Parsed on first lookup and then reused for the adapter's lifetime, so later changes to the
	 * stored data are not picked up.
	 */
	private JSONArray goodsTypeInfo = null;// 货物类型数据
	private JSONArray truckTypeInfo = null;// 车辆类型数据
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Stays -1 if the stored user info cannot be parsed; only the value 1 lets the phone icon open
	 * the call dialog.
	 */
	private int checkStatus = -1;
	
	public GoodsSourceAdapter(GoodsSourceActivity context, JSONArray data) {
		_context = context;
		if (data != null) {
			this._data = data;
		}
		// A parse failure or a missing key is only logged, leaving checkStatus at -1.
		try {
			String dataStr = InfoKeeper.getData("UserInfo");
			JSONObject object = new JSONObject(dataStr);
			checkStatus = object.getInt("checkStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shows default_head while an image loads and when its URI is empty, and caches downloaded
		// images on disk.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(_context);
		imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnLoading(R.drawable.default_head)
				.cacheOnDisk(true).build();
	}

	/**
	 * A null array is ignored completely, with no refresh.
	 */
	public void refreshData(JSONArray data) {
		if (data != null) {
			this._data = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the single-argument version, the index is applied and the list refreshed even when
	 * data is null, so the old rows stay.
	 */
	public void refreshData(JSONArray data, int index) {
		if (data != null) {
			this._data = data;
		}
		this._indexShow = index;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this._data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// A position at or past the count returns null; a JSONException from reading the entry is
		// logged and also gives null.
		if (position < this.getCount()) {
			try {
				return (this._data.getJSONObject(position));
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
		// Recycled rows carry their holder in the view tag; new rows inflate the layout and cache
		// the lookups, including five pingfen image views that getView does not fill.
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(_context, R.layout.goods_source_item,
					null);
			_holder = new ViewHolder();
			_holder.item_form = (TextView) convertView.findViewById(R.id.goods_source_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.goods_source_item_to);
			_holder.item_phone = (ImageView)convertView.findViewById(R.id.goods_source_item_phone);
			_holder.item_time = (TextView) convertView.findViewById(R.id.goods_source_item_time);
			_holder.item_goods = (TextView) convertView.findViewById(R.id.goods_source_item_goods);
			_holder.item_goodsType = (TextView) convertView.findViewById(R.id.goods_source_item_goodstype);
			_holder.item_truck = (TextView) convertView.findViewById(R.id.goods_source_item_truck);
			_holder.item_infotime = (TextView) convertView.findViewById(R.id.goods_source_item_infotime);
			_holder.item_head = (ImageView) convertView.findViewById(R.id.goods_source_item_head);
			_holder.item_biaoqian = (ImageView) convertView.findViewById(R.id.goods_source_item_biaoqian);
			_holder.item_imgs = new ImageView[5];
			_holder.item_imgs[0] = (ImageView) convertView.findViewById(R.id.goods_source_item_pingfen0);
			_holder.item_imgs[1] = (ImageView) convertView.findViewById(R.id.goods_source_item_pingfen1);
			_holder.item_imgs[2] = (ImageView) convertView.findViewById(R.id.goods_source_item_pingfen2);
			_holder.item_imgs[3] = (ImageView) convertView.findViewById(R.id.goods_source_item_pingfen3);
			_holder.item_imgs[4] = (ImageView) convertView.findViewById(R.id.goods_source_item_pingfen4);
			convertView.setTag(_holder);
		}
		
		// A missing key throws and skips the rest of the row's fields, so a recycled row can keep
		// older values; the phone listener is still attached after the catch.
		try {
			JSONObject item = this.getItem(position);
			// form
			String provinceFrom = item.getString("provinceFrom");
			String cityFrom = item.getString("cityFrom");
			String districtFrom = item.getString("districtFrom");
			String from = AddressUtils.addressShow_cd(provinceFrom, cityFrom, districtFrom);
			_holder.item_form.setText(from);
			// to
			String provinceTo = item.getString("provinceTo");
			String cityTo = item.getString("cityTo");
			String districtTo = item.getString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			_holder.item_to.setText(to);
			// vtime
			long loadCargoAbleTime = item.getLong("loadCargoAbleTime");
			_holder.item_time.setText("装货时间："
					+ ShowUtils.timeShow4(loadCargoAbleTime));
			// itime
			long createTime = item.getLong("createTime");
			_holder.item_infotime.setText(ShowUtils.timeShow2(createTime));
			// goodstype
			String cargoTypeIds = CommonUtils.getString(item, "cargoTypeId");
			// An empty cargoTypeId hides the goods-type label; otherwise the label is shown with
			// the resolved names.
			if("".equals(cargoTypeIds)){
				_holder.item_goodsType.setVisibility(View.GONE);
			}else{
				_holder.item_goodsType.setVisibility(View.VISIBLE);
				String goodsTypeShow = getGoodsTypeShowByIds(cargoTypeIds);
				_holder.item_goodsType.setText(goodsTypeShow);
			}
			// goodsname
			String cargoName = item.getString("cargoName");
			_holder.item_goods.setText(cargoName);
			// trucktype
			String carTypeId = item.getString("carTypeId");
			_holder.item_truck.setText(this.getTruckTypeShowById(carTypeId));
			// 头像 logo 标签
			String belongCompanyId = CommonUtils.getString(item, "belongCompanyId");
			String logoSmallshow = item.getString("logoSmallShow");
			String faceUrlSmallShow = item.getString("faceUrlSmallShow");
			if("2016dingli000001".equals(belongCompanyId)){
				//标签
				imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
				//图标
				imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
			}else{
				int userType = item.getInt("userType");
				if(userType==2 || userType==7){
					//标签
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_chedui, _holder.item_biaoqian, displayImageOptions);
					//图标
					imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
				}else{
					if(userType==1 || userType==6){
						//标签
						imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
						//图标
						imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
					}else{
						//标签 --默认
						imageLoader.displayImage("drawable://" + R.drawable.biaoqian_geren, _holder.item_biaoqian, displayImageOptions);
						//图标
						imageLoader.displayImage(faceUrlSmallShow, _holder.item_head, displayImageOptions);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 监听
		_holder.item_phone.setOnClickListener(new telListener(position));
		return convertView;
	}
	/**
	 * @Description:通过货物类型字符串以及货物类型数据获取货物类型显示字符串
	 * @param ids 货物类型ID字符串   ","分隔    首尾可能带有
	 * @return 货物类型显示字符串
	 * 规则：有几个就获取几个显示，用逗号分隔
	 */
	private String getGoodsTypeShowByIds(String ids){
		// Example: ids ",3,5," is trimmed to "3,5" and gives the names of entries 3 and 5 in that
		// order, joined by a full-width comma; ids with no matching entry are skipped.
		String result = "";
		try {
			if(goodsTypeInfo==null){
				//获取货物类型数据
				String data = InfoKeeper.getData("GoodsTypeInfo");
				// The empty, null and "null" checks on ids run only before the list is cached;
				// after that, ids go straight to trimming.
				if(data==null||ids==null||"".equals(ids)||"null".equals(ids)){
					return result;
				}
				goodsTypeInfo = new JSONArray(data);
			}
			if(ids.startsWith(",")){
				ids = ids.substring(1, ids.length());
			}
			if(ids.endsWith(",")){
				ids = ids.substring(0, ids.length()-1);
			}
			String[] idArrays = ids.split(",");
			// Each id scans the whole list, so an id shared by several entries adds each of their
			// names.
			for (int k = 0; k < idArrays.length; k++) {
				for (int i = 0; i < goodsTypeInfo.length(); i++) {
					JSONObject jsonObject = goodsTypeInfo.getJSONObject(i);
					String id2 = jsonObject.getString("id");
					if(id2.equals(idArrays[k])){
						String name = jsonObject.getString("name");
						result = result + name + "，";
					}
				}
			}
			// 去掉最后一个逗号
			int length = result.length();
			if(length>0){
				result = result.substring(0, length-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse error gives an empty string rather than a partial list of names.
			result = "";
		}
		return result;
	}
	/**
	 * @Description:根据车辆类型ID获取车辆类型显示字符串
	 * @param id 车辆类型ID
	 * @return 车辆类型显示字符串
	 */
	private String getTruckTypeShowById(String id){
		// Returns the name of the first entry whose id equals the given id, or an empty string
		// when nothing matches or no stored data exists.
		String result = "";
		try {
			if(truckTypeInfo==null){
				//获取车辆类型数据
				String data = InfoKeeper.getData("TruckTypeInfo");
				if(data==null){
					return result;
				}
				truckTypeInfo = new JSONArray(data);
			}
			for (int i = 0; i < truckTypeInfo.length(); i++) {
				JSONObject jsonObject = truckTypeInfo.getJSONObject(i);
				String id2 = jsonObject.getString("id");
				if(id2.equals(id)){
					result = jsonObject.getString("name");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private class ViewHolder {
		TextView item_form, item_to;
		ImageView item_phone;
		TextView item_time;
		TextView item_goods, item_goodsType;
		TextView item_truck;
		TextView item_infotime;
		ImageView item_head;
		ImageView item_biaoqian;
		ImageView item_imgs[];
	}
	
	/**
	 * Created per row with that row's position; onClick reads the contact details from _data at
	 * click time.
	 */
	class telListener implements View.OnClickListener {
		private int position;

		telListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try {
				if(checkStatus==1){
					JSONObject jsonObject = _data.getJSONObject(position);
					String contactPerson = jsonObject.getString("contactPerson");
					// Kept in a field so the dialog's positive-button callback can read the number
					// when it is pressed.
					contactMobile = jsonObject.getString("contactMobile");
					String show = "您确定要拨打货源联系人 " + contactPerson + " 的电话？";
					SpannableStringBuilder style = new SpannableStringBuilder(show);
					// The prefix before the name is 12 characters (11 characters plus a space), so
					// the span starts at 12. For a 3-character name it covers 12 to 15 and colors
					// exactly the name orange.
					style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, 12+contactPerson.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					AlertDialog dialogIn = new AlertDialog.Builder(_context).setTitle("拨打电话提醒").setMessage(style)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which Android allows only with the CALL_PHONE
									// permission.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactMobile));
									_context.startActivity(intent);
									dialog.dismiss();
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialogIn.show();
				}else{
					to_identification();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String contactMobile;
	}
	/**
	 * Asks an unverified user to apply for verification; the positive button dismisses the dialog,
	 * then delegates to the activity's to_identification, and the neutral button only dismisses.
	 */
	private void to_identification(){
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog = new AlertDialog.Builder(_context).setTitle("认证提醒").setMessage(show).setPositiveButton("去认证", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				_context.to_identification();
			}
		}).setNeutralButton("暂不认证", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
}
