/*
 * Shows one cargo source to a truck-side user and lets them call its contact or submit a price
 * quote. The cargo arrives as a JSON string in the "info" extra. onCreate reads the stored
 * UserInfo record, binds the views, fills them from the cargo JSON and then asks the server
 * whether this user has already quoted. Calling and quoting both need checkStatus 1; any other
 * status leads to a verification prompt, which finishes with RESULT_OK and a toIdentification
 * flag. Both server requests share one response handler, and the _what field, set just before each
 * request, tells the Handler how to parse the reply.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSourceShowTruckActivity extends Activity {
	/**
	 * Message codes that the shared response handler stamps onto replies, chosen through _what.
	 */
	private static final int Handler_Message_priceSave_ok = 201;
	private static final int Handler_Message_isQuote_ok = 202;
	private TopView topView;

	/**
	 * The slots match the five destination rows in the layout, indexed 0 to 4 in initView.
	 */
	private static final int DestinationNum = 5;
	private LinearLayout destinationLinearLayout[] = new LinearLayout[DestinationNum];
	private View destinationIntervalView[] = new View[DestinationNum];
	private TextView destinationTextView[] = new TextView[DestinationNum];

	private TextView originTextView;
	private TextView timeTextView;

	private TextView nameTextView;
	private TextView renzhengTextView;
	private TextView noteTextView;
	private TextView goodsTextView;
	private TextView scaleTextView;

	private TextView goodsWeightTextView;
	private TextView goodsUnloadTextView;
	private TextView typeTextView;
	private TextView truckNeedTextView;
	private TextView goodsTimeTextView;
	private TextView goodsPriceTextView;
	private TextView money_otherTextView;
	private TextView money_weekTextView;
	private TextView money_monthTextView;
	private TextView money_unloadTextView;
	private View intervalView;

	private Button baojiaButton;

	/**
	 * Parsed cargo record, set in onCreate and read again by isQuote for its id.
	 */
	private JSONObject goodsSource;
	private String cargoSourceId = "";
	private String belongUserId = "";
	private String belongCompanyId = "";
	private String contactPerson = "";
	private String contactMobile = "";
	/**
	 * The cargo owner's userType, passed on to IdentityShowActivity; it stays -1 when flushData
	 * skips reading it for the special-cased company id.
	 */
	private int userType = -1;
	/**
	 * True once the server reports an existing quote or a new quote is saved; baojia_click checks
	 * it to refuse a second quote.
	 */
	private boolean priced = false;

	/**
	 * Current user's verification status, id and type, read from stored UserInfo; ask_click and
	 * baojia_click only proceed when checkStatus is 1.
	 */
	private int checkStatus = -1;
	private String userId = "";
	private int userType_c = -1;
	/**
	 * Tells the shared response handler which request the next successful reply belongs to, so it
	 * must be assigned right before each request is sent.
	 */
	public int _what = Handler_Message_priceSave_ok;

	/**
	 * Request codes for the activities started here; onActivityResult acts only on
	 * RequestCode_to_PriceActivity.
	 */
	private static final int RequestCode_to_renzheng = 101;
	private static final int RequestCode_to_PriceActivity = 102;
	private static final int RequestCode_to_help_baojia = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.goods_source_show_truck);
		// If UserInfo fails to parse, the fields read after the failure keep their defaults, so
		// checkStatus can stay -1 and call or quote then leads to the verification prompt.
		try {
			String dataStr = InfoKeeper.getData("UserInfo");
			JSONObject userInfo = new JSONObject(dataStr);
			checkStatus = userInfo.getInt("checkStatus");
			userId = userInfo.getString("userId");
			userType_c = userInfo.getInt("userType");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// initView must run after userType_c is read, because it hides the quote button for types
		// 6 and 7, and before flushData, which writes into the views.
		initView();

		// The caller must supply the cargo JSON in the "info" extra.
		String info = getIntent().getExtras().getString("info");
		try {
			goodsSource = new JSONObject(info);
			flushData(goodsSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the views are filled so that its reply can relabel the quote button.
		isQuote();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.goods_source_show_truck_top);
		topView.setTitle(getResources().getString(R.string.goods_source_show_truck));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button reports RESULT_CANCELED, so the caller can tell that no
				// verification redirect was requested.
				setResult(RESULT_CANCELED);
				finish();

			}
		});
		destinationLinearLayout[0] = (LinearLayout) findViewById(R.id.goods_source_show_truck_body_destination);
		destinationLinearLayout[1] = (LinearLayout) findViewById(R.id.goods_source_show_truck_body_destination_2);
		destinationLinearLayout[2] = (LinearLayout) findViewById(R.id.goods_source_show_truck_body_destination_3);
		destinationLinearLayout[3] = (LinearLayout) findViewById(R.id.goods_source_show_truck_body_destination_4);
		destinationLinearLayout[4] = (LinearLayout) findViewById(R.id.goods_source_show_truck_body_destination_5);
		destinationIntervalView[0] = (View) findViewById(R.id.goods_source_show_truck_body_destination_v1);
		destinationIntervalView[1] = (View) findViewById(R.id.goods_source_show_truck_body_destination_v2);
		destinationIntervalView[2] = (View) findViewById(R.id.goods_source_show_truck_body_destination_v3);
		destinationIntervalView[3] = (View) findViewById(R.id.goods_source_show_truck_body_destination_v4);
		destinationIntervalView[4] = (View) findViewById(R.id.goods_source_show_truck_body_destination_v5);
		destinationTextView[0] = (TextView) findViewById(R.id.goods_source_show_truck_body_destination_txt);
		destinationTextView[1] = (TextView) findViewById(R.id.goods_source_show_truck_body_destination_2_txt);
		destinationTextView[2] = (TextView) findViewById(R.id.goods_source_show_truck_body_destination_3_txt);
		destinationTextView[3] = (TextView) findViewById(R.id.goods_source_show_truck_body_destination_4_txt);
		destinationTextView[4] = (TextView) findViewById(R.id.goods_source_show_truck_body_destination_5_txt);
		originTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_origin_txt);
		timeTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_time_txt);
		nameTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_name_txt);
		noteTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_note_note_txt);
		scaleTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_goodsInfo_scale_txt);
		renzhengTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_renzheng);
		goodsTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_goodsInfo_goods_txt);

		goodsWeightTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_goodsInfo_weight_txt);
		goodsUnloadTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_goodsInfo_unload_txt);
		typeTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_goodsInfo_type_txt);
		goodsTimeTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_truckInfo_start_txt);
		goodsPriceTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_truckInfo_price_txt);
		money_otherTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_other_money_other);
		money_weekTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_other_money_week);
		money_monthTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_other_money_month);
		money_unloadTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_other_money_unload);
		truckNeedTextView = (TextView) findViewById(R.id.goods_source_show_truck_body_truckNeed_type_txt);
		baojiaButton = (Button) findViewById(R.id.goods_source_show_truck_baojia);
		intervalView = (View) findViewById(R.id.goods_source_show_truck_btnInterval);

		// 用户类型 6、7 不显示报价按钮
		if (userType_c == 6 || userType_c == 7) {
			baojiaButton.setVisibility(View.GONE);
			intervalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies cargo fields into the views and the contact fields. A key missing for getString,
	 * getInt or getLong throws JSONException, which stops the filling at that point and leaves
	 * every later view unset.
	 */
	private void flushData(JSONObject goodsSource) {
		try {
			Resources resources = getResources();
			contactPerson = goodsSource.getString("contactPerson");
			nameTextView.setText(contactPerson);
			contactMobile = goodsSource.getString("contactMobile");
			cargoSourceId = CommonUtils.getString(goodsSource, "id");

			belongUserId = CommonUtils.getString(goodsSource, "belongUserId");
			belongCompanyId = CommonUtils.getString(goodsSource, "belongCompanyId");
			// For this one company id, the verification label and quote controls are hidden and
			// the owner's userType is not read, so userType stays -1.
			if ("2016dingli000001".equals(belongCompanyId)) {
				renzhengTextView.setVisibility(View.GONE);
				baojiaButton.setVisibility(View.GONE);
				intervalView.setVisibility(View.GONE);
			} else {
				userType = goodsSource.getInt("userType");
			}

			String provinceFrom = goodsSource.getString("provinceFrom");
			String cityFrom = goodsSource.getString("cityFrom");
			String districtFrom = goodsSource.getString("districtFrom");
			// Both endpoints are built from province, city and district through AddressUtils; only
			// the first destination row receives text.
			String from = AddressUtils.addressShow_pcd(provinceFrom, cityFrom, districtFrom);
			originTextView.setText(from);

			String provinceTo = goodsSource.getString("provinceTo");
			String cityTo = goodsSource.getString("cityTo");
			String districtTo = goodsSource.getString("districtTo");
			String to = AddressUtils.addressShow_pcd(provinceTo, cityTo, districtTo);
			destinationTextView[0].setText(to);

			long createTime = goodsSource.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			long loadCargoAbleTime = goodsSource.getLong("loadCargoAbleTime");
			goodsTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
			long arriveTime = goodsSource.getLong("arriveTime");
			goodsUnloadTextView.setText(ShowUtils.timeShow4(arriveTime));

			String cargoName = goodsSource.getString("cargoName");
			goodsTextView.setText(cargoName);

			String cargoTypeIds = goodsSource.getString("cargoTypeId");

			typeTextView.setText(InfoKeeper.getGoodsTypeShowByIds(cargoTypeIds));


			String carTypeId = goodsSource.getString("carTypeId");
			truckNeedTextView.setText(InfoKeeper.getTruckTypeNameById(carTypeId));

			String weightTon = CommonUtils.getString(goodsSource, "weightTon");

			// The unit suffix is added only when a weight is present, so an empty value shows
			// nothing rather than a bare unit.
			if ("".equals(weightTon)) {
				goodsWeightTextView.setText("");
			} else {
				goodsWeightTextView.setText(weightTon + resources.getString(R.string.unit_weight));
			}

			String note = CommonUtils.getString(goodsSource, "remark");
			noteTextView.setText(note);

			String proportion = goodsSource.getString("proportion");
			scaleTextView.setText(proportion);

			String freight = CommonUtils.getString(goodsSource, "freight");
			// Without a freight value, a placeholder saying no rate is available replaces the
			// price.
			if ("".equals(freight)) {
				goodsPriceTextView.setText("暂无运价信息");
			} else {
				goodsPriceTextView.setText(freight + resources.getString(R.string.unit_price));
			}
			// payType values 1 to 4 each reveal one payment-term label; any other value leaves all
			// four as the layout defines them.
			int payType = goodsSource.getInt("payType");
			switch (payType) {
				case 1:
					money_weekTextView.setVisibility(View.VISIBLE);
					break;
				case 2:
					money_monthTextView.setVisibility(View.VISIBLE);
					break;
				case 3:
					money_unloadTextView.setVisibility(View.VISIBLE);
					break;
				case 4:
					money_otherTextView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout-bound click handler; only verified users may call, and everyone else gets the
	 * verification prompt.
	 */
	public void ask_click(View view) {
		if (checkStatus == 1) {
			String show = "您确定要拨打货源联系人 " + contactPerson + " 的电话？";
			SpannableStringBuilder style = new SpannableStringBuilder(show);
			// 高亮联系人姓名
			style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, 12 + contactPerson.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("拨打电话提醒").setMessage(style)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once rather than opening the dialer, which
							// requires the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactMobile));
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			dialogIn.show();
		} else {
			to_identification();
		}
	}

	/**
	 * Rather than opening a verification screen itself, it finishes with RESULT_OK and
	 * toIdentification set to true, leaving the caller to navigate.
	 */
	private void to_identification() {
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("认证提醒").setMessage(show)
				.setPositiveButton("去认证", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent data = new Intent();
						data.putExtra("toIdentification", true);
						setResult(RESULT_OK, data);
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
	 * Verified users who have not yet quoted go to PriceActivity, and its result comes back
	 * through onActivityResult.
	 */
	public void baojia_click(View view) {
		if (checkStatus == 1) {
			if (priced) {
				ShowUtils.showToast(this, "您已经对该货源报过价了。");
			} else {
				Intent intent = new Intent(this, PriceActivity.class);
				startActivityForResult(intent, RequestCode_to_PriceActivity);
			}
		} else {
			to_identification();
		}
	}

	public void renzheng_click(View view) {
		// Opens the cargo owner's identity page with the owner ids and userType read in flushData;
		// the result of that activity is not acted on.
		Intent intent = new Intent(this, IdentityShowActivity.class);
		intent.putExtra("belongUserId", belongUserId);
		intent.putExtra("belongCompanyId", belongCompanyId);
		intent.putExtra("userType", userType);
		startActivityForResult(intent, RequestCode_to_renzheng);
	}

	public void to_help_baojia(View view) {
		Intent intent = new Intent(this, HelpBaojiaActivity.class);
		startActivityForResult(intent, RequestCode_to_help_baojia);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RequestCode_to_PriceActivity: {
				if (resultCode == RESULT_OK) {
					// A missing extra defaults to -1, so only a positive price is saved and zero
					// or negative results are ignored.
					double price = data.getDoubleExtra("price", -1);
					if (price > 0) {
						priceSave(price);
					}
				}
			}
			break;
		}
	}

	/**
	 * Posts the quote as a UTF-8 JSON body, with _what set to the save code so the reply is parsed
	 * as a save result.
	 */
	private void priceSave(double price) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("quoteUserId", userId);
			jsonObject.put("cargoSourceId", cargoSourceId);
			jsonObject.put("quote", price);
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Pending requests are cancelled first, so the earlier isQuote reply is not read with
			// the save code now held in _what.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_priceSave_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_priceSave, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the user id again from stored UserInfo instead of the userId field, takes the cargo id
	 * directly from goodsSource, and sends a GET whose reply the handler reads as an isQuote
	 * result.
	 */
	private void isQuote() {
		try {
			RequestParams params = new RequestParams();
			String data = InfoKeeper.getData("UserInfo");
			JSONObject jsonObject = new JSONObject(data);
			String userId = jsonObject.getString("userId");
			params.put("quoteUserId", userId);
			String cargoSourceId = goodsSource.getString("id");
			params.put("cargoSourceId", cargoSourceId + "");

			HttpUtil.cancelRequests(this);
			_what = Handler_Message_isQuote_ok;
			HttpUtil.get(ConfigInfo.method_isQuote, params,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both requests: on success it forwards the raw body to mHandler, tagged with the
	 * current _what, and on failure it only shows a connection-failed toast.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			ShowUtils.showToast(GoodsSourceShowTruckActivity.this,
					GoodsSourceShowTruckActivity.this.getResources().getString(R.string.connect_failed));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Handler_Message_priceSave_ok:
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							priced = true;
							ShowUtils.showToast(GoodsSourceShowTruckActivity.this, "报价成功。");
							// No result is set before finishing, so the caller receives
							// RESULT_CANCELED after a saved quote.
							finish();
						} else {
							ShowUtils.showErr(GoodsSourceShowTruckActivity.this, resObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Handler_Message_isQuote_ok:
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONObject data = resObj.getJSONObject("data");
							// An existing quote blocks quoting in baojia_click and restyles the
							// button as already quoted; false leaves the button unchanged.
							priced = data.getBoolean("isQuote");
							if (priced) {
								baojiaButton.setText("已报价");
                                baojiaButton.setBackgroundResource(R.drawable.nick_disabled_round);
							}
						} else {
							ShowUtils.showErr(GoodsSourceShowTruckActivity.this, resObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
