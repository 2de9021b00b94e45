/*
 * Lists the current user's priced goods page by page and opens a detail screen when a row is
 * tapped. refreshData restarts at page 1 with an empty list, and loadMoreData asks for the next
 * page while _page is below _page_total. Both call pricedGoodsList, which sends the stored user id
 * and the page number. Replies go through one response handler into mHandler on the main thread,
 * where flushListShow appends rows to _data and turns pull-to-load on or off. Failed requests step
 * _page back, so the same page is asked for again.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class PricedGoodsActivity extends Activity implements XListView.IXListViewListener {
	public static final int RequestCode_to_PricedGoodsDescActivity = 101;
	private TopView topView;
	private XListView listView;
	private LinearLayout nullLinearLayout;
	private PricedGoodsAdapter pricedGoodsAdapter = null;
	private JSONArray _data = new JSONArray();
	
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.priced_goods);
		// initView must come first, because refreshData uses the adapter and listView it creates.
		initView();
		refreshData();
	}

	private void initView() {
		topView = (TopView) this.findViewById(R.id.priced_goods_top);
		topView.setTitle(getResources().getString(R.string.priced_goods));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		nullLinearLayout = (LinearLayout) findViewById(R.id.priced_goods_null);
		listView = (XListView) findViewById(R.id.priced_goods_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header row, so item positions start at 1
				int pos = position - 1;
				try {
					Intent intent = new Intent(PricedGoodsActivity.this, PricedGoodsShowActivity.class);
					// A position outside _data, such as the header's -1, makes getJSONObject
					// throw, so the click is ignored.
					intent.putExtra("info", _data.getJSONObject(pos).toString());
					startActivityForResult(intent, RequestCode_to_PricedGoodsDescActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		pricedGoodsAdapter = new PricedGoodsAdapter(
				PricedGoodsActivity.this, _data);
		listView.setAdapter(pricedGoodsAdapter);
	}
	
	private void pricedGoodsList(){
		try {
			RequestParams params = new RequestParams();
			// Stored user info as JSON. A parse error skips the request entirely.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject jsonObject = new JSONObject(data);
			String userId = jsonObject.getString("userId");
			params.put("userId", userId);
			params.put("page", ""+_page);
			HttpUtil.cancelRequests(PricedGoodsActivity.this);
			_what = Handler_Message_pricedGoodsList_ok;
			HttpUtil.get(ConfigInfo.method_pricedGoodsList, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void flushListShow(JSONObject data){
		try {
			// total is compared against _page throughout, so it is treated as a page count.
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// e.g. total 3 and pageSize 10: page 1 returns 10 rows, so load-more is enabled.
				// Page 2 changes nothing, and page 3 meets _page >= total and disables it.
				if(_page == 1 && _page_total > 1 && length == _pageSize){
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for(int i  = 0; i < length; i ++){
					JSONObject jsonObject = rows.getJSONObject(i);
					// Rows are appended, so _data accumulates across pages until refreshData
					// replaces it.
					_data.put(jsonObject);
				}
				pricedGoodsAdapter.refreshData(_data);
			}else{
				// With total 0, any rows are ignored and the empty view is shown.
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
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			ShowUtils.showToast(PricedGoodsActivity.this, getResources().getString(R.string.connect_failed));
			// Steps back so the next load-more asks for the same page again, e.g. a failed page 2
			// returns _page to 1.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	public static final int Handler_Message_pricedGoodsList_ok = 201;
	/**
	 * Set before each request and copied into the message when the reply arrives.
	 */
	public int _what = Handler_Message_pricedGoodsList_ok ;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_pricedGoodsList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					}else{
						// Same rollback as onFailure, so an error reply does not skip a page.
						if (_page > 1) _page--;
						ShowUtils.showErr(PricedGoodsActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	
	private void refreshData(){
		_page =  1;
		_data = new JSONArray();
		pricedGoodsAdapter.refreshData(_data);
		// Load-more stays off until flushListShow sees more than one page.
		listView.setPullLoadEnable(false);
		pricedGoodsList();
	}
	
	private void loadMoreData() {
		// Asks for the next page only while pages remain; otherwise it just stops the indicators.
		if (_page < _page_total) {
			_page++;
			pricedGoodsList();
		} else {
			onLoad();
		}
	}

	/**
	 * Stops the refresh and load-more indicators and updates the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
}
