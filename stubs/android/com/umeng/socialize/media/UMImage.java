/*
 * Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media), which no package registry
 * serves. Not the real library: written from this app's calls (PromotionActivity,
 * PublishGoodsActivity, PublishTruckActivity).
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** The picture of a share. The stand-in sends nothing anywhere, so it keeps nothing. */
public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
