/*
 * Reopens MainActivity in a new task whenever a broadcast with the com.bradetra.adplayer.live
 * action arrives, and ignores other actions.
 */
package com.bradetra.adplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetra.adplayer.MainActivity;

public class LifeDetectedReceiver extends BroadcastReceiver {

	static final String ACTION = "com.bradetra.adplayer.live";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 检查action是否为存活检测广播
		if (intent.getAction().equals(ACTION)) {
			Intent callIntent = new Intent(context, MainActivity.class);
			// Android requires this flag to start an activity from a receiver's context, which is
			// not an Activity.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		}
	}

}
