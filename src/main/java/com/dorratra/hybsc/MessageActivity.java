/*
 * Shows a paged list of messages, either for one company passed as a JSON "comInfo" extra or,
 * without it, system messages. refreshData restarts at page 1 with an empty array, and
 * loadMoreData asks for the next page. Both go through getDetaileMsgList. Replies come back
 * through the response handler and mHandler into flushListShow, which appends the rows to _data
 * and tells the adapter. Every reply or failure ends in onLoad, which stops the list's refresh and
 * load-more indicators. In company mode an add button opens AddMessageActivity, and an OK result
 * reloads from the first page.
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

public class MessageActivity extends Activity implements XListView.IXListViewListener {
	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;

	private MessageAdapter messageAdapter = null;
	/**
	 * Holds the rows of every page loaded so far. refreshData replaces it with a new array and
	 * hands that array to the adapter, so appends in flushListShow are what the adapter shows.
	 */
	private JSONArray _data = new JSONArray();
	/**
	 * One-based page number. loadMoreData raises it before the request, and a failed or rejected
	 * reply lowers it again, so the next load-more asks for the same page.
	 */
	private int _page = 1;
	/**
	 * Taken from the reply's "total"; loadMoreData compares it with _page, and 0 switches to the
	 * empty layout.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;

	private JSONObject comInfo = null;
	private boolean isSys = false;

	private static final int Handler_Message_getDetaileMsgList_ok = 201;
	private static final int RequestCode_to_AddMessageActivity = 101;
	private static final int Handler_Message_getSysMsgList_ok = 202;
	/**
	 * Set just before each GET so the single response handler tags the reply for the matching
	 * case.
	 */
	public int _what = Handler_Message_getDetaileMsgList_ok;

	private JSONObject userInfo;

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(MessageActivity.this,
					getResources().getString(R.string.connect_failed));
			// Rolling back the page and calling onLoad keeps a failed load-more from skipping a
			// page or leaving the indicator spinning; for example, a failed page 3 returns _page
			// to 2.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 商户消息列表
			case Handler_Message_getDetaileMsgList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);

					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj
								.getJSONObject("data");

						flushListShow(data);
					} else {
						ShowUtils.showErr(MessageActivity.this, resObj);
						if (_page > 1) _page--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// onLoad runs after success, error status and parse failure alike, so the pull
				// indicators always stop once a reply arrives.
				onLoad();
				break;
			// 系统消息列表
			case Handler_Message_getSysMsgList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);

					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj
								.getJSONObject("data");

						flushListShow(data);
					} else {
						ShowUtils.showErr(MessageActivity.this, resObj);
						if (_page > 1) _page--;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.message);

		userInfo = InfoKeeper.getUserInfo();

		// 有商户信息时显示该商户的消息，否则显示系统消息
		Bundle extras = getIntent().getExtras();
		// The presence of the extra alone selects company mode. If its text fails to parse,
		// comInfo stays null while isSys stays false.
		if (extras != null && extras.containsKey("comInfo")) {
			isSys = false;
			String comInfoStr = extras.getString("comInfo");
			try {
				comInfo = new JSONObject(comInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isSys = true;
		}

		initView();
		refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.message_top);
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Only company mode gets the company name as the title and an add button, which passes
		// comInfo on as a string.
		if (isSys) {
			topView.setTitle("系统消息");
		} else {
			try {
				String title = comInfo.getString("transCompanyName");
				topView.setTitle(title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			topView.setRightShow("添加");
			topView.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MessageActivity.this,
							AddMessageActivity.class);
					intent.putExtra("comInfo", comInfo.toString());
					startActivityForResult(intent,
							RequestCode_to_AddMessageActivity);
				}
			});
		}

		bodyLinearLayout = (LinearLayout) findViewById(R.id.message_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.message_null);

		listView = (XListView) findViewById(R.id.message_body_list);
		// Pull-to-load starts off; flushListShow turns it on only when the first page is full and
		// more pages exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = position - 1;
			}
		});

		messageAdapter = new MessageAdapter(this, _data);
		listView.setAdapter(messageAdapter);
	}

	/**
	 * Both branches send userId and the current page; company mode also sends the company's
	 * transCompanyId as spTranCompnayId. _what is set to the case matching the endpoint. If a JSON
	 * field is missing, the exception is only printed and no request is sent.
	 */
	private void getDetaileMsgList() {
		if (isSys) {
			try {
				RequestParams params = new RequestParams();
				String userId = userInfo.getString("userId");

				params.put("userId", userId);
				params.put("page", "" + _page);

				HttpUtil.cancelRequests(this);
				_what = Handler_Message_getSysMsgList_ok;
				HttpUtil.get(ConfigInfo.method_getSysMsgList, params,
						asyncHttpResponseHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				RequestParams params = new RequestParams();
				String userId = userInfo.getString("userId");

				params.put("userId", userId);
				params.put("spTranCompnayId",
						comInfo.getString("transCompanyId"));
				params.put("page", "" + _page);

				HttpUtil.cancelRequests(this);
				_what = Handler_Message_getDetaileMsgList_ok;
				HttpUtil.get(ConfigInfo.method_getDetaileMsgList, params,
						asyncHttpResponseHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A total of 0 shows the empty layout; otherwise rows are appended. Pull-to-load is turned on
	 * when page 1 is full and total > 1. For example, 10 rows with pageSize 10 and total 3 enable
	 * it, while reaching page 3 of 3 disables it. Page 1 with total 1 matches neither branch and
	 * stays disabled from refreshData.
	 */
	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();

				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				messageAdapter.refreshData(_data);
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
		// The 200 ms delay runs the reload later on the main thread through mHandler instead of
		// inside the list's callback.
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
	 * Order matters: page and array are reset and the adapter is given the empty array before the
	 * request, so old rows disappear at once and new rows append to a fresh list.
	 */
	private void refreshData() {
		_page = 1;
		_data = new JSONArray();
		messageAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getDetaileMsgList();
	}

	/**
	 * On the last page no request is sent; onLoad only stops the indicator.
	 */
	private void loadMoreData() {
		if (_page < _page_total) {
			_page++;
			getDetaileMsgList();
		} else {
			onLoad();
		}
	}

	/**
	 * Stops both indicators and stamps the current local time as the last refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from AddMessageActivity triggers a full reload from page 1; other
		// request codes and results are ignored.
		switch (requestCode) {
		case RequestCode_to_AddMessageActivity:
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
			break;

		default:
			break;
		}

	}
}
