/*
 * Streams the system log from a root shell on a background thread and forwards each line, except
 * those from a few noisy tags, to WsNet.log_java. start() launches the thread only when none is
 * running. stop() sets the exit flag, tells the shell to exit, kills logcat and destroys the
 * process, then clears every reference so start() can run again.
 */
package com.bradetra.util;

import android.os.SystemClock;

import com.bradetra.net.WsNet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * 监视系统的日志信息
 */
public class LogcatMonitor {

	MyMonitor				 		_monitor = null;
	BufferedReader              	reader = null;
	Process                     	proc = null;
	java.lang.Runtime           	rt = null;
	boolean							_exit = false;

	public LogcatMonitor() {
	}

	public void start() {
		if (_monitor == null) {
			_exit = false;
			_monitor = new MyMonitor();
			_monitor.start();
		}
	}

	public void stop() {
		_exit = true;

		if (proc != null) {
			try {
				proc.getOutputStream().write("echo \"I will exit\";\n".getBytes());
				proc.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SystemClock.sleep(1000);
			MyRoot.execCommand("busybox killall logcat;");
			proc.destroy();
		}

		_monitor = null;
		proc = null;
		reader = null;
		rt = null;
	}

	private class MyMonitor extends Thread {
		
		@Override
		public void run() {
			super.run();
			MyLog.d("LogcatMonitor", "LogcatMonitor start");

			try {
				rt = Runtime.getRuntime();
				proc = rt.exec("su");
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				proc.getOutputStream().write("logcat -c".getBytes());
				proc.getOutputStream().write("\n".getBytes());
				proc.getOutputStream().write("logcat -v time".getBytes());
				proc.getOutputStream().write("\n".getBytes());
				proc.getOutputStream().flush();
				for (;;) {
					// _exit is checked only between lines, so a blocked readLine keeps the thread
					// alive until stop() ends the process. A null line means the stream has
					// closed.
					if (_exit) break;
					String line = reader.readLine();
					if (line == null)
						break ;

					// In "-v time" output the tag's leading slash sits at character 20, after the
					// timestamp and priority letter. Lines from these tags are skipped.
					if (line.startsWith("/CLV", 20) || line.startsWith("/VideoDec_Component", 20) || line.startsWith("/CedarXPlayer", 20) || line.startsWith("/SurfaceFlinger", 20)) continue ;
					WsNet.log_java("SYSLOGCAT", line);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			MyLog.d("LogcatMonitor", "LogcatMonitor end");
		}
	}
}
