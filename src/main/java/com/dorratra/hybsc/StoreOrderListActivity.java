/*
 * Shows a paged list of orders waiting to be loaded for the user's company. queryOrderList sends
 * the current _page, and the response handler forwards the body to mHandler, which parses it and
 * calls flushListShow to append rows to orders and refresh the adapter. Pull-down and the refresh
 * button restart from page 1 with an empty array, pull-up asks for the next page while pages
 * remain, and a failed or rejected request moves the page counter back. onLoad stops the list's
 * refresh and load-more indicators after each response. A row's load button opens
 * GoodsLoadActivity, and an OK result from it reloads from page 1.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

public class StoreOrderListActivity extends Activity implements XListView.IXListViewListener {

	private TopView topView;
	
	private LinearLayout nullLinearLayout;
	private StoreOrderAdapter storeOrderAdapter; 
	private XListView listView;
	
	private JSONObject userInfo;
	
	/** 订单列表 */
	private JSONArray orders = new JSONArray(); 

	/**
	 * One-based page number sent with each request.
	 */
	private int _page = 1;
	
	/**
	 * Read from the response's "total" and compared with _page as the number of pages, both in
	 * flushListShow and in loadMoreData.
	 */
	private int _page_total = 0;
	
	/**
	 * Replaced by the server's pageSize; a first page of exactly this many rows is what enables
	 * pull-up loading.
	 */
	private int _pageSize = 10;
	
	public static final int RequestCode_to_GoodsLoadActivity = 111;
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * never exits.
	 */
	private long exitTime = 0;
	
	private static final int Handler_Message_getOrdersList_ok = 201;
	
	/**
	 * Copied into each response message so mHandler can tell which request answered; only the
	 * order-list code is ever assigned here.
	 */
	public int _what = Handler_Message_getOrdersList_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.store_order_list);
		
		userInfo = InfoKeeper.getUserInfo();
		
		initView();
		// initView must run first because the response path uses listView, the adapter and the
		// placeholder layout.
		queryOrderList(); 
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		final Resources resources = getResources();
		
		topView = (TopView)findViewById(R.id.store_order_list_top);
		topView.setTitle(resources.getString(R.string.store_order_list));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The "quit" extra in the OK result tells the caller the user left this list with
				// the back button.
				data.putExtra("quit", true);
				setResult(RESULT_OK, data);
				finish();
			}
        });
		
		nullLinearLayout = (LinearLayout) findViewById(R.id.store_order_list_body_null);
		
		// 加载显示的控件、相关事件
		listView = (XListView) findViewById(R.id.store_order_list_body_list);
		// Pull-up stays off until flushListShow sees a full first page and more than one page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 去除头部
				int index = position - 1;
				
				int length = orders.length();
			}
		});
		
		// The adapter gets the same orders array that flushListShow appends to, so notifying is
		// enough to show new rows.
		storeOrderAdapter = new StoreOrderAdapter(this, orders);
		listView.setAdapter(storeOrderAdapter);
		// The empty placeholder shows until a response reports a nonzero total.
		listView.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);
	}
	
	private void queryOrderList() {
		try {
			RequestParams params = new RequestParams();
			String spPdcCompanyId = userInfo.getJSONObject("spPdcCompany").getString("id");
			params.put("spPdcCompanyId", spPdcCompanyId);
			params.put("orderStatus", SpOrderStatusEnum.WAIT_LOADED.getKey()+"");
			params.put("page", _page + "");
			
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getOrdersList_ok;
			String url = ConfigInfo.method_getOrdersList;
			HttpUtil.get(url, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			// With total 3 and pageSize 10, a first page of 10 rows turns pull-up on, and once
			// _page reaches 3 it is turned off. A total of 0 brings back the placeholder.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					// Rows are appended, so page 2 follows page 1; refreshData swaps in an empty
					// array before a reload starts.
					orders.put(jsonObject);
				}
				storeOrderAdapter.refreshData(orders);
			} else {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			// The body is not parsed here; it is passed through mHandler, and handleMessage does
			// the parsing and view updates.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(StoreOrderListActivity.this, getResources().getString(R.string.connect_failed));
			// Undoes the increment made by loadMoreData, so the next pull-up asks for the same
			// page again; page 1 is never decremented.
			if (_page > 1) _page--;
			onLoad();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Handler_Message_getOrdersList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					
					int status = resObj.getInt("status");
					// Success is a status of 200 inside the body; any other value rolls back the
					// page like a network failure and shows the server's error.
					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(StoreOrderListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both success and parse errors, so the list's indicators stop in every
				// case.
				onLoad();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onRefresh() {
		// Refresh and load-more both run 200 ms later through mHandler.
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
	
	private void refreshData() {
		_page = 1;
		// A new empty array goes to the adapter before the page-1 request, which clears the list
		// and leaves pull-up off until the response decides again.
		orders = new JSONArray();
		storeOrderAdapter.refreshData(orders);
		listView.setPullLoadEnable(false);
		queryOrderList();
	}

	private void loadMoreData() {
		// With _page_total 3, pull-ups fetch pages 2 and 3; after that they only stop the loading
		// indicator.
		if (_page < _page_total) {
			_page++;
			queryOrderList();
		} else {
			// 数据加载完毕 
			onLoad();
		}

	}

	private void onLoad() {
		listView.stopRefresh(); 
		listView.stopLoadMore(); 
		// Shows the current time as the list's last refresh time.
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	/**
	 * Called by the adapter's load button; position indexes orders, and the chosen order goes to
	 * GoodsLoadActivity as a JSON string in the "orderInfo" extra.
	 */
	public void loadGoods(int position) {
		try {
			Intent intent = new Intent(this, GoodsLoadActivity.class);
			intent.putExtra("orderInfo", orders.getJSONObject(position).toString());
			startActivityForResult(intent, RequestCode_to_GoodsLoadActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 刷新订单 */
	public void refresh_click(View view) {
		refreshData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 装货页面返回，刷新订单
		case RequestCode_to_GoodsLoadActivity:
			if (resultCode == RESULT_OK) {
				// Only an OK result from the loading screen reloads the list; any other result
				// leaves it as it is.
				refreshData();
			}
			break;
		default:
			break;
		}
	}

	// 再点一次退出，防误触
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is consumed by returning true, so the default back handling never closes
		// the activity on the first press.
		boolean flag = true;
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms finish the activity: a press at t followed by one at
			// t+1500 exits, while one at t+2500 shows the toast again and resets the timer.
			if (System.currentTimeMillis() - exitTime <= 2000) {
				finish();
			} else {
				ShowUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}

		} else {
			// 如果不是back键正常响应
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


}
