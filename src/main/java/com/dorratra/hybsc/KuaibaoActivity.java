/*
 * Shows the kuaibao layout under a title bar whose back button closes the screen with
 * RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import nick.common.view.TopView;

public class KuaibaoActivity extends Activity {
	private TopView topView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.setContentView(R.layout.kuaibao);
		
		this.initView();
	}
	private void initView(){
		this.topView=(TopView)findViewById(R.id.kuaibao_top);
	    this.topView.setTitle(this.getResources().getString(R.string.kuaibao));
	    this.topView.setLeftShow(R.drawable.back_button);
	    this.topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KuaibaoActivity.this.setResult(Activity.RESULT_CANCELED);
			   	KuaibaoActivity.this.finish();
			}
		});
	}
}
