/*
 * Shows the user's saved cargo names as a paged pull-to-refresh list, opens MyGoodsNameActivity to
 * add one and deletes selected rows in bulk. Every request goes through one shared response
 * handler; _what records which request is in flight, and mHandler either appends a page through
 * flushListShow or reloads after a delete. _data accumulates rows across pages, and _selected
 * holds one flag per row by index, rebuilt all-false on each mode switch. The title bar's buttons
 * are rewired for three states: an empty list with only a back button, a normal list with a delete
 * icon, and delete mode with cancel and confirm.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsNameListActivity extends Activity implements
		XListView.IXListViewListener {
	/**
	 * Both codes are stored in _what before a request and switched on in mHandler.
	 */
	private final static int Handler_Message_getGoodsNames_ok = 201;
	private final static int Handler_Message_delGoodsName_ok = 202;
	public final static int RequestCode_to_MyGoodsNameActivity = 101;
	public final static int RequestCode_to_ShowGoodsNameActivity = 102;

	private TopView topView;
	private LinearLayout nullLinearLayout;
	private LinearLayout bodyLinearLayout;
	private Button addButton;
	private XListView listView;

	private MyGoodsNameListAdapter myGoodsNameListAdapter = null;
	/**
	 * Replaced by a new array on each refresh and handed to the adapter again.
	 */
	private JSONArray _data = new JSONArray();
	private boolean[] _selected;
	private boolean _deleteMode = false;
	private JSONObject userInfo;
	/**
	 * 1-based; stepped back when a page fetch fails so the next load-more asks for the same page.
	 */
	private int _page = 1;
	/**
	 * Filled from the response's "total" and compared with _page as a page count.
	 */
	private int _page_total = 0;
	/**
	 * Overwritten from the response's "pageSize"; used to tell whether page 1 came back full.
	 */
	private int _pageSize = 10;
	/**
	 * Comma-joined ids built by delGoodsNames and read later by the dialog's confirm listener.
	 */
	private String _GoodsNamesIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_goodsname_list);
		initView();
		userInfo = InfoKeeper.getUserInfo();
		// Needs both the adapter from initView and userInfo, so it runs last.
		refreshGoodsNames();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_goodsname_list_top);
		topView.setTitle(this.getResources().getString(R.string.my_goodsname));
		// 显示无列表的模式
		nullMode();
		bodyLinearLayout = (LinearLayout) findViewById(R.id.my_goodsname_list_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_goodsname_list_null);
		addButton = (Button) findViewById(R.id.my_goodsname_list_add);
		listView = (XListView) findViewById(R.id.my_goodsname_list_body_list);
		// Load-more stays off until flushListShow finds further pages.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list's header row takes position 0
				int item = position - 1;
				// Taps do nothing outside delete mode; inside it they toggle one flag and push the
				// whole array to the adapter.
				if (_deleteMode) {
					_selected[item] = !_selected[item];
					myGoodsNameListAdapter.setSelected(_selected);
				}
			}
		});
		myGoodsNameListAdapter = new MyGoodsNameListAdapter(this, _data);
		listView.setAdapter(myGoodsNameListAdapter);
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	private void nullMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		topView.setRightShow("");
	}

	/**
	 * Normal list state; load-more is enabled only if pages remain, e.g. page 1 of 3 enables it,
	 * page 3 of 3 does not.
	 */
	private void closeDeleteMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		topView.setRightShow(R.drawable.delete);
		topView.setRightDot(false);
		topView.setRightOnClickListener(new OnClickListener() {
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
		myGoodsNameListAdapter.setDeleteMode(false);
		addButton.setVisibility(View.VISIBLE);
		_deleteMode = false;
	}

	/**
	 * Both pulls are disabled so the rows, and with them the indexes in _selected, stay fixed
	 * while the user picks.
	 */
	private void toDeleteMode() {
		topView.setLeftShow("取消");
		topView.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeDeleteMode();
			}
		});
		topView.setRightShow("确认");
		topView.setRightDot(false);
		topView.setRightOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				delGoodsNames();
			}
		});
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		initSelected();
		myGoodsNameListAdapter.setDeleteMode(true);
		addButton.setVisibility(View.GONE);
		_deleteMode = true;
	}

	public void add_click(View v) {
		Intent intent = new Intent(this, MyGoodsNameActivity.class);
		startActivityForResult(intent, RequestCode_to_MyGoodsNameActivity);
	}

	/**
	 * Starts again from page 1 with an empty array, so the next flushListShow builds a fresh list.
	 */
	private void refreshGoodsNames() {
		_page = 1;
		_data = new JSONArray();
		myGoodsNameListAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getGoodsNames();
	}

	/**
	 * On the last page this only stops the footer spinner.
	 */
	private void loadMoreGoodsNames() {
		if (_page < _page_total) {
			_page++;
			getGoodsNames();
		} else {
			onLoad();
		}
	}

	private void getGoodsNames() {
		try {
			RequestParams params = new RequestParams();
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			params.put("page", _page + "");
			// Cancels earlier requests before switching _what, so an older response is not handled
			// under the new code.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getGoodsNames_ok;
			HttpUtil.get(ConfigInfo.method_getGoodsNames, params,
					asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void delGoodsNames() {
		_GoodsNamesIds = "";
		try {
			// Ids of selected rows get a trailing comma each, e.g. 7 and 9 give "7,9,", trimmed to
			// "7,9" below.
			for (int i = 0; i < _data.length(); i++) {
				if (_selected[i]) {
					String codeId = _data.getJSONObject(i).getString("id");
					_GoodsNamesIds += codeId + ",";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Nothing selected: a toast instead of the confirm dialog.
		if ("".equals(_GoodsNamesIds)) {
			ShowUtils.showToast(this, "您还未选中任何货物名称！");
		} else {
			_GoodsNamesIds = _GoodsNamesIds.substring(0,
					_GoodsNamesIds.length() - 1);
			String textLinst = "您确定要删除选中的货物名称？";
			AlertDialog dialogIn = new AlertDialog.Builder(
					MyGoodsNameListActivity.this).setTitle("删除提醒")
					.setMessage(textLinst)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									RequestParams params = new RequestParams();
									params.put("ids", _GoodsNamesIds);
									HttpUtil.cancelRequests(getBaseContext());
									_what = Handler_Message_delGoodsName_ok;
									HttpUtil.get(ConfigInfo.method_delGoodsName, params,
											(AsyncHttpResponseHandler) asyncHttpResponseHandler);
									// Delete mode closes right after sending; the list reloads
									// only when the delete response reports status 200.
									closeDeleteMode();
									dialog.dismiss();
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialogIn.show();
		}
	}

	// message code the next response is delivered with
	public int _what = Handler_Message_getGoodsNames_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ response);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = response;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(
					MyGoodsNameListActivity.this,
					getResources().getString(R.string.connect_failed));
			// A failed page fetch steps back, e.g. failing on page 3 leaves _page at 2; onLoad
			// stops the spinners either way.
			if (_what == Handler_Message_getGoodsNames_ok && _page > 1) _page--;
			onLoad();
		}
	};

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			// Zero total means the user has no names, so the empty layout is shown.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				// Resets the title bar and selection for the normal list and sets load-more from
				// _page against _page_total.
				closeDeleteMode();
				JSONArray rows = data.getJSONArray("rows");
				int showCount = rows.length();
				// Page 1 turns load-more on only if it was full and more pages exist, e.g. 10
				// rows, pageSize 10, total 3; reaching the last page turns it off, and in other
				// cases the earlier setting stays.
				if (_page == 1 && _page_total > 1 && showCount == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < showCount; i++) {
					JSONObject show = rows.getJSONObject(i);
					// Rows are appended, so earlier pages stay in the list.
					_data.put(show);
				}
				myGoodsNameListAdapter.refreshData(_data);
			} else {
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
				nullMode();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_getGoodsNames_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// Same step-back as in onFailure for a page request the server rejects.
						if (_page > 1) _page--;
						ShowUtils.showErr(MyGoodsNameListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stops the spinners whether or not the response parsed.
				onLoad();
				break;
			case Handler_Message_delGoodsName_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// A successful delete reloads from page 1 rather than removing rows
						// locally.
						refreshGoodsNames();
					} else {
						ShowUtils.showErr(MyGoodsNameListActivity.this, resObj);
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
		// Posted on mHandler with a 200 ms delay before reloading.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshGoodsNames();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreGoodsNames();
			}
		}, 200);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the header with the current local time after both spinners stop.
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_MyGoodsNameActivity:
			// Only a successful save triggers a reload; a cancelled add leaves the list as it is.
			if (resultCode == RESULT_OK) {
				refreshGoodsNames();
			}
			break;
		default:
			break;
		}
	}
}
