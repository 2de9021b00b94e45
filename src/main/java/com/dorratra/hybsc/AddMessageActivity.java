/*
 * Lets a user write a message and post it to one or more carrier companies. The recipient either
 * arrives fixed in the "comInfo" extra or is picked in ChooseCarrierActivity and stored in _coms.
 * comState records that a recipient has been set, and noteState that the trimmed text is 5 to 100
 * characters long. checkState recomputes noteState on every edit and restyles the confirm button,
 * and addMessage builds the request from whichever recipient source is active. The reply comes
 * back through asyncHttpResponseHandler and mHandler, which close the screen with RESULT_OK on
 * status 200.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMessageActivity extends Activity {

	/**
	 * 各个视图
	 */
	private TopView topView;
	private EditText noteEditText;
	private Button okButton;
	private TextView comTextView;
	private ImageView canopImageView;

	/**
	 * comState is set only in initView and onActivityResult, never by checkState; noteState is set
	 * only by checkState.
	 */
	private boolean comState = false, noteState = false;

	private String opType = "add";

	/**
	 * 操作成功
	 */
	private static final int Handler_Message_addMessage_ok = 201;
	/**
	 * 用户登录信息
	 */
	private JSONObject userInfo;
	/**
	 * 活动启动的请求
	 */
	private static final int RequestCode_to_ChooseComActivity = 101;

	/**
	 * Carriers chosen in ChooseCarrierActivity, as returned in its "info" extra; each element must
	 * carry "id" and "companyName". Starts empty and is passed back to the chooser each time it
	 * opens.
	 */
	private JSONArray _coms = new JSONArray();
	/**
	 * Non-null only when the extra held parseable JSON. In that case the recipient is fixed, the
	 * chooser is never opened, and addMessage uses its "transCompanyId".
	 */
	private JSONObject comInfo = null;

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
	 * 请求返回后发送给Handler的消息类型
	 */
	public int _what = Handler_Message_addMessage_ok;

	/**
	 * Only one message type exists in this screen, so _what keeps its initial value; a failure
	 * only shows a toast.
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
			ShowUtils.showToast(AddMessageActivity.this, AddMessageActivity.this.getResources().getString(R.string.connect_failed));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj;
			int status;
			switch (msg.what) {
			// Status 200 finishes with RESULT_OK, other statuses go to ShowUtils.showErr, and a
			// parse error is only printed.
			case Handler_Message_addMessage_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(AddMessageActivity.this, resObj);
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
		setContentView(R.layout.add_message);

		userInfo = InfoKeeper.getUserInfo();
		Bundle bundle = this.getIntent().getExtras();
		if ((bundle != null) && (bundle.containsKey("opType"))) {
			opType = bundle.getString("opType");
		}
		// A malformed string leaves comInfo null, so the screen falls back to choosing carriers.
		if ((bundle != null) && (bundle.containsKey("comInfo"))) {
			String comInfoStr = bundle.getString("comInfo");
			try {
				comInfo = new JSONObject(comInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		initView();
	}

	/**
	 * 对视图进行初始化
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.add_message_top);
		topView.setTitle(getResources().getString(R.string.add_message));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.add_message_ok);
		comTextView = (TextView) findViewById(R.id.add_message_com_txt);
		noteEditText = (EditText) findViewById(R.id.add_message_note_txt);
		noteEditText.addTextChangedListener(textWatcher);
		canopImageView = (ImageView) findViewById(R.id.add_message_com_canop);
		// A fixed recipient counts as chosen before any edit, and the arrow icon is hidden.
		if (comInfo != null) {
			comState = true;
			canopImageView.setVisibility(View.GONE);
			String transCompanyName;
			try {
				transCompanyName = comInfo.getString("transCompanyName");
				comTextView.setText(transCompanyName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// In "show" mode only the title and the confirm button change; the fields stay editable.
		if ("show".equals(opType)) {
			topView.setTitle(getResources().getString(R.string.show_driver));
			okButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks follow the same order as the flags, so a missing recipient is reported before a bad
	 * note.
	 */
	public void ok_click(View view) {
		if (!comState) {
			ShowUtils.showToast(this, "请选择承运公司！");
		} else if (!noteState) {
			ShowUtils.showToast(this, "请正确输入消息内容，长度5至100个字符。");
		} else {
			// Trimmed the same way as in checkState, so the text that passed the length check is
			// the text that is sent.
			String phone = noteEditText.getText().toString().trim();
			addMessage(phone);
		}
	}

	public void com_click(View view) {
		// With a fixed recipient, a tap does nothing.
		if (comInfo == null) {
			Intent intent = new Intent();
			intent.setClass(this, ChooseCarrierActivity.class);
			// The current selection is passed along as JSON text, and "cargoSourceType" is sent as
			// the string "0".
			intent.putExtra("comInfo", _coms.toString());
			intent.putExtra("cargoSourceType", "0");
			startActivityForResult(intent, RequestCode_to_ChooseComActivity);
		}
	}

	/**
	 * 检查输入项的状态，并更新按钮
	 */
	private void checkState() {

		// Length is measured after trimming, so "  hello  " counts as 5 and passes, while "hi   "
		// counts as 2 and fails.
		String note = noteEditText.getText().toString().trim();
		int length = note.length();
		if ((length >= 5 && length <= 100)) {
			noteState = true;
		} else {
			noteState = false;
		}

		// Also called from onActivityResult, because a new recipient can enable the button without
		// any text edit.
		if (comState && noteState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	private void addMessage(String note) {

		// The two request shapes differ only in where the ids come from: every "id" in _coms, or
		// the single "transCompanyId" of comInfo. Both send the ids as a JSON array under
		// receiverTransCompanyId.
		if (comInfo == null) {
			try {
				JSONObject jsonObject = new JSONObject();
				String userId = userInfo.getString("userId");
				jsonObject.put("userId", userId);
				// 处理承运公司
				JSONArray ids = new JSONArray();
				// A missing "id" in any element throws JSONException, which is caught below, so
				// nothing is sent.
				for (int i = 0; i < _coms.length(); i++) {
					ids.put(_coms.getJSONObject(i).getString("id"));
				}
				jsonObject.put("receiverTransCompanyId", ids);
				// 处理提示内容
				jsonObject.put("content", note);

				HttpEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				_what = Handler_Message_addMessage_ok;
				HttpUtil.cancelRequests(getBaseContext());
				HttpUtil.post(getBaseContext(), ConfigInfo.method_sysmsgSave, entity,
						asyncHttpResponseHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				String userId = userInfo.getString("userId");
				jsonObject.put("userId", userId);
				// 处理承运公司
				JSONArray ids = new JSONArray();
				ids.put(comInfo.getString("transCompanyId"));
				jsonObject.put("receiverTransCompanyId", ids);
				// 处理提示内容
				jsonObject.put("content", note);

				HttpEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				_what = Handler_Message_addMessage_ok;
				HttpUtil.cancelRequests(getBaseContext());
				HttpUtil.post(getBaseContext(), ConfigInfo.method_sysmsgSave, entity,
						asyncHttpResponseHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_ChooseComActivity:
			// 从ChooseCarrierActivity返回
			if (resultCode == RESULT_OK) {
				try {
					// A new selection replaces _coms entirely rather than adding to it.
					String info = data.getStringExtra("info");
					_coms = new JSONArray(info);
					String show = "";
					// Each name is followed by a comma. For "A" and "B" this builds "A,B,", and
					// the trim below gives "A,B".
					for (int i = 0; i < _coms.length(); i++) {
						JSONObject jsonObject = _coms.getJSONObject(i);
						show += jsonObject.getString("companyName") + ",";
					}
					// 去掉末尾的逗号
					if (show.length() > 0) {
						show = show.substring(0, show.length() - 1);
					}
					comTextView.setText(show);
					comState = true;
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
