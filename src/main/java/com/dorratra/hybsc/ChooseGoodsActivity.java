/*
 * Lets the user pick one of their own goods-source entries from a paged server list and returns it
 * to the calling activity. A refresh resets to page 1 with a fresh empty array, and each page
 * request carries the stored user's id. The HTTP callback forwards the response body to mHandler,
 * which parses it, appends the rows through flushListShow and stops the list's indicators. A row
 * click records its index and moves the adapter's highlight, and the confirm button returns that
 * row as a JSON string under "info" with RESULT_OK.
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

public class ChooseGoodsActivity extends Activity implements XListView.IXListViewListener {
	private static final int Handler_Message_getMyGoodsSourceList_ok = 201;

	private TopView topView;

	private LinearLayout nullLinearLayout;
	private XListView listView;
	private ChooseGoodsAdapter chooseGoodsAdapter;
	
	private JSONArray goodsSource = new JSONArray();
	/**
	 * Index into goodsSource of the chosen row; -1 until a row is clicked, and again on refresh.
	 */
	private int indexSelect = -1;
	
	/**
	 * Page to request next; the failure paths step it back by one, so a retried load-more asks for
	 * the same page again.
	 */
	private int _page = 1;
	/**
	 * Holds the response's "total", which the code compares with _page as a page count.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;
	// 服务返回标记
	public int _what = Handler_Message_getMyGoodsSourceList_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//透明状态栏  Translucent status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.choose_goods);
		
		initView();
		refreshData();
	}
	
	private void initView(){
		topView = (TopView) findViewById(R.id.choose_goods_top);
		topView.setTitle(getResources().getString(R.string.choose_goods));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);  
				finish();
			}
		});
		topView.setRightShow("确定");
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok_click();
			}
		});
		
		nullLinearLayout = (LinearLayout) findViewById(R.id.choose_goods_null);
		listView = (XListView) findViewById(R.id.choose_goods_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the list position so that the value stored in indexSelect
				// indexes goodsSource directly.
				item_click(position - 1);
			}
		});

		chooseGoodsAdapter = new ChooseGoodsAdapter(this, goodsSource);
		listView.setAdapter(chooseGoodsAdapter);
	}
	
	private void ok_click(){
		// With no row chosen, a toast asks the user to pick one and the activity stays open.
		if (indexSelect < 0) {
			ShowUtils.showToast(this, "请您选择一条货源！");
		} else {
			Intent data = new Intent();
			try {
				data.putExtra("info", goodsSource.getJSONObject(indexSelect).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} // 加入data包
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	private void item_click(int position){
		indexSelect = position;
		// Null data leaves the adapter's rows unchanged and only moves the checked image to this
		// index.
		chooseGoodsAdapter.refreshData(null, position);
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
			ShowUtils.showToast(ChooseGoodsActivity.this, getResources().getString(R.string.connect_failed));
			// A failed fetch rolls _page back, e.g. a load-more that raised it from 2 to 3 leaves
			// it at 2; onLoad still stops the indicators.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Handler_Message_getMyGoodsSourceList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					if (resObj.getInt("status") == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// Any status other than 200 rolls the page back as a network failure does,
						// and the server's error is shown.
						if (_page > 1) _page--;
						ShowUtils.showErr(ChooseGoodsActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, rejection and parse failure alike, so the indicators always
				// stop once a response arrives.
				onLoad();
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private void getMyGoodsSourceList() {
		try {
			RequestParams params = new RequestParams();
			
			String data = InfoKeeper.getData("UserInfo");
			String userId = null;
			userId = new JSONObject(data).getString("userId");
			params.put("userId", userId);
			params.put("page", ""+_page);// 当前页数
			params.put("isRepeal", "0"); // 0表示过滤物流撤销
			params.put("isOrdered", "0"); // 0表示过滤已受订的
			HttpUtil.cancelRequests(this);
			_what = Handler_Message_getMyGoodsSourceList_ok;
			HttpUtil.get(ConfigInfo.method_getMyGoodsSourceList, params, asyncHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(LinearLayout.GONE);
				listView.setVisibility(XListView.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// Pull-to-load is switched on only after a full first page when total is above
				// one, e.g. total 3, pageSize 10 and 10 rows; it is switched off once _page
				// reaches total, and is otherwise left as it was.
				if (_page == 1 && (_page_total>1) && (length == _pageSize))
					listView.setPullLoadEnable(true);
				else if (_page >= _page_total)
					listView.setPullLoadEnable(false);

				// Rows are appended, not replaced, so goodsSource keeps earlier pages and
				// indexSelect stays valid across load-more.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					goodsSource.put(jsonObject);
				}
				// Redraws the list with the rows just appended.
				chooseGoodsAdapter.refreshData(goodsSource);
			} else {
				listView.setVisibility(XListView.GONE);
				nullLinearLayout.setVisibility(LinearLayout.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The refresh is posted to mHandler and runs after 200 ms, not inside the listener
		// callback.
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
		indexSelect = -1;
		// A new array is handed to the adapter, so the old rows and the highlight vanish before
		// page 1 is fetched.
		goodsSource = new JSONArray();
		chooseGoodsAdapter.refreshData(goodsSource, indexSelect);
		listView.setPullLoadEnable(false);
		getMyGoodsSourceList();
	}

	private void loadMoreData() {
		// With no further page, no request is sent and only the indicators are stopped.
		if (_page < _page_total) {
			_page++;
			getMyGoodsSourceList();
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

}
