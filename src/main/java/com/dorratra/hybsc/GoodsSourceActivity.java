/*
 * Shows a paged, pull-to-refresh list of goods-source records fetched from the server. The list is
 * filtered by origin, destination and truck type picked in other activities, or, when started with
 * opType "paired", it lists matches for the record passed in "info". Filter results come back
 * through onActivityResult, which updates the labels and calls refreshData; that resets paging and
 * calls getGoodsSource, whose response goes through mHandler to flushListShow. _page, _page_total
 * and _data are shared across these steps. A detail screen that returns toIdentification makes
 * this activity finish with the same flag.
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GoodsSourceActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Request codes tell onActivityResult which child activity answered, so each value must differ
	 * from the others.
	 */
	public static final int RequestCode_to_GoodsSourceShowTruckActivity = 101;
	public static final int RequestCode_to_TruckTypeChooseActivity = 102;
	public static final int RequestCode_to_AddressChooseActivity_from = 103;
	public static final int RequestCode_to_AddressChooseActivity_to = 104;
	public static final int RequestCode_to_GoodsSourceShowGoodsActivity = 105;

	private TopView topView;
	private TextView trucktypeTextView;
	private TextView fromTextView;
	private TextView toTextView;
	private LinearLayout opLinearLayout;
	private LinearLayout nullLinearLayout;
	private XListView listView;

	/**
	 * Province, city and district of the origin filter; an empty string means the level is not
	 * chosen. The values are also sent to AddressChooseActivity as the current selection.
	 */
	private String[] fromArr = { "", "", "", };
	private String[] toArr = { "", "", "", };
	/**
	 * An empty id means no truck-type filter is sent.
	 */
	private String carTypeId = "";

	/**
	 * _page is 1-based. _page_total comes from the server's "total" and is compared with _page to
	 * decide whether more pages exist. The server's "pageSize" overwrites _pageSize.
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
	/**
	 * Stays -1 if the stored UserInfo cannot be parsed, so a row tap then falls into the
	 * unknown-user toast.
	 */
	private int userType = -1;

	/**
	 * "paired" switches getGoodsSource to the matching endpoint; _autoInfo holds the record whose
	 * id is sent there.
	 */
	private String _opType = "";
	private JSONObject _autoInfo;

	private GoodsSourceAdapter goodsSourceAdapter = null;
	/**
	 * Rows from every loaded page accumulate here; refreshData replaces the array and hands the
	 * new one to the adapter.
	 */
	private JSONArray _data = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.goods_source);

		initView();

		Bundle bundle = getIntent().getExtras();

		// Without opType the screen stays in filter mode with the filter bar visible.
		if (bundle != null && bundle.containsKey("opType")) {
			String opType = bundle.getString("opType");

			if ("paired".equals(opType)) {
				_opType = "paired";

				// getInt gives 0 when the key is absent.
				int pickNum = bundle.getInt("pickNum");
				topView.setTitle("匹配到 " + pickNum + " 条货源");
				opLinearLayout.setVisibility(View.GONE);

				String info = bundle.getString("info");
				try {
					_autoInfo = new JSONObject(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// initView must already have run, because refreshData below uses the adapter and list view
		// it creates.
		try {
			String userinfo = InfoKeeper.getData("UserInfo");
			JSONObject userinfoObj = new JSONObject(userinfo);
			userType = userinfoObj.getInt("userType");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		refreshData();
	}

	private void initView() {
		topView = (TopView) this.findViewById(R.id.goods_source_top);
		topView.setTitle(getResources().getString(R.string.goods_source));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		trucktypeTextView = (TextView) this.findViewById(R.id.goods_source_top_trucktype_txt);
		fromTextView = (TextView) this.findViewById(R.id.goods_source_top_from_txt);
		toTextView = (TextView) this.findViewById(R.id.goods_source_top_to_txt);

		opLinearLayout = (LinearLayout) this.findViewById(R.id.goods_source_top2);
		nullLinearLayout = (LinearLayout) this.findViewById(R.id.goods_source_null);
		listView = (XListView) this.findViewById(R.id.goods_source_list);
		// Load-more stays off until flushListShow sees that the first page is full and more pages
		// exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// view 为被点击的列表项

				// 列表首项为下拉刷新头，数据下标需减一
				position = position - 1;

				try {
					// userType 4 opens the goods detail screen. Types 1, 2, 3, 6 and 7 open the
					// truck detail screen, which also gets autoInfo in paired mode. Any other
					// value only shows a toast.
					if (userType == 4) {
						Intent intent = new Intent(GoodsSourceActivity.this, GoodsSourceShowGoodsActivity.class);
						intent.putExtra("info", _data.getJSONObject(position).toString());
						startActivityForResult(intent, RequestCode_to_GoodsSourceShowGoodsActivity);
					} else if (userType == 3 || userType == 1 || userType == 6 || userType == 2 || userType == 7) {
						Intent intent = new Intent(GoodsSourceActivity.this, GoodsSourceShowTruckActivity.class);
						intent.putExtra("info", _data.getJSONObject(position).toString());
						if ("paired".equals(_opType)) {
							intent.putExtra("autoInfo", _autoInfo.toString());
						}
						startActivityForResult(intent, RequestCode_to_GoodsSourceShowTruckActivity);
					} else {
						ShowUtils.showToast(GoodsSourceActivity.this, "未知的用户类型！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The adapter starts with the initial _data array; later arrays are passed in through
		// refreshData.
		goodsSourceAdapter = new GoodsSourceAdapter(this, _data);
		listView.setAdapter(goodsSourceAdapter);

	}

	/**
	 * The current selection is passed so the chooser can show it; the answer arrives under the
	 * _from request code.
	 */
	public void from_click(View v) {
		Intent intent = new Intent(GoodsSourceActivity.this, AddressChooseActivity.class);
		intent.putExtra("province", fromArr[0]);
		intent.putExtra("city", fromArr[1]);
		intent.putExtra("district", fromArr[2]);
		this.startActivityForResult(intent, RequestCode_to_AddressChooseActivity_from);
	}

	public void to_click(View v) {
		Intent intent = new Intent(GoodsSourceActivity.this, AddressChooseActivity.class);
		intent.putExtra("province", toArr[0]);
		intent.putExtra("city", toArr[1]);
		intent.putExtra("district", toArr[2]);
		this.startActivityForResult(intent, RequestCode_to_AddressChooseActivity_to);
	}

	public void trucktype_click(View v) {
		Intent intent = new Intent(GoodsSourceActivity.this, TruckTypeChooseActivity.class);
		intent.putExtra("carTypeId", carTypeId);
		// canNull lets the chooser return a no-filter choice.
		intent.putExtra("canNull", true);
		this.startActivityForResult(intent, RequestCode_to_TruckTypeChooseActivity);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode_to_AddressChooseActivity_from:
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK the chooser is expected to supply an Intent carrying all three
				// keys.
				fromArr[0] = data.getStringExtra("province");
				fromArr[1] = data.getStringExtra("city");
				fromArr[2] = data.getStringExtra("district");

				// An empty or "不限" result restores the placeholder label. The array keeps the
				// value, and getGoodsSource skips it.
				String address = AddressUtils.addressShow_last(fromArr[0], fromArr[1], fromArr[2]);
				if ("".equals(address) || "不限".equals(address)) {
					fromTextView.setText("出发地");
				} else {
					fromTextView.setText(address);
				}
				refreshData();
			}
			break;
		case RequestCode_to_AddressChooseActivity_to:
			if (resultCode == Activity.RESULT_OK) {
				toArr[0] = data.getStringExtra("province");
				toArr[1] = data.getStringExtra("city");
				toArr[2] = data.getStringExtra("district");

				String address = AddressUtils.addressShow_last(toArr[0], toArr[1], toArr[2]);
				if ("".equals(address) || "不限".equals(address)) {
					toTextView.setText("目的地");
				} else {
					toTextView.setText(address);
				}
				refreshData();
			}
			break;
		case RequestCode_to_TruckTypeChooseActivity:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getStringExtra("info");
				try {
					JSONObject jsonObj = new JSONObject(info);
					String name = jsonObj.getString("name");
					// The id is stored even when the name is "不限"; getGoodsSource drops only an
					// empty id.
					carTypeId = jsonObj.getString("id");

					if ("".equals(name) || "不限".equals(name)) {
						trucktypeTextView.setText("车型");
					} else {
						trucktypeTextView.setText(name);
					}
					refreshData();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_GoodsSourceShowTruckActivity:
			// Both detail screens pass toIdentification upward by finishing this activity with the
			// same flag.
			if (resultCode == Activity.RESULT_OK && data.hasExtra("toIdentification")) {
				to_identification();
			}

			break;
		case RequestCode_to_GoodsSourceShowGoodsActivity:
			if (resultCode == Activity.RESULT_OK && data.hasExtra("toIdentification")) {
				to_identification();
			}

			break;
		default:
			break;
		}
	}

	private void refreshData() {
		// Clears the list and disables load-more before the first page is fetched again.
		_page = 1;
		_data = new JSONArray();
		goodsSourceAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
		getGoodsSource();
	}

	private void loadMoreData() {
		// For example, _page 2 with _page_total 3 requests page 3. Once _page reaches _page_total,
		// only the spinners are stopped.
		if (_page < _page_total) {
			_page++;
			getGoodsSource();
		} else {
			onLoad();
		}
	}

	/**
	 * On success the body is posted to mHandler with the code from _what. On failure the page is
	 * stepped back, undoing loadMoreData's increment so a retry asks for the same page.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			Message msg = mHandler.obtainMessage();
			msg.what = _what;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable error) {
			ShowUtils.showToast(GoodsSourceActivity.this, getResources().getString(R.string.connect_failed));
			if (_page > 1) _page--;
			onLoad();
		}
	};

	private static final int Handler_Message_getGoodsSource_ok = 201;
	/**
	 * getGoodsSource sets this before every request.
	 */
	public int _what = Handler_Message_getGoodsSource_ok;

	@Override
	public void onRefresh() {
		// refreshData runs 200 ms after the pull-to-refresh gesture.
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

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject resobj;
			switch (msg.what) {
			case Handler_Message_getGoodsSource_ok:
				try {
					// Status 200 appends the data. Any other status rolls the page back and shows
					// the server error. onLoad runs either way, even after a parse error, so the
					// spinners always stop.
					resobj = new JSONObject((String) msg.obj);
					if (resobj.getInt("status") == 200) {
						JSONObject data = resobj.getJSONObject("data");
						flushListShow(data);

					} else {
						if (_page > 1) _page--;
						ShowUtils.showErr(GoodsSourceActivity.this, resobj);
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

	private void flushListShow(JSONObject data) {
		try {
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			// A total of 0 hides the list and shows the empty placeholder instead.
			if (_page_total != 0) {
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				JSONArray rows = data.getJSONArray("rows");

				int length = rows.length();

				// With _page 1, total 3 and 10 rows against pageSize 10, load-more is turned on.
				// On page 3 of 3 it is turned off. A short first page leaves it off.
				if (_page == 1 && _page_total > 1 && length == _pageSize) {
					listView.setPullLoadEnable(true);
				} else if (_page >= _page_total) {
					listView.setPullLoadEnable(false);
				}

				// Rows are appended, so later pages extend the list rather than replacing it.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = rows.getJSONObject(i);
					_data.put(jsonObject);
				}

				goodsSourceAdapter.refreshData(_data);

			} else {
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getGoodsSource() {
		// Paired mode sends only the page and the record id; the origin, destination and truck
		// filters are ignored.
		if ("paired".equals(_opType)) {
			String URL = ConfigInfo.method_getAutoTruckSourceListdesc;
			RequestParams params = new RequestParams();

			params.put("page", "" + _page);
			params.put("id", CommonUtils.getString(_autoInfo, "id"));

			// Earlier requests are cancelled through HttpUtil before the new one is sent.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getGoodsSource_ok;
			HttpUtil.get(URL, params, asyncHttpResponseHandler);
		} else {
			String URL = ConfigInfo.method_getGoodsSource;
			RequestParams params = new RequestParams();

			params.put("page", "" + _page);

			// The levels are nested: a city is sent only with a province, and a district only with
			// a city. An empty or "不限" level stops the levels below it.
			if (!"".equals(fromArr[0]) && !"不限".equals(fromArr[0])) {
				params.put("provinceFrom", fromArr[0]);

				if (!"".equals(fromArr[1]) && !"不限".equals(fromArr[1])) {
					params.put("cityFrom", fromArr[1]);

					if (!"".equals(fromArr[2]) && !"不限".equals(fromArr[2])) {
						params.put("districtFrom", fromArr[2]);
					}
				}
			}

			if (!"".equals(toArr[0]) && !"不限".equals(toArr[0])) {
				params.put("provinceTo", toArr[0]);

				if (!"".equals(toArr[1]) && !"不限".equals(toArr[1])) {
					params.put("cityTo", toArr[1]);

					if (!"".equals(toArr[2]) && !"不限".equals(toArr[2])) {
						params.put("districtTo", toArr[2]);
					}
				}
			}

			// An empty id sends no truck-type filter.
			if (!"".equals(carTypeId)) {
				params.put("carTypeId", carTypeId);
			}

			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_getGoodsSource_ok;
			HttpUtil.get(URL, params, asyncHttpResponseHandler);
		}
	}

	/**
	 * Ends this screen with RESULT_OK and toIdentification set to true, for the caller to act on.
	 */
	public void to_identification() {
		Intent intent = new Intent();
		intent.putExtra("toIdentification", true);

		setResult(Activity.RESULT_OK, intent);// 设置结果码(resultCode为OK)

		finish();
	}
}
