/*
 * Collects a company name, an address, a contact name and a contact phone, checks them as the user
 * types, and posts them as JSON to the server. Every text change runs checkState, which recomputes
 * the per-field flags and restyles the OK button. The address flag is set only when the address
 * picker returns a province/city/district triple, which is kept in origins. ok_click checks the
 * flags and calls addCom, whose response goes through the shared HTTP handler to mHandler, tagged
 * with _what; a status of 200 finishes the activity with RESULT_OK.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.util.AddressUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyActivity extends Activity {
	/**
	 * Tag put on the save response so that mHandler can tell which request it answers.
	 */
	private static final int Handler_Message_addCom_ok = 201;
	private static final int RequestCode_to_AddressChooseActivity = 101;//选择公司所在地址
	private TopView topView;
	private Button okButton;
	private EditText comEditText;
	private EditText descEditText;
	private EditText nameEditText;
	private EditText phoneEditText;
	private TextView addrTextView;
	/**
	 * checkState recomputes the three text-field flags on each edit; addrState is set only by a
	 * successful address pick and stays true after that.
	 */
	private boolean nameState = false;
	private boolean phoneState = false;
	private boolean comState = false;
	private boolean addrState = false;
	private JSONObject userInfo;
	/**
	 * Stays "add" unless the intent carries an opType extra; "show" hides the OK button, so no
	 * save can be started.
	 */
	private String opType = "add";
	
	/**
	 * Province, city and district, in that order; empty until the first pick. They are sent back
	 * to the picker as the current choice and go into the save request.
	 */
	private String[] origins = new String[] { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.my_company);
		
		userInfo = InfoKeeper.getUserInfo();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("opType")) {
				opType = bundle.getString("opType");
			}
		}
		
		initView();

	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_company_top);
		topView.setTitle(getResources().getString(R.string.my_company_add));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.my_company_ok);
		comEditText = (EditText) findViewById(R.id.my_company_com_txt);
		// The four fields share one watcher, so any edit revalidates all of them; the description
		// text itself is never checked in checkState.
		comEditText.addTextChangedListener(textWatcher);
		
		descEditText = (EditText) findViewById(R.id.my_company_addr_desc_txt);
		descEditText.addTextChangedListener(textWatcher);
		
		nameEditText = (EditText) findViewById(R.id.my_company_name_txt);
		nameEditText.addTextChangedListener(textWatcher);
		
		phoneEditText = (EditText) findViewById(R.id.my_company_phone_txt);
		phoneEditText.addTextChangedListener(textWatcher);
		
		addrTextView = (TextView) findViewById(R.id.my_company_addr_txt);
		
		if ("show".equals(opType)) {
			topView.setTitle(getResources().getString(R.string.show_driver));
			okButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the flags from the last checkState instead of revalidating, and tests them in a fixed
	 * order so only the first problem is reported: an empty company name with no address shows
	 * only the company message.
	 */
	public void ok_click(View view) {
		if (!comState) {
			ShowUtils.showToast(this,"请正确输入公司名称（限20个字符）！");
			return;
		} else if (!addrState) {
			ShowUtils.showToast(this,"请选择公司所在地址！");
			return;
		} else if (!nameState) {
			ShowUtils.showToast(this,"请正确输入联系人姓名（2至4个字符）！");
			return;
		} else if (!phoneState) {
			ShowUtils.showToast(this,"请正确输入司机的手机号码！");
			return;
		} else {
			String company = comEditText.getText().toString().trim();
			String desc = descEditText.getText().toString().trim();
			String name = nameEditText.getText().toString().trim();
			String phone = phoneEditText.getText().toString().trim();
			
			addCom(company, desc, name, phone);
		}
	}
	
	/**
	 * Passes hasAll as false, along with the current origins so that the picker opens on the
	 * previous choice; the result arrives in onActivityResult.
	 */
	public void addr_click(View view) {
		Intent intent = new Intent(this, AddressChooseActivity.class);
		intent.putExtra("hasAll", false);
		intent.putExtra("province", origins[0]);
		intent.putExtra("city", origins[1]);
		intent.putExtra("district", origins[2]);
		startActivityForResult(intent, RequestCode_to_AddressChooseActivity);
	}
	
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
	 * Company is valid when its trimmed length is 1 to 20: "  Acme  " trims to 4 and passes, 21
	 * characters fail. addrState is only read here. The button style only shows the state;
	 * ok_click still enforces it.
	 */
	private void checkState() {
		String company = comEditText.getText().toString().trim();
		int length = company.length();
		if (length < 1 || length > 20) {
			this.comState = false;
		} else {
			this.comState = true;
		}
		
		String name = nameEditText.getText().toString().trim();
		nameState = ShowUtils.checkName(name);
		

		String phone = phoneEditText.getText().toString().trim();
		this.phoneState = TxtUtils.checkphone(phone);
		
		if (comState && addrState && nameState && phoneState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}
	
	/**
	 * Takes userId from the stored user info and adds origins in province, city, district order.
	 * If the JSON or encoding fails, the error is only logged and nothing is sent.
	 */
	private void addCom(String company,String desc,String name,String phone) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			String userId = userInfo.getString("userId");
			jsonObject.put("userId",userId);//用户ID
			jsonObject.put("companyName",company);//公司名称
			jsonObject.put("province",origins[0]);//所在省份
			jsonObject.put("city",origins[1]);//所在城市
			jsonObject.put("district",origins[2]);//所在行政区县
			jsonObject.put("address",desc);//详细地址
			jsonObject.put("contactPerson",name);//联系人姓名
			jsonObject.put("contactMobile",phone);//联系人手机号码
			
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			
			// Pending requests for this context are cancelled, and _what is set before posting, so
			// that the response that arrives is tagged as the save result.
			HttpUtil.cancelRequests(this.getBaseContext());
			_what = Handler_Message_addCom_ok;
			HttpUtil.post(this.getBaseContext(),ConfigInfo.method_mycompanySave, entity,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the address picker is handled; its data intent is read without a
		// null check.
		switch (requestCode) {
		case RequestCode_to_AddressChooseActivity:
			if (resultCode == RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				// The display text is set first, then origins and addrState are stored, and
				// checkState runs so that the OK button style reflects the new address.
				addrTextView.setText(AddressUtils.addressShow_pcd(province, city, district));
				origins[0] = province;
				origins[1] = city;
				origins[2] = district;
				addrState = true;
				checkState();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copied into each response message; it must hold the tag of the request in flight.
	 */
	public int _what = Handler_Message_addCom_ok;

	// HANDLER ASYNC_HTTP
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"+ content);
			// Hands the raw body to mHandler, tagged with the current _what.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+ error.getMessage());
			// A failure only shows a toast; the activity stays open so the user can tap OK again.
			ShowUtils.showToast(MyCompanyActivity.this,getResources().getString(R.string.connect_failed));
		}
	};

	// HANDLER MESSAGE
	@SuppressLint("HandlerLeak") 
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj;
			switch (msg.what) {
			case Handler_Message_addCom_ok:
				try {
					// A status of 200 returns RESULT_OK, which makes the list screen reload; other
					// statuses go to ShowUtils.showErr, and an unparseable body is only logged.
					resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");

					if (status == 200) {
						ShowUtils.showToast(MyCompanyActivity.this,"添加公司成功。");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(MyCompanyActivity.this, resObj);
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
	
}
