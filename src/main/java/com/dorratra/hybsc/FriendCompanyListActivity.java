/*
 * Shows a pull-to-refresh list of companies for the logged-in user. The user's userId comes from
 * InfoKeeper and is sent in a GET request together with cargoSourceType "0". The response handler
 * forwards each body to mHandler, which parses it on the main thread, swaps the list data into
 * FriendCompanyListAdapter, and stops the XListView refresh indicators. Paging state (_page,
 * _page_total, _pageSize) decides whether loading more pages is allowed. A RESULT_OK from a
 * MyCompanyActivity request triggers a full reload.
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

public class FriendCompanyListActivity extends Activity implements XListView.IXListViewListener {

	private TopView topView;
	
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	
	private FriendCompanyListAdapter friendCompanyListAdapter=null;
	/**
	 * Backing array handed to the adapter. refreshData replaces it with an empty array before each
	 * reload, and the paged flushListShow appends to it.
	 */
	private JSONArray _data=new JSONArray();
	private JSONObject userInfo;
	
	/**
	 * Pages are counted from 1. loadMoreData advances _page only while it is below _page_total.
	 */
	private int _page=1;
	private int _page_total=0;
	private int _pageSize=10;
	
	private static final int Handler_Message_getFriendCom_ok=201;
	public static final int RequestCode_to_MyCompanyActivity=101;
	public static final int RequestCode_to_ShowMyCompanyActivity=102;
	public int _what=Handler_Message_getFriendCom_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler=new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(String content) {
	        System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
	        Message message=mHandler.obtainMessage();
	        message.what=_what;
	        message.obj=content;
	        mHandler.sendMessage(message);
	    }
	    @Override
	    public void onFailure(Throwable error) {
	        System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
	        ShowUtils.showToast(FriendCompanyListActivity.this, getResources().getString(R.string.connect_failed));
	        // Stops the refresh and load-more indicators so the list is not left spinning after a
	        // network error.
	        onLoad();
	    }
	};
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getFriendCom_ok:
				try {
					JSONObject resObj=new JSONObject((String)msg.obj);
					int status=resObj.getInt("status");
					if(status==200)
					{
						JSONArray data=resObj.getJSONArray("data");
						// On status 200 the "data" array replaces the whole list. A non-200 status
						// shows the server error. Malformed JSON shows the connect-failed toast.
						flushListShow(data);
					}else{
						ShowUtils.showErr(FriendCompanyListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowUtils.showToast(FriendCompanyListActivity.this, getResources().getString(R.string.connect_failed));
				}
				// Runs after every outcome to end any pull-refresh or load-more animation.
				onLoad();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.friend_company_list);
		initView();
		
		// Read after initView but before the first request, because getFriendCom needs userInfo's
		// userId.
		userInfo=InfoKeeper.getUserInfo();
		
		refreshData();
	}
	
	private void initView() {
		topView=(TopView) findViewById(R.id.friend_company_list_top);
		topView.setTitle( getResources().getString(R.string.friend_company) );
		// Sets only the back button and an empty right slot on topView, which is already assigned
		// at this point.
		nullMode();
		
		bodyLinearLayout=(LinearLayout) findViewById(R.id.friend_company_list_body);
		nullLinearLayout=(LinearLayout) findViewById(R.id.friend_company_list_null);
		listView=(XListView) findViewById(R.id.friend_company_list_body_list);
		// Load-more starts disabled. Only the paged flushListShow turns it on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				int index=position-1;
			}
		});
		friendCompanyListAdapter=new FriendCompanyListAdapter(this, _data);
		listView.setAdapter(friendCompanyListAdapter);
	}
	
	private void nullMode(){
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		topView.setRightShow("");
	}
	
	/**
	 * Resets to page 1 with a fresh array, then fetches.
	 */
	private void refreshData() {
		_page=1;
		_data=new JSONArray();
		getFriendCom();
	}
	
	private void loadMoreData() {
		// Example: with _page_total 3, pull-up loads pages 2 and 3. A further pull only stops the
		// indicator.
		if(_page<_page_total){
			_page++;
			getFriendCom();
		}else{
			onLoad();
		}
	}
	
	private void getFriendCom() {
		try {
			RequestParams params = new RequestParams();
			// If userInfo has no userId, the JSONException is printed and no request is sent.
			String pdcUserId = userInfo.getString("userId");
			params.put("pdcUserId", pdcUserId);
			params.put("cargoSourceType", "0");
			
			HttpUtil.cancelRequests(FriendCompanyListActivity.this.getBaseContext());
			_what = Handler_Message_getFriendCom_ok;
			HttpUtil.get(ConfigInfo.method_queryTranCompanyList,
					params,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty array only switches to the empty-state layout. The adapter keeps whatever rows it
	 * already had.
	 */
	private void flushListShow(JSONArray data){
		if(data.length()>0){
			nullLinearLayout.setVisibility(View.GONE);
			bodyLinearLayout.setVisibility(View.VISIBLE);
			
			_data=data;
			friendCompanyListAdapter.refreshData(_data);
		}else{
			bodyLinearLayout.setVisibility(View.GONE);
			nullLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Treats "total" as a page count. Example: total 3 and pageSize 10 with 10 rows on page 1
	 * enables load-more, and reaching page 3 disables it. Rows are appended to _data, so
	 * refreshData must clear _data first.
	 */
	private void flushListShow(JSONObject data) {
		try {
			_page_total=data.getInt("total");
			_pageSize=data.getInt("pageSize");
			if (_page_total!=0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				JSONArray rows=data.getJSONArray("rows");
				int length=rows.length();
				if (_page==1&&_page_total>1&&length==_pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page>=_page_total) {
					listView.setPullLoadEnable(false);
				}
				JSONObject jsonObject;
				for (int i = 0; i < length; i++) {
					jsonObject=rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				friendCompanyListAdapter.refreshData(_data);
			}else{
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both pull actions are posted with a 200 ms delay through mHandler, so the request starts
		// on the main thread.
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
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the list header with the current time in the device locale's format.
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only this request code with RESULT_OK reloads the list. All other results are ignored.
		case RequestCode_to_MyCompanyActivity:
			if(resultCode==RESULT_OK){
				refreshData();
			}
			break;
		default:
			break;
		}
	}
	
}
