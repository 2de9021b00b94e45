/*
 * Android screen for filling in and publishing a cargo source sent to one chosen carrier: carrier,
 * origin and destination companies, cargo name, weight, truck count, expiry, load and arrival
 * times, freight and a note. Picker screens return their choice through onActivityResult, which
 * stores the chosen ids and raises a per-field flag; text watchers on the typed fields call
 * checkState, which re-derives the typed-field flags and repaints the OK button. ok_click checks
 * the flags, asks for confirmation, and goodsSourceSave posts the form as JSON. In copy mode an
 * existing source is fetched and flushData pre-fills the form. Both requests share one response
 * handler that relays the body to mHandler tagged with _what, so _what must be set before each
 * request.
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

public class PublishDirectionalActivity extends Activity {
	
	/**
	 * Message codes that mHandler switches on; _what carries one of them into each relayed
	 * response.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_queryCargoSourceDetail_ok = 202;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to decide which field
	 * the returned data fills.
	 */
	private static final int RequestCode_to_ChooseCarrierActivity = 101;
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102;
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103;
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;
	private static final int RequestCode_to_TruckTypeChooseActivity = 107;
	private static final int RequestCode_to_invalid_time = 108;

	private TopView topView;
	private Button okButton;
	private JSONObject _goodsSource;
	/**
	 * Starts empty, so the first carrier pick receives no preselected id; the other ids stay null
	 * until a pick or a copy fills them.
	 */
	private String _tranCompanyIds = "";// 承运公司Ids
	private String _startCompanyId;// 始发公司Id
	private String _endCompanyId;// 到达公司Id
	private String _cargoNameId;// 货品名称Id
	private TextView carrierTextView;
	private TextView originTextView;
	private TextView destinationTextView;
	private TextView nameTextView;
	private EditText weightEditText;
	private EditText truckNumEditText;
	private TextView invalidTimeTextView;
	private TextView loadTimeTextView;
	private TextView unloadTimeTextView;
	private EditText priceEditText;
	private EditText noteEditText;
	/**
	 * One flag per form field, all of which ok_click requires to be true. Picker flags are raised
	 * in onActivityResult or by a successful copy. The weight, truck, price and note flags are
	 * only computed in checkState, so they stay false until checkState has run once.
	 * truckTypeState starts true, so the truck-type check passes by default.
	 */
	private boolean carrierState = false;
	private boolean originState = false;
	private boolean destinationState = false;
	private boolean nameState = false;
	private boolean weightState = false;
	private boolean truckNumState = false;
	private boolean invalidTimeState = false;
	private boolean loadTimeState = false;
	private boolean unloadTimeState = false;
	private boolean priceState = false;
	private boolean truckTypeState = true;
	private boolean noteState = false;

	/**
	 * Stays "insert" unless the launching intent supplies "opType"; only "copy" changes behaviour
	 * here.
	 */
	private String opType = "insert";
	private JSONObject userInfo;
	/**
	 * Cleared by the three time-picker clicks and set again when their result returns, whatever
	 * the result code. While it is false, every click handler ignores taps.
	 */
	private boolean _canOp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_directional);
		
		userInfo = InfoKeeper.getUserInfo();

		initView();
		
		// In copy mode the "goods" extra is a JSON string whose "id" names the source to fetch.
		// The form is filled later, when mHandler receives the detail response. A malformed string
		// is only logged and leaves the form empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("opType")) {
			String _opType = bundle.getString("opType");
			opType = _opType;
			if ("copy".equals(opType)) {
				String goodsStr = bundle.getString("goods");
				try {
					JSONObject goodsObj = new JSONObject(goodsStr);
					//复制
		    		String cargoSourceId = goodsObj.getString("id");
		    		queryCargoSourceDetail(cargoSourceId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("show".equals(opType)) {
				
			} 
		}
	}
	
	private void initView() {
		topView = (TopView) findViewById(R.id.publish_directional_top);
		topView.setTitle(getResources().getString(R.string.publish_directional));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back button reports RESULT_CANCELED, so the caller can tell
				// it apart from a successful publish.
				setResult(RESULT_CANCELED);
				PublishDirectionalActivity.this.finish();
			}
		});
		okButton = (Button) findViewById(R.id.publish_directional_ok);
		
		carrierTextView = (TextView)findViewById(R.id.publish_directional_body_com_carrier_txt);
		originTextView = (TextView)findViewById(R.id.publish_directional_body_origin_txt);
		destinationTextView = (TextView)findViewById(R.id.publish_directional_body_destination_txt);
		nameTextView = (TextView)findViewById(R.id.publish_directional_body_goods_name_txt);
		weightEditText = (EditText)findViewById(R.id.publish_directional_body_goodsInfo_weight_txt);
		// Only the four typed fields get the watcher; picker-driven fields update their flags in
		// onActivityResult instead.
		weightEditText.addTextChangedListener(textWatcher);
		truckNumEditText = (EditText)findViewById(R.id.publish_directional_body_truck_num_txt);
		truckNumEditText.addTextChangedListener(textWatcher);
		invalidTimeTextView = (TextView)findViewById(R.id.publish_directional_body_goodsInfo_invalidtime_txt);
		loadTimeTextView = (TextView)findViewById(R.id.publish_directional_body_goodsInfo_loadtime_txt);
		unloadTimeTextView = (TextView)findViewById(R.id.publish_directional_body_goodsInfo_unload_time_txt);
		priceEditText = (EditText)findViewById(R.id.publish_directional_body_goodsInfo_price_txt);
		priceEditText.addTextChangedListener(textWatcher);
		
		noteEditText = (EditText)findViewById(R.id.publish_directional_body_note_note_txt);
		noteEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * Copies the fetched _goodsSource into the ids and views. Setting text on the EditTexts fires
	 * the watcher, so checkState already runs during the fill. The carrier label shows only the
	 * first entry of tranCompanyList, while _tranCompanyIds keeps the full value.
	 */
	private void flushData() {
		try {
			_tranCompanyIds = CommonUtils.getString(_goodsSource, "tranCompanyIds");
			JSONArray tranCompanyList = _goodsSource.getJSONArray("tranCompanyList");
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
			// Shows the name with its type in full-width brackets, e.g. name "Coal" and type
			// "Bulk" display as "Coal（Bulk）".
			nameTextView.setText(cargoName + "（" + cargoTypeName + "）");
			
			String weightTon = CommonUtils.getString(_goodsSource, "weightTon");
			weightEditText.setText(weightTon);

			String carsNum = CommonUtils.getString(_goodsSource, "carsNum");
			truckNumEditText.setText(carsNum);

			// The three times arrive as long values and are formatted for display. goodsSourceSave
			// later sends back this displayed text, not the long.
			long invalidTime = _goodsSource.getLong("invalidTime");
			invalidTimeTextView.setText(ShowUtils.timeShow5(invalidTime));

			long loadCargoAbleTime = _goodsSource.getLong("loadCargoAbleTime");
			loadTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));

			long arriveTime = _goodsSource.getLong("arriveTime");
			unloadTimeTextView.setText(ShowUtils.timeShow4(arriveTime));
			
			String freight = CommonUtils.getString(_goodsSource, "freight");
			priceEditText.setText(freight);
			
			String remark = CommonUtils.getString(_goodsSource, "remark");
			noteEditText.setText(remark);
		} catch (JSONException e) {
			e.printStackTrace();
			carrierState = originState = destinationState = nameState
					= unloadTimeState = loadTimeState = invalidTimeState = false;
		}
	}
	
	/**
	 * Checks the flags in a fixed order and toasts only the first failing one, e.g. with carrier
	 * and weight both missing only the carrier message appears. It checks the flags itself rather
	 * than relying on the button's colour.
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
			} else if (!invalidTimeState) {
				ShowUtils.showToast(this, "请选择货源失效时间！");
			} else if (!loadTimeState) {
				ShowUtils.showToast(this, "请选择装货日期！");
			} else if (!unloadTimeState) {
				ShowUtils.showToast(this, "请选择到货日期！");
			} else if (!priceState) {
				ShowUtils.showToast(this, "请正确输入意向运价！");
			}
			else if (!truckTypeState) {
				ShowUtils.showToast(this, "请选择车辆类型！");
			} else if (!noteState) {
				ShowUtils.showToast(this, "请正确输入备注信息！");
			} else {
				// Nothing is sent unless the user confirms; the positive button starts the save
				// before closing the dialog.
				String show = "您确定要发布本条信息？一旦发布，不能修改货源信息。";
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle("发布提醒")
						.setMessage(show)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goodsSourceSave();
								dialog.dismiss();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();// 创建AlertDialog对象
				dialog.show();
			}
		}
	}
	
	public void carrier_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseCarrierActivity.class);
			// Passes the current carrier ids as the preselection and asks for a single choice;
			// "cargoSourceType" "0" matches the cargoSourceType 0 sent on save.
			intent.putExtra("comId", _tranCompanyIds);
			intent.putExtra("multiSelect", false);
			intent.putExtra("cargoSourceType", "0");
			startActivityForResult(intent, RequestCode_to_ChooseCarrierActivity);
		}
	}
	
	public void origin_click(View view) {
		if (_canOp) {
			// Origin and destination use the same company picker with different request codes, so
			// onActivityResult can tell which side was picked.
			Intent intent = new Intent(this, ChooseMyComActivity.class);
			intent.putExtra("comId", _startCompanyId);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent, RequestCode_to_origin_ChooseMyComActivity);
		}
	}
	
	public void destination_click(View view) {
		if (_canOp) {
			Intent intent = new Intent(this, ChooseMyComActivity.class);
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
	
	public void invalidtime_click(View view) {
		if (_canOp) {
			// Blocks other clicks until this picker's result comes back; onActivityResult restores
			// _canOp for this request code even on cancel.
			_canOp = false;
			Intent intent = new Intent(this, TimeHourActivity.class);
			// The current display text is passed as "time", so the picker can start from the value
			// already shown.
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
		if (_canOp) {
			
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkState();
		}
	};
	
	/**
	 * Recomputes the four typed-field flags, then repaints the OK button from all twelve flags.
	 * Each number is range-checked only when TxtUtils.checkNumberDecimalPlus accepts the text, so
	 * parseDouble only sees text the validator passed.
	 */
	private void checkState() {
		String weight = weightEditText.getText().toString();
		boolean checkWeight = TxtUtils.checkNumberDecimalPlus(weight);
		if (checkWeight) {
			// Inclusive cap: "99999.99" passes, "100000" fails.
			if (Double.parseDouble(weight) <= 99999.99) {
				weightState = true;
			} else {
				weightState = false;
			}
		} else {
			weightState = false;
		}
		
		String truckNum = truckNumEditText.getText().toString();
		boolean checkTruckNum = TxtUtils.checkNumberDecimalPlus(truckNum);
		if (checkTruckNum) {
			// Up to 1000 trucks: "1000" passes, "1000.5" fails.
			if (Double.parseDouble(truckNum) <= 1000) {
				truckNumState = true;
			} else {
				truckNumState = false;
			}
		} else {
			truckNumState = false;
		}
		
		String price = priceEditText.getText().toString();
		boolean checkPrice = TxtUtils.checkNumberDecimalPlus(price);
		if (checkPrice) {
			// Freight cap 9999.99: "9999.99" passes, "10000" fails.
			if (Double.parseDouble(price) <= 9999.99) {
				priceState = true;
			} else {
				priceState = false;
			}
		} else {
			priceState = false;
		}
		
		String note = noteEditText.getText().toString();
		// The note may be empty; 1000 characters pass, 1001 fail.
		if (note.length() <= 1000) {
			noteState = true;
		} else {
			noteState = false;
		}
		
		// Only the background changes; the button stays clickable either way.
		if (carrierState && originState && destinationState && nameState && weightState && truckNumState
				&&invalidTimeState && loadTimeState && unloadTimeState && priceState && truckTypeState && noteState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Each company or name picker returns "info" as a JSON string holding at least "id" and a
		// display name. A parse failure is logged and leaves the previous choice and flag
		// unchanged.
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
					String id = jsonObject.getString("id");
					// Origin and destination must differ. This break leaves the whole switch, so
					// the id, the name and originState are not updated.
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
			if (resultCode == RESULT_OK) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					String id = jsonObject.getString("id");
					// On the first pick the other side's id is null, so equals is false and the
					// choice is accepted.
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
			// -1 is the value of RESULT_OK.
			if (resultCode == -1) {
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					_cargoNameId = jsonObject.getString("id");
					String cargoName = jsonObject.getString("cargoName");
					String cargoTypeId = jsonObject.getString("cargoTypeId");
					// The picker returns only a type id, so the label shown in brackets comes from
					// InfoKeeper.
					String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(cargoTypeId);
					nameTextView.setText(cargoName + "（" + goodsTypeShowByIds + "）");
					nameState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_invalid_time:
			if (resultCode == RESULT_OK) {
				// The pickers return date parts as int extras; -1 is the default when one is
				// missing. The expiry time also carries an hour, while the load and arrival times
				// are whole days.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				int hour = data.getIntExtra("hour", -1);
				invalidTimeTextView.setText(ShowUtils.timeShow(year, month, day, hour));

				invalidTimeState = true;
				checkState();
			}
			_canOp = true;
			break;
		case RequestCode_to_load_time:
			if (resultCode == RESULT_OK) {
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
	 * Runs on the main thread, so the response JSON is parsed and the views are updated there.
	 * msg.obj is the raw response body, and a "status" of 200 means success.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_goodsSourceSave_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						ShowUtils.showToast(PublishDirectionalActivity.this, "货源信息发布成功！");
						// A successful publish returns RESULT_OK and closes the screen; any other
						// status is shown through ShowUtils.showErr and the form stays open.
						setResult(RESULT_OK);
						PublishDirectionalActivity.this.finish();
					} else {
						ShowUtils.showErr(PublishDirectionalActivity.this, resObj);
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
						// The picker flags are set before flushData, which clears them again if the
						// source cannot be copied in full, and the checkState below repaints the
						// button from the final flags.
						_goodsSource = resObj.getJSONObject("data");
						carrierState = originState = destinationState = nameState = truckTypeState 
								= unloadTimeState = loadTimeState = invalidTimeState = true;
						flushData();
						
						checkState();
					} else {
						ShowUtils.showErr(PublishDirectionalActivity.this, resObj);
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
	 * Read when a response arrives, so it reflects the most recent request started, not
	 * necessarily the one that answered.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess----"
					+ "->" + content);
			// Relays the body to mHandler instead of touching the views here, tagged with the
			// current _what.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure----"
					+ "->" + error.getMessage());
			// A failure only shows a toast; no message reaches mHandler, so the form and flags
			// stay as they were.
			ShowUtils.showToast(PublishDirectionalActivity.this,
					getResources().getString(R.string.connect_failed));
		}
	};
	
	/**
	 * 查询货源详情
	 */
	private void queryCargoSourceDetail(String cargoSourceId) {
		RequestParams params = new RequestParams();
		params.put("cargoSourceId", cargoSourceId);
		// Pending requests for this context are cancelled before the new one, and _what is set
		// before sending so the reply is routed to the detail case.
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_queryCargoSourceDetail_ok;
		HttpUtil.get(ConfigInfo.method_queryCargoSourceDetail,
				params, asyncHttpResponseHandler);
	}

	/**
	 * 货源发布保存
	 */
	private void goodsSourceSave() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tranCompanyIds", _tranCompanyIds);
			jsonObject.put("startCompanyId", _startCompanyId);
			jsonObject.put("endCompanyId", _endCompanyId);
			jsonObject.put("cargoNameId", _cargoNameId);
			// The owning user id comes from the stored login info; if it has no "userId", the
			// JSONException skips the whole request and nothing is sent.
			String belongPdcUserId = userInfo.getString("userId");
			jsonObject.put("belongPdcUserId", belongPdcUserId);
			String weightTon = weightEditText.getText().toString().trim();
			jsonObject.put("weightTon", weightTon);
			String carsNum = truckNumEditText.getText().toString().trim();
			jsonObject.put("carsNum", carsNum);
			// The times are sent as the formatted text shown on screen, trimmed like the typed
			// fields.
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
			// Sent as the number 0, unlike the string "0" passed to the carrier picker.
			jsonObject.put("cargoSourceType", 0);
			// The body is the JSON text encoded as UTF-8, so the Chinese text in the name and note
			// keeps its characters.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_goodsSourceSave_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_goodsSourceSave,
					entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
