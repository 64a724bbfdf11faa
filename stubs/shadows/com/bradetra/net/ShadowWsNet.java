package com.bradetra.net;

import android.os.SystemClock;

import com.bradetra.util.MyBuffer;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the app's native network core (a library that talks to the management server and
 * cannot be had), as a Robolectric shadow of WsNet's native methods. It keeps what j2n_start was
 * given and prints each message it would send to the server as one "CORE ..." line, which
 * sentLines() also returns. Server commands reach the app through push(code, msg), as the core
 * calls n2j_notify; the system properties push1..push9 ("code|message") are pushed one every 3 s
 * after the start. Device calls answer as with no such device.
 */
@Implements(WsNet.class)
public class ShadowWsNet {
	@RealObject
	private WsNet _real;
	private static volatile WsNet _started = null;
	private static final List<String> _sent = new ArrayList<String>();
	private static final Map<Long, Socket> _socks = new HashMap<Long, Socket>();
	private static long _nextSock = 1;

	private static void send(String line) {
		synchronized (_sent) {
			_sent.add(line);
		}
		System.out.println("CORE " + line);
	}

	public static List<String> sentLines() {
		synchronized (_sent) {
			return new ArrayList<String>(_sent);
		}
	}

	public static int push(int code, String msg) {
		WsNet ws = _started;
		return ws == null ? -1 : ws.n2j_notify(code, msg);
	}

	@Implementation
	protected int j2n_start(String server, String sid, String pwd, String myid, String groups, int myport,
			String dir_root, String dir_temp, int j3_debug_level, String szVER, Object activity) {
		_started = _real;
		send("start server=" + server + " name=" + sid + " id=" + myid + " root=" + dir_root + " ver=" + szVER);
		new Thread() {
			@Override
			public void run() {
				for (int i = 1; i <= 9; i++) {
					String cmd = System.getProperty("push" + i);
					if (cmd == null) continue;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						return;
					}
					int bar = cmd.indexOf('|');
					push(Integer.parseInt(cmd.substring(0, bar).trim()), cmd.substring(bar + 1));
				}
			}
		}.start();
		return 0;
	}

	@Implementation
	protected int j2n_destroy() {
		if (_started == _real) _started = null;
		send("stop");
		return 0;
	}

	@Implementation
	protected int j2n_send_heartbeat(String epid, String epip, int cached_count) {
		send("heartbeat id=" + epid + " ip=" + epip + " cached=" + cached_count);
		return 0;
	}

	@Implementation
	protected int j2n_log(int topicType, Object logs) {
		LogData d = (LogData) logs;
		send("log topic=" + topicType + " type=" + d.type + " id=" + d.id + " action=" + d.action
				+ " memo=" + d.memo + " result=" + d.result);
		return 0;
	}

	@Implementation
	protected int j2n_send(String msg) {
		send("send " + msg);
		return 0;
	}

	@Implementation
	protected int j2n_notify(int code, String msg) {
		send("notify code=" + code + " msg=" + msg);
		return 0;
	}

	@Implementation
	protected static int j2n_log_java(String format, String content) {
		System.out.println(format + ": " + content);
		return 0;
	}

	@Implementation
	protected static int j2n_set_log(int loglevel, String filename) {
		return 0;
	}

	@Implementation
	protected static long j2n_gettime_utcms() {
		return System.currentTimeMillis();
	}

	@Implementation
	protected static long j2n_gettime_elapsed_ms() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Fetches an http or file URL into the MyBuffer; the timeout is in seconds.
	 */
	@Implementation
	protected static int j2n_download_file(String url, Object out_obj, int timeout) {
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(timeout * 1000);
			c.setReadTimeout(timeout * 1000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				data.write(buf, 0, n);
			in.close();
			return ((MyBuffer) out_obj).set_byte_array(data.toByteArray());
		} catch (Exception e) {
			System.out.println("CORE download " + url + " failed: " + e);
			return -1;
		}
	}

	@Implementation
	protected static long jnisock_connect(String host, String port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
			synchronized (_socks) {
				_socks.put(_nextSock, s);
				return _nextSock++;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	@Implementation
	protected static int jnisock_send(long sock, byte[] data, int len) {
		try {
			Socket s;
			synchronized (_socks) {
				s = _socks.get(sock);
			}
			s.getOutputStream().write(data, 0, len);
			s.getOutputStream().flush();
			return len;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The JVM gives no descriptor for a socket: an unattached one stands in, so a recorder that is
	 * handed it sends nothing more.
	 */
	@Implementation
	protected static Object jnisock_to_discriptor(long sock) {
		return new FileDescriptor();
	}

	@Implementation
	protected static void jnisock_free(long sock) {
		try {
			Socket s;
			synchronized (_socks) {
				s = _socks.remove(sock);
			}
			if (s != null) s.close();
		} catch (Exception e) {
			// already closed
		}
	}

	@Implementation
	protected static int j2n_power_on(int sec) {
		return -1;
	}

	@Implementation
	protected static int j2n_hsk_dog_feed() {
		return -1;
	}
}
