package com.bradetra.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetra.adplayer.R;
import com.bradetra.util.FloatingViewUtil;

/**
 * A welcome text for a VIP over the vip_welcome background, shown as an overlay window from
 * delayStart seconds after update() for showSeconds seconds, then hidden.
 */
public class ExtVipWelcomeView extends TextView {
	private WindowManager _wm;
	private WindowManager.LayoutParams _params;
	private boolean _showed = false;
	private long _show_at = 0, _hide_at = 0;
	private MyExpired _expired = null;

	public ExtVipWelcomeView(Context context, boolean overlay) {
		super(context);
		if (overlay)
			_wm = FloatingViewUtil.getWindowManger(context);
		_params = new WindowManager.LayoutParams();
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		_params.format = PixelFormat.RGBA_8888;
		_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		_params.gravity = Gravity.LEFT | Gravity.TOP;
		setBackgroundResource(R.drawable.vip_welcome);
		setGravity(Gravity.CENTER);
	}

	public void update(int x, int y, int width, int height, int showSeconds, String textInfo, int fontSize,
			int delayStart, int color) {
		_params.x = x;
		_params.y = y;
		_params.width = width;
		_params.height = height;
		setText(textInfo);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		setTextColor(color);
		// times are in whole seconds, as in MyInfoView
		_show_at = System.currentTimeMillis() / 1000 + delayStart;
		_hide_at = _show_at + showSeconds;
		if (_showed)
			FloatingViewUtil.updateView(_wm, this, _params);
	}

	private boolean inShowTime() {
		long now = System.currentTimeMillis() / 1000;
		return now >= _show_at && now < _hide_at;
	}

	private void showWindow(boolean show) {
		if (show != _showed && FloatingViewUtil.showView(_wm, this, show ? _params : null, show))
			_showed = show;
	}

	public void showIt(boolean show) {
		if (!show) {
			_hide_at = 0;
			showWindow(false);
		} else if (_expired == null || !_expired.isAlive()) {
			_expired = new MyExpired();
			_expired.start();
		}
	}

	/**
	 * Asks the UI thread to show or hide the window whenever that is due, until the text is hidden.
	 */
	private class MyExpired extends Thread {
		@Override
		public void run() {
			do {
				if (inShowTime() != _showed)
					handler.sendEmptyMessage(1);
				SystemClock.sleep(300);
			} while (_showed || System.currentTimeMillis() / 1000 < _hide_at);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1)
				showWindow(inShowTime());
		}
	};
}
