/*
 * Shows another user's profile and lets the current user rate an order with one to five stars and
 * an optional comment. onCreate reads "userId", "type" and "orderId" from the intent and starts
 * getUserInfo. The reply, routed by _what through asyncHttpResponseHandler into mHandler, fills
 * the header in flushdata. evaluate_click records the star level from the tapped view's tag.
 * ok_click validates the input and saveOrderComment posts the rating, after which a status 200
 * reply finishes the screen with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

/**
 * 评价
 */
public class EvaluateActivity extends Activity {

	private ImageView head_ImageView;
	private ImageView biaoqian_ImageView;
	private TextView nameTextView;
	private TextView descTextView;
	private EditText editText;
	private ImageView imageView_1;
	private ImageView imageView_2;
	private ImageView imageView_3;
	private ImageView imageView_4;
	private ImageView imageView_5;
	private TopView topView;
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	private JSONObject userInfo;

	/**
	 * Id of the user being rated; used both for the profile request and as "beCommentedUserId".
	 */
	private String _userId;
	private String _type;
	private String _orderId;

	/**
	 * -1 means no rating chosen yet; evaluate_click sets it to 1–5, and ok_click rejects any value
	 * at or below zero.
	 */
	private int starLevel = -1;

	/**
	 * These codes are matched against _what in mHandler to tell the profile reply from the comment
	 * reply.
	 */
	private static final int Handler_Message_getUserInfo_ok = 201;
	private static final int Handler_Message_saveOrderComment_ok = 202;

	/**
	 * 网络请求回调
	 */
	public int _what = Handler_Message_getUserInfo_ok;// 服务器判断返回类型
	/**
	 * All requests share this callback; the value of _what at reply time decides which mHandler
	 * branch parses the body.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {// 请求网络失败
			ShowUtils.showToast(EvaluateActivity.this, getResources()
					.getString(R.string.connect_failed));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj;
			int status;
			String data;
			switch (msg.what) {
			case Handler_Message_getUserInfo_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					// On success the "data" field is itself parsed as JSON and becomes userInfo
					// before the header is redrawn.
					if (status == 200) { // -------根据返回值不同方式不同
						data = resObj.getString("data");
						userInfo = new JSONObject(data);

						flushdata();

					} else {
						ShowUtils.showErr(EvaluateActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Handler_Message_saveOrderComment_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					// Only status 200 closes the screen; other statuses show the server error and
					// keep the user's input.
					if (status == 200) { // -------根据返回值不同方式不同
						ShowUtils.showToast(EvaluateActivity.this, "评论成功。");
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(EvaluateActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.evaluate);
		
		// -----图片异步加载工具-------
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(imageLoaderConfiguration);

		// default_head appears both while loading and when the avatar URI is empty; downloaded
		// images are also cached on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_head) 
						.showImageOnLoading(R.drawable.default_head) 
						.cacheOnDisk(true) 
						.build();

		initView();

		// Precondition: the starting intent carries extras, otherwise getExtras() returns null and
		// this throws.
		Bundle bundle = this.getIntent().getExtras();
		_userId = bundle.getString("userId");
		_type = bundle.getString("type");
		_orderId = bundle.getString("orderId");

		// Runs after initView so the views exist before flushdata fills them.
		getUserInfo();

	}

	
	/**
	 * 初始化控件
	 */
	private void initView() {

		// ----评价按钮---
		imageView_1 = (ImageView) findViewById(R.id.evaluate_evaluate_img_1);
		imageView_2 = (ImageView) findViewById(R.id.evaluate_evaluate_img_2);
		imageView_3 = (ImageView) findViewById(R.id.evaluate_evaluate_img_3);
		imageView_4 = (ImageView) findViewById(R.id.evaluate_evaluate_img_4);
		imageView_5 = (ImageView) findViewById(R.id.evaluate_evaluate_img_5);

		// ------用户信息---------------------------------------
		head_ImageView = (ImageView) findViewById(R.id.evaluate_info_head);
		biaoqian_ImageView = (ImageView) findViewById(R.id.evaluate_info_biaoqian);
		nameTextView = (TextView) findViewById(R.id.evaluate_info_name);
		descTextView = (TextView) findViewById(R.id.evaluate_info_desc);

		// 评论编辑框
		editText = (EditText) findViewById(R.id.evaluate_text);

		// ---top---------------------------------------------
		topView = (TopView) findViewById(R.id.evaluate_top);
		topView.setTitle(getResources().getString(R.string.evaluate));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	/**
	 * 刷新页面
	 */
	private void flushdata() {
		try {
			// A missing key throws here or below and skips the remaining updates; for example,
			// without "faceUrlSmallShow" the name and mobile stay blank.
			int userType = userInfo.getInt("userType");
			// 按用户类型显示标签
			if (userType == 2 || userType == 7) {
				imageLoader.displayImage(
						"drawable://" + R.drawable.biaoqian_chedui,
						biaoqian_ImageView, displayImageOptions);
			} else if (userType == 1 || userType == 6) {
				imageLoader.displayImage(
						"drawable://" + R.drawable.biaoqian_qiey,
						biaoqian_ImageView, displayImageOptions);
			} else {
				imageLoader.displayImage(
						"drawable://" + R.drawable.biaoqian_geren,
						biaoqian_ImageView, displayImageOptions);
			}

			String faceUrlSmallShow = userInfo.getString("faceUrlSmallShow");
			imageLoader.displayImage(faceUrlSmallShow, head_ImageView,
					displayImageOptions); // 头像

			String realName = userInfo.getString("realName");
			nameTextView.setText(realName); // 名字

			String mobile = userInfo.getString("mobile"); // 电话
			descTextView.setText(mobile);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/********************************************** button ******************************************************/
	
	/**
	 * 提交
	 * @param view
	 */
	public void ok_click(View view) {

		String contentStr = editText.getText().toString().trim();

		if (starLevel <= 0) {
			ShowUtils.showToast(EvaluateActivity.this, "您还没有评分！");
		} else if (!("".equals(contentStr) || contentStr.length() >= 5)) {
			ShowUtils.showToast(EvaluateActivity.this, "评价信息不能少于五个字！");
		} else {
			saveOrderComment(contentStr);
		}

	}

	/**
	 * 评价
	 * @param view
	 */
	public void evaluate_click(View view) {

		// Each star view must carry a tag; a missing tag throws, and tags other than "1"–"5"
		// change nothing.
		String indexStr = view.getTag().toString().trim();

		// Tag N sets starLevel to N and colours the first N stars orange and the rest gray.
		if ("1".equals(indexStr)) {
			starLevel = 1;

			imageView_1.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_2.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_3.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_4.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_5.setImageResource(R.drawable.evaluate_evaluate_gray);

		} else if ("2".equals(indexStr)) {
			starLevel = 2;

			imageView_1.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_2.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_3.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_4.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_5.setImageResource(R.drawable.evaluate_evaluate_gray);

		} else if ("3".equals(indexStr)) {
			starLevel = 3;

			imageView_1.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_2.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_3.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_4.setImageResource(R.drawable.evaluate_evaluate_gray);
			imageView_5.setImageResource(R.drawable.evaluate_evaluate_gray);

		} else if ("4".equals(indexStr)) {
			starLevel = 4;

			imageView_1.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_2.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_3.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_4.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_5.setImageResource(R.drawable.evaluate_evaluate_gray);

		} else if ("5".equals(indexStr)) {
			starLevel = 5;

			imageView_1.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_2.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_3.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_4.setImageResource(R.drawable.evaluate_evaluate_orange);
			imageView_5.setImageResource(R.drawable.evaluate_evaluate_orange);

		}

	}

	/******************************************** 网络相关 ********************************************************/
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {

		HttpUtil.cancelRequests(getBaseContext());

		// Prints the full request URL to standard output for debugging.
		System.out.println("getUserInfo---->" + ConfigInfo.method_userinfo + "?userId=" + _userId);
		// Set before the GET so the reply is handled by the profile branch.
		_what = Handler_Message_getUserInfo_ok;
		HttpUtil.get(ConfigInfo.method_userinfo, new RequestParams("userId", _userId),
				asyncHttpResponseHandler);

		
	}

	private void saveOrderComment(String contentStr) {

		// Set before the body is built, so a JSONException below leaves _what at the comment code
		// even though nothing is sent.
		_what = Handler_Message_saveOrderComment_ok;

		try {

			JSONObject jsonObject = new JSONObject();

			// The rater's own id comes from the stored "UserInfo" JSON, not from the profile
			// loaded on this screen.
			String data = InfoKeeper.getData("UserInfo");
			String userId = new JSONObject(data).getString("userId");
			jsonObject.put("commentUserId", userId); // 我的id
			jsonObject.put("beCommentedUserId", _userId); // 被评论人id
			// The server field is "orderNum", but it receives the "orderId" extra.
			jsonObject.put("orderNum", _orderId); // 订单id
			jsonObject.put("starLevel", starLevel); // 星級
			jsonObject.put("content", contentStr); // 评论内容
			jsonObject.put("type", _type); // 评论类型

			// The body is sent as a UTF-8 JSON string so the comment text keeps non-ASCII
			// characters.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

			HttpUtil.cancelRequests(getBaseContext());

			HttpUtil.post(getBaseContext(), ConfigInfo.method_saveOrderComment, entity,
					asyncHttpResponseHandler);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}
	
}
