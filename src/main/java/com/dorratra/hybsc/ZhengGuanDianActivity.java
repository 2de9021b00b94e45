/*
 * Shows a paged list of places fetched from ConfigInfo.method_steamPotPlace, optionally filtered
 * by a province and city picked in AddressSingleChooseActivity. A filter change or a pull-down
 * runs refreshData, which resets to page 1 and clears the rows; a pull-up runs loadMoreData, which
 * moves to the next page. Both paths go through steamPotPlace, whose response handler hands the
 * body to mHandler, and mHandler parses it and passes it to flushListShow to append rows. The
 * activity and the adapter share the same JSONArray of rows, and _page and _page_total decide
 * whether more pages can be loaded.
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.act.AddressSingleChooseActivity;
import nick.common.util.HttpUtil;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pull-down and pull-up gestures arrive as onRefresh and
 * onLoadMore.
 */
public class ZhengGuanDianActivity extends Activity implements XListView.IXListViewListener {

	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private ZhengGuanDianAdapter zhengGuanDianAdapter=null;
	/**
	 * Holds the rows of every page loaded so far; page 1 starts a new array and later pages are
	 * appended to it.
	 */
	private JSONArray _data = new JSONArray();

	private static final int RequestCode_to_province = 101;
	private static final int RequestCode_to_city = 102;
	private TextView provinceTextView, cityTextView;
	/**
	 * An empty string means nothing has been picked yet and "不限" means no filter; in both cases
	 * the value is left out of the request.
	 */
	private String _province = "", _city = "";
	/**
	 * The page to request, starting at 1; failed requests and error statuses step it back down so
	 * the same page can be retried.
	 */
	private int _page=1;
	/**
	 * Read from the response's "total" field and compared with _page to decide whether more pages
	 * remain.
	 */
	private int _page_total=0;
	private int _pageSize=10;
	private static final int Handler_Message_steamPotPlace_ok = 201;
	/**
	 * Message code that the success callback puts on its message; it is set before each request so
	 * handleMessage picks the right branch.
	 */
	public int _what= Handler_Message_steamPotPlace_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.zhengguandian);
		initView();
		refreshData();
	}

	private void initView() {
		topView = (TopView) this.findViewById(R.id.zhengguandian_top);
		topView.setTitle(this.getResources().getString(R.string.zhengguandian));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		provinceTextView = (TextView) this.findViewById(R.id.zhengguandian_top_province_txt);
		cityTextView = (TextView) this.findViewById(R.id.zhengguandian_top_city_txt);
		
		bodyLinearLayout = (LinearLayout) this.findViewById(R.id.zhengguandian_body);
		nullLinearLayout = (LinearLayout) this.findViewById(R.id.zhengguandian_null);

		listView = (XListView) this.findViewById(R.id.zhengguandian_body_list);
		// Pull-up stays off until flushListShow sees that the first page is full and more pages
		// exist.
		listView.setPullLoadEnable(false);//禁用加载更多
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i = position-1;//ListView加header之后，所有的position都+1
			}
		});

		zhengGuanDianAdapter = new ZhengGuanDianAdapter(this,_data);
		listView.setAdapter(zhengGuanDianAdapter);

		// The empty layout shows until a response arrives with a nonzero total.
		bodyLinearLayout.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Passes the current province as "selected" so the chooser can mark it; the result comes back
	 * through onActivityResult.
	 */
	public void province_click(View v) {
		Intent intent = new Intent(this, AddressSingleChooseActivity.class);
		intent.putExtra("selected", _province);
		this.startActivityForResult(intent, RequestCode_to_province);
	}
	
	public void city_click(View v) {
		// The city chooser is keyed by province, so a concrete province must be picked first.
		if ("".equals(_province) || "不限".equals(_province)) {
			ShowUtils.showToast(this, "请先选择一个省份");
			return;
		}
		Intent intent = new Intent(this, AddressSingleChooseActivity.class);
		intent.putExtra("province", _province);
		intent.putExtra("selected", _city);
		this.startActivityForResult(intent, RequestCode_to_city);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RequestCode_to_province :
				if (resultCode == Activity.RESULT_OK) {
					String infoStr = data.getStringExtra("info");
					if (!infoStr.equals(_province)) {
						_province = infoStr;
						provinceTextView.setText(infoStr);
						// Picking "不限" as province also sets the city to "不限"; a concrete province
						// resets the city to "" and its label to "市", so the next request filters
						// by province alone.
						if ("不限".equals(infoStr)) {
							_city = "不限";
							cityTextView.setText("不限");
						} else {
							_city = "";
							cityTextView.setText("市");
						}
						refreshData();
					}
				}
				break;
			case RequestCode_to_city :
				if (resultCode == Activity.RESULT_OK) {
					String infoStr = data.getStringExtra("info");
					if (!infoStr.equals(_city)) {
						_city = infoStr;
						cityTextView.setText(infoStr);
						refreshData();
					}
				}
				break;
		}
	}
	
	private void refreshData() {
		_page = 1;
		// This is a new array; the adapter is handed it at once, so the old rows are cleared.
		_data = new JSONArray();
		zhengGuanDianAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		steamPotPlace();
	}
	
	/**
	 * For example, with _page 2 and _page_total 3 this requests page 3; at page 3 it only stops
	 * the load-more indicator.
	 */
	private void loadMoreData() {
		if (_page < _page_total) {
			_page++;
			steamPotPlace();
		} else {
			onLoad();
		}
	}
	
	private void steamPotPlace() {
		RequestParams params = new RequestParams();
		params.put("page", ""+_page);
		// City is sent only together with a concrete province, and neither is sent when its value
		// is empty or "不限".
		if (!"".equals(_province) && !"不限".equals(_province)) {
			params.put("province", _province);
			if (!"".equals(_city) && !"不限".equals(_city)) {
				params.put("city", _city);
			}
		}
		HttpUtil.cancelRequests(getBaseContext());
		System.out.println("steamPotPlace---->" + ConfigInfo.method_steamPotPlace);
		System.out.println("steamPotPlace---->"+params.toString());
		_what = Handler_Message_steamPotPlace_ok;
		HttpUtil.get(ConfigInfo.method_steamPotPlace, params, asyncHttpResponseHandler);
	}

	/**
	 * Does no parsing on success; it forwards the raw body to mHandler, tagged with _what.
	 */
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
			ShowUtils.showToast(ZhengGuanDianActivity.this, ZhengGuanDianActivity.this.getResources().getString(R.string.connect_failed));
			// Undoes the increment made by loadMoreData so the next pull asks for the same page
			// again; page 1 is never lowered.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	/**
	 * A status of 200 sends the "data" object to flushListShow; any other status steps the page
	 * back and shows the error. onLoad runs after both branches and after a JSONException, so the
	 * list indicators always stop.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_steamPotPlace_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					if(resObj.getInt("status") == 200 ) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(ZhengGuanDianActivity.this,resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onRefresh() {
		 // Runs the reload 200 ms later, posted through mHandler.
		 mHandler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 System.out.println("onRefresh---->");
	        	 refreshData();//下拉刷新
	         }
	      }, 200);
	}
	@Override
	public void onLoadMore() {
		 mHandler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 System.out.println("onLoadMore---->");
	        	 loadMoreData();//上拉加载更多
	         }
	      }, 200);
	}
	/**
	 * Ends both the pull-down and the pull-up indicators and stamps the list with the current
	 * time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	/**
	 * For example, page 1 with total 3, pageSize 10 and 10 rows turns pull-up on; reaching page 3
	 * of 3 turns it off. Pages in between leave the setting as it was.
	 */
	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			// A zero total shows the empty layout, and "rows" is not read.
			if (_page_total==0) {
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			} else {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				
				//true:上拉加载已打开; false:上拉加载已关闭
				if (_page ==1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				// Rows are appended to the shared _data, and the adapter is then given that same
				// array, so earlier pages stay in the list.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				zhengGuanDianAdapter.refreshData(_data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
