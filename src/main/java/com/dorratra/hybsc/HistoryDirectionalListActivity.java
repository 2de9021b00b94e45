/*
 * Shows a paged, pull-to-refresh list of history cargo sources for one company, and lets the user
 * open an item, switch to another company, or hand control back to the caller. onCreate picks the
 * company in initView and then requests page 1. Every request goes through
 * getHistoryCargoSourceList; its reply reaches asyncHttpResponseHandler, is forwarded as a message
 * to mHandler on the main thread, parsed there, and merged into goodsSource by flushListShow. The
 * counters _page, _reqPage and _page_total are shared by the request, the reply and the pull
 * callbacks, so _reqPage must be set before each request, and _page is set only when a reply is
 * applied.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 历史定向List
 */
public class HistoryDirectionalListActivity extends Activity implements
		XListView.IXListViewListener {
	private TopView topView;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private TextView comTextView;
	
	/**
	 * Logged-in user data from InfoKeeper; its spPdcCompany object supplies the default company,
	 * and the same company is restored when the chooser returns self.
	 */
	private JSONObject userInfo;
	
	private boolean _canOp = true;
	
	/**
	 * Rows of every page loaded so far, in page order; it is replaced by a new array when page 1
	 * arrives, so the adapter must be handed the current array after each change.
	 */
	private JSONArray goodsSource = new JSONArray();
	private HistoryDirectionalAdapter historyDirectionalAdapter;
	
	/**
	 * Last page whose reply was applied; _reqPage is the page asked for and is copied here only
	 * when its reply parses.
	 */
	private int _page = 1;
	private int _reqPage = 1;
	/**
	 * Read from the reply's total and compared with page numbers in loadMoreData and
	 * flushListShow; a value of 0 shows the empty view.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;
	
	/**
	 * Message code copied into each reply message; it is set before every request so mHandler can
	 * tell which request a reply belongs to.
	 */
	public int _what = Handler_Message_getHistoryCargoSourceList_ok;
	
	/**
	 * @category variable of other activity
	 */
	public final static int RequestCode_to_PricedPeopleActivity = 111;
	public final static int RequestCode_to_HistoryDirectionalShowActivity = 112;
	public final static int RequestCode_to_ChooseChildComActivity = 113;
	
	private static final int Handler_Message_getHistoryCargoSourceList_ok = 201;

	private String pdcCompanyId;
	private String pdcCompanyName;
	private JSONObject selfCompany;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getHistoryCargoSourceList_ok:
				JSONObject resObj;
				try {
					resObj = new JSONObject((String) msg.obj);
					// Only status 200 is applied; any other status shows the server error and
					// leaves the list as it was.
					if (resObj.getInt("status") == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						ShowUtils.showErr(
								HistoryDirectionalListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a success, an error status or a JSONException alike, so the refresh
				// and load-more spinners stop in each of these cases.
				onLoad();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		// the return String from server
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			// Forwards the raw reply text to the main thread instead of parsing it on the
			// callback.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out
					.println("asyncHttpResponseHandler---->onFailure---->"
							+ error.getMessage());
			ShowUtils.showToast(HistoryDirectionalListActivity.this,
					getResources().getString(R.string.connect_failed));
			// A failure sends no message to mHandler, so the spinners are stopped here instead.
			onLoad();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.history_directional_list);

		userInfo = InfoKeeper.getUserInfo();

		// initView has to run before the request because it sets pdcCompanyId, which the request
		// sends.
		initView();

		getHistoryCargoSourceList();
	}

	/**
	 * 
	 * @category init
	 */
	private void initView() {
		Resources resources = getResources();
		
		topView = (TopView) findViewById(R.id.history_directional_list_top);
		topView.setTitle(resources.getString(R.string.history_list));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		nullLinearLayout = (LinearLayout) findViewById(R.id.history_directional_list_body_null);
		listView = (XListView) findViewById(R.id.history_directional_list_body_list);
		// Load-more stays off until flushListShow sees a full first page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header view, so item positions start at 1
				int pos = position - 1;
				
				if(pos < goodsSource.length()){
					try {
						Intent intent = new Intent(
								HistoryDirectionalListActivity.this,
								HistoryDirectionalShowActivity.class);
						intent.putExtra("goods", goodsSource.getJSONObject(pos).toString());
						startActivityForResult(intent, RequestCode_to_HistoryDirectionalShowActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		historyDirectionalAdapter = new HistoryDirectionalAdapter(this,
				goodsSource);
		listView.setAdapter(historyDirectionalAdapter);
		// The empty view stays visible until a reply with a non-zero total arrives.
		listView.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);
		
		comTextView = (TextView) findViewById(R.id.history_directional_list_tab_com_txt);
		
		Bundle extras = getIntent().getExtras();
		// A company passed in by the caller is used only when both keys are present; otherwise the
		// user's own company is used. selfCompany is read in both branches because tab_com_click
		// passes it to the chooser.
		if(extras != null && extras.containsKey("pdcCompanyId") && extras.containsKey("pdcCompanyName")){
			try {
				selfCompany = userInfo.getJSONObject("spPdcCompany");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			pdcCompanyId = extras.getString("pdcCompanyId");
			pdcCompanyName = extras.getString("pdcCompanyName");
			comTextView.setText(pdcCompanyName);
		}else{
			try {
				selfCompany = userInfo.getJSONObject("spPdcCompany");
				
				pdcCompanyId = selfCompany.getString("id");
				pdcCompanyName = selfCompany.getString("companyName");
				
				comTextView.setText(pdcCompanyName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @category 获取定向列表服务端数据
	 */
	private void getHistoryCargoSourceList() {
		RequestParams params = new RequestParams();
		params.put("pdcCompanyId", pdcCompanyId);
		params.put("cargoSourceType", "0");
		// The page number is sent as text: _reqPage is 1 for the first load and for refresh, and
		// _page + 1 for load more.
		params.put("page", _reqPage + "");
		
		HttpUtil.cancelRequests(getBaseContext());
		
		_what = Handler_Message_getHistoryCargoSourceList_ok;
		
		HttpUtil.get(ConfigInfo.method_queryHistoryList, params,
				asyncHttpResponseHandler);
	}
	
	/**
	 * 
	 * @category 数据请求成功 刷新列表
	 */
	private void flushListShow(JSONObject data){
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			_page = _reqPage;
			// A page-1 reply replaces the rows instead of appending, so a refresh does not
			// duplicate items.
			if(_page == 1){
				goodsSource = new JSONArray();
			}
			
			if(_page_total == 0){
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}else {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();

				// Example: page 1 with total 3, pageSize 10 and 10 rows turns load-more on; when
				// page 3 arrives, 3 >= 3 turns it off. A first page shorter than pageSize leaves
				// the setting unchanged.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				
				for(int i = 0; i < length; i++){
					JSONObject jsonObject = rows.getJSONObject(i);
					goodsSource.put(jsonObject);
				}
				
				// goodsSource may be a new array, so it is passed again rather than relying on the
				// array given to the adapter when it was created.
				historyDirectionalAdapter.refreshData(goodsSource);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Waits 200 ms on the main-thread handler, then reloads from page 1.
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

	/** 刷新数据 */
	private void refreshData() {
		
		_reqPage = 1;
		
		getHistoryCargoSourceList();
	}

	/** 加载更多 */
	private void loadMoreData() {

		// A next page is requested only while _page is below _page_total; otherwise only the
		// spinner is stopped so the footer does not stay busy.
		if (_page < _page_total) {
			_reqPage = _page + 1;
			getHistoryCargoSourceList();
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the pull header with the current local time.
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_HistoryDirectionalShowActivity:
			// RESULT_OK from the detail screen reloads the list from page 1.
			if(resultCode == RESULT_OK){
				refreshData();
			}
			break;
		case RequestCode_to_ChooseChildComActivity:
			if(resultCode == RESULT_OK){
				try {
					// A self extra means the user chose their own company, which is read again
					// from userInfo; otherwise the chosen company arrives as JSON text in info.
					if(data.hasExtra("self")){
						JSONObject spPdcCompany = userInfo
								.getJSONObject("spPdcCompany");

						pdcCompanyId = spPdcCompany.getString("id");
						pdcCompanyName = spPdcCompany.getString("companyName");
						
						comTextView.setText(pdcCompanyName);
					}else{
						String stringExtra = data.getStringExtra("info");

						JSONObject jsonObject = new JSONObject(stringExtra);

						pdcCompanyId = jsonObject.getString("id");
						pdcCompanyName = jsonObject.getString("companyName");
						
						comTextView.setText(pdcCompanyName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reloads page 1 for whatever pdcCompanyId now holds, including when parsing above
				// failed.
				refreshData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @category 选择二级公司
	 */
	public void tab_com_click(View view){
		// Opens the chooser for a single company, starting from the current one; the choice comes
		// back through onActivityResult.
		Intent intent = new Intent(this,
				ChooseChildComActivity.class);
		intent.putExtra("comId", pdcCompanyId);
		intent.putExtra("selfCompany", selfCompany.toString());
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent,
				RequestCode_to_ChooseChildComActivity);
	}
	
	/**
	 * 
	 * @category 历史定向点击
	 */
	public void tab_directional_click(View view){
	}
	
	/**
	 * 
	 * @category 历史拼箱点击
	 */
	public void tab_bidding_click(View view){
		// Finishes this list and returns RESULT_OK with guideTo 2 and the current company id and
		// name.
		Intent intent = new Intent();
		intent.putExtra("guideTo", 2);
		intent.putExtra("pdcCompanyId", pdcCompanyId);
		intent.putExtra("pdcCompanyName", pdcCompanyName);
		setResult(RESULT_OK, intent);
		finish();
	}
}
