/*
 * Shows an order passed in as a JSON string extra and submits a payment request for it. onCreate
 * parses the extra and initView fills in the id and amount. ok_click sends the order id and the
 * related user and cargo-source ids to the payOrder endpoint. The response body is forwarded
 * through mHandler under the message code held in _what. A status of 200 sets RESULT_OK and closes
 * the screen, while the back button closes it with RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 * 
 */
public class PayActivity extends Activity {

	/**
	 * Message code that routes a pay-order response in mHandler.
	 */
	private static final int Handler_Message_payOrder_ok = 201;
	private JSONObject orderInfo;
	private TopView topView;
	private LinearLayout cash_LinearLayout;
	private LinearLayout weixin_LinearLayout;
	private LinearLayout zhifubao_LinearLayout;
	private LinearLayout card_LinearLayout;
	// 订单信息
	private TextView id_TextView;
	private TextView money_TextView;
	// 支付类型logo
	private ImageView cash_ImageView;
	private ImageView weixin_ImageView;
	private ImageView zhifubao_ImageView;
	private ImageView card_ImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.pay);
		
		String obj = this.getIntent().getStringExtra("orderInfo");

		try {
			orderInfo = new JSONObject(obj);
		} catch (JSONException e) {
			// A parse failure is only logged and leaves orderInfo null.
			e.printStackTrace();
		}

		initView();
	}

	private void initView() {

		topView = (TopView) findViewById(R.id.pay_top);
		topView.setTitle(getResources().getString(R.string.pay));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// RESULT_CANCELED lets the caller tell a backed-out screen apart from a completed
				// payment.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		id_TextView = (TextView) findViewById(R.id.pay_body_id_txt);
		money_TextView = (TextView) findViewById(R.id.pay_body_money_txt);

		cash_LinearLayout = (LinearLayout) findViewById(R.id.pay_body_type_cash);
		cash_ImageView = (ImageView) findViewById(R.id.pay_body_type_cash_img2);
		weixin_LinearLayout = (LinearLayout) findViewById(R.id.pay_body_type_weixin);
		weixin_ImageView = (ImageView) findViewById(R.id.pay_body_type_weixin_img2);
		zhifubao_LinearLayout = (LinearLayout) findViewById(R.id.pay_body_type_zhifubao);
		zhifubao_ImageView = (ImageView) findViewById(R.id.pay_body_type_zhifubao_img2);
		card_LinearLayout = (LinearLayout) findViewById(R.id.pay_body_type_card);
		card_ImageView = (ImageView) findViewById(R.id.pay_body_type_card_img2);

		try {
			String id = orderInfo.getString("id");
			id_TextView.setText(id);

			String orderAmount = orderInfo.getString("orderAmount");
			money_TextView.setText(orderAmount + "元");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 支付
	 * 
	 * @param view
	 */
	public void ok_click(View view) {
		
		payOrder();
	}

	private void payOrder() {
		try {
			JSONObject jsonObject = new JSONObject();
			// A missing id throws here and skips the request entirely, with the error only logged.
			String id = orderInfo.getString("id");
			jsonObject.put("orderId", id);
			
			String cargoUserIdStr = CommonUtils.getString(orderInfo, "cargoUserId");
			jsonObject.put("cargoUserId", cargoUserIdStr);
			
			String carUserIdStr = CommonUtils.getString(orderInfo, "carUserId");
			jsonObject.put("carUserId", carUserIdStr);
			
			String cargoSourceId = CommonUtils.getString(orderInfo, "cargoSourceId");
			jsonObject.put("cargoSourceId", cargoSourceId);
			
			// The body is sent as a UTF-8 JSON string; the checked encoding exception cannot occur
			// for UTF-8 but still has to be caught.
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			HttpUtil.cancelRequests(this.getBaseContext());
			// Set before posting because the response handler tags its message with whatever _what
			// holds when the response arrives.
			_what = Handler_Message_payOrder_ok;
			HttpUtil.post(this.getBaseContext(),
					ConfigInfo.method_payOrder, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 现金
	 * 
	 * @param view
	 */
	public void cash_click(View view) {
		// Only swaps the cash icon; the chosen type is not recorded or included in the request.
		cash_ImageView.setImageResource(R.drawable.choose_ok);
	}

	/**
	 * 微信
	 * 
	 * @param view
	 */
	public void weixin_click(View view) {
		ShowUtils.showToast(PayActivity.this, "微信支付暂不开通！");
	}

	/**
	 * 支付宝
	 * 
	 * @param view
	 */
	public void zhifubao_click(View view) {
		ShowUtils.showToast(PayActivity.this, "支付宝支付暂不开通！");
	}

	/**
	 * 银行卡
	 * 
	 * @param view
	 */
	public void card_click(View view) {
		ShowUtils.showToast(PayActivity.this, "银行卡支付暂不开通！");
	}

	/************************************** Handler处理 **************************************/
	public int _what = Handler_Message_payOrder_ok;
	/**
	 * 异步
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(String content) {
			// The raw response string goes to mHandler so parsing and UI updates happen in
			// handleMessage.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Connection failures only show a toast; the screen stays open so payment can be tried
			// again.
			ShowUtils.showToast(
					PayActivity.this,
					getResources().getString(
							R.string.connect_failed));
		}
	};
	/**
	 * 主线程弹出框处理
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_payOrder_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Only status 200 counts as paid; any other status is passed whole to
					// ShowUtils.showErr and the screen stays open.
					if (status == 200) {
						ShowUtils.showToast(PayActivity.this, "支付成功。");
						
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(PayActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
