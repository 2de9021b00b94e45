/*
 * Shows the orders of the company in the stored user info as a paged, pull-to-refresh list,
 * filtered by one of five status tabs. A tab click goes through tabSelected, which resets paging
 * and calls queryOrderList. The reply arrives at asyncHttpResponseHandler, is posted to mHandler
 * as a message, and flushListShow appends its rows to the shared orders array and the adapter.
 * Refresh and load-more gestures use the same request path after a short delay, while _page,
 * _page_total and _pageSize carry paging state between calls. Menu items, the order detail screen
 * and a double back press end the screen, some passing a guideTo code back to the caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class OrderListActivity extends Activity implements XListView.IXListViewListener, Menu_Fragment.OnMenuListener {

	/**
	 * Request code for an order screen; an OK result from it reloads the list in onActivityResult.
	 */
	public static final int RequestCode_to_OrderActivity = 110;
	public static final int RequestCode_to_PricedPeopleActivity = 111;
	/**
	 * Used when an order row is opened; an OK result either reloads the list or, with guideTo 1,
	 * is passed on to this screen's caller.
	 */
	public static final int RequestCode_to_OrderShowActivity = 112;// 点击某订单 onActivityResult();

	private boolean _canOp = true;
	
	private TopView topView;
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private OrderAdapter orderAdapter;
	/**
	 * Orders loaded so far across pages; it is replaced by a new array on a tab change or refresh,
	 * and the row click handler reads the field, so it sees the current array.
	 */
	private JSONArray orders = new JSONArray();
	
	/**
	 * One-based number of the last requested page; loadMoreData raises it before the request, and
	 * a failed or rejected reply lowers it again.
	 */
	private int _page = 1;
	/**
	 * Read from the reply's total field and compared with _page to decide whether another page can
	 * be loaded.
	 */
	private int _page_total = 0;//获取数据时，服务器会返回总页数
	/**
	 * Compared with the row count of the first page: a full first page means more rows may follow.
	 */
	private int _pageSize = 10;//每页显示数量，会根据服务器的返回数据修改

	// 订单状态
	private int _status = -1;//当前的订单状态
	/**
	 * Indicator views under the five tabs; tabSelected shows only the selected tab's indicator.
	 */
	private View ALL_View;
	private View CHOOSE_View;
	private View LOADED_View;
	private View DISCHARGE_View;
	private View CONFIRM_View;
	/**
	 * Tab labels, given the main colour when selected and the normal text colour otherwise.
	 */
	private TextView ALL_TextView;
	private TextView CHOOSE_TextView;
	private TextView LOADED_TextView;
	private TextView DISCHARGE_TextView;
	private TextView CONFIRM_TextView;
	
	/**
	 * queryOrderList reads the company id from the spPdcCompany object in this user info.
	 */
	private JSONObject userInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, because requestWindowFeature must be
		// called before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.order_list);
		userInfo = InfoKeeper.getUserInfo();
		
		initView();
		// Selecting the ALL tab here also sends the first page request.
		tabSelected(SpOrderStatusEnum.ALL.getKey());
		
	}

	private void initView() {
		//订单状态
		ALL_View = findViewById(R.id.order_list_tab_all_bottom);
		CHOOSE_View = findViewById(R.id.order_list_tab_choose_bottom);
		LOADED_View = findViewById(R.id.order_list_tab_load_bottom);
		DISCHARGE_View = findViewById(R.id.order_list_tab_discharge_bottom);
		CONFIRM_View = findViewById(R.id.order_list_tab_confirm_bottom);
		ALL_TextView = (TextView) findViewById(R.id.order_list_tab_all_txt);
		CHOOSE_TextView = (TextView) findViewById(R.id.order_list_tab_choose_txt);
		LOADED_TextView = (TextView) findViewById(R.id.order_list_tab_load_txt);
		DISCHARGE_TextView = (TextView) findViewById(R.id.order_list_tab_discharge_txt);
		CONFIRM_TextView = (TextView) findViewById(R.id.order_list_tab_confirm_txt);
		
		// 头部
		Resources resources = getResources();// 获取resources对象
		topView = (TopView) findViewById(R.id.order_list_top);
		topView.setTitle(resources.getString(R.string.order_list));		
		
		//侧边栏
		Menu_Fragment menu_Fragment = (Menu_Fragment) getFragmentManager().findFragmentById(R.id.order_list_menu_fragment);
		menu_Fragment.M_x_Show(3);

		// 主体部分
		nullLinearLayout = (LinearLayout) findViewById(R.id.order_list_body_null);
		listView = (XListView) findViewById(R.id.order_list_body_list);
		// Load-more stays off until flushListShow sees a full first page with more pages to come.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the orders indices, so position 1 is the first
				// order; positions at or beyond orders.length() are ignored.
				int pos = position - 1;
				if (pos < orders.length()) {
					// 转到订单界面
					try {
						//转到物流信息详细界面，传递当前点击的订单值
						Intent intent = new Intent(OrderListActivity.this, OrderShowActivity.class);
						// The detail screen receives the order as JSON text under orderInfo.
						intent.putExtra("orderInfo", orders.getJSONObject(pos).toString());
						startActivityForResult(intent, RequestCode_to_OrderShowActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		orderAdapter = new OrderAdapter(this, orders);
		listView.setAdapter(orderAdapter);
		// 初始化，不显示ListViwe
		listView.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);
	}
	
	
	// 订单状态被点击
	private void tabSelected(int state) {
		// Clicking the tab that is already selected does nothing, so no duplicate request is sent.
		if(_status != state){
			Resources res = getResources();
			int txtcolor_normal =res.getColor(R.color.txtcolor_normal);
			int main_color = res.getColor(R.color.nick_main);
			//修改小红线，tab颜色
			if(_status == SpOrderStatusEnum.ALL.getKey()){//所有->普通
				ALL_View.setVisibility(View.GONE);
				ALL_TextView.setTextColor(txtcolor_normal);
			}else if(_status == SpOrderStatusEnum.WAIT_CHOOSE.getKey()){//待接单
				CHOOSE_View.setVisibility(View.GONE);
				CHOOSE_TextView.setTextColor(txtcolor_normal);
			}else if(_status == SpOrderStatusEnum.WAIT_LOADED.getKey()){//待装货
				LOADED_View.setVisibility(View.GONE);
				LOADED_TextView.setTextColor(txtcolor_normal);
			}else if(_status == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()){//待卸货
				DISCHARGE_View.setVisibility(View.GONE);
				DISCHARGE_TextView.setTextColor(txtcolor_normal);
			}else if(_status == SpOrderStatusEnum.WAIT_CONFIRM.getKey()){//待确认
				CONFIRM_View.setVisibility(View.GONE);
				CONFIRM_TextView.setTextColor(txtcolor_normal);
			}
			
			//保存到当前状态
			_status = state;
			// A new tab starts at page 1 with a fresh orders array; the adapter receives that
			// array when flushListShow next shows rows.
			_page = 1;
			orders = new JSONArray();
			
			//修改小红线，tab颜色
			if(_status == SpOrderStatusEnum.ALL.getKey()){//所有
				ALL_View.setVisibility(View.VISIBLE);
				ALL_TextView.setTextColor(main_color);
			}else if(_status == SpOrderStatusEnum.WAIT_CHOOSE.getKey()){//待接单
				CHOOSE_View.setVisibility(View.VISIBLE);
				CHOOSE_TextView.setTextColor(main_color);
			}else if(_status == SpOrderStatusEnum.WAIT_LOADED.getKey()){//待装货
				LOADED_View.setVisibility(View.VISIBLE);
				LOADED_TextView.setTextColor(main_color);
			}else if(_status == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()){//待卸货
				DISCHARGE_View.setVisibility(View.VISIBLE);
				DISCHARGE_TextView.setTextColor(main_color);
			}else if(_status == SpOrderStatusEnum.WAIT_CONFIRM.getKey()){//待确认
				CONFIRM_View.setVisibility(View.VISIBLE);
				CONFIRM_TextView.setTextColor(main_color);
			}
			//重新请求数据
			queryOrderList();
		}
	}
	
	/**
	 * 当前选中类型某页订单
	 */
	private void queryOrderList(){
		try {
			RequestParams params = new RequestParams();
			// If spPdcCompany or its id is missing, the JSONException is printed and no request is
			// sent.
			String spPdcCompanyId = userInfo.getJSONObject("spPdcCompany").getString("id");
			params.put("spPdcCompanyId", spPdcCompanyId);
			
			if(_status != SpOrderStatusEnum.ALL.getKey()){
				params.put("orderStatus", _status+"");
			}
			
			params.put("page", _page+"");
			
			// Requests still pending for this base context are cancelled before the new query is
			// sent through the shared response handler.
			HttpUtil.cancelRequests(this.getBaseContext());
			// _what tags the reply message, so mHandler routes it to the order-list branch.
			_what = Handler_Message_getOrdersList_ok;
			HttpUtil.get(ConfigInfo.method_getOrdersList, params, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void flushListShow(JSONObject data) {
		try {
			// A total of 0 shows the empty layout and leaves orders untouched.
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");
			if (_page_total == 0) {
				// 空
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			} else {
				// 非空
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				JSONArray rows = data.getJSONArray("rows");
				int length = rows.length();
				// 页码是第一页且pageSize和total有区别，说明有下一页，则显示加载更多按钮
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);//设置可上拉加载更多
				} else if (_page >= _page_total) {//超过总页数
					listView.setPullLoadEnable(false);//隐藏加载更多按钮，不可再上拉
				}
				// Rows are appended, so each load-more page extends the list already shown.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					orders.put(jsonObject);
				}
				
				// isAll tells the adapter whether the ALL tab is showing.
				boolean isAll = false;
				if(_status == SpOrderStatusEnum.ALL.getKey()){
					isAll = true;
				}
				orderAdapter.refreshData(orders, isAll);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both gestures run their work 200 ms later, through mHandler.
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
	
	// 刷新
	private void refreshData() {
		// Refresh restarts at page 1, empties the adapter at once and disables load-more until the
		// first page shows that more pages exist.
		_page = 1;
		orders = new JSONArray();
		orderAdapter.refreshData(orders);
		listView.setPullLoadEnable(false);
		queryOrderList();
	}
	//加载更多数据
	private void loadMoreData() {
		// Example: with 3 pages in total and page 3 already loaded, the gesture only stops the
		// animation.
		if (_page < _page_total) {//当前页小于总页数
			_page++;
			queryOrderList();
		} else {
			onLoad();//停止刷新和加载动画，底部显示更新时间
		}
	}
	//停止刷新和加载动画，底部显示更新时间
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Called after each reply or failure, so the list's refresh and load-more indicators stop
		// and show the current time.
		listView.setRefreshTime(new Date().toLocaleString());
	}



	//左侧选择
	@Override
	public void onM1(Menu_Fragment fragment) {
		//标记首页点击，传递回首页
		Intent data = new Intent();
		// Menu choices 1, 2 and 4 close this screen and return guideTo 5, 4 and 6 to the caller;
		// onM3 does nothing.
		data.putExtra("guideTo", 5);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	@Override
	public void onM2(Menu_Fragment fragment) {
		//标记首页点击，传递回首页
		Intent data = new Intent();
		data.putExtra("guideTo", 4);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	@Override
	public void onM3(Menu_Fragment fragment) {
	}
	@Override
	public void onM4(Menu_Fragment fragment) {
		//标记首页点击，传递回首页
		Intent data = new Intent();
		data.putExtra("guideTo", 6);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_OrderActivity:
			// Only RESULT_OK triggers a reload; a cancelled result leaves the list as it is.
			if(resultCode == RESULT_OK){//页面返回 OK，需要刷新
				refreshData();
			}
			break;
		case RequestCode_to_OrderShowActivity:
			if(resultCode == RESULT_OK){//页面返回
				// An OK result without a guideTo extra reloads the list; guideTo 1 is passed on to
				// the caller, and other values are ignored.
				if(data==null || !data.hasExtra("guideTo")){
					refreshData();
					return;
				}
				int guideTo = data.getIntExtra("guideTo", -1);
				if(1 == guideTo){
					toTransactionDetails();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 传递至交易明细
	 */
	public void toTransactionDetails(){
		//标记首页点击，传递回首页
		Intent data = new Intent();
		// Returns guideTo 1 to the caller and closes this screen.
		data.putExtra("guideTo", 1);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	

	/********************************************
	 * http回调
	 ********************************************/
	public int _what = Handler_Message_getOrdersList_ok;

	private static final int Handler_Message_getOrdersList_ok = 201;
	
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			// The reply body is handed to mHandler as a message instead of being parsed in this
			// callback.
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(OrderListActivity.this, getResources().getString(R.string.connect_failed));
			// Rolls back the page raised by loadMoreData, so the next load-more asks for the same
			// page again; page 1 is never lowered.
			if (_page > 1) _page--;
			onLoad();//取消刷新和加载动画，底部显示更新时间
		}

	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resObj = null;
			switch (msg.what) {
			case Handler_Message_getOrdersList_ok:
				try {
					resObj = new JSONObject((String) msg.obj);
					// Only status 200 is shown; any other status rolls back the page and shows the
					// server's error.
					if (resObj.getInt("status") == 200) {
						// 刷新
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// 失败
						if (_page > 1) _page--;
						ShowUtils.showErr(OrderListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, an error status or a JSON parse error, so the list
				// indicators stop in all three cases.
				onLoad();//取消刷新和加载动画，底部显示更新时间
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * tab_all_click
	 * @param view
	 */
	public void tab_all_click(View view){
		tabSelected(SpOrderStatusEnum.ALL.getKey());
	}
	public void tab_choose_click(View view){
		tabSelected(SpOrderStatusEnum.WAIT_CHOOSE.getKey());
	}
	public void tab_load_click(View view){
		tabSelected(SpOrderStatusEnum.WAIT_LOADED.getKey());
	}
	public void tab_discharge_click(View view){
		tabSelected(SpOrderStatusEnum.WAIT_DISCHARGE.getKey());
	}
	public void tab_confirm_click(View view){
		tabSelected(SpOrderStatusEnum.WAIT_CONFIRM.getKey());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			/**
			 * 双击返回退出程序
			 */
			if ((System.currentTimeMillis() - exitTime) <= 2000) {
				finish();
			} else {
				ShowUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * only shows the toast.
	 */
	private long exitTime = 0;

	
}
