/*
 * Loads one existing cargo-source record and shows it for editing: the user may re-pick the
 * carrier, origin, destination, cargo name and dates in child activities, or edit weight, truck
 * count, price and note, then post the record back. onCreate reads the record id and calls
 * queryCargoSourceDetail. The shared asyncHttpResponseHandler forwards each response body to
 * mHandler, tagged with whatever _what holds when the reply arrives, so each request method sets
 * _what before sending. mHandler fills the views from a detail reply, or finishes with RESULT_OK
 * after a successful save. ok_click checks the state flags in a fixed order and calls
 * goodsSourceSave only when all of them hold.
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

public class PublishDirectionalShowActivity extends Activity {
	private TopView topView;

	private TextView timeTextView;
	private TextView ownerTextView;

	private TextView carrierTextView;
	private TextView originTextView;
	private TextView originNameTextView;
	private TextView originPhoneTextView;
	private TextView originAddrTextView;

	private TextView destinationTextView;
	private TextView destinationNameTextView;
	private TextView destinationPhoneTextView;
	private TextView destinationAddrTextView;

	private TextView nameTextView;
	private TextView weightTextView;
	private TextView truckNumTextView;
	private TextView loadTimeTextView;
	private TextView unloadTimeTextView;
	private TextView invalidTimeTextView;
	private TextView priceTextView;

	private TextView noteTextView;

	private JSONObject _goodsSource;

	/**
	 * Taken once in onCreate; goodsSourceSave reads its "userId" and sends it as belongPdcUserId.
	 */
	private JSONObject userInfo;

	/**
	 * Each *State flag gates ok_click. Selection flags become true when a detail reply loads or a
	 * chooser returns RESULT_OK, and flushData clears them if filling fails. The weight, truck
	 * count, price and note flags are recomputed only by checkState.
	 */
	private boolean carrierState = false;
	/**
	 * Carrier id, taken from the record's "tranCompanyIds" or from the carrier chooser's "id". It
	 * is passed back to the chooser as "comId" and sent on save; it starts empty until one of
	 * those sets it.
	 */
	private String _tranCompanyIds = "";

	private boolean originState = false;
	/**
	 * Stays null until a detail reply or the origin chooser fills it.
	 */
	private String _startCompanyId;

	private boolean destinationState = false;
	private String _endCompanyId;

	private boolean nameState = false;
	private String _cargoNameId;

	private boolean weightState = false;
	private boolean truckNumState = false;

	private boolean loadTimeState = false;
	private boolean unloadTimeState = false;

	private boolean priceState = false;

	/**
	 * Starts true and is only ever assigned true, so the truck-type check in ok_click never blocks
	 * a save.
	 */
	private boolean truckTypeState = true;

	private boolean noteState = false;

	/**
	 * These codes serve both as mHandler message codes and as the values stored in _what.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_queryCargoSourceDetail_ok = 202;

	/**
	 * Request codes for startActivityForResult; onActivityResult routes each child's reply by
	 * these values.
	 */
	private static final int RequestCode_to_ChooseCarrierActivity = 101;
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102;
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103;
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;
	private static final int RequestCode_to_TruckTypeChooseActivity = 107;

	/**
	 * Cleared by loadtime_click and unloadtime_click before a date picker opens, and restored when
	 * that picker returns. While it is false, every click handler returns at once, so a second tap
	 * cannot open a second picker.
	 */
	private boolean _canOp = true;

	/**
	 * Attached to the weight, truck count, price and note views. Any change to them, including
	 * setText calls from flushData, reruns checkState so their flags follow the shown text.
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

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_goodsSourceSave_ok:
				try {
					// msg.obj is the raw body string from onSuccess. A malformed body or a missing
					// "status" ends in the catch, where the error is only printed and no message
					// is shown.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// A status of 200 means success. Any other status passes the whole reply to
					// showErr.
					if (status == 200) {
						ShowUtils.showToast(PublishDirectionalShowActivity.this,
								"货源信息发布成功！");
						// RESULT_OK tells the caller that a save went through.
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(PublishDirectionalShowActivity.this,
								resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case Handler_Message_queryCargoSourceDetail_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject jsonObject = resObj.getJSONObject("data");
						// The selection flags are set by hand because the loaded record already
						// names the carrier, companies, cargo and dates, before flushData, which
						// clears them again if the fill fails. Weight, truck count, price and note
						// are not set here; checkState derives them from the displayed text.
						carrierState = true;
						originState = true;
						destinationState = true;
						nameState = true;
						loadTimeState = true;
						unloadTimeState = true;
						truckTypeState = true;
						// flushData runs before checkState so that checkState reads the newly
						// filled text.
						flushData(jsonObject);
						checkState();
					} else {
						ShowUtils.showErr(PublishDirectionalShowActivity.this,
								resObj);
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
	 * Routing tag for the next reply. Each request method calls cancelRequests and then sets this
	 * value, so a reply is always read as belonging to the most recent request. For example, the
	 * detail query sets 202, and a later save sets 201.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			// The body is passed to mHandler instead of parsed here, so JSON parsing and view
			// updates happen in handleMessage.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(PublishDirectionalShowActivity.this,
					getResources().getString(R.string.connect_failed));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the no-title feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_directional_show);

		userInfo = InfoKeeper.getUserInfo();

		initView();

		// Only the "id" of the passed "goods" JSON is used; every shown field comes from the
		// server. If parsing fails, no request is sent, every selection flag stays false, and
		// ok_click stops at the carrier check.
		String goodsStr = this.getIntent().getExtras().getString("goods");
		try {
			JSONObject jsonObject = new JSONObject(goodsStr);
			String cargoSourceId = jsonObject.getString("id");
			queryCargoSourceDetail(cargoSourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds all views. Text watchers go only on the four fields whose flags checkState derives
	 * from text; the other fields change only through choosers or flushData.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.publish_directional_show_top);
		topView.setTitle(getResources()
				.getString(R.string.publish_directional_show));
		topView.setLeftShow(R.drawable.back_button);
		// Leaving through the back button returns RESULT_CANCELED, so the caller sees no save.
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		timeTextView = (TextView) findViewById(R.id.publish_directional_show_body_time_txt);
		ownerTextView = (TextView) findViewById(R.id.publish_directional_show_body_owner_txt);

		carrierTextView = (TextView) findViewById(R.id.publish_directional_show_body_com_carrier_txt);
		originTextView = (TextView) findViewById(R.id.publish_directional_show_body_origin_txt);
		originNameTextView = (TextView) findViewById(R.id.publish_directional_show_body_origin_name_txt);
		originPhoneTextView = (TextView) findViewById(R.id.publish_directional_show_body_origin_phone_txt);
		originAddrTextView = (TextView) findViewById(R.id.publish_directional_show_body_origin_addr_txt);

		destinationTextView = (TextView) findViewById(R.id.publish_directional_show_body_destination_txt);
		destinationNameTextView = (TextView) findViewById(R.id.publish_directional_show_body_destination_name_txt);
		destinationPhoneTextView = (TextView) findViewById(R.id.publish_directional_show_body_destination_phone_txt);
		destinationAddrTextView = (TextView) findViewById(R.id.publish_directional_show_body_destination_addr_txt);

		nameTextView = (TextView) findViewById(R.id.publish_directional_show_body_goods_name_txt);
		weightTextView = (TextView) findViewById(R.id.publish_directional_show_body_goodsInfo_weight_txt);
		weightTextView.addTextChangedListener(textWatcher);
		truckNumTextView = (TextView) findViewById(R.id.publish_directional_show_body_truck_num_txt);
		truckNumTextView.addTextChangedListener(textWatcher);
		loadTimeTextView = (TextView) findViewById(R.id.publish_directional_show_body_goodsInfo_loadtime_txt);
		unloadTimeTextView = (TextView) findViewById(R.id.publish_directional_show_body_goodsInfo_unload_time_txt);
		invalidTimeTextView = (TextView) findViewById(R.id.publish_directional_show_body_goodsInfo_invalidtime_txt);
		priceTextView = (TextView) findViewById(R.id.publish_directional_show_body_goodsInfo_price_txt);
		priceTextView.addTextChangedListener(textWatcher);

		noteTextView = (TextView) findViewById(R.id.publish_directional_show_body_note_txt);
		noteTextView.addTextChangedListener(textWatcher);
	}

	/**
	 * Copies one record into the views and keeps the ids that goodsSourceSave sends. getLong and
	 * getJSONArray throw on missing keys, so a missing createTime, tranCompanyList, first carrier
	 * entry or date stops filling partway. Views already set keep their new text, and the catch
	 * clears the six selection flags so ok_click blocks the save.
	 */
	private void flushData(JSONObject goodsSource) {
		try {
			_goodsSource = goodsSource;
			long createTime = goodsSource.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));

			String responName = CommonUtils.getString(goodsSource, "responName");
			ownerTextView.setText(responName);

			_tranCompanyIds = CommonUtils.getString(goodsSource,
					"tranCompanyIds");
			JSONArray tranCompanyList = goodsSource
					.getJSONArray("tranCompanyList");
			// Only the first entry of tranCompanyList is shown. An empty array throws and reaches
			// the catch below.
			String tranCompany = tranCompanyList.getString(0);
			carrierTextView.setText(tranCompany);

			_startCompanyId = CommonUtils.getString(goodsSource, "startCompanyId");
			String startCompanyName = CommonUtils.getString(goodsSource, "startCompanyName");
			originTextView.setText(startCompanyName);

			String startCompanyPerson = CommonUtils.getString(goodsSource, "startCompanyPerson");
			originNameTextView.setText(startCompanyPerson);

			String startCompanyMobile = CommonUtils.getString(goodsSource, "startCompanyMobile");
			originPhoneTextView.setText(startCompanyMobile);

			String startCompanyProvince = CommonUtils.getString(goodsSource, "startCompanyProvince");
			String startCompanyCity = CommonUtils.getString(goodsSource, "startCompanyCity");
			String startCompanyDistrict = CommonUtils.getString(goodsSource, "startCompanyDistrict");
			String startCompanyAddress = CommonUtils.getString(goodsSource, "startCompanyAddress");
			String fromAddr = AddressUtils.addressShow(startCompanyProvince,
					startCompanyCity, startCompanyDistrict, startCompanyAddress);
			originAddrTextView.setText(fromAddr);

			_endCompanyId = CommonUtils.getString(goodsSource, "endCompanyId");
			String endCompanyName = CommonUtils.getString(goodsSource, "endCompanyName");
			destinationTextView.setText(endCompanyName);
			String endCompanyPerson = CommonUtils.getString(goodsSource, "endCompanyPerson");
			destinationNameTextView.setText(endCompanyPerson);
			String endCompanyMobile = CommonUtils.getString(goodsSource, "endCompanyMobile");
			destinationPhoneTextView.setText(endCompanyMobile);
			String endCompanyProvince = CommonUtils.getString(goodsSource, "endCompanyProvince");
			String endCompanyCity = CommonUtils.getString(goodsSource, "endCompanyCity");
			String endCompanyDistrict = CommonUtils.getString(goodsSource, "endCompanyDistrict");
			String endCompanyAddress = CommonUtils.getString(goodsSource, "endCompanyAddress");
			String toAddr = AddressUtils.addressShow(endCompanyProvince,
					endCompanyCity, endCompanyDistrict, endCompanyAddress);
			destinationAddrTextView.setText(toAddr);

			_cargoNameId = CommonUtils.getString(goodsSource, "cargoId");
			String cargoName = CommonUtils.getString(goodsSource, "cargoName");
			String cargoTypeName = CommonUtils.getString(goodsSource, "cargoTypeName");
			// The name is shown as the cargo name followed by its type in full-width parentheses.
			// For example, "A" and "B" display as "A（B）".
			nameTextView.setText(cargoName + "（" + cargoTypeName + "）");

			String weightTon = CommonUtils.getString(goodsSource, "weightTon");
			// Each setText on a watched view fires textWatcher, so checkState already runs several
			// times during filling.
			weightTextView.setText(weightTon);

			String carsNum = CommonUtils.getString(goodsSource, "carsNum");
			truckNumTextView.setText(carsNum);

			long loadCargoAbleTime = goodsSource.getLong("loadCargoAbleTime");
			loadTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
			long arriveTime = goodsSource.getLong("arriveTime");
			unloadTimeTextView.setText(ShowUtils.timeShow4(arriveTime));
			long invalidTime = goodsSource.getLong("invalidTime");
			invalidTimeTextView.setText(ShowUtils.timeShow5(invalidTime));

			String freight = CommonUtils.getString(goodsSource, "freight");
			// An empty freight shows a placeholder hint instead of a price.
			if ("".equals(freight)) {
				// A hint leaves the text empty, and checkState accepts an empty price as valid, so
				// a record without a freight can still be saved.
				priceTextView.setHint("暂无意向运价信息");
			} else {
				priceTextView.setText(freight);
			}

			String remark = CommonUtils.getString(goodsSource, "remark");
			noteTextView.setText(remark);
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the selection flags are cleared here. The weight, truck count, price and note
			// flags are left to checkState, which derives them from whatever text was filled
			// before the failure.
			carrierState = originState = destinationState = nameState
					= loadTimeState = unloadTimeState = false;
		}
	}

	/**
	 * Only the first failing check shows a toast. For example, with the carrier chosen and the
	 * origin not, the user sees only the origin prompt even if the weight is also invalid.
	 */
	public void ok_click(View view) {
		if (!_canOp) {
			return;
		}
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

	public void carrier_click(View view) {
		if (!_canOp) {
			return;
		}
		// Passes the current carrier id as "comId" and asks for a single selection. The choice
		// comes back through onActivityResult under RequestCode_to_ChooseCarrierActivity.
		Intent intent = new Intent(this, ChooseCarrierActivity.class);
		intent.putExtra("comId", _tranCompanyIds);
		intent.putExtra("multiSelect", false);
		intent.putExtra("cargoSourceType", "0");
		startActivityForResult(intent, RequestCode_to_ChooseCarrierActivity);
	}

	public void origin_click(View view) {
		if (!_canOp) {
			return;
		}
		// Origin and destination use the same chooser activity. Only the request code tells their
		// replies apart in onActivityResult.
		Intent intent = new Intent(this, ChooseMyComActivity.class);
		intent.putExtra("comId", _startCompanyId);
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent,
				RequestCode_to_origin_ChooseMyComActivity);
	}

	public void destination_click(View view) {
		if (!_canOp) {
			return;
		}
		Intent intent = new Intent(this, ChooseMyComActivity.class);
		intent.putExtra("comId", _endCompanyId);
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent,
				RequestCode_to_destination_ChooseMyComActivity);
	}

	public void name_click(View view) {
		if (!_canOp) {
			return;
		}
		Intent intent = new Intent(this, ChooseGoodsNameActivity.class);
		intent.putExtra("nameId", _cargoNameId);
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent, RequestCode_to_ChooseGoodsNameActivity);
	}

	public void truck_type_click(View view) {
	}

	public void loadtime_click(View view) {
		if (!_canOp) {
			return;
		}
		// Cleared before the picker starts. The RequestCode_to_load_time branch sets it back
		// whether or not a date was picked.
		_canOp = false;
		Intent intent = new Intent(this, TimeDayActivity.class);
		// The currently shown date text is passed as "time", so the picker receives the record's
		// date in display form.
		String time = loadTimeTextView.getText().toString().trim();
		intent.putExtra("time", time);
		startActivityForResult(intent, RequestCode_to_load_time);
	}

	public void unloadtime_click(View view) {
		if (!_canOp) {
			return;
		}
		_canOp = false;
		Intent intent = new Intent(this, TimeDayActivity.class);
		String time = unloadTimeTextView.getText().toString().trim();
		intent.putExtra("time", time);
		startActivityForResult(intent, RequestCode_to_unload_time);
	}

	public void money_click(View view) {
		if (!_canOp) {
			return;
		}
	}

	/**
	 * Recomputes the four text-derived flags from what the views show; it does not touch the
	 * selection flags. The weight must pass checkNumberDecimalPlus and be at most 99999.99, so
	 * "12.5" passes and "100000" fails. The truck count must pass the same check and be at most
	 * 1000. The price may be empty, or else pass the check and be at most 9999.99. The note may
	 * hold at most 100 chars.
	 */
	private void checkState() {
		String weight = weightTextView.getText().toString();
		boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
		if (checkWeight) {
			// parseDouble runs only after the format check has passed.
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
			if (Double.parseDouble(truckNum) <= 1000) {
				truckNumState = true;
			} else {
				truckNumState = false;
			}
		} else {
			truckNumState = false;
		}

		String price = priceTextView.getText().toString();
		// An empty price counts as valid, which matches the hint shown when a record has no
		// freight.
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
		// length() counts UTF-16 chars, so an empty note is valid and a 101-char note is not.
		if (note.length() <= 100) {
			noteState = true;
		} else {
			noteState = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each chooser returns an "info" JSON string. A selection flag is set only after all its
		// fields parse. If "companyName" is missing, the id field has already been replaced but
		// the text and flag keep their old values.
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
					// The displayed type comes from InfoKeeper looked up by cargoTypeId, while
					// flushData uses the record's own cargoTypeName.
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
				// Missing extras default to -1, and that value is passed to timeShow as is.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				loadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				loadTimeState = true;
				checkState();
			}
			// Set outside the RESULT_OK check so that cancelling the picker also re-enables
			// clicks.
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
			_canOp = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET for one record. The reply reaches mHandler under
	 * Handler_Message_queryCargoSourceDetail_ok.
	 */
	private void queryCargoSourceDetail(String cargoSourceId) {
		RequestParams params = new RequestParams();
		params.put("cargoSourceId", cargoSourceId);

		// Pending requests are cancelled before _what is changed, so an older request cannot
		// deliver its reply under the new tag.
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_queryCargoSourceDetail_ok;
		HttpUtil.get(
				ConfigInfo.method_queryCargoSourceDetail,
				params, asyncHttpResponseHandler);
	}

	/**
	 * Builds the JSON body from the stored ids and the trimmed view text, then posts it as UTF-8.
	 * Dates are sent in their displayed text form, and an empty freight is sent as an empty
	 * string.
	 */
	private void goodsSourceSave() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tranCompanyIds", _tranCompanyIds);
			jsonObject.put("startCompanyId", _startCompanyId);
			jsonObject.put("endCompanyId", _endCompanyId);
			jsonObject.put("cargoNameId", _cargoNameId);

			// If userInfo has no "userId", a JSONException is thrown and caught below, and no
			// request is sent.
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
			jsonObject.put("freight", freight);

			String remark = noteTextView.getText().toString().trim();
			jsonObject.put("remark", remark);

			// Sent as the number 0, while carrier_click passes the string "0" to its chooser.
			jsonObject.put("cargoSourceType", 0);

			// 发送请求
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			// Set after cancelling older requests, so the save reply is routed to the branch that
			// finishes the activity.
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
}
