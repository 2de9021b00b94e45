/*
 * Collects a price from a text field and returns it to the caller. ok_click checks that the
 * trimmed text is a decimal number above zero and at most 10000, and on failure shows a toast and
 * stays open. A valid value goes back as a double extra named price with RESULT_OK, and
 * cancel_click returns RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import nick.common.util.ShowUtils;
import nick.common.util.TxtUtils;

/**
 * 报价页
 * 
 */
public class PriceActivity extends Activity {

	private EditText editText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.price);
		
		initView();
	}
	
	private void initView(){
		editText = (EditText) findViewById(R.id.price_price);
	}
	
	/**
	 * 确认报价
	 * 
	 * @param view
	 */
	public void ok_click(View view) {
		String priceStr = editText.getText().toString().trim();
		//数字格式验证
		if (!TxtUtils.checkNumberDecimal(priceStr)) {
			ShowUtils.showToast(PriceActivity.this, "请输入您的报价!");
			return;
		}
		//小于等于零验证
		double price = Double.parseDouble(priceStr);
		if(price <= 0){
			ShowUtils.showToast(PriceActivity.this, "您的报价必须大于零!");
			return;
		}
		//大于万元/吨验证
		if(price > 10000){
			ShowUtils.showToast(PriceActivity.this, "您的报价不能超过一万元/吨!");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("price", price);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 取消报价
	 * 
	 * @param view
	 */
	public void cancel_click(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
