/*
 * Lists the logged-in user's drivers, fetched one page at a time into a pull-to-refresh list, and
 * lets the user check rows and delete them after a confirmation. Both request kinds share one
 * response handler; _what is set just before each request, earlier requests are cancelled, and the
 * reply is passed as a message to mHandler, which picks the parsing branch by that value. A
 * successful delete reloads everything from page 1. Row selections live in _selected and are
 * pushed to the adapter, which draws the check marks.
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

/**
 * 我的司机
 *
 */
public class MyDriverActivity extends Activity implements XListView.IXListViewListener {
	private TopView topView;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private Button okButton;

	private XListView listView;
	// app数据保持
	private JSONObject userInfo;
	private MyDriverAdapter myDriverAdapter = null;
	/**
	 * Rows from all loaded pages; refreshDrivers replaces it with a new array, and each page reply
	 * appends to it.
	 */
	private JSONArray _data = new JSONArray();

	// 操作模式
	private boolean _deleteMode = false;
	/**
	 * Indexes match _data, so the position of a checked row gives the record whose id is sent for
	 * deletion.
	 */
	private boolean _selected[];

	// 分页
	private int _page = 1;
	/**
	 * Set from the reply's "total"; it is compared with _page to decide if more pages exist, and 0
	 * shows the empty layout.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;

	// 选司机
	private String _driversIds;

	// activity跳转
	public static final int RequestCode_to_AddDriverActivity = 101;
	public static final int RequestCode_to_ShowDriverActivity = 102;

	// handler 类型
	public int _what = Handler_Message_getDrivers_ok;// 限定传入消息处理 表明操作
	private static final int Handler_Message_getDrivers_ok = 201;
	private static final int Handler_Message_delDriver_ok = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_driver);
		initView();
		// userId is sent with every page request, and userType decides whether the add button and
		// the delete action are shown.
		String data = InfoKeeper.getData("UserInfo");
		try {
			userInfo = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 获取数据刷新
		refreshDrivers();
	}

	/**
	 * 界面显示初始化
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.my_driver_top);
		topView.setTitle(getResources().getString(R.string.my_driver));
		nullMode();
		bodyLinearLayout = (LinearLayout) findViewById(R.id.my_driver_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_driver_null);
		okButton = (Button) findViewById(R.id.my_driver_add);
		listView = (XListView) findViewById(R.id.my_driver_body_list);
		// Load-more stays off until a reply shows that further pages exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The list header takes position 0, so tapping the first driver gives position 1
				// and pos 0.
				int pos = position - 1;// header view 编号误差
				if (_deleteMode) {
					_selected[pos] = !_selected[pos];
					myDriverAdapter.setSelected(_selected);
				}
			}
		});
		// The adapter gets the same array reference, but refreshDrivers later swaps arrays and
		// must pass the new one via refreshData.
		myDriverAdapter = new MyDriverAdapter(this, _data);
		listView.setAdapter(myDriverAdapter);
	}

	private void initSelected() {
		_selected = new boolean[_data.length()];
		for (int i = 0; i < _selected.length; i++)
			_selected[i] = false;
	}

	/**
	 * 空模式
	 */
	private void nullMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDriverActivity.this.setResult(RESULT_CANCELED);
				MyDriverActivity.this.finish();
			}
		});
		topView.setRightShow("");
	}

	/**
	 * 常规模式
	 */
	private void closeDeleteMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDriverActivity.this.setResult(RESULT_CANCELED);
				MyDriverActivity.this.finish();
			}
		});
		topView.setRightShow(R.drawable.delete);
		topView.setRightDot(false);
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_deleteMode)
					toDeleteMode();
			}
		});
		okButton.setVisibility(View.VISIBLE);
		listView.setPullRefreshEnable(true);// 下拉刷新
		if (_page < _page_total)
			listView.setPullLoadEnable(true);// 上推更新
		else
			listView.setPullLoadEnable(false);
		initSelected();
		myDriverAdapter.setDeleteMode(false);
		_deleteMode = false;
	}

	/**
	 * 删除模式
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
				delDrivers();
			}
		});
		okButton.setVisibility(View.GONE);
		listView.setPullRefreshEnable(false);// 下拉刷新
		listView.setPullLoadEnable(false);// 上推更新
		initSelected();
		myDriverAdapter.setDeleteMode(true);
		_deleteMode = true;
	}

	// 新增司机，跳转到添加司机页面
	public void add_click(View v) {
		Intent intent = new Intent(this, AddDriverActivity.class);
		startActivityForResult(intent, RequestCode_to_AddDriverActivity);
	}

	// 刷新数据 从第一页获取
	private void refreshDrivers() {
		_page = 1;
		_data = new JSONArray();
		myDriverAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getDrivers();
	}

	// 加载更多的数据
	private void loadMoreDrivers() {
		if (_page < _page_total) {
			_page++;
			getDrivers();
		} else {
			// With no pages left, only the loading indicator is stopped.
			onLoad();
		}
	}

	// 负责web服务器http连接获取数据
	/**
	 * http请求
	 */
	private void getDrivers() {
		try {
			RequestParams rp = new RequestParams();
			String userId = userInfo.getString("userId");
			rp.put("userId", userId);
			// Cancelling this context's pending requests keeps an older reply from reaching the
			// shared handler under the new _what.
			rp.put("page", _page + "");
			HttpUtil.cancelRequests(this.getBaseContext());
			_what = Handler_Message_getDrivers_ok;
			HttpUtil.get(ConfigInfo.method_getDrivers, rp, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 */
	private void delDrivers() {
		// Collects the ids of checked rows into a comma list, for example ids 5 and 9 give "5,9,"
		// and then "5,9" once the last comma is cut.
		_driversIds = "";
		try {
			for (int i = 0; i < _data.length(); i++)
				if (_selected[i]) {
					String id = _data.getJSONObject(i).getString("id");
					_driversIds += id + ",";
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("".equals(_driversIds))
			ShowUtils.showToast(this, "您还未选中任何司机！");
		else {
			_driversIds = _driversIds.substring(0, _driversIds.length() - 1);

			String show = "您确定要删除选中的司机？";
			AlertDialog dialogIn = new AlertDialog.Builder(this)
					.setTitle("删除提醒")
					.setMessage(show)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 向服务器申请删除
							String url = ConfigInfo.method_delDriver + _driversIds;
							System.out.println("delDrivers---->" + url);
							HttpUtil.cancelRequests(MyDriverActivity.this
									.getBaseContext());
							_what = Handler_Message_delDriver_ok;
							HttpUtil.get(url, asyncHttpResponseHandler);
							// 数据更新由回复后处理
							closeDeleteMode();
							dialog.dismiss();
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialogIn.show();
		}
	}

	/**
	 * http请求回复后的处理
	 *
	 * @param data
	 */
	private void flushListShow(JSONObject data) {
		// Applies one page reply: it stores the paging values, switches between the empty and list
		// layouts, and appends the page's rows to _data.
		try {
			_page_total = data.getInt("total");// 总数
			_pageSize = data.getInt("pageSize");
			if (_page_total == 0) {
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
				nullMode();
			} else {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				// Runs before the rows are appended and resets the top bar and pull settings to
				// normal mode.
				closeDeleteMode();// 处理是下拉刷新键

				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// For example, a first page of 10 rows with pageSize 10 and total 3 turns
				// load-more on, while reaching the last page turns it off.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}
				myDriverAdapter.refreshData(_data);
			}
			int userType = userInfo.getInt("userType");
			// For user types 6 and 7 the add button is hidden and the bar is reduced to the back
			// button, which removes the delete action.
			if (userType == 6 || userType == 7) {
				okButton.setVisibility(View.GONE);
				nullMode();
			} else
				okButton.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// web服务器http回复的信息处理
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("MyDriverActivity---->asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = MyDriverActivity.this._what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());
			ShowUtils.showToast(MyDriverActivity.this, getResources()
					.getString(R.string.connect_failed));
			// Rolls back a failed load-more, so the next attempt asks for the same page again.
			if (_what == Handler_Message_getDrivers_ok && _page > 1) _page--;
			onLoad();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Handler_Message_getDrivers_ok:
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							JSONObject data = resObj.getJSONObject("data");
							flushListShow(data);
						} else {
							// A rejected page request also rolls the page counter back; on page 1
							// it stays unchanged.
							if (_page > 1) _page--;
							ShowUtils.showErr(MyDriverActivity.this, resObj);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Called even after a parse error, so the refresh indicators always stop.
					onLoad();
					break;
				case Handler_Message_delDriver_ok:
					try {
						JSONObject resObj = new JSONObject((String) msg.obj);
						int status = resObj.getInt("status");
						if (status == 200) {
							refreshDrivers();// 重新获取更新
						} else
							ShowUtils.showErr(MyDriverActivity.this, resObj);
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
		// Both pull gestures run their work on mHandler after 200 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDrivers();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreDrivers();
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
		// Only the add-driver request code is handled here.
		switch (requestCode) {
			case RequestCode_to_AddDriverActivity:
				if (resultCode == RESULT_OK)
					refreshDrivers();// 成功，刷新页面数据
				break;
			default:
				break;
		}
	}
}
