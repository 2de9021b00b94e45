/*
 * Turns a JSON array of priced goods records into list rows: each row shows the route, the load
 * and publish times, the quote, the cargo name, the truck type name, a label icon and a head
 * image. getView reuses recycled rows through a ViewHolder kept in the row's tag and reads each
 * field with lenient getters. Images go through the shared Universal Image Loader singleton with
 * one set of display options. Truck type names come from a list read from InfoKeeper on first use
 * and kept by this adapter.
 */
package com.dorratra.hybsc;

import android.content.Context;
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
 * Backs a list of priced goods records held as a JSONArray; the array is replaced, never merged,
 * on refresh.
 */
public class PricedGoodsAdapter extends BaseAdapter {

	private Context _context;
	private JSONArray _data = new JSONArray();
	private int _indexShow = -1;
	/**
	 * Holder of the row being bound, reassigned on every getView call; it is only valid during
	 * that call.
	 */
	private ViewHolder _holder;
	/**
	 * Parsed truck type list, filled on first lookup and reused for every later row.
	 */
	private JSONArray truckTypeInfo = null;
	private int checkStatus = -1;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	/**
	 * A null array keeps the empty default, so getCount returns 0 rather than failing.
	 */
	public PricedGoodsAdapter(Context context, JSONArray company) {
		this._context = context;

		if (company != null) {
			this._data = company;
		}

		// Initialises the image loader singleton with the default configuration each time an
		// adapter is built.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(_context);
		imageLoader.init(configuration);

		// The default_head drawable fills the head while an image loads, and also when the URI is
		// empty, as optString gives for a missing key.
		displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_head).showImageOnLoading(R.drawable.default_head).cacheOnDisk(true).build();
	}

	/**
	 * A null array is ignored and the list is not notified, so the current rows stay on screen.
	 */
	public void refreshData(JSONArray company) {
		if (company != null) {
			_data = company;

			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the single-argument form, this always stores the index and notifies, even when the
	 * array is null and the old data is kept.
	 */
	public void refreshData(JSONArray company, int indexShow) {
		if (company != null) {
			this._data = company;
		}

		_indexShow = indexShow;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions at or past the end return null instead of throwing.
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
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			_holder = (ViewHolder) convertView.getTag();
		} else {
			// New rows look up every view once and keep them in the tag; recycled rows take the
			// holder back from the tag.
			convertView = View.inflate(_context, R.layout.priced_goods_item, null);
			_holder = new ViewHolder();
			_holder.item_form = (TextView) convertView.findViewById(R.id.priced_goods_item_from);
			_holder.item_to = (TextView) convertView.findViewById(R.id.priced_goods_item_to);
			_holder.item_time = (TextView) convertView.findViewById(R.id.priced_goods_item_time);
			_holder.item_infotime = (TextView) convertView.findViewById(R.id.priced_goods_item_infotime);
			_holder.item_price = (TextView) convertView.findViewById(R.id.priced_goods_item_price);// 运价框
			_holder.item_goods = (TextView) convertView.findViewById(R.id.priced_goods_item_goods);// 货物框
			_holder.item_truck = (TextView) convertView.findViewById(R.id.priced_goods_item_truck);
			_holder.item_head = (ImageView) convertView.findViewById(R.id.priced_goods_item_head);
			_holder.item_biaoqian = (ImageView) convertView.findViewById(R.id.priced_goods_item_biaoqian);
			_holder.item_imgs = new ImageView[5];
			_holder.item_imgs[0] = (ImageView) convertView.findViewById(R.id.priced_goods_item_pingfen0);
			_holder.item_imgs[1] = (ImageView) convertView.findViewById(R.id.priced_goods_item_pingfen1);
			_holder.item_imgs[2] = (ImageView) convertView.findViewById(R.id.priced_goods_item_pingfen2);
			_holder.item_imgs[3] = (ImageView) convertView.findViewById(R.id.priced_goods_item_pingfen3);
			_holder.item_imgs[4] = (ImageView) convertView.findViewById(R.id.priced_goods_item_pingfen4);
			convertView.setTag(_holder);
		}
		// Every field below uses a non-throwing getter, so a missing key shows a default value
		// and the remaining views are still filled.
		try {
			// A null item throws here; the catch below logs it and returns the row as it was,
			// which may still show a recycled row's old text.
			JSONObject item = getItem(position);
			String provinceFrom = item.optString("provinceFrom");
			String cityFrom = item.optString("cityFrom");
			String districtFrom = item.optString("districtFrom");
			String from = AddressUtils.addressShow_cd(provinceFrom, cityFrom, districtFrom);
			_holder.item_form.setText(from);

			String provinceTo = item.optString("provinceTo");
			String cityTo = item.optString("cityTo");
			String districtTo = item.optString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			_holder.item_to.setText(to);

			long loadCargoAbleTime = item.optLong("loadCargoAbleTime");
			_holder.item_time.setText("装货时间：" + ShowUtils.timeShow4(loadCargoAbleTime));

			String quote = item.optString("quote");
			_holder.item_price.setText("¥" + quote);

			String cargoName = item.optString("cargoName");
			_holder.item_goods.setText(cargoName);

			long createTime = item.optLong("createTime");
			_holder.item_infotime.setText(ShowUtils.timeShow2(createTime));

			String carTypeId = item.optString("carTypeId");
			_holder.item_truck.setText(getTruckTypeShowById(carTypeId));

			String belongCompanyId = CommonUtils.getString(item, "belongCompanyId");
			String logoSmallshow = item.optString("logoSmallShow");
			String faceUrlSmallShow = item.optString("faceUrlSmallShow");
			// Records from this fixed company id always get the biaoqian_qiey label with the logo.
			// Other records are chosen by userType: 2 or 7 use biaoqian_chedui, 1 or 6 use
			// biaoqian_qiey, and any other value uses biaoqian_geren with the face image. A record
			// with no userType reads as 0 and falls to the last branch.
			if ("2016dingli000001".equals(belongCompanyId)) {
				imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
				imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
			} else {
				int userType = item.optInt("userType");
				if (userType == 2 || userType == 7) {
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_chedui, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
				} else if (userType == 1 || userType == 6) {
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_qiey, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(logoSmallshow, _holder.item_head, displayImageOptions);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.biaoqian_geren, _holder.item_biaoqian, displayImageOptions);
					imageLoader.displayImage(faceUrlSmallShow, _holder.item_head, displayImageOptions);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/** valuetype传进来的 **/
	private String getTruckTypeShowById(String valueType) {
		try {
			if (truckTypeInfo == null) {
				// 取得车次的记录
				String truck_info = InfoKeeper.getData("TruckTypeInfo");
				if (truck_info == null) {
					// 返回空字符串
					return "";
				}

				truckTypeInfo = new JSONArray(truck_info);
			}

			for (int i = 0; i < truckTypeInfo.length(); i++) {
				JSONObject temp = truckTypeInfo.getJSONObject(i);
				String id = temp.getString("id");
				if (id.equals(valueType)) {
					return temp.getString("name");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Row views found once per inflated row and stored as the row's tag.
	 */
	private class ViewHolder {
		TextView item_form;
		TextView item_to;
		TextView item_time;
		TextView item_infotime;
		TextView item_price;
		TextView item_goods;
		TextView item_truck;

		ImageView[] item_imgs;
		ImageView item_head;
		ImageView item_biaoqian;
	}

}
