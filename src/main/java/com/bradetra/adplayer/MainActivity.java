package com.bradetra.adplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bradetra.model.PlaySchedule;
import com.bradetra.net.WsNet;
import com.bradetra.util.MD5;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;
import com.bradetra.util.MyWatchDog;
import com.bradetra.util.SysVer;
import com.bradetra.view.AdsFrameGroup;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's start: builds the frame group, starts the network service, loads the content from
 * storage and handles the messages that the rest of the program sends to its handler.
 */
public class MainActivity extends Activity {
	static final String TAG = "MainActivity";

	public static final String PREF_KEY_SERVER_URL = "server_url";
	public static final String PREF_KEY_MY_NAME = "my_name";
	public static final String PREF_OPTIMIZE_DEEPLY = "optimize_deeply";
	public static final String PREF_SHOW_NOTIFY_MSG = "show_notify_msg";
	public static final String PREF_KEY_PASSWORD = "system_password";
	public static final String DEFALT_SERVER = "http://localhost:8080/";
	public static final String KEY_SETTING = "persist.sys.adplayer.setting";

	// Codes that the network core pushes through WsNetImpl.n2j_notify, one per server command.
	// A message that carries several values is JSON whose keys are the parameter names.
	public static final int NOTIFY_CORE_STATE = 100;   // the core's state, kept by WsNetImpl
	public static final int NOTIFY_CONTENT_READY = 101; // new content on storage: reload it
	public static final int NOTIFY_URGENT_TEXT = 102;   // AdsFrameGroup.showUrgentInfo
	public static final int NOTIFY_VIP_WELCOME = 103;   // AdsFrameGroup.extShowVipWelcome
	public static final int NOTIFY_BUS_REMINDER = 104;  // AdsFrameGroup.doBusStationReminder, data as is

	public static boolean _enable_overlay = true;
	public static boolean _transparent_bk = false;
	public static boolean _only_support_local_update = false;
	public static boolean _optimize_deeply = true;
	public static boolean _show_notify_msg = false;
	public static boolean _enable_image_cache = true;
	public static boolean _emulate_test_reboot = false;
	public static boolean _show_fps_when_text_marquee = false;

	private static MainActivity _main = null;
	private AdsFrameGroup _group = null;
	private WsNet _wsnet = null;
	private String _root = null;

	public static MainActivity mainActivity() {
		return _main;
	}

	public Handler getMainHandler() {
		return _handler;
	}

	public String getStr(int resId) {
		return getResources().getString(resId);
	}

	public void RequestFullWindow() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RequestFullWindow();
		_main = this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		_optimize_deeply = prefs.getBoolean(PREF_OPTIMIZE_DEEPLY, true);
		_show_notify_msg = prefs.getBoolean(PREF_SHOW_NOTIFY_MSG, false);

		_group = new AdsFrameGroup(this);
		setContentView(_group);

		_root = MyUtils.getAvailableStorage(!_only_support_local_update, false);
		startNet(prefs.getString(PREF_KEY_SERVER_URL, ""));
		loadContent();
		MyWatchDog.enable_mywd(this);
	}

	private void startNet(String url) {
		if (url == null || url.length() < 1)
			url = DEFALT_SERVER;
		_wsnet = new WsNet(this);
		_wsnet.setDataDir(_root);
		if (_only_support_local_update)
			_wsnet.set_local_mode();
		_wsnet.start(url, _wsnet.getName(), "", SysVer.macAddress(this), url, 0, _root,
				MyUtils.getTmpFolder(_root, null), 0, BuildConfig.VERSION_NAME);
	}

	/**
	 * A schedule plays by its md5; without one the root's own image and video files play.
	 */
	private void loadContent() {
		if (_root == null) {
			_group.reset();
			_group.setFatalMsg(getStr(R.string.please_insert_sd_or_other));
			return;
		}
		File schedule = new File(PlaySchedule.getLocalFilePath(_root));
		_group.updateData(schedule.exists() ? MD5.md5sum(schedule.getPath()) : null, _root);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && _group != null) {
			_group.showDevInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_group != null)
			_group.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_group != null)
			_group.resume();
	}

	@Override
	protected void onDestroy() {
		if (_group != null)
			_group.exitGroup();
		_group = null;
		MyWatchDog.disable_mywd(this);
		_wsnet.stop();
		_main = null;
		super.onDestroy();
	}

	private final Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (_group == null)
				return;
			switch (msg.what) {
			case 9:
				_group.showNotifyMsg((String) msg.obj, msg.arg1 == 1);
				break;
			case 12:
				setRequestedOrientation(msg.arg1 == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 20:
				_wsnet.send_heartbeart();
				break;
			case 21: {
				String url = (String) msg.obj;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				if (!url.equals(prefs.getString(PREF_KEY_SERVER_URL, "")))
					prefs.edit().putString(PREF_KEY_SERVER_URL, url).commit();
				_wsnet.stop();
				startNet(url);
				break;
			}
			case 22:
				_root = MyUtils.getAvailableStorage(!_only_support_local_update, false);
				_wsnet.setDataDir(_root);
				loadContent();
				break;
			case NOTIFY_CONTENT_READY:
				loadContent();
				break;
			case 35:
				_wsnet.log(WsNet.log_evt_log, WsNet.log_type_power_off, null, null, null, null);
				_group.exitGroup();
				_group = null;
				break;
			case NOTIFY_URGENT_TEXT:
			case NOTIFY_VIP_WELCOME:
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (msg.what == NOTIFY_URGENT_TEXT)
						_group.showUrgentInfo(j.optString("info", null), j.optInt("x"), j.optInt("y"), j.optInt("z"),
								j.optInt("count"), j.optInt("orientation"), j.optInt("size", 32),
								MyUtils.getColorFromStr(j.optString("color", "#FFFFFF")));
					else
						_group.extShowVipWelcome(j.optInt("x"), j.optInt("y"), j.optInt("width"), j.optInt("height"),
								j.optInt("showSeconds"), j.optString("textInfo"), j.optInt("fontSize", 32),
								j.optInt("delayStart"), MyUtils.getColorFromStr(j.optString("color", "#FFFFFF")));
				} catch (JSONException e) {
					MyLog.de(TAG, "bad server command " + msg.what, e);
				}
				break;
			case NOTIFY_BUS_REMINDER:
				_group.doBusStationReminder((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
