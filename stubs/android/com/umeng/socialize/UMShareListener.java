/*
 * Stand-in for the Umeng share SDK's UMShareListener (com.umeng.socialize), which no package
 * registry serves. Not the real library: written from this app's calls (PromotionActivity,
 * PublishGoodsActivity, PublishTruckActivity).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told how a share ended. */
public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
