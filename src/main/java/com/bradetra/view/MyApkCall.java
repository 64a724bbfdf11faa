package com.bradetra.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.util.MyUtils;

/**
 * The apk item: installs the APK that play() is given where it is missing or differs, and runs
 * it. The install runs on the loader's thread; the area switches to the item when it is done.
 */
public class MyApkCall extends FrameLayout implements MyViewIntf, AdAsyncLoadCallback {
	static final String TAG = "MyApkCall";
	private AdItemLoadCallback _viewLoadCB = null;
	private AdAsyncLoad _loader = null;
	private String _path = null;
	private String _pkg = null;
	private int _status = 0;

	public MyApkCall(Context context, AdItemLoadCallback cb) {
		super(context);
		_viewLoadCB = cb;
		_loader = AdAsyncLoad.newAsyncLoad(TAG, this);
	}

	@Override
	public void play(String path, String next, String link, long begin) {
		_status = STATUS_LOADING;
		_path = path;
		_loader.load();
	}

	@Override
	public void onLoading(Message msg) {
		if (_viewLoadCB != null)
			_viewLoadCB.onLoading(this);
		msg.obj = MyUtils.apk_install_exec(getContext(), _path, true);
	}

	@Override
	public void onFinished(Message msg) {
		_pkg = (String) msg.obj;
		_status = STATUS_VISIBLE;
		if (_viewLoadCB != null)
			_viewLoadCB.onFinished(this);
	}

	@Override
	public void onAsyncMsg(Message msg) {
	}

	/**
	 * Stopping the app brings the player back in front of it.
	 */
	@Override
	public void stop() {
		if (_pkg != null)
			MyUtils.stopApk(_pkg);
		_pkg = null;
	}

	@Override
	public void destroy() {
		stop();
		_loader.destroy();
	}

	@Override
	public void show(boolean yes) {
		setVisibility(yes ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setXYWH(int x, int y, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}

	@Override
	public int getStatus() {
		return _status;
	}

	@Override
	public boolean isAsyncLoad() {
		return true;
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
	public void toFront() {
		bringToFront();
	}

	@Override public void setMyId(String id) {}
	@Override public void setBackColor(int rgb) {}
	@Override public void setForeColor(int rgb) {}
	@Override public void setFontSize(int height) {}
	@Override public void setDuration(long ms) {}
	@Override public void pause() {}
	@Override public void resume() {}
	@Override public boolean isFloating() { return false; }
	@Override public void setExtAttr(String json) {}
	@Override public String getLink() { return null; }
}
