/*
 * Shows one cargo source the user bid on earlier. onCreate reads the "goods" JSON extra, takes its
 * id and asks the server for the full record through queryCargoSourceDetail. The HTTP reply goes
 * to asyncHttpResponseHandler, which forwards the body to mHandler tagged with the current _what,
 * so the handler knows which kind of reply it is parsing. A status of 200 with a data object leads
 * to flushData, which fills every text view and keeps the record in _goodsSource. onActivityResult
 * updates fields or ids when child screens return and re-queries after a price result, and
 * ask_click offers to phone the publisher stored in _goodsSource.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import nick.common.ConfigInfo;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBiddingShowActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * field or id a returned result updates.
	 */
	private static final int RequestCode_to_ChooseCarrierActivity = 101;
	private static final int RequestCode_to_origin_ChooseMyComActivity = 102;
	private static final int RequestCode_to_destination_ChooseMyComActivity = 103;
	private static final int RequestCode_to_ChooseGoodsNameActivity = 104;
	private static final int RequestCode_to_load_time = 105;
	private static final int RequestCode_to_unload_time = 106;
	private static final int RequestCode_to_TruckTypeChooseActivity = 107;
	private static final int RequestCode_to_PriceActivity = 108;
	private static final int RequestCode_to_PayActivity = 109;
	
	private TopView topView;
	private TextView timeTextView;
	private TextView ownerTextView;
	private TextView carrierTextView;
	private TextView originTextView;
	private TextView destinationTextView;
	private TextView originNameTextView;
	private TextView originPhoneTextView;
	private TextView originAddrTextView;	
	private TextView destinationNameTextView;
	private TextView destinationPhoneTextView;
	private TextView destinationAddrTextView;				
	
	private TextView nameTextView;
	private TextView weightTextView;
	private TextView truckNumTextView;
	private TextView loadTimeTextView;
	private TextView unloadTimeTextView;
	private TextView priceTextView;
	private TextView noteTextView;
	private TextView quoteCarsNumTextView;
	private TextView quoteTextView;

	private LinearLayout priceLinearLayout;

	/**
	 * Ids for this record, first set from the detail reply in flushData and replaced when a
	 * matching chooser returns in onActivityResult; _tranCompanyIds starts empty so it is non-null
	 * before any reply arrives.
	 */
	private String _tranCompanyIds = "";
	private String _startCompanyId;
	private String _endCompanyId;
	private String _cargoNameId;

	/**
	 * The last record passed to flushData; ask_click reads the publisher from it and the price
	 * result re-queries by its id, so both expect the detail reply to have arrived first.
	 */
	private JSONObject _goodsSource;

	private JSONObject userInfo;

	/**
	 * Values for Message.what that tell mHandler which kind of reply a message carries.
	 */
	private static final int Handler_Message_goodsSourceSave_ok = 201;
	private static final int Handler_Message_getCargoSourceDetail_ok = 202;
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_goodsSourceSave_ok:
				try {
					// A reply whose status is not 200 goes to ShowUtils.showErr with the whole
					// object; a body that is not JSON or lacks status only prints a stack trace
					// and leaves the screen unchanged.
					JSONObject resObj = new JSONObject((String)msg.obj);
					int status = resObj.getInt("status");
					if(status==200){
						ShowUtils.showToast(HistoryBiddingShowActivity.this, "货源信息发布成功！");
						// Closes this screen with RESULT_OK so the caller can tell that the save
						// succeeded.
						setResult(RESULT_OK);
						finish();
					}else{
						ShowUtils.showErr(HistoryBiddingShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 break;
			case Handler_Message_getCargoSourceDetail_ok:
				try {
					JSONObject resObj = new JSONObject((String)msg.obj);
					int status = resObj.getInt("status");
					if(status==200){
						JSONObject jsonObject = resObj.getJSONObject("data");
						flushData(jsonObject);
					}else{
						ShowUtils.showErr(HistoryBiddingShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Shared selector copied into each reply message. It defaults to the save case, and
	 * queryCargoSourceDetail switches it to the detail case just before sending, so a reply is
	 * parsed according to the last request made.
	 */
	public int _what = Handler_Message_goodsSourceSave_ok;
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"+ content);
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		@Override
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"+ error.getMessage());
			ShowUtils.showToast(HistoryBiddingShowActivity.this, getResources().getString(R.string.connect_failed));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.history_bidding_show);
		
		userInfo = InfoKeeper.getUserInfo();

		initView();

		// The caller passes the list item as a JSON string. Only its id is used here, and the
		// displayed values come from the server reply, not from this extra.
		String goodsStr = getIntent().getExtras().getString("goods");
		try {
			JSONObject jsonObject = new JSONObject(goodsStr);
			String cargoSourceId = jsonObject.getString("id");
			queryCargoSourceDetail(cargoSourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view once. flushData and onActivityResult rely on these fields, so this must
	 * run after setContentView and before any reply can arrive.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.history_bidding_show_top);
		topView.setTitle(getResources().getString(R.string.history_bidding_show));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button returns RESULT_CANCELED, so the caller can tell that nothing was
				// saved.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		timeTextView = (TextView) findViewById(R.id.history_bidding_show_body_time_txt);
		ownerTextView= (TextView) findViewById(R.id.history_bidding_show_body_owner_txt);
		carrierTextView = (TextView) findViewById(R.id.history_bidding_show_body_com_carrier_txt);
		originTextView = (TextView) findViewById(R.id.history_bidding_show_body_origin_txt);
		originNameTextView= (TextView) findViewById(R.id.history_bidding_show_body_origin_name_txt);
		originPhoneTextView= (TextView) findViewById(R.id.history_bidding_show_body_origin_phone_txt);
		originAddrTextView= (TextView) findViewById(R.id.history_bidding_show_body_origin_addr_txt);
		destinationTextView = (TextView) findViewById(R.id.history_bidding_show_body_destination_txt);
		destinationNameTextView= (TextView) findViewById(R.id.history_bidding_show_body_destination_name_txt);
		destinationPhoneTextView= (TextView) findViewById(R.id.history_bidding_show_body_destination_phone_txt);
		destinationAddrTextView= (TextView) findViewById(R.id.history_bidding_show_body_destination_addr_txt);		
		nameTextView = (TextView) findViewById(R.id.history_bidding_show_body_goods_name_txt);
		weightTextView = (TextView) findViewById(R.id.history_bidding_show_body_goodsInfo_weight_txt);
		truckNumTextView = (TextView) findViewById(R.id.history_bidding_show_body_truck_num_txt);
		loadTimeTextView = (TextView) findViewById(R.id.history_bidding_show_body_goodsInfo_loadtime_txt);
		unloadTimeTextView = (TextView) findViewById(R.id.history_bidding_show_body_goodsInfo_unload_time_txt);
		priceTextView = (TextView) findViewById(R.id.history_bidding_show_body_goodsInfo_price_txt);
		noteTextView = (TextView) findViewById(R.id.history_bidding_show_body_note_txt);
		
		quoteCarsNumTextView = (TextView) findViewById(R.id.history_bidding_show_body_com_quoteCarsNum_txt);
		quoteTextView= (TextView) findViewById(R.id.history_bidding_show_body_quote_txt);
		priceLinearLayout = (LinearLayout) findViewById(R.id.history_bidding_show_body_priceLayout);
	}
	
	private void flushData(JSONObject goodsSource){
		try {
			_goodsSource = goodsSource;
			
			// getLong throws if createTime is missing or not numeric. The catch at the end then
			// skips every field below, leaving those views as they were.
			long createTime_ = goodsSource.getLong("createTime");
			String createTime = ShowUtils.timeShow3(createTime_);
			timeTextView.setText(createTime);

			String responName = CommonUtils.getString(goodsSource, "responName");//	货源发布人姓名
			ownerTextView.setText(responName);
			
			_tranCompanyIds = CommonUtils.getString(goodsSource, "tranCompanyIds");
			// Joins company names with a full-width comma and trims the trailing one. For example,
			// ["A","B"] builds "A，B，" of length 4, and substring(0, 3) gives "A，B". An empty list
			// leaves an empty string, which the length check keeps from being cut.
			JSONArray tranCompanyList = goodsSource.getJSONArray("tranCompanyList");//	运输公司名称列表
			String companyName = "";
			for(int i=0;i<tranCompanyList.length();i++){
				companyName += tranCompanyList.getString(i)+"，";
			}
			int length = companyName.length();
			if(length>0){
				companyName = companyName.substring(0, length-1);
			}
			carrierTextView.setText(companyName);
			
			_startCompanyId = CommonUtils.getString(goodsSource, "startCompanyId");//	起点公司编号
			String startCompanyName = CommonUtils.getString(goodsSource, "startCompanyName");//	起点公司名称
			originTextView.setText(startCompanyName);
			
			String startCompanyPerson = CommonUtils.getString(goodsSource, "startCompanyPerson");//	起点公司联系人
			originNameTextView.setText(startCompanyPerson);
			
			String startCompanyMobile = CommonUtils.getString(goodsSource, "startCompanyMobile");//	起点公司联系人手机号
			originPhoneTextView.setText(startCompanyMobile);

			String startCompanyProvince = CommonUtils.getString(goodsSource, "startCompanyProvince");//	起点公司所在省份
			String startCompanyCity = CommonUtils.getString(goodsSource, "startCompanyCity");//	起点公司所在地级市	
			String startCompanyDistrict = CommonUtils.getString(goodsSource, "startCompanyDistrict");//	起点公司所在区县
			String startCompanyAddress = CommonUtils.getString(goodsSource, "startCompanyAddress");//	起点公司详细地址
			// AddressUtils combines the four address parts into one display string; the
			// destination address below is built the same way.
			String fromAddr = AddressUtils.addressShow(startCompanyProvince, startCompanyCity, startCompanyDistrict, startCompanyAddress);
			originAddrTextView.setText(fromAddr);
			
			_endCompanyId = CommonUtils.getString(goodsSource, "endCompanyId");//	终点公司编号
			String endCompanyName = CommonUtils.getString(goodsSource, "endCompanyName");//	终点公司名称
			destinationTextView.setText(endCompanyName);
			
			String endCompanyPerson = CommonUtils.getString(goodsSource, "endCompanyPerson");//	终点公司联系人
			destinationNameTextView.setText(endCompanyPerson);
			
			String endCompanyMobile = CommonUtils.getString(goodsSource, "endCompanyMobile");//	终点公司联系人手机号
			destinationPhoneTextView.setText(endCompanyMobile);

			String endCompanyProvince = CommonUtils.getString(goodsSource, "endCompanyProvince");//	终点公司所在省份
			String endCompanyCity = CommonUtils.getString(goodsSource, "endCompanyCity");//	终点公司所在地级市	
			String endCompanyDistrict = CommonUtils.getString(goodsSource, "endCompanyDistrict");//	终点公司所在区县
			String endCompanyAddress = CommonUtils.getString(goodsSource, "endCompanyAddress");//	终点公司详细地址
			String toAddr = AddressUtils.addressShow(endCompanyProvince, endCompanyCity, endCompanyDistrict, endCompanyAddress);
			destinationAddrTextView.setText(toAddr);
			
			_cargoNameId = CommonUtils.getString(goodsSource, "cargoId");
			String cargoName = CommonUtils.getString(goodsSource, "cargoName");//	货物名称
			String cargoTypeName = CommonUtils.getString(goodsSource, "cargoTypeName");//		货物品类名称
			// Shows the cargo name with its category in full-width brackets: name X and category Y
			// give "X（Y）".
			nameTextView.setText(cargoName+"（"+cargoTypeName+"）");
			
			String weightTon = CommonUtils.getString(goodsSource, "weightTon");//	货物重量(吨)
			weightTextView.setText(weightTon + "吨");
			
			String carsNum = CommonUtils.getString(goodsSource, "carsNum");//	需要车辆数
			truckNumTextView.setText(carsNum + "辆");
			
			long loadCargoAbleTime = goodsSource.getLong("loadCargoAbleTime");
			String loadCargoAbleTimeStr = ShowUtils.timeShow4(loadCargoAbleTime);	//装货日期
			loadTimeTextView.setText(loadCargoAbleTimeStr);
			
			long arriveTime = goodsSource.getLong("arriveTime");
			String arriveTimeStr = ShowUtils.timeShow4(arriveTime);	//	到达目的地日期
			unloadTimeTextView.setText(arriveTimeStr);
			
			String freight = CommonUtils.getString(goodsSource, "freight");	//	运费
			// An empty freight shows a placeholder text instead of a price with units.
			if("".equals(freight)){
				priceTextView.setText("暂无运价信息");
			}else{
				priceTextView.setText(freight+"元/吨");
			}
			
			String remark = CommonUtils.getString(goodsSource, "remark");	//	说明
			noteTextView.setText(remark);
			
			String quote = CommonUtils.getString(goodsSource, "quote");	//	报价
			String isSelect = CommonUtils.getString(goodsSource, "isSelect");
			String isOrdered = CommonUtils.getString(goodsSource, "isOrdered");
			// With no quote the whole quote layout is hidden; otherwise it is shown and both quote
			// lines are filled. A refreshed record that carries a new quote therefore makes the
			// layout reappear.
			if("".equals(quote)){
				priceLinearLayout.setVisibility(View.GONE);
			}else{
				priceLinearLayout.setVisibility(View.VISIBLE);
				quoteTextView.setText("报价金额："+quote+"元/吨");

				String quoteCarsNum = CommonUtils.getString(goodsSource, "quoteCarsNum");	//	可提供车辆数
				quoteCarsNumTextView.setText("可提供车辆数量："+quoteCarsNum+"辆");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends this screen with RESULT_OK and guideTo set to 1, passing the same navigation request on
	 * to the activity that opened it.
	 */
	public void toTransactionDetails() {
		Intent data = new Intent();
		data.putExtra("guideTo", 1);
		setResult(Activity.RESULT_OK, data);
		finish();
    }
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Each case acts only when resultCode is RESULT_OK; a cancelled child screen leaves fields
		// and ids unchanged.
		switch (requestCode) {
		case RequestCode_to_ChooseCarrierActivity:{
			if(resultCode == RESULT_OK){
				try {
					// The chooser returns its pick as a JSON string under "info". The id replaces
					// the stored one and the name replaces the shown text, while a malformed
					// string only prints a stack trace.
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					
					_tranCompanyIds = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					carrierTextView.setText(companyName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;}
		case RequestCode_to_origin_ChooseMyComActivity:{
			if(resultCode == RESULT_OK){
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					
					_startCompanyId = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					originTextView.setText(companyName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;}
		case RequestCode_to_destination_ChooseMyComActivity:{
			if(resultCode == RESULT_OK){
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					
					_endCompanyId = jsonObject.getString("id");
					String companyName = jsonObject.getString("companyName");
					destinationTextView.setText(companyName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;}
		case RequestCode_to_ChooseGoodsNameActivity:{
			if(resultCode == RESULT_OK){
				try {
					String info = data.getStringExtra("info");
					JSONObject jsonObject = new JSONObject(info);
					_cargoNameId = jsonObject.getString("id");
					String cargoName = jsonObject.getString("cargoName");
					String cargoTypeId = jsonObject.getString("cargoTypeId");
					// The category label here comes from InfoKeeper by the returned cargoTypeId
					// rather than from the server record.
					String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(cargoTypeId);
					nameTextView.setText(cargoName+"（"+goodsTypeShowByIds+"）");
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			break;}
		case RequestCode_to_load_time:{
			if(resultCode == RESULT_OK){
				// Dates come back as separate year, month and day extras. A missing one defaults
				// to -1 and is passed to ShowUtils.timeShow as it is.
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				
				loadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
			}
			break;}
		case RequestCode_to_unload_time:{
			if(resultCode == RESULT_OK){					
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				
				unloadTimeTextView.setText(ShowUtils.timeShow(year, month, day));
			}
			break;}
		case RequestCode_to_PriceActivity:{//   报   价
			if(resultCode == RESULT_OK){
				try {
					// After a price is submitted, the record is fetched again by the id kept in
					// _goodsSource, so the quote section shows the new values through flushData.
					String cargoSourceId = _goodsSource.getString("id");
					queryCargoSourceDetail(cargoSourceId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case RequestCode_to_PayActivity:{
			if(resultCode == RESULT_OK){
				// Only a guideTo of 1 is acted on: it closes this screen too and forwards the same
				// request to the caller.
				if(data.hasExtra("guideTo")){
					int guideTo = data.getIntExtra("guideTo", -1);
					if(1==guideTo){
						toTransactionDetails();
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void queryCargoSourceDetail(String cargoSourceId){
		RequestParams params = new RequestParams();
		params.put("cargoSourceId", cargoSourceId);
		// _what must be set before sending, because the shared response handler reads it when the
		// reply arrives. Pending requests for this context are cancelled first.
		HttpUtil.cancelRequests(getBaseContext());
		_what = Handler_Message_getCargoSourceDetail_ok;
		HttpUtil.get(ConfigInfo.method_queryCargoSourceDetail,
                params, asyncHttpResponseHandler);
	}

	public void ask_click(View view) {
		// Reads the publisher name and mobile from _goodsSource, so this click needs the detail
		// reply to have been shown.
		String responName = CommonUtils.getString(_goodsSource, "responName");//	货源发布人姓名
		final String mobile = CommonUtils.getString(_goodsSource, "mobile");	//	货源发布人手机号码
		   String show=  "您确定要拨打货源联系人 "+responName+" 的电话？";   
		    SpannableStringBuilder style=new SpannableStringBuilder(show);   
		    // Colours only the name. The prefix before it is 12 characters (11 Chinese characters
		    // plus a space), so the span runs from index 12 to 12 plus the name length; a
		    // 3-character name covers 12 to 15, just before the closing question mark.
		    style.setSpan(new ForegroundColorSpan(Color.rgb(255,140,0)),12,12+responName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
		AlertDialog dialogIn = new AlertDialog.Builder(this)
		.setTitle("拨打电话提醒")
		.setMessage(style)
		// 设置对话框的按钮
		.setPositiveButton("确定",
	          new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
					// ACTION_CALL places the call to the publisher's number directly rather than
					// opening the dialer, and Android requires the CALL_PHONE permission for it.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
					startActivity(intent);
					dialog.dismiss();
				}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		}       
		}).create();
		dialogIn.show();
	}
}
