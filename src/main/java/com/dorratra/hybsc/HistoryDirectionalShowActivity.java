/*
 * Shows one previously published cargo-source record so it can be edited and sent again. The
 * screen reads the record's id from the "goods" extra, fetches the full record, fills the views,
 * lets the user change the weight, truck count, price, note and the two dates, then validates and
 * posts a save. Both requests share one response handler. It forwards the reply to mHandler under
 * the code stored in _what, and mHandler picks either the detail-fill branch or the save-result
 * branch. The boolean state flags gate ok_click, and _canOp blocks a second date picker while one
 * is open.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

public class HistoryDirectionalShowActivity extends Activity {
	private TopView topView;

	private TextView timeTextView;// 时间
	private TextView ownerTextView;// 货主
	private TextView carrierTextView;// 承运公司
	/**
	 * The selection flags below are set only when a record loads or a chooser returns. The flags
	 * for typed fields (weight, truck count, price, note) are recomputed by checkState on every
	 * text change.
	 */
	private boolean carrierState = false;
	/**
	 * Comma-free id of the chosen carrier. It is filled from the loaded record or a carrier
	 * chooser and sent unchanged as "tranCompanyIds" on save.
	 */
	private String _tranCompanyIds = "";

	private TextView originTextView;// 出发地公司
	private TextView originNameTextView;
	private TextView originPhoneTextView;
	private TextView originAddrTextView;
	private boolean originState = false;

	private TextView destinationTextView;// 目的地公司
	private TextView destinationNameTextView;
	private TextView destinationPhoneTextView;
	private TextView destinationAddrTextView;
	private boolean destinationState = false;

	private TextView nameTextView;// 货物名称
	private boolean nameState = false;

	private TextView weightTextView;// 货物重量
	private boolean weightState = false;

	private TextView truckNumTextView;// 需要的车辆数量
	private boolean truckNumState = false;

	private boolean noteState = false;

	private TextView loadTimeTextView;// 期望装货时间
	private boolean loadTimeState = false;

	private TextView unloadTimeTextView;// 期望到货时间
	private boolean unloadTimeState = false;

	private TextView priceTextView;// 意向运价
	private boolean priceState = false;

	private JSONObject userInfo;

	private TextView noteTextView;// 备注

	private String _cargoNameId;
	private String _startCompanyId;
	private String _endCompanyId;

	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_getCargoSourceDetail_ok = 202;

	private static final int RequestCode_to_ChooseCarrierActivity = 101;// 选择承运公司
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102; // 选择出发地
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103; // 选择目的地
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;// 选择货物名称
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;

	private static final int RequestCode_to_TruckTypeChooseActivity = 107;
	private static final int RequestCode_to_PayNumActivity = 108;

	private static final int RequestCode_to_PayCustomActivity = 109;

	/**
	 * Starts true and is set true again on load. It still takes part in ok_click's checks.
	 */
	private boolean truckTypeState = true;

	/**
	 * False while a date picker launched by this screen is open. It is reset in onActivityResult
	 * whatever the result code, so a cancelled picker still unlocks the screen.
	 */
	private boolean _canOp = true;

	/**
	 * Last record shown by flushData. ask_click reads the contact name and mobile from it.
	 */
	private JSONObject _goodsSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.history_directional_show);

		userInfo = InfoKeeper.getUserInfo();

		initView();

		// Only the "id" of the passed JSON is used; every displayed value comes from the server
		// reply. If the string does not parse or has no "id", the stack trace is printed, no
		// request is made and the views stay empty.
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
	 * Binds the views and attaches the shared textWatcher to the weight, truck count, price and
	 * note fields. Setting their text later, including from flushData, therefore re-runs
	 * checkState.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.history_directional_show_top);
		topView.setTitle(getResources().getString(
				R.string.history_directional_show));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED so the caller can tell this apart from a successful
				// save or the guideTo result.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// 发布时间
		timeTextView = (TextView) findViewById(R.id.history_directional_show_body_time_txt);

		// 货主
		ownerTextView = (TextView) findViewById(R.id.history_directional_show_body_owner_txt);
		// 承运公司
		carrierTextView = (TextView) findViewById(R.id.history_directional_show_body_com_carrier_txt);

		// 出发地
		originTextView = (TextView) findViewById(R.id.history_directional_show_body_origin_txt);
		originNameTextView = (TextView) findViewById(R.id.history_directional_show_body_origin_name_txt);
		originPhoneTextView = (TextView) findViewById(R.id.history_directional_show_body_origin_phone_txt);
		originAddrTextView = (TextView) findViewById(R.id.history_directional_show_body_origin_addr_txt);

		// 目的地
		destinationTextView = (TextView) findViewById(R.id.history_directional_show_body_destination_txt);
		destinationNameTextView = (TextView) findViewById(R.id.history_directional_show_body_destination_name_txt);
		destinationPhoneTextView = (TextView) findViewById(R.id.history_directional_show_body_destination_phone_txt);
		destinationAddrTextView = (TextView) findViewById(R.id.history_directional_show_body_destination_addr_txt);

		// 货物名称
		nameTextView = (TextView) findViewById(R.id.history_directional_show_body_goods_name_txt);

		// 货物重量
		weightTextView = (TextView) findViewById(R.id.history_directional_show_body_goodsInfo_weight_txt);
		weightTextView.addTextChangedListener(textWatcher);

		// 需要的车辆数量
		truckNumTextView = (TextView) findViewById(R.id.history_directional_show_body_truck_num_txt);
		truckNumTextView.addTextChangedListener(textWatcher);

		// 预计装货时间
		loadTimeTextView = (TextView) findViewById(R.id.history_directional_show_body_goodsInfo_loadtime_txt);

		// 预计到货时间
		unloadTimeTextView = (TextView) findViewById(R.id.history_directional_show_body_goodsInfo_unload_time_txt);

		// 意向运价
		priceTextView = (TextView) findViewById(R.id.history_directional_show_body_goodsInfo_price_txt);
		priceTextView.addTextChangedListener(textWatcher);

		// 备注
		noteTextView = (TextView) findViewById(R.id.history_directional_show_body_note_txt);
		noteTextView.addTextChangedListener(textWatcher);

	}

	/**
	 * Copies the server record into the views in a fixed order. A JSONException stops the fill at
	 * the failing key, so later views keep their previous text. getLong on createTime,
	 * loadCargoAbleTime or arriveTime throws when the key is absent. getString(0) throws when
	 * tranCompanyList is empty.
	 */
	private void flushData(JSONObject goodsSource) {
		try {
			_goodsSource = goodsSource;

			long createTime = goodsSource.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			// CommonUtils.getString is used for optional keys, while getLong and getJSONArray are
			// used for keys the fill cannot do without.
			String responName = CommonUtils.getString(goodsSource, "responName");
			ownerTextView.setText(responName);

			_tranCompanyIds = CommonUtils.getString(goodsSource,
					"tranCompanyIds");
			JSONArray tranCompanyList = goodsSource
					.getJSONArray("tranCompanyList");
			// Only the first carrier name is shown, although tranCompanyIds is kept whole for the
			// save.
			String companyName = tranCompanyList.getString(0);
			carrierTextView.setText(companyName);

			_startCompanyId = CommonUtils
					.getString(goodsSource, "startCompanyId");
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
			// AddressUtils builds one display line from province, city, district and street. The
			// same four-part pattern is repeated for the destination below.
			String fromAddr = AddressUtils.addressShow(startCompanyProvince,
					startCompanyCity, startCompanyDistrict, startCompanyAddress);
			originAddrTextView.setText(fromAddr);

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
			// Shows the name with the type in full-width brackets, e.g. "钢材（金属）". The same format
			// is used when a cargo chooser returns.
			nameTextView.setText(cargoName + "（" + cargoTypeName + "）");

			String weightTon = CommonUtils.getString(goodsSource,
					"weightTon");
			weightTextView.setText(weightTon);
			
			String carsNum = CommonUtils.getString(goodsSource, "carsNum");
			truckNumTextView.setText(carsNum);
			
		
			long loadCargoAbleTime = goodsSource.getLong("loadCargoAbleTime");
			// Dates are shown through timeShow4. That displayed text is what goodsSourceSave later
			// sends back, so the save carries the formatted string rather than the long.
			loadTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
			long arriveTime = goodsSource.getLong("arriveTime");
			unloadTimeTextView.setText(ShowUtils.timeShow4(arriveTime));
			
			String freight = CommonUtils.getString(goodsSource, "freight");
			// An empty freight shows a placeholder hint instead of a price, so the text stays
			// empty.
			if("".equals(freight)){
				priceTextView.setHint("暂无运价信息");
			}else{
				priceTextView.setText(freight);
			}
		     
		     String remark = CommonUtils.getString(goodsSource, "remark");
			noteTextView.setText(remark);
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing the selection flags makes ok_click refuse to save a half-filled record. The
			// typed-field flags are left for checkState to decide.
			carrierState = originState = destinationState = nameState
					= loadTimeState = unloadTimeState = false;
		}

	}

	/**
	 * Runs the checks in a fixed order and toasts only the first failure. For example, with every
	 * flag true except weightState and priceState, the user sees only the weight message. The save
	 * is posted only when all eleven checks pass. Nothing happens while a date picker is open.
	 */
	public void ok_click(View view) {
		if (!_canOp) {
			return;
		}
		if (!carrierState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择承运公司！");
			return;
		}
		if (!originState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择出发地公司！");
			return;
		}
		if (!destinationState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择目的地公司！");
			return;
		}
		if (!nameState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择货物名称！");
			return;
		}
		if (!weightState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请正确输入货物重量！");
			return;
		}
		if (!truckNumState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请正确输入需要的车辆数量！");
			return;
		}
		if (!loadTimeState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择装货日期！");
			return;
		}
		if (!unloadTimeState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择到货日期！");
			return;
		}
		if (!priceState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请正确输入意向运价！");
			return;
		}
		if (!truckTypeState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请选择车辆类型！");
			return;
		}
		if (!noteState) {
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, "请正确输入备注信息！");
			return;
		}

		goodsSourceSave();
	}

	public void truck_type_click(View view) {

	}

	public void loadtime_click(View view) {
		if (!_canOp) {
			return;
		}
		// Locking before launching stops a double tap from opening two pickers. The literal 105
		// matches RequestCode_to_load_time, which onActivityResult uses to route the reply.
		_canOp = false;
		Intent intent = new Intent(HistoryDirectionalShowActivity.this,
				TimeDayActivity.class);
		// The current display text is passed as "time", presumably so the picker can start from
		// it.
		String time = loadTimeTextView.getText().toString().trim();
		intent.putExtra("time", time);
		startActivityForResult(intent, 105);
	}

	public void unloadtime_click(View view) {
		if (!_canOp) {
			return;
		}
		_canOp = false;
		Intent intent = new Intent(HistoryDirectionalShowActivity.this,
				TimeDayActivity.class);
		String time = unloadTimeTextView.getText().toString().trim();
		intent.putExtra("time", time);
		startActivityForResult(intent, 106);
	}

	public void money_click(View view) {
		if (!_canOp) {
			return;
		}
	}

	/**
	 * Re-derives the four typed-field flags from the current view text; it has no other side
	 * effects. It is called after every text change, after each chooser result and after a record
	 * loads.
	 */
	private void checkState() {
		String weight = weightTextView.getText().toString();
		// Weight needs a number accepted by checkNumberDecimalPlus that is at most 99999.99. For
		// example, "12.5" gives true and "100000" gives false. Text the check rejects never
		// reaches parseDouble.
		boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
		if (checkWeight) {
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
			// The truck count uses the same test with a cap of 1000, so "1000" passes and "1001"
			// fails.
			if (Double.parseDouble(truckNum) <= 1000) {
				truckNumState = true;
			} else {
				truckNumState = false;
			}
		} else {
			truckNumState = false;
		}

		String price = priceTextView.getText().toString();
		// An empty price counts as valid, which matches flushData showing only a hint when the
		// record has no freight. Otherwise the cap is 9999.99, so "9999.99" passes and "10000"
		// fails.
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

		String note2 = noteTextView.getText().toString();
		// The note may hold up to 100 characters, counted as Java chars, so an empty note is valid
		// and 101 characters is not.
		if (note2.length() <= 100) {
			noteState = true;
		} else {
			noteState = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each chooser case parses the "info" JSON extra, stores the returned id for the save,
		// shows the name, sets its flag and re-runs checkState. A JSONException in any case leaves
		// the flag as it was.
		switch (requestCode) {

		case RequestCode_to_ChooseCarrierActivity:
			if (resultCode == RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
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

				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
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

				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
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
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					_cargoNameId = jsonObject.getString("id");
					String cargoName = jsonObject.getString("cargoName");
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
				// A missing extra yields -1, which is passed on to ShowUtils.timeShow as is.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				loadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				loadTimeState = true;

				checkState();
			}
			_canOp = true;
			break;
		case RequestCode_to_unload_time:
			if (resultCode == RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				unloadTimeTextView
						.setText(ShowUtils.timeShow(year, month, day));
				unloadTimeState = true;

				checkState();
			}
			_canOp = true;
			break;

		case RequestCode_to_PayCustomActivity:
			// Only guideTo equal to 1 closes this screen through toTransactionDetails. Other
			// values, or a result without the extra, keep the screen open.
			if (resultCode == RESULT_OK && data.hasExtra("guideTo")) {
				int guideTo = data.getIntExtra("guideTo", -1);
				if (1 == guideTo) {
					toTransactionDetails();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Ends the screen with RESULT_OK and guideTo=1, so the caller can navigate on. This differs
	 * from a plain save, which returns RESULT_OK with no data.
	 */
	public void toTransactionDetails() {
		Intent data = new Intent();
		data.putExtra("guideTo", 1);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 查询货源详情
	 * 
	 * cargoSourceId 货源ID
	 */
	private void queryCargoSourceDetail(String cargoSourceId) {
		String URL = ConfigInfo.method_queryCargoSourceDetail;

		RequestParams params = new RequestParams();
		params.put("cargoSourceId", cargoSourceId);

		// Pending requests for this context are cancelled first, so an older reply is less likely
		// to arrive under the code set next.
		HttpUtil.cancelRequests(getBaseContext());

		// _what must be set before the request starts, because onSuccess reads it when the reply
		// arrives to choose the handling branch.
		_what = Handler_Message_getCargoSourceDetail_ok;

		HttpUtil.get(URL, params, asyncHttpResponseHandler);
	}

	/**
	 * Builds the JSON body from the stored ids and the trimmed view text and posts it as a UTF-8
	 * string entity. If the user info has no "userId", a JSONException is caught and nothing is
	 * sent. cargoSourceType is always sent as 0.
	 */
	private void goodsSourceSave() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tranCompanyIds", _tranCompanyIds);// 承运公司
			jsonObject.put("startCompanyId", _startCompanyId);// 出发地公司
			jsonObject.put("endCompanyId", _endCompanyId);// 目的地公司
			jsonObject.put("cargoNameId", _cargoNameId);// 货物名称
			String belongPdcUserId = userInfo.getString("userId");
			jsonObject.put("belongPdcUserId", belongPdcUserId);// 创建人
			String weightTon = weightTextView.getText().toString().trim();// 货物重量 吨
			jsonObject.put("weightTon", weightTon);
			String carsNum = truckNumTextView.getText().toString().trim();// 车辆数量
			jsonObject.put("carsNum", carsNum);
			String loadCargoAbleTime = loadTimeTextView.getText().toString()
					.trim();// 预计装货时间
			jsonObject.put("loadCargoAbleTime", loadCargoAbleTime);
			String arriveTime = unloadTimeTextView.getText().toString().trim();// 预计到货时间
			jsonObject.put("arriveTime", arriveTime);
			// An empty price is sent as an empty string, because checkState accepts it as valid.
			String freight = priceTextView.getText().toString().trim();// 意向运价
			jsonObject.put("freight", freight);
			String remark = noteTextView.getText().toString().trim();// 备注
			jsonObject.put("remark", remark);
			jsonObject.put("cargoSourceType", 0);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

			HttpUtil.cancelRequests(getBaseContext());

			_what = Handler_Message_goodsSourceSave_ok;
			HttpUtil.post(getBaseContext(),
					ConfigInfo.method_goodsSourceSave,
					entity, asyncHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the message code for the response now expected. Both request methods overwrite it, so
	 * it always reflects the most recent request.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(HistoryDirectionalShowActivity.this, getResources().getString(R.string.connect_failed));
		}
	};

	/**
	 * Only afterTextChanged does work. Every edit in any watched field re-runs the full
	 * checkState, not just the check for that field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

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
			case Handler_Message_goodsSourceSave_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Any status other than 200 is handed to ShowUtils.showErr with the whole
					// reply object, and the screen stays open.
					if (200 == status) { // 发布成功
						ShowUtils.showToast(HistoryDirectionalShowActivity.this,
								"货源信息发布成功！");
						setResult(RESULT_OK);
						finish();

					} else {
						ShowUtils.showErr(HistoryDirectionalShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case Handler_Message_getCargoSourceDetail_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (200 == status) {
						JSONObject jsonObject = resObj.getJSONObject("data");

						// The loaded record counts as already chosen for carrier, places, cargo
						// and dates. These flags are not derived from text, so they must be set by
						// hand, before flushData, which clears them again if the fill fails.
						// checkState then re-checks the typed fields against the loaded text.
						carrierState = true;
						originState = true;
						destinationState = true;
						nameState = true;
						loadTimeState = true;
						unloadTimeState = true;
						// truckTypeState is set here with the other flags, although no chooser for
						// it is handled in onActivityResult.
						truckTypeState = true;
						flushData(jsonObject);

						checkState();
					} else {
						ShowUtils.showErr(HistoryDirectionalShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Asks before calling the record's contact. ACTION_CALL places the call directly and needs the
	 * CALL_PHONE permission at runtime.
	 */
	public void ask_click(View view) {
		String responName = CommonUtils.getString(_goodsSource, "responName");
		final String mobile = CommonUtils.getString(_goodsSource, "mobile");
		String show = "您确定要拨打货源联系人 " + responName + " 的电话？";

		SpannableStringBuilder style = new SpannableStringBuilder(show);
		// The prefix "您确定要拨打货源联系人 " is 12 chars, so the name starts at index 12. For example, a
		// three-char name gets the orange span over indices 12 to 15.
		style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12,
				12 + responName.length(),

				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		AlertDialog dialogIn = new AlertDialog.Builder(this)
				.setTitle("拨打电话提醒")
				.setMessage(style)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + mobile));
								startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialogIn.show();
	}

	public void pay_click(View view) {

	}
}
