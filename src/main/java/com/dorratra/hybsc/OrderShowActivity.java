/*
 * Shows one shipping order, received as JSON text in the "orderInfo" intent extra, and lets the
 * user act on it according to its orderStatus and hangupStatus. onCreate parses the order, binds
 * views in initView and then calls flushData, which fills the fields and picks which panels and
 * buttons to show; flushData runs again whenever the activity changes orderInfo locally. Tapping a
 * header toggles one collapsible panel, and the boolean array openLinearLayout tracks which one is
 * open. Buttons start EditOrderActivity, ConfirmActivity or GoodsConfirmActivity, and
 * onActivityResult merges their answers into orderInfo or finishes with RESULT_OK. Network calls
 * share asyncHttpResponseHandler, and the field _what, set just before each post, tells mHandler
 * how to treat the reply.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;

import nick.common.ConfigInfo;
import nick.common.act.ConfirmActivity;
import nick.common.act.ImageBigShowActivity;
import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某一个物流公司  订单显示
 * 
 */
public class OrderShowActivity extends Activity {

	private TopView topView;
	private TextView idTextView;
	private TextView timeTextView;
	private TextView priceTextView;
	private TextView feeTextView;
	
	private TextView stateTextView;		//状态 
	private TextView reasonTextView;	//退货原因
	private TextView hangupTextView;	//挂起状态
	
	private TextView origin_comTextView;
	private TextView origin_contactTextView;
	private TextView origin_addrTextView;

	private TextView destination_comTextView;
	private TextView destination_contactTextView;
	private TextView destination_addrTextView;
	
	/**
	 * Holds the proposed new consignee; flushData shows it only while a modification waits for
	 * confirmation and the consignee id has changed.
	 */
	private LinearLayout destination_new_LinearLayout;
	private TextView destination_new_comTextView;
	private TextView destination_new_contactTextView;
	private TextView destination_new_addrTextView;
	
	private TextView goodsTextView;
	private TextView loadtimeTextView;
	private TextView unloadtimeTextView;

	private TextView truck_nameTextView;
	private TextView truck_phoneTextView;
	private TextView truck_comTextView;
	private TextView truck_addrTextView;

	private TextView goods_nameTextView;
	private TextView goods_phoneTextView;
	private TextView goods_comTextView;
	private TextView goods_addrTextView;

	/**
	 * The order detail panel, slot 0 in openLinearLayout, whose flag starts true.
	 */
	private LinearLayout orderLinearLayout; 
	private LinearLayout goodsLinearLayout;
	private LinearLayout truckLinearLayout;
	// 点击显示控件
	private LinearLayout driverLinearLayout;
	/**
	 * Driver entry panel, slot 3; onActivityResult also opens it after a driver is chosen.
	 */
	private LinearLayout driverDescLinearLayout;
	private LinearLayout truckInfoLinearLayout;
	/**
	 * Truck entry panel, slot 4; onActivityResult also opens it after a truck is chosen.
	 */
	private LinearLayout truckInfoDescLinearLayout;
	// 填写控件
	private EditText driverNameEditText;
	private EditText driverPhoneEditText;
	/**
	 * Its label comes from flushData and its action from ok_click, both chosen by orderStatus.
	 */
	private Button okButton;
	/**
	 * Row holding okButton and cancelButton; hiding it removes both buttons at once.
	 */
	private LinearLayout opLinearLayout;
	private EditText truckPreEditText;
	private EditText truckGuaEditText;
	private EditText truckLenEditText;
	/**
	 * Not an EditText and gets no TextWatcher; its text is the type name for a chosen truck's
	 * carTypeId.
	 */
	private TextView truckTypeTextView;
	private EditText truckWeightEditText;
	private EditText truckSpaceEditText;
	// 点击显示控件
	private LinearLayout driverShowLinearLayout;
	private LinearLayout driverShowDescLinearLayout;
	private LinearLayout driver2ShowLinearLayout;
	private LinearLayout driver2ShowDescLinearLayout;
	private LinearLayout truckInfoShowLinearLayout;
	private LinearLayout truckInfoShowDescLinearLayout;
	// 显示控件
	private TextView driverShow_nameTextView;
	private TextView driverShow_phoneTextView;
	private TextView driver2Show_nameTextView;
	private TextView driver2Show_phoneTextView;
	private TextView truckInfoShow_haopaiTextView;
	private TextView truckInfoShow_lenTextView;
	private TextView truckInfoShow_typeTextView;
	private TextView truckInfoShow_weightTextView;
	private TextView truckInfoShow_spaceTextView;
	
	private LinearLayout goodsLoadLinearLayout;				//装货完成点击显示
	private LinearLayout goodsLoadDescLinearLayout;			//装货完成点击显示
	private TextView goodsLoad_weightTextView;				//装货完成显示
	private ImageView goodsLoadImageView;					//装货完成显示
	private LinearLayout goodsUnloadLinearLayout;			//卸货完成点击显示
	private LinearLayout goodsUnloadDescLinearLayout;		//卸货完成展开
	private TextView goodsUnload_weightTextView;			//卸货完成显示
	private ImageView goodsUnloadImageView;					//卸货完成显示
	private Button cancelButton;							//取消按钮
	private View btnIntervalView;							//按钮之间的空隙
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each value
	 * must stay distinct or the switch will not compile. Code 109 for the image viewer has no case
	 * there and reaches default.
	 */
	private static final int RequestCode_to_ChooseDriverActivity = 101;
	private static final int RequestCode_to_ChooseSimpleTruckActivity = 102;
	private static final int RequestCode_to_TruckTypeChooseActivity = 103;
	private static final int RequestCode_to_GoodsUnloadActivity = 104;
	private static final int RequestCode_to_GoodsConfirmActivity = 105;
	private static final int RequestCode_to_GoodsLoadActivity = 106;
	private static final int RequestCode_to_ConfirmActivity = 107;
	private static final int RequestCode_to_EditOrderActivity = 108;
	private static final int RequestCode_to_ImageBigShowActivity = 109;

	// 验证控件状态
	private boolean driverNameState = false;
	private boolean driverPhoneState = false;
	private boolean truckPreState = false;
	private boolean truckGuaState = false;
	private boolean truckLenState = false;
	private boolean truckWeightState = false;
	private boolean truckSpaceState = false;
	private boolean truckTypeState = false;

	/**
	 * Set from a truck picked under request code 102; showTruckAndDriver declares a local of the
	 * same name, so it never reads this field.
	 */
	private String carTypeId = null;

	// 顶层菜单是否展开 0 order 1 truck 2goods 3driver 4truckinfo
	// 顶层二层菜单 5driver 6truckinfo 7goodsLoad 8goodsUnload 10driver2
	private boolean[] openLinearLayout = { true, false, false, false, false,
			false, false, false, false, false, false };

	/**
	 * Built in onCreate: an empty image URI shows R.drawable.yhg, and loaded images are cached on
	 * disk.
	 */
	public DisplayImageOptions displayImageOptions;
	public ImageLoader imageLoader;
	
	/**
	 * The order being shown; read by nearly every method, changed in place by onActivityResult
	 * after an edit and by mHandler after a cancel, and sent as JSON text to EditOrderActivity and
	 * GoodsConfirmActivity.
	 */
	private JSONObject orderInfo;
	/**
	 * Null until ChooseDriverActivity returns a driver; once set it goes back to that activity as
	 * the "driverInfo" extra.
	 */
	private JSONObject driverInfo = null;
	/**
	 * Null until a truck comes back under request code 102.
	 */
	private JSONObject truckInfo = null;
	/**
	 * Logged-in user from InfoKeeper; its userId is posted as adminUserId in doCancel and
	 * finishOrder.
	 */
	private JSONObject userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
		setContentView(R.layout.order_show);
		
		// ImageLoader is a process-wide singleton and must be initialised before displayImage runs
		// in showGoodsLoad or showGoodsUnload; the library's default configuration is used.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.yhg)
				.cacheOnDisk(true)
				.build();

		userInfo = InfoKeeper.getUserInfo();
		try {
			// Expects the starting Intent to carry extras with the order as a JSON string; a parse
			// error is only printed, and orderInfo stays unset.
			String info = getIntent().getExtras().getString("orderInfo");
			orderInfo = new JSONObject(info);
			System.out.println("orderInfo---->" + info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// initView must run first, because flushData writes into the views it looks up.
		initView();
		flushData();
	}
	
	/**
	 * Looks up every view once and stores it in a field that later methods use directly. Each
	 * editable field gets the shared textWatcher, so every change calls checkState.
	 */
	private void initView() {
		topView = (TopView) findViewById(R.id.order_show_top);
		topView.setTitle(getResources().getString(
				R.string.goods_order_show_goods));
		topView.setLeftShow(R.drawable.back_button);
		// Back returns RESULT_CANCELED, telling the caller nothing here was completed.
		topView.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		idTextView = (TextView) findViewById(R.id.order_show_body_order_id_txt);
		timeTextView = (TextView) findViewById(R.id.order_show_body_order_time_txt);
		priceTextView = (TextView) findViewById(R.id.order_show_body_order_price_txt);
		feeTextView = (TextView) findViewById(R.id.order_show_body_order_fee_txt);
		
		stateTextView = (TextView) findViewById(R.id.order_show_body_order_state_txt);
		reasonTextView = (TextView) findViewById(R.id.order_show_body_order_state_reason);
		hangupTextView = (TextView) findViewById(R.id.order_show_body_order_hangup_txt);
		
		origin_comTextView = (TextView) findViewById(R.id.order_show_body_order_origin_com_txt);
		origin_contactTextView = (TextView) findViewById(R.id.order_show_body_order_origin_contact_txt);
		origin_addrTextView = (TextView) findViewById(R.id.order_show_body_order_origin_addr_txt);

		destination_comTextView = (TextView) findViewById(R.id.order_show_body_order_destination_com_txt);
		destination_contactTextView = (TextView) findViewById(R.id.order_show_body_order_destination_contact_txt);
		destination_addrTextView = (TextView) findViewById(R.id.order_show_body_order_destination_addr_txt);
	
		destination_new_LinearLayout = (LinearLayout) findViewById(R.id.order_show_body_order_destination_new);
		destination_new_comTextView = (TextView) findViewById(R.id.order_show_body_order_destination_new_com_txt);
		destination_new_contactTextView = (TextView) findViewById(R.id.order_show_body_order_destination_new_contact_txt);
		destination_new_addrTextView = (TextView) findViewById(R.id.order_show_body_order_destination_new_addr_txt);
	
		goodsTextView = (TextView) findViewById(R.id.order_show_body_order_goods_txt);
		loadtimeTextView = (TextView) findViewById(R.id.order_show_body_order_loadtime_txt);
		unloadtimeTextView = (TextView) findViewById(R.id.order_show_body_order_unloadtime_txt);

		truck_nameTextView = (TextView) findViewById(R.id.order_show_body_truck_name_txt);
		truck_phoneTextView = (TextView) findViewById(R.id.order_show_body_truck_phone_txt);
		truck_comTextView = (TextView) findViewById(R.id.order_show_body_truck_com_txt);
		truck_addrTextView = (TextView) findViewById(R.id.order_show_body_truck_addr_txt);

		goods_nameTextView = (TextView) findViewById(R.id.order_show_body_goods_name_txt);
		goods_phoneTextView = (TextView) findViewById(R.id.order_show_body_goods_phone_txt);
		goods_comTextView = (TextView) findViewById(R.id.order_show_body_goods_com_txt);
		goods_addrTextView = (TextView) findViewById(R.id.order_show_body_goods_addr_txt);

		orderLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_order_desc);
		goodsLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goods_desc);
		
		// 点击显示控件
		truckLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truck_desc);
		driverLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver);
		driverDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver_desc);
		truckInfoLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truckInfo);
		truckInfoDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truckInfo_desc);
		// 填写控件
		driverNameEditText = (EditText) findViewById(R.id.order_show_body_add_driver_name_txt);
		// textWatcher is declared further down, but as a field initialiser it is already built
		// when the activity object is constructed, before onCreate.
		driverNameEditText.addTextChangedListener(textWatcher);
		driverPhoneEditText = (EditText) findViewById(R.id.order_show_body_add_driver_phone_txt);
		driverPhoneEditText.addTextChangedListener(textWatcher);
		okButton = (Button) findViewById(R.id.order_show_ok);
		opLinearLayout = (LinearLayout) findViewById(R.id.order_show_op);
		truckPreEditText = (EditText) findViewById(R.id.order_show_body_add_truck_haopai_pre_txt);
		truckPreEditText.addTextChangedListener(textWatcher);
		truckGuaEditText = (EditText) findViewById(R.id.order_show_body_add_truck_haopai_gua_txt);
		truckGuaEditText.addTextChangedListener(textWatcher);
		truckLenEditText = (EditText) findViewById(R.id.order_show_body_add_truck_len_txt);
		truckLenEditText.addTextChangedListener(textWatcher);
		truckTypeTextView = (TextView) findViewById(R.id.order_show_body_add_truck_choosetruck_txt);
		truckWeightEditText = (EditText) findViewById(R.id.order_show_body_add_truck_weight_txt);
		truckWeightEditText.addTextChangedListener(textWatcher);
		truckSpaceEditText = (EditText) findViewById(R.id.order_show_body_add_truck_space_txt);
		truckSpaceEditText.addTextChangedListener(textWatcher);
		// 显示控件
		driverShowLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver_show);
		driverShowDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver_show_desc);
		driver2ShowLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver2_show);
		driver2ShowDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_driver2_show_desc);
		truckInfoShowLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truckInfo_show);
		truckInfoShowDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truckInfo_show_desc);
		driverShow_nameTextView = (TextView) findViewById(R.id.order_show_body_driver_show_name_txt);
		driverShow_phoneTextView = (TextView) findViewById(R.id.order_show_body_driver_show_phone_txt);
		driver2Show_nameTextView = (TextView) findViewById(R.id.order_show_body_driver2_show_name_txt);
		driver2Show_phoneTextView = (TextView) findViewById(R.id.order_show_body_driver2_show_phone_txt);
		truckInfoShow_haopaiTextView = (TextView) findViewById(R.id.order_show_body_truckInfo_show_haopai_txt);
		truckInfoShow_lenTextView = (TextView) findViewById(R.id.order_show_body_truckInfo_show_len_txt);
		truckInfoShow_typeTextView = (TextView) findViewById(R.id.order_show_body_truckInfo_show_type_txt);
		truckInfoShow_weightTextView = (TextView) findViewById(R.id.order_show_body_truckInfo_show_weight_txt);
		truckInfoShow_spaceTextView = (TextView) findViewById(R.id.order_show_body_truckInfo_show_space_txt);
		goodsLoadLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goodsLoad);
		goodsLoadDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goodsLoad_desc);
		goodsLoad_weightTextView = (TextView) findViewById(R.id.order_show_body_goodsLoad_weight_txt);
		goodsLoadImageView = (ImageView) findViewById(R.id.order_show_body_goodsLoad_img);
		cancelButton = (Button) findViewById(R.id.order_show_cancel);
		btnIntervalView = (View) findViewById(R.id.order_show_btnInterval);
		goodsUnloadLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goodsUnload);
		goodsUnloadDescLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goodsUnload_desc);
		goodsUnload_weightTextView = (TextView) findViewById(R.id.order_show_body_goodsUnload_weight_txt);
		goodsUnloadImageView = (ImageView) findViewById(R.id.order_show_body_goodsUnload_img);
		
	}
	
	/**
	 * 冲洗数据
	 */
	private void flushData() {
		// Renders orderInfo into the views and sets panel and button visibility; it runs from
		// onCreate, after an edit result and after a successful cancel. A missing int or long key
		// (orderStatus, hangupStatus, createTime, loadDate, arrivalDate) throws JSONException,
		// which jumps to the catch and leaves later fields as they were. It only makes the driver,
		// truck, load and unload panels visible and does not hide them on a later run.
		try {
			int orderStatus = orderInfo.getInt("orderStatus");
			int hangupStatus = orderInfo.getInt("hangupStatus");
			
			// Red marks values that belong to a pending modification.
			int redColor = getResources().getColor(R.color.red);
			
			String id = CommonUtils.getString(orderInfo, "id");
			idTextView.setText(id);
			
			// createTime is formatted with timeShow3, while the load and arrival dates below use
			// timeShow4.
			long createTime = orderInfo.getLong("createTime");
			timeTextView.setText(ShowUtils.timeShow3(createTime));
			
			String freight = CommonUtils.getString(orderInfo, "freight");
			String freightNew = CommonUtils.getString(orderInfo, "freightNew");
			
			// Shows old and new freight side by side only while hangupStatus is
			// WAIT_MODIFY_CONFIRM and the two strings differ. For freight "50" and freightNew "55"
			// the text becomes "50元/吨 --> 55元/吨" in red; for "50" and "50" it is just "50元/吨". The
			// comparison is by string, so "50" and "50.0" count as different.
			if (hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey() && !freight.equals(freightNew)) {
				priceTextView.setText(freight + "元/吨" + " --> " + freightNew + "元/吨");
				priceTextView.setTextColor(redColor);
			} else {
				priceTextView.setText(freight + "元/吨");
			}
			
			String realFreight = CommonUtils.getString(orderInfo, "realFreight");
			// Fee text is set only when realFreight is non-empty; otherwise the view keeps
			// whatever text it already had.
			if (!"".equals(realFreight)) {
				feeTextView.setText(realFreight + "元");
			}
			
			// Both codes are named through the same SpOrderStatusEnum, whose keys cover order
			// states and hang-up states alike.
			stateTextView.setText(SpOrderStatusEnum.getName(orderStatus));
			hangupTextView.setText(SpOrderStatusEnum.getName(hangupStatus));
			
			//发货
			String clientCompany = CommonUtils.getString(orderInfo, "clientCompany");
			
			String startCompanyName = CommonUtils.getString(orderInfo, "startCompanyName");
			origin_comTextView.setText(startCompanyName);
			
			String startCompanyPerson = CommonUtils.getString(orderInfo, "startCompanyPerson");
			String startCompanyMobile = CommonUtils.getString(orderInfo, "startCompanyMobile");
			// Contact lines join person and mobile with four spaces; the consignee and proposed
			// consignee lines use the same pattern.
			origin_contactTextView.setText(startCompanyPerson + "    " + startCompanyMobile);
			
			String startCompanyProvince = CommonUtils.getString(orderInfo, "startCompanyProvince");
			String startCompanyCity = CommonUtils.getString(orderInfo, "startCompanyCity");
			String startCompanyDistrict = CommonUtils.getString(orderInfo, "startCompanyDistrict");
			String startCompanyAddress = CommonUtils.getString(orderInfo, "startCompanyAddress");
			// AddressUtils.addressShow joins province, city, district and street into one line.
			origin_addrTextView.setText(AddressUtils.addressShow(startCompanyProvince, startCompanyCity, startCompanyDistrict, startCompanyAddress));
			
			//收货
			String endCompanyName = CommonUtils.getString(orderInfo, "endCompanyName");
			destination_comTextView.setText(endCompanyName);
			
			String endCompanyPerson = CommonUtils.getString(orderInfo, "endCompanyPerson");
			String endCompanyMobile = CommonUtils.getString(orderInfo, "endCompanyMobile");
			destination_contactTextView.setText(endCompanyPerson + "    " + endCompanyMobile);
			
			String endCompanyProvince = CommonUtils.getString(orderInfo, "endCompanyProvince");
			String endCompanyCity = CommonUtils.getString(orderInfo, "endCompanyCity");
			String endCompanyDistrict = CommonUtils.getString(orderInfo, "endCompanyDistrict");
			String endCompanyAddress = CommonUtils.getString(orderInfo, "endCompanyAddress");
			destination_addrTextView.setText(AddressUtils.addressShow(endCompanyProvince, endCompanyCity, endCompanyDistrict, endCompanyAddress));
			
			//修改收货信息
			String endCompanyId = CommonUtils.getString(orderInfo, "endCompanyId");
			String endCompanyIdNew = CommonUtils.getString(orderInfo, "endCompanyIdNew");
			
			// The proposed consignee panel appears only when a modification is pending and
			// endCompanyIdNew differs from endCompanyId; an edit that keeps the same consignee
			// leaves it GONE even while pending, so only the price line shows that change.
			if (hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey() && !endCompanyId.equals(endCompanyIdNew)) {
				destination_new_LinearLayout.setVisibility(View.VISIBLE);
				
				String endCompanyNameNew = CommonUtils.getString(orderInfo, "endCompanyNameNew");
				destination_new_comTextView.setText(endCompanyNameNew);
				destination_new_comTextView.setTextColor(redColor);
				
				String endCompanyPersonNew = CommonUtils.getString(orderInfo, "endCompanyPersonNew");
				String endCompanyMobileNew = CommonUtils.getString(orderInfo, "endCompanyMobileNew");
				destination_new_contactTextView.setText(endCompanyPersonNew + "    " + endCompanyMobileNew);
				destination_new_contactTextView.setTextColor(redColor);
				
				String endCompanyProvinceNew = CommonUtils.getString(orderInfo, "endCompanyProvinceNew");
				String endCompanyCityNew = CommonUtils.getString(orderInfo, "endCompanyCityNew");
				String endCompanyDistrictNew = CommonUtils.getString(orderInfo, "endCompanyDistrictNew");
				String endCompanyAddressNew = CommonUtils.getString(orderInfo, "endCompanyAddressNew");
				destination_new_addrTextView.setText(AddressUtils.addressShow(endCompanyProvinceNew, endCompanyCityNew, endCompanyDistrictNew, endCompanyAddressNew));
				destination_new_addrTextView.setTextColor(redColor);
			} else {
				destination_new_LinearLayout.setVisibility(View.GONE);
			}
			
			String cargoName = CommonUtils.getString(orderInfo, "cargoName");
			String cargoTypeId = CommonUtils.getString(orderInfo, "cargoTypeId");
			// Cargo type names come from InfoKeeper by cargoTypeId and appear in full-width
			// parentheses after the cargo name.
			String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(cargoTypeId);
			goodsTextView.setText(cargoName + "（" + goodsTypeShowByIds + "）");
			
			long loadDate = orderInfo.getLong("loadDate");
			loadtimeTextView.setText(ShowUtils.timeShow4(loadDate));
			
			long arrivalDate = orderInfo.getLong("arrivalDate");
			unloadtimeTextView.setText(ShowUtils.timeShow4(arrivalDate));
			
			// Carrier fields are copied as they are, with no empty-value handling.
			String carrierPerson = CommonUtils.getString(orderInfo, "carrierPerson");
			truck_nameTextView.setText(carrierPerson);
			String carrierMobile = CommonUtils.getString(orderInfo, "carrierMobile");
			truck_phoneTextView.setText(carrierMobile);
			String carrierCompany = CommonUtils.getString(orderInfo, "carrierCompany");
			truck_comTextView.setText(carrierCompany);
			String carrierCompanyAddress = CommonUtils.getString(orderInfo, "carrierCompanyAddress");
			truck_addrTextView.setText(carrierCompanyAddress);
			
			String clientPerson = CommonUtils.getString(orderInfo, "clientPerson");
			goods_nameTextView.setText(clientPerson);
			String clientMobile = CommonUtils.getString(orderInfo, "clientMobile");
			goods_phoneTextView.setText(clientMobile);
			// clientCompany was read near the top under the shipper heading, but it is shown here
			// in the client panel.
			goods_comTextView.setText(clientCompany);
			String clientCompanyAddress = CommonUtils.getString(orderInfo, "clientCompanyAddress");
			goods_addrTextView.setText(clientCompanyAddress);
			
			// Status dispatch. WAIT_CHOOSE shows edit and cancel buttons; WAIT_LOADED adds the
			// driver and truck panels; WAIT_DISCHARGE adds the load panel and sets only the edit
			// label; WAIT_CONFIRM adds the unload panel and a "确定" button regardless of
			// hangupStatus; RETURNED and DONE show read-only panels. In the first three, a pending
			// cancel or modify hides the button row, so no further edit or cancel can start until
			// it is settled. Any other status shows only the common fields above.
			if (orderStatus == SpOrderStatusEnum.WAIT_CHOOSE.getKey()) {			// 待选车人
				
				if (hangupStatus == SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getKey() 
						|| hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey()) {
					opLinearLayout.setVisibility(View.GONE);
				} else {
					okButton.setText("编辑订单");
					okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
					opLinearLayout.setVisibility(View.VISIBLE);
					
					cancelButton.setText("取消订单");
					cancelButton.setVisibility(View.VISIBLE);
					btnIntervalView.setVisibility(View.VISIBLE);
				}
				
			} else if (orderStatus == SpOrderStatusEnum.WAIT_LOADED.getKey()) {		// 待装货
				
				showTruckAndDriver();
				if (hangupStatus == SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getKey() 
						|| hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey()) {
					opLinearLayout.setVisibility(View.GONE);
				} else {
					okButton.setText("编辑订单");
					okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
					opLinearLayout.setVisibility(View.VISIBLE);
					
					cancelButton.setText("取消订单");
					cancelButton.setVisibility(View.VISIBLE);
					btnIntervalView.setVisibility(View.VISIBLE);
				}
				
			} else if (orderStatus == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()) {	// 待卸货
				
				showTruckAndDriver();
				
				// cancelButton is not touched here, so it keeps the visibility it had from the
				// layout or an earlier render.
				showGoodsLoad();
				if (hangupStatus == SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getKey() 
						|| hangupStatus == SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey()) {
					opLinearLayout.setVisibility(View.GONE);
				} else {
					okButton.setText("编辑订单");
					okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
					opLinearLayout.setVisibility(View.VISIBLE);
				}
				
			} else if (orderStatus == SpOrderStatusEnum.WAIT_CONFIRM.getKey()) {	// 待确认
				
				showTruckAndDriver();
				
				showGoodsLoad();
				showGoodsUnload();
				
				// Unlike the states above, this one ignores hangupStatus; ok_click then opens
				// GoodsConfirmActivity.
				okButton.setText("确定");
				okButton.setBackgroundResource(R.drawable.nick_selector_main_round);
				opLinearLayout.setVisibility(View.VISIBLE);
				
			} else if (orderStatus == SpOrderStatusEnum.RETURNED.getKey()) {		// 退货
				
				showTruckAndDriver();
				
				showGoodsLoad();
				
				// flushData sets no text on this view; reason_click shows the stored
				// returnGoodsReason.
				reasonTextView.setVisibility(View.VISIBLE);
				
			} else if (orderStatus == SpOrderStatusEnum.DONE.getKey()) {			// 已完成
				
				showTruckAndDriver();
				
				showGoodsLoad();
				showGoodsUnload();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the first driver, second driver and truck panels from order fields and makes all three
	 * visible. The plate is the head alone when the tail is empty, otherwise the head then the
	 * tail in parentheses: head "H1", tail "T2" gives "H1 (T2)". Length, weight and space show the
	 * no_content string when empty, otherwise value plus unit, so carWeightTon "30" gives "30"
	 * followed by unit_weight.
	 */
	private void showTruckAndDriver() {
		Resources resources = getResources();
		
		driverShowLinearLayout.setVisibility(View.VISIBLE);
		driver2ShowLinearLayout.setVisibility(View.VISIBLE);
		truckInfoShowLinearLayout.setVisibility(View.VISIBLE);
		
		String driverName = CommonUtils.getString(orderInfo, "driverName");
		driverShow_nameTextView.setText(driverName);
		
		String driverMobile = CommonUtils.getString(orderInfo, "driverMobile");
		driverShow_phoneTextView.setText(driverMobile);
		
		String driver2Name = CommonUtils.getString(orderInfo, "driverName2nd");
		driver2Show_nameTextView.setText(driver2Name);
		
		String driver2Mobile = CommonUtils.getString(orderInfo, "driverMobile2nd");
		driver2Show_phoneTextView.setText(driver2Mobile);
		
		String licensePlateHead = CommonUtils.getString(orderInfo, "licensePlateHead");
		String licensePlateTail = CommonUtils.getString(orderInfo, "licensePlateTail");
		if ("".equals(licensePlateTail)) {
			truckInfoShow_haopaiTextView.setText(licensePlateHead);
		} else {
			truckInfoShow_haopaiTextView.setText(licensePlateHead + " (" + licensePlateTail + ")");
		}
		
		
		String carLength = CommonUtils.getString(orderInfo, "carLength");
		if ("".equals(carLength)) {
			truckInfoShow_lenTextView.setText(resources.getString(R.string.no_content));
		} else {
			truckInfoShow_lenTextView.setText(carLength + resources.getString(R.string.unit_length));
		}
		
		// This local shadows the carTypeId field.
		String carTypeId = CommonUtils.getString(orderInfo, "carTypeId");
		truckInfoShow_typeTextView.setText(InfoKeeper.getTruckTypeNameById(carTypeId));
		
		String carWeightTon = CommonUtils.getString(orderInfo, "carWeightTon");
		if ("".equals(carWeightTon)) {
			truckInfoShow_weightTextView.setText(resources.getString(R.string.no_content));
		} else {
			truckInfoShow_weightTextView.setText(carWeightTon + resources.getString(R.string.unit_weight));
		}
		
		String carSpaceStere = CommonUtils.getString(orderInfo, "carSpaceStere");
		if ("".equals(carSpaceStere)) {
			truckInfoShow_spaceTextView.setText(resources.getString(R.string.no_content));
		} else {
			truckInfoShow_spaceTextView.setText(carSpaceStere +  resources.getString(R.string.unit_space));
		}
	}
	
	/**
	 * Shows the loading panel: loaded tonnage with the weight unit, and the freight invoice image
	 * fetched asynchronously by ImageLoader from its URL, with the placeholder from
	 * displayImageOptions when the URL is empty. Unlike the truck panel, an empty tonnage still
	 * gets the unit appended.
	 */
	private void showGoodsLoad() {
		Resources resources = getResources();
		
		goodsLoadLinearLayout.setVisibility(View.VISIBLE);
		String loadedTon = CommonUtils.getString(orderInfo, "loadedTon");
		goodsLoad_weightTextView.setText(loadedTon + resources.getString(R.string.unit_weight));
		
		String freightInvoiceImage = CommonUtils.getString(orderInfo, "freightInvoiceImage");
		System.out.println("freightInvoiceImage---->" + freightInvoiceImage);
		imageLoader.displayImage(freightInvoiceImage, goodsLoadImageView, displayImageOptions);
	}
	
	/**
	 * Same as showGoodsLoad for unloading, using dischargeTon and the receipt image.
	 */
	private void showGoodsUnload() {
		Resources resources = getResources();
		
		goodsUnloadLinearLayout.setVisibility(View.VISIBLE);
		String dischargeTon = CommonUtils.getString(orderInfo, "dischargeTon");
		goodsUnload_weightTextView.setText(dischargeTon + resources.getString(R.string.unit_weight));
		
		String freightReceiptImage = CommonUtils.getString(orderInfo, "freightReceiptImage");
		imageLoader.displayImage(freightReceiptImage, goodsUnloadImageView, displayImageOptions);
	}
	
	/**
	 * Closes the first open panel it finds in index order, clears its flag and stops. That is
	 * enough because each toggle method calls it before opening its own panel, which keeps at most
	 * one flag true.
	 */
	private void closeAllChild() {
		if (openLinearLayout[0]) {
			orderLinearLayout.setVisibility(View.GONE);
			openLinearLayout[0] = false;
		} else if (openLinearLayout[1]) {
			truckLinearLayout.setVisibility(View.GONE);
			openLinearLayout[1] = false;
		} else if (openLinearLayout[2]) {
			goodsLinearLayout.setVisibility(View.GONE);
			openLinearLayout[2] = false;
		} else if (openLinearLayout[3]) {
			driverDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[3] = false;
		} else if (openLinearLayout[4]) {
			truckInfoDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[4] = false;
		} else if (openLinearLayout[5]) {
			driverShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[5] = false;
		} else if (openLinearLayout[6]) {
			truckInfoShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[6] = false;
		} else if (openLinearLayout[7]) {
			goodsLoadDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[7] = false;
		} else if (openLinearLayout[8]) {
			goodsUnloadDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[8] = false;
		} else if (openLinearLayout[9]) {

		} else if (openLinearLayout[10]) {
			driver2ShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[10] = false;
		}
	};

	/**
	 * Accordion toggle for slot 0. If this panel is open it simply closes; otherwise closeAllChild
	 * shuts the open one first. Example: at start slot 0 is true; goods_click hides the order
	 * panel, sets slot 0 false, shows goods and sets slot 2 true; order_click then reverses this.
	 */
	public void order_click(View view) {
		if (openLinearLayout[0]) {
			orderLinearLayout.setVisibility(View.GONE);
			openLinearLayout[0] = false;
		} else {
			closeAllChild();
			orderLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[0] = true;
		}
	}

	/**
	 * Same toggle for the carrier panel, slot 1.
	 */
	public void truck_click(View view) {
		if (openLinearLayout[1]) {
			truckLinearLayout.setVisibility(View.GONE);
			openLinearLayout[1] = false;
		} else {
			closeAllChild();
			truckLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[1] = true;
		}
	}

	/**
	 * Same toggle for the client panel, slot 2.
	 */
	public void goods_click(View view) {
		if (openLinearLayout[2]) {
			goodsLinearLayout.setVisibility(View.GONE);
			openLinearLayout[2] = false;
		} else {
			closeAllChild();
			goodsLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[2] = true;
		}
	}

	/**
	 * Same toggle for the driver entry panel, slot 3.
	 */
	public void driver_click(View view) {
		if (openLinearLayout[3]) {
			driverDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[3] = false;
		} else {
			closeAllChild();
			driverDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[3] = true;
		}
	}

	/**
	 * Same toggle for the truck entry panel, slot 4.
	 */
	public void truckInfo_click(View view) {
		if (openLinearLayout[4]) {
			truckInfoDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[4] = false;
		} else {
			closeAllChild();
			truckInfoDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[4] = true;
		}
	}

	/**
	 * Same toggle for the first driver display panel, slot 5.
	 */
	public void driver_show_click(View view) {
		if (openLinearLayout[5]) {
			driverShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[5] = false;
		} else {
			closeAllChild();
			driverShowDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[5] = true;
		}
	}

	/**
	 * The second driver display panel uses slot 10 rather than the next index.
	 */
	public void driver2_show_click(View view) {
		if (openLinearLayout[10]) {
			driver2ShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[10] = false;
		} else {
			closeAllChild();
			driver2ShowDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[10] = true;
		}
	}

	/**
	 * Same toggle for the truck display panel, slot 6.
	 */
	public void truckInfo_show_click(View view) {
		if (openLinearLayout[6]) {
			truckInfoShowDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[6] = false;
		} else {
			closeAllChild();
			truckInfoShowDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[6] = true;
		}
	}

	/**
	 * Same toggle for the loading panel, slot 7.
	 */
	public void goodsLoad_click(View view) {
		if (openLinearLayout[7]) {
			goodsLoadDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[7] = false;
		} else {
			closeAllChild();
			goodsLoadDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[7] = true;
		}
	}

	/**
	 * Same toggle for the unloading panel, slot 8.
	 */
	public void goodsUnload_click(View view) {
		if (openLinearLayout[8]) {
			goodsUnloadDescLinearLayout.setVisibility(View.GONE);
			openLinearLayout[8] = false;
		} else {
			closeAllChild();
			goodsUnloadDescLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[8] = true;
		}
	}
	
	/**
	 * Opens the invoice image full screen, passing its URL as "photoUrl"; code 109 has no case in
	 * onActivityResult, so the result is ignored.
	 */
	public void loadImg_click(View view) {
		Intent intentClipping = new Intent(this, ImageBigShowActivity.class);
		String freightInvoiceImage = CommonUtils.getString(orderInfo, "freightInvoiceImage");
		intentClipping.putExtra("photoUrl", freightInvoiceImage);
		startActivityForResult(intentClipping, RequestCode_to_ImageBigShowActivity);
	}
	
	/**
	 * Same as loadImg_click for the receipt image.
	 */
	public void unloadImg_click(View view) {
		Intent intentClipping = new Intent(this, ImageBigShowActivity.class);
		String freightReceiptImage = CommonUtils.getString(orderInfo, "freightReceiptImage");
		intentClipping.putExtra("photoUrl", freightReceiptImage);
		startActivityForResult(intentClipping, RequestCode_to_ImageBigShowActivity);
	}
	
	/**
	 * 选择司机
	 * @param view
	 */
	public void choose_driver_click(View view) {
		// Passes the current driver, if one was chosen, as JSON text; the answer is handled under
		// RequestCode_to_ChooseDriverActivity.
		Intent intent = new Intent(OrderShowActivity.this, ChooseDriverActivity.class);
		if (driverInfo != null) {
			intent.putExtra("driverInfo", driverInfo.toString());
		}
		startActivityForResult(intent, RequestCode_to_ChooseDriverActivity);
	}

	/**
	 * 选择车辆
	 */
	public void choose_truckInfo_click(View view) {

	}

	/**
	 * Starts the truck type picker under code 103.
	 */
	public void choose_trucktype_click(View view) {
		Intent intent = new Intent(OrderShowActivity.this,
				TruckTypeChooseActivity.class);
		startActivityForResult(intent, RequestCode_to_TruckTypeChooseActivity);
	}

	/**
	 * Shows returnGoodsReason in a dialog whose single neutral button dismisses it.
	 */
	public void reason_click(View view) {
		String returnGoodsReason = CommonUtils.getString(orderInfo, "returnGoodsReason");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder
				.setTitle("退货原因")
				.setMessage(returnGoodsReason)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		
	}

	/**
	 * 处理点击【确定】/【编辑订单】/【编辑订单】按钮
	 * @param view
	 */
	public void ok_click(View view) {
		// Routes by orderStatus: the first three states open the edit screen, and WAIT_CONFIRM
		// opens GoodsConfirmActivity with the whole order; any other state does nothing. A missing
		// orderStatus is caught and printed.
		try {
			int orderStatus = orderInfo.getInt("orderStatus");
			if (orderStatus == SpOrderStatusEnum.WAIT_CHOOSE.getKey()) {
				editOrder();
			} else if (orderStatus == SpOrderStatusEnum.WAIT_LOADED.getKey()) {
				editOrder();
			} else if (orderStatus == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()) {
				editOrder();
			} else if (orderStatus == SpOrderStatusEnum.WAIT_CONFIRM.getKey()) {
				Intent intent = new Intent(OrderShowActivity.this, GoodsConfirmActivity.class);
				intent.putExtra("orderInfo", orderInfo.toString());
				startActivityForResult(intent, RequestCode_to_GoodsConfirmActivity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理点击【取消】/【取消订单】按钮
	 * @param view
	 */
	public void cancel_click(View view) {
		// Only WAIT_CHOOSE and WAIT_LOADED lead to the cancel confirmation, the same states in
		// which flushData shows cancelButton labelled "取消订单".
		try {
			int orderStatus = orderInfo.getInt("orderStatus");
			if (orderStatus == SpOrderStatusEnum.WAIT_CHOOSE.getKey()) {
				cancelOrder();
			} else if (orderStatus == SpOrderStatusEnum.WAIT_LOADED.getKey()) {
				cancelOrder();
			} else if (orderStatus == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches that act check RESULT_OK first, so data is read only when the child
		// returned something; a cancelled child leaves this screen unchanged.
		switch (requestCode) {
		case RequestCode_to_ChooseSimpleTruckActivity:
			if (resultCode == Activity.RESULT_OK) {
				// Opens the truck entry panel, slot 4, through the accordion rule, then copies the
				// chosen truck's fields into the inputs. Each setText fires textWatcher, so
				// checkState runs once per field and once more at the end.
				closeAllChild();
				truckInfoDescLinearLayout.setVisibility(View.VISIBLE);
				openLinearLayout[4] = true;
				try {
					String info = data.getStringExtra("info");
					truckInfo = new JSONObject(info);

					String licensePlateHead = CommonUtils.getString(truckInfo, "licensePlateHead");
					truckPreEditText.setText(licensePlateHead);
					String licensePlateTail = CommonUtils.getString(truckInfo, "licensePlateTail");
					truckGuaEditText.setText(licensePlateTail);
					String carLength = CommonUtils.getString(truckInfo, "carLength");
					truckLenEditText.setText(carLength);
					// The id is kept in carTypeId, while the view shows the name looked up in
					// InfoKeeper.
					carTypeId = CommonUtils.getString(truckInfo, "carTypeId");
					truckTypeState = true;
					truckTypeTextView.setText(InfoKeeper.getTruckTypeNameById(carTypeId));
					
					String weightTon = CommonUtils.getString(truckInfo, "weightTon");
					truckWeightEditText.setText(weightTon);
					String spaceStere = CommonUtils.getString(truckInfo, "spaceStere");
					truckSpaceEditText.setText(spaceStere);

					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_ChooseDriverActivity:
			if (resultCode == Activity.RESULT_OK) {
				// Opens slot 3 and fills name and mobile. driverInfo is assigned before "realName"
				// and "mobile" are read, so if either key is missing, getString throws and the
				// inputs keep their old text while driverInfo already holds the new object.
				closeAllChild();
				driverDescLinearLayout.setVisibility(View.VISIBLE);
				openLinearLayout[3] = true;
				try {
					String info = data.getStringExtra("info");
					driverInfo = new JSONObject(info);
					String driverName = driverInfo.getString("realName");
					String mobile = driverInfo.getString("mobile");
					driverNameEditText.setText(driverName);
					driverPhoneEditText.setText(mobile);
					checkState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case RequestCode_to_TruckTypeChooseActivity:
			break;
		case RequestCode_to_GoodsUnloadActivity:
			break;
		case RequestCode_to_GoodsConfirmActivity:
			// The child finished the order step; pass RESULT_OK up and close this screen.
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case RequestCode_to_GoodsLoadActivity:
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case RequestCode_to_ConfirmActivity:
			// The user accepted the prompt from cancelOrder; only now is the cancel request sent.
			if (resultCode == Activity.RESULT_OK) {
				doCancel();
			}
			break;
		case RequestCode_to_EditOrderActivity:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Marks the order as waiting for modification confirmation locally, without
					// reloading it from the server, then copies the proposed consignee fields and
					// freightNew from the extras. A missing extra gives null, and org.json's put
					// with a null value removes that key. flushData then shows the red comparison
					// and hides the button row.
					orderInfo.put("hangupStatus", SpOrderStatusEnum.WAIT_MODIFY_CONFIRM.getKey());
					
					String endCompanyIdNew = data.getStringExtra("endCompanyIdNew");
					orderInfo.put("endCompanyIdNew", endCompanyIdNew);
					
					String endCompanyNameNew = data.getStringExtra("endCompanyNameNew");
					orderInfo.put("endCompanyNameNew", endCompanyNameNew);
					
					String endCompanyPersonNew = data.getStringExtra("endCompanyPersonNew");
					orderInfo.put("endCompanyPersonNew", endCompanyPersonNew);
					
					String endCompanyMobileNew = data.getStringExtra("endCompanyMobileNew");
					orderInfo.put("endCompanyMobileNew", endCompanyMobileNew);
					
					String endCompanyProvinceNew = data.getStringExtra("endCompanyProvinceNew");
					orderInfo.put("endCompanyProvinceNew", endCompanyProvinceNew);
					
					String endCompanyCityNew = data.getStringExtra("endCompanyCityNew");
					orderInfo.put("endCompanyCityNew", endCompanyCityNew);
					
					String endCompanyDistrictNew = data.getStringExtra("endCompanyDistrictNew");
					orderInfo.put("endCompanyDistrictNew", endCompanyDistrictNew);
					
					String endCompanyAddressNew = data.getStringExtra("endCompanyAddressNew");
					orderInfo.put("endCompanyAddressNew", endCompanyAddressNew);
					
					String freightNew = data.getStringExtra("freightNew");
					orderInfo.put("freightNew", freightNew);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				flushData();
			}
			break;
		default:
			break;
		}
	}

	private void checkState() {
		try {
			int orderStatus = orderInfo.getInt("orderStatus");

			if (orderStatus == SpOrderStatusEnum.WAIT_CHOOSE.getKey()) {
				
			} else if (orderStatus == SpOrderStatusEnum.WAIT_LOADED.getKey()) {
				
			} else if (orderStatus == SpOrderStatusEnum.WAIT_DISCHARGE.getKey()) {

			} else if (orderStatus == SpOrderStatusEnum.WAIT_CONFIRM.getKey()) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 编辑订单
	 */
	private void editOrder() {
		// Sends the whole current order as JSON text; a RESULT_OK reply is merged in
		// onActivityResult under code 108.
		Intent intent = new Intent(OrderShowActivity.this, EditOrderActivity.class);
		intent.putExtra("orderInfo", orderInfo.toString());
		startActivityForResult(intent, RequestCode_to_EditOrderActivity);
	}
	
	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// Asks for confirmation through ConfirmActivity with title and message extras; the message
		// says the carrier must agree, matching mHandler, which on success only sets hangupStatus
		// to WAIT_CANCEL_CONFIRM instead of closing the order.
		Intent intent = new Intent(OrderShowActivity.this, ConfirmActivity.class);
		intent.putExtra("title", "提示");
		intent.putExtra("content", "取消订单需要经过承运方同意，是否确定？");
		startActivityForResult(intent, RequestCode_to_ConfirmActivity);
	}
	
	private void doCancel() {
		try {
			// Builds a body holding orderNum and adminUserId, posted as UTF-8 JSON to the cancel
			// endpoint.
			JSONObject jsonObject = new JSONObject();
			String orderNum = CommonUtils.getString(orderInfo, "orderNum");
			jsonObject.put("orderNum", orderNum);
			String userId = CommonUtils.getString(userInfo, "userId");
			jsonObject.put("adminUserId", userId);

			// StringEntity with a charset name declares UnsupportedEncodingException, caught
			// below.
			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			// Pending requests are cancelled and _what is set before posting because the single
			// response handler tags every reply with whatever _what holds when it arrives; an
			// earlier request finishing late would otherwise be treated as a cancel.
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_doCancel_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_ordersDoCancel,
					entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void doChoose() {
		
	}

	/**
	 * Same body as doCancel, sent to the finish endpoint and tagged
	 * Handler_Message_finishOrder_ok; on status 200 mHandler returns RESULT_OK and closes the
	 * screen.
	 */
	private void finishOrder() {
		try {
			JSONObject jsonObject = new JSONObject();
			String orderNum = CommonUtils.getString(orderInfo, "orderNum");
			jsonObject.put("orderNum", orderNum);
			String userId = CommonUtils.getString(userInfo, "userId");
			jsonObject.put("adminUserId", userId);

			HttpEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.cancelRequests(getBaseContext());
			_what = Handler_Message_finishOrder_ok;
			HttpUtil.post(getBaseContext(), ConfigInfo.method_finishOrder,
					entity, asyncHttpResponseHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by all edit fields; only afterTextChanged acts, calling checkState after each change,
	 * including the setText calls made in onActivityResult.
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

	/**
	 * Tag copied into each success message; the posting method sets it just before HttpUtil.post,
	 * and it starts as Handler_Message_doChoose_ok.
	 */
	public int _what = Handler_Message_doChoose_ok;
	/**
	 * Message codes for mHandler; they only need to differ from each other, since they are not
	 * compared with request codes.
	 */
	private static final int Handler_Message_doChoose_ok = 201;
	private static final int Handler_Message_finishOrder_ok = 202;
	private static final int Handler_Message_doCancel_ok = 203;

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		// Forwards the raw body to mHandler with the current _what; parsing happens there.
		public void onSuccess(String content) {
			System.out.println("asyncHttpResponseHandler---->onSuccess---->"
					+ content);

			// obtainMessage takes a Message from the shared pool already targeted at mHandler.
			Message message = mHandler.obtainMessage();
			message.what = _what;
			message.obj = content;
			mHandler.sendMessage(message);
		}

		// A failed request only shows the connect_failed toast; no message is sent, so orderInfo
		// and the screen stay as they were.
		public void onFailure(Throwable error) {
			System.out.println("asyncHttpResponseHandler---->onFailure---->"
					+ error.getMessage());

			ShowUtils.showToast(OrderShowActivity.this, getResources()
					.getString(R.string.connect_failed));
		}
	};

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * activity, the main thread, and handleMessage can touch views. The lint suppression silences
	 * the warning about a non-static Handler holding the activity.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply body must be JSON with an int "status"; 200 counts as success, and
			// anything else goes to ShowUtils.showErr with the whole object. A body that is not
			// JSON or lacks status is caught and printed with no feedback to the user.
			switch (msg.what) {
			case Handler_Message_doChoose_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(OrderShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Handler_Message_finishOrder_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ShowUtils.showErr(OrderShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Handler_Message_doCancel_ok:
				try {
					JSONObject resObj = new JSONObject((String) msg.obj);
					int status = resObj.getInt("status");
					if (status == 200) {
						// A successful cancel does not close the order: hangupStatus becomes
						// WAIT_CANCEL_CONFIRM locally and flushData re-renders, which hides the
						// button row for WAIT_CHOOSE and WAIT_LOADED.
						orderInfo.put("hangupStatus", SpOrderStatusEnum.WAIT_CANCEL_CONFIRM.getKey());
						flushData();
					} else {
						ShowUtils.showErr(OrderShowActivity.this, resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
