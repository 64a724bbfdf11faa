package com.talsavia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a vendor board's native library (watchdog and alarm chip, not in the project): no
 * library is loaded and every call answers as with no such board.
 */
@Implements(Zhm_Jni.class)
public class ShadowZhm_Jni {
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation protected static int setAlarmTime(long p) { return -1; }
	@Implementation protected static int cancelAlarm(long p) { return -1; }
}
