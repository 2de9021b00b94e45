/*
 * Lists the current user's subsidiary companies in a pull-to-refresh list, with an empty-state
 * layout when there are none. onCreate builds the views, reads the user info and calls
 * refreshData, which resets _page and _data and sends one request carrying only the userId. The
 * reply reaches mHandler under the code in _what. A status of 200 passes its "data" array to
 * flushListShow, which replaces _data and the adapter's array with it when the array is not empty.
 * Each reply or failure, and a load-more with no further page, ends in onLoad, which closes the
 * list's indicators.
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

/**
 * @ClassName: ChildCompanyListActivity
 * @Description: 子公司列表
 */
public class ChildCompanyListActivity extends Activity implements XListView.IXListViewListener {
	private ChildCompanyListAdapter childCompanyAdapter = null;
	private JSONArray _data = new JSONArray();
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
	private static final int Handler_Message_getChildCom_ok = 201;
	public int _what = Handler_Message_getChildCom_ok;

	public static final int RequestCode_to_ChildCompanyActivity = 101;
	public static final int RequestCode_to_ShowChildCompanyActivity = 102;

	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;

	/**
	 * Set in onCreate before the first request; getChildCom reads "userId" from it, so it has to
	 * be set before refreshData runs.
	 */
	private JSONObject userInfo;// 我的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.child_company_list);

		initView();

		// Must come after initView and before refreshData, since getChildCom needs it.
		userInfo = InfoKeeper.getUserInfo();

		refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.child_company_list_top);
		topView.setTitle(getResources().getString(R.string.child_company));

		// Uses topView, so it runs only after topView has been found.
		nullMode();
		bodyLinearLayout = (LinearLayout) findViewById(R.id.child_company_list_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.child_company_list_null);

		listView = (XListView) findViewById(R.id.child_company_list_body_list);
		// Load-more starts off; the request has no page parameter, and the reply replaces the
		// whole list.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position - 1;
			}
		});
		childCompanyAdapter = new ChildCompanyListAdapter(this, _data);
		listView.setAdapter(childCompanyAdapter);
	}

	private void nullMode() {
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

	private void refreshData() {
		_page = 1;
		_data = new JSONArray();
		getChildCom();
	}

	/**
	 * Requests another page only while _page is below _page_total, which starts at 0; otherwise it
	 * just closes the indicators.
	 */
	private void loadMoreData() {
		if (_page < _page_total) {
			_page++;
			getChildCom();
		} else {
			onLoad();
		}
	}

	private void getChildCom() {
		try {
			RequestParams params = new RequestParams();
			// If userInfo lacks "userId", the exception is printed and no request is sent.
			String pdcUserId = userInfo.getString("userId");
			params.put("userId", pdcUserId);

			// Called before the new get, so earlier requests for the base context go through
			// HttpUtil.cancelRequests first.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getChildCom_ok;
			HttpUtil.get(ConfigInfo.method_querySubsidiaryCompanyList, params,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONArray data) {
		// An empty array shows the empty view, and _data and the adapter keep the array they
		// already had.
		if (data.length() > 0) {
			nullLinearLayout.setVisibility(View.GONE);
			bodyLinearLayout.setVisibility(View.VISIBLE);
			_data = data;
			childCompanyAdapter.refreshData(_data);
		} else {
			bodyLinearLayout.setVisibility(View.GONE);
			nullLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int rtnCnt = rows.length();
				if (_page == 1 && _page_total > 1 && rtnCnt == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < rtnCnt; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				childCompanyAdapter.refreshData(_data);
			} else {
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both pull callbacks defer their work 200 ms through mHandler, so it runs on the main
		// thread.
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
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return under RequestCode_to_ChildCompanyActivity reloads the list.
		switch (requestCode) {
		case RequestCode_to_ChildCompanyActivity:
			if (resultCode == RESULT_OK) {
				refreshData();
			}
			break;
		}
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			// Logs the raw reply to standard output before forwarding it to mHandler as a message.
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(ChildCompanyListActivity.this, getResources().getString(R.string.connect_failed));
			// No page counter is touched here, since requests do not carry one.
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getChildCom_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int err = resObj.getInt("status");
					// Here "data" must be an array; any other shape throws JSONException, which is
					// printed.
					if (err == 200) {
						JSONArray data = resObj.getJSONArray("data");
						flushListShow(data);
					} else {
						ShowUtils.showErr(ChildCompanyListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try so the indicators close even when the reply fails to parse.
				onLoad();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
