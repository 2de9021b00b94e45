/*
 * Lets a user reset a forgotten password by requesting a verification code and then submitting it
 * with a new password. The launching Intent supplies the user name and phone. A text watcher and a
 * one-second timer both run checkState, which recomputes the three input-valid flags and restyles
 * both buttons. Both network calls share one response handler; it forwards the body to mHandler,
 * tagged with the current _what, so JSON parsing and all UI updates happen on the main thread. A
 * status of 200 on the password change returns RESULT_OK and closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends Activity {

	/**
	 * Despite its name, pwdEditText holds the verification code: checkState accepts it at length 4
	 * and ok_click sends it as authCode.
	 */
	private TopView topView;
	private TextView userTextView;
	private EditText pwdEditText;
	private EditText pwdNewEditText;
	private EditText pwdConfirmEditText;
	private Button okButton;
	private Button codeButton;
	
	/**
	 * Validity flags rewritten on every checkState run; ok_click reads them to decide which
	 * message to show or whether to submit.
	 */
	private boolean pwdState=false;
	private boolean pwdNewState=false;
	private boolean pwdConfirmState=false;
	/**
	 * Seconds left before another code may be requested. It is 0 when idle, set to 60 by
	 * code_click, and counted down by Handler_Message_code ticks.
	 */
	private int codetime=0;
	private Timer codeTimer=null;
	/**
	 * Runs checkState after any edit in the three input fields, so the flags and the OK button
	 * style follow the text as it is typed.
	 */
	private TextWatcher textWatcher=new TextWatcher(){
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
	
	private static final int Handler_Message_code=201;
	private static final int Handler_Message_sendAuthCode_ok=202;
	private static final int Handler_Message_modifyPwd_ok=203;
	
	/**
	 * Runs on the main thread, so timer ticks and HTTP results can touch views here.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// checkState runs before the decrement, so the button shows 60 down to 1. On the tick
			// after codetime reaches 0, checkState cancels the timer and restores the button's
			// original text.
			case Handler_Message_code:
				checkState();
				if(codetime>0){
					codetime--;
				}
				break;
			case Handler_Message_sendAuthCode_ok:
				try {
					JSONObject resObj=new JSONObject((String)msg.obj);
					int status=resObj.getInt("status");
					// A non-200 status is passed whole to ShowUtils.showErr. A body that is not
					// valid JSON is only printed.
					if(status==200)
					{
						ShowUtils.showToast(ForgetActivity.this, "验证码发送成功，请注意查收。");
					}else{
						ShowUtils.showErr(ForgetActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Handler_Message_modifyPwd_ok:
				try {
					JSONObject resObj=new JSONObject((String)msg.obj);
					int status=resObj.getInt("status");
					if(status==200)
					{
						ShowUtils.showToast(ForgetActivity.this, "密码修改成功。");
						// RESULT_OK tells the caller the password was changed. The back button
						// returns RESULT_CANCELED instead.
						setResult(RESULT_OK);
						finish();
					}else{
						ShowUtils.showErr(ForgetActivity.this, resObj);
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
	
	private String _user,_phone;
	/**
	 * Tells onSuccess which handler case should process the reply. It is set just before each
	 * request is issued, because the same response handler serves both requests.
	 */
	private int _what=Handler_Message_sendAuthCode_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler=new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(String content) {
	        System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
	        Message message=mHandler.obtainMessage();
	        message.what=_what;
	        message.obj=content;
	        mHandler.sendMessage(message);
	    }
	    @Override
	    public void onFailure( Throwable error) {
	        System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
	        // On failure the user only sees a toast. The code countdown, if one is running, keeps
	        // going.
	        ShowUtils.showToast(ForgetActivity.this, getResources().getString(R.string.connect_failed));
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.forget);
		
		// Expects the Intent extras to contain "user" and "phone". The phone number is used only
		// in the toast shown when a code is sent.
		Bundle bundle=getIntent().getExtras();
		_user=bundle.getString("user");
		_phone=bundle.getString("phone");
		
		initView();
	}
	
	private void initView() {
		topView=(TopView) findViewById(R.id.forget_top);
		topView.setTitle( getResources().getString(R.string.forget) );
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		userTextView=(TextView) findViewById(R.id.forget_mid_user_txt);
		pwdEditText=(EditText) findViewById(R.id.forget_mid_pwd_txt);
		pwdEditText.addTextChangedListener(textWatcher);
		pwdNewEditText=(EditText) findViewById(R.id.forget_mid_pwd_new_txt);
		pwdNewEditText.addTextChangedListener(textWatcher);
		pwdConfirmEditText=(EditText) findViewById(R.id.forget_mid_pwd_confirm_txt);
		pwdConfirmEditText.addTextChangedListener(textWatcher);
		okButton=(Button) findViewById(R.id.forget_mid_ok);
		codeButton=(Button) findViewById(R.id.forget_mid_code);
		
		userTextView.setText(_user);
	}
	
	/**
	 * Checks run in a fixed order: code, new password, confirmation, then whether the two
	 * passwords match. Only the first failure is reported. The code and passwords are trimmed
	 * here, but checkState measures the untrimmed text.
	 */
	public void ok_click(View view) {
		String code=pwdEditText.getText().toString().trim();
		String pwd=pwdNewEditText.getText().toString().trim();
		String pwd2=pwdConfirmEditText.getText().toString().trim();
		if(pwdState==false){
			ShowUtils.showToast(ForgetActivity.this, "请输入四位数字验证码！");
		}else if(pwdNewState==false){
			// Because pwdNewState is false, at least one rule failed. The checks below find the
			// first broken rule in the order length, letter, digit, allowed characters. The final
			// else is the fallback when none of these finer checks matches.
			int length=pwd.length();
			if(length<6){
				ShowUtils.showToast(ForgetActivity.this, "密码长度不能小于6个字符！");
			}else if(length>16){
				ShowUtils.showToast(ForgetActivity.this, "密码长度不能大于16个字符！");
			}else if(!TxtUtils.containsLetter(pwd)){
				ShowUtils.showToast(ForgetActivity.this, "密码必须包含字母！");
			}else if(!TxtUtils.containsNumber(pwd)){
				ShowUtils.showToast(ForgetActivity.this, "密码必须包含数字！");
			}else if(!TxtUtils.containsOnlyLetterOrNumber(pwd)){
				ShowUtils.showToast(ForgetActivity.this, "密码格式不正确，只能包含字母和数字！");
			}else{
				ShowUtils.showToast(ForgetActivity.this, "密码格式不正确，请检查并重新输入！");
			}
		}else if(pwdConfirmState==false){
			int length=pwd2.length();
			if(length<6){
				ShowUtils.showToast(ForgetActivity.this, "确认密码长度不能小于6个字符！");
			}else if(length>16){
				ShowUtils.showToast(ForgetActivity.this, "确认密码长度不能大于16个字符！");
			}else if(!TxtUtils.containsLetter(pwd2)){
				ShowUtils.showToast(ForgetActivity.this, "确认密码必须包含字母！");
			}else if(!TxtUtils.containsNumber(pwd2)){
				ShowUtils.showToast(ForgetActivity.this, "确认密码必须包含数字！");
			}else if(!TxtUtils.containsOnlyLetterOrNumber(pwd2)){
				ShowUtils.showToast(ForgetActivity.this, "确认密码格式不正确，只能包含字母和数字！");
			}else{
				ShowUtils.showToast(ForgetActivity.this, "确认密码格式不正确，请检查并重新输入！");
			}
		}else if(!pwd.equals(pwd2)){
			ShowUtils.showToast(ForgetActivity.this, "两次输入的密码不一致！");
		}else{
			modifyPwdForPdc(code,pwd);
		}
	}
	
	public void code_click(View view) {
		// A new request is allowed only when no countdown is running. Otherwise the user is told a
		// code was already sent.
		if (codetime==0) {
			sendAuthCodeForPdc();
			codetime=60;
			
			// Any earlier timer is cancelled so that only one timer posts ticks.
			if (codeTimer != null) {
				codeTimer.cancel();
				codeTimer=null;
			}
			codeTimer=new Timer();
			// TimerTask runs on a background thread, so it only posts a message. The first tick
			// comes after 100 ms and the rest every 1000 ms.
			codeTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(Handler_Message_code);
				}
			},100,1000);
		}else{
			ShowUtils.showToast(ForgetActivity.this, "您的验证码已发送，请注意查收！");
		}
	}
	
	/**
	 * Reads the raw field text. New and confirm passwords must be 6 to 16 characters and satisfy
	 * TxtUtils.containsOnlyLetterAndNumber; the code must be exactly 4 characters. Example:
	 * "abc123" gives length 6 and passes if that check accepts it.
	 */
	private void checkState() {
		String pwd=pwdEditText.getText().toString();
		String pwdNew=pwdNewEditText.getText().toString();
		String pwdConfirm=pwdConfirmEditText.getText().toString();
		if(pwd.length()==4){
			pwdState=true;
		}else{
			pwdState=false;
		}
		int lengthN=pwdNew.length();
		if(lengthN>=6&&lengthN<=16&&TxtUtils.containsOnlyLetterAndNumber(pwdNew)){
			pwdNewState=true;
		}else{
			pwdNewState=false;
		}
		int lengthC=pwdConfirm.length();
		if(lengthC>=6&&lengthC<=16&&TxtUtils.containsOnlyLetterAndNumber(pwdConfirm)){
			pwdConfirmState=true;
		}else{
			pwdConfirmState=false;
		}
		// The button text is reset only when a timer is actually cancelled, so it shows its
		// original text again as soon as the countdown ends.
		if(codetime==0){
			if (codeTimer != null) {
				codeTimer.cancel();
				codeTimer=null;
				codeButton.setText(getResources().getString(R.string.login_codebtn_txt));
			}
			codeButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		}else{
			codeButton.setText("重新获取("+(codetime)+")");
			codeButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
		if(pwdState&&pwdNewState&&pwdConfirmState){
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		}else{
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}
	
	private void sendAuthCodeForPdc() {
		// The toast is shown before the request is sent, so it does not confirm that the server
		// accepted the request.
		ShowUtils.showToast(ForgetActivity.this, "已经您的手机 "+_phone+" 发送验证码，请注意查收。", Toast.LENGTH_LONG);
		RequestParams params = new RequestParams();
		params.put("username", _user);
		// The GET sends only the user name. The server response arrives in mHandler as
		// Handler_Message_sendAuthCode_ok.
		_what=Handler_Message_sendAuthCode_ok;
		HttpUtil.cancelRequests(ForgetActivity.this.getBaseContext());
		HttpUtil.get(ConfigInfo.method_sendAuthCodeForPdc,params,asyncHttpResponseHandler);
	}
	
	private void modifyPwdForPdc(String code,String pwd) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", _user);
			jsonObject.put("authCode", code);
			jsonObject.put("newPwd", pwd);
			// The body is a UTF-8 JSON string with username, authCode and newPwd. If JSON building
			// or encoding fails, the exception is only printed and no request is sent.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			_what=Handler_Message_modifyPwd_ok;
			HttpUtil.cancelRequests(ForgetActivity.this.getBaseContext());
			HttpUtil.post(ForgetActivity.this.getBaseContext(),ConfigInfo.method_modifyPwdForPdc,entity,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
