package com.bradetra.net;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.util.MyBuffer;
import com.bradetra.util.MyUtils;
import com.bradetra.util.SysVer;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Java side of the network service: keeps what the native core was given and what it reports,
 * and hands calls on to WsNet's native methods.
 */
public class WsNetImpl {
	private static final int LOG_TOPIC_PLAY = 2;

	static {
		System.loadLibrary("wsnet");
	}

	private MainActivity _activity;
	private WsNet _ws;
	private String _server, _epid, _domain, _swver, _root, _callapk;
	private boolean _local_mode = false;
	private int _mobile_signal = 0;
	// reported by the core through MainActivity.NOTIFY_CORE_STATE
	private boolean _connected = false, _config_synced = false, _show_notify = false;
	private long _sync_utc_ms = 0, _sync_elapsed_ms = 0, _power_on_ms = 0, _power_off_ms = 0;
	private int _log_level = 0;

	public WsNetImpl(MainActivity activity, WsNet ws) {
		_activity = activity;
		_ws = ws;
	}

	public void start(String server, String user, String password, String epid, String domain, int port,
			String os, String remark, int loglimit, String swver, MainActivity activity) {
		_server = server;
		_epid = epid;
		_domain = domain;
		_swver = swver;
		_ws.j2n_start(server, user, password, epid, domain, port, os, remark, loglimit, swver, activity);
	}

	public void stop() {
		_ws.j2n_destroy();
	}

	public void send_heartbeart() {
		if (!_local_mode)
			_ws.j2n_send_heartbeat(_epid, SysVer.localIp(_activity), 0);
	}

	public static int log_java(String format, String content) {
		return WsNet.j2n_log_java(format, content);
	}

	public static int set_log(int level, String file) {
		return WsNet.j2n_set_log(level, file);
	}

	/**
	 * The filled buffer, or null when nothing could be fetched.
	 */
	public static MyBuffer downloadFile(String url, int timeout) {
		MyBuffer buf = new MyBuffer();
		return WsNet.j2n_download_file(url, buf, timeout) > 0 ? buf : null;
	}

	public int log(int evt, String type, String cid, String action, String result, String tmp) {
		LogData data = new LogData();
		data.type = type;
		data.id = cid;
		data.action = action;
		data.memo = tmp;
		data.result = result;
		return _ws.j2n_log(evt, data);
	}

	public int log_play(String type, String cid, String action, String result, String tmp) {
		return log(LOG_TOPIC_PLAY, type, cid, action, result, tmp);
	}

	/**
	 * Messages for the server; nothing is sent in local mode.
	 */
	private void send(String cmd, String key, String value, String key2, String value2) {
		if (_local_mode) return;
		try {
			JSONObject msg = new JSONObject().put("cmd", cmd).put(key, value);
			if (key2 != null) msg.put(key2, value2);
			_ws.j2n_send(msg.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void reportPlaylistVer(String id, String ver) {
		send("playlist_ver", "id", id, "ver", ver);
	}

	public void reportClickAd(String adid) {
		send("click_ad", "adid", adid, null, null);
	}

	public void set_callapk_when_key_busy(String apk) {
		_callapk = apk;
		send("callapk_when_key_busy", "apk", apk, null, null);
	}

	public long getServerUTC_ms() {
		return WsNet.j2n_gettime_utcms();
	}

	public long getElapsedTime_ms() {
		return WsNet.j2n_gettime_elapsed_ms();
	}

	public long getSyncUTC_ms() { return _sync_utc_ms; }
	public long getLastSyncElapsed_ms() { return _sync_elapsed_ms; }
	public boolean timeSynced() { return _sync_utc_ms > 0; }
	public boolean isConnected() { return _connected; }
	public boolean am_config_is_synced() { return _config_synced; }
	public long getPowerOn_ms() { return _power_on_ms; }
	public long getPowerOff_ms() { return _power_off_ms; }
	public boolean getShowNotifyMessage() { return _show_notify; }
	public int getLogLevel() { return _log_level; }

	public String getDomain() { return _domain; }
	public String getEpId() { return _epid; }
	public String getSWVer() { return _swver; }
	public String getFWVer() { return SysVer.romVersion(); }
	public String getMAC() { return SysVer.macAddress(_activity); }

	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public String getRoot() { return _root; }
	public void setDataDir(String datadir) { _root = datadir; }

	private String configFile() {
		return _root + "/imyad/config/config.dat";
	}

	public String getName() { return MyUtils.getMyName(configFile()); }
	public String getGroupName() { return MyUtils.getMyGroupName(configFile()); }
	public String getMemo() { return MyUtils.getMyMemo(configFile()); }

	public long getLiveTime() {
		return SystemClock.elapsedRealtime();
	}

	public String dumpMyEpInfo() {
		return "epid=" + _epid + ",name=" + getName() + ",group=" + getGroupName() + ",server=" + _server
				+ ",root=" + _root + ",sw=" + _swver + ",mac=" + getMAC() + ",callapk=" + _callapk;
	}

	public int get_mobile_signal() { return _mobile_signal; }
	public void set_mobile_signal(int signal) { _mobile_signal = signal; }

	public void set_local_mode() { _local_mode = true; }
	public boolean is_local_mode() { return _local_mode; }

	/**
	 * The core's own state arrives as MainActivity.NOTIFY_CORE_STATE; every other code goes to
	 * MainActivity's handler as what=code, obj=msg.
	 */
	public int n2j_notify(int code, String msg) {
		if (code == MainActivity.NOTIFY_CORE_STATE) {
			try {
				JSONObject state = new JSONObject(msg);
				_connected = state.optBoolean("connected", _connected);
				_config_synced = state.optBoolean("config_synced", _config_synced);
				_show_notify = state.optBoolean("show_notify", _show_notify);
				_log_level = state.optInt("log_level", _log_level);
				_power_on_ms = state.optLong("power_on_ms", _power_on_ms);
				_power_off_ms = state.optLong("power_off_ms", _power_off_ms);
				if (state.has("sync_utc_ms")) {
					_sync_utc_ms = state.optLong("sync_utc_ms");
					_sync_elapsed_ms = getElapsedTime_ms();
				}
			} catch (JSONException e) {
				return -1;
			}
			return 0;
		}
		_activity.getMainHandler().obtainMessage(code, msg).sendToTarget();
		return 0;
	}
}
