/*
 * Drives a hardware watchdog through whichever mechanism the device supports. That is jzds
 * broadcasts when the jzds_standard config flag is 1, watchdog broadcasts on SHIXIN A20 boards, or
 * a native feed call on HSK A20 boards. The platform and maker are detected lazily and cached in
 * static fields. Under jzds, feeding only takes effect after enable_mywd has set jzds_dog_enable.
 */
package com.bradetra.util;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.bradetra.net.WsNet;
import com.bradetra.util.DeviceInfo.Factory;
import com.bradetra.util.DeviceInfo.Platform;

public class MyWatchDog {
	
	private static Platform myPlatform = Platform.UNKNOWN;
	private static Factory myFactory = Factory.UNKNOWN;
	private static boolean sx_dog_enable = false;
	private static boolean jzds_dog_enable = false;

	/**
	 * Queries DeviceInfo only while a value is still UNKNOWN, so a detected value is kept for the
	 * life of the process.
	 */
	private static void detectMyself() {
		if (myPlatform == Platform.UNKNOWN) {
			myPlatform = DeviceInfo.getPlatform();
		}
		if (myFactory == Factory.UNKNOWN) {
			myFactory = DeviceInfo.getFactory();
		}
	}

	/**
	 * Under jzds, the dog is armed with a 15 s interval only when the dog_enable config key is 1.
	 * jzds_dog_enable records that for feed_mywd.
	 */
	public static void enable_mywd(Activity myActivity) {
		detectMyself();
		
		if (1 == MyUtils.jzds_config_get_key_int("jzds_standard", 0)) {
			if (MyUtils.jzds_config_get_key_int("dog_enable", 0) == 1) {
				jzds_dog_enable = true;
				MyPowerOnOffSet.jzds_dog_set(1, 15);
			}
		}
		else if (myFactory == Factory.SHIXIN && myPlatform == Platform.ALLWINNERA20) {
			if (myActivity != null) {
				if (sx_dog_enable) {
					sx_enable(myActivity);
				}
			}
		}
	}
	
	/**
	 * Under jzds, the disable broadcast is sent whether or not the dog was armed.
	 */
	public static void disable_mywd(Activity myActivity) {
		detectMyself();
		
		if (1 == MyUtils.jzds_config_get_key_int("jzds_standard", 0)) {
			jzds_dog_enable = false;
			MyPowerOnOffSet.jzds_dog_set(0, 15);
		}
		else if (myFactory == Factory.SHIXIN && myPlatform == Platform.ALLWINNERA20) {
			if (myActivity != null) {
				if (sx_dog_enable) {
					sx_disable(myActivity);
				}
			}
		}
	}
	
	public static void feed_mywd(Activity myActivity) {
		detectMyself();
			
		if (1 == MyUtils.jzds_config_get_key_int("jzds_standard", 0)) {
			if (jzds_dog_enable) {
				MyPowerOnOffSet.jzds_dog_update();
			}
		}
		else if (myFactory == Factory.SHIXIN && myPlatform == Platform.ALLWINNERA20) {
			if (myActivity != null) {
				if (sx_dog_enable) {
					sx_feed(myActivity);
				}
			}								
		}								
		else if (myFactory == Factory.HSK && myPlatform == Platform.ALLWINNERA20) {
			// The HSK path does not use the Activity, so it runs even when myActivity is null.
			hsk_feed(myActivity);
		}
	}
	
	/**
	 * The three sx helpers share one action and differ only in "val": 1 enables, 2 feeds, 0
	 * disables.
	 */
	protected static void sx_enable(Activity myActivity) {
		Intent sxdog = new Intent("android.intent.action.watchdog");
		sxdog.putExtra("val", 1);
		myActivity.sendBroadcast(sxdog);	
	}

	protected static void sx_disable(Activity myActivity) {
		Intent sxdog = new Intent("android.intent.action.watchdog");
		sxdog.putExtra("val", 0);
		myActivity.sendBroadcast(sxdog);	
	}

	protected static void sx_feed(Activity myActivity) {
		Intent sxdog = new Intent("android.intent.action.watchdog");
		sxdog.putExtra("val", 2);
		myActivity.sendBroadcast(sxdog);
	}

	/**
	 * Tries the native feed at most twice, 10 ms apart, while it returns a negative value. A
	 * failure is only logged.
	 */
	protected static void hsk_feed(Activity myActivity) {
		int ret = 1;
		long start = SystemClock.elapsedRealtime();
		int count = 2;
		do {
			ret = WsNet.j2n_hsk_dog_feed();
			if (ret == 0) {
				break;
			}
			count--;
			SystemClock.sleep(10);
		} while (ret < 0 && count > 0);
		long end = SystemClock.elapsedRealtime();
		if (ret != 0) {
			MyLog.d("MyWatchDog", "hsk feed failed, costd time " + (end - start) + "ms, count=" + (2 - count));
		}
	}
}
