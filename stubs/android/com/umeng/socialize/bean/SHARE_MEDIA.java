/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), which no package
 * registry serves. Not the real library: written from this app's calls (PromotionActivity,
 * PublishGoodsActivity, PublishTruckActivity); only the platforms the app offers.
 */
package com.umeng.socialize.bean;

/** A platform a share can go to. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
