/*
 * Shows a promotion page whose top bar has a back button, which finishes with RESULT_CANCELED, and
 * a share button. Sharing opens a Umeng share panel limited to the two WEIXIN targets. The panel
 * carries a fixed title and text, a bundled image and ConfigInfo.web_appShare_url.
 */
package com.dorratra.hybsc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import nick.common.ConfigInfo;
import nick.common.view.TopView;

public class PromotionActivity extends Activity {
	
	private TopView topView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.promotion);
		initView();
	}
	
	private void initView()
	{
		// top
		topView = (TopView) this.findViewById(R.id.promotion_top);
		topView.setTitle(this.getResources().getString(R.string.promotion));
		topView.setLeftShow(R.drawable.back_button);
		topView.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PromotionActivity.this.setResult(RESULT_CANCELED);
				PromotionActivity.this.finish();
			}
		});
		topView.setRightShow(R.drawable.share);
		topView.setRightOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to UMShareAPI so that the share outcome reaches the
		// listener set in share().
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	private void share()
	{
		// The yhg_100 drawable is decoded into a bitmap on every tap and attached as the share
		// image.
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.yhg_100)); 
		SHARE_MEDIA[] list = {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE};
		// The panel is configured and shown in one chain by open(). Success, error and cancel are
		// only printed to standard output, and nothing on screen changes.
		new ShareAction(PromotionActivity.this)
				.setDisplayList(list) 
				.withTitle("中国首家危化品物流电商平台—示例物流") 
				.withText("危化品物流有专业信息交流平台！这里有大量货源和车源信息，该APP 挺好用，大家赶快下载吧！")
				.withMedia(image)
				.withTargetUrl(ConfigInfo.web_appShare_url)
				.setListenerList(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA share_media)
					{
						System.out.println(share_media+" 分享成功啦");
					}
					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable)
					{
						System.out.println(share_media+" 分享失败啦");
					}
					@Override
					public void onCancel(SHARE_MEDIA share_media)
					{
						System.out.println(share_media+" 分享取消了");
					}
				})
				.open();
	}
	
}
