/*
 * Lists the current user's automatic matching route lines page by page, lets the user open the
 * goods matched to a line, add a line, and select lines to delete. Every request goes through
 * HttpUtil with one shared response handler. The field _what is set just before each request, so
 * the success message is tagged with it and mHandler can either append a page through
 * flushListShow or reload after a deletion. Paging lives in _page, _page_total and _pageSize:
 * refreshData restarts at page 1 with a fresh array, and loadMoreData steps forward. Delete mode
 * swaps the top bar buttons and keeps _selected parallel to _data, shared with the adapter.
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

public class AutoPairGoodsActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Only the add-line code is handled in onActivityResult; a RESULT_OK from that screen reloads
	 * the list from page 1.
	 */
	public static final int RequestCode_to_AddAutoPairGoodsActivity = 101;
	public static final int RequestCode_to_GoodsSourceActivity = 102;

	private static final int Handler_Message_getAutoTruckSourceList_ok = 201;
	private static final int Handler_Message_delAutoTruckSourceLine_ok = 202;

	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private TopView topView;
	private AutoPairGoodsAdapter autoPairGoodsAdapter = null;
	/**
	 * Rows from every loaded page are appended here; refreshData replaces the array, so the
	 * adapter must be handed each new reference.
	 */
	private JSONArray _data = new JSONArray();
	/**
	 * Index i flags row i of _data; it is reallocated to the current _data length by initSelected.
	 */
	private boolean[] _selected;

	private boolean _deleteMode = false;
	private int _page = 1;
	/**
	 * Read from the response's "total" and compared against _page, so it acts as the number of
	 * pages.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.auto_pair_goods);
		initView();
		refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.auto_pair_goods_top);
		topView.setTitle(getResources().getString(R.string.auto_pair_goods));
		bodyLinearLayout = (LinearLayout) findViewById(R.id.auto_pair_goods_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.auto_pair_goods_null);
		listView = (XListView) findViewById(R.id.auto_pair_goods_body_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked list position is shifted down by one before indexing _data and
				// _selected, so clicking position 1 reads row 0.
				position--;
				if (_deleteMode) {
					// The same array is passed back so the adapter redraws the check images.
					_selected[position] = !_selected[position];
					autoPairGoodsAdapter.setSelected(_selected);
				} else {
					try {
						JSONObject jsonObject = _data.getJSONObject(position);
						int pickNum = jsonObject.getInt("pickNum");
						// A line with no matched goods only shows a toast instead of opening the
						// goods list.
						if (pickNum <= 0) {
							ShowUtils.showToast(AutoPairGoodsActivity.this, "该条线路未匹配到任何货源！");
						} else {
							Intent intent = new Intent(AutoPairGoodsActivity.this, GoodsSourceActivity.class);
							intent.putExtra("opType", "paired");
							intent.putExtra("pickNum", pickNum);
							intent.putExtra("info", jsonObject.toString());
							startActivityForResult(intent, RequestCode_to_GoodsSourceActivity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		autoPairGoodsAdapter = new AutoPairGoodsAdapter(this, _data);
		listView.setAdapter(autoPairGoodsAdapter);
		// Until the first page arrives, the bar shows only the back button and an empty right
		// side.
		nullMode();
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}

	/**
	 * 删除选中的线路
	 */
	private String ids;

	/**
	 * Cancels any pending request, then sends the comma-joined ids appended to the delete address.
	 * _what is set first so the reply reaches the delete branch of mHandler.
	 */
	public void doDelete() {
		HttpUtil.cancelRequests(this);
		_what = Handler_Message_delAutoTruckSourceLine_ok;
		HttpUtil.get(ConfigInfo.method_delAutoTruckSourceLine + ids, asyncHttpResponseHandler);
	}

	/**
	 * 没线路时的状态
	 */
	private void nullMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoPairGoodsActivity.this.setResult(RESULT_CANCELED);
				AutoPairGoodsActivity.this.finish();
			}
		});
		topView.setRightShow("");
	}

	/**
	 * 取消删除线路模式
	 */
	private void closeDeleteMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoPairGoodsActivity.this.setResult(RESULT_CANCELED);
				AutoPairGoodsActivity.this.finish();
			}
		});
		topView.setRightShow(R.drawable.delete);
		topView.setRightDot(false);
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_deleteMode) {
					toDeleteMode();
				}
			}
		});
		initSelected();
		autoPairGoodsAdapter.setDeleteMode(false);
		_deleteMode = false;
	}

	/**
	 * 删除线路模式
	 */
	private void toDeleteMode() {
		topView.setLeftShow("取消");
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDeleteMode();
			}
		});
		topView.setRightShow("确认");
		topView.setRightDot(false);
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ids = "";
					for (int i = 0; i < _data.length(); i++) {
						if (_selected[i]) {
							String id = _data.getJSONObject(i).getString("id");
							ids += id + ",";
						}
					}
					if ("".equals(ids)) {
						ShowUtils.showToast(AutoPairGoodsActivity.this, "请选择需要删除的线路！");
						return;
					}
					ids = ids.substring(0, ids.length() - 1);
					String show = "您确定要删除选中的线路？";
					AlertDialog dialogIn = new AlertDialog.Builder(AutoPairGoodsActivity.this).setTitle("删除提醒").setMessage(show)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// ids is already built, so clearing the selection in
									// closeDeleteMode right after does not change what is sent.
									doDelete();
									closeDeleteMode();
									dialog.dismiss();
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialogIn.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		initSelected();
		autoPairGoodsAdapter.setDeleteMode(true);
		_deleteMode = true;
	}

	public void add_click(View view) {
		Intent intent = new Intent(this, AddAutoPairGoodsActivity.class);
		startActivityForResult(intent, RequestCode_to_AddAutoPairGoodsActivity);
	}

	/**
	 * Called by the adapter's row state icon with the row position; it only shows a toast naming
	 * the route.
	 */
	public void stateChange(int position) {

		try {
			JSONObject jsonObject = _data.getJSONObject(position);
			String from = jsonObject.getString("fromCity");
			String to = jsonObject.getString("toCity");
			ShowUtils.showToast(this, from + " 至 " + to + " 显示状态发生改变");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_AddAutoPairGoodsActivity:
			if (resultCode == RESULT_OK) {
				refreshData();
			}
			break;

		}
	}

	/**
	 * On success the body is posted to mHandler with the current _what. On failure a toast is
	 * shown, and a failed list request rolls _page back so the next load asks for the same page;
	 * the refresh indicators are then stopped.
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
			ShowUtils.showToast(AutoPairGoodsActivity.this, AutoPairGoodsActivity.this.getResources().getString(R.string.connect_failed));
			if (_what == Handler_Message_getAutoTruckSourceList_ok && _page > 1) _page--;
			onLoad();
		}
	};

	/**
	 * Records which request is in flight; each request sets it just before sending.
	 */
	public int _what = Handler_Message_getAutoTruckSourceList_ok;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Handler_Message_getAutoTruckSourceList_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(AutoPairGoodsActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
				break;
			case Handler_Message_delAutoTruckSourceLine_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						refreshData();
					} else {
						ShowUtils.showErr(AutoPairGoodsActivity.this, resObj);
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

	/**
	 * 获取线路列表
	 */
	private void getAutoTruckSourceList() {
		try {
			RequestParams params = new RequestParams();

			// The user id comes from the stored "UserInfo" JSON; if parsing fails, the catch below
			// skips the request.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject jsonObject = new JSONObject(data);
			String userId = jsonObject.getString("userId");

			params.put("publishUserId", userId);
			params.put("page", "" + _page);

			// Cancelling first keeps a single request on the shared handler, so _what matches the
			// reply that arrives.
			HttpUtil.cancelRequests(this);
			_what = Handler_Message_getAutoTruckSourceList_ok;
			HttpUtil.get(ConfigInfo.method_getAutoTruckSourceList, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the page's rows to _data instead of replacing it, which is why refreshData clears
	 * the array first.
	 */
	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			// A total of 0 shows the empty layout and the empty-state bar.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();

				// Pull-to-load turns on only on page 1 when there is more than one page and the
				// page is full. For example, total 3, pageSize 10 and 10 rows enable it, and it is
				// turned off again once _page reaches 3.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				autoPairGoodsAdapter.refreshData(_data);
				// Leaves delete mode and resizes _selected to the grown _data.
				closeDeleteMode();
			} else {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
				nullMode();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The reload runs 200 ms after the pull gesture, on mHandler.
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
		// Passing the new empty array empties the list at once, before the first page returns.
		autoPairGoodsAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);

		getAutoTruckSourceList();
	}

	private void loadMoreData() {
		// At or past the last page nothing is requested; only the loading indicator is stopped.
		if (_page < _page_total) {
			_page += 1;

			getAutoTruckSourceList();
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
}
