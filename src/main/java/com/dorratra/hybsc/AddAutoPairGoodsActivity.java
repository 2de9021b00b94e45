/*
 * Lets the user pick an origin city and a destination city and posts that pair to the server as a
 * line for the logged-in user. Each picker tap opens AddressChooseActivity for a result.
 * onActivityResult stores the chosen province and city in from or to, sets the matching state flag
 * and recolors the OK button. OK checks both flags, then addAutoTruckSourceLine posts a JSON body.
 * The response handler tags the reply with _what and hands it to mHandler, which closes the screen
 * with RESULT_OK on status 200 and shows the server's error otherwise.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.util.AddressUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAutoPairGoodsActivity extends Activity {
	private TextView fromTextView;
	private TextView toTextView;
	private Button okButton;

	private TopView topView;

	/**
	 * A flag becomes true only after the chooser returns RESULT_OK and is never reset, so a later
	 * cancelled pick keeps the earlier choice.
	 */
	private boolean fromState = false;
	private boolean toState = false;

	/**
	 * Each array holds {province, city}; it is passed back to the chooser as its starting
	 * selection, and only the city slot is posted to the server.
	 */
	private String[] from = new String[] { "", "" };
	private String[] to = new String[] { "", "" };

	/* 请求识别码 */
	private static final int RequestCode_to_origin = 101;
	private static final int RequestCode_to_destination = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.add_auto_pair_goods);
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.add_auto_pair_goods_top);
		topView.setTitle(getResources().getString(R.string.add_auto_pair_goods));

		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				AddAutoPairGoodsActivity.this.finish();
			}
		});

		okButton = (Button) findViewById(R.id.add_auto_pair_goods_ok);

		fromTextView = (TextView) findViewById(R.id.add_auto_pair_goods_from_txt);

		toTextView = (TextView) findViewById(R.id.add_auto_pair_goods_to_txt);
	}

	public void ok_click(View v) {
		// The flags are checked here as well, because checkState only changes the button's
		// background.
		if (!fromState) {
			ShowUtils.showToast(this, "请选择出发地！");
		} else if (!toState) {
			ShowUtils.showToast(this, "请选择目的地！");
		} else {
			addAutoTruckSourceLine();
		}
	}

	public void form_click(View v) {
		Intent toIntent = new Intent(this, AddressChooseActivity.class);
		toIntent.putExtra("noDistrict", true);
		toIntent.putExtra("province", from[0]); // 省份
		toIntent.putExtra("city", from[1]); // 城市
		toIntent.putExtra("hasAll", false);
		startActivityForResult(toIntent, RequestCode_to_origin);
	}

	public void to_click(View v) {
		Intent toIntent = new Intent(this, AddressChooseActivity.class);
		toIntent.putExtra("noDistrict", true);
		toIntent.putExtra("province", to[0]); // 省份
		toIntent.putExtra("city", to[1]); // 城市
		startActivityForResult(toIntent, RequestCode_to_destination);
	}

	private void checkState() {
		if (fromState && toState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		} else {
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String provinceName = "";
		String cityName = "";
		String districtName = "";
		switch (requestCode) {
		case RequestCode_to_origin:
			if (resultCode == RESULT_OK) {
				provinceName = data.getStringExtra("province");
				cityName = data.getStringExtra("city");
				districtName = data.getStringExtra("district");
				fromTextView.setText(AddressUtils.addressShow_pcd(provinceName, cityName, districtName));
				from[0] = provinceName;
				from[1] = cityName;
				fromState = true;
				checkState();
			}
			break;
		case RequestCode_to_destination:
			if (resultCode == RESULT_OK) {
				provinceName = data.getStringExtra("province");
				cityName = data.getStringExtra("city");
				districtName = data.getStringExtra("district");
				// An empty, missing, "不限" or "全部" city is labelled "不限", but the raw value is
				// still stored and toState still becomes true, so a "全部" pick is posted as toCity
				// "全部".
				if (cityName == null || "".equals(cityName) || "不限".equals(cityName) || "全部".equals(cityName)) {
					toTextView.setText("不限");
				} else {
					toTextView.setText(AddressUtils.addressShow_pcd(provinceName, cityName, districtName));
				}
				to[0] = provinceName;
				to[1] = cityName;
				toState = true;
				checkState();
			}
			break;
		}
	}

	private final static int Handler_Message_addAutoTruckSourceLine_ok = 201;

	/**
	 * Message code stamped by the response handler; addAutoTruckSourceLine sets it before each
	 * request so that the message from onSuccess reaches the matching case in mHandler.
	 */
	public int _what = Handler_Message_addAutoTruckSourceLine_ok;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_addAutoTruckSourceLine_ok:
				try {
					// A reply that is not JSON or has no int status throws JSONException, which is
					// only printed, so the screen stays open with no message.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						ShowUtils.showToast(AddAutoPairGoodsActivity.this, "添加线路成功。");
						AddAutoPairGoodsActivity.this.setResult(RESULT_OK);
						AddAutoPairGoodsActivity.this.finish();
					} else {
						ShowUtils.showErr(AddAutoPairGoodsActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			// A network failure only shows a toast; the screen stays open, so OK can be tapped
			// again.
			ShowUtils.showToast(AddAutoPairGoodsActivity.this, getResources().getString(R.string.connect_failed));
		}
	};

	private void addAutoTruckSourceLine() {
		_what = Handler_Message_addAutoTruckSourceLine_ok;
		try {
			JSONObject jsonObject = new JSONObject();
			String userInfo = InfoKeeper.getData("UserInfo");
			// UserInfo is kept as a JSON string; if it has no userId, JSONException is thrown and
			// nothing is posted.
			String publishUserId = new JSONObject(userInfo).getString("userId");
			jsonObject.put("publishUserId", publishUserId);
			// Only city names go into the body; the provinces in from[0] and to[0] serve the
			// chooser alone.
			jsonObject.put("fromCity", from[1]);
			jsonObject.put("toCity", to[1]);
			// The body is encoded as UTF-8 so that Chinese city names survive; the checked
			// UnsupportedEncodingException is caught below.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			HttpUtil.post(getBaseContext(),
					ConfigInfo.method_addAutoTruckSourceLine, entity,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
