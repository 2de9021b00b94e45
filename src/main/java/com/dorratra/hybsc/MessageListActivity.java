/*
 * Shows the current user's messages in a pull-to-refresh list, filled by two server calls made one
 * after the other: first the user message list, then the system messages. Both calls share one
 * response callback and one Handler. The `_what` field is set just before each request and tags
 * the reply, so `handleMessage` knows which kind it holds. A user-list reply, good or bad,
 * triggers the system-message request and stops the list's loading indicators. Adding a message or
 * coming back from a message screen reloads the list, and the bottom menu ends this screen with a
 * `guideTo` result for its caller.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.fragment.Menu_Fragment;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity implements XListView.IXListViewListener,Menu_Fragment.OnMenuListener {
	
	/**
	 * Codes for `Message.what`; each value names the request whose reply the message carries.
	 */
	private final static int Handler_Message_getUserMsgList_ok=201;
	private final static int Handler_Message_getSysMsg_ok=202;

	private TopView topView;
	private XListView listView;
	private JSONObject userInfo;//当前用户信息
	private MessageListAdapter messageListAdapter=null;
	private JSONArray _data=new JSONArray();//数据信息
	private JSONArray _dataSys=new JSONArray();//数据信息
	private int _page=1;//当前页数
	private int _page_total=0;//页数信息
	private int _pageSize=10;//每一页大小,服务器给出
	
	////////////////////*以下是网络请求相关*////////////////////////
	private long exitTime = 0;
	/**
	 * `onSuccess` copies this into each reply, so it must be set before the request goes out;
	 * `getUserMsgList` and `getSysMsg` cancel this context's pending requests before overwriting
	 * it.
	 */
	public int _what=Handler_Message_getUserMsgList_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {  
	    @Override  
	    public void onSuccess(String content) {  
	        System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
	        // Passes the raw body to `mHandler`, so parsing and list updates run in
	        // `handleMessage` on the Handler's thread, not inside the HTTP callback.
	        Message message = mHandler.obtainMessage();
	        message.what = _what;
	        message.obj = content;
	        mHandler.sendMessage(message);
	    }  
	    @Override  
	    public void onFailure(Throwable error) {  
	        System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
	        // On failure the refresh and load-more indicators are stopped too, so the list does
	        // not stay in its loading state.
	        ShowUtils.showToast(MessageListActivity.this, getResources().getString(R.string.connect_failed));
			onLoad();
	    }  
	}; 
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj = null;
			int status = -1;
			switch (msg.what) {
			// A status other than 200 shows the server error, and the system messages are
			// requested in both cases. If the body is not valid JSON, the exception skips
			// `getSysMsg`, but `onLoad` below still stops the indicators.
			case Handler_Message_getUserMsgList_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						JSONArray data = resObj.getJSONArray("data");
						flushListShow(data);
					}else {
						ShowUtils.showErr(MessageListActivity.this, resObj);
					}
					getSysMsg();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				onLoad();
				break;
			case Handler_Message_getSysMsg_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					status = resObj.getInt("status");
					if (status == 200) {
						JSONArray data = resObj.getJSONArray("data");
						flushSysMsgShow(data);
					}else {
						ShowUtils.showErr(MessageListActivity.this, resObj);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before `setContentView`, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.message_list);
		userInfo=InfoKeeper.getUserInfo();
		// `initView` creates `messageListAdapter`, which `refreshData` uses at once, so this order
		// must stay.
		initView();
		refreshData();
	}

	private void initView() {
		topView=(TopView)findViewById(R.id.message_list_top);
		topView.setTitle(getResources().getString(R.string.message_list));
		topView.setRightShow("添加");
		topView.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//添加
				Intent intent=new Intent(MessageListActivity.this,AddMessageActivity.class);
				startActivityForResult(intent,RequestCode_to_AddMessageActivity);
			}
		});
		Menu_Fragment menu_fragment=(Menu_Fragment)getFragmentManager().findFragmentById(R.id.message_list_menu_fragment);
		menu_fragment.M_x_Show(2);
		listView=(XListView)findViewById(R.id.message_list_body_list);
		// Load-more is turned off, so the list is only reloaded through `onRefresh`.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int pos=position-1;
				Intent intentMessageList=new Intent(MessageListActivity.this,MessageActivity.class);
				if (pos>0) {//进入消息明细
					try {
						intentMessageList.putExtra("comInfo", _data.getJSONObject(pos-1).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message screen opens on every tap; `comInfo` carries the row's JSON only
				// when the `pos` check passes, and a `JSONException` leaves it out.
				startActivityForResult(intentMessageList,RequestCode_to_MessageActivity);
			}
		});
		messageListAdapter=new MessageListAdapter(this,_data);
		listView.setAdapter(messageListAdapter);
	}
	
	private void getUserMsgList(){
		try {
			RequestParams params = new RequestParams();
			// If `userInfo` has no `userId`, `getString` throws, the trace is printed and no
			// request is sent.
			String userId=userInfo.getString("userId");
			params.put("userId", userId);
			HttpUtil.cancelRequests(MessageListActivity.this);
			_what=Handler_Message_getUserMsgList_ok;
			HttpUtil.get(ConfigInfo.method_getUserMsgList, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getSysMsg(){
		try {
			RequestParams params = new RequestParams();
			String userId=userInfo.getString("userId");
			params.put("userId", userId);
			// By this point the user-list reply has already been handled, since `getSysMsg` is
			// called from `handleMessage`, so switching the tag here does not relabel it.
			HttpUtil.cancelRequests(MessageListActivity.this);
			_what=Handler_Message_getSysMsg_ok;
			HttpUtil.get(ConfigInfo.method_getSysMsg, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void flushSysMsgShow(JSONArray data){
		// Kept apart from `_data`; the adapter gets system messages through its own
		// `refreshSysData`.
		_dataSys=data;
		messageListAdapter.refreshSysData(_dataSys);
	}
	private void flushListShow(JSONArray data){
		// Replaces the list data as a whole instead of appending, so the list shows exactly the
		// rows of the latest reply.
		_data=data;
		messageListAdapter.refreshData(_data);
	}
	private void flushListShow(JSONObject data){
		try {
			_page_total=data.getInt("total");
			_pageSize=data.getInt("pageSize");
			//解析分页数据
			JSONArray rows=data.getJSONArray("rows");
			int length=rows.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject=rows.getJSONObject(i);
				_data.put(jsonObject);
			}
			messageListAdapter.refreshData(_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Posting through `mHandler` runs the reload on the Handler's thread 200 ms after the list
		// reports the pull.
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
		// Clearing `_data` and the adapter before the request empties the list while it loads.
		_page = 1;
		_data=new JSONArray();
		messageListAdapter.refreshData(_data);
		getUserMsgList();
	}
	private void loadMoreData(){
		// With `_page` at 1 and `_page_total` still 0, 1 < 0 is false, so only the indicators are
		// stopped and nothing is requested.
		if (_page < _page_total) {
			_page += 1;
			getUserMsgList();
		} else {
			onLoad();
		}		
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the moment of this stop as the last refresh time, in the device locale's format.
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Menu choices return `guideTo` 5, 8 or 6 with `RESULT_OK` and finish, leaving navigation to
	 * whatever started this screen; `onM2` does nothing.
	 */
	@Override
	public void onM1(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 5);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onM2(Menu_Fragment menu_fragment) {
	}

	@Override
	public void onM3(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 8);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onM4(Menu_Fragment menu_fragment) {
		Intent data=new Intent();
		data.putExtra("guideTo", 6);
		setResult(RESULT_OK,data);
		finish();
	}
	
	/**
	 * Request codes that `onActivityResult` uses to tell which child screen returned.
	 */
	private static final int RequestCode_to_MessageActivity=101;
	private static final int RequestCode_to_AddMessageActivity=102;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Returning from a message view reloads the list whatever the result code; returning from
		// an add reloads only on `RESULT_OK`.
		case RequestCode_to_MessageActivity:
			refreshData();
			break;
		case RequestCode_to_AddMessageActivity:
			if (resultCode == RESULT_OK) {
				refreshData();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back must be pressed twice within 2000 ms to finish. A first press at time t shows
			// the hint and stores t; a second at t+1500 gives 1500, which is not over 2000, so the
			// screen finishes. Since `exitTime` starts at 0, the first press always shows the
			// hint.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ShowUtils.showToast(MessageListActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			// Keys other than back get the default handling; a back press is consumed, because
			// `ret` stays true.
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
