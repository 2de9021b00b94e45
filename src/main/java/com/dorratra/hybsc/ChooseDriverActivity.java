/*
 * Lets the user pick one driver from the current user's paged driver list and returns it as JSON
 * to the caller. Each request is sent with userId and _page, and the callback hands the body to
 * mHandler, which on the main thread appends the page's rows to _data and updates the adapter.
 * Selection is one index into _data, shared with ChooseDriverAdapter. A driver added through
 * AddDriverActivity triggers a full reload, and ok_click ends with the chosen row or refuses when
 * nothing is chosen.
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

public class ChooseDriverActivity extends Activity implements
		XListView.IXListViewListener
{
	/**
	 * Request code matched in onActivityResult; a RESULT_OK answer reloads from page 1.
	 */
	private static final int					RequestCode_to_AddDriverActivity	= 101;
	private static final int					Handler_Message_getDrivers_ok		= 201;

	private XListView							listView;
	private LinearLayout						bodyLinearLayout;
	private LinearLayout						nullLinearLayout;
	private TopView								topView;
	private ChooseDriverAdapter					chooseDriverAdapter;
	private JSONArray							_data								= new JSONArray();
	private JSONObject							userInfo;
	private int									_page								= 1;
	private int									_page_total							= 0;
	private int									_pageSize							= 10;
	/**
	 * -1 means nothing chosen. It is reset on refresh and on return from adding a driver, but not
	 * on load-more.
	 */
	private int									_selectindex						= -1;

	/**
	 * Copied into message.what by the callback, so it is set before each request.
	 */
	public int									_what								= Handler_Message_getDrivers_ok;
	private AsyncHttpResponseHandler			asyncHttpResponseHandler			= new AsyncHttpResponseHandler()
																					{

																						@Override
																						public void onSuccess(
																								String content)
																						{
																							Message message = mHandler
																									.obtainMessage();
																							message.what = _what;
																							message.obj = content;
																							mHandler.sendMessage(message);
																						}

																						@Override
																						public void onFailure(
																								Throwable error)
																						{
																							ShowUtils
																									.showToast(
																											ChooseDriverActivity.this,
																											getResources()
																													.getString(
																															R.string.connect_failed));
																							// When a load-more fails, _page steps back so the
																							// next pull asks for the same page again; page 1 is
																							// never lowered.
																							if (_page > 1) _page--;
																							onLoad();
																						}
																					};

	@SuppressLint("HandlerLeak")
	private final Handler						mHandler							= new Handler()
																					{
																						public void handleMessage(
																								android.os.Message msg)
																						{
																							switch (msg.what)
																							{
																							// Expects {"status":200,"data":{...}}; any other
																							// status rolls back _page as a network failure does
																							// and shows the server error. onLoad runs after
																							// every outcome.
																							case Handler_Message_getDrivers_ok:
																								try
																								{
																									JSONObject resObj = new JSONObject(
																											(String) msg.obj);
																									if (resObj
																											.getInt("status") == 200)
																									{
																										JSONObject data = resObj
																												.getJSONObject("data");
																										flushListShow(data);
																									}
																									else
																									{
																										if (_page > 1) _page--;
																										ShowUtils
																												.showErr(
																														ChooseDriverActivity.this,
																														resObj);
																									}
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
		setContentView(R.layout.choose_driver);

		initView();

		// Parsed after initView and must contain userId for getDrivers; a malformed string leaves
		// userInfo null.
		String data = InfoKeeper.getData("UserInfo");
		try
		{
			userInfo = new JSONObject(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		refreshDrivers();
	}

	private void initView()
	{
		topView = (TopView) findViewById(R.id.choose_driver_top);
		topView.setTitle(getResources().getString(R.string.choose_driver));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ChooseDriverActivity.this.setResult(RESULT_CANCELED);
				ChooseDriverActivity.this.finish();
			}
		});

		bodyLinearLayout = (LinearLayout) findViewById(R.id.choose_driver_body);
		nullLinearLayout = (LinearLayout) findViewById(R.id.choose_driver_null);
		listView = (XListView) findViewById(R.id.choose_driver_body_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The list's positions run one ahead of _data indices, so position 1 selects
				// _data[0]; the adapter gets the same index.
				_selectindex = position - 1;
				chooseDriverAdapter.setSelected(_selectindex);
			}
		});
		chooseDriverAdapter = new ChooseDriverAdapter(this, _data);
		listView.setAdapter(chooseDriverAdapter);
	}

	public void add_click(View view)
	{
		Intent intent = new Intent(this, AddDriverActivity.class);
		startActivityForResult(intent, RequestCode_to_AddDriverActivity);
	}

	/**
	 * Returns the selected row as a JSON string in the info extra; with no row selected only a
	 * toast is shown.
	 */
	public void ok_click(View view)
	{
		if (_selectindex >= 0)
		{
			try
			{
				Intent data = new Intent();
				data.putExtra("info", _data.getJSONObject(_selectindex)
						.toString());
				setResult(RESULT_OK, data);
				this.finish();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
			ShowUtils.showToast(this, "请选择一名司机！");
	}

	/**
	 * Starts over from page 1 with no rows and no selection, and keeps load-more off until the
	 * first page shows that more exist.
	 */
	private void refreshDrivers()
	{
		_page = 1;
		_data = new JSONArray();
		_selectindex = -1;
		chooseDriverAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);

		getDrivers();
	}

	/**
	 * Requests the next page only while _page is below _page_total; otherwise it just stops the
	 * load-more indicator.
	 */
	private void loadMoreDrivers()
	{
		// 上拉获取更多
		if (_page < _page_total)
		{
			_page++;
			getDrivers();
		}
		else
			onLoad();
	}

	private void getDrivers()
	{
		try
		{
			RequestParams params = new RequestParams();
			String userId = userInfo.getString("userId");
			params.put("userId", userId);
			// The page is sent as a decimal string, e.g. "2" after one load-more.
			params.put("page", "" + _page);

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getDrivers_ok;
			HttpUtil.get(
					ConfigInfo.method_getDrivers,
					params, asyncHttpResponseHandler);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * total is compared with _page, so it counts pages, not drivers. Rows are appended to _data,
	 * keeping earlier pages and the current selection index.
	 */
	private void flushListShow(JSONObject data)
	{
		try
		{
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			// A total of 0 shows the empty-state layout instead of the list.
			if (_page_total != 0)
			{
				nullLinearLayout.setVisibility(View.GONE);
				bodyLinearLayout.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");

				// With total 4 and pageSize 10, a first page of 10 rows turns load-more on and
				// reaching page 4 turns it off; a short first page leaves it off.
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

				chooseDriverAdapter.refreshData(_data);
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
	 * Both pull callbacks wait 200 ms on mHandler before reloading, so the work runs on the main
	 * thread.
	 */
	@Override
	public void onRefresh()
	{
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				refreshDrivers();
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
				loadMoreDrivers();
			}

		}, 200);

	}

	/**
	 * Stops both indicators and stamps the refresh time; called after every response or failure
	 * and when no page is left.
	 */
	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Only a RESULT_OK from AddDriverActivity reloads the list; other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case RequestCode_to_AddDriverActivity:
			if (resultCode == RESULT_OK)
			{
				refreshDrivers();
			}
			break;

		default:
			break;
		}
	}
}
