/*
 * Shows one goods-source listing passed in as a JSON string under the intent extra "info", and
 * lets the user call its contact or open the owner's identity page. onCreate first reads the
 * signed-in user's checkStatus from the stored "UserInfo" JSON, then binds the views in initView,
 * then fills them in flushData. The fields set by flushData (contact name and mobile, owner user
 * and company ids, userType) are the shared state that the click handlers ask_click and
 * renzheng_click read later. A caller learns of an identification request through the RESULT_OK
 * intent with "toIdentification", and of a plain back press through RESULT_CANCELED.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSourceShowGoodsActivity extends Activity {

	private TopView topView;

	/**
	 * Five destination slots each pair a row layout, a separator view and a text view by index.
	 * flushData only writes slot 0.
	 */
	private LinearLayout[] destinationLinearLayout = new LinearLayout[5];
	private View[] destinationIntervalView = new View[5];

	private TextView[] destinationTextView = new TextView[5];
	private TextView originTextView;

	private TextView timeTextView;
	private TextView nameTextView;
	private TextView noteTextView;

	private TextView renzhengTextView;

	private TextView goodsTextView;
	private TextView scaleTextView;
	private TextView goodsWeightTextView;
	private TextView goodsUnloadTextView;
	private TextView typeTextView;

	private TextView goodsTimeTextView;
	private TextView goodsPriceTextView;
	private TextView money_otherTextView;
	private TextView money_weekTextView;
	private TextView money_monthTextView;
	private TextView money_unloadTextView;

	/**
	 * Empty defaults mean renzheng_click sends empty ids if flushData stopped early on a JSON
	 * error.
	 */
	private String belongUserId = "";
	private String belongCompanyId = "";
	private String contactPerson = "";
	private String contactMobile = "";
	/**
	 * Stays -1 when the listing belongs to the fixed company id checked in flushData, because
	 * userType is then never read.
	 */
	private int userType = -1;

	/**
	 * -1 means unknown, for example when "UserInfo" has no checkStatus. Any value other than 1
	 * makes ask_click offer identification instead of the call.
	 */
	private int checkStatus = -1;

	private static final int DestinationNum = 5;

	private final static int RequestCode_to_renzheng = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.goods_source_show_goods);

		try {
			// A JSONException here leaves checkStatus at -1 but still lets the page load and show
			// the listing.
			String dataStr = InfoKeeper.getData("UserInfo");
			JSONObject info = new JSONObject(dataStr);
			checkStatus = info.getInt("checkStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Views must be bound before flushData runs, since flushData writes straight into these
		// fields.
		initView();

		String info = this.getIntent().getExtras().getString("info");
		try {
			JSONObject goodsSource = new JSONObject(info);
			flushData(goodsSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		topView = (TopView) findViewById(R.id.goods_source_show_goods_top);
		topView.setTitle(getResources().getString(R.string.goods_source_show_goods));
		topView.setLeftShow(R.drawable.back_button);
		// Back reports RESULT_CANCELED, so the caller can tell it apart from the identification
		// request sent with RESULT_OK.
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoodsSourceShowGoodsActivity.this.setResult(RESULT_CANCELED);
				GoodsSourceShowGoodsActivity.this.finish();
			}
		});

		destinationLinearLayout[0] = (LinearLayout) findViewById(R.id.goods_source_show_goods_body_destination);
		destinationLinearLayout[1] = (LinearLayout) findViewById(R.id.goods_source_show_goods_body_destination_2);
		destinationLinearLayout[2] = (LinearLayout) findViewById(R.id.goods_source_show_goods_body_destination_3);
		destinationLinearLayout[3] = (LinearLayout) findViewById(R.id.goods_source_show_goods_body_destination_4);
		destinationLinearLayout[4] = (LinearLayout) findViewById(R.id.goods_source_show_goods_body_destination_5);

		destinationIntervalView[0] = findViewById(R.id.goods_source_show_goods_body_destination_v1);
		destinationIntervalView[1] = findViewById(R.id.goods_source_show_goods_body_destination_v2);
		destinationIntervalView[2] = findViewById(R.id.goods_source_show_goods_body_destination_v3);
		destinationIntervalView[3] = findViewById(R.id.goods_source_show_goods_body_destination_v4);
		destinationIntervalView[4] = findViewById(R.id.goods_source_show_goods_body_destination_v5);

		destinationTextView[0] = (TextView) findViewById(R.id.goods_source_show_goods_body_destination_txt);
		destinationTextView[1] = (TextView) findViewById(R.id.goods_source_show_goods_body_destination_2_txt);
		destinationTextView[2] = (TextView) findViewById(R.id.goods_source_show_goods_body_destination_3_txt);
		destinationTextView[3] = (TextView) findViewById(R.id.goods_source_show_goods_body_destination_4_txt);
		destinationTextView[4] = (TextView) findViewById(R.id.goods_source_show_goods_body_destination_5_txt);

		originTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_origin_txt);

		timeTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_time_txt);
		nameTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_name_txt);
		noteTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_note_note_txt);

		renzhengTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_renzheng);

		goodsTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_goodsInfo_goods_txt);
		scaleTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_goodsInfo_scale_txt);
		goodsWeightTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_goodsInfo_weight_txt);
		goodsUnloadTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_goodsInfo_unload_txt);
		typeTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_goodsInfo_type_txt);

		goodsTimeTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_truckInfo_start_txt);
		goodsPriceTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_truckInfo_price_txt);

		money_otherTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_other_money_other);
		money_weekTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_other_money_week);
		money_monthTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_other_money_month);
		money_unloadTextView = (TextView) findViewById(R.id.goods_source_show_goods_body_other_money_unload);
	}

	/**
	 * Copies listing fields into the views in a fixed order inside one try. A missing key read
	 * with getString, getInt or getLong throws and skips every later field, while fields set
	 * before it stay shown. Keys read through CommonUtils.getString are compared with "" before
	 * use.
	 */
	private void flushData(JSONObject goods) {
		try {
			Resources resource = getResources();

			contactPerson = goods.getString("contactPerson");
			nameTextView.setText(contactPerson);

			contactMobile = goods.getString("contactMobile");

			belongUserId = CommonUtils.getString(goods, "belongUserId");
			belongCompanyId = CommonUtils.getString(goods, "belongCompanyId");
			// For this one company id the identity view is hidden and userType is not read, so it
			// keeps -1.
			if ("2016example000001".equals(belongCompanyId)) {
				renzhengTextView.setVisibility(View.GONE);
			} else {
				userType = goods.getInt("userType");
			}

			String provinceFrom = goods.getString("provinceFrom");
			String cityFrom = goods.getString("cityFrom");
			String districtFrom = goods.getString("districtFrom");
			// Origin and destination are each built from province, city and district by
			// AddressUtils.addressShow_pcd.
			String from = AddressUtils.addressShow_pcd(provinceFrom, cityFrom, districtFrom);
			originTextView.setText(from);

			String provinceTo =goods.getString("provinceTo");
			String cityTo=goods.getString("cityTo");
			String districtTo = goods.getString("districtTo");
			String to= AddressUtils.addressShow_pcd(provinceTo, cityTo, districtTo);
			destinationTextView[0].setText(to);


			// createTime uses timeShow3, while the load and arrival times below use timeShow4.
			long createTime = goods.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			long loadCargoAbleTime = goods.getLong("loadCargoAbleTime");
			goodsTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));

			long arriveTime = goods.getLong("arriveTime");
			goodsUnloadTextView.setText(ShowUtils.timeShow4(arriveTime));

			String cargoName = goods.getString("cargoName");
			goodsTextView.setText(cargoName);

			String cargoTypeIds = goods.getString("cargoTypeId");
			// cargoTypeId is a string of ids that InfoKeeper turns into display text.
			typeTextView.setText(InfoKeeper.getGoodsTypeShowByIds(cargoTypeIds));

			String weightTon = CommonUtils.getString(goods, "weightTon");
			// An empty weight shows nothing rather than a bare unit. Otherwise "12" becomes "12"
			// followed by the unit_weight string.
			if("".equals(weightTon)){
				goodsWeightTextView.setText("");
			} else {
				goodsWeightTextView.setText(weightTon + resource.getString(R.string.unit_weight));
			}

			String proportion = goods.getString("proportion");
			scaleTextView.setText(proportion);

			String note = CommonUtils.getString(goods, "remark");
			noteTextView.setText(note);

			
			String freight = CommonUtils.getString(goods, "freight");
			// An empty freight shows a fixed no-price message instead of the unit_price suffix.
			if("".equals(freight)){
				goodsPriceTextView.setText("暂无运价信息");
			} else {
				goodsPriceTextView.setText(freight+ resource.getString(R.string.unit_price));
			}

			int payType = goods.getInt("payType");
			// Only the matching payment label is made visible: 1, 2, 3 or 4. Any other value
			// changes none of them, so they keep whatever visibility the layout gives them.
			if (payType == 1)
				money_weekTextView.setVisibility(View.VISIBLE);
			else if (payType == 2)
				money_monthTextView.setVisibility(View.VISIBLE);
			else if (payType == 3)
				money_unloadTextView.setVisibility(View.VISIBLE);
			else if (payType == 4)
				money_otherTextView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void ask_click(View view) {
		// Only checkStatus 1 may call. Every other value, including the -1 default, goes to the
		// identification prompt.
		if (checkStatus == 1) {
			String show = "您确定要拨打货源联系人 " + contactPerson + " 的电话？";
			// The span end is 12 plus the name length, so for a 3-character name the span covers
			// indexes 12 to 15. This matches the name because show is built with exactly that
			// prefix.
			SpannableStringBuilder style = new SpannableStringBuilder(show);
			// Highlight the contact name, which starts right after the 12-character prefix
			style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, contactPerson.length() + 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("拨打电话提醒").setMessage(style)
					.setPositiveButton("确定", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials contactMobile directly rather than opening the
							// dialer. contactMobile is the value read in flushData.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactMobile));
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNeutralButton("取消", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialogIn.show();
		} else {
			to_identification();
		}
	}

	/**
	 * Offers identification. Accepting does not start it here but finishes this screen with
	 * RESULT_OK and "toIdentification" set to true, so the caller must act on that flag. Declining
	 * just closes the dialog.
	 */
	private void to_identification() {
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("认证提醒").setMessage(show)
				.setPositiveButton("去认证", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before finish so it is not left attached to a
						// finishing activity.
						dialog.dismiss();
						Intent data = new Intent();
						data.putExtra("toIdentification", true);
						GoodsSourceShowGoodsActivity.this.setResult(RESULT_OK, data);
						GoodsSourceShowGoodsActivity.this.finish();
					}
				}).setNeutralButton("暂不认证", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Opens IdentityShowActivity for the listing's owner using the ids and userType saved by
	 * flushData. The result comes back with RequestCode_to_renzheng.
	 */
	public void renzheng_click(View view) {
		Intent intent = new Intent(this, IdentityShowActivity.class);
		intent.putExtra("belongUserId", belongUserId);
		intent.putExtra("belongCompanyId", belongCompanyId);
		intent.putExtra("userType", userType);
		startActivityForResult(intent, RequestCode_to_renzheng);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		}
	}
}
