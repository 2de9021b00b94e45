/*
 * Shows a static help screen from the help_baojia layout under a title bar whose back button
 * closes the screen with RESULT_CANCELED.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import nick.common.view.TopView;

public class HelpBaojiaActivity extends Activity 
{
	private TopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.help_baojia);
		// Must run after setContentView, because initView looks up the title bar inside that
		// layout.
		initView();
	}
	
	private void initView()
	{
		topView = (TopView) findViewById(R.id.help_baojia_top);
		topView.setTitle(getResources().getString(R.string.help_baojia));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

}
