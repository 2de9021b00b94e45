/*
 * Shows the fixed update_to_company_help layout under a title bar whose back button closes the
 * page and reports RESULT_CANCELED to the caller.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import nick.common.view.TopView;

/**
 * 帮助
 */
public class UpdateToCompanyHelpActivity extends Activity {
	private TopView topView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView; the translucent flag lets
		// the layout draw under the status bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		this.setContentView(R.layout.update_to_company_help);
		
		this.initView();
	}
	
	private void initView(){
		this.topView = (TopView)this.findViewById(R.id.update_to_company_help_top);
		this.topView.setTitle(this.getResources().getString(R.string.update_to_company_help));
		this.topView.setLeftShow(R.drawable.back_button);
		this.topView.setLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdateToCompanyHelpActivity.this.setResult(RESULT_CANCELED);
				UpdateToCompanyHelpActivity.this.finish();
			}
		});
	}
}
