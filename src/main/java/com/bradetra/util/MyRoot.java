package com.bradetra.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Root shell and system properties. Commands go to "su" through its standard input; where no root
 * shell can be started, the failure text is the result and nothing throws.
 */
public class MyRoot {
	static final String TAG = "MyRoot";

	private static Process startShell(String cmd, boolean discardOutput) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("su").redirectErrorStream(true);
		if (discardOutput) {
			pb.redirectOutput(new File("/dev/null"));
		}
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		in.write((cmd + "\nexit\n").getBytes());
		in.close();
		return p;
	}

	public static String execCommand(String cmd) {
		StringBuilder result = new StringBuilder();
		try {
			Process p = startShell(cmd, false);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line).append("\n");
			}
			reader.close();
			p.waitFor();
		} catch (Exception e) {
			result.append(e.getMessage());
		}
		return result.toString();
	}

	public static void execCommand_noReturn(String cmd) {
		try {
			startShell(cmd, true);
		} catch (Exception e) {
			MyLog.d(TAG, "execCommand_noReturn failed, " + cmd + "|" + e.getMessage());
		}
	}

	/**
	 * The leading digits of the property, so "512m" gives 512; 0 when unset or not a number.
	 */
	public static int getProp_int(String name) {
		String value = MyUtils.system_getProp(name, "");
		int i = 0;
		while (value != null && i < value.length() && Character.isDigit(value.charAt(i))) {
			i++;
		}
		return i > 0 ? Integer.parseInt(value.substring(0, i)) : 0;
	}

	public static void setProp_int(String name, int value) {
		execCommand_noReturn("setprop " + name + " " + value);
	}

	public static void rebootSystem() {
		execCommand_noReturn("reboot");
	}

	public static boolean touch_test(String absPath) {
		File f = new File(absPath);
		if (f.exists()) {
			return f.canWrite();
		}
		try {
			boolean created = f.createNewFile();
			f.delete();
			return created;
		} catch (Exception e) {
			return false;
		}
	}
}
