/*
 * Lets the user pick one truck from the list the server returns for the logged-in account and
 * returns it to the caller. carsListForPublish fetches the list, mHandler parses the reply, and
 * flushShow builds a TruckChooseAdapter with the caller's carId preselected when it is found.
 * Tapping a row moves the selection. The confirm button returns the chosen truck as a JSON string
 * in the "truck" extra with RESULT_OK, and the back button returns RESULT_CANCELED.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckChooseActivity extends Activity {

	private TopView topView;

	private LinearLayout nullLinearLayout;
	private ListView listView;
	private TruckChooseAdapter truckAdapter;

	private JSONArray trucks = new JSONArray();
	/**
	 * -1 means no truck is chosen, and ok_click will not finish until a row is picked.
	 */
	private int indexSelect = -1;

	/**
	 * Optional id from the launching intent; an empty string means no preselection.
	 */
	private String carId = "";

	private static final int Handler_Message_carsListForPublish_ok = 201;
	public int _what = Handler_Message_carsListForPublish_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.truck_choose);

		Bundle bundle_get = this.getIntent().getExtras();
		// The intent may have no extras or no "carId" key, and both cases keep carId empty.
		if (bundle_get != null && bundle_get.containsKey("carId")) {
			carId = bundle_get.getString("carId");
		}

		initView();
		carsListForPublish();
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			// A failed request only shows a toast and leaves the screen as it was.
			ShowUtils.showToast(TruckChooseActivity.this, getResources().getString(R.string.connect_failed));
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Handler_Message_carsListForPublish_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);

					int status = resObj.getInt("status");
					if (status == 200) {
						// The reply's "data" array replaces the current list before the view is
						// rebuilt.
						trucks = resObj.getJSONArray("data");
						flushShow();
					} else {
						ShowUtils.showErr(TruckChooseActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private void flushShow() {
		int length = trucks.length();
		// An empty list shows the placeholder view instead of the list.
		if (length == 0) {
			listView.setVisibility(View.GONE);
			nullLinearLayout.setVisibility(View.VISIBLE);
		} else {
			// With carId "7" and the second truck's id "7", indexSelect becomes 1; when no id
			// matches it keeps its earlier value, -1 at first.
			if (!"".equals(carId)) {
				// 设置默认选中的车辆索引
				for (int i = 0; i < trucks.length(); i++) {
					try {
						String id = trucks.getJSONObject(i).getString("id");
						if (carId.equals(id)) {
							indexSelect = i;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The adapter is created only here, after the data arrives, with the preselected index
			// passed in.
			truckAdapter = new TruckChooseAdapter(this, trucks, indexSelect);
			listView.setAdapter(truckAdapter);
		}
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.truck_choose_top);
		topView.setTitle(getResources().getString(R.string.truck_choose));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		topView.setRightShow("确定");
		// The right-hand button confirms the choice through ok_click.
		topView.setRightOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok_click();
			}
		});

		nullLinearLayout = (LinearLayout) findViewById(R.id.truck_choose_null);

		listView = (ListView) findViewById(R.id.truck_choose_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				item_click(position);
			}
		});
	}

	private void ok_click() {
		if (indexSelect < 0) {
			ShowUtils.showToast(this, "您还没有选择车辆！");
		} else {
			Intent data = new Intent();
			try {
				// The chosen truck goes back as the JSON string of its object.
				data.putExtra("truck", trucks.getJSONObject(indexSelect).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void item_click(int position) {
		// 刷新选中
		indexSelect = position;
		// Passing null keeps the adapter's current array, so only the highlighted row changes and
		// the list is redrawn.
		truckAdapter.refreshData(null, indexSelect);
	}

	/** 获取可选车辆列表 */
	private void carsListForPublish() {
		String[] loginInfo = InfoKeeper.getLoginInfo();

		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_carsListForPublish_ok;
		// The request URL is the base endpoint with the third login-info entry appended.
		String url = ConfigInfo.method_carsListForPublish + loginInfo[2];
		HttpUtil.get(url, asyncHttpResponseHandler);
	}

}
