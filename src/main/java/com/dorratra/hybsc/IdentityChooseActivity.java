/*
 * Lets a user pick one of two identities for the mobile number received in the intent, confirm the
 * choice, and register it with the server. Each tap stores a userType value (3 in truck_click, 4
 * in goods_click), highlights the tapped row and opens the confirmShow dialog; only the dialog's
 * confirm button calls register. The server reply is parsed on the main thread in mHandler. On
 * status 200 the reply's data string goes back to the caller as info with RESULT_OK and the
 * activity finishes; otherwise the error is shown and the user may choose again.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @category 身份选择
 */
public class IdentityChooseActivity extends Activity {

	private TopView topView;
	private LinearLayout truckLayout;
	private TextView truckTextView;
	private LinearLayout goodsLayout;
	private TextView goodsTextView;
	
	/**
	 * Holds 3 or 4 after a tap; confirmShow and register both read it, so it must be set before
	 * the dialog opens.
	 */
	private int userType;
	private String mobile;
	
	private final static int Handler_Message_register_ok = 201;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_register_ok:
				JSONObject resObj;
				try {
					resObj = new JSONObject((String) msg.obj);
					// Only status 200 closes the screen; other statuses leave it open for another
					// try.
					if (resObj.getInt("status") == 200) {
						Intent intent = new Intent();
						// The data field is passed back as raw text under info.
						intent.putExtra("info", resObj.getString("data"));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ShowUtils
								.showErr(IdentityChooseActivity.this, resObj);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.identity_choose);
		
		mobile = getIntent().getStringExtra("mobile");
		
		initView();
	}

	/**
	 * 
	 * @category init
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.identity_choose_top);
		topView.setTitle(getResources().getString(R.string.identity_choose));
		
		truckLayout = (LinearLayout) findViewById(R.id.identity_choose_truck);
		goodsLayout = (LinearLayout) findViewById(R.id.identity_choose_goods);
		
		truckTextView = (TextView) findViewById(R.id.identity_choose_mid_truck_txt);
		goodsTextView = (TextView) findViewById(R.id.identity_choose_mid_goods_txt);
	}
	
	/**
	 * 
	 * @category 货车点击
	 */
	public void truck_click(View view){
		Resources resources = getResources();
		int txtcolor_normal = resources.getColor(R.color.txtcolor_normal);
		int blue_yhg = resources.getColor(R.color.blue_yhg);
		
		userType = 3;
		
		// The other row is reset first so only one row looks selected.
		goodsLayout.setBackgroundResource(R.color.transparent);
		goodsTextView.setTextColor(txtcolor_normal);
		
		truckLayout.setBackgroundResource(R.color.nick_selected);
		truckTextView.setTextColor(blue_yhg);
		
		confirmShow();
	}
	
	/**
	 * 
	 * @category 货主点击
	 */
	public void goods_click(View view){
		Resources resources = getResources();
		int txtcolor_normal = resources.getColor(R.color.txtcolor_normal);
		int blue_yhg = resources.getColor(R.color.blue_yhg);
		
		userType = 4;
		
		// The goods row is highlighted after the truck row is cleared, mirroring truck_click.
		truckLayout.setBackgroundResource(R.color.transparent);
		truckTextView.setTextColor(txtcolor_normal);
		
		goodsLayout.setBackgroundResource(R.color.nick_selected);
		goodsTextView.setTextColor(blue_yhg);
		
		confirmShow();
	}
	
	/**
	 * 
	 * @category 注册
	 */
	private void register(){
		// A new handler is made per call: success goes to mHandler so parsing and finishing run on
		// the main thread, while failure only shows a toast.
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Message message = mHandler.obtainMessage();
				message.what = Handler_Message_register_ok;
				message.obj = content;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable error) {
				ShowUtils.showToast(IdentityChooseActivity.this,
						getResources().getString(R.string.connect_failed));
			}
		};
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("userType", userType);
			
			// The JSON body is sent as UTF-8 text; this StringEntity constructor declares
			// UnsupportedEncodingException, which is caught below.
			HttpEntity entity = new StringEntity(((jsonObject).toString()),
					"UTF-8");
			
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(), ConfigInfo.method_register, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void confirmShow(){
		// Any userType other than 4 gets the second label.
		String confirmInfo = "您是否要选择 " + (userType == 4 ? "货主" : "车主") + " 身份？一旦选择，不能修改，请谨慎选择。";
		
		// highlight the chosen identity
		SpannableStringBuilder style = new SpannableStringBuilder(confirmInfo);
		// Offsets 7 to 9 cover the two-character label: the text before it is six characters plus
		// a space, so the label sits at indices 7 and 8 in both variants.
		style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 7, 9,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		AlertDialog dialogIn = new AlertDialog.Builder(this)
				.setTitle("身份选择提醒").setMessage(style)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Registration starts only from this button; cancelling keeps userType
						// set, but nothing is sent until the user confirms.
						register();
						dialog.dismiss();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialogIn.show();
	}
}
