/*
 * Lets the user pick one or several subsidiary companies and returns the choice to the calling
 * activity. onCreate reads options from the launching intent, builds the list, then fetches the
 * company list for the current user. The HTTP callback forwards the raw response through mHandler,
 * which parses it on the main thread and rebuilds the rows and the selection flags. _data and
 * _selected are parallel by index and are shared with ChooseChildComAdapter, which draws a check
 * mark from _selected. ok_click and self_click end the activity with RESULT_OK and an extra
 * describing the choice, while the back button ends it with RESULT_CANCELED.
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

public class ChooseChildComActivity extends Activity implements
		XListView.IXListViewListener
{
	/**
	 * Request code matched in onActivityResult; a RESULT_OK answer for it reloads the list.
	 */
	public static final int						RequestCode_to_ChildCompanyActivity		= 101;
	public static final int						RequestCode_to_ShowChildCompanyActivity	= 102;
	/**
	 * Message code put in _what before each request and matched in mHandler to route the response
	 * text.
	 */
	private static final int					Handler_Message_ChildcompanyList_ok		= 201;

	private XListView							listView;
	private LinearLayout						bodyLinearLayout;
	private LinearLayout						nullLinearLayout;
	private TopView								topView;
	private ChooseChildComAdapter				chooseChildComAdapter					= null;
	private JSONObject							userInfo;
	/**
	 * Rows shown in the list; replaced on each refresh and handed to the adapter, so an index here
	 * matches the adapter position of the same row.
	 */
	private JSONArray							_data									= new JSONArray();
	/**
	 * One flag per row of _data; stays null until a response with rows has been handled, which
	 * ok_click treats as nothing chosen.
	 */
	private boolean[]							_selected								= null;
	/**
	 * Page counters; only loadMoreData and the paged flushListShow read them, and the request sent
	 * by childcompanyList carries no page number.
	 */
	private int									_page									= 1;
	private int									_page_total								= 0;
	private int									_pageSize								= 10;
	private JSONArray							comInfo									= null;
	private String								_comId									= null;
	private String								_comIds									= null;
	/**
	 * Multi-select unless the intent's multiSelect extra says otherwise; in single mode each click
	 * clears all other flags first.
	 */
	private boolean								multi_select							= true;
	/**
	 * When set from the selfCompany extra, this company is shown as an extra first row ahead of
	 * the server's rows.
	 */
	private JSONObject							selfCompany								= null;

	/**
	 * Shared between requests and the callback: the callback copies it into message.what, so it
	 * must be set before the request is sent.
	 */
	public int									_what									= Handler_Message_ChildcompanyList_ok;	// 标记请求的部分
	private AsyncHttpResponseHandler			asyncHttpResponseHandler				= new AsyncHttpResponseHandler()
																						{

																							// Posts the body to mHandler so the parsing and view
																							// updates run on the main thread, not here.
																							@Override
																							public void onSuccess(
																									String content)
																							{
																								System.out
																										.println("asyncHttpResponseHandler---->onSuccess---->"
																												+ content);
																								Message message = mHandler
																										.obtainMessage();
																								message.what = _what;
																								message.obj = content;
																								mHandler.sendMessage(message);
																							}

																							// On a network failure only a toast is shown and the
																							// list's loading indicators are stopped; data and
																							// selection stay as they were.
																							@Override
																							public void onFailure(
																									Throwable error)
																							{
																								System.out
																										.println("asyncHttpResponseHandler---->onFailure---->"
																												+ error.getMessage());
																								ShowUtils
																										.showToast(
																												ChooseChildComActivity.this,
																												getResources()
																														.getString(
																																R.string.connect_failed));
																								onLoad();
																							}
																						};

	@SuppressLint("HandlerLeak")
	private final Handler						mHandler								= new Handler()
																						{
																							public void handleMessage(
																									android.os.Message msg)
																							{
																								switch (msg.what)
																								{
																								// Expects {"status":200,"data":[...]}; any other
																								// status goes to ShowUtils.showErr, and a malformed
																								// body is only logged. onLoad runs in all three
																								// cases so the refresh indicator stops.
																								case Handler_Message_ChildcompanyList_ok:
																									try
																									{
																										JSONObject resObj = new JSONObject(
																												(String) msg.obj);
																										if (resObj
																												.getInt("status") == 200)
																										{
																											JSONArray data = resObj
																													.getJSONArray("data");
																											flushListShow(data);
																										}
																										else
																											ShowUtils
																													.showErr(
																															ChooseChildComActivity.this,
																															resObj);
																									}
																									catch (JSONException e)
																									{
																										e.printStackTrace();
																									}
																									onLoad();
																									break;

																								default:
																									break;
																								}

																								super.handleMessage(msg);
																							};
																						};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.choose_child_company);

		userInfo = InfoKeeper.getUserInfo();

		// Every extra is optional; a missing or unparsable one leaves its field at the default
		// declared above.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("multiSelect"))
		{
			multi_select = extras.getBoolean("multiSelect");
		}
		if (extras != null && extras.containsKey("comInfo"))
		{
			String comInfoStr = extras.getString("comInfo");
			try
			{
				comInfo = new JSONArray(comInfoStr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (extras != null && extras.containsKey("comId"))
		{
			_comId = extras.getString("comId");
		}
		if (extras != null && extras.containsKey("selfCompany"))
		{
			String selfCompanyStr = extras.getString("selfCompany");
			try
			{
				selfCompany = new JSONObject(selfCompanyStr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// initView must run before refreshData, which calls into the adapter that initView
		// creates.
		initView();
		refreshData();
	}

	private void initView()
	{
		topView = (TopView) findViewById(R.id.choose_child_company_top);
		topView.setTitle("选择子公司");
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ChooseChildComActivity.this.setResult(RESULT_CANCELED);
				ChooseChildComActivity.this.finish();
			}
		});

		bodyLinearLayout = (LinearLayout) findViewById(R.id.choose_child_company_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.choose_child_company_null);
		listView = (XListView) findViewById(R.id.choose_child_company_body_list);
		// Load-more starts disabled; only the paged flushListShow turns it on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The list reports positions one higher than the row's index in _data, so position
				// 1 selects _data[0].
				int pos = position - 1;
				// In single mode initSelected replaces the array with all false, so the toggle
				// below always leaves just the clicked row checked.
				if (!multi_select)
				{
					initSelected();
				}
				_selected[pos] = !_selected[pos];
				// Passes the same array, so the adapter and this activity keep seeing one shared
				// set of flags.
				chooseChildComAdapter.setSelected(_selected);
			}
		});
		chooseChildComAdapter = new ChooseChildComAdapter(this, _data);
		listView.setAdapter(chooseChildComAdapter);

	}

	/**
	 * Ends with RESULT_OK and only the boolean extra self=true, carrying no company data.
	 */
	public void self_click(View view)
	{
		Intent data = new Intent();
		data.putExtra("self", true);
		setResult(RESULT_OK, data);
		this.finish();
	}

	/**
	 * Collects each checked row of _data in index order. With flags [false,true,true],
	 * multi-select returns info as the JSON array string [row1,row2], while single mode returns
	 * only row1's string. With nothing checked a toast is shown and the activity stays open.
	 */
	public void ok_click(View view)
	{
		if (_selected == null)
		{
			ShowUtils.showToast(this, "您还未选择任何公司！");
		}
		else
		{
			JSONArray infoArr = new JSONArray();

			try
			{
				for (int i = 0; i < _selected.length; i++)
				{
					if (_selected[i])
					{
						infoArr.put(_data.getJSONObject(i));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (infoArr.length() > 0)
			{
				Intent data = new Intent();
				if (multi_select)
				{
					data.putExtra("info", infoArr.toString());
				}
				else
				{
					try
					{
						data.putExtra("info", infoArr.getJSONObject(0)
								.toString());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				setResult(RESULT_OK, data);
				this.finish();
			}
			else
				ShowUtils.showToast(this, "您还未选择任何公司！");
		}
	}

	/**
	 * Sizes the flags to the current _data, so it must run after _data is replaced or grown; every
	 * entry starts unchecked.
	 */
	private void initSelected()
	{
		_selected = new boolean[_data.length()];

		for (int i = 0; i < _selected.length; i++)
		{
			_selected[i] = false;
		}
	}

	/**
	 * Clears the rows and shows the empty list at once, then requests the list again; _selected
	 * keeps its old length until the response arrives.
	 */
	private void refreshData()
	{
		_page = 1;
		_data = new JSONArray();
		chooseChildComAdapter.refreshData(_data);

		childcompanyList();
	}

	/**
	 * Requests another page only while _page is below _page_total; otherwise it just stops the
	 * load-more indicator.
	 */
	private void loadMoreData()
	{
		// 上拉获取更多
		if (_page < _page_total)
		{
			_page++;
			childcompanyList();
		}
		else
			onLoad();
	}

	private void childcompanyList()
	{
		try
		{
			RequestParams params = new RequestParams();
			String userId = userInfo.getString("userId");
			params.put("userId", userId);

			HttpUtil.cancelRequests(getBaseContext());
			// Set before the call so the callback tags this response with the right message code.
			_what = Handler_Message_ChildcompanyList_ok;
			HttpUtil.get(
					ConfigInfo.method_querySubsidiaryCompanyList,
					params, asyncHttpResponseHandler);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles the paged form {"total":n,"pageSize":m,"rows":[...]}, where total is compared with
	 * _page and so counts pages. Rows are appended to _data and every flag is reset.
	 */
	private void flushListShow(JSONObject data)
	{
		try
		{
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			if (_page_total != 0)
			{
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");

				// With total 3 and pageSize 10, a first page of 10 rows enables load-more and
				// reaching page 3 disables it; a first page of 7 rows leaves the setting as it
				// was.
				int length = rows.length();

				// 解除listView翻页受限
				if (_page == 1 && _page_total > 1 && length == _pageSize)
					listView.setPullLoadEnable(true);

				else if (_page >= _page_total)
					listView.setPullLoadEnable(false);

				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}

				// Resizes the flags for the appended rows, which also drops any earlier checks.
				initSelected();
				chooseChildComAdapter.refreshData(_data);
			}
			else
			{// 无数据，显示无数据
				bodyLinearLayout.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Handles the unpaged list that mHandler receives. An empty array shows the empty-state layout
	 * and leaves _data unchanged. Otherwise _data becomes the response, optionally preceded by a
	 * row built from selfCompany, and the flags are rebuilt.
	 */
	private void flushListShow(JSONArray data)
	{
		int length = data.length();

		if (length == 0)
		{
			bodyLinearLayout.setVisibility(View.GONE);
			nullLinearLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			nullLinearLayout.setVisibility(View.GONE);
			bodyLinearLayout.setVisibility(View.VISIBLE);

			// The response array itself becomes _data.
			if (selfCompany == null)
				_data = data;
			else
			{
				try
				{
					// Copies six address fields from selfCompany and blanks responName and mobile
					// so the adapter shows empty text for them; if a key is missing the exception
					// is logged and _data keeps only what was appended before the failure.
					_data = new JSONArray();
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("id", selfCompany.getString("id"));
					jsonObject.put("companyName",
							selfCompany.getString("companyName"));
					jsonObject.put("province",
							selfCompany.getString("province"));
					jsonObject.put("city", selfCompany.getString("city"));
					jsonObject.put("district",
							selfCompany.getString("district"));
					jsonObject.put("address", selfCompany.getString("address"));
					jsonObject.put("responName", "");
					jsonObject.put("mobile", "");
					_data.put(jsonObject);

					for (int i = 0; i < data.length(); i++)
					{
						_data.put(data.getJSONObject(i));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			initSelected();

			try
			{
				// Preselects the first row whose id equals the comId extra; with comId "7" and row
				// ids 3, 7, 9, index 1 is checked.
				if (_comId != null)
					for (int i = 0; i < _data.length(); i++)
					{
						String id = _data.getJSONObject(i).getString("id");
						if (_comId.equals(id))
						{
							_selected[i] = true;
							break;
						}
					}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Cleared so the preselection applies to the first loaded list only, not to later
			// refreshes.
			_comId = null;

			// Hands over the activity's own flag array so both sides share it.
			chooseChildComAdapter.refreshData(_data, _selected);
		}
	}

	/**
	 * Both pull callbacks wait 200 ms on mHandler, so the reload runs on the main thread after the
	 * gesture.
	 */
	@Override
	public void onRefresh()
	{
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				refreshData();
			}
		}, 200);
	}

	@Override
	public void onLoadMore()
	{
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				loadMoreData();
			}

		}, 200);

	}

	/**
	 * Called after every response, after a failure and when paging is exhausted, to stop both list
	 * indicators and stamp the refresh time in the device locale.
	 */
	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Only a RESULT_OK answer to RequestCode_to_ChildCompanyActivity reloads; other request codes
	 * are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case RequestCode_to_ChildCompanyActivity:
			if (resultCode == RESULT_OK)
			{
				refreshData();
			}
			break;
		case RequestCode_to_ShowChildCompanyActivity:

			break;

		default:
			break;
		}
	}
}
