/*
 * Shows a list of carrier companies fetched from the server and lets the user pick one or several,
 * returning the picked rows to the caller as JSON in the "info" extra. onCreate reads the launch
 * extras, initView wires the list to ChooseCarrierAdapter, and refreshData clears the list and
 * calls getComs. The HTTP callback hands the response text to mHandler, whose handleMessage parses
 * it and calls flushListShow to store the rows and preselect entries. The boolean array _select is
 * shared by reference with the adapter, so item clicks edit it in place and then ask the adapter
 * to redraw.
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

public class ChooseCarrierActivity extends Activity implements XListView.IXListViewListener{
	private static final int RequestCode_to_AddDriverActivity = 101;
	/**
	 * Sent unchanged as the cargoSourceType query parameter; null when the launch intent has no
	 * extras.
	 */
	private String _cargoSourceType;
	/**
	 * One flag per row of _data, index-aligned with it; null until the first non-empty response
	 * arrives, and the same array object the adapter reads.
	 */
	private boolean[] _select;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private TopView topView;
	private XListView listView;
	private ChooseCarrierAdapter chooseComAdapter;
	private JSONObject userInfo;
	private JSONArray _data = new JSONArray();//列表数据
	/**
	 * _page starts at 1 and is reset by refreshData; _page_total and _pageSize are set only by
	 * flushListShow(JSONObject).
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
	/**
	 * Preselection sources; at most one is set per launch because onCreate checks comInfo, then
	 * comId, then comIds, and flushListShow applies it once and then clears it.
	 */
	private JSONArray comInfo = null;
	private String _comId = null;
	private String _comIds = null;
	private boolean multi_select = true;//默认多选，false单选
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.choose_com);
		userInfo = InfoKeeper.getUserInfo();
		Bundle extras = getIntent().getExtras();
		_cargoSourceType = extras!=null ? extras.getString("cargoSourceType") : null;
		if(extras!=null&&extras.containsKey("multiSelect")) {
		    multi_select = extras.getBoolean("multiSelect");
		}
		// Only the first present key among comInfo, comId and comIds is read; if comInfo fails to
		// parse it stays null and no rows are preselected.
		if(extras!=null&&extras.containsKey("comInfo")) {
		    String comInfoStr = extras.getString("comInfo");
		    try {
		    	comInfo = new JSONArray(comInfoStr);
		    } catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(extras!=null&&extras.containsKey("comId")) {
		    _comId = extras.getString("comId");
		}else if(extras!=null&&extras.containsKey("comIds")) {
		    _comIds = extras.getString("comIds");
		}
		// initView must run before refreshData, which calls into the chooseComAdapter created
		// there.
		initView();
		refreshData();
	}
	private void initView()
	{
		topView=(TopView)findViewById(R.id.choose_com_top);
		topView.setTitle(getResources().getString(R.string.choose_com));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bodyLinearLayout=(LinearLayout) findViewById(R.id.choose_com_body);
		nullLinearLayout=(LinearLayout) findViewById(R.id.choose_com_null);
		listView=(XListView) findViewById(R.id.choose_com_body_list);
		// Both pull gestures start off; only flushListShow(JSONObject) can turn load-more back on.
		listView.setPullLoadEnable(false);//上拉加载更多
		listView.setPullRefreshEnable(false);//下拉刷新
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions run one ahead of data indexes, so a tap on position 3 toggles
				// _select[2].
				int pos=position-1;
				// In single-select mode every flag is cleared first, so at most one row stays
				// selected, and tapping the selected row clears it.
				if(!multi_select) {
				    //单选
				    for(int i=0;i<_select.length;i++) _select[i]=false;
				}
				_select[pos]=!_select[pos];
				// The adapter already holds this same array; passing it again triggers the redraw.
				chooseComAdapter.setSelected(_select);
			}
		});
		chooseComAdapter=new ChooseCarrierAdapter(this, _data);
		listView.setAdapter(chooseComAdapter);
	}
	/**
	 * Collects the selected rows in list order. With multi_select the result is the array text,
	 * otherwise it is the text of the first selected object; with nothing selected a toast is
	 * shown and the screen stays open.
	 */
	public void ok_click(View v) {
		JSONArray infoArr = new JSONArray();
		try {
			// _select is null when no data has arrived, so the loop is skipped and the toast
			// branch runs.
			for(int i=0;_select!=null&&i<_select.length;i++) {
				if(_select[i]) {
					infoArr.put(_data.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(infoArr.length()>0){
			Intent data = new Intent();
			if(multi_select) {
			    data.putExtra("info", infoArr.toString());
			} else {
			    try {
					data.putExtra("info", infoArr.getJSONObject(0).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			setResult(RESULT_OK, data);
			finish();
		} else {
			ShowUtils.showToast(this, "您还未选择任何承运公司！");
		}
	}
	/**
	 * Starts over from page 1, with an empty list shown before the request goes out.
	 */
	private void refreshData(){
		_page=1;
		_data = new JSONArray();
		chooseComAdapter.refreshData(_data);
		getComs();
	}
	/**
	 * With _page 2 and _page_total 3 this requests again with _page 3; once _page reaches
	 * _page_total it only stops the list animations.
	 */
	private void loadMoreData(){
		if(_page<_page_total){
			_page++;
			getComs();
		} else {
			onLoad();
		}
	}
	/**
	 * Sends the user id from the saved user info and the cargo source type; if userInfo has no
	 * userId, the JSONException is printed and no request is made.
	 */
	private void getComs(){
		try {
			RequestParams params = new RequestParams();
			String	pdcUserId=userInfo.getString("userId");
			params.put("pdcUserId", pdcUserId);//用户id
			params.put("cargoSourceType", _cargoSourceType);
			HttpUtil.cancelRequests(getBaseContext());
			// _what tags the message that the response callback posts, so handleMessage knows
			// which branch to take.
			_what = Handler_Message_getComs_ok;
			HttpUtil.get(ConfigInfo.method_queryTranCompanyList, params, asyncHttpResponseHandler);
	}catch (JSONException e) {
		e.printStackTrace();
	}
}
	private static final int Handler_Message_getComs_ok = 201;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message msg = mHandler.obtainMessage();
			msg.what = _what;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(ChooseCarrierActivity.this,getResources().getString(R.string.connect_failed));
			onLoad();
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A status of 200 means the data array is shown; any other status goes to
			// ShowUtils.showErr. onLoad runs after the try block, so the list animations stop even
			// when parsing fails.
			switch (msg.what) {
			case Handler_Message_getComs_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					if (resObj.getInt("status") == 200) {
						JSONArray data = resObj.getJSONArray("data");
						flushListShow(data);
					} else {
						ShowUtils.showErr(ChooseCarrierActivity.this, resObj);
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
	public int _what = Handler_Message_getComs_ok;
	/**
	 * Replaces the whole list with the response rows. For a non-empty array it builds fresh
	 * all-false flags, marks the rows whose id matches the preselection, and hands both to the
	 * adapter. An empty array shows the empty view and leaves _select as it was.
	 */
	private void flushListShow(JSONArray data){
		_data = data;
			int length = _data.length();
			if(length!=0){
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				_select = new boolean[length];
				for(int i=0;i<length;i++) _select[i]=false;
				try {
				        // comInfo entries are matched to rows by id string; for example, comInfo
				        // ids 7 and 9 against rows with ids 3, 7 and 9 set flags 1 and 2.
				        if(comInfo!=null) {
				            for(int i=0;i<comInfo.length();i++) {
    				                String id1 = comInfo.getJSONObject(i).getString("id");
    				                for(int j=0;j<length;j++) {
    				                    String id2 = _data.getJSONObject(j).getString("id");
    				                    if(id2.equals(id1)) {
    				                        _select[j]=true;
    				                        break;
    				                    }
    				                }
    				            }
				        	// Clearing the source makes the preselection apply to the first load
				        	// only, so a later refreshData does not reselect these rows.
				        	comInfo = null;
				        } else if(_comId!=null) {
				            for(int j=0;j<length;j++) {
				                String id2 = _data.getJSONObject(j).getString("id");
				                if(id2.equals(_comId)) {
				                    _select[j]=true;
				                    break;
				                }
				            }
				            _comId = null;
				        } else if(_comIds!=null) {
				            // comIds is a comma-separated id list; "4,8" against rows with ids 8
				            // and 5 marks only index 0.
				            String[] arr = _comIds.split(",");
				            for(int j=0;j<length;j++) {
				                String id2 = _data.getJSONObject(j).getString("id");
				                for(int i=0;i<arr.length;i++) {
				                    if(id2.equals(arr[i])) {
				                        _select[j]=true;
				                        break;
				                    }
				                }
				            }
				            _comIds = null;
				        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				chooseComAdapter.refreshData(_data,_select);
			}else{
				bodyLinearLayout.setVisibility(View.GONE);

				nullLinearLayout.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * Handles a paged response holding total, pageSize and rows, appending the rows to _data
	 * rather than replacing it. _page_total is compared with _page as a page count.
	 */
	private void flushListShow(JSONObject data){
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if(_page_total!=0){
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// Load-more is turned on after a full first page when more pages exist, for
				// example _page 1, total 3, pageSize 10 and 10 rows; it is turned off once _page
				// reaches the total.
				if(_page==1&&_page_total>1&&length==_pageSize){
					listView.setPullLoadEnable(true);//上拉加载更多
				} else if(_page>=_page_total){
					listView.setPullLoadEnable(false);//上拉加载更多
				}
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				chooseComAdapter.refreshData(_data);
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
		// Posts to mHandler after 200 ms, so the reload runs on the handler's thread rather than
		// inside the list callback.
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
	 * Ends both pull animations and stamps the header with the current time in the device locale;
	 * it runs after every response, on failure, and when no further page is left.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return for RequestCode_to_AddDriverActivity reloads the list; other
		// results are ignored.
		switch (requestCode) {
		case RequestCode_to_AddDriverActivity:
			if(resultCode==RESULT_OK){
				refreshData();
			}
			break;
		default:break;
		}
	}
}
