/*
 * Shows an existing cargo source for re-publishing and lets the user change parts of it before
 * posting it back to the server. onCreate reads the source id from the "goods" extra and fetches
 * its details. flushData fills the views and the saved ids from the reply. Picker activities
 * update the carrier, origin, destination, cargo name and dates through onActivityResult, and
 * checkState re-validates the typed fields. ok_click posts only when every flag is true. Both
 * requests share one response handler, and the _what field decides which handler case receives the
 * reply.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.TimeDayActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishBiddingShowActivity extends Activity {

	/**
	 * Message codes for mHandler; one of them is stored in _what before each request so the shared
	 * response handler can tag its reply.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_queryCargoSourceDetail_ok = 202;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to know which
	 * field a picker result belongs to.
	 */
	private static final int RequestCode_to_ChooseCarrierActivity = 101;
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102;
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103;
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;
	private static final int RequestCode_to_TruckTypeChooseActivity = 107;

	private TopView topView;

	private TextView timeTextView; // 时间
	private TextView ownerTextView; // 货源归属人
	private TextView carrierTextView; // 承运公司
	private TextView originTextView; // 起始地
	private TextView originNameTextView; // 起始公司人姓名
	private TextView originPhoneTextView; // 起始公司人手机
	private TextView originAddrTextView; // 起始公司人地址
	private TextView destinationTextView; // 目的地
	private TextView destinationNameTextView; // 目的地公司人姓名
	private TextView destinationPhoneTextView; // 目的地公司人手机
	private TextView destinationAddrTextView; // 目的地公司人地址
	private TextView nameTextView; // 货物名称
	private TextView weightTextView; // 货物重量
	private TextView truckNumTextView; // 车辆数量
	private TextView loadTimeTextView; // 装货日期
	private TextView unloadTimeTextView; // 到货日期
	private TextView invalidTimeTextView; // 失效时间
	private TextView isShowAmountTextView;
	private TextView priceTextView; // 意向运价
	private TextView noteTextView; // 备注

	private JSONObject _goodsSource;

	/**
	 * Validation flags; true means the field is acceptable. ok_click reports the first false one,
	 * in its fixed order. The picker flags are set by loading or picking; the typed-field flags
	 * are recomputed by checkState.
	 */
	private boolean carrierState = false;
	/**
	 * Starts as the server's tranCompanyIds string and is replaced by the single id returned from
	 * the carrier picker; it is posted unchanged as tranCompanyIds.
	 */
	private String _tranCompanyIds = "";
	private boolean originState = false;
	private boolean destinationState = false;
	private boolean nameState = false;
	private boolean weightState = false;
	private boolean truckNumState = false;
	private boolean loadTimeState = false;
	private boolean unloadTimeState = false;
	private boolean priceState = false;
	private boolean truckTypeState = true;
	private boolean noteState = false;
	/**
	 * Ids posted on save; they stay null until flushData reads them or a picker returns one.
	 */
	private String _startCompanyId;
	private String _endCompanyId;
	private String _cargoNameId;

	private JSONObject userInfo;

	/**
	 * Cleared only by the two date clicks while a date picker is open, so every click handler
	 * ignores taps until onActivityResult restores it.
	 */
	private boolean _canOp = true;

	/**
	 * Attached to the weight, truck count, price and note views only, so each edit of those four
	 * re-runs checkState and keeps their flags in step with the text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkState();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Save reply: on success it toasts, returns RESULT_OK and closes; any other status
			// goes to ShowUtils.showErr; unparsable JSON is only printed and the screen stays
			// open.
			case Handler_Message_goodsSourceSave_ok:
				JSONObject resObj;
				try {
					resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						ShowUtils.showToast(PublishBiddingShowActivity.this,
								"货源信息发布成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(PublishBiddingShowActivity.this,
								resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Detail reply: only status 200 with a "data" object fills the screen.
			case Handler_Message_queryCargoSourceDetail_ok:
				JSONObject resObj2;
				try {
					resObj2 = new JSONObject((String) msg.obj);
					int status = resObj2.getInt("status");
					if (status == 200) {
						JSONObject jsonObject = resObj2.getJSONObject("data");
						// loaded data counts as already chosen; flushData clears it again if the fill fails
						truckTypeState = true;
						unloadTimeState = true;
						loadTimeState = true;
						nameState = true;
						destinationState = true;
						originState = true;
						carrierState = true;
						// flushData must run before checkState, because checkState reads the text
						// that flushData writes; reversed, the typed fields would be judged on
						// empty text.
						flushData(jsonObject);
						checkState();
					} else {
						ShowUtils.showErr(PublishBiddingShowActivity.this,
								resObj2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Routing key for the next reply, read when onSuccess fires rather than when the request
	 * starts. Each request method sets it right after cancelling pending requests.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out
					.println("asyncHttpResponseHandler---->onSuccess---->"
							+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out
					.println("asyncHttpResponseHandler---->onFailure---->"
							+ error.getMessage());
			ShowUtils.showToast(PublishBiddingShowActivity.this, getResources()
					.getString(R.string.connect_failed));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_bidding_show);
		// Read once here; goodsSourceSave takes the posting user's "userId" from this object.
		userInfo = InfoKeeper.getUserInfo();
		initView();
		// The caller must pass a "goods" extra holding JSON with an "id"; if that JSON fails to
		// parse, the error is only printed and no detail request is sent.
		String goodsStr = getIntent().getExtras().getString("goods");
		try {
			JSONObject jsonObject = new JSONObject(goodsStr);
			String cargoSourceId = jsonObject.getString("id");

			queryCargoSourceDetail(cargoSourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up every view. Only four of them get the text watcher; the rest change only through
	 * flushData or picker results.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.publish_bidding_show_top);
		topView.setTitle(getResources().getString(
				R.string.publish_bidding_show));
		topView.setLeftShow(R.drawable.back_button);
		// Back leaves with RESULT_CANCELED, so the caller can tell it apart from a successful
		// publish.
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		timeTextView = (TextView) findViewById(R.id.publish_bidding_show_body_time_txt);

		ownerTextView = (TextView) findViewById(R.id.publish_bidding_show_body_owner_txt);

		carrierTextView = (TextView) findViewById(R.id.publish_bidding_show_body_com_carrier_txt);

		originTextView = (TextView) findViewById(R.id.publish_bidding_show_body_origin_txt);

		originNameTextView = (TextView) findViewById(R.id.publish_bidding_show_body_origin_name_txt);

		originPhoneTextView = (TextView) findViewById(R.id.publish_bidding_show_body_origin_phone_txt);

		originAddrTextView = (TextView) findViewById(R.id.publish_bidding_show_body_origin_addr_txt);

		destinationTextView = (TextView) findViewById(R.id.publish_bidding_show_body_destination_txt);

		destinationNameTextView = (TextView) findViewById(R.id.publish_bidding_show_body_destination_name_txt);

		destinationPhoneTextView = (TextView) findViewById(R.id.publish_bidding_show_body_destination_phone_txt);

		destinationAddrTextView = (TextView) findViewById(R.id.publish_bidding_show_body_destination_addr_txt);

		nameTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goods_name_txt);

		weightTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_weight_txt);
		weightTextView.addTextChangedListener(textWatcher);

		truckNumTextView = (TextView) findViewById(R.id.publish_bidding_show_body_truck_num_txt);
		truckNumTextView.addTextChangedListener(textWatcher);

		loadTimeTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_loadtime_txt);

		unloadTimeTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_unload_time_txt);

		invalidTimeTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_invalidtime_txt);

		isShowAmountTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_isshow_txt);

		priceTextView = (TextView) findViewById(R.id.publish_bidding_show_body_goodsInfo_price_txt);
		priceTextView.addTextChangedListener(textWatcher);

		noteTextView = (TextView) findViewById(R.id.publish_bidding_show_body_note_txt);
		noteTextView.addTextChangedListener(textWatcher);
	}

	/**
	 * Copies the detail object into the views and the saved ids, in order. getLong, getInt and
	 * getJSONArray throw when their key is missing, which ends the fill at that point and leaves
	 * the later views as they were.
	 */
	private void flushData(JSONObject goodsSource) {
		try {
			long createTime = goodsSource.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			String responName = CommonUtils.getString(goodsSource, "responName");
			ownerTextView.setText(responName);

			_tranCompanyIds = CommonUtils.getString(goodsSource,
					"tranCompanyIds");

			JSONArray tranCompanyList = goodsSource
					.getJSONArray("tranCompanyList");
			// Joins the carrier names with a full-width comma and then drops the trailing one:
			// ["A","B"] gives "A，B，" and then "A，B". An empty list gives "", and the length check
			// skips the substring.
			String tranCompany = "";
			for (int i = 0; i < tranCompanyList.length(); i++) {
				tranCompany += (tranCompanyList.getString(i) + "，");
			}
			int length = tranCompany.length();
			if (length > 0) {
				tranCompany = tranCompany.substring(0, length - 1);
			}
			carrierTextView.setText(tranCompany);

			_startCompanyId = CommonUtils.getString(goodsSource,
					"startCompanyId");

			String startCompanyName = CommonUtils.getString(goodsSource,
					"startCompanyName");
			originTextView.setText(startCompanyName);

			String startCompanyPerson = CommonUtils.getString(goodsSource,
					"startCompanyPerson");
			originNameTextView.setText(startCompanyPerson);

			String startCompanyMobile = CommonUtils.getString(goodsSource,
					"startCompanyMobile");
			originPhoneTextView.setText(startCompanyMobile);

			String startCompanyProvince = CommonUtils.getString(goodsSource,
					"startCompanyProvince");
			String startCompanyCity = CommonUtils.getString(goodsSource,
					"startCompanyCity");
			String startCompanyDistrict = CommonUtils.getString(goodsSource,
					"startCompanyDistrict");
			String startCompanyAddress = CommonUtils.getString(goodsSource,
					"startCompanyAddress");
			String fromAddr = AddressUtils.addressShow(startCompanyProvince,
					startCompanyCity, startCompanyDistrict, startCompanyAddress);
			originAddrTextView.setText(fromAddr);

			// 目的地公司
			_endCompanyId = CommonUtils.getString(goodsSource, "endCompanyId");

			String endCompanyName = CommonUtils.getString(goodsSource,
					"endCompanyName");
			destinationTextView.setText(endCompanyName);

			String endCompanyPerson = CommonUtils.getString(goodsSource,
					"endCompanyPerson");
			destinationNameTextView.setText(endCompanyPerson);

			String endCompanyMobile = CommonUtils.getString(goodsSource,
					"endCompanyMobile");
			destinationPhoneTextView.setText(endCompanyMobile);

			String endCompanyProvince = CommonUtils.getString(goodsSource,
					"endCompanyProvince");
			String endCompanyCity = CommonUtils.getString(goodsSource,
					"endCompanyCity");
			String endCompanyDistrict = CommonUtils.getString(goodsSource,
					"endCompanyDistrict");
			String endCompanyAddress = CommonUtils.getString(goodsSource,
					"endCompanyAddress");
			String toAddr = AddressUtils.addressShow(endCompanyProvince,
					endCompanyCity, endCompanyDistrict, endCompanyAddress);
			destinationAddrTextView.setText(toAddr);

			_cargoNameId = CommonUtils.getString(goodsSource, "cargoId");

			String cargoName = CommonUtils.getString(goodsSource, "cargoName");
			String cargoTypeName = CommonUtils.getString(goodsSource,
					"cargoTypeName");
			// Shows "name（type）" with full-width brackets; the picker branch in onActivityResult
			// builds the same format from the chosen cargo.
			nameTextView.setText(cargoName + "（" + cargoTypeName + "）");

			String weightTon = CommonUtils
					.getString(goodsSource, "weightTon");
			// The bare number is shown without a unit, because that is the text that checkState and
			// goodsSourceSave later read.
			weightTextView.setText(weightTon);

			String carsNum = CommonUtils.getString(goodsSource, "carsNum");
			truckNumTextView.setText(carsNum);

			// The dates are shown as text from timeShow4, and goodsSourceSave later posts that
			// displayed text, not the original long value.
			long loadCargoAbleTime = goodsSource.getLong("loadCargoAbleTime");
			loadTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));

			long arriveTime = goodsSource.getLong("arriveTime");
			unloadTimeTextView.setText(ShowUtils.timeShow4(arriveTime));

			long invalidTime = goodsSource.getLong("invalidTime");
			invalidTimeTextView.setText(ShowUtils.timeShow5(invalidTime));

			String freight = CommonUtils.getString(goodsSource, "freight");
			// An empty freight shows a placeholder hint; otherwise the bare price is shown.
			if ("".equals(freight)) {
				priceTextView.setHint("暂无意向运价信息");
			} else {
				priceTextView.setText(freight);
			}

			// 0 shows the "no" string; any other value shows "yes".
			int isShowAmount = goodsSource.getInt("isShowAmount");
			if (isShowAmount == 0) {
				isShowAmountTextView
						.setText(getString(R.string.publish_bidding_body_goodsInfo_isshow_radio_no));
			} else {
				isShowAmountTextView
						.setText(getString(R.string.publish_bidding_body_goodsInfo_isshow_radio_yes));
			}

			String remark = CommonUtils.getString(goodsSource, "remark");
			noteTextView.setText(remark);

		} catch (JSONException e) {
			e.printStackTrace();
			// A failed fill marks the picked fields as not chosen, undoing the flags the detail
			// handler set before calling here.
			carrierState = originState = destinationState = nameState
					= loadTimeState = unloadTimeState = false;
		}
	}

	/**
	 * Does nothing while _canOp is false. Otherwise it toasts the first failing flag in this order
	 * and calls goodsSourceSave only when all eleven flags are true.
	 */
	public void ok_click(View view) {
		if (_canOp) {
			if (!carrierState) {
				ShowUtils.showToast(this, "请选择承运公司！");
			} else if (!originState) {
				ShowUtils.showToast(this, "请选择出发地公司！");
			} else if (!destinationState) {
				ShowUtils.showToast(this, "请选择目的地公司！");
			} else if (!nameState) {
				ShowUtils.showToast(this, "请选择货物名称！");
			} else if (!weightState) {
				ShowUtils.showToast(this, "请正确输入货物重量！");
			} else if (!truckNumState) {
				ShowUtils.showToast(this, "请正确输入需要的车辆数量！");
			} else if (!loadTimeState) {
				ShowUtils.showToast(this, "请选择装货日期！");
			} else if (!unloadTimeState) {
				ShowUtils.showToast(this, "请选择到货日期！");
			} else if (!priceState) {
				ShowUtils.showToast(this, "请正确输入意向运价！");
			} else if (!truckTypeState) {
				ShowUtils.showToast(this, "请选择车辆类型！");
			} else if (!noteState) {
				ShowUtils.showToast(this, "请正确输入备注信息！");
			} else {
				goodsSourceSave();
			}
		}
	}

	/**
	 * Sends the current carrier ids as "comId" with single selection and cargo source type "1",
	 * the same type that goodsSourceSave posts as the number 1.
	 */
	public void carrier_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseCarrierActivity.class);
			intent.putExtra("comId", _tranCompanyIds);
			intent.putExtra("multiSelect", false);
			intent.putExtra("cargoSourceType", "1");
			startActivityForResult(intent,
					RequestCode_to_ChooseCarrierActivity);
		}
	}

	/**
	 * Origin and destination open the same picker; only the request code tells their results apart
	 * in onActivityResult.
	 */
	public void origin_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseMyComActivity.class);
			intent.putExtra("comId", _startCompanyId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent,
					RequestCode_to_origin_ChooseMyComActivity);
		}
	}

	public void destination_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseMyComActivity.class);
			intent.putExtra("comId", _endCompanyId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent,
					RequestCode_to_destination_ChooseMyComActivity);
		}
	}

	/**
	 * Sends the current cargo name id as "nameId", single selection.
	 */
	public void name_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseGoodsNameActivity.class);
			intent.putExtra("nameId", _cargoNameId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent,
					RequestCode_to_ChooseGoodsNameActivity);
		}
	}

	public void truck_type_click(View view) {
	}

	/**
	 * Clears _canOp before starting the picker and passes the date text currently shown, so the
	 * picker receives the existing choice in display format.
	 */
	public void loadtime_click(View view) {
		if (_canOp) {
			_canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			String time = loadTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_load_time);
		}
	}

	/**
	 * Same locking as loadtime_click, but for the arrival date and its own request code.
	 */
	public void unloadtime_click(View view) {
		if (_canOp) {
			_canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			String time = unloadTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_unload_time);
		}
	}

	public void money_click(View view) {
		if (_canOp) {
		}
	}

	/**
	 * Recomputes the four typed-field flags from the current view text. parseDouble runs only
	 * after TxtUtils accepts the text, so it gets no unparsable input from here.
	 */
	private void checkState() {

		String weight = weightTextView.getText().toString();
		boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
		if (checkWeight) {
			// Upper bound is inclusive: "99999.99" passes and "100000" fails.
			if (Double.parseDouble(weight) <= 99999.99) {
				weightState = true;
			} else {
				weightState = false;
			}
		} else {
			weightState = false;
		}

		String truckNum = truckNumTextView.getText().toString();
		boolean checkTruckNum = TxtUtils.checkNumberDecimalPlus(truckNum);
		if (checkTruckNum) {
			// At most 1000 trucks; "1001" fails.
			if (Double.parseDouble(truckNum) <= 1000) {
				truckNumState = true;
			} else {
				truckNumState = false;
			}
		} else {
			truckNumState = false;
		}

		String price = priceTextView.getText().toString();
		// Price is optional, so empty text counts as valid; otherwise it must pass the same number
		// check and be at most 9999.99.
		if ("".equals(price)) {
			priceState = true;
		} else {
			boolean checkPrice = TxtUtils.checkNumberDecimalPlus(price);
			if (checkPrice) {
				if (Double.parseDouble(price) <= 9999.99) {
					priceState = true;
				} else {
					priceState = false;
				}
			} else {
				priceState = false;
			}
		}

		String note = noteTextView.getText().toString();
		// Note may be empty and may have up to 100 characters; 101 fails.
		if (note.length() <= 100) {
			noteState = true;
		} else {
			noteState = false;
		}
	}

	/**
	 * Each picker returns an "info" JSON with an "id" and a display name. On RESULT_OK the id is
	 * stored, the name shown and the flag set. Any other result keeps the previous values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_ChooseCarrierActivity:
			if (resultCode == RESULT_OK) {
				JSONObject jsonObject;
				try {
					// data is read only under RESULT_OK; a missing "id" or name throws, and then
					// the flag and id stay unchanged.
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);
					_tranCompanyIds = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					carrierTextView.setText(companyName);

					carrierState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_origin_ChooseMyComActivity:
			if (resultCode == RESULT_OK) {
				JSONObject jsonObject;
				try {
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);
					_startCompanyId = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					originTextView.setText(companyName);

					originState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_destination_ChooseMyComActivity:
			if (resultCode == RESULT_OK) {
				JSONObject jsonObject;
				try {
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);

					_endCompanyId = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					destinationTextView.setText(companyName);

					destinationState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_ChooseGoodsNameActivity:
			if (resultCode == RESULT_OK) {
				JSONObject jsonObject;
				try {
					String info = data.getStringExtra("info");
					jsonObject = new JSONObject(info);

					_cargoNameId = jsonObject.getString("id");
					String cargoName = jsonObject.getString("cargoName");
					// The type label is looked up through InfoKeeper from cargoTypeId, not taken
					// from the result.
					String cargoTypeId = jsonObject.getString("cargoTypeId");
					String goodsTypeShowByIds = InfoKeeper
							.getGoodsTypeShowByIds(cargoTypeId);
					nameTextView.setText(cargoName + "（" + goodsTypeShowByIds
							+ "）");
					nameState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_load_time:
			if (resultCode == RESULT_OK) {
				// Missing extras default to -1 and are passed to ShowUtils.timeShow as they are.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				loadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				loadTimeState = true;
				checkState();
			}
			// Re-enabled outside the RESULT_OK check, so cancelling the picker also unlocks the
			// screen.
			_canOp = true;
			break;
		case RequestCode_to_unload_time:
			if (resultCode == RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				unloadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				unloadTimeState = true;
				checkState();
			}
			// Unlocks the screen after the arrival-date picker, whether or not a date was chosen.
			_canOp = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels pending requests first, so an older reply cannot arrive tagged with the new _what,
	 * then sends a GET with the id as "cargoSourceId".
	 */
	private void queryCargoSourceDetail(String cargoSourceId) {
		RequestParams params = new RequestParams();
		params.put("cargoSourceId", cargoSourceId);

		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_queryCargoSourceDetail_ok;
		HttpUtil.get(ConfigInfo.method_queryCargoSourceDetail, params,
				asyncHttpResponseHandler);
	}

	/**
	 * Builds the JSON body from the saved ids, the trimmed view text, the user id and cargo source
	 * type 1, and posts it as UTF-8. If userInfo has no "userId" the exception is printed and
	 * nothing is sent.
	 */
	private void goodsSourceSave() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tranCompanyIds", _tranCompanyIds);

			jsonObject.put("startCompanyId", _startCompanyId);

			jsonObject.put("endCompanyId", _endCompanyId);

			jsonObject.put("cargoNameId", _cargoNameId);

			String belongPdcUserId = userInfo.getString("userId");
			jsonObject.put("belongPdcUserId", belongPdcUserId);

			String weightTon = weightTextView.getText().toString().trim();
			jsonObject.put("weightTon", weightTon);

			String carsNum = truckNumTextView.getText().toString().trim();
			jsonObject.put("carsNum", carsNum);

			String loadCargoAbleTime = loadTimeTextView.getText().toString()
					.trim();
			jsonObject.put("loadCargoAbleTime", loadCargoAbleTime);

			String arriveTime = unloadTimeTextView.getText().toString().trim();
			jsonObject.put("arriveTime", arriveTime);

			String freight = priceTextView.getText().toString().trim();
			// An empty price is posted as "", which checkState accepted as valid.
			jsonObject.put("freight", freight);

			String remark = noteTextView.getText().toString().trim();
			jsonObject.put("remark", remark);

			jsonObject.put("cargoSourceType", 1);

			// The charset constructor of StringEntity declares UnsupportedEncodingException, which
			// is why there is a second catch.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			// Set after the cancel and before the post, so the reply reaches the save case of
			// mHandler.
			_what = Handler_Message_goodsSourceSave_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_goodsSourceSave, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
