/*
 * Lets the user change an order's destination company and freight, then submits the change to the
 * server and hands the new values back to the caller. The caller supplies the order as a JSON
 * string in the "orderInfo" extra; initView seeds the screen and the endCompanyIdNew field from
 * it. Picking a company in ChooseMyComActivity or typing a price both run checkState, which
 * recomputes priceState and changeState and restyles the OK button. ok_click only calls editOrder
 * when both flags are true. The server reply comes back through asyncHttpResponseHandler into
 * mHandler, which returns the new fields with RESULT_OK on status 200.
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
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 编辑订单
 */
public class EditOrderActivity extends Activity {

	private TopView topView;
	private JSONObject userInfo;
	private JSONObject orderInfo;
	private TextView destinationTextView;
	private EditText priceEditText;
	private Button okButton;
	
	/**
	 * True only while the typed freight passes TxtUtils.checkNumberDecimalPlus and is at most
	 * 99999.99.
	 */
	private boolean priceState = false;
	/**
	 * Keeps its last value when the price text is invalid, because checkState only recomputes it
	 * inside the valid-price branch.
	 */
	private boolean changeState = false; // 内容是否变化了
	/**
	 * Starts as the order's current destination id (set in initView), so an untouched destination
	 * compares equal in checkState.
	 */
	private String endCompanyIdNew;
	/**
	 * This and the other company fields stay null until a company is picked, so a price-only edit
	 * returns them as null extras.
	 */
	private String endCompanyNameNew;
	private String endCompanyPersonNew;
	private String endCompanyMobileNew;
	private String endCompanyProvinceNew;
	private String endCompanyCityNew;
	private String endCompanyDistrictNew;
	private String endCompanyAddressNew;
	/**
	 * Holds the exact freight string sent in editOrder, so the result intent returns what the
	 * server received.
	 */
	private String freightNew;
	
	private static final int RequestCode_to_ChooseMyComActivity = 101;
	private static final int Handler_Message_editOrder_ok = 201;
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Handler_Message_editOrder_ok:
				
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Only status 200 closes the screen; any other status is shown through
					// ShowUtils.showErr and the user can retry.
					if (status == 200) {
						Intent intent = new Intent();
						intent.putExtra("endCompanyIdNew", endCompanyIdNew);
						intent.putExtra("endCompanyNameNew", endCompanyNameNew);
						intent.putExtra("endCompanyPersonNew", endCompanyPersonNew);
						intent.putExtra("endCompanyMobileNew", endCompanyMobileNew);
						intent.putExtra("endCompanyProvinceNew", endCompanyProvinceNew);
						intent.putExtra("endCompanyCityNew", endCompanyCityNew);
						intent.putExtra("endCompanyDistrictNew", endCompanyDistrictNew);
						intent.putExtra("endCompanyAddressNew", endCompanyAddressNew);
						intent.putExtra("freightNew", freightNew);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ShowUtils.showErr(EditOrderActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}

	};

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
			// Revalidates after every edit of the price field, including the setText in initView.
			checkState();
		}
	};
	
	/**
	 * 网络请求回调
	 */
	public int _what = Handler_Message_editOrder_ok;// 服务器判断返回类型
	/**
	 * Forwards the raw response body to mHandler, tagged with _what, so the JSON handling runs in
	 * handleMessage.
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
			ShowUtils.showToast(EditOrderActivity.this,
					getResources().getString(R.string.connect_failed)); // 请求网络失败
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.edit_order);

		userInfo = InfoKeeper.getUserInfo();

		// Requires an "orderInfo" extra; without any extras getExtras() returns null and this line
		// throws.
		String orderInfoStr = this.getIntent().getExtras().getString("orderInfo");
		try {
			orderInfo = new JSONObject(orderInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initView();

	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {

		topView = (TopView) findViewById(R.id.edit_order_top);
		topView.setTitle("编辑订单");
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		destinationTextView = (TextView) findViewById(R.id.edit_order_body_price_destination_txt); // 目的地
		priceEditText = (EditText) findViewById(R.id.edit_order_body_price_price_txt); // 价格
		priceEditText.addTextChangedListener(textWatcher);
		okButton = (Button) findViewById(R.id.edit_order_ok);

		endCompanyIdNew = CommonUtils.getString(orderInfo, "endCompanyId");
		String endCompanyName = CommonUtils.getString(orderInfo, "endCompanyName");
		destinationTextView.setText(endCompanyName);
		
		String freight = CommonUtils.getString(orderInfo, "freight");
		priceEditText.setText(freight);
		
		// Sets the initial button style: with the original freight and destination, changeState is
		// false and the button starts disabled-looking.
		checkState();
	}

	/************************************** button ***********************************************/
	
	/**
	 * 提交
	 * @param view
	 */
	public void ok_click(View view) {

		// Price validity is checked first, so an invalid price is reported even when nothing else
		// changed.
		if (!priceState) {
			ShowUtils.showToast(this, "请正确输入订单运费！");

		} else if (!changeState) {
			ShowUtils.showToast(this, "未发现有任何修改，请修改后再提交！");

		} else {
			editOrder();
		}

	}

	/**
	 * 目的地
	 * @param view
	 */
	public void destination_click(View view) {

		Intent intent = new Intent(EditOrderActivity.this, ChooseMyComActivity.class);
		// Passes the currently selected id so the chooser can mark it; single selection only.
		intent.putExtra("comId", endCompanyIdNew);
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent, RequestCode_to_ChooseMyComActivity);
		
	}
	
	
	/************************************** onActivityResult ***********************************************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {

		case RequestCode_to_ChooseMyComActivity:

			if (resultCode == RESULT_OK) {
				try {

					// If a key is missing, JSONException stops the assignments partway, so fields
					// assigned before it keep their new values.
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					endCompanyIdNew = jsonObject.getString("id");
					endCompanyNameNew = jsonObject.getString("companyName");
					endCompanyPersonNew = jsonObject.getString("contactPerson");
					endCompanyMobileNew = jsonObject.getString("contactMobile");
					endCompanyProvinceNew = jsonObject.getString("province");
					endCompanyCityNew = jsonObject.getString("city");
					endCompanyDistrictNew = jsonObject.getString("district");
					endCompanyAddressNew = jsonObject.getString("address");
					destinationTextView.setText(endCompanyNameNew);
					
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
				// Runs even when parsing failed, so the button reflects whatever destination id is
				// now held.
				checkState();
			}
			break;

		}
		
	}

	/**
	 * 校验运费与修改状态，并刷新提交按钮
	 */
	private void checkState() {

		String priceStr = priceEditText.getText().toString().trim();
		
		if (TxtUtils.checkNumberDecimalPlus(priceStr)) {
			double priceNumberNew = Double.parseDouble(priceStr);
			// Example: "120.5" gives priceState true; "100000" parses but exceeds the limit, so
			// priceState becomes false.
			if (priceNumberNew <= 99999.99) {
				priceState = true;
			} else {
				priceState = false;
			}
			
			try {
				String endCompanyId = CommonUtils.getString(orderInfo, "endCompanyId");
				// Any JSONException here (for example a missing or non-numeric "freight") leaves
				// changeState unchanged.
				double freight = orderInfo.getDouble("freight");
				
				// Both price and destination must match the original to count as unchanged; for
				// example, freight 120 typed as "120.0" parses to 120.0 and still counts as
				// unchanged.
				if(priceNumberNew == freight && endCompanyId.equals(endCompanyIdNew)){
					changeState = false;
				}else{
					changeState = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			priceState = false;
		}
		
		if (priceState && changeState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}

	}

	/************************************** 网络相关 ***********************************************/

	/**
	 * 编辑订单
	 */
	private void editOrder() {
		
		try {
			JSONObject jsonObject = new JSONObject();

			String orderNum = CommonUtils.getString(orderInfo, "orderNum");
			jsonObject.put("orderNum", orderNum); // 订单号

			String userId = CommonUtils.getString(userInfo, "userId");
			jsonObject.put("adminUserId", userId);

			jsonObject.put("newEndCompanyId", endCompanyIdNew); // 新目的地id
			
			// 新订单运费
			freightNew = ShowUtils.doubleShow(priceEditText.getText().toString().trim(), 2);
			// Sent as a string, in the same form later returned as "freightNew".
			jsonObject.put("newFreight", freightNew);
			
			HttpEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
			
			HttpUtil.cancelRequests(getBaseContext());

			// Set right before the post so the success message is routed to the edit-order branch
			// of mHandler.
			_what = Handler_Message_editOrder_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_editOrder,
					entity, asyncHttpResponseHandler);

			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
}
