/*
 * Shows the user agreement page in a full-screen activity. onCreate drops the title bar, asks for
 * a translucent status bar, inflates the layout and then calls initView. initView makes the top
 * bar's back button close the activity and loads the agreement address from ConfigInfo into a
 * WebView. Links followed inside that page stay in the same WebView.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nick.common.ConfigInfo;
import nick.common.view.TopView;

public class AgreementActivity extends Activity {

	private TopView topView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.agreement);

		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.agreement_top);
		topView.setTitle(getResources().getString(R.string.agreement));

		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
		});

		WebView webview = (WebView) findViewById(R.id.agreement_webview);
		webview.loadUrl(ConfigInfo.web_userAgreement_url);
		// 当加载的网页需要重定向的时候就需要重写WebViewClient，让跳转仍在本WebView中打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true tells the WebView the navigation is
				// handled, so redirects and clicked links open in this same view.
				view.loadUrl(url);
				return true;
			}
		});
	}
}
