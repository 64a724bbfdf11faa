/*
 * Identifies the hardware this app runs on: the SoC platform from the Hardware line of
 * /proc/cpuinfo, and the board maker from the kernel build banner in /proc/version. Each result is
 * cached in a static field once detection succeeds. getPlatformString turns the platform into a
 * label and consults the maker in one case, so it can trigger both reads. Smaller helpers count
 * CPUs from sysfs, compare the Android API level, read the version name of the context's package,
 * and ask a modem for its IMEI through a root shell and the radio log.
 */
package com.bradetra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	/**
	 * Android API levels to pass to compatible(); these are plain public statics, not constants.
	 */
	public static int ANDROID_API_4_0_x = 15;
	public static int ANDROID_API_4_1_x = 16;
	public static int ANDROID_API_4_2_x = 17;

	public static enum Factory{
		UNKNOWN,
		SHIXIN,
		ZHUORUI,
		ZHONGYIN,
		GUOWEI,
		LINGYI,
		SUNCHIP,
		ZCTEK,
		HENDA,
		HSK,
		YONGHUI,
		MJK,
		SHENGBT,
		RSH,
		LETV,
		CUBE,
		TESTER
	}

	/**
	 * Cache for getFactory, written only when detection yields something other than UNKNOWN.
	 */
	private static Factory _FACTORY_ID = Factory.UNKNOWN;

	/**
	 * STANDARD marks a cpuinfo that could not be read, and UNKNOWN a readable one with no
	 * recognized Hardware value.
	 */
	public static enum Platform{
		UNKNOWN,
		STANDARD,
		TELECHIPS,
		ROCKCHIPS3066,
		HISILICON,
		AMLOGICM3,
		AMLOGICM6,
		MARVELL88DE3108,
		ALLWINNERA20,
		ALLWINNERA10,
		ROCKCHIPS3188,
		ROCKCHIPS3288,
		MSTAR608,
		WM8880,
		ALLWINNERA31,
		ALLWINNERA33,
		ALLWINNERA83,
		MSTARMONACO,
		ALLWINNERA64,
		MT6753W,
		ALLWINNERA40
	}
	/**
	 * Cache for getPlatform; while it holds UNKNOWN, each call repeats detection.
	 */
	private static Platform _PLATFORM_ID = Platform.UNKNOWN;

	/**
	 * On a cache miss, scans every line in upper case; the first Hardware line whose value starts
	 * with a listed prefix decides the platform.
	 */
	public static Platform getPlatform(){
		if(_PLATFORM_ID!=Platform.UNKNOWN)return _PLATFORM_ID;
		Platform id=Platform.UNKNOWN;
		File f = new File("/proc/cpuinfo");
		BufferedReader reader=null;
		try {
			String[] pairs;
			String line;
			reader = new BufferedReader(new FileReader(f));
			while ((line = reader.readLine()) != null) {
				// Splits at the first colon followed by whitespace and keeps any later colons in
				// the value: "Hardware\t: sun7i" gives "Hardware\t" and "sun7i".
				pairs = line.split(":\\s+", 2);
				if(pairs[0]==null)continue;
				if(pairs[0].toUpperCase().contains("HARDWARE")){
					if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("TCC")){
						System.out.println("TCC");
						id=Platform.TELECHIPS;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("RK30BOARD")){
						System.out.println("RK3066");
						// One prefix covers two chips: exactly 4 CPU directories gives RK3188, and
						// any other count gives RK3066.
						int c = getCPUCount();
						if(c==4)
							id=Platform.ROCKCHIPS3188;
						else
							id=Platform.ROCKCHIPS3066;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("ROCKCHIP RK3288")){
						System.out.println("RK3288");
						id=Platform.ROCKCHIPS3288;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("GODBOX")){
						System.out.println("HISILICON");
						id=Platform.HISILICON;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("MV88DE3108")){
						System.out.println("MARVELL88DE3108");
						id=Platform.MARVELL88DE3108;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("AMLOGIC MESON3 8726M")){
						System.out.println("AMLOGICM3");
						id=Platform.AMLOGICM3;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("AMLOGIC MESON6")){
						System.out.println("AMLOGICM6");
						id=Platform.AMLOGICM6;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN6I")){
						System.out.println("ALLWINNERA31");
						id=Platform.ALLWINNERA31;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN7I")){
						System.out.println("ALLWINNERA20");
						id=Platform.ALLWINNERA20;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN4I")){
						System.out.println("ALLWINNERA10");
						id=Platform.ALLWINNERA10;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("EAGLE")){
						System.out.println("MSTAR");
						id=Platform.MSTAR608;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("WMT")){
						System.out.println("WMT");
						id=Platform.WM8880;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN8IW11P1")){
						System.out.println("ALLWINNERA40");
						id=Platform.ALLWINNERA40;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN8I")){
						System.out.println("ALLWINNERA33");
						// 8 CPUs selects A83; any other count selects A33.
						int c = getCPUCount();
						if(8==c)
							id=Platform.ALLWINNERA83;
						else
							id=Platform.ALLWINNERA33;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("MONACO")){
						System.out.println("MSTAR monaco");
						id=Platform.MSTARMONACO;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("SUN50IW1P1")){
						System.out.println("ALLWINNERA64");
						id=Platform.ALLWINNERA64;
						break;
					}
					else if(pairs[1]!=null&&pairs[1].toUpperCase().startsWith("MT6753W")){
						id=Platform.MT6753W;
					}
				}
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				id= Platform.STANDARD;
			}catch (IOException e) {
				e.printStackTrace();
				id= Platform.STANDARD;
			}finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
			// UNKNOWN is stored too, but the early return ignores it, so the next call reads the
			// file again.
			_PLATFORM_ID = id;
			return id;
		}

	/**
	 * Each recognized platform overwrites the initial "A83". STANDARD and MSTAR608 have no case of
	 * their own and both fall to "STANDARD". An A20 board reports "A83" when getFactory says HSK,
	 * and "A20" otherwise.
	 */
	public static String getPlatformString(){
		String s="A83";
		Platform id = getPlatform();
		switch(id){
			case TELECHIPS:s = "TELECHIPS";break;
			case ROCKCHIPS3066:s = "ROCKCHIPS3066";break;
			case HISILICON:s = "HISILICON";break;
			case AMLOGICM3:s = "AMLOGICM3";break;
			case AMLOGICM6:s = "AMLOGICM6";break;
			case MARVELL88DE3108:s = "MARVELL88DE3108";break;
			case ALLWINNERA20:if(getFactory()==Factory.HSK) s="A83";
			                  else s= "A20";
			                  break;
			case ALLWINNERA10:s = "A10";break;
			case ALLWINNERA31:s = "A31";break;
			case ALLWINNERA33:s = "A33";break;
			case ALLWINNERA83:s = "A83";break;
			case ALLWINNERA40:s = "A40";break;
			case ROCKCHIPS3188:s = "ROCKCHIPS3188";break;
			case ROCKCHIPS3288:s= "ROCKCHIPS3288";break;
			case WM8880:s = "WM8880";break;
			case MSTARMONACO:s="MSTARMONACO";break;
			case ALLWINNERA64:s="ALLWINNERA64";break;
			case MT6753W:s="MT6753W";break;
			case UNKNOWN:s = "UNKNOWN";break;
			default:s = "STANDARD";
		}
		return s;
	}

	/**
	 * Each Factory constant has a case returning its own name, so the default is reached only by a
	 * constant added without one.
	 */
	public static String getFactoryString(){
		String s=null;
		Factory id = getFactory();
		switch(id){
			case   UNKNOWN:s="UNKNOWN";break;
			case   SHIXIN:s="SHIXIN";break;
			case   ZHUORUI:s="ZHUORUI";break;
			case   ZHONGYIN:s="ZHONGYIN";break;
			case   GUOWEI:s="GUOWEI";break;
			case   LINGYI:s="LINGYI";break;
			case   SUNCHIP:s="SUNCHIP";break;
			case   ZCTEK:s="ZCTEK";break;
			case   HENDA:s="HENDA";break;
			case   HSK:s="HSK";break;
			case   YONGHUI:s="YONGHUI";break;
			case   MJK:s="MJK";break;
			case   SHENGBT:s="SHENGBT";break;
			case   RSH:s="RSH";break;
			case   LETV:s="LETV";break;
			case   CUBE:s="CUBE";break;
			case   TESTER:s="TESTER";break;
			default:  s="UNkown";break;
		}
		return s;
	}

	/**
	 * Counts cpu0, cpu1 and so on under sysfs until the first missing index, capped at 128: cpu0
	 * to cpu3 present gives 4, and a missing cpu0 gives 0 whatever follows.
	 */
	public static int getCPUCount() {
		int count = 0;
		for(int i = 0;i < 128;i ++)
		{
			String path = "/sys/devices/system/cpu/cpu" + i;
			File devices = new File(path);
			if (devices.exists())
				count++;
			else
				break;
		}
		return count;
	}

	/**
	 * Returns the first line, or null for an empty file or a failed read. A file that can't be
	 * opened throws instead, because the reader is built outside the try.
	 */
	private static String readLine(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
		try {
			return reader.readLine();
		}catch(Exception e){
			return null;
		}finally {
			reader.close();
		}
	}

	/**
	 * Tests substrings of the kernel banner in a fixed order and keeps the first match. The brand
	 * check sits between banner tests, so only the tests above it take precedence. A banner that
	 * matches nothing gives TESTER. Any exception, including a null banner from an empty file,
	 * gives UNKNOWN, which is not cached, so the next call tries again.
	 */
	public static Factory getFactory()
	{
		Factory ret_val = Factory.UNKNOWN ;
		if(_FACTORY_ID!=Factory.UNKNOWN)
		{
			return _FACTORY_ID;
		}
		try {
			String procVersionStr = readLine("/proc/version");
			if (procVersionStr.contains("(user01@host01.example)")) {
				ret_val=Factory.SHIXIN;
			}
			else if(procVersionStr.contains("(user02@host02.example)")){
				ret_val= Factory.ZHUORUI ;
			}
			else if(procVersionStr.contains("(user03@host02.example)")){
				ret_val= Factory.ZHUORUI ;
			}
			else if(procVersionStr.contains("(user04@host02.example)")){
				ret_val=Factory.ZHUORUI ;
			}
			else if(procVersionStr.contains("(user05@Server")){
				ret_val= Factory.GUOWEI ;
			}
			else if(procVersionStr.contains("(user05@server")){
				ret_val= Factory.GUOWEI;
			}
			else if(procVersionStr.contains("(user06@host06.example")){
				ret_val= Factory.ZHONGYIN ;
			}
			else if(procVersionStr.contains("(user07@host07.example")){
				ret_val= Factory.LINGYI;
			}
			else if(procVersionStr.contains("(user08@ubuntu")){
				ret_val=  Factory.LINGYI;
			}
			else if(procVersionStr.contains("@host09.example)")){
				ret_val=  Factory.LINGYI;
			}
			else if(procVersionStr.contains("(user10@ubuntu")){
				ret_val=  Factory.LINGYI;
			}
			else if(procVersionStr.contains("@host11.example")){
				ret_val=  Factory.SUNCHIP;
			}
			else if(procVersionStr.contains("(@host02.example)")){
				ret_val=  Factory.ZHUORUI;
			}
			else if(procVersionStr.contains("user12@host12.example")){
				ret_val=  Factory.ZCTEK;
			}
			else if(procVersionStr.contains("user13@host13.example")){
				ret_val=  Factory.GUOWEI;
			}
			else if(procVersionStr.contains("user14@host14.example")){
				ret_val=  Factory.HSK;
			}
			else if(procVersionStr.contains("user15@host14.example")){
				ret_val=  Factory.HSK;
			}
			else if(procVersionStr.contains("user16@host16.example")){
				ret_val= Factory.YONGHUI;
			}
			else if(procVersionStr.contains("@host17.example")){
				ret_val=Factory.YONGHUI;
			}
			else if(procVersionStr.contains("(user18@host18.example)")){
				ret_val=Factory.YONGHUI;
			}
			else if(procVersionStr.contains("(user19")){
				ret_val=Factory.MJK;
			}
			else if(procVersionStr.contains("user20@ubuntu")){
				ret_val=Factory.TESTER;
			}
			else if(procVersionStr.contains("(user21@host21.example)")){
				ret_val=Factory.SHENGBT;
			}
			else if(procVersionStr.contains("(user22@host22.example)")){
				ret_val=Factory.RSH;
			}
			else if(("cube".compareToIgnoreCase(android.os.Build.MANUFACTURER)==0)&&
			        ("cube".compareToIgnoreCase(android.os.Build.BRAND)==0)
				)
				ret_val=Factory.CUBE;
			else if(procVersionStr.contains("(user23@host23.example)")){
				ret_val=Factory.HSK;
			}
			else if(procVersionStr.contains("(user24@")){
				ret_val=Factory.TESTER;
			}
			else {
				ret_val=Factory.TESTER;
			}

        } catch (final Exception e) {
			ret_val = Factory.UNKNOWN;
        }
		if(ret_val!=Factory.UNKNOWN)
		{
			_FACTORY_ID = ret_val; //找到了才记忆
		}
		return ret_val ;
    }

	public static int sdkVer( ){
		return android.os.Build.VERSION.SDK_INT ;
	}

	/**
	 * Prints the device API level to standard output on each call, then reports whether it is at
	 * least exp_sdk: a device at 16 asked for 17 returns false.
	 */
	public static boolean compatible(int exp_sdk) {
		System.out.println("android.os.Build.VERSION.SDK_INT="+android.os.Build.VERSION.SDK_INT);
		return android.os.Build.VERSION.SDK_INT >= exp_sdk;
	}

	/**
	 * 获取软件版本号
	 * 对应build.gradle下的 versionName字段
	 */
	public static String getVersion(Context context) {
		// Null when context is null, when it has no package manager, or when its own package can't
		// be found.
		String mVersion=null;
		if(context==null)return mVersion;
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				mVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVersion;
	}

	public static String get3GIMEI(){
		// A single root shell command clears the radio log buffer, writes AT+CGSN to /dev/ttyUSB2
		// and dumps the radio log, and the reply is then searched for in that output.
		String r = MyRoot.execCommand("logcat -c -b radio;"+"echo \"AT+CGSN\r\n\" >/dev/ttyUSB2;" +
				"logcat -d -b radio;");
		// Each pass moves r past the next "Ignore unsolicited responses:" marker and tests the
		// text up to the following newline. The loop ends with null once the output is null or no
		// marker remains.
		while(true){
			if(r==null)break;
			String st="Ignore unsolicited responses:";
			int p=r.indexOf(st);
			if(p<0)break;
			p+=st.length();
			r=r.substring(p);
			// examine only the line after the marker; r keeps the rest for the next match
			String l=r;
			int e=l.indexOf('\n');
			if(e>=0)l=l.substring(0,e);
			l=l.trim();
			// Accepted only if the trimmed line starts with a digit and is exactly 15 characters
			// long; a 14-digit line is skipped and the search goes on to the next marker.
			if(l.length()>0 && Character.isDigit(l.charAt(0))){
				if(l.length()==15)return l;
			}
		}
		return null;
	}
}
