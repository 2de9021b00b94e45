/*
 * Turns a tap on a push notification into a start of MainActivity carrying an opType extra; any
 * other broadcast action is only logged.
 */
package com.dorratra.hybsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播接收器：用户点开通知后，交给MainActivity打开消息列表
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("JPushReceiver---->onReceive---->" + intent.getAction());
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs a new
			// task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("opType", MainActivity.NewIntent_OpType_ACTION_NOTIFICATION_OPENED);
			context.startActivity(i);
		}
	}
}
