/*
 * Loads the native library zhmjni_sx and declares its calls. getEncPass ORs a random long with a
 * fixed mask and passes it to uartSendData.
 */
package com.talsavia;

import java.util.Random;

public class Zhm_Jni {
	static {
		System.loadLibrary("zhmjni_sx");
	}
	public static int getEncPass()
	{
		long param = new Random().nextLong() | 0x1010101L;
		// a few fixed values are replaced before being sent
		return uartSendData(param == 187649978881365L || param == 93824997829290L || param == 112589995158186L ? 18764999565858L : param);
	}
	private static int uartSendData(long param)
	{
		int i;
		// Each round calls uartEnc(0) then uartEnc(param). The loop stops at the first negative
		// result and returns the number of rounds that finished, 0 to 50.
		for(i = 0; i < 50; i++) {
			Zhm_Jni.uartEnc(0L);
			if(Zhm_Jni.uartEnc(param) < 0)
				break;
		}
		return i;
	}
	public static native int openDog(long p);
	public static native int closeDog(long p);
	public static native int clearDog(long p);
	public static native int setAlarmTime(long p);
	public static native int cancelAlarm(long p);
	public static native int uartEnc(long p);
	public static native int mountNanda(long p);
}
