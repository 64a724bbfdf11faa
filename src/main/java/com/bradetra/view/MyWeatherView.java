/*
 * Shows a weather panel, either inside a FrameLayout or as a system overlay window. play stores a
 * URL and starts the async loader. Its onLoading callback downloads JSON, fills the weather, wind,
 * temperature and city fields from the "body" object, and onFinished reports completion to the
 * item callback. onDraw renders those fields into a fixed 720x240 bitmap split into four cells and
 * scales it onto the view. setXYWH must run before show(true) so the overlay window gets the
 * stored position and size, and show and destroy add or remove the overlay through
 * showFloatingView.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradetra.adplayer.R;
import com.bradetra.net.WsNet;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyBuffer;
import com.bradetra.util.MyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeatherView extends FrameLayout implements AdAsyncLoadCallback, MyViewIntf {
	private static String TAG = "MyWeatherView";
	private AdItemLoadCallback _viewLoadCB = null;
	private int _status = 0 ;
	/**
	 * Colors are ARGB, so the default is white text on opaque black; a fore color of 0 makes
	 * onDraw use its fallback text color instead.
	 */
	private int _x = 0, _y = 0, _w = 0, _h = 0, _text_foreColor = 0xffffffff, _back_color = 0xff000000 ;
	private String _url = null ;
	private AdAsyncLoad _loader = null ;
	private String _weather = null, _wind = null, _temperature = null, _city = null ;
	/**
	 * Off-screen bitmap at the design size, allocated once in the constructor and repainted in
	 * full on every onDraw.
	 */
	Bitmap _bm = null ;
	
	private boolean _overlay = false ;
	
	private WindowManager _wm = null ;
	private WindowManager.LayoutParams _params = null ;
	/**
	 * Records whether the overlay window was added, so showFloatingView adds it at most once and
	 * removes it only after a successful add.
	 */
	private boolean _showed = false ;

	/**
	 * All cell geometry below is in this design space; onDraw scales the finished bitmap to the
	 * real view size.
	 */
	private int _design_w = 720, _design_h = 240;

	private int _text_size = 96 ;
	/**
	 * Four cells: icon or city at 0..240 x 0..120, weather text below it at 0..240 x 120..240,
	 * wind at 240..720 x 0..120, and temperature at 240..720 x 120..240.
	 */
	private Rect _rc_weather_bm = new Rect(0,0,240,_design_h/2)
	, _rc_weather = new Rect(0,_design_h/2,240,_design_h)
	, _rc_wind = new Rect(240,0,_design_w,_design_h/2)
	, _rc_temperature = new Rect(240,_design_h/2,_design_w,_design_h);
	
	public MyWeatherView(Context context, AdItemLoadCallback cb, boolean isOverlay) {
		super(context);
		
		_viewLoadCB = cb;
		_overlay = isOverlay ; 
		// The loader gets this view as its callback, so onLoading and onFinished below are driven
		// by it once play calls load.
		_loader = AdAsyncLoad.newAsyncLoad(TAG, this);
		_bm = Bitmap.createBitmap(_design_w, _design_h, Bitmap.Config.ARGB_8888);
		
		// Transparent view background; every visible pixel comes from the bitmap drawn in onDraw.
		this.setBackgroundColor(0);
		
		initFloatView();
	}
	
	/**
	 * The window manager is fetched only in overlay mode; the layout params are always built, but
	 * position and size are filled in later by showFloatingView.
	 */
	private void initFloatView() {
		if(_overlay) {
			_wm =(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		}
			
    	_params = new WindowManager.LayoutParams();  
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;  
		_params.format = PixelFormat.RGBA_8888;   	
		_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;		
   	}
	/**
	 * Copies the geometry from the last setXYWH call on every show. The window is added only when
	 * not already showing, and _showed changes only when FloatingViewUtil reports success, so a
	 * failed add or remove is tried again on the next call.
	 */
	public void showFloatingView(boolean flag) {
		boolean showed = _showed ;
		
		if(flag) {
			_params.x = _x ;
			_params.y = _y ;
			_params.width = _w ;
			_params.height = _h ;
			_params.gravity = Gravity.LEFT | Gravity.TOP;
			
			if(!showed) {
			if(FloatingViewUtil.showView(_wm, this, _params, true)) 
				_showed = true ;
			}
		} else {
			if(showed) {
				if(FloatingViewUtil.showView(_wm, this, null, false)) 
					_showed = false ;
			}
		}
	}

	/**
	 * Maps a weather text to a bundled drawable by case-insensitive exact match, and two of the
	 * texts share one drawable. Null or any unlisted text yields null, and onDraw then draws no
	 * icon.
	 */
	private Bitmap getWeatherIcon(String weather) {
		Bitmap bm = null ;
		
		if(weather==null) return null ;
		
		if(weather.compareToIgnoreCase("暴雪")==0) 			bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_baoxue) ;
		else if(weather.compareToIgnoreCase("暴雨")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_baoyu) ;
		else if(weather.compareToIgnoreCase("大暴雨")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_dabaoyu) ;
		else if(weather.compareToIgnoreCase("大雪")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_daxue) ;
		else if(weather.compareToIgnoreCase("大雨")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_dayu) ;
		else if(weather.compareToIgnoreCase("冻雨")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_dongyu) ;
		else if(weather.compareToIgnoreCase("多云")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_duoyun) ;
		else if(weather.compareToIgnoreCase("雷阵雨")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_leizhengyu) ;
		else if(weather.compareToIgnoreCase("雷阵雨伴有冰雹")==0) bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_leizhengyubanyoubingbao) ;
		else if(weather.compareToIgnoreCase("晴")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_qing) ;
		else if(weather.compareToIgnoreCase("晴朗")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_qing) ;
		else if(weather.compareToIgnoreCase("晴转多云")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_qingzhuanduoyun) ;
		else if(weather.compareToIgnoreCase("特大暴雨")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_tedabaoyu) ;
		else if(weather.compareToIgnoreCase("雾")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_wu) ;
		else if(weather.compareToIgnoreCase("小雪")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_xiaoxue) ;
		else if(weather.compareToIgnoreCase("小雨")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_xiaoyu) ;
		else if(weather.compareToIgnoreCase("夜晴")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_yeqing) ;
		else if(weather.compareToIgnoreCase("阴")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_yin) ;
		else if(weather.compareToIgnoreCase("雨加雪")==0) 	bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_yujiaxue) ;
		else if(weather.compareToIgnoreCase("阵雪")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_zhengxue) ;
		else if(weather.compareToIgnoreCase("阵雨")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_zhengyu) ;
		else if(weather.compareToIgnoreCase("中雪")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_zhongxue) ;
		else if(weather.compareToIgnoreCase("中雨")==0) 		bm=BitmapFactory.decodeResource(getResources(), R.drawable.w_zhongyu) ;
		
		return bm ;
	}
	@Override
	protected void onDraw(Canvas cv) {
		super.onDraw(cv);
		
		// Draws on the reused bitmap, and filling it with the back color first wipes the previous
		// frame.
		Canvas c = new Canvas(_bm);
		c.drawColor(_back_color);
		
		Bitmap bm = getWeatherIcon(_weather) ;
		// The city text takes the icon's place. optString gives "" for a missing key, so an empty
		// city leaves the icon in place.
		if(_city!=null && _city.length()>0) {
			Paint p = new Paint();
			if(_text_foreColor!=0) p.setColor(_text_foreColor);
			else p.setColor(Color.parseColor("#CAB18B"));
			p.setTextSize(_text_size);
			int w = (int)(p.measureText(_city)+0.5f);
			// Centers the text horizontally in the cell and puts the baseline at half the cell
			// height plus half the text size: with size 96 in the 120-high cell, y = 60 + 48 =
			// 108.
			c.drawText(_city, _rc_weather_bm.left+(_rc_weather_bm.width()-w)/2, _rc_weather_bm.height()/2+_text_size/2, p);
		} else if(bm!=null) {
			c.drawBitmap(bm, null, _rc_weather_bm, null);
		}
		
		if(_weather!=null) {
			Paint p = new Paint();
			if(_text_foreColor!=0) p.setColor(_text_foreColor);
			else p.setColor(Color.parseColor("#CAB18B"));
			p.setTextSize(_text_size);
			int w = (int)(p.measureText(_weather)+0.5f);
			// The baseline sits one text size below the cell top: 120 + 96 = 216.
			c.drawText(_weather, _rc_weather.left+(_rc_weather.width()-w)/2, _rc_weather.top+_text_size, p);
		}

		if(_wind!=null) {
			Paint p = new Paint();
			if(_text_foreColor!=0) p.setColor(_text_foreColor);
			else p.setColor(Color.parseColor("#CAB18B"));
			p.setTextSize(_text_size);
			int w = (int)(p.measureText(_wind)+0.5f);
			// Same centering as the city: a 200-wide string gives x = 240 + (480 − 200)/2 = 380
			// and y = 108.
			c.drawText(_wind, _rc_wind.left+(_rc_wind.width()-w)/2, _rc_wind.height()/2+_text_size/2, p);
		}
		
		if(_temperature!=null) {
			Paint p = new Paint();
			if(_text_foreColor!=0) p.setColor(_text_foreColor);
			else p.setColor(Color.parseColor("#CAB18B"));
			p.setTextSize(_text_size);
			int w = (int)(p.measureText(_temperature)+0.5f);
			c.drawText(_temperature, _rc_temperature.left+(_rc_temperature.width()-w)/2, _rc_temperature.top+_text_size, p);
		}		
		
		// Scales the 720x240 bitmap onto the view, so a 360x120 view shows it at half size and a
		// view with another aspect ratio stretches it.
		int w = this.getWidth();
		int h = this.getHeight();
		Rect rc = new Rect(0,0,w,h);
		Paint p = new Paint();
		cv.drawBitmap(_bm, null, rc, p);
	}
	@Override
	public void setBackColor(int c) {
		_back_color = c ;
	}
	@Override
	public void setForeColor(int c) {
		_text_foreColor = c ;
	}
	@Override
	public void play(String url, String stat, String extension,long timeout) {
		// Only stores the URL and starts the loader, since the download happens in onLoading; the
		// stat, extension and timeout arguments are ignored.
		_url = url ;
		_loader.load();
		_status = 2 ;
	}
	@Override
	public void pause() {} 

	@Override
	public void stop() {}

	@Override
	public void resume() { }

	@Override
	public void show(boolean show) {
		if(show) {
			this.setVisibility(View.VISIBLE);
			// Invalidating forces onDraw to repaint with whatever data onLoading has set so far.
			this.invalidate();
		} else {
			this.setVisibility(View.INVISIBLE);
		}
		
		showFloatingView(show);
	}
	@Override
	public void destroy() {
		// The loader is destroyed once and then nulled, so a second destroy only repeats the
		// overlay removal, which does nothing when the overlay isn't showing.
		if(_loader!=null) {
			_loader.destroy();
			_loader = null ;
		}

		showFloatingView(false);
	}
	@Override
	public void setXYWH(int Xpos, int Ypos, int w, int h) {
		// These fields feed the overlay window's params in showFloatingView, while the FrameLayout
		// params below place the view when it sits in a layout.
		_x = Xpos ;
		_y = Ypos ;
		_w = w ;
		_h = h ;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				w, h);
		params.leftMargin = Xpos;
		params.topMargin = Ypos;
		setLayoutParams(params);
	}
	
	@Override
	public void toFront() {
		bringToFront();
	}

	@Override
	public void setDuration(long duration) {

	}
	@Override
	public void setFontSize(int fontSize) {

	}
	@Override
	public void setExtAttr(String jsonstr) {

	}
	@Override
	public void setMyId(String id) {
		
	}
	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
		_viewLoadCB = cb ;
	}
	@Override
	public String getLink() {
		return null;
	}
	@Override
	public View getMyView() {
		return this;
	}
	@Override
	public int getStatus() {
		return 3 ;
	}
	@Override
	public boolean isAsyncLoad() {
		return this instanceof AdAsyncLoadCallback ;
	}
	@Override
	public void onAsyncMsg(Message msg) {
	}
	@Override
	public boolean isFloating() {
		return _overlay ;
	}
	@Override
	public void onLoading(Message msg) {
		// Tells the item callback that loading has begun, before the download starts.
		if(_viewLoadCB!=null)
			_viewLoadCB.onLoading(this);

		// Needs a network instance and a URL set by play; without them, or when the download
		// returns nothing, the fields keep their previous values.
		if(WsNet.myWsNet()!=null && _url!=null) {
			MyBuffer buf = WsNet.downloadFile(_url, 10) ;
			
			if(buf!=null) {
				byte[] data = buf.get_data();
				String weather_json = null ;
				try {
					weather_json = new String(data,"UTF-8") ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Hands the raw JSON text back through the message.
				msg.obj = weather_json ;
				
				MyLog.d(TAG, "Weather="+weather_json);
				
				JSONObject json = null ;
				try {
					json = new JSONObject(weather_json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(json!=null) {
					// Fields are read from the "body" object, and a missing body leaves the
					// earlier values untouched.
					JSONObject json_body = json.optJSONObject("body");
					if(json_body!=null) {
						_weather = json_body.optString("weather");
						_wind = json_body.optString("wind");
						_temperature = json_body.optString("temperature");
						_city = json_body.optString("city");
					}
				}
				
				// Missing or empty wind, weather and temperature fall back to resource strings, so
				// after a download onDraw has text for those three; city has no fallback.
				if(_wind==null||_wind.length()<1) _wind = getResources().getString(R.string.weather_unkown_wind);
				if(_weather==null||_weather.length()<1) _weather = getResources().getString(R.string.weather_unkown);
				if(_temperature==null||_temperature.length()<1) _temperature = getResources().getString(R.string.weather_unkown_temperature);				
			}
		}
	}
	@Override
	public void onFinished(Message msg) {
		// The item callback is notified before the status moves to 3.
		if(_viewLoadCB!=null)
			_viewLoadCB.onFinished(this);
		this._status = 3 ;
	}
}
