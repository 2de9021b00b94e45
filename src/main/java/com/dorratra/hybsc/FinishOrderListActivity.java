/*
 * Shows a company's finished orders in an XListView, filtered by company, cargo name and a date
 * range, above a summary of order count and total freight with both numbers in red.
 * getAllDoneOrders reads the filter fields and posts them with the current page number; the shared
 * response handler forwards the reply to mHandler, which calls flushListShow to append rows to
 * orders and update the summary and paging, then onLoad to stop the list's indicators. refreshData
 * restarts at page 1 with a new empty array, while loadMoreData advances _page, and both failures
 * and error replies step _page back. Filters chosen in the picker screens take effect only at the
 * next refresh.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.act.TimeDayActivity;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderListActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Request codes for screens started for a result; onActivityResult handles the company picker,
	 * both date pickers and the goods-load screen, so a return from OrderShowActivity falls to
	 * default and does nothing.
	 */
	public static final int RequestCode_to_GoodsLoadActivity = 0X006F;
	public static final int RequestCode_to_start = 0X0070;
	public static final int RequestCode_to_ChooseChildComActivity = 0X0071;
	public static final int RequestCode_to_end = 0X0072;
	public static final int RequestCode_to_OrderShowActivity = 0X0073;
	/**
	 * Message tag for a page of done orders; stored in _what before each request and matched in
	 * mHandler.
	 */
	private static final int Handler_Message_getAllDoneOrders_ok = 0X00C9;

	private JSONObject userInfo;

	private TopView topView;

	private LinearLayout nullLinearLayout;

	private LinearLayout opLinearLayout;
	private ImageView showImageView;
	private TextView comTextView;
	private TextView startTextView;
	private TextView endTextView;
	private EditText nameEditText;
	private TextView showTextView;

	private XListView listView;

	private JSONObject selfCompany;
	private String pdcCompanyId;
	private String pdcCompanyName;

	/**
	 * finishOrderAdapter holds this same array: flushListShow appends to it, and refreshData
	 * replaces both references with one new empty array.
	 */
	private JSONArray orders = new JSONArray();

	private FinishOrderAdapter finishOrderAdapter;

	/**
	 * Current page, starting at 1; loadMoreData raises it before a request and the failure paths
	 * lower it again.
	 */
	private int _page = 1;
	/**
	 * The "total" value from the last reply, compared with _page to decide whether more pages can
	 * be loaded.
	 */
	private int _page_total = 0;
	private int _pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.finish_order_list);

		// initView runs before the company fields are read because the try block writes
		// comTextView.
		userInfo = InfoKeeper.getUserInfo();
		initView();

		try {
			// The default filter company is the user's own spPdcCompany; if it is missing, the
			// exception is printed and pdcCompanyId stays null, which JSONObject.put turns into a
			// query without spPdcCompanyId.
			selfCompany = userInfo.getJSONObject("spPdcCompany");
			pdcCompanyId = selfCompany.getString("id");
			pdcCompanyName = selfCompany.getString("companyName");
			comTextView.setText(pdcCompanyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getAllDoneOrders();

	}

	private void initView() {
		Resources resources = this.getResources();
		topView = (TopView) findViewById(R.id.finish_order_list_top);
		topView.setTitle(resources.getString(R.string.finish_order_list));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("quit", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		nullLinearLayout = (LinearLayout) findViewById(R.id.finish_order_list_body_null);

		opLinearLayout = (LinearLayout) findViewById(R.id.finish_order_list_op);
		showImageView = (ImageView) findViewById(R.id.finish_order_list_op_show_img);
		comTextView = (TextView) findViewById(R.id.finish_order_list_op_com_txt);
		startTextView = (TextView) findViewById(R.id.finish_order_list_op_date_start_txt);
		endTextView = (TextView) findViewById(R.id.finish_order_list_op_date_end_txt);
		showTextView = (TextView) findViewById(R.id.finish_order_list_op_show_txt);
		nameEditText = (EditText) findViewById(R.id.finish_order_list_op_name_txt);

		listView = (XListView) findViewById(R.id.finish_order_list_body_list);
		// Loading more stays off until flushListShow finds a full first page with more to come.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing orders, so list
				// position 1 opens orders[0]; positions past the last order do nothing.
				int pos = position - 1;
				if (pos < orders.length()) {
					try {
						Intent intent = new Intent(FinishOrderListActivity.this, OrderShowActivity.class);
						intent.putExtra("orderInfo", orders.getJSONObject(pos).toString());
						startActivityForResult(intent, RequestCode_to_OrderShowActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		finishOrderAdapter = new FinishOrderAdapter(this, orders);
		listView.setAdapter(finishOrderAdapter);

		// Until the first reply arrives, the empty-state view is shown instead of the list.
		listView.setVisibility(View.GONE);
		nullLinearLayout.setVisibility(View.VISIBLE);
	}

	private void getAllDoneOrders() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("spPdcCompanyId", pdcCompanyId);
			String cargoName = nameEditText.getText().toString().trim();
			// Cargo name, start date and end date are sent only when non-empty after trimming; the
			// dates go as the text shown in their fields.
			if (!"".equals(cargoName)) {
				jsonObject.put("cargoName", cargoName);
			}
			String startDate = startTextView.getText().toString().trim();
			if (!"".equals(startDate)) {
				jsonObject.put("startDate", startDate);
			}
			String endDate = endTextView.getText().toString().trim();
			if (!"".equals(endDate)) {
				jsonObject.put("endDate", endDate);
			}
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// asyncHttpResponseHandler copies _what into the message it sends to mHandler, so it
			// must be set before the post.
			_what = Handler_Message_getAllDoneOrders_ok;
			HttpUtil.cancelRequests(getBaseContext());
			// The page travels as a query parameter, e.g. "?page=2", while the filters go in the
			// UTF-8 JSON body.
			HttpUtil.post(getBaseContext(),
					ConfigInfo.method_getAllDoneOrders + "?page=" + _page,
					entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void flushListShow(JSONObject data) {
		try {
			String orderCounts = data.getString("orderCounts");
			String totalFreight = data.getString("totalFreight");
			String show = "共 " + orderCounts + " 笔订单，总运费为 " + totalFreight + " 元";
			SpannableStringBuilder style = new SpannableStringBuilder(show);
			// Index 2 skips "共 " so the first red span covers orderCounts; the second starts 10
			// characters later, past " 笔订单，总运费为 ". For orderCounts "12" and totalFreight "350" the
			// spans are 2–4 and 14–17.
			int start = 2;
			int end = start + orderCounts.length();
			style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			start = end + 10;
			end = start + totalFreight.length();
			style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			showTextView.setText(style);

			JSONObject results = data.getJSONObject("results");
			// total and pageSize from the reply replace the local values; a total of 0 shows the
			// empty-state view and leaves orders as it is.
			_page_total = results.getInt("total");
			_pageSize = results.getInt("pageSize");
			if (_page_total == 0) {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			} else {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				JSONArray rows = results.getJSONArray("rows");
				int length = rows.length();
				// Loading more is switched on only from a full first page with total above 1, e.g.
				// page 1, total 3, pageSize 10 and 10 rows; it is switched off once _page reaches
				// total and otherwise left unchanged.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					// Rows are appended, not replaced, so each loaded page adds to those before
					// it; only refreshData clears the list.
					orders.put(jsonObject);
				}
				finishOrderAdapter.refreshData(orders);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both list callbacks defer their work by 200 ms on mHandler, so it runs on the main
		// thread.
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
		orders = new JSONArray();
		finishOrderAdapter.refreshData(orders);
		// Loading more is disabled until the new first page arrives and flushListShow decides
		// again.
		listView.setPullLoadEnable(false);
		getAllDoneOrders();
	}

	private void loadMoreData() {
		// At or past the last page no request is sent, and onLoad just stops the indicators.
		if (_page < _page_total) {
			_page++;
			getAllDoneOrders();
		} else {
			onLoad();
		}
	}

	/**
	 * Runs after each reply or failure; it ends both the refresh and the load-more indicator and
	 * stamps the list with the current local time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Indexes orders directly, without the one-row shift used by item clicks, so position must
	 * already be an orders index.
	 */
	public void loadGoods(int position) {
		try {
			Intent intent = new Intent(FinishOrderListActivity.this, GoodsLoadActivity.class);
			intent.putExtra("orderInfo", orders.getJSONObject(position).toString());
			startActivityForResult(intent, RequestCode_to_GoodsLoadActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void refresh_click(View view) {
		refreshData();
	}

	private boolean _show = true;

	/**
	 * Toggles the filter panel and swaps the arrow image to match; _show true means the panel is
	 * treated as visible.
	 */
	public void show_click(View view) {

		if (_show) {
			_show = false;
			opLinearLayout.setVisibility(View.GONE);
			showImageView.setImageResource(R.drawable.up_shousuo);
		} else {
			_show = true;
			opLinearLayout.setVisibility(View.VISIBLE);
			showImageView.setImageResource(R.drawable.on_shousuo);
		}

	}

	public void com_click(View view) {
		Intent intent = new Intent(this, ChooseChildComActivity.class);
		intent.putExtra("comId", pdcCompanyId);
		intent.putExtra("selfCompany", selfCompany.toString());
		// A single company is asked for; the choice comes back through onActivityResult.
		intent.putExtra("multiSelect", false);
		this.startActivityForResult(intent, RequestCode_to_ChooseChildComActivity);
	}

	public void start_click(View view) {
		Intent intent = new Intent(this, TimeDayActivity.class);
		String time = startTextView.getText().toString().trim();
		intent.putExtra("time", time);
		this.startActivityForResult(intent, RequestCode_to_start);
	}

	public void end_click(View view) {
		Intent intent = new Intent(this, TimeDayActivity.class);
		String time = endTextView.getText().toString().trim();
		intent.putExtra("time", time);
		this.startActivityForResult(intent, RequestCode_to_end);
	}

	public void query_click(View view) {
		// a new query starts from the first page with an empty list
		refreshData();
	}

	/**
	 * getAllDoneOrders sets this to the same tag before every post.
	 */
	public int _what = Handler_Message_getAllDoneOrders_ok;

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
			ShowUtils.showToast(FinishOrderListActivity.this, getResources().getString(R.string.connect_failed));
			// A failed page request undoes the increment from loadMoreData so the same page is
			// asked for next time; page 1 is never lowered.
			if (_page > 1) _page--;
			onLoad();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_ChooseChildComActivity:
			if (resultCode == RESULT_OK) {
				try {
					// The extra "self" means the user's own company was chosen, so id and name
					// come from the stored user info; otherwise they come from the JSON in the
					// "info" extra.
					if (data.hasExtra("self")) {
						JSONObject spPdcCompany = userInfo.getJSONObject("spPdcCompany");
						pdcCompanyId = spPdcCompany.getString("id");
						pdcCompanyName = spPdcCompany.getString("companyName");
						comTextView.setText(pdcCompanyName);
					} else {
						String stringExtra = data.getStringExtra("info");
						JSONObject jsonObject = new JSONObject(stringExtra);
						pdcCompanyId = jsonObject.getString("id");
						pdcCompanyName = jsonObject.getString("companyName");
						comTextView.setText(pdcCompanyName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_start:
			if (resultCode == RESULT_OK) {
				// Missing date extras default to -1 and are passed to ShowUtils.timeShow as they
				// are.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				startTextView.setText(ShowUtils.timeShow(year, month, day));
			}
			break;
		case RequestCode_to_end:
			if (resultCode == RESULT_OK) {
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				endTextView.setText(ShowUtils.timeShow(year, month, day));
			}
			break;
		case RequestCode_to_GoodsLoadActivity:
			if (resultCode == RESULT_OK) {
				// Returning from the goods-load screen with RESULT_OK reloads from page 1.
				refreshData();
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Handler_Message_getAllDoneOrders_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {// 操作成功
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					} else {
						// A status other than 200 undoes the page increment, as onFailure does,
						// and shows the server's error.
						if (_page > 1) _page--;
						ShowUtils.showErr(FinishOrderListActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// onLoad runs after a successful reply, an error reply or a parse failure, so the
				// indicators stop in each case.
				onLoad();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

}
