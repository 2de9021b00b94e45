/*
 * Shows the user's goods names as a paged list and returns the chosen ones to the calling
 * activity. Depending on the "multiSelect" extra, the result is several names as a JSON array or
 * one name as a JSON object. A refresh clears the data and the selection flags and fetches page 1,
 * and later pages are appended. The HTTP callback hands each response body to mHandler, which
 * parses it and updates the list. Clicks toggle flags in _selected, which ok_click reads to build
 * the result, and returning from MyGoodsNameActivity with RESULT_OK triggers a full refresh.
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

import java.util.Arrays;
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

/*
 * 选择多个货物名称
 */
public class ChooseGoodsNameActivity extends Activity implements XListView.IXListViewListener {
	private LinearLayout bodyLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private ChooseGoodsNameAdapter chooseGoodsNameAdapter = null;

	private TopView topView;
	private JSONArray _data = new JSONArray();

	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;

	// 从上个页面读取的已经选取的货物名称信息
	private JSONObject userInfo;
	private JSONArray nameInfo = null;
	private String _nameId = null;
	/**
	 * Defaults to allowing several choices when the caller passes no "multiSelect" extra.
	 */
	private boolean multi_select = true;
	
	// 服务返回标记
	public int _what = Handler_Message_getGoodsNames_ok;
	private static final int Handler_Message_getGoodsNames_ok = 201;
	private String _GoodsNamesIds;
	/**
	 * Parallel to _data by index; it is null after every refresh until the first row click creates
	 * it.
	 */
	private boolean[] _selected; // 控制多选


	// 新增
	public static final int RequestCode_to_MyGoodsNameActivity = 0x0065; // 我的货物名称
	public static final int RequestCode_to_ShowGoodsNameActivity = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//透明状态栏  Translucent status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.choose_my_goodsname);
		userInfo = InfoKeeper.getUserInfo();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("multiSelect")){
			multi_select = bundle.getBoolean("multiSelect");
		}
		if(bundle != null && bundle.containsKey("nameInfo")){
			String nameInfoStr = bundle.getString("nameInfo");
			try {
				nameInfo = new JSONArray(nameInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (bundle != null && bundle.containsKey("nameId")) {
			_nameId = bundle.getString("nameId");
		}
		
		initView();
		refreshGoodsNames();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.choose_my_goodsname_top);
		topView.setTitle("选择货物名称");
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);  
				finish();
			}
		});
		
		bodyLinearLayout = (LinearLayout) findViewById(R.id.choose_my_goodsname_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.choose_my_goodsname_null);
		listView = (XListView) findViewById(R.id.choose_my_goodsname_body_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position-1;
				// 点击的是列表头或列表尾时不处理
				if (pos < 0 || pos >= _data.length()) {
					return;
				}
				// In single-choice mode every flag is cleared first and the toggle then sets the
				// clicked row. So one click leaves just that row selected, and clicking it again
				// selects it again.
				if(!multi_select || _selected == null){
					initSelected();
				} else if (_selected.length != _data.length()) {
					// 加载更多后扩展选择数组，保留已选项
					_selected = Arrays.copyOf(_selected, _data.length());
				}
				// In multi-choice mode a second click on the same row unselects it.
				_selected[pos] = !_selected[pos]; // 取反控制显隐
				chooseGoodsNameAdapter.setSelected(_selected);
			}
		});

		chooseGoodsNameAdapter = new ChooseGoodsNameAdapter(this, _data);
		listView.setAdapter(chooseGoodsNameAdapter);
	}


	public void ok_click(View view) {
		JSONArray infoArr = new JSONArray();
		
		// _selected is null until the first row click after a (re)load, giving an empty result.
		if (_selected != null) {
			try {
				// Selected rows are collected in list order.
				for (int i = 0; i < _selected.length; i++) {
					if (_selected[i]) {
						infoArr.put(_data.getJSONObject(i));
					}
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (infoArr.length() > 0) {
			Intent data = new Intent(); // 新建意图对像用于返回
			// Single-choice returns only the first selected object; after the clearing in the
			// click handler, at most one flag is true.
			if (multi_select) {
				data.putExtra("info", infoArr.toString()); // 加入data包
			} else {
				try {
					data.putExtra("info", infoArr.getJSONObject(0).toString()); // 加入data包
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			setResult(RESULT_OK, data); // 设置返回值和要传回的意图对像,告诉父窗口操作有效
			finish(); // 结束页面
		} else {
			ShowUtils.showToast(this, "您还未选择任何货物名称！");
		}
	}

	private void initSelected() {
		_selected = new boolean[_data.length()]; 
		for (int i=0;i<_selected.length;i++) {
			_selected[i] = false;
			}
	}

	public void add_click(View view) {
		Intent intent = new Intent(this, MyGoodsNameActivity.class);
		startActivityForResult(intent, RequestCode_to_MyGoodsNameActivity);
	}

	private void refreshGoodsNames() {
		_page = 1;
		_data = new JSONArray();
		// Old flags are dropped so they cannot point at different rows in the freshly loaded list.
		_selected = null;
		chooseGoodsNameAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getGoodsNames();
	}

	private void loadMoreGoodsNames() {
		// Compares _page against the response's "total" as a page count; when no page is left,
		// only the indicators stop.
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

			// The user id comes from the user info read in onCreate; if the key is missing, a
			// JSONException is thrown and no request is sent.
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			params.put("page", ""+_page);

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getGoodsNames_ok;
			HttpUtil.get(ConfigInfo.method_getGoodsNames, params, asyncHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(LinearLayout.GONE);
				bodyLinearLayout.setVisibility(LinearLayout.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// Pull-to-load turns on only after a full first page with total above one, e.g.
				// total 2 and 10 rows at pageSize 10. It turns off once _page reaches total.
				if (_page == 1 && (_page_total>1) && (length == _pageSize))
					listView.setPullLoadEnable(true);
				else if (_page >= _page_total)
					listView.setPullLoadEnable(false);
				
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					// Appending keeps earlier pages, so indexes already set in _selected still
					// match their rows.
					_data.put(jsonObject);
				}
				chooseGoodsNameAdapter.refreshData(_data);
			} else {
				bodyLinearLayout.setVisibility(LinearLayout.GONE);
				nullLinearLayout.setVisibility(LinearLayout.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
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
		listView.setRefreshTime(new Date().toLocaleString());
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Handler_Message_getGoodsNames_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					if (resObj.getInt("status") == 200) {
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// A rejected response rolls the page back, so the next load-more asks for
						// the same page again.
						if (_page > 1) _page--;
						ShowUtils.showErr(ChooseGoodsNameActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, rejection or a parse error, so the pull indicators always
				// stop.
				onLoad();
				break;
			}

			super.handleMessage(msg);
		}

	};

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(ChooseGoodsNameActivity.this, getResources().getString(R.string.connect_failed));
			// A network failure also rolls the page back, e.g. a failed fetch of page 3 leaves
			// _page at 2.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 新增货物名称后返回，刷新货物列表
		case RequestCode_to_MyGoodsNameActivity:
			// Only a confirmed addition reloads the list; a cancel keeps the current rows and
			// selection.
			if (resultCode == RESULT_OK) {
				refreshGoodsNames(); // 刷新货物列表
			}
			break;
		}
	}

}
