/*
 * Shows a paged list of history cargo sources for one producer company. From it the user can
 * switch company, open an entry, or move to another tab by returning a guideTo code to the caller.
 * Every request shares one response handler that cannot tell requests apart, so the sender sets
 * _what before each call and the response is posted to mHandler for parsing on the main thread.
 * Paging keeps _reqPage for the page in flight and _page for the last page applied, so a failed
 * request leaves _page unchanged. The company comes from the intent extras or the user's own
 * spPdcCompany, and a ChooseChildComActivity result replaces it.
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

public class HistoryBiddingListActivity extends Activity implements XListView.IXListViewListener
{
	public static final int RequestCode_to_HistoryBiddingActivity = 110;
	public static final int RequestCode_to_PricedPeopleActivity = 111;
	public static final int RequestCode_to_HistoryBiddingShowActivity = 112;
	public static final int RequestCode_to_ChooseChildComActivity = 113;
	
	private LinearLayout nullLinearLayout;
	private XListView listView;
	private HistoryBiddingAdapter historyBiddingAdapter;
	private TopView topView;
	
	private JSONObject userInfo;
	private boolean _canOp = true;//节流阀
	
	private JSONArray goodsSource = new JSONArray();//历史竞价货源信息集合
	private int _page = 1;//表示当前已经显示到第几页的数据
	private int _reqPage = 1;//正在请求的页码，请求成功后才赋给_page
	/**
	 * Stays 0 until the first successful response, so loadMoreData requests nothing before then.
	 */
	private int _page_total = 0;//一共有多少页数据待获取
	private int _pageSize = 10;//一页数据大小
	
	private TextView comTextView;
	
	/**
     * 根节点企业的信息，传给选择生产商的Activity
     */
	private JSONObject selfCompany;
	private String pdcCompanyId;//点击生产商后回传的被选择生产商的id
	private String pdcCompanyName;//点击生产商后回传的被选择生产商的名称
	
	//msg.what request type
	private static final int Handler_Message_getHistoryCargoSourceList_ok = 201;
	private static final int Handler_Message_repealGoodsSource_ok = 202;
	
	/**
	 * Shared by the response handler and the senders; getHistoryCargoSourceList sets it just
	 * before its request so onSuccess tags the message with the right type.
	 */
	public int _what = Handler_Message_getHistoryCargoSourceList_ok;
	
	// Request Handler////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//AsyncHttpClient 网络访问回调
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() 
	{
		@Override
		public void onSuccess(String content) 
		{
			System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
			// The body is passed to mHandler instead of updating views here; all parsing and list
			// changes happen in handleMessage.
			Message msg = mHandler.obtainMessage();
			msg.what = _what;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable error) 
		{
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+ error.getMessage());

			// On failure only a toast is shown and the pull states are reset; _reqPage is not
			// copied into _page, so the next load-more asks for the same page again.
			ShowUtils.showToast(HistoryBiddingListActivity.this, getResources().getString(R.string.connect_failed));
			
			onLoad();//请求失败
		}
	};

	//Handler 消息处理
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case Handler_Message_getHistoryCargoSourceList_ok://获取历史货源列表
				try 
				{
					// A non-200 status passes the whole response to showErr; a body that is not
					// JSON is only printed.
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					
					if (status == 200) 
					{
						JSONObject resData = resObj.getJSONObject("data");//目标信息
						flushListShow(resData);
					}else
					{
						ShowUtils.showErr(HistoryBiddingListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
				//不管成功还是失败都要关闭list view的刷新状态
				onLoad();
				break;
			case Handler_Message_repealGoodsSource_ok://撤销发布历史返回
				try 
				{
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					
					if (status == 200)
					{
						refreshData();//刷新数据
					}else
					{
						ShowUtils.showErr(HistoryBiddingListActivity.this, resObj);
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Activity Override////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.history_bidding_list);
		
		// Must be loaded before initView, which reads spPdcCompany from it.
		userInfo = InfoKeeper.getUserInfo();
		
		initView();
		
		// Runs after initView because the request uses the pdcCompanyId that initView sets.
		getHistoryCargoSourceList();//获取历史货源列表
	}
	
	private void initView()
	{
		Resources res = getResources();
		
		topView = (TopView) findViewById(R.id.history_bidding_list_top);
		topView.setTitle(res.getString(R.string.history_list));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		nullLinearLayout = (LinearLayout) findViewById(R.id.history_bidding_list_body_null);
		listView = (XListView) findViewById(R.id.history_bidding_list_body_list);
		// Load-more starts disabled; flushListShow enables it only when the first page reports
		// more pages.
		listView.setPullLoadEnable(false);// 不需要向上拉加载更多
		listView.setXListViewListener(this);
		
		//绑定点击事件进行订单详情查看入口
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The list reports positions one higher than goodsSource indices, so 1 is
				// subtracted; positions past the data fail the length check and do nothing.
				position-=1;
				if(position < goodsSource.length())
				{
					try 
					{
						Intent intent = new Intent(HistoryBiddingListActivity.this, HistoryBiddingShowActivity.class);
						intent.putExtra("goods", goodsSource.getJSONObject(position).toString());
						startActivityForResult(intent, RequestCode_to_HistoryBiddingShowActivity);
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		// The adapter first gets the same array instance; flushListShow later builds a new array
		// on page 1 and hands it over through refreshData.
		historyBiddingAdapter = new HistoryBiddingAdapter(this, goodsSource);
		listView.setAdapter(historyBiddingAdapter);

		listView.setVisibility(View.GONE);// listView默认是影藏的，默认显示nullLinearLayout
		nullLinearLayout.setVisibility(View.VISIBLE);
		
		/**
		 * 采购商选择自己的关联生产商
		 */
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		comTextView = (TextView) findViewById(R.id.history_bidding_list_tab_com_txt);
		
		//如果pdcCompanyId 和pdcCompanyName都存在则表示已经使用了附近生产商或者指定生产商的功能
		if(bundle!=null&&bundle.containsKey("pdcCompanyId")
				&&bundle.containsKey("pdcCompanyName"))
		{
			try
			{
				// selfCompany is still the user's own company when the extras name another one, so
				// the chooser always receives the same root company.
				selfCompany = userInfo.getJSONObject("spPdcCompany");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			pdcCompanyId =bundle.getString("pdcCompanyId");
			pdcCompanyName =  bundle.getString("pdcCompanyName");
			comTextView.setText(pdcCompanyName);
			
			
		}else
		{
			//默认情况下是使用自己的企业作为关联生产商
			try 
			{
				//selfCompany 用于传递给选择生产商的activity
				selfCompany = userInfo.getJSONObject("spPdcCompany");
				pdcCompanyId = selfCompany.getString("id");
				pdcCompanyName = selfCompany.getString("companyName");
				comTextView.setText(pdcCompanyName);
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	// Network Access////////////////////////////////////////////////////////////////////////////////////////////////////////
	//获取历史货源列表
	private void getHistoryCargoSourceList()
	{
		// 设置参数
		RequestParams params = new RequestParams();
		params.put("pdcCompanyId", pdcCompanyId);
		params.put("cargoSourceType", "1");
		params.put("page", _reqPage + "");
		HttpUtil.cancelRequests(this.getBaseContext());
				_what = Handler_Message_getHistoryCargoSourceList_ok;
		HttpUtil.get(ConfigInfo.method_queryHistoryList, params,
				asyncHttpResponseHandler);
	}
	
	/**
	 * The only place _reqPage is committed to _page, and only after a status-200 response has been
	 * parsed.
	 */
	private void flushListShow(JSONObject jo)
	{
		try 
		{
			JSONArray rows = null;
			
			_page_total = jo.getInt("total");// 服务端返回的总页数
			_pageSize = jo.getInt("pageSize");// 一页获取多少条数据，获取数据的大小由服务端自己控制，客户端尽量保持设置和服务端一致即可
			_page = _reqPage;
			// Page 1 starts a fresh array, so a refresh replaces the rows while later pages append
			// to them.
			if (_page == 1)
			{
				goodsSource = new JSONArray();
			}
			// A total of zero shows the placeholder and hides the list.
			if (_page_total == 0)// 如果数据为空的话
			{
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			} else // 如果数据不为空的话
			{
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				rows = jo.getJSONArray("rows");
				int rowsLen = rows.length();
				// 绑定底部显示更多的组件
				// 如果返回的数据大于1页的话并且当前页码等于1的话则应该把上扫刷新事件打开
				// 如果当前页码不小于总页数的话则应该上扫事件关闭
				if ((_page == 1 && _page_total > 1 && rowsLen == _pageSize))
				{
					// 说明数据多余一页
					listView.setPullLoadEnable(true);// 上扫结束显示更多
				} else if (_page >= _page_total)
				{
					listView.setPullLoadEnable(false);// 隐藏更多
				}

				// 遍历到list
				for (int i = 0; i < rowsLen; i++) 
				{
					JSONObject jsonObject = rows.getJSONObject(i);
					goodsSource.put(jsonObject);
				}

				// Passes the array to the adapter even when it is the same instance, so
				// notifyDataSetChanged redraws the appended rows.
				historyBiddingAdapter.refreshData(goodsSource);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	// XListView////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRefresh() 
	{
		// Posted through mHandler with a 200 ms delay, so the request starts on the main thread
		// after the pull gesture completes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				refreshData();
			}
		}, 200); // refresh data
	}

	@Override
	public void onLoadMore() 
	{
		// Same delayed posting as onRefresh, but asks for the next page instead of page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				loadMoreData();
			}
		}, 200); // load data
	}
	/**
	 * 刷新表示重新获取第一页
	 * 第一页返回成功后goodsSource才清空重新填充
	 */
	private void refreshData()
	{
		_reqPage = 1;
		
		getHistoryCargoSourceList();
	}

	/**
	 * 实现加载更多数据的逻辑
	 */
	private void loadMoreData()
	{
		// For example, with _page 2 and _page_total 3 page 3 is requested; at 3 of 3 nothing is
		// requested and onLoad only stops the footer indicator.
		if (_page < _page_total)
		{
			_reqPage = _page + 1;
			
			getHistoryCargoSourceList();
		}else
		{
			onLoad();
		}
	}
	
	
	/**
	 * 复位list view的刷新和加载状态
	 */
	private void onLoad() 
	{
		// Both are stopped because either a refresh or a load-more may be the one in progress.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	/**
	 * 结束Activity的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		case RequestCode_to_HistoryBiddingActivity:
			if (resultCode == Activity.RESULT_OK)
			{
				//返回后刷新到第一页的list
				refreshData();
			}
			break;
		case RequestCode_to_HistoryBiddingShowActivity:	//查看详情页的返回
			if (resultCode == Activity.RESULT_OK)
			{
				if(data.hasExtra("guideTo"))
				{
					// guideTo 1 from the detail screen is passed on to this screen's own caller
					// through toTransactionDetails.
					int guideTo = data.getIntExtra("guideTo", -1);
					if(1 == guideTo)
					{
						toTransactionDetails();//返回交易详情页
					}
				}
			}
			break;
		
		case RequestCode_to_ChooseChildComActivity:
			if(resultCode == Activity.RESULT_OK)
			{
				try 
				{
					// The "self" extra means the user picked their own company, which is read back
					// from userInfo; otherwise "info" holds the chosen company as JSON.
					if(data.hasExtra("self"))
					{
						JSONObject spPdcCompany = userInfo.getJSONObject("spPdcCompany");
						pdcCompanyId = spPdcCompany.getString("id");
						pdcCompanyName =  spPdcCompany.getString("companyName");
						comTextView.setText(pdcCompanyName);
					}else
					{
						String companyInfo = data.getStringExtra("info");
						JSONObject jsonObject = new JSONObject(companyInfo);
						pdcCompanyId = jsonObject.getString("id");
						pdcCompanyName =  jsonObject.getString("companyName");
						comTextView.setText(pdcCompanyName);
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				//重置页面的参数
				refreshData();
			}
			break;
		default:
			break;
		}
	}
	
	// Helper////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 通知前一个界面跳转到交易详情页
	 */
	public void toTransactionDetails()
	{
		// Only reports guideTo 1 to the caller and finishes; the caller decides where to go.
		Intent data = new Intent();
		data.putExtra("guideTo", 1);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	// Onclick////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 这个公司tab的单击事件，应该跳转链接到某个选择页面
	 * 让用户去选企业
	 * @param v
	 */
	public void tab_com_click(View v)
	{
		Intent intent = new Intent(HistoryBiddingListActivity.this, ChooseChildComActivity.class);
		intent.putExtra("comId", pdcCompanyId);
		intent.putExtra("selfCompany", selfCompany.toString());
		// Requests a single company; the choice comes back in onActivityResult under
		// RequestCode_to_ChooseChildComActivity.
		intent.putExtra("multiSelect", false);
		startActivityForResult(intent, RequestCode_to_ChooseChildComActivity);
	}
	
	public void tab_directional_click(View v)
	{
		//带上当前生产商信息切换到指定生产商界面
		Intent data = new Intent();
		// Returns guideTo 3 together with the current company so the caller can switch tabs with
		// the same producer.
		data.putExtra("guideTo", 3);
		data.putExtra("pdcCompanyId", pdcCompanyId);
		data.putExtra("pdcCompanyName",pdcCompanyName);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	public void tab_bidding_click(View v)
	{
		//这一tab作为默认显示的界面，所以去掉单击事件
		return;
	}

}
