/*
 * Passes storage broadcasts to the running player. When MainActivity is live, the whole intent
 * goes to its main handler as message 22. Otherwise the broadcast is only logged and dropped.
 */
package com.bradetra.adplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradetra.adplayer.MainActivity;

public class StorageDetectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity mainActivity = MainActivity.mainActivity();
		if (mainActivity != null) {
			Log.d("StorageDetectReceiver",
					"adplayer is ready, " + intent.toString());
			
			// obtainMessage puts the intent in the message's obj, so the handler can read the
			// action and data itself.
			mainActivity.getMainHandler()
					.obtainMessage(22, intent).sendToTarget();
		} else {
			Log.d("StorageDetectReceiver",
					"Start adplayer By storage!!" + intent.toString()
							+ ", ignore it now, 20161208");
			
			String act = intent.getAction();
			if (act.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// 播放器未运行时暂不处理存储挂载
			}
		}
	}
}
