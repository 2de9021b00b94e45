/*
 * Collects a driver's name and mobile number and posts them to the server, or in "show" mode
 * displays the same form without the OK button. Each keystroke in either field runs checkState,
 * which revalidates both fields, updates nameState and phoneState, and recolors OK. ok_click
 * checks those flags again before addDriver sends the request. A successful reply goes through
 * mHandler, which finishes with RESULT_OK when status is 200 and otherwise shows the server's
 * error.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverActivity extends Activity {
	private Button okButton;

	private TopView topView;

	private EditText nameEditText;
	private EditText phoneEditText;

	private boolean nameState = false;
	private boolean phoneState = false;

	/**
	 * Defaults to "add"; the launching intent may override it through the "opType" extra, and only
	 * "show" changes the screen.
	 */
	private String opType = "add";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.add_driver);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("opType")) {
				opType = bundle.getString("opType");
			}
		}
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.add_driver_top);
		topView.setTitle(getResources().getString(R.string.add_driver));

		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				AddDriverActivity.this.finish();
			}
		});

		okButton = (Button) findViewById(R.id.add_driver_ok);

		nameEditText = (EditText) findViewById(R.id.add_driver_name_txt);
		nameEditText.addTextChangedListener(textWatcher);

		phoneEditText = (EditText) findViewById(R.id.add_driver_phone_txt);
		phoneEditText.addTextChangedListener(textWatcher);

		// In "show" mode the fields keep their watcher, but with OK gone no request can be sent.
		if ("show".equals(opType)) {
			topView.setTitle(getResources().getString(R.string.show_driver));
			okButton.setVisibility(View.GONE);
		}
	}

	public void ok_click(View v) {
		// The name is checked before the phone, so when both are invalid only the name toast
		// appears; validity comes from ShowUtils.checkName and TxtUtils.checkphone via checkState.
		if (!nameState) {
			ShowUtils.showToast(this, "请正确输入司机姓名（2至4个汉字）！");
		} else if (!phoneState) {
			ShowUtils.showToast(this, "请正确输入司机的手机号码！");
		} else {
			String name = nameEditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			addDriver(name, phone);
		}
	}

	/**
	 * Only afterTextChanged acts; the interface requires the other two callbacks, and they are
	 * left empty.
	 */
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

	private void checkState() {
		// One watcher serves both fields, so both are reread on every change and an edit to either
		// one refreshes both flags.
		String name = nameEditText.getText().toString();
		nameState = ShowUtils.checkName(name);
		String phone = phoneEditText.getText().toString();
		phoneState = TxtUtils.checkphone(phone);
		if (nameState && phoneState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	private final static int Handler_Message_addDriver_ok = 201;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_addDriver_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// No toast is shown on success; the caller learns of the new driver through
					// RESULT_OK.
					if (status == 200) {
						AddDriverActivity.this.setResult(RESULT_OK);

						AddDriverActivity.this.finish();

					} else {
						ShowUtils.showErr(AddDriverActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void addDriver(String name, String mobile) {
		try {
			JSONObject jsonObject = new JSONObject();
			String userInfo = InfoKeeper.getData("UserInfo");
			// The logged-in user's id goes in "id" next to "mobile" and "realName"; if UserInfo
			// has no userId, the JSONException is caught and nothing is sent.
			String userId = new JSONObject(userInfo).getString("userId");
			jsonObject.put("id", userId);
			jsonObject.put("mobile", mobile);
			jsonObject.put("realName", name);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(), ConfigInfo.method_addDriver,
					entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					Message message = mHandler.obtainMessage();
					message.what = Handler_Message_addDriver_ok;
					message.obj = content;
					mHandler.sendMessage(message);
				}

				@Override
				public void onFailure(Throwable error) {
					// A connection failure only shows a toast and leaves the entered text in
					// place, so OK can be tried again.
					ShowUtils.showToast(AddDriverActivity.this, getResources().getString(R.string.connect_failed));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
