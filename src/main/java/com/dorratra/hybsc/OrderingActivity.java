/*
 * Builds and submits a freight order form. The form is seeded from the logged-in user's stored
 * profile and from optional JSON extras named goodsInfo, autoInfo, truckInfo and priceInfo. Fields
 * are edited directly or through picker activities started for result, and each valid field sets a
 * boolean flag. checkState recomputes the text-based flags and restyles the OK button, while
 * ok_click checks every flag in a fixed order before orderCreate posts the order as JSON. The HTTP
 * callback forwards the response body to mHandler tagged with _what, and a status of 200 ends the
 * screen with RESULT_OK.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.AddressChooseActivity;
import nick.common.act.TimeDayActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingActivity extends Activity {
	/**
	 * Tags the order-create response message; mHandler only acts on messages whose what equals
	 * this value.
	 */
	private static final int Handler_Message_orderCreate_ok = 201;
	/**
	 * Request codes tell onActivityResult which picker returned, so each must be distinct.
	 */
	private static final int RequestCode_to_ChooseGoodsActivity = 101;
	private static final int RequestCode_to_origin = 102;
	private static final int RequestCode_to_destination= 103;
	private static final int RequestCode_to_goodsType= 104;
	private static final int RequestCode_to_goodsstart= 105;
	private static final int RequestCode_to_goodsunload= 106;
	private static final int RequestCode_to_scale= 107;
	
	private TopView topView;
	private Button okButton;
	private LinearLayout goodsChooseLinearLayout;
	private LinearLayout goods_moreLayout;
	private LinearLayout truck_moreLayout;
	private LinearLayout truckLinearLayout;
	private TextView destinationTextView;
	private TextView originTextView;
	private EditText goodsNameEditText;
	/**
	 * Despite its name this is an editable field; checkState validates its text and orderCreate
	 * sends it as cargoWeightTon.
	 */
	private EditText goodsWeightTextView;
	private TextView scaleTextView;
	private TextView typeTextView;
	private TextView goodsTimeTextView;
	private TextView goodsUnloadTextView;
	private EditText goodsPriceEditText;
	private TextView priceUnitTextView;
	
	
	/**
	 * The t_ views show the carrier and are filled from truckInfo or priceInfo, and the g_ views
	 * show the user's own profile; orderCreate reads them back as the carrier* and client* values.
	 */
	private TextView t_nameTextView;
	private TextView t_phoneTextView;
	private TextView t_comTextView;
	private TextView t_addrTextView;
	private TextView g_nameTextView;
	private TextView g_phoneTextView;
	private TextView g_comTextView;
	private TextView g_addrTextView;
	
	private ImageView originImageView;
	private ImageView destinationImageView;
	private ImageView pricetypeImageView;
	private TextView op_txt;
	
	private TextView truckNumTextView;
	private TextView truckLengthTextView;
	private TextView truckTypeTextView;
	private TextView truckWeightTextView;
	private TextView truckSpaceTextView;
	
	/**
	 * originState, destinaState, typeState, timeState and unloadState are set when a value is
	 * picked or loaded, while nameState, weightState and priceState are recomputed from text in
	 * checkState; ok_click needs all of them true.
	 */
	private boolean originState = false;
	private boolean destinaState = false;
	private boolean nameState = false;
	private boolean typeState = false;
	private boolean weightState = false;
	private boolean timeState = false;
	private boolean unloadState = false;
	private boolean priceState = false;
	/**
	 * Cleared while a date picker is open and set again when it returns, so repeated taps cannot
	 * stack pickers; it also gates the goods-type, scale and price-type taps.
	 */
	private boolean _canOp = true;
	/**
	 * Becomes false once goods come from goodsInfo or autoInfo; this blocks the address pickers
	 * and turns goodsChoose_click into a clear action.
	 */
	private boolean _can_op_goods = true;
	/**
	 * Selects the price mode: it sets the price cap in checkState (200000 versus 10000), the unit
	 * label and the freightType sent (2 versus 1).
	 */
	private boolean _allTruck = false;

	/**
	 * Province, city and district in that order; an empty string means the part has not been
	 * chosen.
	 */
	private String[] origins={"","","",};
	private String[] destinations={"","","",};
	private String _carTypeId="";
	/**
	 * Defaults to 1:1, is restored by cleanGoodsInfo, and is sent as proportion.
	 */
	private String _scale="1:1";
	/**
	 * Set from priceInfo and sent as carUserId when non-empty; when truckInfo is also present its
	 * belongUserId is written afterwards and replaces it.
	 */
	private String _quoteUserId="";
	/**
	 * -1 means no cargo type; it is passed as a string to the type picker.
	 */
	private int _cargoTypeId = -1;
	
	private JSONObject priceInfo = null;
	private JSONObject goodsInfo = null;
	private JSONObject autoInfo = null;
	private JSONObject truckInfo = null;
	private JSONObject userInfo = null;
	
	/**
	 * Attached to the name, weight and price fields so the OK button state follows every
	 * keystroke; picker results call checkState themselves.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkState();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.ordering);
		// Views must be bound before the extras are handled, because those branches hide layouts
		// and call cannot_op_goods.
		initView();
		
		String data;
		try {
			// If the stored profile does not parse, the JSONException skips the extras and
			// flushData, leaving the form unfilled.
			data = InfoKeeper.getData("UserInfo");
			userInfo = new JSONObject(data);
			
			Bundle extras = getIntent().getExtras();
			String truckInfoStr;
			String goodsInfoStr;
			String autoInfoStr;
			String priceInfoStr;
			if (extras != null) {
				// Each key is read independently, so several sources can be present at once;
				// flushData applies them in a fixed order.
				if(extras.containsKey("truckInfo")){
					truckInfoStr=extras.getString("truckInfo");
					truckInfo = new JSONObject(truckInfoStr);
				}
				if(extras.containsKey("goodsInfo")){
					goodsInfoStr=extras.getString("goodsInfo");
					goodsInfo = new JSONObject(goodsInfoStr);
					
					// Goods passed in are fixed: the chooser row is hidden and the address and
					// name inputs are locked.
					goodsChooseLinearLayout.setVisibility(View.GONE);
					
					cannot_op_goods();
				}
				if(extras.containsKey("autoInfo")){
					autoInfoStr=extras.getString("autoInfo");
					autoInfo = new JSONObject(autoInfoStr);
					
					goodsChooseLinearLayout.setVisibility(View.GONE);
					
					cannot_op_goods();
				}
				if(extras.containsKey("priceInfo")){
					priceInfoStr=extras.getString("priceInfo");
					priceInfo = new JSONObject(priceInfoStr);
					
					truckLinearLayout.setVisibility(View.GONE);
				}
			}

			// Copies all loaded JSON into the views and ends by recomputing the button state.
			flushData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds every view; the top bar's back button closes the screen with RESULT_CANCELED.
	 */
	private void initView() {
		
		topView = (TopView) findViewById(R.id.ordering_top);
		topView.setTitle(getResources().getString(R.string.ordering));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.ordering_ok);
		
		goodsChooseLinearLayout= (LinearLayout) findViewById(R.id.ordering_body_goodsInfo_op);
		goods_moreLayout= (LinearLayout) findViewById(R.id.ordering_body_goods_moreLayout);
		truck_moreLayout= (LinearLayout) findViewById(R.id.ordering_body_truck_moreLayout);
		truckLinearLayout= (LinearLayout) findViewById(R.id.ordering_body_truckLinearLayout);
		destinationTextView= (TextView) findViewById(R.id.ordering_body_destination_txt);
		originTextView= (TextView) findViewById(R.id.ordering_body_origin_txt);
		goodsNameEditText= (EditText) findViewById(R.id.ordering_body_goodsInfo_goods_txt);
		goodsNameEditText.addTextChangedListener(textWatcher);
		scaleTextView= (TextView) findViewById(R.id.ordering_body_goodsInfo_scale_txt);
		goodsWeightTextView= (EditText) findViewById(R.id.ordering_body_goodsInfo_weight_txt);
		goodsWeightTextView.addTextChangedListener(textWatcher);
		goodsUnloadTextView= (TextView) findViewById(R.id.ordering_body_goodsInfo_unload_txt);
		typeTextView= (TextView) findViewById(R.id.ordering_body_goodsInfo_type_txt);
		goodsTimeTextView= (TextView) findViewById(R.id.ordering_body_goodsInfo_start_txt);
		goodsPriceEditText= (EditText) findViewById(R.id.ordering_body_goodsInfo_price_txt);
		goodsPriceEditText.addTextChangedListener(textWatcher);
		
		t_nameTextView= (TextView) findViewById(R.id.ordering_body_truck_name_txt);
		t_phoneTextView= (TextView) findViewById(R.id.ordering_body_truck_phone_txt);
		t_comTextView= (TextView) findViewById(R.id.ordering_body_truck_com_txt);
		t_addrTextView= (TextView) findViewById(R.id.ordering_body_truck_addr_txt);
		g_nameTextView= (TextView) findViewById(R.id.ordering_body_goods_name_txt);
		g_phoneTextView= (TextView) findViewById(R.id.ordering_body_goods_phone_txt);
		g_comTextView= (TextView) findViewById(R.id.ordering_body_goods_com_txt);
		g_addrTextView= (TextView) findViewById(R.id.ordering_body_goods_addr_txt);
		
		truckNumTextView= (TextView) findViewById(R.id.ordering_body_truckinfo_num_txt);
		truckLengthTextView= (TextView) findViewById(R.id.ordering_body_truckinfo_length_txt);
		truckTypeTextView= (TextView) findViewById(R.id.ordering_body_truckinfo_trucktype_txt);
		truckWeightTextView= (TextView) findViewById(R.id.ordering_body_truckinfo_weight_txt);
		truckSpaceTextView= (TextView) findViewById(R.id.ordering_body_truckinfo_space_txt);
		priceUnitTextView= (TextView) findViewById(R.id.ordering_body_goodsInfo_price_unit);

		destinationImageView= (ImageView) findViewById(R.id.ordering_body_destination_img_canop);
		originImageView= (ImageView) findViewById(R.id.ordering_body_origin_img_canop);
		pricetypeImageView= (ImageView) findViewById(R.id.ordering_body_goodsInfo_price_type);
		op_txt= (TextView) findViewById(R.id.ordering_body_goodsInfo_op_txt);
	}

	/**
	 * Fills views and flags from userInfo, then goodsInfo, autoInfo, truckInfo and priceInfo in
	 * that order, so later sources overwrite shared fields. The price field, for example, ends
	 * with priceInfo's quote if present, otherwise truckInfo's freight, otherwise the goods
	 * freight. A JSONException stops the remaining copying, but checkState still runs after the
	 * catch.
	 */
	private void flushData(){
		try {
			String realName = userInfo.getString("realName");
			g_nameTextView.setText(realName);
			String mobile = userInfo.getString("mobile");
			g_phoneTextView.setText(mobile);
			int userType = userInfo.getInt("userType");
			// Company name and address are shown only when userType is 1 or 6; otherwise the extra
			// block is hidden and those views stay empty, so orderCreate omits the clientCompany
			// fields.
			if(userType==1||userType==6){
				String companyName = userInfo.getString("companyName");
				g_comTextView.setText(companyName);
				String province = userInfo.getString("province");
				String city = userInfo.getString("city");
				String district = userInfo.getString("district");
				String address = userInfo.getString("address");
				String addressShow = AddressUtils.addressShow(province, city, district, address);
				g_addrTextView.setText(addressShow);
			}else{
				goods_moreLayout.setVisibility(View.GONE);
			}
			if(goodsInfo!=null){
				//包含货源信息
				origins[0] = goodsInfo.getString("provinceFrom");
				origins[1] = goodsInfo.getString("cityFrom");
				origins[2] = goodsInfo.getString("districtFrom");
				String from = AddressUtils.addressShow_pcd(origins[0], origins[1], origins[2]);
				originTextView.setText(from);
				originState=true;
				destinations[0] = goodsInfo.getString("provinceTo");
				destinations[1] = goodsInfo.getString("cityTo");
				destinations[2] = goodsInfo.getString("districtTo");
				String to = AddressUtils.addressShow_pcd(destinations[0], destinations[1], destinations[2]);
				destinationTextView.setText(to);
				destinaState=true;
				String cargoName = goodsInfo.getString("cargoName");
				goodsNameEditText.setText(cargoName);
				
				// cargoTypeId may be JSON null; typeState is set only when the id maps to a
				// non-empty label.
				if(!goodsInfo.isNull("cargoTypeId")){
					_cargoTypeId = goodsInfo.getInt("cargoTypeId");
					String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(""+_cargoTypeId);
					typeTextView.setText(goodsTypeShowByIds);
					if(!"".equals(goodsTypeShowByIds)){
						typeState = true;
					}
				}
				String weightTon = CommonUtils.getString(goodsInfo,"weightTon");
				goodsWeightTextView.setText(weightTon);
				_scale = goodsInfo.getString("proportion");
				scaleTextView.setText(_scale);
				// Both dates are epoch values formatted for display; the flags are set without
				// checking them against each other.
				long loadCargoAbleTime = goodsInfo.getLong("loadCargoAbleTime");
				goodsTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
				timeState = true;
				long arriveTime = goodsInfo.getLong("arriveTime");
				goodsUnloadTextView.setText(ShowUtils.timeShow4(arriveTime));
				unloadState = true;
				String freight = CommonUtils.getString(goodsInfo,"freight");
				goodsPriceEditText.setText(freight);
			}
			
			// Same mapping as goodsInfo; if both are present, autoInfo's values overwrite.
			if(autoInfo!=null){
				//包含货源信息
				origins[0] = autoInfo.getString("provinceFrom");
				origins[1] = autoInfo.getString("cityFrom");
				origins[2] = autoInfo.getString("districtFrom");
				String from = AddressUtils.addressShow_pcd(origins[0], origins[1], origins[2]);
				originTextView.setText(from);
				originState=true;
				destinations[0] = autoInfo.getString("provinceTo");
				destinations[1] = autoInfo.getString("cityTo");
				destinations[2] = autoInfo.getString("districtTo");
				String to = AddressUtils.addressShow_pcd(destinations[0], destinations[1], destinations[2]);
				destinationTextView.setText(to);
				destinaState=true;
				String cargoName = autoInfo.getString("cargoName");
				goodsNameEditText.setText(cargoName);
				
				if(!autoInfo.isNull("cargoTypeId")){
					_cargoTypeId = autoInfo.getInt("cargoTypeId");
					String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(""+_cargoTypeId);
					typeTextView.setText(goodsTypeShowByIds);
					if(!"".equals(goodsTypeShowByIds)){
						typeState = true;
					}
				}
				String weightTon = autoInfo.getString("weightTon");
				goodsWeightTextView.setText(weightTon);
				_scale = autoInfo.getString("proportion");
				scaleTextView.setText(_scale);
				long loadCargoAbleTime = autoInfo.getLong("loadCargoAbleTime");
				goodsTimeTextView.setText(ShowUtils.timeShow4(loadCargoAbleTime));
				timeState = true;
				long arriveTime = autoInfo.getLong("arriveTime");
				goodsUnloadTextView.setText(ShowUtils.timeShow4(arriveTime));
				unloadState = true;
				String freight = CommonUtils.getString(autoInfo,"freight");
				goodsPriceEditText.setText(freight);
			}
			
			// Truck data fills the carrier side, and its freight replaces any freight set from the
			// goods source.
			if(truckInfo!=null){
				//包含车辆信息
				String freight = CommonUtils.getString(truckInfo,"freight");
				goodsPriceEditText.setText(freight);
				String contactPerson = CommonUtils.getString(truckInfo,"contactPerson");
				t_nameTextView.setText(contactPerson);
				String contactMobile = CommonUtils.getString(truckInfo,"contactMobile");
				t_phoneTextView.setText(contactMobile);
				int userTypeT = truckInfo.getInt("userType");
				if(userTypeT==1||userTypeT==6){
					String companyName = truckInfo.getString("companyName");
					t_comTextView.setText(companyName);
					String province = truckInfo.getString("companyProvince");
					String city = truckInfo.getString("companyCity");
					String district = truckInfo.getString("companyDistrict");
					String address = truckInfo.getString("companyAddress");
					String addressShow = AddressUtils.addressShow(province, city, district, address);
					t_addrTextView.setText(addressShow);
				}else{
					truck_moreLayout.setVisibility(View.GONE);
				}
				
				// The tail is appended in parentheses only when non-empty; for example, head AB12
				// with tail C shows AB12(C), and with an empty tail it shows AB12.
				String licensePlateHead = truckInfo.getString("licensePlateHead");
				String licensePlateTail = CommonUtils.getString(truckInfo,"licensePlateTail");
				String licensePlate;
				if("".equals(licensePlateTail)){
					licensePlate=licensePlateHead;
				}else{
					licensePlate=licensePlateHead+"("+licensePlateTail+")";
				}
				truckNumTextView.setText(licensePlate);
				Resources resources = getResources();
				String carLength = CommonUtils.getString(truckInfo,"carLength");
				// An empty length stays blank rather than showing a lone unit; the weight and
				// space lines below always append their unit.
				if("".equals(carLength)){
					truckLengthTextView.setText("");
				}else{
					truckLengthTextView.setText(carLength+resources.getString(R.string.unit_length));
				}
				
				// Kept in the field so the truck-type label can be looked up from it.
				_carTypeId=truckInfo.getString("carTypeId");
				
				
				String truckTypeNameById = InfoKeeper.getTruckTypeNameById(_carTypeId);
				truckTypeTextView.setText(truckTypeNameById);
				String weightTon = CommonUtils.getString(truckInfo,"weightTon");
				truckWeightTextView.setText(weightTon+resources.getString(R.string.unit_weight));
				
				String spaceStere = CommonUtils.getString(truckInfo,"spaceStere");
				truckSpaceTextView.setText(spaceStere+resources.getString(R.string.unit_space));
			}
			
			
			// Quote data overrides the carrier name, phone and company, and the quote replaces the
			// price text.
			if(priceInfo!=null){
				//包含报价信息
				String realName2 = priceInfo.getString("realName");
				t_nameTextView.setText(realName2);
				
				_quoteUserId = priceInfo.getString("quoteUserId");
				
				
				String mobile2 = priceInfo.getString("mobile");
				t_phoneTextView.setText(mobile2);
				int userTypeT = priceInfo.getInt("userType");
				if(userTypeT==1||userTypeT==6){
					String companyName = priceInfo.getString("companyName");
					t_comTextView.setText(companyName);
					String province = priceInfo.getString("province");
					String city = priceInfo.getString("city");
					String district = priceInfo.getString("district");
					String address = priceInfo.getString("address");
					String addressShow = AddressUtils.addressShow(province, city, district, address);
					t_addrTextView.setText(addressShow);
				}else{
					truck_moreLayout.setVisibility(View.GONE);
				}
				
				String quote = CommonUtils.getString(priceInfo,"quote");
				goodsPriceEditText.setText(quote);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch so the button reflects whatever was loaded, even after a partial
		// failure.
		checkState();
	}

	/**
	 * Releases goodsInfo and resets the goods fields and their flags, then unlocks editing. The
	 * price text and the truck and quote data are left in place, and orderCreate no longer sends
	 * goodsInfo's id.
	 */
	private void cleanGoodsInfo() {
		goodsInfo = null;
		
		origins[0] = "";
		origins[1] = "";
		origins[2] = "";
		originTextView.setText("");
		originState = false;
		
		destinations[0] = "";
		destinations[1] = "";
		destinations[2] = "";
		destinationTextView.setText("");
		destinaState = false;
		
		goodsNameEditText.setText("");
		_cargoTypeId = -1;
		typeTextView.setText("");
		typeState = false;
		
		goodsWeightTextView.setText("");
		_scale = "1:1";
		scaleTextView.setText(_scale);
		
		goodsTimeTextView.setText("");
		timeState = false;
		
		goodsUnloadTextView.setText("");
		unloadState = false;
		
		
		goodsNameEditText.setEnabled(true);
		
		originImageView.setVisibility(View.VISIBLE);
		destinationImageView.setVisibility(View.VISIBLE);
		checkState();
		
		_can_op_goods = true;
		
		// Restores the choose-goods label; onActivityResult switches it to the clear label after a
		// pick.
		op_txt.setText("选择货源");
	}
	
	/**
	 * Acts as a toggle: it opens the goods chooser while goods are editable, and otherwise clears
	 * the chosen goods.
	 */
	public void goodsChoose_click(View view){
		if(_can_op_goods){
			Intent intent = new Intent(this,ChooseGoodsActivity.class);
			startActivityForResult(intent,RequestCode_to_ChooseGoodsActivity);	
		}else{
			cleanGoodsInfo();
		}
	}
	
	/**
	 * Checks run in a fixed order so only the first missing item is reported, for example the
	 * origin before the destination.
	 */
	public void ok_click(View view){
		if(!originState){
			ShowUtils.showToast(this, "请选择出发地地址！");
		}else
		if(!destinaState){
			ShowUtils.showToast(this, "请选择目的地地址！");
		}else
		if(!nameState){
			ShowUtils.showToast(this, "请正确输入货物名称！");
		}else
		if(!typeState){
			ShowUtils.showToast(this, "请选择货物类别！");
		}else
		if(!weightState){
			ShowUtils.showToast(this, "请正确输入货物重量！");
		}else
		if(!timeState){
			ShowUtils.showToast(this, "请选择装货时间！");
		}else
		if(!unloadState){
			ShowUtils.showToast(this, "请选择卸货时间！");
		}else
		if(!priceState){
			ShowUtils.showToast(this, "请正确输入运价！");
		}else
		if(originState&&destinaState&&typeState&&nameState&&weightState&&timeState&&unloadState&&priceState){
			orderCreate();
		}else{
			ShowUtils.showToast(this, "请完整录入下单信息后再“确认下单”");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case RequestCode_to_ChooseGoodsActivity:
			if (resultCode == RESULT_OK) {
				try {
					// The chooser returns the goods JSON in info; flushData then re-applies every
					// source, so truck and quote values still override the goods values.
					String info = data.getStringExtra("info");
					goodsInfo = new JSONObject(info);
					cannot_op_goods();
					flushData();
					
					op_txt.setText("清除货源");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
			break;
		case RequestCode_to_origin:
			if(resultCode==RESULT_OK){
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				// The arrays are updated so that orderCreate and the next picker launch both see
				// the new choice.
				origins[0]=province;
				origins[1]=city;
				origins[2]=district;
				
				originTextView.setText(AddressUtils.addressShow_pcd(province, city, district));
				originState = true;
				checkState();
			}
			break;
		case RequestCode_to_destination:
			if(resultCode==RESULT_OK){
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				destinations[0]=province;
				destinations[1]=city;
				destinations[2]=district;
				destinationTextView.setText(AddressUtils.addressShow_pcd(province, city, district));
				destinaState = true;
				checkState();
			}
			break;
		case RequestCode_to_goodsType:
			if(resultCode==RESULT_OK){
				try {
					String typeStr = data.getStringExtra("type");
					String show = "";
					// An empty result means no type was chosen: the id returns to -1 and the label
					// is blanked.
					if("".equals(typeStr)){
						_cargoTypeId=-1;
					}else {
						JSONObject type = new JSONObject(typeStr);
						show = type.getString("name");
						_cargoTypeId = type.getInt("id");
						typeState = true;
					}
					
					typeTextView.setText(show);
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		case RequestCode_to_goodsstart:
			if(resultCode==RESULT_OK){
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				// The date comes back as year, month and day, each defaulting to -1 when absent;
				// the displayed text is what orderCreate sends as loadDate.
				goodsTimeTextView.setText(ShowUtils.timeShow(year, month, day));
				timeState=true;
				checkState();
			}
			// Set outside the result check so a cancelled picker still unlocks the form.
			_canOp=true;
			break;
		case RequestCode_to_goodsunload:
			if(resultCode==RESULT_OK){
				int year = data.getIntExtra("year", -1);
				int month = data.getIntExtra("month", -1);
				int day = data.getIntExtra("day", -1);
				goodsUnloadTextView.setText(ShowUtils.timeShow(year, month, day));
				unloadState = true;
				checkState();
			}
			_canOp=true;
			break;
			
		case RequestCode_to_scale:
			if(resultCode==RESULT_OK){
				try {
					String info = data.getStringExtra("info");
					// The scale picker returns JSON whose name is the ratio text; scale has no
					// flag, so checkState is not needed.
					_scale=new JSONObject(info).getString("name");
					scaleTextView.setText(_scale);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		}
	}

	/**
	 * Name validity means 1 to 10 characters: for example, steel (5) passes, while empty or 11
	 * characters fails. The price is parsed only after checkNumberDecimalPlus accepts it and is
	 * then capped by mode; for example, 15000 is valid with _allTruck and invalid without it. Only
	 * the button background changes here, and ok_click repeats the flag checks.
	 */
	private void checkState(){
		String name = goodsNameEditText.getText().toString();
		int length = name.length();
		if(length>0&&length<=10){
			nameState=true;
		}else{
			nameState=false;
		}
		
		String weight = goodsWeightTextView.getText().toString();
		weightState = TxtUtils.checkNumberDecimalPlus(weight);
		
		String price = goodsPriceEditText.getText().toString();
		boolean checkNumberDecimalPlus = TxtUtils.checkNumberDecimalPlus(price);
		if(checkNumberDecimalPlus){
			double parseDouble = Double.parseDouble(price);
			if(_allTruck){
				if(parseDouble<=200000){
					priceState = true;
				}else{
					priceState = false;
				}
			}else{
				if(parseDouble<=10000){
					priceState = true;
				}else{
					priceState = false;
				}
			}
			
		}else{
			priceState=false;
		}
		
		if (originState&&destinaState&&typeState&&timeState&&nameState&&weightState&&timeState&&unloadState&&priceState) {
			okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
		}else{
			okButton.setBackgroundResource(R.drawable.nick_disabled_round);
		}
	}

	/**
	 * Locks only the goods name and hides the address arrows; weight, dates, type and price stay
	 * editable.
	 */
	private void cannot_op_goods(){
		goodsNameEditText.setEnabled(false);
		
		originImageView.setVisibility(View.INVISIBLE);
		destinationImageView.setVisibility(View.INVISIBLE);
		
		_can_op_goods=false;
	}
	
	/**
	 * Opens only when no date picker is pending and goods are editable. The current choice is
	 * passed as a nested prefill, so the district is sent only when the province and city are also
	 * set.
	 */
	public void origin_click(View view){
		if(_canOp&&_can_op_goods){
			Intent intent = new Intent(this,AddressChooseActivity.class);
			if(!"".equals(origins[0])){
				intent.putExtra("province", origins[0]);
				if(!"".equals(origins[1])){
				intent.putExtra("city", origins[1]);
					if(!"".equals(origins[2])){
						intent.putExtra("district", origins[2]);
					}
				}
			}
			startActivityForResult(intent,RequestCode_to_origin);
		}
	}
	
	public void destination_click(View view){
		if(_canOp&&_can_op_goods){
			Intent intent = new Intent(this,AddressChooseActivity.class);
			if(!"".equals(destinations[0])){
				intent.putExtra("province", destinations[0]);
				if(!"".equals(destinations[1])){
				intent.putExtra("city", destinations[1]);
					if(!"".equals(destinations[2])){
						intent.putExtra("district", destinations[2]);
					}
				}
			}
			startActivityForResult(intent,RequestCode_to_destination);
		}
	}
	
	/**
	 * Passes the current id as text (-1 when none) and asks for a single, non-empty selection.
	 */
	public void goodstype_click(View view){
		if(_canOp){
			Intent intent = new Intent(this,GoodsTypeChooseActivity.class);
			intent.putExtra("cargoTypeIds", ""+_cargoTypeId);
			intent.putExtra("canNull", false);
			intent.putExtra("multiSelect", false);
			startActivityForResult(intent,RequestCode_to_goodsType);
		}
	}
	
	public void scale_click(View view){
		if(_canOp){
			Intent intent = new Intent(this,ScaleChooseActivity.class);
			intent.putExtra("scale", _scale);
			startActivityForResult(intent,RequestCode_to_scale);
		}
	}
	
	/**
	 * Locks _canOp before launching, and onActivityResult unlocks it. The current text is passed
	 * as time so the picker can start from it.
	 */
	public void goodsstart_click(View view){
		if(_canOp){
			_canOp=false;
			
			Intent intent = new Intent(this,TimeDayActivity.class);
			String time = goodsTimeTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent,RequestCode_to_goodsstart);
		}
	}
	
	public void goodsunload_click(View view){
		if(_canOp){
			_canOp=false;
			
			Intent intent = new Intent(this,TimeDayActivity.class);
			String time = goodsUnloadTextView.getText().toString().trim();
			intent.putExtra("time", time);
			startActivityForResult(intent,RequestCode_to_goodsunload);
		}
	}
	
	
	/**
	 * Flips between the whole-truck price and the per-unit price, swapping the unit label and icon
	 * to match.
	 */
	public void price_type_click(View view){
		if(_canOp){
			_allTruck=!_allTruck;
			if(_allTruck){
				priceUnitTextView.setText(R.string.unit_money);
				pricetypeImageView.setImageResource(R.drawable.baochejia);
			}else{
				priceUnitTextView.setText(R.string.unit_price);
				pricetypeImageView.setImageResource(R.drawable.yunjia);
			}
		}
	}
	
	
	/**
	 * Assembles the order JSON from the arrays, the view texts and the loaded sources. Optional
	 * company, plate-tail, length and carCompanyId keys are added only when non-empty. Because
	 * JSONObject.put replaces existing keys, the id from autoInfo wins over goodsInfo's, and
	 * truckInfo's carUserId wins over the quote user.
	 */
	private void orderCreate() {
		try {
			JSONObject jsonObject = new JSONObject();
			
			String userId = userInfo.getString("userId");
			jsonObject.put("cargoUserId", userId);
			if(goodsInfo!=null){
				String cargoSourceId = goodsInfo.getString("id");
				jsonObject.put("cargoSourceId", cargoSourceId);
			}
			if(autoInfo!=null){
				String cargoSourceId = autoInfo.getString("id");
				jsonObject.put("cargoSourceId", cargoSourceId);
			}
			jsonObject.put("provinceFrom", origins[0]);
			jsonObject.put("cityFrom", origins[1]);
			jsonObject.put("districtFrom", origins[2]);
			jsonObject.put("provinceTo", destinations[0]);
			jsonObject.put("cityTo", destinations[1]);
			jsonObject.put("districtTo", destinations[2]);
			String loadDate = goodsTimeTextView.getText().toString().trim();
			jsonObject.put("loadDate", loadDate);
			String arrivalDate = goodsUnloadTextView.getText().toString().trim();
			jsonObject.put("arrivalDate", arrivalDate);
			String cargoName = goodsNameEditText.getText().toString().trim();
			jsonObject.put("cargoName", cargoName);
			jsonObject.put("cargoTypeId", _cargoTypeId);
			String freight = goodsPriceEditText.getText().toString().trim();
			jsonObject.put("freight", freight);
			// freightType 2 marks a whole-truck price and 1 the other mode, matching the cap used
			// in checkState.
			if(_allTruck){
				jsonObject.put("freightType", 2);
			}else{
				jsonObject.put("freightType", 1);
			}
			String cargoWeightTon = goodsWeightTextView.getText().toString().trim();
			jsonObject.put("cargoWeightTon", cargoWeightTon);
			jsonObject.put("proportion", _scale);
			
			
			String carrierPerson = t_nameTextView.getText().toString().trim();
			jsonObject.put("carrierPerson", carrierPerson);
			String carrierMobile = t_phoneTextView.getText().toString().trim();
			jsonObject.put("carrierMobile", carrierMobile);
			String clientPerson = g_nameTextView.getText().toString().trim();
			jsonObject.put("clientPerson", clientPerson);
			String clientMobile = g_phoneTextView.getText().toString().trim();
			jsonObject.put("clientMobile", clientMobile);
			String carrierCompany = t_comTextView.getText().toString().trim();
			if(!"".equals(carrierCompany)){
				jsonObject.put("carrierCompany", carrierCompany);
			}
			String carrierCompanyAddress = t_addrTextView.getText().toString().trim();
			if(!"".equals(carrierCompanyAddress)){
				jsonObject.put("carrierCompanyAddress", carrierCompanyAddress);
			}
			String clientCompany = g_comTextView.getText().toString().trim();
			if(!"".equals(clientCompany)){
				jsonObject.put("clientCompany", clientCompany);
			}
			String clientCompanyAddress = g_addrTextView.getText().toString().trim();
			if(!"".equals(clientCompanyAddress)){
				jsonObject.put("clientCompanyAddress", clientCompanyAddress);
			}
			
			if(!"".equals(_quoteUserId)){
				jsonObject.put("carUserId", _quoteUserId);
			}
			if(truckInfo!=null){
				String carUserId = truckInfo.getString("belongUserId");
				jsonObject.put("carUserId", carUserId);
				String carId = truckInfo.getString("carId");
				jsonObject.put("carId", carId);
				String carCompanyId = CommonUtils.getString(truckInfo,"belongCompanyId");
				if(!"".equals(carCompanyId)){
					jsonObject.put("carCompanyId", carCompanyId);
				}
				String licensePlateHead = truckInfo.getString("licensePlateHead");
				jsonObject.put("licensePlateHead", licensePlateHead);
				String licensePlateTail = CommonUtils.getString(truckInfo,"licensePlateTail");
				if(!"".equals(licensePlateTail)){
					jsonObject.put("licensePlateTail", licensePlateTail);
				}
				String carWeightTon = truckInfo.getString("weightTon");
				jsonObject.put("carWeightTon", carWeightTon);
				String carTypeId = truckInfo.getString("carTypeId");
				jsonObject.put("carTypeId", carTypeId);
				String carSpaceStere = truckInfo.getString("spaceStere");
				// The truck volume is in cubic metres and the truck length below is in metres.
				jsonObject.put("carSpaceStere", carSpaceStere);//立方米
				String carLength = CommonUtils.getString(truckInfo,"carLength");
				if(!"".equals(carLength)){
					jsonObject.put("carLength", carLength);//m
				}
				
			}
			
			// The UTF-8 StringEntity constructor declares UnsupportedEncodingException, which is
			// caught below.
			HttpEntity entity = new StringEntity(jsonObject.toString(),HTTP.UTF_8);
			
			// Pending requests for this context are cancelled first, and _what is set before
			// posting so the response is tagged as an order-create result.
			HttpUtil.cancelRequests(getBaseContext());
			_what=Handler_Message_orderCreate_ok;
			String url = ConfigInfo.method_orderCreate;
			HttpUtil.post(getBaseContext(), url, entity, asyncHttpResponseHandler);
				
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Read in onSuccess to tag the message for mHandler.
	 */
	public int _what=Handler_Message_orderCreate_ok;
	/**
	 * On success the raw body is handed to mHandler; on failure a connection-failed toast is shown
	 * and the screen stays open for a retry.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void onFailure(Throwable error) {
			ShowUtils.showToast(OrderingActivity.this, getResources().getString(R.string.connect_failed));
		}
	};
	
	
	/**
	 * Parses the response body. Status 200 shows a success toast and finishes with RESULT_OK; any
	 * other status passes the whole object to showErr. A body that is not JSON is only logged.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Handler_Message_orderCreate_ok:
				try {
					JSONObject resObj = new JSONObject((String)msg.obj);
					int status = resObj.getInt("status");
					if(status==200){
						ShowUtils.showToast(OrderingActivity.this, "下单成功。");
						setResult(RESULT_OK);
						finish();
					}else{
						ShowUtils.showErr(OrderingActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
}
