/*
 * Collects an account and password, re-checking both after every edit and switching the login
 * button's background between an enabled and a disabled look. The login button does not contact
 * the server: when both fields pass, it returns the trimmed values to the calling activity with
 * RESULT_OK. The forgotten-password path sends an account lookup through HttpUtil. The shared
 * response handler forwards the raw body to mHandler, tagged with _what, which must be set before
 * each request. If the account exists, ForgetActivity is opened with the account and the mobile
 * number from the reply. A second back press within two seconds closes the screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private TopView topView;
	private EditText userEditText;
	private EditText pwdEditText;
	private Button loginButton;

	private static final int RequestCode_to_AgreementActivity = 101;
	private static final int RequestCode_to_ForgetActivity = 102;

	/**
	 * Recomputed by checkState on every text change; login_click and forget_click read these flags
	 * to decide whether to proceed or to explain which rule failed.
	 */
	private boolean userState = false;
	private boolean pwdState = false;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always show the hint.
	 */
	private long exitTime = 0;

	/**
	 * One watcher is shared by both fields, so editing either field re-evaluates both flags and
	 * the button background.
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

	private static final int Handler_Message_queryPdcUserName_ok = 201;
	private static final int Handler_Message_pdcLogin_ok = 202;
	/**
	 * Copied into message.what by the single response handler, so it must name the request
	 * currently in flight; each request method sets it just before sending.
	 */
	private int _what = Handler_Message_queryPdcUserName_ok;
	/**
	 * Account captured by forget_click; queryPdcUserName sends it, and the lookup result forwards
	 * it to ForgetActivity.
	 */
	private String _user;

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		// Parsing is not done here: the body is posted to mHandler, and the case it reaches
		// depends on _what at the moment the reply arrives.
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		// On failure only a toast is shown and nothing is posted to mHandler, so no handler case
		// runs.
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(LoginActivity.this,
					getResources().getString(R.string.connect_failed));
		}
	};

	/**
	 * Every case expects msg.obj to be a JSON string with an integer status; 200 means success,
	 * and any other status passes the whole response to ShowUtils.showErr.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询用户账号是否存在
			case Handler_Message_queryPdcUserName_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);

					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj
								.getJSONObject("data");
						boolean isExist = data.getBoolean("isExist");

						// The mobile number from the reply is passed as "phone", so ForgetActivity
						// receives both the account and the number on record.
						if (isExist) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									ForgetActivity.class);
							intent.putExtra("user", _user);

							// If "mobile" is absent, getString throws before
							// startActivityForResult, so ForgetActivity is not opened and the
							// exception is only printed.
							String mobile = data.getString("mobile");
							intent.putExtra("phone", mobile);

							startActivityForResult(intent,
									RequestCode_to_ForgetActivity);
						} else {
							ShowUtils.showToast(LoginActivity.this,
									"用户账户不存在，请检查后重新输入！");
						}
					} else {
						ShowUtils.showErr(LoginActivity.this, resObj);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 登录请求的结果
			case Handler_Message_pdcLogin_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);

					int status = resObj.getInt("status");
					if (status == 200) {
						resObj.getJSONObject("data");
					} else {
						ShowUtils.showErr(LoginActivity.this, resObj);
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
		// requestWindowFeature must run before setContentView, or Android throws once the content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.login);
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.login_top);
		topView.setTitle(getResources().getString(R.string.login));

		userEditText = (EditText) findViewById(R.id.login_mid_user_txt);
		userEditText.addTextChangedListener(textWatcher);
		pwdEditText = (EditText) findViewById(R.id.login_mid_pwd_txt);
		pwdEditText.addTextChangedListener(textWatcher);
		loginButton = (Button) findViewById(R.id.login_mid_login);

		// Runs checkState once so the button starts with the disabled background while the fields
		// are empty.
		flushData();

		// 默认值
		Bundle extras = getIntent().getExtras();
		// The password extra is only applied when a user extra is present. The watchers already
		// fire on each setText, so the checkState below repeats the same evaluation.
		if (extras != null) {
			if (extras.containsKey("user")) {
				String user = extras.getString("user");
				userEditText.setText(user);

				if (extras.containsKey("pwd")) {
					String pwd = extras.getString("pwd");
					pwdEditText.setText(pwd);
				}

				checkState();
			}
		}
	}

	private void flushData() {
		checkState();
	}

	/**
	 * When a flag is false, the rules are tried in order (length, a letter, a digit, allowed
	 * characters) and only the first failure is shown. For "abc" the length is 3, under 6, so the
	 * too-short message appears. For "abcdefg" the length passes and it has a letter but no digit,
	 * so the digit message appears. If none of these rules fails, a general format message is
	 * shown.
	 */
	public void login_click(View view) {
		String user = userEditText.getText().toString().trim();
		String pwd = pwdEditText.getText().toString().trim();

		if (!userState) {
			int length = user.length();
			if (length < 6) {
				ShowUtils.showToast(this, "账号长度不能小于6个字符！");
			} else if (length > 16) {
				ShowUtils.showToast(this, "账号长度不能大于16个字符！");
			} else if (!TxtUtils.containsLetter(user)) {
				ShowUtils.showToast(this, "账号必须包含字母！");
			} else if (!TxtUtils.containsNumber(user)) {
				ShowUtils.showToast(this, "账号必须包含数字！");
			} else if (!TxtUtils.containsOnlyLetterOrNumber(user)) {
				ShowUtils.showToast(this, "账号格式不正确，只能包含字母和数字！");
			} else {
				ShowUtils.showToast(this, "账号格式不正确，请检查并重新输入！");
			}
		} else if (!pwdState) {
			int length = pwd.length();
			if (length < 6) {
				ShowUtils.showToast(this, "密码长度不能小于6个字符！");
			} else if (length > 16) {
				ShowUtils.showToast(this, "密码长度不能大于16个字符！");
			} else if (!TxtUtils.containsLetter(pwd)) {
				ShowUtils.showToast(this, "密码必须包含字母！");
			} else if (!TxtUtils.containsNumber(pwd)) {
				ShowUtils.showToast(this, "密码必须包含数字！");
			} else if (!TxtUtils.containsOnlyLetterOrNumber(pwd)) {
				ShowUtils.showToast(this, "密码格式不正确，只能包含字母和数字！");
			} else {
				ShowUtils.showToast(this, "密码格式不正确，请检查并重新输入！");
			}
		} else {
			// Only the success path ends the activity; the trimmed values are handed back to the
			// caller in the result Intent.
			Intent data = new Intent();
			data.putExtra("user", user);
			data.putExtra("pwd", pwd);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Clearing the fields fires the text watcher, so both flags drop to false and the button turns
	 * back to its disabled look.
	 */
	public void clean_all_click(View view) {
		userEditText.setText("");
		pwdEditText.setText("");
	}

	public void clean_pwd_click(View view) {
		pwdEditText.setText("");
	}

	public void agreement_click(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AgreementActivity.class);
		startActivityForResult(intent, RequestCode_to_AgreementActivity);
	}

	/**
	 * The account goes through the same ordered checks as in login_click. It is stored in _user
	 * before the lookup, because queryPdcUserName reads the field rather than taking an argument.
	 */
	public void forget_click(View view) {
		String user = userEditText.getText().toString().trim();
		if (!userState) {
			int length = user.length();
			if (length < 6) {
				ShowUtils.showToast(this, "账号长度不能小于6个字符！");
			} else if (length > 16) {
				ShowUtils.showToast(this, "账号长度不能大于16个字符！");
			} else if (!TxtUtils.containsLetter(user)) {
				ShowUtils.showToast(this, "账号必须包含字母！");
			} else if (!TxtUtils.containsNumber(user)) {
				ShowUtils.showToast(this, "账号必须包含数字！");
			} else if (!TxtUtils.containsOnlyLetterOrNumber(user)) {
				ShowUtils.showToast(this, "账号格式不正确，只能包含字母和数字！");
			} else {
				ShowUtils.showToast(this, "账号格式不正确，请检查并重新输入！");
			}
		} else {
			_user = user;
			queryPdcUserName();
		}
	}

	/**
	 * A value is accepted when its untrimmed length is 6 to 16 inclusive and it passes
	 * containsOnlyLetterAndNumber. For example, 5 characters fails and 16 characters can pass.
	 * Only the background changes: the button stays clickable, and login_click repeats the checks
	 * to explain a failure.
	 */
	private void checkState() {
		String user = userEditText.getText().toString();
		String pwd = pwdEditText.getText().toString();
		int lengthU = user.length();
		int lengthP = pwd.length();

		if (lengthU < 6 || lengthU > 16
				|| !TxtUtils.containsOnlyLetterAndNumber(user)) {
			userState = false;
		} else {
			userState = true;
		}

		if (lengthP < 6 || lengthP > 16
				|| !TxtUtils.containsOnlyLetterAndNumber(pwd)) {
			pwdState = false;
		} else {
			pwdState = true;
		}

		if (userState && pwdState) {
			loginButton
					.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			loginButton
					.setBackgroundResource(R.drawable.nick_disabled_round);
		}

	}

	/**
	 * Back presses are consumed. If more than 2000 ms have passed since the last hint, the hint is
	 * shown and the time recorded; otherwise the activity finishes. For example, with presses at
	 * 10000, 11500 and 14000, the first shows the hint, the second (1500 ms later) finishes, and
	 * the third would show the hint again (2500 ms).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			bool = true;
			if (System.currentTimeMillis() - exitTime > 2000) {
				ShowUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private void pdcLogin(String user, String pwd) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", user);
			jsonObject.put("pwd", pwd);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			_what = Handler_Message_pdcLogin_ok;
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(), ConfigInfo.method_pdcLogin, entity,
					asyncHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * _what is set before the GET so the reply is routed to the account-lookup case of mHandler.
	 */
	private void queryPdcUserName() {
		RequestParams params = new RequestParams();
		params.put("userName", _user);

		_what = Handler_Message_queryPdcUserName_ok;
		HttpUtil.cancelRequests(getBaseContext());
		HttpUtil.get(ConfigInfo.method_queryPdcUserName, params, asyncHttpResponseHandler);
	}
}
