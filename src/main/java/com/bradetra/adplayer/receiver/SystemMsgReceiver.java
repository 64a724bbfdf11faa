/*
 * Relays the system shutdown broadcast to the player. Each received action is logged, and only
 * ACTION_SHUTDOWN is sent on, as message 35 with the intent attached, to MainActivity's main
 * handler while that activity is live.
 */
package com.bradetra.adplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.bradetra.adplayer.MainActivity;

public class SystemMsgReceiver extends BroadcastReceiver {

	final static String TAG = "SystemMsgReceiver";

	static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "ACTION_SHUTDOWN ----" + intent.getAction());

		if (intent.getAction().equals(ACTION_SHUTDOWN)) {
			MainActivity mainActivity = MainActivity.mainActivity();
			Log.d(TAG, "ACTION_SHUTDOWN MainActivity is , "
					+ (mainActivity != null ? "live " : "NULL"));

			// With no activity instance the shutdown is only logged, so nothing in the player
			// reacts to it.
			if (mainActivity != null) {
				Log.d(TAG, "ACTION_SHUTDOWN begin");

				Message message = mainActivity.getMainHandler()
						.obtainMessage(35, intent);
				message.sendToTarget();

				Log.d(TAG, "ACTION_SHUTDOWN message sent!");
			}
		}
	}
}
