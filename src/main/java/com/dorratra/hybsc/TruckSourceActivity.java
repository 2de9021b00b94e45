/*
 * Lists truck source records fetched page by page from a server, with origin, destination and
 * truck type filters chosen in child screens. onCreate builds the views, may switch to a "paired"
 * mode from intent extras, reads the user type, then calls refreshData, which resets paging and
 * calls getTruckSource. Responses reach asyncHttpResponseHandler and are forwarded to mHandler on
 * the main thread. There flushListShow appends rows to the shared _data array that the adapter
 * displays. Pull-to-refresh and load-more from the XListView reuse the same path, and results from
 * detail screens can finish this screen with a flag for its caller.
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
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckSourceActivity extends Activity implements XListView.IXListViewListener{


	private TopView topView;
	private TextView trucktypeTextView;
	private TextView fromTextView;
	private TextView toTextView;
	/**
	 * Hidden in paired mode, where the fixed route from the extras replaces the user's filters.
	 */
	private LinearLayout opLinearLayout;
	/**
	 * Shown instead of the list when the server reports a total of zero.
	 */
	private LinearLayout nullLinearLayout;
	private XListView listView;

	/**
	 * Request codes tell the child screens apart in onActivityResult, so each must stay unique.
	 */
	public final static int RequestCode_to_AddressChooseActivity_from = 103;
	public final static int RequestCode_to_AddressChooseActivity_to = 104;
	public final static int RequestCode_to_TruckTypeChooseActivity = 102;
	public final static int RequestCode_to_TruckSourceDescActivity = 101;
	public final static int RequestCode_to_TruckSourceShowTruckActivity = 105;
	public final static int RequestCode_to_TruckSourceShowGoodsActivity = 106;

	/**
	 * Origin and destination as province, city and district. An empty string or "不限" at any level
	 * means no filter from that level down; see getTruckSource.
	 */
	private String[] fromArr = {"","",""};
	private String[] toArr = {"","",""};
	/**
	 * Empty means no truck type filter is sent.
	 */
	private String carTypeId = "";
	
	/**
	 * _page is the page last requested, starting at 1. _page_total comes from the response's
	 * "total" field and bounds loadMoreData. _pageSize is overwritten by each response and only
	 * decides whether load-more is enabled after page one.
	 */
	private int _page = 1;
	private int _page_total = 0;
	private int _pageSize = 10;
	/**
	 * Stays -1 until it is read from the stored UserInfo. If that read fails it remains -1, and
	 * item clicks then only show a toast.
	 */
	private int userType = -1;
	
	/**
	 * Either empty or "paired". _autoInfo holds the paired extras and is only set in that mode.
	 */
	private String _opType = "";
	private JSONObject _autoInfo;

	private TruckSourceAdapter truckSourceAdapter = null;
	/**
	 * Accumulates the rows of every loaded page. refreshData replaces it with a new array and
	 * hands that array to the adapter.
	 */
	private JSONArray _data = new JSONArray();

	/**
	 * Message code that asyncHttpResponseHandler stamps on each response before passing it to
	 * mHandler.
	 */
	public int _what = Handler_Message_getTruckSource_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.truck_source);

		// Views and the adapter must exist before refreshData, below, uses them.
		this.initView();
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null && extras.containsKey("opType")){
			String opType = extras.getString("opType");
			// "paired" mode: show automatically matched trucks for the given route
			if("paired".equals(opType)){
				_opType = "paired";
				topView.setTitle("自动配车信息");
				opLinearLayout.setVisibility(View.GONE);
				String info = extras.getString("info");
				try {
					// A missing key stops the copy at that point, leaving the later route fields
					// as empty strings.
					_autoInfo = new JSONObject(info);
					fromArr[0] = _autoInfo.getString("provinceFrom");
					fromArr[1] = _autoInfo.getString("cityFrom");
					fromArr[2] = _autoInfo.getString("districtFrom");
					toArr[0] = _autoInfo.getString("provinceTo");
					toArr[1] = _autoInfo.getString("cityTo");
					toArr[2] = _autoInfo.getString("districtTo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			// userType decides which detail screen an item click opens.
			String data = InfoKeeper.getData("UserInfo");
			JSONObject userInfoObj = new JSONObject(data);
			userType = userInfoObj.getInt("userType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.refreshData();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.truck_source_top);
		topView.setTitle(getResources().getString(R.string.truck_source));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		    	TruckSourceActivity.this.setResult(Activity.RESULT_CANCELED);
		    	TruckSourceActivity.this.finish();
			}
		});
		
		trucktypeTextView = (TextView) findViewById(R.id.truck_source_top_trucktype_txt);
		fromTextView = (TextView) findViewById(R.id.truck_source_top_from_txt);
		toTextView = (TextView) findViewById(R.id.truck_source_top_to_txt);
		opLinearLayout = (LinearLayout)findViewById(R.id.truck_source_top2);
		nullLinearLayout = (LinearLayout)findViewById(R.id.truck_source_null);
		listView = (XListView) findViewById(R.id.truck_source_list);
		// Load-more stays off until flushListShow sees a full first page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// the list header occupies position 0
				int pos = position-1;
				try {
					// User type 3 opens the truck view. Types 1, 2, 4, 6 and 7 open the goods
					// view, which in paired mode also receives the route info. Any other value,
					// including the default -1, only shows a toast.
					if(userType == 3){
						Intent intent = new Intent(TruckSourceActivity.this, TruckSourceShowTruckActivity.class);
						intent.putExtra("info", _data.getJSONObject(pos).toString());
						startActivityForResult(intent, RequestCode_to_TruckSourceShowTruckActivity);
					}else if(userType == 4 || userType == 1 || userType == 6 || userType == 2 || userType == 7){
						Intent intent = new Intent(TruckSourceActivity.this, TruckSourceShowGoodsActivity.class);
						intent.putExtra("info", _data.getJSONObject(pos).toString());
						if("paired".equals(_opType)){
							intent.putExtra("autoInfo", _autoInfo.toString());
						}
						startActivityForResult(intent, RequestCode_to_TruckSourceShowGoodsActivity);
					}else{
						ShowUtils.showToast(TruckSourceActivity.this, "未知的用户类型！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
		// The adapter starts on the current _data instance. Because refreshData replaces that
		// instance, both refreshData and flushListShow pass the current array to the adapter
		// again.
		truckSourceAdapter = new TruckSourceAdapter(TruckSourceActivity.this, _data);
		listView.setAdapter(truckSourceAdapter);
	}
	
	/**
	 * Opens the address picker preset with the current origin; the result arrives in
	 * onActivityResult under the from request code.
	 */
	public void from_click(View view){
		Intent intent = new Intent(this, AddressChooseActivity.class);
		intent.putExtra("province", fromArr[0]);
		intent.putExtra("city", fromArr[1]);
		intent.putExtra("district", fromArr[2]);
		startActivityForResult(intent, RequestCode_to_AddressChooseActivity_from);
	}
	
	public void to_click(View view){
		Intent intent = new Intent(this, AddressChooseActivity.class);
		intent.putExtra("province", toArr[0]);
		intent.putExtra("city", toArr[1]);
		intent.putExtra("district", toArr[2]);
		startActivityForResult(intent, RequestCode_to_AddressChooseActivity_to);
	}
	
	/**
	 * The current id goes along as the preset, and canNull is passed as true.
	 */
	public void trucktype_click(View view){
		Intent intent = new Intent(this, TruckTypeChooseActivity.class);
		intent.putExtra("carTypeId", carTypeId);
		intent.putExtra("canNull", true);
		startActivityForResult(intent, RequestCode_to_TruckTypeChooseActivity);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch acts only on RESULT_OK, and filter changes restart from page one through
		// refreshData.
		switch (requestCode) {
		case RequestCode_to_TruckTypeChooseActivity:
	    	if(resultCode == Activity.RESULT_OK){
	    		String info = data.getStringExtra("info");
	    		try {
					JSONObject truckType = new JSONObject(info);
					String name = truckType.getString("name");
					carTypeId = truckType.getString("id");
					// An empty or "不限" name restores the default label, while carTypeId keeps
					// whatever id came back.
					if("".equals(name) || "不限".equals(name)){
						trucktypeTextView.setText("车型");
					}else{
						trucktypeTextView.setText(name);
					}
					this.refreshData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
			break;
		case RequestCode_to_AddressChooseActivity_from:
	    	if(resultCode == Activity.RESULT_OK){
	    		fromArr[0] = data.getStringExtra("province");
	    		fromArr[1] = data.getStringExtra("city");
	    		fromArr[2] = data.getStringExtra("district");
	    		// The label comes from AddressUtils, and an empty or "不限" result shows the default
	    		// origin label.
	    		String addressShow = AddressUtils.addressShow_last(fromArr[0], fromArr[1], fromArr[2]);
	    		
	    		if("".equals(addressShow) || "不限".equals(addressShow)){
	    			fromTextView.setText("出发地");
	    		}else{
	    			fromTextView.setText(addressShow);
	    		}

				this.refreshData();
	    	}
			break;
		case RequestCode_to_AddressChooseActivity_to:
	    	if(resultCode == Activity.RESULT_OK){
	    		toArr[0] = data.getStringExtra("province");
	    		toArr[1] = data.getStringExtra("city");
	    		toArr[2] = data.getStringExtra("district");
	    		String addressShow = AddressUtils.addressShow_last(toArr[0], toArr[1], toArr[2]);
	    		
	    		if("".equals(addressShow) || "不限".equals(addressShow)){
	    			toTextView.setText("目的地");
	    		}else{
	    			toTextView.setText(addressShow);
	    		}
				this.refreshData();
	    	}
			break;
		case RequestCode_to_TruckSourceShowTruckActivity:
	    	if(resultCode == Activity.RESULT_OK){
	    		// Detail screens can ask to leave this screen, and the flag is passed on to this
	    		// screen's caller through to_identification.
	    		if(data.hasExtra("toIdentification")){
	    			to_identification();
	    		}
	    	}
			break;
		case RequestCode_to_TruckSourceShowGoodsActivity:
	    	if(resultCode == Activity.RESULT_OK){
	    		if(data.hasExtra("toIdentification")){
	    			to_identification();
	    		}
	    		
	    		// toOrder is only checked for goods detail results.
	    		if(data.hasExtra("toOrder")){
		    		to_order();
	    		}
	    	}
			break;
		default:
			break;
		}
    }
    
    private void refreshData(){
    	// Resetting _page and swapping in a new empty array clears the list at once. The first
    	// response then re-enables load-more if needed.
    	_page = 1;
		_data = new JSONArray();
		truckSourceAdapter.refreshData(_data);
		listView.setPullLoadEnable(false);
    	this.getTruckSource();
    }
    
    private void loadMoreData(){
    	// Example: with _page 2 and _page_total 3, page 3 is requested next; at _page 3 only the
    	// indicators stop.
    	if(_page<_page_total){
    		_page++;
    		this.getTruckSource();
    	}else{
    		this.onLoad();
    	}
    }

    private void getTruckSource(){
    	// Paired mode sends just the page and the two cities from the extras, ignoring provinces,
    	// districts and truck type.
    	if("paired".equals(_opType)){
        	RequestParams params = new RequestParams();
        	params.put("page", ""+_page);
        	params.put("cityFrom", fromArr[1]);
        	params.put("cityTo", toArr[1]);
    		
    		HttpUtil.cancelRequests(TruckSourceActivity.this.getBaseContext());

    		String url = ConfigInfo.method_getAutoGoodsSourceListdesc;
    		System.out.println("method_getAutoGoodsSourceListdesc---->" + url);

			System.out.println("getTruckSource---->" + params.toString());
			// Every fetch carries the same message code, so refreshes and load-more share one
			// handler branch.
			_what = Handler_Message_getTruckSource_ok;
			HttpUtil.get(url, params, asyncHttpResponseHandler);
    	}else{
        	RequestParams params = new RequestParams();
        	params.put("page", ""+_page);
    		
    		// A level is sent only when it and every level above it are set. Example: {"P", "不限",
    		// "D"} sends only provinceFrom=P, and the district is dropped because the city is
    		// unset.
    		if(!"".equals(fromArr[0]) && !"不限".equals(fromArr[0])){
        		params.put("provinceFrom", fromArr[0]);
        		if(!"".equals(fromArr[1]) && !"不限".equals(fromArr[1])){
            		params.put("cityFrom", fromArr[1]);
            		if(!"".equals(fromArr[2]) && !"不限".equals(fromArr[2])){
                		params.put("districtFrom", fromArr[2]);
            		}
        		}
    		}
    		
    		if(!"".equals(toArr[0]) && !"不限".equals(toArr[0])){
        		params.put("provinceTo", toArr[0]);
        		if(!"".equals(toArr[1]) && !"不限".equals(toArr[1])){
            		params.put("cityTo", toArr[1]);
            		if(!"".equals(toArr[2]) && !"不限".equals(toArr[2])){
                		params.put("districtTo", toArr[2]);
            		}
        		}
    		}
    		
    		// Any non-empty id is sent, even one that came back alongside a "不限" name.
    		if(!"".equals(carTypeId)){
    			params.put("carTypeId", carTypeId);
    		}
    		
    		HttpUtil.cancelRequests(TruckSourceActivity.this.getBaseContext());

    		String url = ConfigInfo.method_getTruckSource;
    		System.out.println("getTruckSource---->" + url);

			System.out.println("getTruckSource---->" + params.toString());
			_what = Handler_Message_getTruckSource_ok;
			HttpUtil.get(url, params, asyncHttpResponseHandler);
    	}
		
    }

	/**
	 * Shared by both request kinds, it forwards the raw body to mHandler rather than parsing it
	 * here.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(String content) {
			System.out.println("getTruckSource---->asyncHttpResponseHandler---->onSuccess---->" + content);

	        Message message = mHandler.obtainMessage();
	        message.what = _what;
	        message.obj = content;
	        mHandler.sendMessage(message);
			
		}

		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->" + error.getMessage());
			ShowUtils.showToast(TruckSourceActivity.this, getResources().getString(R.string.connect_failed));
			// Undoing the increment from loadMoreData lets the next load-more ask for the same
			// page again; page 1 is never lowered.
			if (_page > 1) _page--;
			TruckSourceActivity.this.onLoad();
		}
		
	};

	private static final int Handler_Message_getTruckSource_ok = 201;
    @SuppressLint("HandlerLeak") 
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case Handler_Message_getTruckSource_ok:

				try {
					// The body must be JSON with a numeric status, and 200 passes its data object
					// to flushListShow.
					JSONObject resObj = new JSONObject((String)msg.obj);

					if(resObj.getInt("status") == 200){
						JSONObject data = resObj.getJSONObject("data");
						flushListShow(data);
					}else{
						// Same rollback as onFailure, after which the server error is shown.
						if (_page > 1) _page--;
						ShowUtils.showErr(TruckSourceActivity.this, resObj);
					}				
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after parse errors too, so the refresh and load-more indicators stop in
				// every case.
				TruckSourceActivity.this.onLoad();
				break;

			default:
				break;
			}
        	super.handleMessage(msg);
        }
    };
	
	@Override
	public void onRefresh() {
		// The reload runs 200 ms later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	System.out.println("onRefresh---->");
            	TruckSourceActivity.this.refreshData();
            }
        }, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	System.out.println("onLoadMore---->");
            	TruckSourceActivity.this.loadMoreData();
            }
        }, 200);
	}

	/**
	 * Stops both indicators, whichever one started, and stamps the current local time as the
	 * refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	
	private void flushListShow(JSONObject data){
		try {
			// total is treated as a page count when compared with _page, both here and in
			// loadMoreData.
			_page_total = data.getInt("total");
			_pageSize = data.getInt("pageSize");

			// A total of zero shows the empty view and leaves _data untouched.
			if(0 == _page_total){
				listView.setVisibility(View.GONE);
				nullLinearLayout.setVisibility(View.VISIBLE);
			}else{
				nullLinearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				JSONArray array = data.getJSONArray("rows");
				int length = array.length();
				// Load-more turns on only for a full first page when there is more than one page.
				// Example: page 1, total 3 and 10 rows with pageSize 10 enables it, and at page 3
				// of 3 it is turned off. Other cases keep the previous setting.
				if(_page == 1 && _page_total>1 && length == _pageSize){
					listView.setPullLoadEnable(true);
				}else if (_page >= _page_total){
					listView.setPullLoadEnable(false);
				}

				// Rows are appended, so page N shows after pages 1 to N-1.
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = (JSONObject)array.getJSONObject(i);
					_data.put(jsonObject);
				}
				
				truckSourceAdapter.refreshData(_data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns RESULT_OK with the toIdentification flag to this screen's caller and closes;
	 * to_order does the same with toOrder.
	 */
	public void to_identification(){
    	Intent data = new Intent();
    	data.putExtra("toIdentification", true);
    	setResult(Activity.RESULT_OK, data);
    	this.finish();
	}
	
	public void to_order(){
    	Intent data = new Intent();
    	data.putExtra("toOrder", true);
    	setResult(Activity.RESULT_OK, data);
    	this.finish();
	}
	
}
