package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import nick.common.ConfigInfo;
import nick.common.view.TopView;

/**
 * Nearby services of one category ("type" extra: ConfigInfo.Service_type_*).
 * The map is a placeholder: the map SDK and its place search cannot be had, so the view with id
 * bmapView is a plain View where the map would be. The screen shows the category title and a back
 * button.
 */
public class MapActivity extends Activity {
	private TopView topView;
	
	private int _type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.setContentView(R.layout.map);
		
		_type = getIntent().getIntExtra("type", 0);
		
		this.initView();
	}
	private void initView(){
		this.topView=(TopView)findViewById(R.id.map_top);
	    this.topView.setTitle(getTypeName(_type));
	    this.topView.setLeftShow(R.drawable.back_button);
	    this.topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MapActivity.this.setResult(Activity.RESULT_CANCELED);
			   	MapActivity.this.finish();
			}
		});
	}
	
	private String getTypeName(int type){
		switch (type) {
		case ConfigInfo.Service_type_bank:
			return "银行";
		case ConfigInfo.Service_type_drugstore:
			return "药店";
		case ConfigInfo.Service_type_gasStation:
			return "加油";
		case ConfigInfo.Service_type_hotel:
			return "住宿";
		case ConfigInfo.Service_type_garage:
			return "维修";
		default:
			return "附近";
		}
	}
}
