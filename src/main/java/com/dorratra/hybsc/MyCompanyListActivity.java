/*
 * Shows the user's companies in a paged pull-to-refresh list and lets the user delete several of
 * them at once. mycompanyList sends a GET for one page; the shared HTTP handler tags the body with
 * _what and passes it to mHandler, and flushListShow appends the rows to _data and rebinds the
 * adapter. The title bar switches between a browse state (closeDeleteMode) and a delete state
 * (toDeleteMode). In the delete state, taps toggle entries in _selected, which is indexed like
 * _data, and mycompanyDel sends the chosen ids, then reloads from page 1 once the delete succeeds.
 * The add button opens MyCompanyActivity and reloads when it returns RESULT_OK.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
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
import nick.common.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyListActivity extends Activity implements
		IXListViewListener {
	/**
	 * Message tags for list and delete responses; _what picks one of them before each request.
	 */
	private static final int Handler_Message_mycompanyList_ok = 201;
	private static final int Handler_Message_mycompanyDel_ok = 202;
	public static final int RequestCode_to_MyCompanyActivity = 101;
	public static final int RequestCode_to_ShowMyCompanyActivity = 102;
	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private Button addButton;
	private XListView listView;
	private MyCompanyListAdapter myCompanyAdapter = null;
	/**
	 * Rows accumulated across loaded pages; refreshData replaces it with a new empty array.
	 */
	private JSONArray _data = new JSONArray();
	/**
	 * One flag per row of _data at the same index; initSelected rebuilds it at its current size
	 * each time the mode changes.
	 */
	private boolean[] _selected;
	private JSONObject userInfo;
	private boolean _deleteMode = false;
	/**
	 * Comma-joined ids built by mycompanyDel and read later by the confirm button's listener.
	 */
	private String _companyIds;
	/**
	 * Current page, counted from 1; _page_total comes from the response's "total" field and is
	 * compared with _page as a page count.
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_company_list);
		
		userInfo = InfoKeeper.getUserInfo();

		initView();
		// initView must run first, since refreshData uses the adapter and list it creates.
		refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_company_list_top);
		topView.setTitle(getResources().getString(R.string.my_company));

		bodyLinearLayout = (LinearLayout) findViewById(R.id.my_company_list_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_company_list_null);
		addButton = (Button) findViewById(R.id.my_company_list_add);

		listView = (XListView) findViewById(R.id.my_company_list_body_list);
		// Load-more stays off until a response shows that more pages exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is shifted down by one so that the first data row maps to index 0 of
				// _selected; taps outside delete mode do nothing.
				int pos = position - 1;
				if (_deleteMode) {
					_selected[pos] = !_selected[pos];
					myCompanyAdapter.setSelected(_selected);
				}
			}
		});
		myCompanyAdapter = new MyCompanyListAdapter(this, _data);
		listView.setAdapter(myCompanyAdapter);
		
		// The title bar starts in the empty-list state until the first response arrives.
		nullMode();
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		// Java already fills a new boolean array with false; the loop only makes the reset
		// explicit.
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	/**
	 * Empty-list state: back returns RESULT_CANCELED, and the right button is blank, so delete
	 * mode cannot be entered.
	 */
	private void nullMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		topView.setRightShow("");
		addButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Browse state: a delete icon on the right enters delete mode; pull-refresh is on, and
	 * load-more is on only while pages remain (page 1 of 3 turns it on), and selections are
	 * cleared.
	 */
	private void closeDeleteMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		topView.setRightShow(R.drawable.delete);
		topView.setRightDot(false);
		topView.setRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_deleteMode) {
					toDeleteMode();
				}
			}
		});
		listView.setPullRefreshEnable(true);
		if (_page < _page_total) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		initSelected();
		myCompanyAdapter.setDeleteMode(false);
		addButton.setVisibility(View.VISIBLE);
		_deleteMode = false;
	}

	/**
	 * Delete state: "cancel" goes back to browsing and "confirm" runs mycompanyDel. Both pull
	 * gestures are turned off so that no page load changes _data while _selected is indexed
	 * against it.
	 */
	private void toDeleteMode() {
		topView.setLeftShow("取消");
		topView.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDeleteMode();
			}
		});
		topView.setRightShow("确认");
		topView.setRightDot(false);
		topView.setRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mycompanyDel();
			}
		});
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		initSelected();
		myCompanyAdapter.setDeleteMode(true);
		addButton.setVisibility(View.GONE);
		_deleteMode = true;
	}
	
	public void add_click(View view) {
		Intent intent = new Intent(this, MyCompanyActivity.class);
		startActivityForResult(intent, RequestCode_to_MyCompanyActivity);
	}

	/**
	 * Resets to page 1 and empties the adapter before the request, so a reload starts from a blank
	 * list.
	 */
	private void refreshData() {
		_page = 1;
		_data = new JSONArray();
		myCompanyAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		mycompanyList();
	}

	/**
	 * When no page remains, this only stops the loading indicator.
	 */
	private void loadMoreData() {
		if(_page < _page_total) {
			_page = _page + 1;
			mycompanyList();
		} else {
			onLoad();
		}
	}
	private void mycompanyList(){
		
		try {
			RequestParams params = new RequestParams();
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			params.put("page", "" + _page);
			// Pending requests are cancelled, and _what is set before the GET, so that the
			// response is read as a list page.
			HttpUtil.cancelRequests(this.getBaseContext());
			_what = Handler_Message_mycompanyList_ok;
			HttpUtil.get(ConfigInfo.method_mycompanyList, params,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the ids of the selected rows, then drops the trailing comma: with ids 7 and 9
	 * selected, "7,9," becomes "7,9". With nothing selected it only shows a toast. On confirm it
	 * sends the request and returns to browse mode without waiting for the reply.
	 */
	private void mycompanyDel(){
		_companyIds = "";
		try {
			for (int i = 0; i < _data.length(); i++) {
				if(_selected[i]){
					String id = _data.getJSONObject(i).getString("id");
					_companyIds = _companyIds + id +",";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		if("".equals(_companyIds)){
			ShowUtils.showToast(this,"您还未选中任何公司！");
		}else{
			_companyIds = _companyIds.substring(0, _companyIds.length() - 1);
			String show = "您确定要删除选中的公司？";
			AlertDialog dialogIn = new AlertDialog.Builder(this).setTitle("删除提醒")
					.setMessage(show)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							RequestParams params = new RequestParams();
							params.put("ids", _companyIds);
							HttpUtil.cancelRequests(getBaseContext());
							_what = Handler_Message_mycompanyDel_ok;
							HttpUtil.get(ConfigInfo.method_mycompanyDel,params,
									asyncHttpResponseHandler);
							closeDeleteMode();
							dialog.dismiss();
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).create();
			dialogIn.show();
		}
	}
	
	
	
	/**
	 * A total of 0 shows the empty layout. Otherwise it switches to browse mode and appends the
	 * rows. On page 1, load-more turns on when more pages exist and a full page came back: total
	 * 3, pageSize 10, 10 rows turns it on. Load-more turns off once _page reaches the total.
	 */
	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if(_page_total == 0){
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
				nullMode();
			} else {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				closeDeleteMode();
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				if((_page == 1 && _page_total > 1 && length == _pageSize)){
					listView.setPullLoadEnable(true);
				} else if(_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				myCompanyAdapter.refreshData(_data);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared tag for the request in flight; each request method sets it just before sending.
	 */
	public int _what = Handler_Message_mycompanyList_ok;

	// HANDLER ASYNC_HTTP
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(MyCompanyListActivity.this,
					getResources().getString(R.string.connect_failed));
			// When a list request for a later page fails, _page steps back so that the next
			// load-more asks for the same page again; onLoad stops both indicators.
			if (_what == Handler_Message_mycompanyList_ok && _page > 1) _page--;
			onLoad();
		}
	};

	// HANDLER MESSAGE
	@SuppressLint("HandlerLeak") private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj;
			switch (msg.what) {
			case Handler_Message_mycompanyList_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");

					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// Same page rollback as in the failure callback, so an error status does
						// not skip a page.
						if (_page > 1) _page--;
						ShowUtils.showErr(MyCompanyListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Indicators are stopped after every list response, even when parsing fails.
				onLoad();
				break;
			case Handler_Message_mycompanyDel_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");

					if (status == 200) {
						// A successful delete reloads the list from page 1.
						refreshData();
					} else {
						ShowUtils.showErr(MyCompanyListActivity.this, resObj);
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
		// Both pull callbacks wait 200 ms on mHandler before loading.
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
	 * Stops both pull indicators and stamps the current local time as the last refresh.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_MyCompanyActivity:
			// Reloads only when MyCompanyActivity reports that a company was saved.
			if(resultCode == RESULT_OK){
				refreshData();
			}
			break;
		default:
			break;
		}
	}
}
