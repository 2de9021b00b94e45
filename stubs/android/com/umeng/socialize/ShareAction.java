/*
 * Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize), which no package registry
 * serves. Not the real library: written from this app's calls (PromotionActivity,
 * PublishGoodsActivity, PublishTruckActivity). The share service is not rebuilt: open() shows a
 * dialog listing the platforms; picking one reports the share as done, closing it reports it as
 * cancelled. Nothing goes over the network.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	// What a share carries is not used: nothing is sent anywhere.
	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			names[i] = displayList[i].name();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (UMShareListener listener : listeners) {
							listener.onResult(displayList[which]);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (UMShareListener listener : listeners) {
							listener.onCancel(null);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						for (UMShareListener listener : listeners) {
							listener.onCancel(null);
						}
					}
				}).show();
	}
}
