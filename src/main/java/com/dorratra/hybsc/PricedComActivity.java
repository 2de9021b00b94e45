/*
 * Shows the transport companies' quotes for one cargo source and lets the user pick one of them.
 * onCreate reads the cargo JSON from the intent and fetches the quote list. It then builds the
 * list with an adapter whose choose buttons call back into choose_com, and confirming there sends
 * the selection request. Both requests share one response handler: _what is set just before each
 * request, tags the reply, and mHandler dispatches it on the main thread. A successful selection
 * clears canOrder and reloads the list so the rows switch to showing the chosen quote.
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

public class PricedComActivity extends Activity implements XListView.IXListViewListener {
	public static final int RequestCode_to_OrderingActivity = 101;
	public static final int RequestCode_to_IdentityShowActivity = 102;
	public static final int RequestCode_to_PricedPeopleShowActivity = 105;

	private static final int Handler_Message_queryQuoteRecordList_ok = 201;
	private static final int Handler_Message_updateQuoteRecord_ok = 202;

	/**
	 * Parsed from the "goodsInfo" extra in onCreate; supplies the cargo id used by both requests.
	 */
	public JSONObject goodsInfo;
	private TopView topView;
	private XListView listView;
	private LinearLayout nullLinearLayout;
	private PricedComAdapter pricedComAdapter = null;
	private JSONArray _data = new JSONArray();
	private JSONObject userInfo = null;
	/**
	 * Becomes false when the cargo arrives with a non-zero isOrdered or a selection succeeds; the
	 * adapter hides its choose buttons while this is false.
	 */
	private boolean canOrder = true;
	private String id;

	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.priced_people);
		userInfo = InfoKeeper.getUserInfo();
		String goodsInfoJson = getIntent().getExtras().getString("goodsInfo");
		try {
			goodsInfo = new JSONObject(goodsInfoJson);
			id = goodsInfo.getString("id");
			// canOrder must be settled here, before initView, because the adapter takes its
			// starting value from it.
			int isOrdered = goodsInfo.getInt("isOrdered");
			if (isOrdered != 0) {
				canOrder = false;
			}
			// The reply is queued to mHandler and handled after onCreate returns, so initView's
			// views exist by then. A JSON error skips the fetch but still builds the views.
			getPricedCom();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		topView = (TopView) this.findViewById(R.id.priced_people_top);
		topView.setTitle(getResources().getString(R.string.priced_people));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		nullLinearLayout = (LinearLayout) findViewById(R.id.priced_people_null);
		listView = (XListView) findViewById(R.id.priced_people_list);
		// Only pull-to-refresh is offered, because flushListShow replaces the list rather than
		// appending to it.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		// The adapter starts with the same (empty) _data array; flushListShow later passes it each
		// new array.
		pricedComAdapter = new PricedComAdapter(PricedComActivity.this,
				_data, canOrder);
		listView.setAdapter(pricedComAdapter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the ordering screen acts, by forwarding through to_order; every
		// other code or result is ignored.
		switch (requestCode) {
		case RequestCode_to_OrderingActivity:
			if (resultCode == RESULT_OK) {
				to_order();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes with RESULT_OK and a toOrder extra of true for the caller to read.
	 */
	public void to_order() {
		Intent data = new Intent();
		data.putExtra("toOrder", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void getPricedCom() {
		RequestParams params = new RequestParams();
		params.put("cargoSourceId", id);
		// Earlier requests are cancelled before _what is set, so the next success is dispatched as
		// a quote-list reply.
		HttpUtil.cancelRequests(this);
		_what = Handler_Message_queryQuoteRecordList_ok;
		HttpUtil.get(
				ConfigInfo.method_queryQuoteRecordList,
				params, asyncHttpResponseHandler);
	}

	/**
	 * Adapter position of the row picked in choose_com. It indexes _data directly, because adapter
	 * positions carry no list-header offset.
	 */
	private int _choosePosition;

	private void updateQuoteRecord() {
		try {
			RequestParams params = new RequestParams();
			// If any of these fields is missing, a JSONException is thrown before the request
			// starts, so nothing is sent.
			params.put("pdcUserId", userInfo.getString("userId"));
			params.put("cargoSourceId", id);
			String quoteUserId = _data.getJSONObject(_choosePosition).getString(
					"quoteUserId");
			params.put("tranUserId", quoteUserId);
			HttpUtil.cancelRequests(this);
			_what = Handler_Message_updateQuoteRecord_ok;
			HttpUtil.get(ConfigInfo.method_selectBiddingCargoSourceCreateOrder,
					params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			// A missing or non-boolean flag throws here and leaves the list and views unchanged.
			data.getBoolean("flag");
			JSONArray spQuoteRecordList = data.getJSONArray("spQuoteRecordList");
			int length = spQuoteRecordList.length();
			if (length == 0) {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			} else {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Replaces the whole list and passes canOrder along, so after a selection the rows
			// redraw without choose buttons.
			_data = spQuoteRecordList;
			pricedComAdapter.refreshData(_data, canOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);
			// Going through mHandler moves handling to the main thread; _what is read when the
			// reply arrives, not when the request was made.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			// A failure leaves the list as it was and only stops the refresh indicators.
			ShowUtils.showToast(PricedComActivity.this, getResources()
					.getString(R.string.connect_failed));
			onLoad();
		}
	};

	/**
	 * Message code for the pending request, shared between the two senders and
	 * asyncHttpResponseHandler.
	 */
	public int _what = Handler_Message_queryQuoteRecordList_ok;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_queryQuoteRecordList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					// Any status other than 200 is shown as an error and leaves the list
					// untouched.
					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						ShowUtils.showErr(PricedComActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
				break;
			case Handler_Message_updateQuoteRecord_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// canOrder is cleared before the reload, so the refreshed rows are drawn
						// read-only and mark the selected quote.
						canOrder = false;
						getPricedCom();
					} else {
						ShowUtils.showErr(PricedComActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not the reply parsed, so the indicators always stop.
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
		// Posted through mHandler so refreshData runs on the main thread after 200 ms.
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

	private void refreshData() {
		_page = 1;
		_data = new JSONArray();
		// The adapter is emptied before the fetch, so stale rows vanish at once.
		pricedComAdapter.refreshData(_data);
		getPricedCom();
	}

	private void loadMoreData() {
		// Fetches again only while _page is below _page_total; otherwise it just stops the
		// indicators.
		if (_page < _page_total) {
			_page++;
			getPricedCom();
		} else {
			onLoad();
		}
	}

	/**
	 * Stops the refresh and load-more indicators and updates the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	public void choose_com(int position) {
		// Stored first because updateQuoteRecord reads it when the positive button is pressed.
		// Cancel only closes the dialog, and nothing is sent.
		this._choosePosition = position;
		String show = "您确定要选择该运输公司？一旦下单，不能修改！";
		AlertDialog menuDialog = new AlertDialog.Builder(this)
				.setTitle("下单提醒")
				.setMessage(show)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateQuoteRecord();
								dialog.dismiss();
							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		menuDialog.show();
	}
}
