/*
 * Form screen that publishes a bidding cargo source. The user picks at least two carriers, an
 * origin and a destination company, a cargo name and three dates through child screens started for
 * a result, and types a weight, a truck count, an optional price and a note. A set of per-field
 * boolean flags records which inputs are usable. checkState recomputes the typed-field flags and
 * recolours the OK button, and ok_click checks every flag before confirming and posting the JSON
 * built by goodsSourceSave. With opType "copy", onCreate fetches an existing source by id and
 * flushData fills the form. Both server replies pass through one shared response handler, which
 * tags them with _what and forwards them through mHandler.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.TimeDayActivity;
import nick.common.act.TimeHourActivity;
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

public class PublishBiddingActivity extends Activity {
	/**
	 * Each request code routes onActivityResult to exactly one field, so the eight values must
	 * stay distinct from each other and from the 201/202 handler message codes.
	 */
	private static final int RequestCode_to_ChooseCarrierActivity = 101;
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102;
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103;
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;
	private static final int RequestCode_to_TruckTypeChooseActivity = 107;
	private static final int RequestCode_to_invalid_time = 108;

	/**
	 * Each *State flag says whether its field holds a usable value; ok_click refuses to publish
	 * until all twelve are true, and checkState colours the button from the same twelve.
	 * truckTypeState starts true and is only ever assigned true.
	 */
	private boolean carrierState = false;
	/**
	 * Comma-joined carrier ids such as "3,7", built in onActivityResult; it starts empty so the
	 * carrier chooser receives "" as its preselection, and it is sent unchanged as tranCompanyIds.
	 */
	private String _tranCompanyIds = "";
	private boolean originState = false;
	/**
	 * Null until an origin is chosen; the destination result is compared against it so that both
	 * ends cannot be the same company.
	 */
	private String _startCompanyId;
	private boolean destinationState = false;
	private String _endCompanyId;
	private boolean nameState = false;
	private String _cargoNameId;
	private boolean weightState = false;
	private boolean truckNumState = false;
	private boolean loadTimeState = false;
	private boolean invalidTimeState = false;
	private boolean unloadTimeState = false;
	private boolean priceState = false;
	private boolean truckTypeState = true;
	private boolean noteState = false;

	private TopView topView;

	private TextView carrierTextView;

	private TextView originTextView;

	private TextView destinationTextView;

	private TextView nameTextView;

	private EditText noteEditText;

	private Button okButton;

	/**
	 * Defaults to "insert" and is replaced from the launching intent's extras; only "copy" changes
	 * behaviour, by loading an existing source.
	 */
	private String opType = "insert";

	private JSONObject userInfo;
	/**
	 * Gate for all click handlers. The three time pickers clear it before launching, and
	 * onActivityResult sets it back for their request codes whatever the result, so a second tap
	 * while a picker opens launches nothing.
	 */
	private boolean _canOp = true;
	// 是否展示报价金额
	private int _isShowAmount = 1;

	private RadioGroup _radioGroup;

	private RadioButton _yesRadioButton;

	private RadioButton _noRadioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_bidding);
		userInfo = InfoKeeper.getUserInfo();
		initView();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("opType")) {
				opType = extras.getString("opType");
				// Only the id is taken from the passed goods JSON; the full record is fetched from
				// the server. A malformed string is just logged and leaves an empty form.
				if ("copy".equals(opType)) {
					String goodsStr = extras.getString("goods");
					try {
						JSONObject goods = new JSONObject(goodsStr);
						String cargoSourceId = goods.getString("id");
						queryCargoSourceDetail(cargoSourceId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if ("show".equals(opType)) {
				}
			}
		}
	}

	/**
	 * All four typed fields share one textWatcher, so any edit re-runs checkState. The back arrow
	 * returns RESULT_CANCELED without saving.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.publish_bidding_top);
		topView.setTitle(getResources().getString(R.string.publish_bidding));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				PublishBiddingActivity.this.setResult(Activity.RESULT_CANCELED);
				PublishBiddingActivity.this.finish();
			}
		});
		okButton = (Button) findViewById(R.id.publish_bidding_ok);
		carrierTextView = (TextView) findViewById(R.id.publish_bidding_body_com_carrier_txt);
		originTextView = (TextView) findViewById(R.id.publish_bidding_body_origin_txt);
		destinationTextView = (TextView) findViewById(R.id.publish_bidding_body_destination_txt);
		nameTextView = (TextView) findViewById(R.id.publish_bidding_body_goods_name_txt);
		weightEditText = (EditText) findViewById(R.id.publish_bidding_body_goodsInfo_weight_txt);
		weightEditText.addTextChangedListener(textWatcher);
		truckNumEditText = (EditText) findViewById(R.id.publish_bidding_body_truck_num_txt);
		truckNumEditText.addTextChangedListener(textWatcher);
		invalidTimeTextView = (TextView) findViewById(R.id.publish_bidding_body_goodsInfo_invalidtime_txt);
		loadTimeTextView = (TextView) findViewById(R.id.publish_bidding_body_goodsInfo_loadtime_txt);
		unloadTimeTextView = (TextView) findViewById(R.id.publish_bidding_body_goodsInfo_unload_time_txt);

		priceEditText = (EditText) findViewById(R.id.publish_bidding_body_goodsInfo_price_txt);
		priceEditText.addTextChangedListener(textWatcher);
		noteEditText = (EditText) findViewById(R.id.publish_bidding_body_note_note_txt);
		noteEditText.addTextChangedListener(textWatcher);

		_radioGroup = (RadioGroup) findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio);
		_yesRadioButton = (RadioButton) findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio_yes);
		_noRadioButton = (RadioButton) findViewById(R.id.publish_bidding_body_goodsInfo_isshow_radio_no);

		// Ids other than the two known buttons leave _isShowAmount as it was.
		_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							RadioGroup radioGroup, int checkedId) {
						if (checkedId == _yesRadioButton.getId()) {
							_isShowAmount = 1;
						} else if (checkedId == _noRadioButton.getId()) {
							_isShowAmount = 0;
						}
					}
				});

	}

	/**
	 * Set by mHandler from the "data" object of a status-200 detail reply and read only by
	 * flushData.
	 */
	private JSONObject _goodsSource;

	/**
	 * Fills the form from a copied cargo source. The selection flags are set after the try block,
	 * so they end up true only when every field was read. The typed fields are then
	 * re-checked by checkState from their text.
	 */
	private void flushData() {
		try {
			_tranCompanyIds = CommonUtils.getString(_goodsSource, "tranCompanyIds");
			// Only the first entry of tranCompanyList is shown, even when tranCompanyIds holds
			// several ids. An empty array makes getString(0) throw, so the method returns with
			// every selection flag still false.
			JSONArray tranCompanyList = this._goodsSource.getJSONArray("tranCompanyList");
			String tranCompany = tranCompanyList.getString(0);
			carrierTextView.setText(tranCompany);
			_startCompanyId = CommonUtils.getString(_goodsSource, "startCompanyId");
			String startCompanyName = CommonUtils.getString(_goodsSource, "startCompanyName");
			originTextView.setText(startCompanyName);
			_endCompanyId = CommonUtils.getString(_goodsSource, "endCompanyId");
			String endCompanyName = CommonUtils.getString(_goodsSource, "endCompanyName");
			destinationTextView.setText(endCompanyName);
			_cargoNameId = CommonUtils.getString(_goodsSource, "cargoId");
			String cargoName = CommonUtils.getString(_goodsSource, "cargoName");
			String cargoTypeName = CommonUtils.getString(_goodsSource, "cargoTypeName");
			// Same "name（type）" label format that the cargo-name chooser result produces in
			// onActivityResult.
			nameTextView.setText(cargoName + "（" + cargoTypeName + "）");
			String weightTon = CommonUtils.getString(_goodsSource, "weightTon");
			// setText on these EditTexts fires the textWatcher, so checkState also runs mid-load
			// while the selection flags are still false.
			weightEditText.setText(weightTon);
			String carsNum = CommonUtils.getString(_goodsSource, "carsNum");
			truckNumEditText.setText(carsNum);
			// getLong throws when a time is missing, leaving the earlier fields filled but all
			// selection flags unset.
			long loadCargoAbleTime = this._goodsSource.getLong("loadCargoAbleTime");
			loadTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
			long invalidTime = this._goodsSource.getLong("invalidTime");
			invalidTimeTextView.setText(ShowUtils.timeShow5(invalidTime));
			long arriveTime = this._goodsSource.getLong("arriveTime");
			unloadTimeTextView.setText(ShowUtils.timeShow4(arriveTime));

			String freight = CommonUtils.getString(_goodsSource, "freight");
			priceEditText.setText(freight);
			String remark = CommonUtils.getString(_goodsSource, "remark");
			noteEditText.setText(remark);

			_isShowAmount = _goodsSource.getInt("isShowAmount");
			if (_isShowAmount == 0) {
				_noRadioButton.setChecked(true);
			} else {
				_isShowAmount = 1;
				_yesRadioButton.setChecked(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		this.carrierState = true;
		this.originState = true;
		this.destinationState = true;
		this.nameState = true;
		this.invalidTimeState = true;
		this.loadTimeState = true;
		this.unloadTimeState = true;
		this.truckTypeState = true;
		checkState();
	}
	
	/**
	 * Bound in initView and read by checkState, goodsSourceSave and the time-picker clicks.
	 */
	private EditText weightEditText;
	private EditText truckNumEditText;
	private EditText priceEditText;
	private TextView loadTimeTextView;
	private TextView unloadTimeTextView;
	private TextView invalidTimeTextView;
	/**
	 * The checks run in a fixed order, so the first unmet field decides the toast; an untouched
	 * form reports the carrier first. Passing them all only opens a confirmation dialog: its
	 * positive button calls goodsSourceSave, while cancel just dismisses it.
	 */
	public void ok_click(View view) {
		if (_canOp) {
			if (!carrierState) {
				ShowUtils.showToast(this,"请选择承运公司！");
				return;
			}
			if (!originState) {
				ShowUtils.showToast(this,"请选择出发地公司！");
				return;
			}
			if (!destinationState) {
				ShowUtils.showToast(this,"请选择目的地公司！");
				return;
			}
			if (!nameState) {
				ShowUtils.showToast(this,"请选择货物名称！");
				return;
			}
			if (!weightState) {
				ShowUtils.showToast(this,"请正确输入货物重量！");
				return;
			}
			if (!truckNumState) {
				ShowUtils.showToast(this,"请正确输入需要的车辆数量！");
				return;
			}
			if (!invalidTimeState) {
				ShowUtils.showToast(this,"请选择货源失效时间！");
				return;
			}
			if (!loadTimeState) {
				ShowUtils.showToast(this,"请选择装货日期！");
				return;
			}
			if (!unloadTimeState) {
				ShowUtils.showToast(this,"请选择到货日期！");
				return;
			}
			if (!priceState) {
				ShowUtils.showToast(this,"请正确输入意向运价！");
				return;
			}
			if (!truckTypeState) {
				ShowUtils.showToast(this,"请选择车辆类型！");
				return;
			}
			if (!noteState) {
				ShowUtils.showToast(this,"请正确输入备注信息！");
				return;
			}
			String show = "您确定要发布本条信息？一旦发布，不能修改货源信息。";
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("发布提醒").setMessage(show)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goodsSourceSave();
							dialog.dismiss();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Passes the current ids so the chooser can preselect them, with multi-select on;
	 * cargoSourceType "1" matches the value 1 sent on save.
	 */
	public void carrier_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseCarrierActivity.class);
			intent.putExtra("comIds", _tranCompanyIds);
			intent.putExtra("multiSelect", true);
			intent.putExtra("cargoSourceType", "1");
			startActivityForResult(intent, RequestCode_to_ChooseCarrierActivity);
		}
	}

	/**
	 * Origin and destination share one chooser, told apart only by request code 102 versus 103;
	 * the current id is passed for preselection.
	 */
	public void origin_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this,ChooseMyComActivity.class);
			intent.putExtra("comId", _startCompanyId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent, RequestCode_to_origin_ChooseMyComActivity);
		}
	}

	public void destination_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this,ChooseMyComActivity.class);
			intent.putExtra("comId", _endCompanyId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent, RequestCode_to_destination_ChooseMyComActivity);
		}
	}

	public void name_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseGoodsNameActivity.class);
			intent.putExtra("nameId", _cargoNameId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent, RequestCode_to_ChooseGoodsNameActivity);
		}
	}
	
	public void truck_type_click(View view) {
	}
	
	/**
	 * The current label text is passed as "time" so the picker can open on it; this picker, unlike
	 * the day pickers, also returns an hour.
	 */
	public void invalidtime_click(View view) {
		if (_canOp) {
			_canOp = false;
			Intent intent = new Intent(this, TimeHourActivity.class);
			String time = invalidTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_invalid_time);
		}
	}

	public void loadtime_click(View view) {
		if (_canOp) {
			_canOp = false;
			Intent intent = new Intent(this, TimeDayActivity.class);
			String time = loadTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent, RequestCode_to_load_time);
		}
	}
	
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
		if (!_canOp) {

		}
	}
	
	/**
	 * Weight must pass TxtUtils.checkNumberDecimalPlus and be at most 99999.99, so "100000" fails;
	 * parseDouble runs only after that check passes. Truck count uses the same check with a cap of
	 * 1000. Price may be empty, which counts as valid; otherwise it is capped at 9999.99, so
	 * "10000" fails. A note passes at up to 1000 characters, empty included.
	 */
	private void checkState() {
		String weight = weightEditText.getText().toString();
		boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
		if (checkWeight) {
			if (Double.parseDouble(weight) <= 99999.99) {
				weightState = true;
			}else {
				weightState = false;
			}
		}else {
			weightState = false;
		}
		
		String truckNum = truckNumEditText.getText().toString();
		boolean checkTruckNum = TxtUtils.checkNumberDecimalPlus(truckNum);
		if (checkTruckNum) {
			if (Double.parseDouble(truckNum) <= 1000) {
				truckNumState = true;
			}else {
				truckNumState = false;
			}
		}else {
			truckNumState = false;
		}
		
		String price = priceEditText.getText().toString();
		if ("".equals(price)) {
			priceState = true;
		}else {
			boolean checkPrice = TxtUtils.checkNumberDecimalPlus(price);
			if (checkPrice) {
				if (Double.parseDouble(price) <= 9999.99) {
					priceState = true;
				}else {
					priceState = false;
				}
			}else {
				priceState = false;
			}
		}
		
		String note = noteEditText.getText().toString();
		if (note.length() <= 1000) {
			noteState = true;
		}else {
			noteState = false;
		}
		
		// Only the button background changes; the button stays clickable, which is why ok_click
		// re-tests every flag.
		if (carrierState && originState && destinationState && nameState && weightState && truckNumState && invalidTimeState && loadTimeState && unloadTimeState && priceState && truckTypeState && noteState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		}else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * 监听输入框
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			checkState();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_ChooseCarrierActivity:
			if (resultCode == Activity.RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONArray jsonArray = new JSONArray(info);
					int length = jsonArray.length();
					// Fewer than two carriers shows a toast and keeps the previous ids, label and
					// carrierState.
					if (length < 2) {
						ShowUtils.showToast(this,"竞价货源至少需要选择两家运输公司！");
						break;
					}
					String companyNames = "";
					_tranCompanyIds = "";
					// Example: [{id "3", companyName "A"}, {id "7", companyName "B"}] builds
					// "3,7," and "A、B、", and the substring calls below strip the trailing
					// separator to give "3,7" and "A、B".
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						_tranCompanyIds += jsonObject.getString("id") + ",";
						companyNames += jsonObject.getString("companyName") + "、";
					}
					_tranCompanyIds = _tranCompanyIds.substring(0, _tranCompanyIds.length()-1);
					companyNames = companyNames.substring(0, companyNames.length()-1);
					carrierTextView.setText(companyNames);
					carrierState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_origin_ChooseMyComActivity:
			if (resultCode == Activity.RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					String id = jsonObject.getString("id");
					// Origin and destination must differ. A choice equal to the destination id
					// shows a toast and leaves the origin id, label and originState unchanged.
					if (id.equals(_endCompanyId)) {
						ShowUtils.showToast(this, "出发地公司和目的地公司不能相同！");
						break;
					}
					_startCompanyId = id;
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
			if (resultCode == Activity.RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					String id = jsonObject.getString("id");
					// Same rule from the destination side; _startCompanyId is null before any
					// origin is picked, and equals(null) is false, so any destination is then
					// accepted.
					if (id.equals(_startCompanyId)) {
						ShowUtils.showToast(this, "出发地公司和目的地公司不能相同！");
						break;
					}
					_endCompanyId = id;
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

			if (resultCode == Activity.RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					_cargoNameId = jsonObject.getString("id");
					String cargoName = jsonObject.getString("cargoName");
					// The type name is looked up through InfoKeeper from cargoTypeId instead of
					// being read from the chooser result.
					String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(jsonObject.getString("cargoTypeId"));
					nameTextView.setText(cargoName + "（" + goodsTypeShowByIds + "）");
					nameState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case RequestCode_to_load_time:
			if (resultCode == Activity.RESULT_OK) {
				// A missing extra yields -1, which is passed on to ShowUtils.timeShow; the label
				// text built here is also what goodsSourceSave sends.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				loadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				loadTimeState = true;
				checkState();
			}
			// Set back outside the RESULT_OK check, so cancelling the picker also re-enables the
			// form.
			_canOp = true;
			break;
		case RequestCode_to_unload_time:
			if (resultCode == Activity.RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				unloadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				unloadTimeState = true;
				checkState();
			}
			_canOp = true;
			break;
		case RequestCode_to_invalid_time:
			if (resultCode == Activity.RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				// The expiry time adds an hour to the date and uses the four-argument timeShow.
				int hour = data.getIntExtra("hour", -1);
				invalidTimeTextView.setText(ShowUtils.timeShow(year, month, day, hour));
				invalidTimeState = true;
				checkState();
			}
			_canOp = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Message codes that _what carries from the shared response handler to mHandler; 202 marks the
	 * detail load and 201 marks the save.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_queryCargoSourceDetail_ok = 202;
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_queryCargoSourceDetail_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						_goodsSource = resObj.getJSONObject("data");
						flushData();
					} else {
						ShowUtils.showErr(PublishBiddingActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Handler_Message_goodsSourceSave_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						ShowUtils.showToast(PublishBiddingActivity.this,"货源信息发布成功！");
						setResult(Activity.RESULT_OK);
						PublishBiddingActivity.this.finish();
					} else {
						ShowUtils.showErr(PublishBiddingActivity.this, resObj);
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
	 * One handler serves both requests and tags each reply with whatever _what holds at that
	 * moment, so every sender cancels pending requests and sets _what just before sending. A
	 * failure only shows a toast and changes no state.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+ error.getMessage());
			ShowUtils.showToast(PublishBiddingActivity.this,getResources().getString(R.string.connect_failed));
		}
	};
	/**
	 * Defaults to the save code; queryCargoSourceDetail switches it to the detail code before its
	 * GET.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	/**
	 * GET with the single parameter cargoSourceId; the reply reaches flushData through mHandler.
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
	 * The times are sent as the label strings shown on screen, not as the long values the detail
	 * reply carried, and freight may be "" because price is optional. A missing userId in userInfo
	 * throws JSONException, so nothing is sent. The body is encoded as UTF-8 so that non-ASCII
	 * names and remarks survive.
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
			String weightTon = weightEditText.getText().toString().trim();
			jsonObject.put("weightTon", weightTon);
			String carsNum = truckNumEditText.getText().toString().trim();
			jsonObject.put("carsNum", carsNum);
			String loadCargoAbleTime = loadTimeTextView.getText().toString().trim();
			jsonObject.put("loadCargoAbleTime", loadCargoAbleTime);
			String invalidTime = invalidTimeTextView.getText().toString().trim();
			jsonObject.put("invalidTime", invalidTime);
			String arriveTime = unloadTimeTextView.getText().toString().trim();
			jsonObject.put("arriveTime", arriveTime);
			String freight = priceEditText.getText().toString().trim();
			jsonObject.put("freight", freight);
			String remark = noteEditText.getText().toString().trim();
			jsonObject.put("remark", remark);
			jsonObject.put("isShowAmount", _isShowAmount);
			jsonObject.put("cargoSourceType", 1);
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
}
