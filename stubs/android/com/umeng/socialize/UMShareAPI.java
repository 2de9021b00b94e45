/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), which no package registry
 * serves. Not the real library: written from this app's calls (PromotionActivity). No share goes
 * through another app here, so there is no result to finish.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
