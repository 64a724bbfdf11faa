/*
 * Draws the current date and time as one line of text, preferring the server clock from WsNet over
 * the device clock, and redraws itself continuously. play() supplies the placeholder pattern,
 * setXYWH() the position and size, and setFontSize() either a fixed pixel size or, with zero,
 * automatic shrinking to the view width. The same coordinates place it inside a FrameLayout and,
 * for a floating view, in a separate overlay window that FloatingViewUtil adds and removes, with
 * _showed guarding against doing either twice. _status goes to 2 on play() and to 3 after each
 * draw.
 */
package com.bradetra.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetra.net.WsNet;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyUtils;

import java.util.Calendar;

public class MyDateTimeView extends TextView implements MyViewIntf{
	private WindowManager.LayoutParams _params;
	private WindowManager _wm;
	private AdItemLoadCallback _viewLoadCB = null;
	/**
	 * Read by getStatus(); set to 2 by play() and to 3 by onDraw().
	 */
	private int _status = 0;
	
	private int _w = 0;
	private int _h = 0;
	private int _x = 0;
	private int _y = 0;
	private int _text_size= 0;
	private int _back_color = 0;
	private int _fore_color = 0xffffffff;
	/**
	 * True while the overlay window is added; it changes only when FloatingViewUtil reports
	 * success.
	 */
	private boolean _showed = false;
	/**
	 * Set by setFontSize(0); makes onDraw shrink the text until it fits the view width.
	 */
	private boolean _auto_fill = false;
	// Placeholders: yyyy, MM, dd, hh, mm, ss, w (weekday)
	private String _pattern = null;
	private final boolean _overlay; 
	public MyDateTimeView(Context context, AdItemLoadCallback listener, boolean floatingView) {
		super(context);
		_viewLoadCB = listener;
		_overlay = floatingView;
		initView();
		this.setPadding(0,0,0,0);
	}
	private void initView()
	{
		initFloatView();
	}
	/**
	 * The window manager is fetched only for floating views; the flags keep the overlay out of key
	 * focus and let touches outside it reach the windows behind.
	 */
	private void initFloatView(){
		if (_overlay)
			_wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		_params =  new WindowManager.LayoutParams();
        _params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        _params.format = 1;
        _params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	public void showFloatingView(boolean visible){
		if (visible){
			// Copies the last setXYWH values, anchored at the top-left so x and y are offsets from
			// the screen corner.
			_params.x = this._x;
			_params.y = this._y;
			_params.width = this._w;
			_params.height = this._h;		
			_params.gravity = Gravity.LEFT | Gravity.TOP;		 
			if (!this._showed && FloatingViewUtil.showView(_wm, this, _params, true))
					_showed = true;
		} else {
			if (this._showed && FloatingViewUtil.showView(_wm, this, null, false))
				_showed = false;
		}
	}
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas)
	{
		// Falls back to the device clock when no WsNet instance exists; a zero timestamp leaves
		// the text empty.
		long ts = System.currentTimeMillis();
		WsNet wsnet = WsNet.myWsNet();
		if(wsnet!=null)
			ts = wsnet.getServerUTC_ms();
		String str = "";
		String str2 = "";
		if (ts!=0){
			// A null or single-character pattern falls back to the fixed date-and-weekday format
			// followed by a 24-hour time.
			if (this._pattern==null || this._pattern.length()<=1){
				str = android.text.format.DateFormat.format("yyyy年M月d日 EEE", ts).toString();
				str = str.replace("周", "星期");
				str2 = android.text.format.DateFormat.format("kk:mm:ss", ts).toString();
				str = str + " " + str2;
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(ts);
				int year = cal.get(Calendar.YEAR);
				int m = cal.get(Calendar.MONTH); 
				// Calendar months start at 0, so one is added for display.
				m++;
				int day = cal.get(Calendar.DATE);
				int week = cal.get(Calendar.DAY_OF_WEEK);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);
				int sec = cal.get(Calendar.SECOND);
				
				// Every value except the weekday is digits only, so no replacement can create a
				// placeholder for a later step; hh takes the 24-hour value. Example: pattern
				// "hh:mm" at 21:05:07 gives "21:05".
				str = this._pattern.
						replace("yyyy", String.valueOf(year)).
						replace("MM", String.format("%02d", m)).
						replace("dd", String.format("%02d", day)).
						replace("hh", String.format("%02d", hour)).
						replace("mm", String.format("%02d", min)).
						replace("ss", String.format("%02d", sec)).
						replace("w", MyUtils.getWeekStr_cn(week));
			}
		}
		int h = this.getHeight();
		int w = this.getWidth();
		Paint paint = this.getPaint();
		// A zero text size means the text uses the full view height.
		int size = this._text_size>0? this._text_size: h;
		int Color=this._fore_color;
		paint.setAntiAlias(true);//设置画笔的锯齿效果
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG|   Paint.DEV_KERN_TEXT_FLAG));
		paint.setTextSize(size);
		paint.setColor(Color);
		paint.setTextAlign(Paint.Align.LEFT);
		
		float tw = paint.measureText(str);
		float tw2 = paint.measureText(str2);
		int i=99;
		// Shrink the text step by step until it fits the view width
		while (this._auto_fill){
			if (((double)tw+1) > w){
				size =size*i/100;
				paint.setTextSize(size);				
				tw = paint.measureText(str);
				tw2 = paint.measureText(str2);
			}
			if (tw <= w){
				this._text_size = size;
				break;
			}
			if (--i <= 0)
				break;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float FontHeight = size;
		// Centres horizontally and places the baseline by treating the text size as the font
		// height: with h 60 and size 40 the baseline is at 50.
		canvas.drawText(str, (w-tw)/2, (h-FontHeight)/2 + FontHeight, paint);
		// Requests another draw so the displayed seconds keep advancing.
		this.invalidate();
		this._status = 3;
	}	
	@Override
	public void setBackColor(int backColor) {
		this._back_color = backColor;
		setBackgroundColor(backColor);
	}	
	@Override
	public void setForeColor(int foreColor) {
		this._fore_color = foreColor;
		setTextColor(foreColor);
	}		
	@Override
	public void setFontSize(int size) {
		// Zero turns on auto-fill; any other value is a fixed pixel size.
		this._auto_fill= (size==0);
		this._text_size = size;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	@Override
	public void play(String artefactName, String fontName, String action, long timeout) {
		this._status = 0;
		this._status = 2;
		// artefactName becomes the display pattern; the other arguments are ignored.
		this._pattern = artefactName;
	}
	
	@Override
	public void stop() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
	@Override
	public void setDuration(long millis) {
		
	}

	@Override
	public void setExtAttr(String json) {
		
	}

	@Override
	public void setXYWH(int x, int y, int w, int h) {
		// The same values serve as FrameLayout margins here and as overlay window position and
		// size in showFloatingView.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
        p.leftMargin = x;
        p.topMargin = y;
        this._x = x;
        this._y = y;
        this._w = w;
        this._h = h;
        setLayoutParams(p);
	}

	@Override
	public void setMyId(String id) {
		
	}
	@Override
	public void toFront() {
		this.bringToFront();
	}
	@Override
	public View getMyView() {
		return this;
	}
	@Override
	public void destroy() {
		this.showFloatingView(false);		
	}
	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback listener) {
		this._viewLoadCB = listener;		
	}
	@Override
	public void show(boolean show) {
		if (show){
			this.invalidate();
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.INVISIBLE);
		}
		// Mirrors the visibility change in the overlay window.
		this.showFloatingView(show);
	}
	@Override
	public int getStatus() {
		return this._status;
	}
	@Override
	public boolean isFloating() {
		return this._overlay;
	}
	@Override
	public boolean isAsyncLoad() {
		return this instanceof AdAsyncLoadCallback;
	}
	@Override
	public String getLink(){
		return null;
	}

}
