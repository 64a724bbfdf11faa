/*
 * Thin wrappers over WindowManager that add, remove and re-layout an overlay view. Each one
 * returns early on a null manager or view, and catches and logs any exception from the window call
 * instead of throwing it.
 */
package com.bradetra.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class FloatingViewUtil {
	final static String TAG = "FloatingViewUtil";

	//show or hide view
	public static boolean showView(WindowManager _wsm, View _view, WindowManager.LayoutParams param, boolean show) {
		boolean ret = false;
		if (_wsm == null || _view == null) return false;
		try {
			if (show) {
				_wsm.addView(_view, param);
			} else {
				_wsm.removeViewImmediate(_view);
			}
			ret = true;
		} catch (Exception e) {
			MyLog.d(TAG, "showView failed !!! for " + (show ? "show" : "hide") + " " + _view);
			ret = false;
		}
		return ret;
	}

	public static void removeView(WindowManager _wsm, View _view, boolean noanim) {
		if (_wsm == null || _view == null) return;
		try {
			if (noanim) {
				_wsm.removeViewImmediate(_view);
			} else {
				_wsm.removeView(_view);
			}
		} catch (Exception e) {
			MyLog.d(TAG, "removeView failed !!!" + _view);
		}

	}

	public static void updateView(WindowManager _wsm, View _view, WindowManager.LayoutParams param) {
		if (_wsm == null || _view == null) return;
		try {
			_wsm.updateViewLayout(_view, param);
		} catch (Exception e) {
			MyLog.d(TAG, "updateView failed !!!" + _view);
		}
	}

	/**
	 * Returns null for a null context.
	 */
	public static WindowManager getWindowManger(Context cx) {
		if (cx == null) return null;
		return (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
	}
}
