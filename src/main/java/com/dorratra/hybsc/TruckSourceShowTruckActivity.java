/*
 * Shows the details of one truck listing, passed in as a JSON string under the "info" extra, and
 * lets the viewer call its contact or open the owner's identity page. onCreate first reads
 * checkStatus from the stored "UserInfo" JSON, then binds views in initView, then fills them in
 * flushData, so every view exists before any text is set. flushData also stores the contact and
 * owner ids in fields that ask_click and renzheng_click read later. A viewer whose checkStatus is
 * not 1 is offered identification instead of the call, and that choice ends this screen with a
 * result for the caller.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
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

public class TruckSourceShowTruckActivity extends Activity {
	/**
	 * Number of destination rows in the layout; it sizes the three parallel arrays below.
	 */
	private final static int DestinationNum = 5;
	
	private LinearLayout[] destinationLinearLayout = new LinearLayout[DestinationNum];
	private View[] destinationIntervalView = new View[DestinationNum];
	private TextView[] destinationTextView = new TextView[DestinationNum];
	
	private TopView topView;
	private TextView originTextView;
	private TextView timeTextView;
	private TextView nameTextView;
	private TextView renzhengTextView;
	private TextView truckPriceTextView;
	private TextView numTextView;
	private TextView lengthTextView;
	private TextView typeTextView;
	private TextView truckTypeTextView;
	private TextView truckWeightTextView;
	private TextView truckSpaceTextView;
	private TextView truckTimeTextView;
	private TextView noteTextView;
	
	/**
	 * These start as empty strings and are replaced by flushData; renzheng_click forwards them as
	 * extras.
	 */
	private String belongUserId = "";
	private String belongCompanyId = "";
	private String contactPerson = "";
	private String contactMobile = "";
	/**
	 * Stays -1 when the listing's company matches the fixed id checked in flushData, or when
	 * flushData throws before reaching it; renzheng_click passes it on as is.
	 */
	private int userType = -1;
	
	/**
	 * Only the value 1 lets ask_click offer the call; it stays -1 when the stored user info cannot
	 * be parsed.
	 */
	private int checkStatus = -1;
	
	/**
	 * Request code for the IdentityShowActivity started from renzheng_click.
	 */
	private final static int RequestCode_to_renzheng = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, which Android enforces; the
		// translucent flag lets the layout draw under the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.truck_source_show_truck);
		
		// This is read before initView and flushData; a parse failure is only logged, so the page
		// still opens.
		try {
			String dataStr = InfoKeeper.getData("UserInfo");
			JSONObject jsonObject = new JSONObject(dataStr);
			this.checkStatus = jsonObject.getInt("checkStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initView();
		
		// The caller must put the listing under "info"; if it is not valid JSON, flushData is
		// never called and every view keeps its layout default.
		Bundle bundle = this.getIntent().getExtras();
		String info = bundle.getString("info");
		try {
			JSONObject truck = new JSONObject(info);
			flushData(truck);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		this.topView = (TopView)this.findViewById(R.id.truck_source_show_truck_top);
		this.topView.setTitle(this.getResources().getString(R.string.truck_source_show_truck));
		this.topView.setLeftShow(R.drawable.back_button);
		// The back arrow reports RESULT_CANCELED, which tells the caller apart from the RESULT_OK
		// sent by to_identification.
		this.topView.setLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TruckSourceShowTruckActivity.this.setResult(RESULT_CANCELED);
				TruckSourceShowTruckActivity.this.finish();
			}
		});
		
		// Slot i of all three arrays belongs to the same destination row: its container, its
		// interval view and its text view.
		this.destinationLinearLayout[0] = (LinearLayout)this.findViewById(R.id.truck_source_show_truck_body_destination);
		this.destinationLinearLayout[1] = (LinearLayout)this.findViewById(R.id.truck_source_show_truck_body_destination_2);
		this.destinationLinearLayout[2] = (LinearLayout)this.findViewById(R.id.truck_source_show_truck_body_destination_3);
		this.destinationLinearLayout[3] = (LinearLayout)this.findViewById(R.id.truck_source_show_truck_body_destination_4);
		this.destinationLinearLayout[4] = (LinearLayout)this.findViewById(R.id.truck_source_show_truck_body_destination_5);
		this.destinationIntervalView[0] = (View)this.findViewById(R.id.truck_source_show_truck_body_destination_v1);
		this.destinationIntervalView[1] = (View)this.findViewById(R.id.truck_source_show_truck_body_destination_v2);
		this.destinationIntervalView[2] = (View)this.findViewById(R.id.truck_source_show_truck_body_destination_v3);
		this.destinationIntervalView[3] = (View)this.findViewById(R.id.truck_source_show_truck_body_destination_v4);
		this.destinationIntervalView[4] = (View)this.findViewById(R.id.truck_source_show_truck_body_destination_v5);
		this.destinationTextView[0] = (TextView)this.findViewById(R.id.truck_source_show_truck_body_destination_txt);
		this.destinationTextView[1] = (TextView)this.findViewById(R.id.truck_source_show_truck_body_destination_2_txt);
		this.destinationTextView[2] = (TextView)this.findViewById(R.id.truck_source_show_truck_body_destination_3_txt);
		this.destinationTextView[3] = (TextView)this.findViewById(R.id.truck_source_show_truck_body_destination_4_txt);
		this.destinationTextView[4] = (TextView)this.findViewById(R.id.truck_source_show_truck_body_destination_5_txt);
		
		this.originTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_origin_txt);
		this.timeTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_time_txt);
		this.nameTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_name_txt);
		this.renzhengTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_renzheng);
		this.numTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_num_txt);
		this.lengthTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_length_txt);
		this.truckTypeTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_trucktype_txt);
		this.truckWeightTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_weight_txt);
		this.truckSpaceTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_space_txt);
		this.typeTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_type_txt);
		this.truckTimeTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_start_txt);
		this.truckPriceTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_truckInfo_price_txt);
		this.noteTextView = (TextView)this.findViewById(R.id.truck_source_show_truck_body_note_note_txt);
	}
	
	/**
	 * Keys are read in a fixed order, and a missing key read with getString, getLong or getInt
	 * throws. The views set before that key keep their new text, while all later views keep their
	 * layout defaults. Keys read through CommonUtils.getString are treated as optional, and
	 * several of them are compared with an empty string so that the view is left blank.
	 */
	private void flushData(JSONObject truck){
		try {
			Resources resources = this.getResources();
			this.contactPerson = truck.getString("contactPerson");
			this.nameTextView.setText(this.contactPerson);
			// contactMobile is kept for the tel: URI that ask_click builds.
			this.contactMobile = truck.getString("contactMobile");
			this.belongUserId = CommonUtils.getString(truck, "belongUserId");
			this.belongCompanyId = CommonUtils.getString(truck, "belongCompanyId");
			
			// Listings owned by this fixed company id hide the certification badge and never read
			// userType, so that key may be absent for them.
			if("2016dingli000001".equals(this.belongCompanyId)){
				this.renzhengTextView.setVisibility(View.GONE);
			}else{
				this.userType = truck.getInt("userType");
			}
			
			String provinceFrom = truck.getString("provinceFrom");
			String cityFrom = truck.getString("cityFrom");
			String districtFrom = truck.getString("districtFrom");
			// Province, city and district are joined into one display string by AddressUtils; the
			// destination fills only the first destination row.
			String from = AddressUtils.addressShow_pcd(provinceFrom, cityFrom, districtFrom);
			this.originTextView.setText(from);
			
			String provinceTo = truck.getString("provinceTo");
			String cityTo = truck.getString("cityTo");
			String districtTo = truck.getString("districtTo");
			String to = AddressUtils.addressShow_pcd(provinceTo, cityTo, districtTo);
			this.destinationTextView[0].setText(to);
			
			long createTime = truck.getLong("createTime");
			this.timeTextView.setText(ShowUtils.timeShow3(createTime));
			
			// The plate tail is optional: head "A12345" with tail "B678" shows "A12345(B678)",
			// while an empty tail shows "A12345" alone.
			String licensePlateHead = truck.getString("licensePlateHead");
			String licensePlateTail = CommonUtils.getString(truck, "licensePlateTail");
			if("".equals(licensePlateTail)){
				this.numTextView.setText(licensePlateHead);
			}else{
				this.numTextView.setText(licensePlateHead + "(" + licensePlateTail + ")");
			}
			
			// Unit suffixes come from string resources; an empty length or freight leaves the
			// field blank rather than showing a bare unit.
			String carLength = CommonUtils.getString(truck, "carLength");
			if("".equals(carLength)){
				this.lengthTextView.setText("");
			}else{
				this.lengthTextView.setText(carLength + resources.getString(R.string.unit_length));
			}
			
			// Ids are turned into display names through the lookup tables that InfoKeeper holds.
			String carTypeId = truck.getString("carTypeId");
			this.truckTypeTextView.setText(InfoKeeper.getTruckTypeNameById(carTypeId));
			
			String weightTon = truck.getString("weightTon");
			this.truckWeightTextView.setText(weightTon + resources.getString(R.string.unit_weight));
			
			String spaceStere = truck.getString("spaceStere");
			this.truckSpaceTextView.setText(spaceStere + resources.getString(R.string.unit_space));
			
			String cargoTypeIds = truck.getString("cargoTypeIds");
			this.typeTextView.setText(InfoKeeper.getGoodsTypeShowByIds(cargoTypeIds));
			
			// The two timestamps use different formatters: timeShow3 for the listing's creation
			// time and timeShow4 for when the truck can take on cargo.
			long beloadedCargoAbleTime = truck.getLong("beloadedCargoAbleTime");
			this.truckTimeTextView.setText(ShowUtils.timeShow4(beloadedCargoAbleTime));
			
			String freight = CommonUtils.getString(truck, "freight");
			if("".equals(freight)){
				this.truckPriceTextView.setText("");
			}else{
				this.truckPriceTextView.setText(freight + resources.getString(R.string.unit_price));
			}
			
			String note = CommonUtils.getString(truck, "remark");
			this.noteTextView.setText(note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog's positive button starts the call at once through ACTION_CALL, which needs the
	 * call-phone permission; the neutral button only closes the dialog.
	 */
	public void ask_click(View v){
		if(this.checkStatus == 1){
			// The name is inserted after a fixed prefix, so the span offsets below depend on that
			// prefix keeping its length; changing the wording means changing the offsets.
			String show = "您确定要拨打车源联系人 " + this.contactPerson + " 的电话？";
			SpannableStringBuilder style = new SpannableStringBuilder(show);
			// highlight the contact name, which starts right after the 12-char prefix
			style.setSpan(new ForegroundColorSpan(Color.rgb(255, 140, 0)), 12, 12 + this.contactPerson.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			AlertDialog dialogIn;
			dialogIn = new AlertDialog.Builder(TruckSourceShowTruckActivity.this)
					.setTitle("拨打电话提醒")
					.setMessage(style)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The number is read from the field when the button is
									// pressed, so it is whatever flushData last stored.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
											+ TruckSourceShowTruckActivity.this.contactMobile));
									startActivity(intent);
									dialog.dismiss();
								}
							}).setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			dialogIn.show();
		}else{
			// Any checkStatus other than 1, including the -1 default, leads to the identification
			// prompt.
			this.to_identification();
		}
	}
	
	/**
	 * Opens the owner's identity page with the ids and userType gathered in flushData; its result
	 * returns through onActivityResult under RequestCode_to_renzheng.
	 */
	public void renzheng_click(View v){
		Intent intent = new Intent(this,IdentityShowActivity.class);
		intent.putExtra("belongUserId", this.belongUserId);
		intent.putExtra("belongCompanyId", this.belongCompanyId);
		intent.putExtra("userType", this.userType);
		this.startActivityForResult(intent, RequestCode_to_renzheng);
	}
	
	/**
	 * This screen does not start identification itself: it finishes with RESULT_OK and the extra
	 * toIdentification=true so the calling screen can act on it. The neutral button keeps the user
	 * here.
	 */
	private void to_identification(){
		String show = "身份信息认证通过后才能进行相关操作，您是否需要申请认证？";
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(TruckSourceShowTruckActivity.this)
		.setTitle("认证提醒")
		.setMessage(show)
		.setPositiveButton("去认证",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent data = new Intent();
				data.putExtra("toIdentification", true);
				TruckSourceShowTruckActivity.this.setResult(RESULT_OK, data);
				
				TruckSourceShowTruckActivity.this.finish();
			}
		}).setNeutralButton("暂不认证",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
		
		}
	}
}
