/*
 * Shows the current user's directional cargo postings in a pull-to-refresh list, fetched from the
 * server one page at a time. A query sends user id, page and source type; the shared response
 * handler posts the body to mHandler, which on status 200 appends the rows to goodsSource and
 * updates paging and the empty-state view. Refreshing resets the page and array before querying,
 * loading more advances the page, and failures step it back. Rows open a detail screen, the
 * publish button opens the posting screen, and the edit label reopens it in copy mode; an OK
 * result from any of these reloads the list.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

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

public class PublishDirectionalListActivity extends Activity implements
		XListView.IXListViewListener, Menu_Fragment.OnMenuListener {
	
	public static final int RequestCode_to_PublishDirectionalActivity=110;
	public static final int RequestCode_to_PricedPeopleActivity=111;
	public static final int RequestCode_to_PublishDirectionalShowActivity=112;
	
	private boolean _canOp = true;
	private TopView topView;
	private LinearLayout nullLinearLayout;
	private Button publish_Button;
	private PublishDirectionalAdapter publishDirectionalAdapter;
	/**
	 * Rows from every loaded page accumulate here; the adapter holds the same array object, and
	 * refreshData replaces it with a new one.
	 */
	private JSONArray goodsSource = new JSONArray();
	private XListView listView;
	private JSONObject userInfo;
	private int _page = 1;
	/**
	 * Taken from the response's "total" and compared with _page as a page count when deciding
	 * whether more can be loaded.
	 */
	private int _page_total = 0;
	/**
	 * Overwritten by the "pageSize" value of each response.
	 */
	private int _pageSize = 10;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (_canOp) {
				switch (v.getId()) {
				case R.id.publish_directional_list_body_ok:
					Intent intent = new Intent(PublishDirectionalListActivity.this,
							PublishDirectionalActivity.class);
					startActivityForResult(intent,
							RequestCode_to_PublishDirectionalActivity);
					break;

				default:
					break;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.publish_directional_list);
		
		// Read once; queryCargoSourceList takes the userId from it.
		userInfo = InfoKeeper.getUserInfo();
		initView();
		queryCargoSourceList();
	}

	private void initView() {
		Resources resources = getResources();
		topView = (TopView) findViewById(R.id.publish_directional_list_top);
		topView.setTitle(resources
				.getString(R.string.publish_directional_list), resources
				.getString(R.string.publish_bidding_list));
		topView.setTitle_1_OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		topView.setTitle_2_OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("guideTo", 7);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		Menu_Fragment menu_Fragment = (Menu_Fragment) getFragmentManager()
				.findFragmentById(R.id.publish_directional_list_menu_fragment);
		menu_Fragment.M_x_Show(1);

		nullLinearLayout = (LinearLayout) findViewById(R.id.publish_directional_list_body_null);
	
		publish_Button = (Button) findViewById(R.id.publish_directional_list_body_ok);
		publish_Button.setOnClickListener(myOnClickListener);

		listView = (XListView) findViewById(R.id.publish_directional_list_body_list);
		// 设置PullLoadEnable
		listView.setPullLoadEnable(false);
		// 设置可以刷新
		listView.setXListViewListener(PublishDirectionalListActivity.this);
		// The clicked position is shifted down by one before indexing goodsSource, and the bounds
		// check skips the adapter's extra trailing row: with 3 records, position 1 opens record 0,
		// and the shifted index 3 opens nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos=position-1;
				if (pos < goodsSource.length()) {
					try {
						Intent intent = new Intent(
								PublishDirectionalListActivity.this,
								PublishDirectionalShowActivity.class);
						intent.putExtra("goods", goodsSource.getJSONObject(pos)
								.toString());
						startActivityForResult(intent,
								RequestCode_to_PublishDirectionalShowActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		publishDirectionalAdapter = new PublishDirectionalAdapter(this,
				goodsSource);
		listView.setAdapter(publishDirectionalAdapter);

		// The empty-state view stays up until the first response reports a non-zero total.
		listView.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * The position comes straight from the adapter's edit listener, so it indexes goodsSource
	 * without any shift.
	 */
	public void publishGoods_edit(int position) {
        try {
			Intent intent = new Intent(this,
					PublishDirectionalActivity.class);
			intent.putExtra("opType", "copy");
			intent.putExtra("goods", goodsSource.getJSONObject(position)
					.toString());
			startActivityForResult(intent, RequestCode_to_PublishDirectionalActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void queryCargoSourceList() {
		try {
			RequestParams params = new RequestParams();
			// A missing userId throws JSONException here, and the catch means no request is sent.
			String pdcUserId = userInfo.getString("userId");
			params.put("pdcUserId", pdcUserId);
			params.put("page", _page + "");
			params.put("cargoSourceType", "0");// 指定货源
			// Cancels requests still pending for this context before sending the new one.
			HttpUtil.cancelRequests(getBaseContext());

			String url = ConfigInfo.method_queryCargoSourceList;
			// Tags the message that the shared response handler will post to mHandler.
			_what=Handler_Message_queryCargoSourceList_ok;
			HttpUtil.get(url, params, asyncHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// Load-more is enabled only after a full first page when there is more than one
				// page: total 3 with 10 rows of pageSize 10 enables it; it is turned off once
				// _page reaches the total.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					// 设置不可以加载更多
					listView.setPullLoadEnable(false);

				}
				// Appends rather than replaces, so pages build up in order; rows are not checked
				// for duplicates.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					goodsSource.put(jsonObject);
				}
				publishDirectionalAdapter.refreshData(goodsSource);
			} else {
				// A zero total shows the empty view but leaves the rows already in goodsSource as
				// they are.
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Deferred by 200 ms through mHandler, so the work runs on the handler's thread.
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
	 * Swapping in a new array and rebinding it clears the rows on screen at once; load-more stays
	 * off until the first response turns it back on.
	 */
	private void refreshData() {
		_page = 1;
		goodsSource = new JSONArray();
		publishDirectionalAdapter.refreshData(goodsSource);
		listView.setPullLoadEnable(false);
		queryCargoSourceList();
	}

	private void loadMoreData() {
		// At the last page no request is sent, and the footer is simply stopped.
		if (_page < _page_total) {
			_page++;
			queryCargoSourceList();
		} else {
			onLoad();
		}
	}

	/**
	 * Stops both indicators whichever gesture started the load, and stamps the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onM1(Menu_Fragment menu_Fragment) {

	}

	@Override
	public void onM2(Menu_Fragment menu_Fragment) {
		Intent data = new Intent();
		data.putExtra("guideTo", 4);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onM3(Menu_Fragment menu_Fragment) {
		Intent data = new Intent();
		data.putExtra("guideTo", 8);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onM4(Menu_Fragment menu_Fragment) {
		Intent data = new Intent();
		data.putExtra("guideTo", 6);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_PublishDirectionalShowActivity:
		case RequestCode_to_PublishDirectionalActivity:
			// Both screens trigger a reload from page 1 only on RESULT_OK; any other result leaves
			// the list unchanged.
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
			break;

		default:
			break;
		}
	}
	

	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		// The first back press shows a toast and records the time; a second press within 2000 ms
		// finishes. Either way the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) <= 2000) {
				finish();
			} else {
				ShowUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}
			exit = true;
		} else {
			exit = super.onKeyDown(keyCode, event);
		}
		return exit;
	}

		/**
		 * Read by onSuccess when it posts a message, so it decides which mHandler branch parses
		 * the response.
		 */
		public int _what=Handler_Message_queryCargoSourceList_ok;
		private static final int Handler_Message_queryCargoSourceList_ok = 201;
		private static final int Handler_Message_repealGoodsSource_ok = 202;
		/**
		 * Callbacks shared by every request; onSuccess hands the raw body to mHandler instead of
		 * parsing it in place.
		 */
		private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out
						.println("asyncHttpResponseHandler---->onSuccess---->"
								+ content);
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
				ShowUtils.showToast(PublishDirectionalListActivity.this, getResources().getString(R.string.connect_failed));
				// Undoes the page increment made by loadMoreData, so the next pull asks for the
				// same page again.
				if (_page > 1) _page--;
				onLoad();
			}
		};
		@SuppressLint("HandlerLeak")
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Handler_Message_queryCargoSourceList_ok:
					try {
						// A status other than 200 also rolls the page back and shows the server's
						// error.
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONObject data = resObj.getJSONObject("data");
							flushListShow(data);

						} else {
							if (_page > 1) _page--;
							ShowUtils.showErr(PublishDirectionalListActivity.this, resObj);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after success, error status or a parse failure alike, so the refresh
					// and load indicators always stop.
					onLoad();
					break;
				case Handler_Message_repealGoodsSource_ok:
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						// A 200 status reloads the list from page 1.
						if (status == 200) {
							refreshData();
						} else {
							ShowUtils.showErr(PublishDirectionalListActivity.this, resObj);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
				// Passes the message on to the base Handler after the switch has handled it.
				super.handleMessage(msg);
			}
		};
}
