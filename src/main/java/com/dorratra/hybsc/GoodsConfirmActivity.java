/*
 * Confirms an order's freight: the user picks the loaded-tonnage preset, the unloaded-tonnage
 * preset or a hand-typed amount, and the chosen type and amount are posted to the server. initView
 * reads the order's unit freight and tonnages to build the two presets. The radio group writes a
 * preset into the fee field, which triggers checkState through the text watcher. ok_click sends
 * only when feeState is true. The HTTP response reaches mHandler through _what, and a status of
 * 200 ends the screen with RESULT_OK.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsConfirmActivity extends Activity {

	private static final int RequestCode_to_getPhoto_load = 101;
	private static final int Handler_Message_finishOrder_ok = 201;

	private TopView topView;

	private RadioGroup _radioGroup;
	private RadioButton _loadRadioButton;
	private RadioButton _unloadRadioButton;
	private RadioButton _otherRadioButton;

	private Button okButton;

	private TextView singleTextView;
	private EditText feeEditText;

	private JSONObject userInfo;

	private JSONObject orderInfo;

	/**
	 * True only while the fee field holds a number accepted by TxtUtils.checkNumberDecimalPlus
	 * that is at most 99999.99; ok_click refuses to submit otherwise.
	 */
	private boolean feeState = false;
	
	/**
	 * Preset fees for the load and unload choices, computed in initView as tonnage times unit
	 * freight; a preset stays 0 when its tonnage is missing.
	 */
	private double price_load = 0;
	private double price_unload = 0;
	/**
	 * Sent as freightType: 2 for the load preset, 1 for the unload preset, 3 for an amount typed
	 * by hand, which is also the starting value.
	 */
	private int freightType = 3;
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_finishOrder_ok:
				String info = (String) msg.obj;
				try {
					JSONObject resObj = new JSONObject(info);
					// Only a status of 200 closes the screen with RESULT_OK; any other status is
					// shown as an error and the user stays here, while a body that is not JSON is
					// only logged.
					if (resObj.getInt("status") == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(GoodsConfirmActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Re-validates the fee after every edit, including text written into the field by the radio
	 * group.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.goods_confirm);

		userInfo = InfoKeeper.getUserInfo();

		String orderInfoStr = getIntent().getExtras().getString("orderInfo");
		try {
			orderInfo = new JSONObject(orderInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initView();

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		Resources resources = getResources();

		topView = (TopView) this.findViewById(R.id.goods_confirm_top);
		topView.setTitle(resources.getString(R.string.goods_confirm));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsConfirmActivity.this.setResult(RESULT_CANCELED);
				GoodsConfirmActivity.this.finish();
			}
		});

		_radioGroup = (RadioGroup) findViewById(R.id.goods_confirm_body_type);
		_loadRadioButton = (RadioButton) findViewById(R.id.goods_confirm_body_type_load);
		_unloadRadioButton = (RadioButton) findViewById(R.id.goods_confirm_body_type_unload);
		_otherRadioButton = (RadioButton) findViewById(R.id.goods_confirm_body_type_other);

		_radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == _loadRadioButton.getId()){
					// Shown with at most two decimals, for example "1000". Setting the text
					// fires textWatcher, so feeState is checked again for the preset amount.
					feeEditText.setText(ShowUtils.doubleShowMax(price_load, 2));
					// The field is locked so the amount sent for this choice is the computed
					// preset.
					feeEditText.setEnabled(false);
					freightType = 2;
				}else if(checkedId == _unloadRadioButton.getId()){
					feeEditText.setText(ShowUtils.doubleShowMax(price_unload, 2));
					feeEditText.setEnabled(false);
					freightType = 1;
				}else if(checkedId == _otherRadioButton.getId()){
					// Choosing other unlocks the field but keeps its current text, so a preset
					// stays there until the user edits it; the cursor moves to the end.
					feeEditText.setEnabled(true);
					feeEditText.setSelection(feeEditText.length());
					freightType = 3;
				}
			}
		});

		okButton = (Button) this.findViewById(R.id.goods_confirm_ok);
		
		singleTextView = (TextView) findViewById(R.id.goods_confirm_body_price_single_txt);
		feeEditText = (EditText) findViewById(R.id.goods_confirm_body_price_fee_txt);
		feeEditText.addTextChangedListener(textWatcher);
		
		// Stays 0 when the order has no freight value, which makes both presets 0 as well.
		double double_freight = 0;
		String freight = CommonUtils.getString(orderInfo, "freight");
		if("".equals(freight)){
			singleTextView.setText("暂无运价信息");
		}else{
			double_freight = Double.parseDouble(freight);
			singleTextView.setText(freight + resources.getString(R.string.unit_price));
		}
		
		String string_load = resources.getString(R.string.goods_confirm_body_type_load);
		String string_unload = resources.getString(R.string.goods_confirm_body_type_unload);
		String string_unit = resources.getString(R.string.unit_weight);
		
		String loadedTon = CommonUtils.getString(orderInfo, "loadedTon");
		if("".equals(loadedTon)){
			_loadRadioButton.setText(string_load);
		}else{
			// For example, 20 tons at a unit freight of 50 gives a load preset of 1000.
			price_load = Double.parseDouble(loadedTon) * double_freight;
			_loadRadioButton.setText(string_load + "（" + loadedTon + string_unit + "）");
		}
		
		String dischargeTon = CommonUtils.getString(orderInfo, "dischargeTon");
		if("".equals(dischargeTon)){
			_unloadRadioButton.setText(string_unload);
		}else{
			price_unload = Double.parseDouble(dischargeTon) * double_freight;
			_unloadRadioButton.setText(string_unload + "（" + dischargeTon + string_unit + "）");
		}
	}

	public void ok_click(View v) {
		if (!feeState) {
			ShowUtils.showToast(this, "请正确输入订单运费！");
		} else {
			finishOrder();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_getPhoto_load:
			break;
		}
	}

	private void checkState() {

		String weightStr = feeEditText.getText().toString().trim();
		if (TxtUtils.checkNumberDecimalPlus(weightStr)) {
			// For example, 1000 passes and 100000 fails; an empty or non-numeric string fails
			// before any parsing happens.
			if (Double.parseDouble(weightStr) <= 99999.99) {
				feeState = true;
			} else {
				feeState = false;
			}
		} else {
			feeState = false;
		}

		// Only the background changes; the button stays clickable, and ok_click does the real
		// check.
		if (feeState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}

	}

	/**
	 * Tells onSuccess which mHandler case receives the response; finishOrder sets it just before
	 * posting.
	 */
	public int _what = Handler_Message_finishOrder_ok;

	/**
	 * Builds JSON from the order number, the current user's id as adminUserId, freightType and the
	 * fee text passed through ShowUtils.doubleShow, then posts it as a UTF-8 body to
	 * ConfigInfo.method_finishOrder.
	 */
	private void finishOrder() {
		try {
			JSONObject jsonObject = new JSONObject();
			
			String orderNum = CommonUtils.getString(orderInfo, "orderNum");
			jsonObject.put("orderNum", orderNum);
			String userId = CommonUtils.getString(userInfo, "userId");
			jsonObject.put("adminUserId", userId);
			
			jsonObject.put("freightType", freightType);
			
			String realFreightStr = feeEditText.getText().toString().trim();
			String realFreight = ShowUtils.doubleShow(realFreightStr);
			jsonObject.put("realFreight", realFreight);
			
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_finishOrder_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_finishOrder, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success hands the body to mHandler so it is parsed there; failure only shows the
	 * connect_failed toast and leaves the screen open for another try.
	 */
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
			ShowUtils.showToast(GoodsConfirmActivity.this, getResources()
					.getString(R.string.connect_failed));
		}
	};

}
