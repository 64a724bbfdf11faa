/*
 * Schedules the next device power-on, and on some boards power-off, and sends shutdown, reboot and
 * watchdog requests on vendor hardware. power_on_off normalises the second offsets, then picks one
 * backend. The choice is made by a config flag, or else by the detected chip and board maker. The
 * backends are a native alarm, a retried native call, a device file opened through posix, or a
 * broadcast Intent to a system app.
 */
package com.bradetra.util;

import android.content.Intent;
import android.os.SystemClock;

import com.talsavia.Zhm_Jni;
import com.bradetra.adplayer.MainActivity;
import com.bradetra.net.WsNet;
import com.bradetra.util.DeviceInfo.Factory;
import com.bradetra.util.DeviceInfo.Platform;
import com.xboot.stdcall.posix;

import java.util.Calendar;

public class MyPowerOnOffSet {
	private static String TAG = "MyPowerOnOffSet";

	/**
	 * Calls cancelAlarm with the current epoch second, then sets the alarm on_s seconds ahead and
	 * returns that call's result.
	 */
	public static int power_on_sx(int on_s) {
		long curSec = System.currentTimeMillis() / 1000;
		Zhm_Jni.cancelAlarm(curSec);
		return Zhm_Jni.setAlarmTime(curSec + on_s);
	}

	/**
	 * Retries j2n_power_on every 10 ms, at most 200 times, while it returns a negative value; 0 or
	 * any positive value ends the loop. The logged count is the number of failed attempts, so a
	 * first-try success logs count=0.
	 */
	public static int power_on_zhuorui(int on_s) {

		int v = 1;
		long start = SystemClock.elapsedRealtime();
		int count = 200;
		do {
			v = WsNet.j2n_power_on(on_s);
			if (v == 0) {
				break;
			}
			count--;
			SystemClock.sleep(10);
		} while (v < 0 && count > 0);
		long end = SystemClock.elapsedRealtime();
		MyLog.d(TAG, "ZR Set power on," + (v == 0 ? "success" : "failed") + ", costd time " + (end - start) + "ms, count=" + (200 - count));
		return v;
	}

	/**
	 * Opens the device, sends the schedule, and closes the descriptor whenever open did not return
	 * -1. An exception or a failed open gives -1. poweronoff takes the off time before the on
	 * time.
	 */
	private static int gw_setPowerOnOff(byte poweronhour, byte poweronminute, byte poweroffhour, byte poweroffminute, byte power_flag) {
		int fd = -1, ret = -1;
		try {
			fd = posix.open("/dev/McuCom", 3, 438);
			if (fd >= 0) {
				ret = posix.poweronoff(poweroffhour, poweroffminute, poweronhour, poweronminute, power_flag, fd);
			}
		} catch (Exception ex) {
			ret = -1;
		}
		if (fd != -1)
			posix.close(fd);
		return ret;
	}

	public static int power_on_off_gw(int on_s, int off_s, boolean enable) {
		// Converts the offsets to hour and minute: on_s = 27000 gives hour 7, minute 30. The flag
		// is 3 when enabled and 0 otherwise.
		return gw_setPowerOnOff((byte) (on_s / 3600), (byte) (on_s % 3600 / 60), (byte) (off_s / 3600), (byte) (off_s % 3600 / 60),
				(byte) (enable ? 3 : 0));
	}
	
	public static int power_on_off_yh(int on_s, int off_s, boolean enable) {
		
		int ret = 0;
		
		MainActivity ma = MainActivity.mainActivity();
		
		long curMs = System.currentTimeMillis();
		Calendar calendarCur = Calendar.getInstance();
		// The power-on moment is the wall-clock time on_s seconds from now, split into calendar
		// fields with a 1-based month.
		calendarCur.setTimeInMillis(curMs + (on_s * 1000));
		int yearOn = calendarCur.get(Calendar.YEAR);
		int monOn = calendarCur.get(Calendar.MONTH) + 1;
		int dayOfMonOn = calendarCur.get(Calendar.DAY_OF_MONTH);
		int weekday = calendarCur.get(Calendar.DAY_OF_WEEK);
		int hourOfDayOn = calendarCur.get(Calendar.HOUR_OF_DAY);
		int minOfDayOn = calendarCur.get(Calendar.MINUTE);
		int secOfMinOn = calendarCur.get(Calendar.SECOND);
		int[] time_on = new int[]{yearOn, monOn, dayOfMonOn, hourOfDayOn, minOfDayOn};
		// The off time copies the on time with the year one less, so it lies a year before the on
		// time.
		int[] time_off = new int[]{yearOn - 1, monOn, dayOfMonOn, hourOfDayOn, minOfDayOn};
			
		Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
		intent.putExtra("timeon", time_on);
		intent.putExtra("timeoff", time_off);
		intent.putExtra("enable", enable);
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		return ret;
	}

	public static int power_on_off_ly(int on_s, int off_s, boolean enbale) {
		//1,0,0,14,45,19,5,12

		long curMs = System.currentTimeMillis();
		Calendar calendarCur = Calendar.getInstance();
		calendarCur.setTimeInMillis(curMs + on_s * 1000);
		int yearOn = calendarCur.get(Calendar.YEAR);
		int monOn = calendarCur.get(Calendar.MONTH) + 1;
		int dayOfMonOn = calendarCur.get(Calendar.DAY_OF_MONTH);
		int weekday = calendarCur.get(Calendar.DAY_OF_WEEK);
		int hourOfDayOn = calendarCur.get(Calendar.HOUR_OF_DAY);
		int minOfDayOn = calendarCur.get(Calendar.MINUTE);
		int secOfMinOn = calendarCur.get(Calendar.SECOND);
		
		// The message format is "1,0,0,hour,minute,yy,month,day", keeping only the last two digits
		// of the year.
		String onoff_str = "1,0,0," + hourOfDayOn + "," + minOfDayOn + "," + yearOn%100 + "," + monOn + "," + dayOfMonOn;
		Intent intent = new Intent("com.example.jt.boottime");
		intent.putExtra("message", onoff_str);
		MainActivity ma = MainActivity.mainActivity();
		if (ma != null) {
			ma.sendBroadcast(intent);
			return 0;
		}
        return -1;
	}
	
	/**
	 * Passes the raw second offsets and the 0/1 enable flag as Intent extras. Like the other jzds
	 * helpers, it returns 0 once the broadcast is sent and -1 when there is no MainActivity.
	 */
	public static int	jzds_power_onoff(int on_s, int off_s, int enable) {
		int ret 			= 0;
		
		MainActivity ma 	= MainActivity.mainActivity();

		Intent intent = new Intent("msg.jzds.hd.power_offon");
		intent.putExtra("on", on_s);
		intent.putExtra("off", off_s);
		intent.putExtra("enable", enable);
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		MyLog.d(TAG, "call jzds_power_onoff, on=" + on_s + ",off=" + off_s + ",enable=" + enable);
		return ret;
	}
	
	public static int	jzds_dog_set(int enable, int dog_interval_s) {
		int ret 			= 0;
		
		MainActivity ma 	= MainActivity.mainActivity();

		Intent intent = new Intent("msg.jzds.dog.set");
		intent.putExtra("enable", enable);
		intent.putExtra("interval", dog_interval_s);
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		MyLog.d(TAG, "call jzds_dog_set, enable=" + enable + ",interval=" + dog_interval_s);
		return ret;
	}	
	
	public static int	jzds_dog_update() {
		int ret 			= 0;
		
		MainActivity ma 	= MainActivity.mainActivity();

		Intent intent = new Intent("msg.jzds.dog.update");
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		return ret;
	}
	
	public static int	jzds_sys_shutdown() {
		int ret 			= 0;
		
		MainActivity ma 	= MainActivity.mainActivity();

		Intent intent = new Intent("msg.jzds.sys.shutdown");
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		MyLog.d(TAG, "call jzds_sys_shutdown");
		return ret;
	}
	
	public static int	jzds_sys_reboot() {
		int ret 			= 0;
		
		MainActivity ma 	= MainActivity.mainActivity();

		Intent intent = new Intent("msg.jzds.sys.reboot");
		if (ma != null) {
			ma.sendBroadcast(intent);
		}
		else {
			ret = -1;
		}
		
		MyLog.d(TAG, "call jzds_sys_reboot");
		return ret;
	}
	
	/**
	 * If off comes after on, off_s becomes on_s minus one year, floored at 0. For example, on_s =
	 * 3600 and off_s = 7200 gives 3600 - 31536000 < 0, so off_s becomes 0 and is no later than
	 * on_s.
	 */
	public static int power_on_off(int on_s, int off_s, boolean enable) {
		int ret = -1;
		
		if (off_s > on_s) {
			int year_sec = 365 * 24 * 60 * 60;
			int off_sec_fake = on_s - year_sec;
			off_sec_fake = off_sec_fake < 0 ? 0 : off_sec_fake;
			MyLog.d(TAG, "power_on_off, FAKE THE off_s, from " + off_s + " to " + off_sec_fake + ", to ensure on_s > off_s");
			off_s = off_sec_fake;
		}

		Platform chip = DeviceInfo.getPlatform();
		Factory factory = DeviceInfo.getFactory();
		
		// The jzds_standard flag takes priority over chip detection. It is the only branch that
		// forwards the caller's enable; the others pass true or ignore it.
		if (1 == MyUtils.jzds_config_get_key_int("jzds_standard", 0)) {
			ret = jzds_power_onoff(on_s, off_s, enable ? 1 : 0);
		}
		else if (chip == Platform.ALLWINNERA20 && factory == Factory.GUOWEI) {
			ret = power_on_off_gw(on_s, off_s, true);
		}
		else if (chip == Platform.ALLWINNERA20 && factory == Factory.SHIXIN) {
			ret = power_on_sx(on_s);
		}
		else if (chip == Platform.ALLWINNERA20 && (factory == Factory.ZHUORUI || factory == Factory.HSK)) {
			ret = power_on_zhuorui(on_s);
		}
		else if ((chip == Platform.ALLWINNERA33	|| chip == Platform.ALLWINNERA83 || chip == Platform.ALLWINNERA64) && factory == Factory.YONGHUI) {
			ret = power_on_off_yh(on_s, off_s, true);
		}
		else if ((chip == Platform.ALLWINNERA20 || chip == Platform.ALLWINNERA31 || chip == Platform.ALLWINNERA33 || chip == Platform.ALLWINNERA83) && factory == Factory.LINGYI) {
			ret = power_on_off_ly(on_s, off_s, true);
		}
		else {
			// Unsupported chip and maker combinations do nothing and return -1.
			ret = -1;
		}
		
		return ret;
	}
}
