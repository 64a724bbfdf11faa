/*
 * Stores one power-on/off slot in Settings.System, keyed by group and slot index. The times are
 * kept as "HH:MM" strings, so 7 and 5 become "07:05", alongside an enable flag. The group
 * constants cover a default group and one group per weekday.
 */
package com.bradetra.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class PowerOnOff {
	private static String KEY_POWERON = "key_poweron_time";
	private static String KEY_POWEROFF = "key_poweroff_time";
	private static String KEY_POWER_ENABLE = "key_power_enable";

	public static final int DEFAULT_GROUP = 0;
	public static final int SUN_GROUP = 1;
	public static final int MON_GROUP = 2;
	public static final int TUE_GROUP = 3;
	public static final int WED_GROUP = 4;
	public static final int THU_GROUP = 5;
	public static final int FRI_GROUP = 6;
	public static final int SAT_GROUP = 7;
	
	public static final int MAX_GROUP_NUM		 = 5;

	/**
	 * Each key joins the base name, the group and the index: group 2 with idx 0 gives
	 * "key_poweron_time2_0". A start later than the end is rejected with -1; equal times are
	 * accepted.
	 */
	public static int powerOnOff_shixin(Context cx, boolean enable, int group, int idx, int start_h, int start_m, int end_h, int end_m) {
		int     error                = 0;
		boolean resolve              = false;
		String 	key_enable_index = KEY_POWER_ENABLE + group + "_" + idx;
		String 	key_power_on_index = KEY_POWERON + group + "_" + idx;
		String 	key_power_off_index = KEY_POWEROFF + group + "_" + idx;
		
		if (start_h*60+start_m > end_h*60+end_m) {
			MyLog.d("POWER_ONOFF", "end time less than start time, break");
			return -1;
		}
		
		ContentResolver cr = cx.getContentResolver();
		// disable the slot first, write both times, then enable it if asked
        resolve = Settings.System.putString(cr, key_enable_index, String.valueOf(false));
        // Each write runs only if the previous one succeeded, so the first failure stops the
        // sequence and returns -1. With enable false, the slot stays disabled but its times are
        // still written.
        if (resolve) {
        	resolve = Settings.System.putString(cr, key_power_on_index, String.format("%02d:%02d", start_h, start_m));
        }

        if (resolve) {
        	resolve = Settings.System.putString(cr, key_power_off_index, String.format("%02d:%02d", end_h, end_m));
        }

        if (resolve && enable) {
            resolve = Settings.System.putString(cr, key_enable_index, String.valueOf(enable));
        }

        if (!resolve) {
            error = -1;
        }
        return error;
	}
	
}
