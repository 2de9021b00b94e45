/*
 * Lets the user type a cargo name and pick one cargo type, then posts both with the user's id as a
 * JSON body to a save endpoint, returning RESULT_OK to the caller once the server answers with
 * status 200. Name edits and the type picker's result both end in checkState, which recomputes the
 * two validity flags' effect on the OK button's look. The HTTP callback hands the raw response to
 * mHandler tagged with _what, and the handler parses the status. An "opType" extra of "show"
 * retitles the screen and hides the OK button.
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
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsNameActivity extends Activity {
	/**
	 * Stored in _what before the request and matched in mHandler's switch.
	 */
	private final static int Handler_Message_mycargoSave_ok = 201;

	/**
	 * True only while the trimmed name has 1 to 10 characters; set by checkState.
	 */
	private boolean nameState = false;
	/**
	 * Becomes true once the picker returns a non-empty type with an id.
	 */
	private boolean typeState = false;
	/**
	 * Defaults to "add"; only "show" changes anything, in initView.
	 */
	private String opType = "add";
	/**
	 * Id of the chosen type, sent to the picker as the current choice and posted with the name.
	 */
	private String _cargoTypeId = "";
	private TopView topView;
	private Button okButton;
	private EditText nameEditText;
	private TextView typeTextView;
	/**
	 * Re-runs checkState after every edit so the button's look tracks the name field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable text) {
			checkState();
		}
	};
	private JSONObject userInfo;
	private static final int RequestCode_to_GoodsTypeChooseActivity = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_goodsname);
		userInfo = InfoKeeper.getUserInfo();
		// Extras can be null, as when MyGoodsNameListActivity starts this screen with a plain
		// intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("opType")) {
				opType = extras.getString("opType");
			}
		}
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_goodsname_top);
		topView.setTitle(this.getResources().getString(
				R.string.my_goodsname_add));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.my_goodsname_ok);
		nameEditText = (EditText) findViewById(R.id.my_goodsname_name_txt);
		nameEditText.addTextChangedListener(textWatcher);
		typeTextView = (TextView) findViewById(R.id.my_goodsname_type_txt);
		// In "show" mode the OK button is hidden and the title is replaced.
		if ("show".equals(opType)) {
			topView.setTitle(this.getResources().getString(
					R.string.show_driver));
			okButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The button's disabled look does not block the click, so both checks run here; the name is
	 * tested first, so with both invalid only the name toast appears.
	 */
	public void ok_click(View v) {
		if (!nameState) {
			ShowUtils.showToast(this, "请正确输入货物名称（限10个字符）！");
			return;
		} else if (!typeState) {
			ShowUtils.showToast(this, "请选择货物类别！");
			return;
		}
		// Trimmed like in checkState, so "  rice " passes as 4 characters and is sent as "rice".
		String name = nameEditText.getText().toString().trim();
		mycargoSave(name);
	}

	public void type_click(View v) {
		// Single, required choice; the current id lets the picker show the previous selection.
		Intent intent = new Intent(this, GoodsTypeChooseActivity.class);
		intent.putExtra("cargoTypeIds", _cargoTypeId);
		intent.putExtra("canNull", false);
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent, RequestCode_to_GoodsTypeChooseActivity);
	}

	private void checkState() {
		String str = nameEditText.getText().toString().trim();
		int len = str.length();
		// E.g. an empty or all-space name, or one with 11 characters, fails; "abc" passes.
		if (len <= 10 && len > 0) {
			nameState = true;
		} else {
			nameState = false;
		}
		// The active background needs both a valid name and a chosen type.
		if (nameState && typeState) {
			okButton
					.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * A userInfo without "userId" throws JSONException, which is only printed, so no request is
	 * sent.
	 */
	private void mycargoSave(String cargoName) {
		try {
			JSONObject jsonObject = new JSONObject();
			String userId = userInfo.getString("userId");
			jsonObject.put("userId", userId);
			jsonObject.put("cargoTypeId", _cargoTypeId);
			jsonObject.put("cargoName", cargoName);
			HttpEntity requestEntity = new StringEntity(
					jsonObject.toString(), "UTF-8");
			// Set before posting so onSuccess tags the response with the save code.
			_what = Handler_Message_mycargoSave_ok;
			// Drops earlier requests from this context so only this save's response reaches the
			// handler.
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(),
					ConfigInfo.method_mycargoSave,
					requestEntity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// message code the next response is delivered with
	public int _what = Handler_Message_mycargoSave_ok;
	/**
	 * Parses nothing itself; success forwards the body to mHandler, failure only shows a toast.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ response);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = response;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(
					MyGoodsNameActivity.this,
					getResources().getString(
							R.string.connect_failed));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_mycargoSave_ok:
				try {
					// A body that is not JSON or has no "status" falls into the catch and shows
					// the connect-failed toast.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Only status 200 counts as saved; RESULT_OK makes the list screen reload.
					if (status == 200) {
						ShowUtils.showToast(MyGoodsNameActivity.this,
								"货物名称添加成功。");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(MyGoodsNameActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowUtils.showToast(MyGoodsNameActivity.this,
							getResources().getString(R.string.connect_failed));
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_GoodsTypeChooseActivity:
			if (resultCode == RESULT_OK) {
				try {
					// "type" holds either "" or a JSON object string with "name" and "id"; the
					// empty case clears the id and label.
					String cargoTypeStr = data.getStringExtra("type");
					String cargoTypeStrName = "";
					if ("".equals(cargoTypeStr)) {
						_cargoTypeId = "";
					} else {
						JSONObject cargoType = new JSONObject(cargoTypeStr);
						cargoTypeStrName = cargoType.getString("name");
						_cargoTypeId = cargoType.getString("id");
						typeState = true;
					}
					// The label is set in both branches, then checkState restyles the button with
					// the new type flag.
					typeTextView.setText(cargoTypeStrName);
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
