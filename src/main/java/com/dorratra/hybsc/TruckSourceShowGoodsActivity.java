/*
 * Shows one truck listing, received as a JSON string in the "info" extra, and lets the user call
 * its contact, start an order, open the owner's identity page or open the help-ordering page.
 * onCreate first loads the stored user record, which supplies checkStatus and userType_c. It then
 * binds the views and fills them from the listing. Calling and ordering run only when checkStatus
 * is 1; otherwise a dialog offers verification. The activity ends by handing the caller RESULT_OK
 * with a "toIdentification" or "toOrder" flag, or RESULT_CANCELED from the back button.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

public class TruckSourceShowGoodsActivity extends Activity {

	/**
	 * Request codes that tell apart the three screens started for a result; onActivityResult
	 * switches on them.
	 */
	private static final int RequestCode_to_renzheng = 101;
	private static final int RequestCode_to_OrderingActivity = 102;
	private static final int RequestCode_to_help_xiadan = 103;

	private TopView topView;

	/**
	 * The five destination slots come from DestinationNum. A static final int is a compile-time
	 * constant, so it is already usable here even though it is declared further down.
	 */
	private LinearLayout[] destinationLinearLayout = new LinearLayout[DestinationNum];

	private View intervalView;
	private View[] destinationIntervalView = new View[DestinationNum];

	private TextView[] destinationTextView = new TextView[DestinationNum];

	private TextView originTextView, timeTextView, nameTextView,
			renzhengTextView, numTextView, lengthTextView,
			truckTypeTextView, truckWeightTextView, truckSpaceTextView,
			typeTextView, truckTimeTextView, truckPriceTextView,
			noteTextView;

	private Button xiadanButton;

	/**
	 * The parsed listing, kept so that xiadan_click can pass it on again as a string to
	 * OrderingActivity.
	 */
	private JSONObject truckInfo = null;

	/**
	 * Owner and contact details copied out of the listing by flushData and read later by the click
	 * handlers. They stay at their defaults if parsing stops before they are set.
	 */
	private String belongUserId = "";
	private String belongCompanyId = "";
	private String contactPerson = "";
	private String contactMobile = "";
	/**
	 * The listing owner's type, which is passed to IdentityShowActivity. It stays -1 when the
	 * listing belongs to the company that flushData singles out.
	 */
	private int userType = -1;
	/**
	 * The current user's status from the stored user record. Only the value 1 unlocks calling and
	 * ordering; the default of -1 sends both to to_identification.
	 */
	private int checkStatus = -1;

	private static final int DestinationNum = 5;

	/**
	 * Optional "autoInfo" extra, forwarded to OrderingActivity only when it is not empty.
	 */
	private String _autoInfo = "";

	private int userType_c = -1; // 当前用户类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//实现状态栏透明
		setContentView(R.layout.truck_source_show_goods);

		// This must run before initView, because initView reads userType_c to decide whether the
		// order button is shown. If parsing fails, both values stay -1, so the button shows but
		// ordering still asks for verification.
		try {
			String dataStr = InfoKeeper.getData("UserInfo");
			JSONObject userInfo = new JSONObject(dataStr);
			checkStatus = userInfo.getInt("checkStatus");
			userType_c = userInfo.getInt("userType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();

		Bundle extras = getIntent().getExtras();
		// "autoInfo" is optional and is checked with containsKey. "info" is read without a check.
		if (extras.containsKey("autoInfo")) {
			_autoInfo = extras.getString("autoInfo");
		}
		String info = extras.getString("info");
		try {
			// A listing that does not parse leaves truckInfo null and the screen unfilled; the
			// exception is only printed.
			truckInfo = new JSONObject(info);
			flushData(truckInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		topView = (TopView) findViewById(R.id.truck_source_show_goods_top);
		topView.setTitle(getResources().getString(R.string.truck_source_show_goods));// 设置标题
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// Only destinationTextView[0] receives text in flushData. The other slots and divider
		// views are looked up here, but this class never changes them.
		destinationLinearLayout[0] = (LinearLayout) findViewById(R.id.truck_source_show_goods_body_destination);
		destinationLinearLayout[1] = (LinearLayout) findViewById(R.id.truck_source_show_goods_body_destination_2);
		destinationLinearLayout[2] = (LinearLayout) findViewById(R.id.truck_source_show_goods_body_destination_3);
		destinationLinearLayout[3] = (LinearLayout) findViewById(R.id.truck_source_show_goods_body_destination_4);
		destinationLinearLayout[4] = (LinearLayout) findViewById(R.id.truck_source_show_goods_body_destination_5);
		destinationIntervalView[0] = (View) findViewById(R.id.truck_source_show_goods_body_destination_v1);
		destinationIntervalView[1] = (View) findViewById(R.id.truck_source_show_goods_body_destination_v2);
		destinationIntervalView[2] = (View) findViewById(R.id.truck_source_show_goods_body_destination_v3);
		destinationIntervalView[3] = (View) findViewById(R.id.truck_source_show_goods_body_destination_v4);
		destinationIntervalView[4] = (View) findViewById(R.id.truck_source_show_goods_body_destination_v5);

		destinationTextView[0] = (TextView) findViewById(R.id.truck_source_show_goods_body_destination_txt);
		destinationTextView[1] = (TextView) findViewById(R.id.truck_source_show_goods_body_destination_2_txt);
		destinationTextView[2] = (TextView) findViewById(R.id.truck_source_show_goods_body_destination_3_txt);
		destinationTextView[3] = (TextView) findViewById(R.id.truck_source_show_goods_body_destination_4_txt);
		destinationTextView[4] = (TextView) findViewById(R.id.truck_source_show_goods_body_destination_5_txt);
		originTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_origin_txt);
		timeTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_time_txt);
		nameTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_name_txt);
		renzhengTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_renzheng);

		numTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_num_txt);
		lengthTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_length_txt);
		truckTypeTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_trucktype_txt);
		truckWeightTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_weight_txt);
		truckSpaceTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_space_txt);
		typeTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_type_txt);
		truckTimeTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_start_txt);
		truckPriceTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_truckInfo_price_txt);
		noteTextView = (TextView) findViewById(R.id.truck_source_show_goods_body_note_note_txt);

		xiadanButton = (Button) findViewById(R.id.truck_source_show_goods_xiadan);
		intervalView = (View) findViewById(R.id.truck_source_show_goods_btnInterval);

		// For current-user types 6 and 7, both the order button and its divider are hidden.
		if(userType_c == 6 || userType_c == 7){
			xiadanButton.setVisibility(View.GONE);
			intervalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each required key is read with getString, getInt or getLong, which throw JSONException when
	 * the key is missing. Fields after the first missing key are then left unset, while those
	 * before it keep their values. Keys read through CommonUtils.getString are the ones compared
	 * against "" below.
	 */
	private void flushData(JSONObject truck) {
		try {
			Resources resources = getResources();

			contactPerson = truck.getString("contactPerson");
			nameTextView.setText(contactPerson);

			contactMobile = truck.getString("contactMobile");

			belongUserId = CommonUtils.getString(truck, "belongUserId");
			belongCompanyId = CommonUtils.getString(truck,
					"belongCompanyId");
			// For this one company id, the verification label, order button and divider are
			// hidden, and userType is not read at all.
			if ("2016dingli000001".equals(belongCompanyId)) { // 该公司的车源不显示认证和下单
				renzhengTextView.setVisibility(View.GONE);
				xiadanButton.setVisibility(View.GONE);
				intervalView.setVisibility(View.GONE);
			} else {
				userType = truck.getInt("userType");
			}

			String provinceFrom = truck.getString("provinceFrom");
			String cityFrom = truck.getString("cityFrom");
			String districtFrom = truck.getString("districtFrom");
			String from = AddressUtils.addressShow_pcd(
					provinceFrom, cityFrom, districtFrom);
			originTextView.setText(from);

			String provinceTo = truck.getString("provinceTo");
			String cityTo = truck.getString("cityTo");
			String districtTo = truck.getString("districtTo");
			String to = AddressUtils.addressShow_pcd(provinceTo,
					cityTo, districtTo);
			destinationTextView[0].setText(to);

			long createTime = truck.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			String licensePlateHead = truck.getString("licensePlateHead");
			String licensePlateTail = CommonUtils.getString(truck,
					"licensePlateTail");
			// The tail goes in brackets after the head. For example, head "A1" with tail "B" shows
			// as "A1(B)"; an empty tail shows the head alone.
			if ("".equals(licensePlateTail)) {
				numTextView.setText(licensePlateHead);
			} else {
				numTextView.setText(licensePlateHead + "(" + licensePlateTail
						+ ")");
			}
			String carLength = CommonUtils.getString(
					truck, "carLength");
			// An empty length, and likewise an empty freight below, leaves the field blank instead
			// of showing a bare unit.
			if ("".equals(carLength)) {
				lengthTextView.setText("");
			} else {
				lengthTextView.setText(carLength
						+ resources.getString(R.string.unit_length));
			}
			String carTypeId = truck.getString("carTypeId");
			truckTypeTextView.setText(InfoKeeper
					.getTruckTypeNameById(carTypeId));
			String weightTon = truck.getString("weightTon");
			truckWeightTextView.setText(weightTon
					+ resources.getString(R.string.unit_weight));
			String spaceStere = truck.getString("spaceStere");
			truckSpaceTextView.setText(spaceStere
					+ resources.getString(R.string.unit_space));
			String cargoTypeIds = truck.getString("cargoTypeIds");
			typeTextView.setText(InfoKeeper
					.getGoodsTypeShowByIds(cargoTypeIds));
			long beloadedCargoAbleTime = truck.getLong("beloadedCargoAbleTime");
			truckTimeTextView.setText(ShowUtils
					.timeShow4(beloadedCargoAbleTime));
			String freight = CommonUtils.getString(truck,
					"freight");
			if ("".equals(freight)) {
				truckPriceTextView.setText("");
			} else {
				truckPriceTextView.setText(freight
						+ resources.getString(R.string.unit_price));
			}
			String note = CommonUtils.getString(truck, "remark");
			noteTextView.setText(note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a click handler bound by name, so it must stay public and take a View. Calling
	 * requires checkStatus 1; otherwise the user gets the verification prompt.
	 */
	public void ask_click(View view) {
		if(checkStatus == 1){
			String show = "您确定要拨打车源联系人 " + contactPerson + " 的电话？";
			SpannableStringBuilder style = new SpannableStringBuilder(show);
			// The prefix before the name is 11 characters plus a space, so the name starts at
			// index 12. A 3-character name is coloured over 12..15. Changing the prompt text means
			// changing this offset too.
			style.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x8c, 0x00)), 12,
					12 + contactPerson.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			AlertDialog dialogIn = new AlertDialog.Builder(this)
					.setTitle("拨打电话提醒")
					.setMessage(style)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials straight away instead of opening the dialer, which
							// Android allows only with the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + contactMobile));
							startActivity(intent);
							dialog.dismiss();
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialogIn.show();
		}else{
			to_identification();
		}
	}

	/**
	 * Choosing to verify does not open a screen here. It returns RESULT_OK with "toIdentification"
	 * set to true and finishes, so the caller handles verification. Choosing to wait only closes
	 * the dialog.
	 */
	private void to_identification() {
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog = new AlertDialog.Builder(TruckSourceShowGoodsActivity.this)
				.setTitle("认证提醒")
				.setMessage(show)
				.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent data = new Intent();
						data.putExtra("toIdentification", true);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}).setNeutralButton("暂不认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 车源下单
	 */
	public void xiadan_click(View view) {
		// The listing is passed on as a string rather than a JSONObject, because intent extras
		// take strings.
		if(checkStatus == 1){
			Intent intent = new Intent(
					TruckSourceShowGoodsActivity.this,
					OrderingActivity.class);
			intent.putExtra("truckInfo", truckInfo.toString());
			if (!"".equals(_autoInfo)) {
				intent.putExtra("autoInfo", _autoInfo);
			}
			startActivityForResult(intent, RequestCode_to_OrderingActivity);
		}else{
			to_identification();
		}
	}

	/**
	 * 认证
	 */
	public void renzheng_click(View view) {
		// Starts the identity screen with the owner ids and userType taken from the listing. The
		// result is received but not acted on.
		Intent intent = new Intent(this,
				IdentityShowActivity.class);
		intent.putExtra("belongUserId", belongUserId);
		intent.putExtra("belongCompanyId", belongCompanyId);
		intent.putExtra("userType", userType);
		startActivityForResult(intent, RequestCode_to_renzheng);
	}

	/**
	 * 帮发单
	 */
	public void to_help_xiadan(View view) {
		Intent intent = new Intent(this,
				HelpXiadanActivity.class);
		startActivityForResult(intent, RequestCode_to_help_xiadan);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from ordering leads anywhere, by closing this screen through
		// to_order. Results from the identity and help screens fall through their empty cases.
		switch (requestCode) {
		case RequestCode_to_renzheng:
			break;
		case RequestCode_to_OrderingActivity:
			if (resultCode == Activity.RESULT_OK) {
				to_order();
			}
			break;
		case RequestCode_to_help_xiadan:
			break;
		}
	}

	/**
	 * 返回订单界面
	 */
	public void to_order() {
		// Tells the caller, through the "toOrder" flag with RESULT_OK, to move to the orders view,
		// then closes this screen.
		Intent data = new Intent();
		data.putExtra("toOrder", true);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
