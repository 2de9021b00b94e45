/*
 * Shows the user's trucks for one of three review-status tabs, fetched page by page from the
 * server into a pull-to-refresh list. The user record read from InfoKeeper at startup supplies the
 * userId sent with each request. Every fetch goes through getTrucks, and the HTTP callback passes
 * the response body as a Message to mHandler. mHandler parses it, appends the rows via
 * flushListShow and then stops the list's refresh or load-more animation. A refresh resets to page
 * 1 with an empty array, while load-more moves to the next page only when pages remain.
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
import android.widget.Button;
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

public class MyTruckActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * These request codes let onActivityResult tell which screen returned; for both, a RESULT_OK
	 * reloads the list.
	 */
	public static final int RequestCode_to_AddTruckActivity = 101;
	public static final int RequestCode_to_ShowTruckActivity = 102;
	private TopView topView;
	private LinearLayout bodyLinearLayout, nullLinearLayout;
	private TextView toTextView, okTextView, noTextView;
	private View toView, okView, noView;
	private Button addButton;
	private XListView listView;
	private MyTruckAdapter myTruckAdapter = null;
	/**
	 * Rows gathered across pages, replaced by a new array on every refresh and handed to the
	 * adapter by reference, so the click handler and the adapter read the same rows.
	 */
	private JSONArray _data = new JSONArray();
	/**
	 * Sent as checkStatus: no_click sets 0, ok_click sets 1 and to_click sets 2; the screen starts
	 * on 2.
	 */
	private int currentType = 2;// 当前选中的审核状态标签

	private int _page = 1;// 当前页
	/**
	 * Taken from the response's total field and compared with _page to decide whether more pages
	 * remain.
	 */
	private int _page_total = 0;// 总页数
	private int _pageSize = 10;// 默认每页数量

	private static final int Handler_Message_getTrucks_ok = 201;// 获取车辆列表成功
	/**
	 * Copied into each outgoing Message so handleMessage can route the response.
	 */
	public int _what = Handler_Message_getTrucks_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_truck);

		// Must run before refreshTrucks, which uses the adapter and list created here.
		initView();

		// userInfo has to be set before the first fetch, because getTrucks reads its userId.
		String data = InfoKeeper.getData("UserInfo");
		try {
			userInfo = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		refreshTrucks();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_truck_top);
		addButton = (Button) findViewById(R.id.my_truck_add);

		topView.setTitle(getResources().getString(R.string.my_truck));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTruckActivity.this.setResult(RESULT_CANCELED);
				MyTruckActivity.this.finish();
			}
		});

		bodyLinearLayout = (LinearLayout) findViewById(R.id.my_truck_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_truck_null);
		toTextView = (TextView) findViewById(R.id.my_truck_tab_to_txt);
		okTextView = (TextView) findViewById(R.id.my_truck_tab_ok_txt);
		noTextView = (TextView) findViewById(R.id.my_truck_tab_no_txt);
		toView = (View) findViewById(R.id.my_truck_tab_to_bottom);
		okView = (View) findViewById(R.id.my_truck_tab_ok_bottom);
		noView = (View) findViewById(R.id.my_truck_tab_no_bottom);
		listView = (XListView) findViewById(R.id.my_truck_body_list);

		// Load-more stays off until flushListShow sees a full first page with more pages after it.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(MyTruckActivity.this, AddTruckActivity.class);
					intent.putExtra("opType", "show");// 查看车辆信息
					// 列表第一项为下拉刷新头部
					JSONObject jsonObject = _data.getJSONObject(position - 1);
					String truckId = jsonObject.getString("id");
					intent.putExtra("truckId", truckId);
					int state = jsonObject.getInt("checkStatus");
					intent.putExtra("state", state);
					startActivityForResult(intent, RequestCode_to_ShowTruckActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		myTruckAdapter = new MyTruckAdapter(this, _data);
		listView.setAdapter(myTruckAdapter);

	}

	public void add_click(View view) {
		Intent intent = new Intent(this, AddTruckActivity.class);
		startActivityForResult(intent, RequestCode_to_AddTruckActivity);
	}

	/**
	 * Each tab handler ignores a click on the tab already selected, so no repeat fetch starts;
	 * otherwise flushTop restyles the tabs and reloads.
	 */
	public void no_click(View view) {
		if (currentType != 0) {
			currentType = 0;
			flushTop();
		}
	}

	public void to_click(View view) {
		if (currentType != 2) {
			currentType = 2;
			flushTop();
		}
	}

	public void ok_click(View view) {
		if (currentType != 1) {
			currentType = 1;
			flushTop();
		}
	}

	/**
	 * Highlights the selected tab's text and shows its underline, greys and hides the other two,
	 * then reloads page 1 for the new status.
	 */
	private void flushTop() {
		Resources resources = getResources();
		int color_normal = resources.getColor(R.color.txtcolor_normal);
		int color_orange = resources.getColor(R.color.nick_main);
		if (currentType == 1) {
			toTextView.setTextColor(color_normal);
			noTextView.setTextColor(color_normal);
			okTextView.setTextColor(color_orange);
			toView.setVisibility(View.GONE);
			noView.setVisibility(View.GONE);
			okView.setVisibility(View.VISIBLE);
		} else if (currentType == 0) {
			toTextView.setTextColor(color_normal);
			okTextView.setTextColor(color_normal);
			noTextView.setTextColor(color_orange);
			toView.setVisibility(View.GONE);
			okView.setVisibility(View.GONE);
			noView.setVisibility(View.VISIBLE);
		} else if (currentType == 2) {
			noTextView.setTextColor(color_normal);
			okTextView.setTextColor(color_normal);
			toTextView.setTextColor(color_orange);
			noView.setVisibility(View.GONE);
			okView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

		refreshTrucks();
	}

	@Override
	public void onRefresh() {
		// Both pull actions run their work through mHandler after 200 ms, on the UI thread that
		// created the handler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTrucks();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreTrucks();
			}
		}, 200);
	}

	/**
	 * Pushes a fresh empty array to the adapter so the previous tab's rows vanish at once, and
	 * turns load-more off until the new first page arrives.
	 */
	private void refreshTrucks() {
		_page = 1;
		_data = new JSONArray();
		myTruckAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getTrucks();
	}

	private void loadMoreTrucks() {
		// Example: with _page 2 and _page_total 3, page 3 is requested; with _page 3, only the
		// loading indicator is stopped.
		if (_page < _page_total) {
			_page += 1;
			getTrucks();
		} else {
			onLoad();
		}
	}

	/**
	 * Called after every response or failure to end whichever pull animation is running and to
	 * stamp the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	private JSONObject userInfo;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getTrucks_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					// A non-200 status undoes the page increment from loadMoreTrucks, so the next
					// load-more asks for the same page again, then shows the server's error.
					if (resObj.getInt("status") == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(MyTruckActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a parse error, so the list leaves its loading state either way.
				onLoad();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getTrucks() {
		try {
			RequestParams params = new RequestParams();
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			// Sent as decimal strings; for example, the second page of tab 2 sends checkStatus 2
			// and page 2.
			params.put("checkStatus", "" + currentType);
			params.put("page", "" + _page);

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getTrucks_ok;
			HttpUtil.get(ConfigInfo.method_getTrucks, params,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, passes the raw body to mHandler so parsing and view updates happen in
	 * handleMessage. On network failure, shows a toast, rolls back any load-more page increment
	 * and stops the list animation directly.
	 */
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
			ShowUtils.showToast(MyTruckActivity.this, getResources().getString(R.string.connect_failed));
			if (_page > 1) _page--;
			onLoad();
		}
	};

	private void flushListShow(JSONObject data) {
		try {
			// total is used as a page count: it is compared with _page, not with a number of rows.
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			// A total of zero swaps the list for the empty-state layout.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// Load-more is turned on only after a full first page with more pages to come,
				// e.g. page 1 of 3 with 10 rows and pageSize 10. It is turned off once _page
				// reaches _page_total and left as it is otherwise.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				// Rows are appended, so _data holds every page loaded since the last refresh.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				myTruckAdapter.refreshData(_data);
			} else {
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}

			// The add button's visibility is set after every successful response, whether or not
			// any rows came back.
			int userType = userInfo.getInt("userType");
			if (userType == 6 || userType == 7) {
				// 这两类用户不允许添加车辆
				addButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For either request code, RESULT_OK reloads page 1 of the current tab; any other result
		// leaves the list as it is.
		switch (requestCode) {
		case RequestCode_to_AddTruckActivity:
			if (resultCode == RESULT_OK) {
				refreshTrucks();
			}
			break;
		case RequestCode_to_ShowTruckActivity:
			if (resultCode == RESULT_OK) {
				refreshTrucks();
			}
			break;
		default:
			break;
		}
	}
}
