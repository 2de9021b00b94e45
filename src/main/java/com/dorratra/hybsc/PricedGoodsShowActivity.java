/*
 * Shows the details of one priced goods record, passed in as a JSON string under the "info" extra,
 * and lets the user call the contact or open the identity screen. onCreate must bind the views in
 * initView before flushData writes into them. flushData also fills the contact and owner fields
 * that ask_click and renzheng_click read later. Until flushData reaches them, those fields keep
 * their empty or -1 defaults.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

/** 详情 **/
public class PricedGoodsShowActivity extends Activity {
	/**
	 * Request code for IdentityShowActivity; onActivityResult takes no action on it.
	 */
	private static final int RequestCode_to_renzheng = 101;

	private TopView topView;// 顶层

	private TextView destinationTextView;// 目的地
	private TextView originTextView;// 起点地
	private TextView timeTextView;// 发布时间
	private TextView nameTextView;// 姓名
	private TextView noteTextView;
	private TextView renzhengTextView;

	private TextView goodsNameTextView;// 货物名
	private TextView goodsTypeTextView;// 货物类型
	private TextView goodsWeightTextView;// 货物吨位
	private TextView goodsScaleTextView;// 货物条数
	private TextView goodsStartTextView;// 出发时间
	private TextView goodsEndTextView;// 到达时间
	private TextView goodsPriceTextView;// 运费单价

	private TextView truckTypeTextView;// 车厢类型

	private TextView moneyWeekTextView;
	private TextView moneyMonthTextView;
	private TextView moneyUnloadTextView;
	private TextView moneyOtherTextView;

	private JSONObject infoObj;
	private String belongUserId = "";
	private String belongCompanyId = "";
	private String contactPerson = "";
	private String contactMobile = "";
	/**
	 * Stays -1 until flushData reads it, and is passed on to IdentityShowActivity as it stands.
	 */
	private int userType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.priced_goods_show);

		initView();

		try {
			// If parsing fails, infoObj stays null, flushData is skipped and every view keeps its
			// layout default.
			String info = getIntent().getExtras().getString("info");
			infoObj = new JSONObject(info);
			flushData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		topView = (TopView) findViewById(R.id.priced_goods_show_top);// 顶层

		topView.setTitle(getResources().getString(R.string.priced_goods_show));
		topView.setLeftShow(R.drawable.back_button);
		// The back button finishes with RESULT_CANCELED, so any caller waiting for a result sees a
		// cancel.
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PricedGoodsShowActivity.this.setResult(Activity.RESULT_CANCELED);
				PricedGoodsShowActivity.this.finish();
			}
		});

		destinationTextView = (TextView) findViewById(R.id.priced_goods_show_body_destination_txt);// 目的地
		originTextView = (TextView) findViewById(R.id.priced_goods_show_body_origin_txt);// 起点地
		timeTextView = (TextView) findViewById(R.id.priced_goods_show_body_time_txt);// 发布时间
		nameTextView = (TextView) findViewById(R.id.priced_goods_show_body_name_txt);// 姓名
		noteTextView = (TextView) findViewById(R.id.priced_goods_show_body_note_note_txt);
		renzhengTextView = (TextView) findViewById(R.id.priced_goods_show_body_renzheng);

		goodsNameTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_name_txt);// 货物名
		goodsTypeTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_type_txt);// 货物类型
		goodsWeightTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_weight_txt);// 货物吨位
		goodsScaleTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_scale_txt);// 货物条数
		goodsStartTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_start_txt);// 出发时间
		goodsEndTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_end_txt);// 到达时间
		goodsPriceTextView = (TextView) findViewById(R.id.priced_goods_show_body_goodsInfo_price_txt);// 运费单价

		truckTypeTextView = (TextView) findViewById(R.id.priced_goods_show_body_truckInfo_type_txt);// 车厢类型

		moneyWeekTextView = (TextView) findViewById(R.id.priced_goods_show_body_other_money_week);// 周结
		moneyMonthTextView = (TextView) findViewById(R.id.priced_goods_show_body_other_money_month);// 月结
		moneyUnloadTextView = (TextView) findViewById(R.id.priced_goods_show_body_other_money_unload);// 卸货付
		moneyOtherTextView = (TextView) findViewById(R.id.priced_goods_show_body_other_money_other);// 其他
	}

	/**
	 * Uses throwing getters, so the first missing key stops the method and every later view keeps
	 * its layout default. For example, with no "proportion" key the weight is shown, but the start
	 * and end times, price, truck type, pay type and remark are not. The contact fields are set
	 * early, so calling can still work after a later failure.
	 */
	private void flushData() {
		try {
			String provinceFrom = infoObj.getString("provinceFrom");
			String cityFrom = infoObj.getString("cityFrom");
			String districtFrom = infoObj.getString("districtFrom");
			// The origin uses addressShow_pcd, while the destination below uses addressShow_cd.
			String from = AddressUtils.addressShow_pcd(provinceFrom, cityFrom, districtFrom);
			originTextView.setText(from);

			String provinceTo = infoObj.getString("provinceTo");
			String cityTo = infoObj.getString("cityTo");
			String districtTo = infoObj.getString("districtTo");
			String to = AddressUtils.addressShow_cd(provinceTo, cityTo, districtTo);
			destinationTextView.setText(to);

			long createTime = infoObj.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			contactPerson = infoObj.getString("contactPerson");
			contactMobile = infoObj.getString("contactMobile");

			userType = infoObj.getInt("userType");

			belongUserId = CommonUtils.getString(infoObj, "belongUserId");// 用户ID
			belongCompanyId = CommonUtils.getString(infoObj, "belongCompanyId");// 公司ID
			// The identity link is hidden for this fixed company id; for every other record it
			// keeps its layout visibility.
			if ("2016dingli000001".equals(belongCompanyId)) {
				renzhengTextView.setVisibility(View.GONE);
			}

			nameTextView.setText(contactPerson);

			String cargoName = infoObj.getString("cargoName");
			goodsNameTextView.setText(cargoName);

			String cargoTypeId = infoObj.getString("cargoTypeId");
			goodsTypeTextView.setText(InfoKeeper.getGoodsTypeShowByIds(cargoTypeId));

			Resources resources = this.getResources();

			String weightTon = CommonUtils.getString(infoObj, "weightTon");
			// An empty weight shows blank text rather than the unit on its own.
			if ("".equals(weightTon)) {
				goodsWeightTextView.setText("");
			} else {
				goodsWeightTextView.setText(weightTon + resources.getString(R.string.unit_weight));
			}

			String proportion = infoObj.getString("proportion");
			goodsScaleTextView.setText(proportion);

			long loadCargoAbleTime = infoObj.getLong("loadCargoAbleTime");
			goodsStartTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));

			long arriveTime = infoObj.getLong("arriveTime");
			goodsEndTextView.setText(ShowUtils.timeShow4(arriveTime));

			String freight = CommonUtils.getString(infoObj, "freight");
			// An empty freight shows a placeholder text instead of a unit with no number.
			if ("".equals(freight)) {
				goodsPriceTextView.setText("暂无运价信息");
			} else {
				goodsPriceTextView.setText(freight + resources.getString(R.string.unit_price));
			}

			String carTypeId = infoObj.getString("carTypeId");
			truckTypeTextView.setText(InfoKeeper.getTruckTypeNameById(carTypeId));

			int payType = infoObj.getInt("payType");
			// Only payType 1 to 4 make one of the four pay views visible; any other value leaves
			// all four as the layout sets them.
			if (payType == 1) {
				moneyWeekTextView.setVisibility(View.VISIBLE);
			} else if (payType == 2) {
				moneyMonthTextView.setVisibility(View.VISIBLE);
			} else if (payType == 3) {
				moneyUnloadTextView.setVisibility(View.VISIBLE);
			} else if (payType == 4) {
				moneyOtherTextView.setVisibility(View.VISIBLE);
			}

			String note = CommonUtils.getString(infoObj, "remark");
			noteTextView.setText(note);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	public void ask_click(View v) {
		String message = "您确定要拨打货源联系人 " + contactPerson + " 的电话？";

		SpannableStringBuilder style = new SpannableStringBuilder(message);
		// Offset 12 is the length of the fixed prefix before the name, including the space, so the
		// orange span covers exactly the contact name. A two-character name, for example, gets the
		// span 12 to 14. If the prefix text changes, this offset must change with it.
		style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, 12 + contactPerson.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("拨打电话提醒").setMessage(style).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once without opening the dialer, which needs the CALL_PHONE
				// permission. If flushData stopped before the mobile number, the URI is just
				// "tel:".
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactMobile));
				PricedGoodsShowActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialogIn.show();
	}

	public void renzheng_click(View v) {
		// Passes the owner ids and user type that flushData stored; if it stopped early, these are
		// "" and -1.
		Intent intent = new Intent(this, IdentityShowActivity.class);
		intent.putExtra("belongUserId", belongUserId);
		intent.putExtra("belongCompanyId", belongCompanyId);
		intent.putExtra("userType", userType);
		startActivityForResult(intent, RequestCode_to_renzheng);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches break, so no result from any request changes this screen.
		switch (requestCode) {
		case RequestCode_to_renzheng:
			break;

		default:
			break;
		}
	}
}
