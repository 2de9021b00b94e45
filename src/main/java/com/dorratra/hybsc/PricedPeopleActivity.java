/*
 * Lists the quotes made on one item of goods, fetched a page at a time from
 * ConfigInfo.method_getPricedPeople using the quote id and a 1-based page number. Each HTTP
 * response is posted to mHandler, parsed on the main thread, and appended by flushListShow to
 * _data, which PricedPeopleAdapter renders. Pull-to-refresh starts again at page 1 with a fresh
 * array, and load-more moves _page on and asks for the next page. When the adapter's order link
 * leads to OrderingActivity returning RESULT_OK, this screen finishes with RESULT_OK and a toOrder
 * flag for its own caller.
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

public class PricedPeopleActivity extends Activity implements XListView.IXListViewListener {
	
	private TopView topView;
	
	private XListView listView;
	private LinearLayout nullLinearLayout;
	/**
	 * Built in initView with the current canOrder value, so canOrder has to be settled before
	 * initView runs.
	 */
	private PricedPeopleAdapter pricedPeopleAdapter = null;
	
	public JSONObject goodsInfo;
	/**
	 * Holds the rows of every page loaded so far; refreshData swaps in a new empty array rather
	 * than clearing this one.
	 */
	private JSONArray _data = new JSONArray();
	
	private String id;
	/**
	 * Set to false when the quote already has an order (isOrdered non-zero) or the logged-in
	 * user's userType is 6 or 7. The adapter hides the order link while it is false.
	 */
	private boolean canOrder = true;
	
	public static final int RequestCode_to_OrderingActivity = 101;
	public static final int RequestCode_to_IdentityShowActivity = 102;
	public static final int RequestCode_to_PricedPeopleShowActivity = 105;
	/**
	 * _page is the page last requested. _page_total takes the server's total, which the paging
	 * checks compare with _page as a page count.
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
		
	private static final int Handler_Message_getPricedPeople_ok = 201;
	
	/**
	 * Message code that onSuccess stamps on each response; handleMessage acts on this value only.
	 */
	public int _what = Handler_Message_getPricedPeople_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.priced_people);
		
		// Expects a goodsInfo JSON string extra. The parsed object stays public so the adapter can
		// pass it on to OrderingActivity.
		String intent_goodsInfo = this.getIntent().getExtras().getString("goodsInfo");
		try
		{
			goodsInfo = new JSONObject(intent_goodsInfo);
			id = goodsInfo.getString("id");//报价id
			int isOrdered = goodsInfo.getInt("isOrdered");//是否已生成订单
			if(isOrdered!=0){canOrder = false;}
			
			//用户类型为6或7时不能生成报价订单
			String UserInfoStr = InfoKeeper.getData("UserInfo");
			JSONObject UserInfo = new JSONObject(UserInfoStr);
			int userType = UserInfo.getInt("userType");
			if(userType==6||userType==7){
				canOrder = false;
			}
			
			// The request starts before initView, but its response reaches handleMessage later on
			// the main thread, after the list and adapter exist. If any parse above throws, no
			// request is made and the list stays empty.
			getPricedPeople();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		initView();
	}
	
	private void initView()
	{
		// top
		topView = (TopView) this.findViewById(R.id.priced_people_top);
		topView.setTitle(this.getResources().getString(R.string.priced_people));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PricedPeopleActivity.this.setResult(RESULT_CANCELED);
				PricedPeopleActivity.this.finish();
			}
		});
		//
		nullLinearLayout = (LinearLayout) this.findViewById(R.id.priced_people_null);
		
		//默认关闭加载更多
		listView = (XListView) this.findViewById(R.id.priced_people_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int i, long id) {
			}
		});
		pricedPeopleAdapter = new PricedPeopleAdapter(this,_data,canOrder);
		listView.setAdapter(pricedPeopleAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case RequestCode_to_OrderingActivity:
				// Only the ordering result is handled here; a confirmed order closes this screen
				// through to_order.
				if (resultCode == RESULT_OK){ to_order(); }
				break;
		}
	}
	
	public void to_order()
	{
		Intent intent = new Intent();
		intent.putExtra("toOrder", true);
		PricedPeopleActivity.this.setResult(RESULT_OK, intent);
		PricedPeopleActivity.this.finish();
	}
	
	/************************************************** 获取数据 **************************************************/
	private void getPricedPeople()
	{
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("page", _page+"");
		HttpUtil.cancelRequests(this);
		System.out.println("getPricedPeople---->" + ConfigInfo.method_getPricedPeople);
		System.out.println("getPricedPeople---->"+params.toString());
		_what = Handler_Message_getPricedPeople_ok;
		HttpUtil.get(ConfigInfo.method_getPricedPeople, params, asyncHttpResponseHandler);
	}
	
	private void flushListShow(JSONObject data)
	{
		try
		{
			// total and pageSize come from the server and replace the local values on every page.
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			
			if(_page_total!=0)
			{
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				//先判定是否换可以下拉加载
				if(_page == 1 && _page_total>1 && length == _pageSize)
				{
					// Example: on page 1 with total 3, a full page of 10 rows out of pageSize 10
					// turns load-more on. On page 3, 3 >= 3 turns it off. A first page shorter
					// than pageSize leaves it off.
					listView.setPullLoadEnable(true);
				}
				else if(_page >= _page_total)
				{
					listView.setPullLoadEnable(false);
				}
				//接下来加载内容
				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = rows.getJSONObject(i);
					// Rows are appended, so page 2 follows page 1 in the same array.
					_data.put(jsonObject);
				}
				// Redraws the list with the rows just appended.
				pricedPeopleAdapter.refreshData(_data);
			}
			else
			{
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onSuccess(String content)
		{
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
			//交给主线程的Handler处理
			Message message = mHandler.obtainMessage();
			// The raw body is handed to mHandler, which parses it and updates the views in
			// handleMessage.
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error)
		{
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
			ShowUtils.showToast(PricedPeopleActivity.this, PricedPeopleActivity.this.getResources().getString(R.string.connect_failed));
			// Rolls back the load-more increment so the failed page is requested again next time;
			// page 1 is never decremented. onLoad then stops the refresh or load-more indicator.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Handler_Message_getPricedPeople_ok:
					try
					{//处理数据
						JSONObject resObj = new JSONObject((String)msg.obj);
						if (resObj.getInt("status") == 200)
						{
							JSONObject data = resObj.getJSONObject("data");
							flushListShow(data);
						}
						else
						{
							// A non-200 status gets the same page rollback as a network failure,
							// then the server's error is shown.
							if (_page > 1) _page--;
							ShowUtils.showErr(PricedPeopleActivity.this,resObj);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Runs after success, an error status or a parse failure, so the indicator
					// stops in each of these cases.
					onLoad();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/*************************************************** 下拉刷新 ***************************************************/
	@Override
	public void onRefresh() {
		// The reload is delayed 200 ms and posted to mHandler, so it runs on the main thread.
		mHandler.postDelayed(new Runnable()
        {
            @Override
                public void run()
                {
                    System.out.println("onRefresh---->");
                    refreshData();
                }
        }, 200);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
                public void run() {
                    System.out.println("onLoadMore---->");
                    loadMoreData();
                }
        }, 200);
	}
	private void refreshData()
	{
		_page = 1;
		// The new array goes to the adapter at once, so the old rows disappear before page 1
		// returns. flushListShow then appends into this array.
		_data = new JSONArray();
		pricedPeopleAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getPricedPeople();
	}
	private void loadMoreData()
	{
		// With no further page, only the indicator is stopped and no request is sent.
		if(_page<_page_total)
		{
			_page++;
			getPricedPeople();
		}
		else
		{
			onLoad();
		}
	}
	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

}
