/*
 * Shows the list returned by the getAutoGoodsSourceList request for the current user as a paged
 * pull-to-refresh list; tapping a row opens TruckSourceActivity with that row's JSON and opType
 * "paired". refreshData restarts at page 1 with an empty _data, and loadMoreData advances _page;
 * both end in getAutoGoodsSourceList, whose HTTP reply is posted to mHandler under the code held
 * in _what. mHandler parses the reply on the main thread, and flushListShow appends its rows to
 * _data, records the page count and toggles load-more. Each reply, failed request and exhausted
 * load-more ends in onLoad, which closes the list's refresh and load-more indicators. A failed or
 * rejected page request steps _page back, so the same page is asked for again.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoPairTruckActivity extends Activity implements XListView.IXListViewListener {
	private AutoPairTruckAdapter autoPairTruckAdapter = null;
	/**
	 * Rows received so far, in page order; flushListShow appends to it and the adapter reads the
	 * same instance.
	 */
	private JSONArray _data = new JSONArray();
	/**
	 * One-based number of the page last requested; loadMoreData increments it before asking, and
	 * it is stepped back when the request fails or the reply is not status 200.
	 */
	private int _page = 1;
	/**
	 * Value of the last reply's "total", compared with _page as a page count; 0 makes
	 * flushListShow show the empty view.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;
	private static final int Handler_Message_getAutoGoodsSourceList_ok = 201;
	/**
	 * Copied into each reply message's what so mHandler knows which request the content belongs
	 * to; it is set again before every request.
	 */
	public int _what = Handler_Message_getAutoGoodsSourceList_ok;

	public static final int RequestCode_to_PublishGoodsActivity = 101;
	public static final int RequestCode_to_TruckSourceActivity = 102;

	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings come before setContentView, since a window feature has to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.auto_pair_truck);
		initView();
		// initView must run first, because refreshData uses the adapter and list view it creates.
		refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.auto_pair_truck_top);
		topView.setTitle(getResources().getString(R.string.auto_pair_truck));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bodyLinearLayout = (LinearLayout) findViewById(R.id.auto_pair_truck_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.auto_pair_truck_null);

		listView = (XListView) findViewById(R.id.auto_pair_truck_body_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are taken as one ahead of _data indices, so the row at position 1
				// opens _data entry 0.
				int pos = position - 1;
				try {
					Intent intent = new Intent(AutoPairTruckActivity.this, TruckSourceActivity.class);
					intent.putExtra("opType", "paired");
					intent.putExtra("info", _data.getJSONObject(pos).toString());
					startActivityForResult(intent, RequestCode_to_TruckSourceActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The adapter is given this array instance; refreshData hands it each new one.
		autoPairTruckAdapter = new AutoPairTruckAdapter(this, _data);
		listView.setAdapter(autoPairTruckAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either screen returning RESULT_OK reloads the list from page 1; a cancel keeps the
		// current rows.
		switch (requestCode) {
		case RequestCode_to_PublishGoodsActivity:
			if (resultCode == RESULT_OK) {
				refreshData();
			}
			break;
		case RequestCode_to_TruckSourceActivity:
			if (resultCode == RESULT_OK) {
				refreshData();
			}
			break;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; the result comes back through
	 * onActivityResult with RequestCode_to_PublishGoodsActivity.
	 */
	public void add_click(View view) {
		Intent intent = new Intent(this, PublishGoodsActivity.class);
		startActivityForResult(intent, RequestCode_to_PublishGoodsActivity);
	}

	private void getAutoGoodsSourceList() {
		try {
			RequestParams params = new RequestParams();
			// If the stored user info is not valid JSON or lacks "userId", the exception is
			// printed and no request is sent.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject userInfo = new JSONObject(data);
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			params.put("page", "" + _page);

			// Called before the new get, so earlier requests for this context go through
			// HttpUtil.cancelRequests first.
			HttpUtil.cancelRequests(this);
			_what = Handler_Message_getAutoGoodsSourceList_ok;
			HttpUtil.get(ConfigInfo.method_getAutoGoodsSourceList, params,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			// A total of 0 shows the empty view instead of the list, and the rows already in _data
			// are left untouched.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int rtnCnt = rows.length();
				// Example: total 3, pageSize 10 and ten rows on page 1 turn load-more on; on page
				// 3, 3 >= 3 turns it off. With total 1 the first test fails and the second turns
				// it off.
				if (_page == 1 && _page_total > 1 && rtnCnt == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < rtnCnt; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				autoPairTruckAdapter.refreshData(_data);
			} else {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both pull callbacks defer their work 200 ms through mHandler, so it runs on the main
		// thread after the gesture.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 200);
	}

	/**
	 * Replaces _data with a new array and hands it to the adapter, so the old rows are cleared and
	 * load-more stays off until the first page arrives.
	 */
	private void refreshData() {
		_page = 1;
		_data = new JSONArray();
		autoPairTruckAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getAutoGoodsSourceList();
	}

	private void loadMoreData() {
		// Example: with _page 2 and _page_total 2, no request is made and only the indicators are
		// closed.
		if (_page < _page_total) {
			_page++;
			getAutoGoodsSourceList();
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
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
			ShowUtils.showToast(AutoPairTruckActivity.this, getResources().getString(R.string.connect_failed));
			// Rolls back the increment made by loadMoreData, so the next load-more asks for the
			// same page; page 1 is never lowered.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getAutoGoodsSourceList_ok:
				try {
					// A status other than 200 is treated as an error reply, and ShowUtils.showErr
					// shows its message.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int err = resObj.getInt("status");
					if (err == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(AutoPairTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try so the indicators close even when the reply cannot be parsed.
				onLoad();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
