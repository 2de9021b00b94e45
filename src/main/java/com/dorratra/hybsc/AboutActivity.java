/*
 * Shows the about screen, a full-screen layout with no title bar, whose top bar has a back button
 * and whose text line shows the app's version name.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nick.common.util.CommonUtils;
import nick.common.view.TopView;

public class AboutActivity extends Activity {

	private TopView topView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request and the translucent status flag must both come before
		// setContentView so that the layout draws under the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.about);
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.about_top);
		topView.setTitle(getResources().getString(R.string.about));

		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back reports RESULT_CANCELED, so a caller that started this screen for a result
				// sees nothing change.
				setResult(RESULT_CANCELED);
				AboutActivity.this.finish();
			}
		});
		textView = (TextView) findViewById(R.id.about_version);
		String versionname = CommonUtils.getAppVersionName(getApplicationContext());
		textView.setText("版本：" + versionname);
	}
}
