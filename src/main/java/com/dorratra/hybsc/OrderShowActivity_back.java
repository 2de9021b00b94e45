/*
 * Shows the details of one order, passed in as JSON text under the orderInfo extra. onCreate
 * parses that text into orderInfo, and initView binds the views and then copies the order's fields
 * into them inside one try block. Three collapsible sections (order, truck owner and goods owner)
 * share the openLinearLayout flags, and their click handlers keep at most one section open by
 * closing any open one before opening another. The back button in the top bar ends the screen with
 * RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import nick.common.util.AddressUtils;
import nick.common.util.CommonUtils;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShowActivity_back extends Activity {
	/**
	 * Header bar whose left button closes the screen.
	 */
	private TopView topView;
	
	//“下单”下的详细内容
	private TextView idTextView;
	private TextView timeTextView;
	private TextView priceTextView;
	private TextView stateTextView;
	private TextView comTextView;
	private TextView origin_comTextView;
	private TextView origin_contactTextView;
	private TextView origin_addrTextView;
	private TextView destination_comTextView;
	private TextView destination_contactTextView;
	private TextView destination_addrTextView;
	
	//“物品”下的详细内容
	private TextView goodsTextView;
	private TextView loadtimeTextView;
	private TextView unloadtimeTextView;
	
	//“运货车主”下的详细内容
	private TextView truck_nameTextView;
	private TextView truck_phoneTextView;
	private TextView truck_comTextView;
	private TextView truck_addrTextView;
	//“货主”下的详细内容
	private TextView goods_nameTextView;
	private TextView goods_phoneTextView;
	private TextView goods_comTextView;
	private TextView goods_addrTextView;
	
	/**
	 * Collapsible section bodies; goodsLinearLayout holds the goods owner section, which is index
	 * 2 in openLinearLayout.
	 */
	private LinearLayout orderLinearLayout;
	private LinearLayout goodsLinearLayout;
	private LinearLayout truckLinearLayout;
	/**
	 * Open flags indexed 0 for order, 1 for truck owner and 2 for goods owner; only the order
	 * section starts open, and each handler that opens a section clears the other flag that is
	 * set.
	 */
	private boolean[] openLinearLayout = new boolean[]{true,false,false};//订单-车主-货主
	
	/**
	 * The order being shown; it stays null if the extra is not valid JSON.
	 */
	private JSONObject orderInfo;
	private JSONObject userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, because requestWindowFeature must be
		// called before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.order_show);
		userInfo = InfoKeeper.getUserInfo();
		
		// 处理传入数据
		try {
			// On a parse error the exception is printed, orderInfo stays null, and initView still
			// runs.
			String info = getIntent().getExtras().getString("orderInfo");
			orderInfo = new JSONObject(info);
			System.out.println("orderInfo---->" + info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 界面渲染
		initView();
	}

	private void initView() {
		topView=(TopView) findViewById(R.id.order_show_top);
		topView.setTitle(getResources().getString(R.string.goods_order_show_goods));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by this button reports RESULT_CANCELED to the screen that started this
				// one.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		//	“下单”下的详细内容
		idTextView = (TextView) findViewById(R.id.order_show_body_order_id_txt);
		timeTextView = (TextView) findViewById(R.id.order_show_body_order_time_txt);
		priceTextView = (TextView) findViewById(R.id.order_show_body_order_price_txt);
		stateTextView = (TextView) findViewById(R.id.order_show_body_order_state_txt);
		comTextView = (TextView) findViewById(R.id.order_show_body_order_hangup_txt);
		origin_comTextView = (TextView) findViewById(R.id.order_show_body_order_origin_com_txt);
		origin_contactTextView = (TextView) findViewById(R.id.order_show_body_order_origin_contact_txt);
		origin_addrTextView = (TextView) findViewById(R.id.order_show_body_order_origin_addr_txt);
		destination_comTextView = (TextView) findViewById(R.id.order_show_body_order_destination_com_txt);
		destination_contactTextView = (TextView) findViewById(R.id.order_show_body_order_destination_contact_txt);
		destination_addrTextView = (TextView) findViewById(R.id.order_show_body_order_destination_addr_txt);
		
		//	“物品”下的详细内容
		goodsTextView = (TextView) findViewById(R.id.order_show_body_order_goods_txt);//名字+货物类型
		loadtimeTextView = (TextView) findViewById(R.id.order_show_body_order_loadtime_txt);//装货日期
		unloadtimeTextView = (TextView) findViewById(R.id.order_show_body_order_unloadtime_txt);//卸货日期
		
		//	“运货车主”下的详细内容
		truck_nameTextView = (TextView) findViewById(R.id.order_show_body_truck_name_txt);
		truck_phoneTextView = (TextView) findViewById(R.id.order_show_body_truck_phone_txt);
		truck_comTextView = (TextView) findViewById(R.id.order_show_body_truck_com_txt);
		truck_addrTextView = (TextView) findViewById(R.id.order_show_body_truck_addr_txt);
		//	“货主”下的详细内容
		goods_nameTextView = (TextView) findViewById(R.id.order_show_body_goods_name_txt);
		goods_phoneTextView = (TextView) findViewById(R.id.order_show_body_goods_phone_txt);
		goods_comTextView = (TextView) findViewById(R.id.order_show_body_goods_com_txt);
		goods_addrTextView = (TextView) findViewById(R.id.order_show_body_goods_addr_txt);
		
		//标题分类
		orderLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_order_desc);
		goodsLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_goods_desc);
		truckLinearLayout = (LinearLayout) findViewById(R.id.order_show_body_truck_desc);
		
		// 处理传入数据后进行显示
		try {
			// id(订单号)
			String id = CommonUtils.getString(orderInfo, "id");
			idTextView.setText(id);
			// 创建时间(下单时间)
			long createTime = orderInfo.getLong("createTime");
			// Times are read as longs and formatted by ShowUtils.timeShow3.
			timeTextView.setText(ShowUtils.timeShow3(createTime));
			// 运费
			String freight = CommonUtils.getString(orderInfo, "freight");
			// The freight is shown with a price-per-ton unit appended.
			priceTextView.setText(freight+"元/吨");
			// 订单状态
			int orderStatus = orderInfo.getInt("orderStatus");
			// The numeric status is shown as its name, looked up through SpOrderStatusEnum.
			stateTextView.setText(SpOrderStatusEnum.getName(orderStatus));
			
			// 挂靠公司
			String clientCompany = CommonUtils.getString(orderInfo, "clientCompany");
			comTextView.setText(clientCompany);
			
			// 发货方（起点数据）
			String startCompanyName = CommonUtils.getString(orderInfo, "startCompanyName");
			origin_comTextView.setText(startCompanyName);
			String startCompanyPerson = CommonUtils.getString(orderInfo, "startCompanyPerson");
			String startCompanyMobile = CommonUtils.getString(orderInfo, "startCompanyMobile");
			// Contact lines join the person and the mobile number with four spaces.
			origin_contactTextView.setText(startCompanyPerson + "    " + startCompanyMobile);
			String startCompanyProvince = CommonUtils.getString(orderInfo, "startCompanyProvince");
			String startCompanyCity = CommonUtils.getString(orderInfo, "startCompanyCity");
			String startCompanyDistrict = CommonUtils.getString(orderInfo, "startCompanyDistrict");
			String startCompanyAddress = CommonUtils.getString(orderInfo, "startCompanyAddress");
			// AddressUtils.addressShow joins province, city, district and street address for
			// display.
			origin_addrTextView.setText(AddressUtils.addressShow(startCompanyProvince, startCompanyCity, startCompanyDistrict, startCompanyAddress));
			// 收货方（终点数据）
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
			
			// 货物类型
			String cargoName = CommonUtils.getString(orderInfo, "cargoName");
			String cargoTypeId = CommonUtils.getString(orderInfo, "cargoTypeId");
			// InfoKeeper turns the cargo type ids into display text, which is shown after the
			// cargo name in full-width parentheses, as in name（types）.
			String goodsTypeShowByIds = InfoKeeper.getGoodsTypeShowByIds(cargoTypeId);
			goodsTextView.setText(cargoName+"（"+goodsTypeShowByIds+"）");
			// 装货日期
			long loadDate = orderInfo.getLong("loadDate");
			loadtimeTextView.setText(ShowUtils.timeShow3(loadDate));
			// 卸货日期
			long arrivalDate = orderInfo.getLong("arrivalDate");
			unloadtimeTextView.setText(ShowUtils.timeShow3(arrivalDate));
			
			// 车主姓名
			String carrierPerson = CommonUtils.getString(orderInfo, "carrierPerson");
			truck_nameTextView.setText(carrierPerson);
			// 车主电话
			String carrierMobile = CommonUtils.getString(orderInfo, "carrierMobile");
			truck_phoneTextView.setText(carrierMobile);
			// 车主公司
			String carrierCompany = CommonUtils.getString(orderInfo, "carrierCompany");
			truck_comTextView.setText(carrierCompany);
			// 车主公司地址
			String carrierCompanyAddress = CommonUtils.getString(orderInfo, "carrierCompanyAddress");
			truck_addrTextView.setText(carrierCompanyAddress);
			
			// 货主姓名
			String clientPerson = CommonUtils.getString(orderInfo, "clientPerson");
			goods_nameTextView.setText(clientPerson);
			// 货主电话
			String clientMobile = CommonUtils.getString(orderInfo, "clientMobile");
			goods_phoneTextView.setText(clientMobile);
			// 货主公司
			goods_comTextView.setText(clientCompany);
			// 货主公司地址
			String clientCompanyAddress = CommonUtils.getString(orderInfo, "clientCompanyAddress");
			goods_addrTextView.setText(clientCompanyAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// “下单”下的详细内容点击显示
	public void order_click(View view) {
		// If the order section is open it closes; otherwise any other open section is closed first
		// and the order section opens. Since at most one flag is set, the else-if only ever needs
		// to close one section.
		if(openLinearLayout[0]){
			//关闭
			orderLinearLayout.setVisibility(View.GONE);
			openLinearLayout[0] = false;
		}else{
			//打开
			if(openLinearLayout[1]){
				//关闭
				truckLinearLayout.setVisibility(View.GONE);
				openLinearLayout[1] = false;
			}else if(openLinearLayout[2]){
				//关闭
				goodsLinearLayout.setVisibility(View.GONE);
				openLinearLayout[2] = false;
			}
			orderLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[0] = true;
		}
	}

	// “货主”下的详细内容点击显示
	public void goods_click(View view) {
		// Same toggle for the goods owner section at index 2; opening it closes whichever of the
		// other two sections is open.
		if(openLinearLayout[2]){
			//关闭
			goodsLinearLayout.setVisibility(View.GONE);
			openLinearLayout[2] = false;
		}else{
			//打开
			if(openLinearLayout[1]){
				//关闭
				truckLinearLayout.setVisibility(View.GONE);
				openLinearLayout[1] = false;
			}else if(openLinearLayout[0]){
				//关闭
				orderLinearLayout.setVisibility(View.GONE);
				openLinearLayout[0] = false;
			}
			goodsLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[2] = true;
		}
	}

	// “车主”下的详细内容点击显示
	public void truck_click(View view) {
		// Same toggle for the truck owner section at index 1; the order in which the other flags
		// are checked makes no difference, because at most one of them is set.
		if(openLinearLayout[1]){
			//关闭
			truckLinearLayout.setVisibility(View.GONE);
			openLinearLayout[1] = false;
		}else{
			//打开
			if(openLinearLayout[0]){
				//关闭
				orderLinearLayout.setVisibility(View.GONE);
				openLinearLayout[0] = false;
			}else if(openLinearLayout[2]){
				//关闭
				goodsLinearLayout.setVisibility(View.GONE);
				openLinearLayout[2] = false;
			}
			truckLinearLayout.setVisibility(View.VISIBLE);
			openLinearLayout[1] = true;
		}
	}
}
