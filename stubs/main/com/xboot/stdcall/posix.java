package com.xboot.stdcall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a vendor board's MCU driver (/dev/McuCom, not in the project). Where the device
 * node is missing, open fails as the driver would; where it exists, poweronoff writes its five
 * bytes to it.
 */
public class posix {
	private static final Map<Integer, FileOutputStream> _open = new HashMap<Integer, FileOutputStream>();
	private static int _next = 3;

	public static synchronized int open(String path, int flags, int mode) {
		if (!new File(path).exists())
			return -1;
		try {
			_open.put(_next, new FileOutputStream(path));
			return _next++;
		} catch (Exception e) {
			return -1;
		}
	}

	public static synchronized int poweronoff(byte offHour, byte offMinute, byte onHour, byte onMinute, byte flag,
			int fd) {
		try {
			_open.get(fd).write(new byte[] { offHour, offMinute, onHour, onMinute, flag });
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static synchronized void close(int fd) {
		try {
			_open.remove(fd).close();
		} catch (Exception e) {
			// not open
		}
	}
}
