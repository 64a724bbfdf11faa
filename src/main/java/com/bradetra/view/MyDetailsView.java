/*
 * Shows an image file stretched to its bounds, either inside a FrameLayout through setXYWH() or,
 * for a floating view, in its own overlay window that FloatingViewUtil adds and removes.
 * showImage() loads the file and makes the view visible; show() and destroy() touch the overlay
 * window only for floating views, and _showed keeps it from being added or removed twice. Most
 * interface methods do nothing, and getMyView(), getStatus() and isAsyncLoad() return null, 0 and
 * false.
 */
package com.bradetra.view;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetra.util.FloatingViewUtil;

public class MyDetailsView extends ImageView implements MyViewIntf, AdAsyncLoadCallback{
	private WindowManager.LayoutParams _params;
	private WindowManager _wm;
	private int _x = 0;
	private int _y = 0;
	private int _w = 0;
	private int _h = 0;
	private boolean _showed = false;
	private final boolean _bk_img_as_floating = true;
	private boolean _overlay = false;
	public MyDetailsView(Context context, boolean floatingView) {
		super(context);
		_overlay = floatingView;
		initFloatView();
		setClickable(true);
		setActivated(true);
		// FIT_XY stretches the image to the set width and height, ignoring its aspect ratio.
		this.setScaleType(ScaleType.FIT_XY);
	}
	/**
	 * The window manager exists only for floating views; the flags keep the window out of key
	 * focus and pass touches outside it to the windows behind.
	 */
	private void initFloatView(){
		if (_overlay)
			_wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		_params =  new WindowManager.LayoutParams(); 
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        _params.format = 1;
        _params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	@Override
	public void show(boolean show){
		if (show){
			setVisibility(View.VISIBLE);
			invalidate();
		}
		else {
			setVisibility(View.INVISIBLE);
		}
		// Only floating views have a window manager, so only they update the overlay window.
		if (this._overlay)			
			this.showFloatingView(show);		
	}
	@Override
	public void setXYWH(int x, int y, int w, int h) {
		// Kept for showFloatingView, which reuses them as the window position and size.
		this._x = x;
		this._y = y;
		this._w = w;
		this._h = h;
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
        p.leftMargin = x;
        p.topMargin = y;
        this.setLayoutParams(p);
	}
	@Override
	public void toFront() {
		this.bringToFront();		
	}
    public void showImage(String imgFilePath){
		// A null path is ignored; otherwise the path is parsed as a URI and the view is shown.
		if (imgFilePath != null) {
    		this.setImageURI(Uri.parse(imgFilePath));
    		this.show(true);
    	}
    }
	@Override
	public boolean isFloating() {
		return this._overlay;
	}
	public void showFloatingView(boolean show){
		if (show){
			_params.x = this._x;
			_params.y = this._y;
			_params.width = this._w;
			_params.height = this._h;		
			_params.gravity = Gravity.LEFT | Gravity.TOP;		 
			// The flag changes only if FloatingViewUtil reports success, so a failed add is tried
			// again on the next show.
			if (!this._showed && FloatingViewUtil.showView(_wm, this, _params, true))
					_showed = true;
		} else {
			if (this._showed && FloatingViewUtil.showView(_wm, this, null, false))
				_showed = false;
		}
	}
	@Override
	public void onAsyncMsg(Message msg) {
		
	}
	@Override
	public void destroy() {
		if (this._overlay)
			this.showFloatingView(false);
	}
	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback listener) {
		
	}
	@Override
	public void play(String artefactName, String fontName, String action,
			long timeout) {
		
	}
	@Override
	public void setExtAttr(String json) {
		
	}
	@Override
	public void setMyId(String id) {
		
	}
	@Override
	public void setBackColor(int backColor) {
		
	}
	@Override
	public void setForeColor(int foreColor) {
		
	}
	@Override
	public void setFontSize(int fontSize) {
		
	}
	@Override
	public void setDuration(long millis) {
		
	}
	@Override
	public void pause() {
		
	}
	@Override
	public void resume() {
		
	}
	@Override
	public void stop() {
		
	}
	@Override
	public View getMyView() {
		return null;
	}
	@Override
	public int getStatus() {		
		return 0;
	}
	@Override
	public boolean isAsyncLoad() {		
		return false;
	}
	@Override
	public String getLink() {
		return null;
	}
	@Override
	public void onLoading(Message msg) {
		
	}
	@Override
	public void onFinished(Message msg) {
		
	}
}
