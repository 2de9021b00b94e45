/*
 * Collects the details of a new manager, validates them on every edit, requests an SMS code for
 * the manager's phone and posts the new account to the server. All six text fields share one
 * watcher that reruns checkState, which recomputes six validity flags and restyles the code and
 * confirm buttons. Both network calls share one response handler; the _what field is set just
 * before each request so that mHandler can tell a send-code reply from an add-manager reply. A
 * Timer drives a 60-tick countdown through mHandler, and a new code is only requested once
 * codetime is back to zero.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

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

/**
 * 管理员添加的Activity
 */
public class AddManagerActivity extends Activity {

	/**
	 * 各个视图
	 */
	private TopView topView;
	private EditText accountEditText, pwdEditText, pwd2EditText, nameEditText, phoneEditText, codeEditText;
	private Button okButton, codeButton;

	private RadioGroup _radioGroup;
	private RadioButton _wuliuRadioButton;// 物流管理员
	private RadioButton _gaocengRadioButton;// 高层管理员

	/**
	 * One flag per input, written only by checkState. ok_click relies on these flags instead of
	 * re-reading the fields, except when it compares the two passwords.
	 */
	private boolean accountState = false, pwdState = false, pwd2State = false, nameState = false, phoneState = false,
			codeState = false;
	// 操作类型，"show"时只查看，不显示确定按钮
	private String opType = "add";

	/**
	 * 标志位，判断获取验证码的等待时间
	 */
	private int codetime = 0;
	/**
	 * 倒计时计时器
	 */
	private Timer codeTimer = null;

	/**
	 * 管理原的类型
	 */
	private int _managerType = 2;

	/**
	 * 操作成功
	 */
	private static final int Handler_Message_addManager_ok = 201;
	/**
	 * 用户登录信息
	 */
	private JSONObject userInfo;

	/**
	 * 验证码倒计时刷新
	 */
	private static final int Handler_Message_code = 202;
	private static final int Handler_Message_sendAuthCode_ok = 203;

	/**
	 * Attached to all six input fields, so any edit rechecks every field, not only the one that
	 * changed.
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

	/**
	 * 请求返回后发送给Handler的消息类型
	 */
	public int _what = Handler_Message_addManager_ok;

	/**
	 * Replies are tagged with whatever _what holds when they arrive, so _what must be assigned
	 * before each request is sent.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);

		}

		// A failure only shows a toast and sends nothing to mHandler, so a countdown that was
		// already started keeps running.
		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(AddManagerActivity.this, AddManagerActivity.this.getResources().getString(R.string.connect_failed));
		}
	};

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the Activity.
	 * Timer ticks from a background thread are routed through it so that checkState can touch
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj;
			int status;
			switch (msg.what) {
			// Reply to addManager. Status 200 closes the screen with RESULT_OK, any other status
			// goes to ShowUtils.showErr, and unparsable text shows the connection-failed toast.
			case Handler_Message_addManager_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(AddManagerActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowUtils.showToast(AddManagerActivity.this, AddManagerActivity.this.getResources().getString(R.string.connect_failed));
				}
				break;
			// Sent once per second by codeTimer. checkState runs before the decrement, so with
			// codetime at 60 the button first reads "(60)" and its last countdown label is "(1)".
			// On the tick after codetime reaches 0, checkState cancels the timer and restores the
			// label.
			case Handler_Message_code:
				// 刷新短信倒计时提示
				checkState();
				if (codetime > 0) {
					codetime--;
				}
				break;
			// Reply to sendAuthCode. A parse error is only printed, with no toast, and the
			// countdown keeps running either way.
			case Handler_Message_sendAuthCode_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						ShowUtils.showToast(AddManagerActivity.this, "验证码发送成功，请注意查收。");
					} else {
						ShowUtils.showErr(AddManagerActivity.this, resObj);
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.add_manager);

		userInfo = InfoKeeper.getUserInfo();
		Bundle bundle = this.getIntent().getExtras();
		// Only opType "show" changes anything: initView then swaps the title and hides the confirm
		// button.
		if ((bundle != null) && (bundle.containsKey("opType"))) {
			opType = bundle.getString("opType");
		}

		initView();
	}

	/**
	 * 对视图进行初始化
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.add_manager_top);
		topView.setTitle(getResources().getString(R.string.add_manager));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.add_manager_ok);
		codeButton = (Button) findViewById(R.id.add_manager_code_get);
		// 登录用户名
		accountEditText = (EditText) findViewById(R.id.add_manager_account_txt);
		accountEditText.addTextChangedListener(textWatcher);
		// 密码
		pwdEditText = (EditText) findViewById(R.id.add_manager_pwd_txt);
		pwdEditText.addTextChangedListener(textWatcher);
		// 重复密码
		pwd2EditText = (EditText) findViewById(R.id.add_manager_pwd2_txt);
		pwd2EditText.addTextChangedListener(textWatcher);
		// 短信验证码
		codeEditText = (EditText) findViewById(R.id.add_manager_code_txt);
		codeEditText.addTextChangedListener(textWatcher);
		// 姓名
		nameEditText = (EditText) findViewById(R.id.add_manager_name_txt);
		nameEditText.addTextChangedListener(textWatcher);
		// 手机号码
		phoneEditText = (EditText) findViewById(R.id.add_manager_phone_txt);
		phoneEditText.addTextChangedListener(textWatcher);
		
		// 管理员类型
		_radioGroup = (RadioGroup) findViewById(R.id.add_manager_usertype);
		_wuliuRadioButton = (RadioButton) findViewById(R.id.add_manager_usertype_wuliu);
		_gaocengRadioButton = (RadioButton) findViewById(R.id.add_manager_usertype_gaoceng);
		// _managerType keeps its default of 2 until the group reports a checked button; an id
		// matching neither button leaves it unchanged.
		_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == _wuliuRadioButton.getId()) {
					_managerType = 2;// 物流管理员
				} else if (checkedId == _gaocengRadioButton.getId()) {
					_managerType = 1;// 高层管理员
				}
			}
		});

		if ("show".equals(opType)) {
			topView.setTitle(getResources().getString(R.string.show_manager));
			okButton.setVisibility(View.GONE);
		}
	}

	/**
	 * phoneState comes from the last checkState run, so it reflects the phone text as of the last
	 * edit.
	 */
	public void code_click(View view) {
		if (phoneState) {
			if (codetime == 0) {
				sendAuthCode();

				// The countdown starts as soon as the request is sent, not when the server
				// confirms it. Any previous timer is cancelled first so that two timers never tick
				// together.
				codetime = 60;
				if (codeTimer != null) {
					codeTimer.cancel();
					codeTimer = null;
				}
				codeTimer = new Timer();
				// First tick after 100 ms, then every 1000 ms; run() executes on the Timer thread
				// and only posts a message.
				codeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(Handler_Message_code);
					}
				}, 100, 1000);
			} else {
				ShowUtils.showToast(this, "您的验证码已发送给管理员，请注意查收；若需要重新获取，请稍等！");
			}
		} else {
			ShowUtils.showToast(this, "管理员的手机号码格式不正确，请检查并重新输入！");
		}
	}

	public void ok_click(View view) {
		// Flags are checked in field order and only the first failing one is reported. The
		// password match is tested only after all six pass.
		if (!accountState) {
			ShowUtils.showToast(this, "请正确输入管理员登录账号（6至16个字符，由字母和数字组成）！");
		} else if (!pwdState) {
			ShowUtils.showToast(this, "请正确输入管理员登录密码（6至16个字符，由字母和数字组成）！");
		} else if (!pwd2State) {
			ShowUtils.showToast(this, "请正确输入管理员登录确认密码（6至16个字符，由字母和数字组成）！");
		} else if (!nameState) {
			ShowUtils.showToast(this, "请正确输入管理员姓名（2至4个汉字）！");
		} else if (!phoneState) {
			ShowUtils.showToast(this, "请正确输入管理员的手机号码！");
		} else if (!codeState) {
			ShowUtils.showToast(this, "请正确输入验证码！");
		} else {
			String account = accountEditText.getText().toString();
			String pwd = pwdEditText.getText().toString();
			String pwd2 = pwd2EditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			String name = nameEditText.getText().toString();
			String code = codeEditText.getText().toString();

			if (!pwd.equals(pwd2)) {
				ShowUtils.showToast(this, "两次输入的密码不一致！");
			} else {
				addManager(account, pwd, name, phone, code);
			}

		}
	}

	/**
	 * 检查各输入项的状态，并更新按钮
	 */
	private void checkState() {

		// The account and both passwords share one rule: 6 to 16 characters, all letters or digits
		// according to TxtUtils. For example, "abc123" passes, while "abc12" (5 characters) fails.
		String account = accountEditText.getText().toString();
		int lengthAccount = account.length();
		if ((lengthAccount >= 6 && lengthAccount <= 16)
				&& TxtUtils.containsOnlyLetterAndNumber(account)) {
			accountState = true;
		} else {
			accountState = false;
		}

		String pwd = pwdEditText.getText().toString();
		int lengthPwd = pwd.length();
		if ((lengthPwd >= 6 && lengthPwd <= 16)
				&& TxtUtils.containsOnlyLetterAndNumber(pwd)) {
			pwdState = true;
		} else {
			pwdState = false;
		}

		String pwd2 = pwd2EditText.getText().toString();
		int lengthPwd2 = pwd2.length();
		if ((lengthPwd2 >= 6 && lengthPwd2 <= 16)
				&& TxtUtils.containsOnlyLetterAndNumber(pwd2)) {
			pwd2State = true;
		} else {
			pwd2State = false;
		}

		String name = nameEditText.getText().toString();
		nameState = ShowUtils.checkName(name);

		String phone = phoneEditText.getText().toString();
		phoneState = TxtUtils.checkphone(phone);

		String code = codeEditText.getText().toString();
		// The code is accepted on length alone: exactly 4 characters of any kind.
		if (code.length() == 4) {
			codeState = true;
		} else {
			codeState = false;
		}

		// 计时器更新短信验证码按钮
		if (codetime == 0) {
			// A live timer with codetime at 0 means the countdown has just ended, so the timer is
			// stopped and the default label restored. The button background then follows
			// phoneState.
			if (codeTimer != null) {
				codeTimer.cancel();
				codeTimer = null;
				codeButton.setText(getResources().getString(
						R.string.login_codebtn_txt));
			}
			if (phoneState) {
				codeButton.setBackgroundResource(R.drawable.nick_selector_main_round);
			} else {
				codeButton.setBackgroundResource(R.drawable.nick_disabled_round);
			}

		} else {
			// While the countdown runs, the button always looks disabled, whatever the phone field
			// holds.
			codeButton.setText("重新获取(" + codetime + ")");
			codeButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}

		// 检查按钮的状态
		if (accountState && pwdState && pwd2State && nameState && phoneState && codeState) {
			// The confirm button only looks enabled when all six flags hold. ok_click still runs
			// on a tap either way and reports the first failing field.
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendAuthCode() {
		RequestParams params = new RequestParams();
		// The phone number is trimmed here, while checkState validated the untrimmed text.
		String mobile = phoneEditText.getText().toString().trim();
		params.put("mobile", mobile);
		HttpUtil.cancelRequests(getBaseContext());
		// Set before the request so that its reply is routed to the send-code case in mHandler.
		_what = Handler_Message_sendAuthCode_ok;
		HttpUtil.get(ConfigInfo.method_sendManagerAuthCode, params,
				asyncHttpResponseHandler);
	}

	/**
	 * 添加管理员
	 */
	private void addManager(String account, String pwd, String name,
			String phone, String code) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Throws JSONException if the stored login info has no userId. The catch below then
			// only prints the trace, and no request is sent.
			String userId = userInfo.getString("userId");
			jsonObject.put("userId", userId);
			jsonObject.put("username", account);
			jsonObject.put("pwd", pwd);
			jsonObject.put("responName", name);
			jsonObject.put("mobile", phone);
			jsonObject.put("checkCode", code);
			// 2 or 1 from the radio group, or 2 if the selection was never changed.
			jsonObject.put("type", _managerType);
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_addManager_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_addPdcAdmin, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
