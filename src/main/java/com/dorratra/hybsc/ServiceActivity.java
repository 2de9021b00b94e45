/*
 * Shows a service menu whose buttons open other screens for a result. Two buttons open dedicated
 * activities. Five buttons open MapActivity with an integer "type" extra, from 1 for bank through
 * 5 for repair, and all five share one request code. The request code alone therefore does not say
 * which map button was used. The top bar's back button ends this screen with RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import nick.common.view.TopView;

public class ServiceActivity extends Activity
{
	/**
	 * Request codes are distinct per target activity, not per button.
	 */
	private static final int RequestCode_to_ZhengGuanDianActivity = 101;
	private static final int RequestCode_to_MapActivity = 102;
	private static final int RequestCode_to_KuaibaoActivity = 103;
	
	private TopView topView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.service);
		initView();
	}
	
	private void initView()
	{
		topView = (TopView) findViewById(R.id.service_top);
		topView.setTitle(getResources().getString(R.string.service));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	public void zgd_click(View v)
	{
		Intent intent = new Intent(this, ZhengGuanDianActivity.class);
		startActivityForResult(intent, RequestCode_to_ZhengGuanDianActivity);
	}
	
	public void kuaibao_click(View v)
	{
		Intent intent = new Intent(this, KuaibaoActivity.class);
		startActivityForResult(intent, RequestCode_to_KuaibaoActivity);
	}
	
	public void repair_click(View v)
	{
		Intent intent = new Intent(this, MapActivity.class);
		// The five map buttons differ only in this type value: repair 5, hotel 4, gas 3, drugstore
		// 2, bank 1.
		intent.putExtra("type", 5);
		startActivityForResult(intent, RequestCode_to_MapActivity);
	}
	
	public void hotel_click(View v)
	{
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("type", 4);
		startActivityForResult(intent, RequestCode_to_MapActivity);
	}
	
	public void gas_click(View v)
	{
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("type", 3);
		startActivityForResult(intent, RequestCode_to_MapActivity);
	}
	
	public void drugstore_click(View v)
	{
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, RequestCode_to_MapActivity);
	}
	
	public void bank_click(View v)
	{
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, RequestCode_to_MapActivity);
	}
}
