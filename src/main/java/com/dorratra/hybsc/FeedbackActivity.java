/*
 * Collects a feedback text from the user and posts it, together with the stored user id, as a JSON
 * body to the feedback endpoint. ok_click checks the length, feedback builds and sends the
 * request, and the HTTP callback hands the raw reply to mHandler as a message. The handler parses
 * the status and either closes the screen with RESULT_OK or shows the server's error; the top-bar
 * back button closes it with RESULT_CANCELED.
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
import android.widget.EditText;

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

public class FeedbackActivity extends Activity {

	/**
	 * Tag for the message that carries the feedback reply; mHandler acts only on this value.
	 */
	private static final int Handler_Message_feedback_ok = 0X00C9;

	private TopView topView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, as the Android window API
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.feedback);

		initView();
	}

	private void initView() {

		editText = (EditText) findViewById(R.id.feedback_text);
		topView = (TopView) findViewById(R.id.feedback_top);
		topView.setTitle(this.getResources().getString(R.string.feedback));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	public void ok_click(View view) {

		String text = editText.getText().toString();
		// The text is not trimmed, so spaces count; a four-character text such as "good" stops
		// here with a toast and nothing is sent.
		if (text.length() < 5) {
			ShowUtils.showToast(this, "反馈信息不能少于五个字！");
		} else {
			feedback(text);
		}

	}

	private void feedback(String text) {
		try {
			JSONObject jsonObject = new JSONObject();
			// The user id comes from the JSON string stored under "UserInfo"; if that is missing
			// or lacks userId, the JSONException below ends the method with nothing sent and no
			// toast.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject jsonObject2 = new JSONObject(data);
			String userId = jsonObject2.getString("userId");
			jsonObject.put("userId", userId);
			jsonObject.put("content", text);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(), ConfigInfo.method_feedback,
					entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The reply is not parsed here but passed as message.obj to mHandler, which
					// parses it in handleMessage.
					Message message = mHandler.obtainMessage();
					message.what = Handler_Message_feedback_ok;
					message.obj = content;
					mHandler.sendMessage(message);
				}

				@Override
				public void onFailure(Throwable error) {
					ShowUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.connect_failed));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Handler_Message_feedback_ok:
				try {
					// A reply that is not JSON or lacks an integer status is caught and printed,
					// and the screen stays open.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {// 操作成功
						ShowUtils.showToast(FeedbackActivity.this, "您的宝贵意见已提交！");
						FeedbackActivity.this.setResult(Activity.RESULT_OK);
						FeedbackActivity.this.finish();
					} else {
						ShowUtils.showErr(FeedbackActivity.this, resObj);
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
