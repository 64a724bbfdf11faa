/*
 * Shows an 18-row device status panel (server, identity, network, storage, versions, times and
 * signal), either as a floating window added through WindowManager or as an ordinary child view,
 * depending on the overlay flag. showInfo adds or removes the floating window, builds the rows on
 * the first successful show through initControl, and fills them through updateInfo from WsNet,
 * SysVer and the activity's strings. A MyExpired thread ticks every 300 ms and posts messages to
 * handler, which refreshes the rows on every second tick and hides the panel once _time_update is
 * more than 10 seconds old. Touch, key and focus listeners move _time_update, play pins the panel
 * through _keep_this, and destroy stops the thread.
 */
package com.bradetra.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.adplayer.MySetting;
import com.bradetra.adplayer.R;
import com.bradetra.net.WsNet;
import com.bradetra.util.DeviceInfo;
import com.bradetra.util.DiskStat;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;
import com.bradetra.util.SysVer;

public class MyDeviceView extends FrameLayout implements MyViewIntf{
	/**
	 * Message codes that MyExpired posts and handler dispatches on the thread that owns handler.
	 */
	private static final int MSG_HIDE_INFOBOX = 1;
	private static final int MSG_REFRESH_INFOBOX = 2;
	private String TAG = "MyDeviceView";
	private AdItemLoadCallback _viewLoadCB = null;
	private WindowManager _wm = null;
	private WindowManager.LayoutParams _params = null;
	private boolean _showed = false;
	private int _w = 0;
	private int _h = 0;
	private int _x = 0;
	private int _y = -1;
	/**
	 * Epoch seconds from which the 10-second hide countdown runs; 0 switches off both hiding and
	 * refreshing, and any value at or before now minus 11 makes the next tick hide the panel.
	 */
	private long _time_update = 0;
	private boolean _exit = false;
	private MyExpired _expired = null;
	private boolean _time_keep = false;
	private TextView[] _vs = null;
	/**
	 * Number of text rows; updateInfo fills indexes 0 to 17, so both must change together.
	 */
	private int _view_count = 18;
	/**
	 * Items that share the first row (item 1 sits beside item 0); setDefaultWH subtracts it to get
	 * the row count.
	 */
	private int _view_in_one_row = 2-1;
	private Context _context = null;
	private String _bk_color = "#2D61B1";
	private boolean _overlay = true;
	/**
	 * Set by play: buttons are drawn grey, MyExpired is never started and updateInfo clears the
	 * timer instead of starting it.
	 */
	private boolean _keep_this = false;
	private boolean _call_advance_setting = false;
	OnTouchListener onDeviceViewTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// -11 lies far in the past, so on the next tick MyExpired finds utc greater than -1,
			// clears the timer and posts a hide.
			_time_update = -11;
			return false;
		}
	};

	OnClickListener onDeviceViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_time_update = -11;
		}
	};

	OnKeyListener editKeyListerner = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Now minus 11 is already more than 10 seconds old, so Back hides the panel on the
				// next timer tick.
				_time_update = System.currentTimeMillis() / 1000 + -11;
			}
			return false;
		}
	};

	OnFocusChangeListener serverFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus sets the same past value as a touch; losing focus restarts the full
			// 10-second countdown from now.
			if(hasFocus){
				_time_update = -11;
			}else{
				_time_update = System.currentTimeMillis() / 1000;
			}
		}
	};

	OnTouchListener btnOnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((Button)v).setTextColor(Color.parseColor("#0000FF"));
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				((Button)v).setTextColor(Color.parseColor("#FFFFFF"));
			}
			// Returning false lets the button's click listener still run after the colour change.
			return false;
		}
	};

	OnClickListener setClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			TextView text = _vs[1];
			String str = text.getText().toString();
			MyLog.d(TAG, "SET STRING " + str);
			text.clearFocus();

			MainActivity mainActivity = MainActivity.mainActivity();
			if(mainActivity!=null) {
				Handler mh = mainActivity.getMainHandler();
				Message m = mh.obtainMessage(21);
				m.obj = str;
				m.sendToTarget();
			}
			_time_update = -1;
		}
	};

	OnClickListener callExitClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MainActivity mainActivity = MainActivity.mainActivity();
			if(null!=mainActivity) {
				mainActivity.finish();
			}
		}
	};

	OnClickListener callSettingsClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			_time_update = -11;
			showSettingPanel();
		}
	};
	
	private class MyExpired extends Thread {
		@Override
		public void run() {
			// Tick counter whose parity decides which ticks refresh the rows.
			long count = 1;
			do{
				// Whole seconds, the same unit as _time_update, so the 10 below means ten seconds.
				long utc = (System.currentTimeMillis() / 1000);

				/* 无操作 */
				if (_time_update != 0
						&& utc > (_time_update + 10)) {
					/* 取消定时刷新 */
					_time_update = 0;

					/* 发消息要求隐藏 */
					if (!_time_keep && !_exit) {
						// The timer is cleared even when hiding is suppressed by _time_keep or
						// _exit, so the hide is never retried.
						Message msg = handler.obtainMessage(MSG_HIDE_INFOBOX);
						handler.sendMessage(msg);
					}
					// Restarts the parity so a later countdown begins its refresh cycle afresh.
					count = 1;
				}

				/* 每两个周期刷新一次数据 */
				if(!_exit && _time_update != 0 && count % 2 == 0){
					/* 触发数据刷新 */
					Message msg = handler.obtainMessage(MSG_REFRESH_INFOBOX);
					// Runs every 600 ms while a countdown is active; after a hide _time_update is
					// 0, so refreshing stops as well.
					handler.sendMessage(msg);
				}

				count++;
				// With 300 ms ticks a 10-second countdown spans about 34 ticks.
				SystemClock.sleep(300);
			} while (!_exit);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so showInfo and
	 * updateInfo run there rather than on MyExpired.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_INFOBOX:
				// Removes the floating window first, then asks the activity to return to its
				// full-window layout.
				showInfo(false);
				MainActivity mainActivity = MainActivity.mainActivity();
				if(null!=mainActivity) {
					mainActivity.RequestFullWindow();
				}
				break;
			case MSG_REFRESH_INFOBOX:
				// Passing false keeps periodic refreshes from restarting the countdown, so the
				// panel still hides 10 seconds after it was shown.
				updateInfo(false);
				break;
			default:
				break;
			}
		}
	};
	
	private void initFloatView() {
		// Without overlay _wm stays null and that null is what showInfo and updatePositon pass to
		// FloatingViewUtil.
		if(_overlay)
			_wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		_params = new WindowManager.LayoutParams();
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型,重要
		_params.format = 1;
		// No flags, so neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCHABLE is set and the window can
		// take touches and key focus.
		_params.flags = 0;
	}

	public boolean isShowed() {
		return _showed;
	}

	public void showInfo(boolean show) {
		boolean ok = false;
		if (show) {
			if (!_showed) {
				// _showed flips only when FloatingViewUtil reports success, so a failed add is
				// tried again on the next call.
				ok = FloatingViewUtil.showView(_wm, this, _params, true);
				if (ok)
					_showed = true;
			}
		} else {
			if (_showed) {
				ok = FloatingViewUtil.showView(_wm, this, null, false);
				if (ok)
					_showed = false;
			}
		}
		// Rows are created lazily on the first successful show; updateInfo(true) then fills them
		// and starts the countdown.
		if (_showed) {
			if (null == _vs) {
				initControl();
			}
			updateInfo(true);
		}
	}
	
	private void updatePositon(int x, int y, int w, int h) {
		_params.x = x;
		_params.y = y;
		_params.width = w;
		_params.height = h;
		_params.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
		// A negative y centres the panel vertically, e.g. display height 1080 and h 548 give y =
		// (1080 - 548) / 2 = 266.
		if(y < 0){
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			if(null!=wm){
				Display d = wm.getDefaultDisplay();
				Point p = new Point();
				d.getSize(p);
				_params.y = (p.y - h)/2;
			}
		}
		// While hidden only _params changes; they take effect when showInfo next adds the window.
		if (_showed) {
			FloatingViewUtil.updateView(_wm, this, _params);
		}
	}
	
	public MyDeviceView(Context context, AdItemLoadCallback cb, boolean overlay) {
		super(context);
		_context = context;
		_viewLoadCB = cb;
		_overlay = overlay;
		init();
	}

	private void init() {
		initFloatView();
		setBackgroundColor(Color.parseColor("#CCCCCC"));
		setClickable(true);
		setFocusableInTouchMode(true);
		setOnClickListener(onDeviceViewClick);
		setOnTouchListener(onDeviceViewTouch);
	}

	@Override
	public void show(boolean bShow) {
		if (bShow) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}

		if(_overlay)
			showInfo(bShow);
	}

	@Override
	public void setXYWH(int x, int y, int w, int h) {
		_w = w;
		_h = h;
		_x = x;
		_y = y;

		// Margins place the view when it is a plain child of a FrameLayout; updatePositon covers
		// the floating case.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		this.setLayoutParams(lp);

		updatePositon(x, y, w, h);
	}

	@Override
	public void toFront() {
		bringToFront();
	}

	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
		_viewLoadCB = cb;
	}

	@Override
	public View getMyView() {
		return this;
	}

	@Override
	public int getStatus() {
		return 3;
	}

	@Override
	public void setForeColor(int color){
	}

	@Override
	public void setBackColor(int color) {
	}

	@Override
	public void setFontSize(int size){
	}

	@Override
	public void setMyId(String id){
	}

	@Override
	public void setDuration(long s) {
	}

	@Override
	public void setExtAttr(String attr) {
	}

	@Override
	public boolean isFloating() {
		return _overlay;
	}

	@Override
	public String getLink() {
		return null;
	}

	@Override
	public boolean isAsyncLoad() {
		return false;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	// 显示设置面板
    public static void showSettingPanel() {
        // Static, so it can be called without a view instance; it does nothing when no activity is
        // registered.
        MainActivity mainActivity = MainActivity.mainActivity();
        if (mainActivity != null) {
            Intent intent = new Intent(mainActivity, MySetting.class);
            mainActivity.startActivity(intent);
        }
    }

	// 创建控件
	private void initControl() {
		if (_vs == null) {
			_vs = new TextView[_view_count];
		}
		Button btn = null;
		EditText et = null;
		TextView tv = null;
		int y = 0;
		for (int i = 0; i < _view_count && _vs != null; i++) {
			tv = _vs[i];
			if (i == 0) {
				if (null == tv) {
					et = new EditText(getContext());
					// Input type 0 is InputType.TYPE_NULL, so the rows display text without
					// offering the soft keyboard.
					et.setInputType(0);
					tv = et;
					_vs[i] = et;
				}
				// Row 0 at x = 0 holds the server label, with a 21 px font.
				setEditXYWH(tv, 0, y, -1, 32, 21);
			} else if (1 == i) {
				if (null == tv) {
					et = new EditText(getContext());
					tv = et;
					_vs[i] = et;
					et.setInputType(0);
					// Item 1 shares the first row with item 0, starting at x = 80 so it follows
					// the label.
					setEditXYWH(tv, 80, y, -1, 32, 16);

					btn = new Button(getContext());
					// The exit button is created together with item 1 and finishes the activity
					// when tapped.
					setButtonXYWH(btn, 240, y+1, -2, 31, 21, Gravity.RIGHT);
					btn.setText(MainActivity.mainActivity().getStr(R.string.exit));
					// Grey marks a pinned panel; otherwise the blue-grey button colour is used.
					btn.setBackgroundColor(_keep_this ? Color.GRAY : Color.parseColor("#7EA0CE"));
					btn.setPadding(1, 1, 1, 1);
					btn.setHighlightColor(Color.parseColor("#0000CC"));
					btn.setClickable(true);
					btn.setFocusableInTouchMode(true);
					btn.setOnClickListener(callExitClickListener);
					btn.setOnTouchListener(btnOnTouchListener);
				}
				tv.setPadding(0, 0, 0, 0);
				tv.setFocusableInTouchMode(true);
				tv.setFocusable(true);
				tv.clearFocus();
				tv.setOnKeyListener(editKeyListerner);
				tv.setOnFocusChangeListener(serverFocusChangeListener);
			}else if (2 == i) {
				if (null == tv) {
					et = new EditText(getContext());
					tv = et;
					_vs[i] = et;
					et.setInputType(0);
				}
				// The font resolves to 21 px here because i is never 0 in this branch.
				setEditXYWH(tv, 0, y, -1, 32, i==0?16:21);

				// The advanced-settings button is added each time this branch runs, which happens
				// once because initControl is only reached while _vs is null.
				btn = new Button(getContext());
				setButtonXYWH(btn, 200, y+1, -2, 31, 21, Gravity.RIGHT);
				btn.setText(MainActivity.mainActivity().getStr(R.string.advance));
				btn.setBackgroundColor(_keep_this ? Color.GRAY : Color.parseColor("#7EA0CE"));
				btn.setPadding(1, 1, 1, 1);
				btn.setHighlightColor(Color.parseColor("#0000CC"));
				btn.setClickable(true);
				btn.setFocusableInTouchMode(true);
				btn.setOnClickListener(callSettingsClickListener);
				btn.setOnTouchListener(btnOnTouchListener);
			} else {
				if (null == tv) {
					et = new EditText(getContext());
					tv = et;
					_vs[i] = et;
					et.setInputType(0);
				}
				setEditXYWH(tv, 0, y, -1, 32, i==0?16:21);
			}

			// 第0、1项同处第一行
			if (i != 0) {
				// y stays 0 after item 0, so item i (for i at least 1) sits at (i - 1) * 32,
				// putting item 17 at 512.
				y += 32;
			}
		}

		// 启动定时检测
		if (null == _expired && !_keep_this) {
			// The countdown thread starts at most once per view and never for a pinned panel.
			_expired = new MyExpired();
			_expired.start();
		}
	}

	private void setButtonXYWH(Button tv, int x, int y, int w, int h, int font, int align){
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		// A 2 px margin on every side separates neighbouring rows and buttons.
		lp.leftMargin = x + 2;
		lp.topMargin = y + 2;
		lp.bottomMargin = 2;
		lp.rightMargin = 2;
		if(align>0)
			lp.gravity = align;
		tv.setLayoutParams(lp);
		// Sizes are raw pixels, not scaled sp, so text does not follow the user's font-size
		// setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
		tv.setVisibility(VISIBLE);
		tv.setBackgroundColor(Color.parseColor(_bk_color));
		tv.setTextColor(Color.WHITE);
		tv.setFocusable(true);
		// Each call adds the view as a child, so every view must be passed here only once.
		addView(tv);
	}

	private void setEditXYWH(TextView tv, int x, int y, int w, int h, int font){
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = x + 2;
		lp.topMargin = y + 2;
		lp.bottomMargin = 2;
		lp.rightMargin = 2;
		tv.setLayoutParams(lp);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
		tv.setVisibility(VISIBLE);
		tv.setBackgroundColor(Color.parseColor(_bk_color));
		tv.setTextColor(Color.WHITE);
		tv.setClickable(true);
		tv.setFocusable(true);
		addView(tv);
	}

	private void setItemText(int i, String s) {
		// Requires initControl to have built _vs; index must be below _view_count.
		_vs[i].setText(s);
	}

	private void updateInfo(boolean set_timer) {
		// With no WsNet instance no row is changed, but the timer handling at the end still runs.
		WsNet wsnet = WsNet.myWsNet();
		if(null!=wsnet) {
			MainActivity mainActivity = MainActivity.mainActivity();
			String scmVersion = SysVer.sdkVersion();
			String swVersion = SysVer.swVersionName(getContext());
			int swCode = SysVer.swVersionCode(getContext());
			String ip = SysVer.localIp(getContext());
			String sw = SysVer.infoDump();
			MyLog.d(TAG, sw);
			String root = wsnet.getRoot();
			long space_left_mb = 0;
			long space_total_mb = 0;
			// Storage figures stay 0/0MB when the root is null or one character long, such as "/".
			if (null != root && root.length() > 1) {
				DiskStat disk = new DiskStat(root);
				space_left_mb = disk.getAvailableSpaceMB();
				space_total_mb = disk.getTotalSpaceMB();
			}
			// kk is the 1-24 hour field of Android DateFormat.
			String latest_sync = DateFormat.format("yyyy-MM-dd kk:mm:ss", wsnet.getSyncUTC_ms()).toString();
			if(!wsnet.timeSynced()){
				latest_sync = mainActivity.getStr(R.string.no_sync);
			}

			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int w = 0;
			int h = 0;
			if (null != wm) {
				Display d = wm.getDefaultDisplay();
				w = d.getWidth();
				h = d.getHeight();
			}

			long time = wsnet.getLiveTime();
			long seconds = time / 1000;
			String power_on = DateFormat.format("yyyy-MM-dd kk:mm:ss", wsnet.getPowerOn_ms()).toString();
			String power_off = DateFormat.format("yyyy-MM-dd kk:mm:ss", wsnet.getPowerOff_ms()).toString();
			String server_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", wsnet.getServerUTC_ms()).toString();
			// A zero timestamp means no schedule, shown with the no_define string rather than a
			// 1970 date.
			if(0L == wsnet.getPowerOn_ms()){
				power_on = mainActivity.getStr(R.string.no_define);
			}
			if(0L == wsnet.getPowerOff_ms()){
				power_off = mainActivity.getStr(R.string.no_define);
			}
			int signal = SysVer.getWifiSignal(mainActivity);
			int msignal = wsnet.get_mobile_signal();
			String server = mainActivity.getStr(R.string.server) + ":";
			String url = wsnet.getDomain();
			// In local-update-only mode the name row shows the local-version label instead of the
			// device name.
			String name = mainActivity.getStr(R.string.my_name_title) + ":" + (MainActivity._only_support_local_update?mainActivity.getStr(R.string.local_version):wsnet.getName());
			String group_name = mainActivity.getStr(R.string.my_group_name) + ":" + wsnet.getGroupName();
			String memo = mainActivity.getStr(R.string.my_memo) + ":" + wsnet.getMemo();
			String ll = "IP:" + (null==ip?"":ip);
			String online = mainActivity.getStr(R.string.connection_status) + ":" + mainActivity.getStr(wsnet.isConnected()?R.string.connection_online :   R.string.connection_offline);
			String mac = "MAC:" + wsnet.getMAC();
			String spath = mainActivity.getStr(R.string.storage_path) + ":" + wsnet.getRoot() + (MyUtils.canWrite(wsnet.getRoot())?"(RW)":"(R)");
			String skname = mainActivity.getStr(R.string.storage_capacity) + ":" + space_left_mb + "/" + space_total_mb + "MB";
			String sync_latest = mainActivity.getStr(R.string.sync_latest) + ":" + latest_sync;
			String version = mainActivity.getStr(R.string.app_version) + ":" + scmVersion + "-" + swVersion + "-" + swCode + " " + DeviceInfo.getPlatformString();
			String log = mainActivity.getStr(R.string.log_level) + ":" + wsnet.getLogLevel();
			// Uptime example: 3725000 ms gives 3725 s, shown as 1h2m5s.
			String uptime = mainActivity.getStr(R.string.power_on_time) + ":" + (seconds / 3600) + "h" + (seconds % 3600 / 60) + "m" + (seconds % 60) + "s";
			String current = mainActivity.getStr(R.string.current_time) + ":" + server_time;
			String off = mainActivity.getStr(R.string.next_shutdown) + ":" + power_off;
			String on = mainActivity.getStr(R.string.next_poweron) + ":" + power_on;
			String sg = mainActivity.getStr(R.string.wifi_signal_level) + ":" + signal + "/" + msignal;
			// Indexes match the row order created in initControl; item 0 is the label for the
			// domain in item 1.
			setItemText(0, server);
			setItemText(1, url);
			setItemText(2, name);
			setItemText(3, group_name);
			setItemText(4, memo);
			setItemText(5, ll);
			setItemText(6, online);
			setItemText(7, mac);
			setItemText(8, spath);
			setItemText(9, skname);
			setItemText(10, sync_latest);
			setItemText(11, version);
			setItemText(12, log);
			setItemText(13, uptime);
			setItemText(14, current);
			setItemText(15, off);
			setItemText(16, on);
			setItemText(17, sg);
		}
		// Only showInfo passes true, so the countdown starts when the panel appears, not on
		// periodic refreshes.
		if (set_timer) {
			if (!_exit && !_keep_this) {
				_time_update = System.currentTimeMillis() / 1000;
			} else if(_keep_this) {
				// A pinned panel clears the timer so it is neither hidden nor refreshed.
				_time_update = 0;
			}
		}
	}

	@Override
	public void destroy() {
		/* 退出定时处理线程 */
		_exit = true;
		// _exit is set first so that MyExpired posts nothing new while pending messages are
		// removed.
		handler.removeMessages(MSG_HIDE_INFOBOX);
		handler.removeMessages(MSG_REFRESH_INFOBOX);
		showInfo(false);
		if (_expired != null) {
			try {
				// The loop ends within one 300 ms sleep after _exit, so waiting up to 500 ms
				// normally covers it.
				_expired.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDefaultWH(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int w = 0;
		int h = 0;
		if (null != wm) {
			Display d = wm.getDefaultDisplay();
			w = d.getWidth();
			h = d.getHeight();
		}
		// Worked example on 1920x1080: x 480, y 270, width 960, height (18 - 1) * 32 + 4 = 548.
		updatePositon(w/4, h/4, w / 2, (_view_count - _view_in_one_row) * 32 + 4);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void play(String sUrl, String sType, String sLink, long duration_ms) {
		// Pinning only affects button colour and the thread if play runs before the first showInfo
		// builds the rows.
		_keep_this = true;
	}

	@Override
	public void stop() {

	}
}
