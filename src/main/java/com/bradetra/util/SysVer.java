package com.bradetra.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * System and app version facts, and the device's network identity.
 */
public class SysVer {

	public static int sdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String sdkVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String romVersion() {
		return Build.DISPLAY;
	}

	public static int swVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String swVersionName(Context context) {
		String name = DeviceInfo.getVersion(context);
		return name == null ? "" : name;
	}

	public static String infoDump() {
		return "model=" + Build.MODEL + ",board=" + Build.BOARD + ",hardware=" + Build.HARDWARE
				+ ",release=" + Build.VERSION.RELEASE + ",display=" + Build.DISPLAY;
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback, "" when none.
	 */
	public static String localIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address) return a.getHostAddress();
				}
			}
		} catch (Exception e) {
			MyLog.d("SysVer", "localIp failed|" + e.getMessage());
		}
		return "";
	}

	/**
	 * The Ethernet MAC when the device has one, else the Wi-Fi MAC.
	 */
	public static String macAddress(Context context) {
		String eth = MyUtils.loadFile_coding("/sys/class/net/eth0/address", "UTF-8").trim();
		return eth.length() > 0 ? eth : getWifiMac(context);
	}

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return (wm != null && wm.isWifiEnabled()) ? wm.getConnectionInfo() : null;
	}

	public static String getWifiMac(Context context) {
		WifiInfo info = wifiInfo(context);
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static int getWifiSignal(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
	}
}
