/*
 * Installs the package file named by the launching intent's "path" extra through a root shell
 * command, after first scheduling MainActivity to start ten seconds later. It then logs how long
 * the install took and ends the whole process.
 */
package com.bradetra.adplayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bradetra.util.MyRoot;

public class InstallActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
				
		intstallApp(path);
	}

	
	
	/**
	 * Sets a one-shot RTC alarm seconds*1000 ms from now that opens MainActivity;
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
	 */
	private void startApp(int seconds) {
		Context context = getBaseContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent restartIntent = PendingIntent.getActivity(
		context, 0, intent,
		PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+seconds*1000,
		restartIntent);
	}
	
	/**
	 * intstall app
	 * 
	 * @param path  : app file path
	 */
	private void intstallApp(String path) {	
				
		// The relaunch is queued and the activity finished before the install runs, so the restart
		// is already scheduled whatever the install does to this process.
		startApp(10);
		this.finish();
		
		final long time0 = System.currentTimeMillis();
		String cmd = "pm install -d -r -f " + shellQuote(String.valueOf(path));// -r replace existing; -d allow downgrade
		Log.d("INSTALLAPK", cmd);
			
		MyRoot.execCommand(cmd);
		Log.d("INSTALLAPK", "install apk, cost time" + (System.currentTimeMillis() - time0) + "ms, if over than 6000ms, must restart app manually");
		System.exit(0);
	}

	private static String shellQuote(String arg) {
		// Each ' becomes '\'' inside single quotes so the shell reads the path literally; a'b
		// becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
}
