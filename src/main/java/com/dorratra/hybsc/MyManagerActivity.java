/*
 * Lists the administrators belonging to the logged-in user, whose userId comes from InfoKeeper.
 * The list is fetched with HttpUtil and shown through MyManagerAdapter in a pull-to-refresh
 * XListView. The list query and the delete request share one response handler, and _what is set
 * just before each request so mHandler knows which reply arrived. The title bar has three states:
 * nullMode for an empty list, closeDeleteMode for browsing, and toDeleteMode. In delete mode, taps
 * toggle a selection array that is shared with the adapter, and the confirm button sends the
 * chosen IDs. A successful delete, or an OK result from the add screen, reloads the list from page
 * 1.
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

public class MyManagerActivity extends Activity implements XListView.IXListViewListener {
	public static final int RequestCode_to_AddManagerActivity = 101;
	public static final int RequestCode_to_ShowManagerActivity = 102;
	
	/**
	 * Message codes that mHandler switches on; each one matches the _what value set before the
	 * corresponding request.
	 */
	private static final int Handler_Message_getManager_ok = 201;
	private static final int Handler_Message_delManager_ok = 202;
	
	private XListView listView;
	private MyManagerAdapter myManagerAdapter = null;
	private TopView topView;
	private Button okButton;
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;

	private JSONObject userInfo;
	private JSONArray _data = new JSONArray();
	/**
	 * Selection flags indexed by data position; after the first tap, setSelected makes the adapter
	 * hold this same array object.
	 */
	private boolean[] _selected;
	private boolean _deleteMode = false;
	/**
	 * _page counts from 1; loading more and the load-more footer are only used while _page is
	 * below _page_total.
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
	/**
	 * Comma-joined IDs built by doDelete and read later by the confirm button in the dialog.
	 */
	private String _managerIds = "";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.my_manager);

		userInfo = InfoKeeper.getUserInfo();
		
		initView();
		
		refreshManagers();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.my_manager_top);
		topView.setTitle(getResources().getString(R.string.my_manager));

		// nullMode only touches topView, so it can run before the other views are looked up;
		// closeDeleteMode must not run this early because it uses okButton and listView.
		nullMode();

		bodyLinearLayout = (LinearLayout) findViewById(R.id.my_manager_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_manager_null);
		okButton = (Button) findViewById(R.id.my_manager_add);
		listView = (XListView) findViewById(R.id.my_manager_body_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are offset by one from the data index, so tapping position 3
				// toggles _selected[2].
				int pos = position - 1;
				
				if (_deleteMode) {
					_selected[pos] = !_selected[pos];
					
					// The adapter accepts the array only while it is also in delete mode, then
					// redraws the check images.
					myManagerAdapter.setSelected(_selected);
				} 
			}
		});
		
		myManagerAdapter = new MyManagerAdapter(MyManagerActivity.this, _data);
		listView.setAdapter(myManagerAdapter);
	}
	
	private void initSelected() {
		_selected = new boolean[_data.length()];
		
		for (int i = 0; i < _selected.length; i++) {
			_selected[i] = false;
		}
	}
	
	private void nullMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		topView.setRightShow("");
	}

	/**
	 * Normal browsing state. A fresh selection is made, and the adapter leaves delete mode, so
	 * neither side keeps old selections.
	 */
	private void closeDeleteMode() {
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		topView.setRightShow(R.drawable.delete);
		topView.setRightDot(false);
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!_deleteMode) {
					toDeleteMode();
				}
			}
		});

		okButton.setVisibility(View.VISIBLE);
		
		listView.setPullRefreshEnable(true);
		if (_page < _page_total) { //show foot button
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}

		initSelected();
		
		myManagerAdapter.setDeleteMode(false);
		
		_deleteMode = false;
	}

	private void toDeleteMode() {
		topView.setLeftShow("取消");
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeDeleteMode();
			}
		});

		topView.setRightShow("确认");
		topView.setRightDot(false);
		topView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doDelete();
			}
		});

		okButton.setVisibility(View.GONE);

		// Refresh and load-more are turned off while selecting, so a reload cannot change _data
		// under the selection indices.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		
		initSelected();
		
		// setDeleteMode gives the adapter its own empty array; it becomes the same object as
		// _selected only at the first tap.
		myManagerAdapter.setDeleteMode(true);
		
		_deleteMode = true;
	}

	public void add_click(View view) {
		Intent intent = new Intent(this, AddManagerActivity.class);
		
		startActivityForResult(intent, RequestCode_to_AddManagerActivity);
	}
	
	/**
	 * The message code is read from _what when the response arrives, which is why each request
	 * sets _what just before sending and calls HttpUtil.cancelRequests first.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"+content);
			// Responses are handed to mHandler, so list and view updates run in its handleMessage.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+error.getMessage());
			ShowUtils.showToast(MyManagerActivity.this, getResources().getString(R.string.connect_failed));
			// A failure also stops the refresh and load indicators, so the list is not left
			// showing a spinner.
			onLoad();
		}
	};

	/**
	 * Clears the adapter at once with a new empty array, so flushListShow appends the new results
	 * to an empty list.
	 */
	private void refreshManagers() {
		_page = 1;
		_data = new JSONArray();
		myManagerAdapter.refreshData(_data);
		getManagers();
	}

	private void loadMoreManagers() {
		if (_page < _page_total) {
			_page++;
			getManagers();
		} else {
			// With no pages left, only the loading indicator is stopped.
			onLoad();
		}
	}
	
	private void getManagers() {
		try {
			RequestParams params = new RequestParams();
			// If the stored user info has no userId, the JSONException is printed and no request
			// is sent.
			String userId = userInfo.getString("userId");
			params.put("userId", ""+userId);
			
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getManager_ok;
			HttpUtil.get(ConfigInfo.method_queryAdminList, params,asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int _what = Handler_Message_getManager_ok;
	@SuppressLint("HandlerLeak") private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj = null;
			int status = -1;

			// Both cases end with onLoad, so the indicators stop whether the status was 200, an
			// error, or unparsable.
			switch (msg.what) {
			case Handler_Message_getManager_ok:
				try {
					resObj = new JSONObject((String)msg.obj);
					status = resObj.getInt("status");

					// Status 200 means success; any other status shows the whole response through
					// ShowUtils.showErr.
					if (status == 200) {
						JSONArray data = resObj.getJSONArray("data");
						flushListShow(data);
					} else {
						ShowUtils.showErr(MyManagerActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				onLoad();
				break;
				
			case Handler_Message_delManager_ok:
				try {
					resObj = new JSONObject((String)msg.obj);
					status = resObj.getInt("status");

					if (status == 200) {
						// After a successful delete, the whole list is reloaded from page 1 rather
						// than rows being removed locally.
						refreshManagers(); // do refresh
					} else {
						ShowUtils.showErr(MyManagerActivity.this, resObj);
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
	 * Joins the IDs of the selected rows with commas and drops the trailing one. For example, rows
	 * 0 and 2 with IDs 5 and 9 give "5,9". With nothing selected, a toast is shown and no dialog
	 * opens.
	 */
	public void doDelete() {
		try {
			_managerIds = "";
			
			for (int i = 0; i < _data.length(); i++) {
				// toDeleteMode sizes _selected to _data, and pulling is off in delete mode, so
				// every index here has a flag.
				if (_selected[i]) {
					String id = _data.getJSONObject(i).getString("id");
					_managerIds += id + ",";
				}	
			}
			
			if ("".equals(_managerIds)) {
				ShowUtils.showToast(this, "您尚未选择任何管理员！");
				return;
			}
			
			_managerIds = _managerIds.substring(0, _managerIds.length()-1);
			
			String show = "您确定要删除选中的管理员？";
			AlertDialog dialogIn = new AlertDialog.Builder(this)
				.setTitle("删除提醒")
				.setMessage(show)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							RequestParams params = new RequestParams();
							String userId = userInfo.getString("userId");
							params.put("userId", userId);
							params.put("deleteAdminId", _managerIds);
							
							HttpUtil.cancelRequests(getBaseContext());
							// Setting _what just before sending routes this reply to the delete
							// case in mHandler.
							_what = Handler_Message_delManager_ok;
							HttpUtil.get(ConfigInfo.method_deleteAdmin, params,asyncHttpResponseHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Delete mode is left as soon as the request is sent, without waiting for
						// the reply.
						closeDeleteMode();
						
						dialog.dismiss();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
			dialogIn.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * New rows are appended to _data. closeDeleteMode runs before the append, so its selection
	 * array fits the old length; toDeleteMode later sizes a new one to the full list.
	 */
	private void flushListShow(JSONArray data) {
		try {
			int FORDEBUG = data.length();
			if (FORDEBUG != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);
				
				closeDeleteMode();
				// Overrides the load-more setting that closeDeleteMode just made, so the footer
				// stays off after each load.
				listView.setPullLoadEnable(false);

				for (int i = 0; i < FORDEBUG; i++) {
					JSONObject jsonObject = data.getJSONObject(i);
					_data.put(jsonObject);
				}
				
				myManagerAdapter.refreshData(_data);
			} else {
				// An empty result hides the list and shows the empty-state layout with only the
				// back button.
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);

				nullMode();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh runs 200 ms later on mHandler's thread rather than inside the listener call.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshManagers(); // do refresh
			}
		}, 200);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreManagers(); // do loadMore
			}
		}, 200);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the current time as the last-refresh label, formatted for the device's locale.
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_AddManagerActivity: 
			// Only an OK result from the add screen reloads the list; a cancelled add leaves it
			// unchanged.
			if (resultCode == Activity.RESULT_OK) { //RESULT_OK == -1
				refreshManagers(); //do refresh
			}
			break;
		}//end of switch
	}
}
