/*
 * Shows a one-line GPS and next-stop status text and, when a bus-stop reminder arrives, pauses the
 * ads and plays a reminder video over the ad area. Reminder data enters through
 * busStationReminder, which decodes Base64 GB2312 JSON and hands the fields to
 * updateStatitionSatus. The GpsDevice listeners write satellite counts and position into the
 * shared fields and forward them to WsNet. All of these only post messages to the handler, which
 * redraws the text or starts and stops the video. play() must run first: it creates the video
 * view, starts the MyExpired thread that ends a reminder after 30 seconds, and registers GPS.
 * destroy() undoes the GPS and thread parts.
 */
package com.bradetra.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradetra.net.WsNet;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBusReminderView extends FrameLayout implements MyViewIntf, AdAsyncLoadCallback{
	
    private static String TAG = "MyBusReminderView";

    Context _context = null;                 //  保存上下文
    /**
     * Set to 2 and then 3 by play() and to 3 by every onDraw; getStatus() reports it.
     */
    private int _status = 0;                //  播放状态
    private AdItemLoadCallback _viewLoadCB = null;    //  保存接口地址
    
    /**
     * Message codes handled by the handler below; every update path posts one of these rather than
     * touching the views directly.
     */
    private final int REMINDER_STOP = 1;            //  停止播放
    private final int REMINDER_START = 2;            // 开始播放
    private final int REMINDER_INFO_UPDATE = 3;		//进行信息更新
    
   
    private int _gps_satellite_count = 0;    // GPS卫星总数
    private int _gps_satellite_good = 0;     // GPS卫星可用数目
    private double _gps_satellite_longitude = 0.0; // GPS卫星经度
    private double _gps_satellite_latitude = 0.0;  // GPS卫星纬度
    private double _gps_satellite_altitude = 0.0;  // GPS卫星海拔
    private double _gps_satellite_accuracy = 0.0;  // GPS卫星精度
    /**
     * Holds the GPS event code offset by 100 (see updateGpsEvent), or -1 before the first event.
     */
    private int _gps_status = -1;						// 当前GPS状态
    
    private int    _bus_reminder = 0;   //提醒轮次，用于多次提醒
    private int    _bus_enter = 0; //到站状态，0-出站，1－靠近，2－进站，3－经停，4－启动
    private int    _bus_reminder_duration = 15;  //提醒时长
    private String _bus_station_name = "";   //下一站名字
    private String _bus_a_file = null;   //提醒声音文件名
    private String _bus_v_file = null;    //提醒视频文件
    private int	   _bus_distance = 0;    //到下一站距离
    private int    _bus_angle = 0;      //到下一站角度
    /**
     * When above 0, the status text starts with "D" instead of "G".
     */
    private int    _gps_simulate = 0;   //是否为模拟数据
    
    private MyVideoView _videoView = null;  //视频播放视图
    /**
     * Last layout given to setXYWH; REMINDER_STOP restores the window to it after the full-area
     * video.
     */
    private int _x=0, _y=0, _w=0, _h=0;  //视图位置和尺寸
        
    private WindowManager _wm = null;
    private WindowManager.LayoutParams _params = null;
    private boolean _showed = false;		//	保存悬浮窗显示状态
    /**
     * True selects overlay mode: only then is _wm fetched, and updatePositon and showInfo act on a
     * system window.
     */
    private boolean _overlay = false;		//  保存悬浮窗显示模式
    
    /**
     * Epoch seconds when the reminder video started; 0 means no reminder is timing out. MyExpired
     * reads it and clears it.
     */
    private long  _time_update = 0;
    /**
     * volatile so the MyExpired loop sees the flag that destroy() sets on another thread.
     */
    private volatile boolean _exit = false;     //  退出定时器标志
    private MyExpired     _expired = null;
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the previous text, since each redraw paints the whole line again on a transparent
        // background.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  // 清除画布内容

        Paint paint = new Paint();  //创建画笔对象
        paint.setColor(Color.parseColor("#0000FF"));   //设置画笔颜色

        int w = this.getWidth();
        int h = this.getHeight();  //获取该视图控件的宽和高（绘图的画布大小，可以用setLayoutParams（）set新值）

        // Example: simulate 0, 5 of 9 satellites used, enter 2, distance 120, angle 45, station
        // "A" gives "GPS:5/9-2-120-45-A"; a null station name appears as "null".
        String s = (_gps_simulate > 0 ? "D" :"G") + "PS:" + _gps_satellite_good + "/" + _gps_satellite_count
        		+ "-" + _bus_enter + "-" + String.format("%d",_bus_distance) + "-" + String.format("%d",_bus_angle) + "-" + _bus_station_name;
        // The text size is the width split evenly over the characters, using integer division,
        // then capped at the view height. Example: width 400, 20 characters, height 15 gives 20,
        // capped to 15.
        float size = w / s.length();
        if (size > (float)h) size = (float)h;

        paint.setTextSize(size);   //设置文本大小
        // The baseline sits at y = size, so the line starts at the top of the view.
        canvas.drawText(s, 0, size, paint);     //画出文本
        
        _status = 3;  //  播放中
    }
    
    
    
	/**
	 * 更新GPS服务状态
	 * @param status
	 */
    private void updateGpsServiceStatus(int status){
    	WsNet wsNet = WsNet.myWsNet();  //得到wsNet对象
    	if(wsNet != null){
    		// Only the service status is sent; both satellite counts are passed as 0.
    		wsNet.updateGpsStatus(status,0,0);  //更新GPS状态
    	}
    }
    /**
     * 更新GPS的状态
     */
    private void updateGpsStatus(int status,int valid,int total) {
    	// The counts stored here are what onDraw shows once the handler processes the redraw
    	// message below.
    	_gps_satellite_good = valid;
    	_gps_satellite_count= total;
    	_gps_status = status;
    	
    	WsNet wsNet = WsNet.myWsNet();
    	if(wsNet != null){
    		wsNet.updateGpsStatus(status,valid,total);  //更新GPS状态
    	}    	

        handler.sendEmptyMessage(REMINDER_INFO_UPDATE);
    }
    /**
     * 更新GPS信息
     * @param loc
     */
    private void updateGpsPosition(Location loc) {
    	    	
        // A null location leaves the stored coordinates as they were but still triggers a redraw.
        if (loc != null) {
            _gps_satellite_longitude = loc.getLongitude();  //记录经度
            _gps_satellite_latitude  = loc.getLatitude();   //记录纬度
            _gps_satellite_altitude  = loc.getAltitude();   //记录海拔
            _gps_satellite_accuracy  = loc.getAccuracy();   //记录GPS获取的精确度
            
        	WsNet wsNet = WsNet.myWsNet();
        	if(wsNet != null){
        		// Latitude, longitude and altitude are sent; the stored accuracy is not, and 0
        		// goes in the last argument.
        		wsNet.updateGpsPosition(_gps_satellite_latitude,_gps_satellite_longitude,_gps_satellite_altitude,0);  //更新GPS位置信息
        	}        	        	
        }

        handler.sendEmptyMessage(REMINDER_INFO_UPDATE);
    }
    
    private void updateStatitionSatus(int simulate, int reminder,int state,int duration,int distance,int angle,String station,String a_file,String v_file){
    	
    	MyLog.d(TAG,"updateStatitionSatus reminder="+reminder+",enter="+state+",duration="+duration+"angle="+angle+",station="+station+",a_file="+a_file+",v_file="+v_file);
    	//  简单处理，只要有一个提醒，直到所有其他标志都消除，才重置状态
    	
    	_bus_reminder   = _bus_reminder > 0 ? _bus_reminder : reminder;
    	// The incoming values replace the previous stop data wholesale, including nulls for absent
    	// file names.
    	_bus_enter  	= state;
    	_bus_reminder_duration 	= duration;
    	_bus_station_name		= station;
    	_bus_a_file	 			= a_file;
    	_bus_v_file				= v_file;
    	_bus_distance			= distance;
    	_bus_angle				= angle;    	
    	_gps_simulate			= simulate;
    	
        // Posted before the start or stop message, so the handler redraws the text first (messages
        // on one handler run in order).
        handler.sendEmptyMessage(REMINDER_INFO_UPDATE);

        // The value is cleared after posting, so each call with a positive reminder posts exactly
        // one start or stop message; a call with reminder 0 only redraws.
        if(_bus_reminder > 0){
        	//  启动状态时停止提醒，否则开始提醒
        	handler.sendEmptyMessage(_bus_enter == 4 ? REMINDER_STOP : REMINDER_START);
        	_bus_reminder = 0;
        }
		
    }
        
    /**
     * 提醒超时检查线程(提醒播放30秒后停止)
     */
    private class MyExpired extends Thread{
    	/**
    	 * Polls every 300 ms until destroy() sets _exit. Because of do-while, one check runs even
    	 * if _exit is already set.
    	 */
    	@Override
        public void run() {
    		do{
    			long ctime = System.currentTimeMillis() / 1000;
    			// Strictly greater than start + 30: a reminder started at second 1000 is stopped
    			// once the clock reads 1031. Clearing _time_update first ensures only one stop
    			// message per reminder.
    			if((_time_update != 0) && ctime > (_time_update + 30) ){
    				_time_update = 0;
    				Message msg = handler.obtainMessage(REMINDER_STOP);
    				handler.sendMessage(msg);    				
    			}    		
    			SystemClock.sleep(300);
    		}while(!_exit);
    	}
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so all video
     * and layout changes run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Stops the video, resumes the ads, shrinks the window back to the saved layout and
            // collapses the video view to zero size. It runs whenever the video view exists, even
            // if nothing is playing.
            case REMINDER_STOP:
                if (_videoView != null){
                	_videoView.stop();
                	AdsFrameGroup.main().resume();
                	setXYWH(_x,_y,_w,_h);
                	_videoView.setXYWH(0, 0, 0, 0);
                }                
            	break;
            case REMINDER_START:
                // Without a video file name, or before play() has created _videoView, the reminder
                // changes nothing. Otherwise ads pause, the window covers the whole ad area, and the
                // video fills its top half.
                if (_bus_v_file != null && _videoView != null){
                	// The size is taken from the ad area, not from this view. updatePositon only
                	// moves the window in overlay mode, so in embedded mode this view's own layout
                	// is not enlarged.
                	int w = AdsFrameGroup.main().getWidth();
                	int h = AdsFrameGroup.main().getHeight();
                	AdsFrameGroup.main().pause();
                	updatePositon(0,0,w,h);
                	_videoView.setXYWH(0,0, w, h/2);
                	_videoView.show(true);
                	_videoView.play(_bus_v_file, null, null, 0);
                	// Restarts the 30-second timeout. A second start message while a video is
                	// playing extends it.
                	_time_update = System.currentTimeMillis() / 1000;
                }                
            	break;
            case REMINDER_INFO_UPDATE:
                redraw_me();
            	break;
            } 
        }
    };
    
    private void redraw_me() {
        invalidate();
    }
    
    /**
     * 创建GPS信息获取
     *
     */
    final class GpsDevice {
        private static final String TAG = "GPSDevice";
        /**
         * Set only by registerGPS; stop() checks for null because start() may not have run.
         */
        private LocationManager lm = null;         //位置管理器，用来获取定位（经纬度、海拔、精度等）信息
        
        /**
         * Satellite and fix events from the GPS engine go to updateGpsEvent, which refreshes the
         * counts.
         */
        GpsStatus.Listener listener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {
                updateGpsEvent(event);  //更新GPS
            }
        };

        private LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                updateLocation(location);  //更新定位（经纬度等信息）
            }
            // Forwards the provider status to WsNet through updateGpsServiceStatus.
            public void onStatusChanged(String provider, int status, Bundle extras) {
            	updateServiceStatus(status);  //更新服务状态（判断服务是否可用（是否可接收到GPS信号，是否在服务的地点等））
            }
            public void onProviderEnabled(String provider) {
                // updateLocation ignores null, so enabling or disabling the provider changes
                // nothing here.
                updateLocation(null);
            }
            public void onProviderDisabled(String provider) {
                updateLocation(null);
            }
        };

        /**
         * 注册GPS
         */
        private void registerGPS() {
            // The manager is kept even when GPS is disabled, so stop() still has an object to
            // call.
            lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  //根据LocationProvider的名字查询这个LocationProvider是否启用（GPS是否可用（获取系统服务LOCATION_SERVICE(GPS)））
                // No listeners are registered in this case. Each play() calls start() again, which
                // gives GPS another chance.
                return;  //如果GPS不可用，则不执行下面的语句
            }
            // The chosen provider is used only to read a cached fix; live updates below always
            // come from GPS_PROVIDER.
            String provider = lm.getBestProvider(getCriteria(), true);  //根据过滤条件发现最符合的LocationProvider的名字（返回的best provider名字，或者null）

            try {
                Location loc = lm.getLastKnownLocation(provider);  //根据LocationProvider的名字返回由这个provider记录的上一次的位置信息（上一次缓存清除之后设备所记录到的位置）
                if(loc != null) updateLocation(loc);
                
                lm.addGpsStatusListener(listener);  //添加用于接收gps状态改变事件的监听器
                // Requests updates at most every 1000 ms and only after at least 1 metre of
                // movement.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);  //按照指定的时间间隔和（距离）间隔来通知（locationListener）位置变化
            } catch (SecurityException e) {
                e.printStackTrace();
                Log.e("error", e.toString());
            }
        }
        
        /**
         * 更新GPS服务状态
         * @param status
         */
        private void updateServiceStatus(int status){
            switch (status) {  //GPS服务状态
            case LocationProvider.AVAILABLE:
                Log.i(TAG, "当前GPS状态为可见状态");
                break;
            case LocationProvider.OUT_OF_SERVICE:
                Log.i(TAG, "当前GPS状态为服务区外状态");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.i(TAG, "当前GPS状态为暂停服务状态");
                break;
           }
            // The raw status is forwarded for every value, including ones the switch does not log.
            updateGpsServiceStatus(status);
        }

        /**
         * 更新GPS卫星数量
         * @param event
         */
        private void updateGpsEvent(int event) {
            // Both counts stay 0 for every event except satellite status. The event is reported
            // with an offset of 100, so GPS_EVENT_SATELLITE_STATUS (4) arrives in _gps_status as
            // 104.
            int svCount = 0;
            int svGoodCount = 0;
            switch (event) {  //GPS事件
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Log.i(TAG, "第一次定位");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:  //获取卫星的状态
                // Without fine-location permission, the method returns before updateGpsStatus, so
                // the shown counts keep their last values.
                if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                GpsStatus status = lm.getGpsStatus(null);
                //获取当前状态
                int maxSatellites = status.getMaxSatellites();
                Iterator<GpsSatellite> iters = status.getSatellites().iterator();  //卫星源
                while (iters.hasNext() && svCount <= maxSatellites) {
                  GpsSatellite s = iters.next();
                  svCount++;
                  if(s.usedInFix()){
                    svGoodCount++;
                  }
                }
                Log.i(TAG, "卫星状态改变搜索到：" + svCount + "颗卫星," + svGoodCount + "颗可用");
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                Log.i(TAG, "定位启动");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                Log.i(TAG, "定位结束");
                break;
           }

            //将信息发送到UI线程
            updateGpsStatus(event+100,svGoodCount,svCount);
        }

        /**
         * 更新GPS位置信息
         * @param location
         */
        private void updateLocation(Location location) {
            // Null locations are dropped here, before reaching updateGpsPosition.
            if (location != null) {
            	float accuracy = location.getAccuracy();
                Log.i(TAG, "时间：" + location.getTime() + "经纬度：" + location.getLongitude() + "," + location.getLatitude()+",海拔："
                		+location.getAltitude()+",精度:"+accuracy);
                //将信息发送到UI线程
                updateGpsPosition(location);
            }
        }

        /**
         * 构建选择LocationProvider的查询条件
         * @return
         */
        private Criteria getCriteria() {
            // 构建位置查询条件
            Criteria criteria = new Criteria();
            // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
            criteria.setAccuracy(Criteria.ACCURACY_FINE);  //配置信息：定位精确度
            // 设置是否要求速度
            criteria.setSpeedRequired(false);  //配置信息：是否要求速度
            // 设置是否允许运营商收费
            criteria.setCostAllowed(false);  //配置信息：是否允许运营商收费
            // 设置是否需要方位信息
            criteria.setBearingRequired(false);  //配置信息：是否需要方位信息
            // 设置是否需要海拔信息
            criteria.setAltitudeRequired(false);  //配置信息：是否需要海拔信息
            // 设置对电源的需求
            criteria.setPowerRequirement(Criteria.POWER_HIGH);  //配置信息：对电源的需求

            // Asks for fine accuracy at high power without speed, bearing, altitude or cost.
            // getBestProvider is called with enabledOnly true, so only enabled providers match.
            return criteria;
        }

        /**
         * Registers again on each call; play() calls it every time it runs.
         */
        public void start() {
            registerGPS();//注册GPS
        }

        /**
         * Removes both listeners added by registerGPS.
         */
        public void stop() {
            if (lm != null) {
            	try {
            		lm.removeUpdates(locationListener);  //移除locationListener中实现的方法位置监听器
            		lm.removeGpsStatusListener(listener);
            	} catch (SecurityException e) {
            		e.printStackTrace();
            		Log.e("error", e.toString());
            	}
            	
            }
        }
    };
    
    /**
     * Created in the constructor but not started until play().
     */
    GpsDevice _gps = null;  //GPSDevice
    /**
     * 公交提醒视图构造函数
     *
     */
    public MyBusReminderView(Context context, AdItemLoadCallback cb, boolean floating) {
        // The floating flag chooses overlay mode before initFloatView reads it.
        super(context);
        //  保存基本信息
        _context = context;
        _viewLoadCB = cb;
        _overlay = floating;
        
        //  允许调用onDraw绘制
        setWillNotDraw(false);
        
        // setWillNotDraw(false) above is what lets onDraw run for this FrameLayout.
        initFloatView();  //初始化悬浮窗参数
        
        _gps = new GpsDevice();
     }
    
    /**
     * _params is always built, but _wm is only fetched in overlay mode; updatePositon returns
     * early while _wm is null.
     */
    private void initFloatView() {
		//	如果是悬浮窗口，则创建一个系统级的WindowManager

	    	if (_overlay)
	        	_wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

	    	_params = new WindowManager.LayoutParams();
	    	_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
	    	_params.format = PixelFormat.RGBA_8888;  //RGBA_8888（32位--解码存储在内存中时比较占内存（格式长度 lenth*width*4bytes））
	    	// Touches outside the window pass to windows behind it, and the window never takes
	    	// focus.
	    	_params.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
	              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //可点击（触摸），不获取焦点，窗口以外的区域会接受事件，在空白区域的触摸事件直接传到后面窗口
    	}
    
        /**
         *  获取悬浮窗显示状态
         *
         */
        public boolean isShowed() {
            return _showed;
        }
        
        /**
         *显示浮层窗口
         *
         */
        public void showInfo(boolean floating) {
        	// Acts only on a change of state, and _showed flips only when FloatingViewUtil reports
        	// success. A call in non-overlay mode passes a null _wm.
        	boolean showed = _showed;
        	if (floating){
        		if (!showed){
        			if (FloatingViewUtil.showView(_wm, this, _params, true))
        				_showed = true;
        		}
        	}else{
        		if(showed){
        			if (FloatingViewUtil.showView(_wm, this, null, false))
        				_showed = false;
        		}
        	}
        }
        
        /**
         * 更新悬浮窗显示位置(和广告视窗保持一致)
         */
        private void updatePositon(int x, int y, int w, int h){
        	//  只有在悬浮模式下才需要调整
        	if((_params == null) || (_wm == null)) return;
        	
        	// Gravity LEFT|TOP makes x and y offsets from the top-left corner of the screen.
        	_params.x = x;
        	_params.y = y;
        	_params.width = w;
        	_params.height = h;
        	_params.gravity = Gravity.LEFT | Gravity.TOP;  //悬浮窗口的位置

        	// A width of 0 means full screen. Example: after REMINDER_STOP calls setXYWH with a
        	// saved width of 0, the window takes the display size, such as 1920x1080.
        	if (_params.width == 0){
        		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        		if (wm != null){
        			Display dis = wm.getDefaultDisplay();  //获得屏幕尺寸
        			Point pt = new Point();
        			dis.getSize(pt);  //得到屏幕尺寸
        			_params.width = pt.x;
        			_params.height = pt.y;
        		}
        	}
        	
        	//   更新已经显示的悬浮窗口
        	if (_showed){
        		// An overlay not yet shown just keeps these parameters until showInfo adds it.
        		FloatingViewUtil.updateView(_wm, this, _params);  //更新浮层显示
        	}
        }
        
		/**
		 * 得到当前播放状态
		 */
		public int getStatus(){
			return _status;
		}
		
        /**
         * 设置播放参数
         */
        public void setExtAttr(String extAttr){
        }        
        
        /**
         * 启动视频视图、超时检查线程和GPS
         */
        public void play(String url,String dest, String ref, long offset){
        	
        	WsNet.myWsNet();
        	
        	// The video view is built only once and stays invisible until a reminder starts it.
        	// REMINDER_START does nothing before this runs.
        	if (_videoView == null){
            	_videoView = new MyVideoView(_context, null);
            	addView(_videoView,0);
            	_videoView.show(false);
            	_videoView.setVisibility(View.INVISIBLE);          		
        	}
        	
        	// The timeout thread starts only once; after destroy() it is not restarted, because
        	// _expired stays set.
        	if (_expired == null){
        		_expired = new MyExpired(); 
        		_expired.start();
        	}
        	
        	_gps.start();
        	
        	// Status goes straight to 3, so callers see "playing" as soon as play() returns.
        	_status = 2;  //  准备完成
        	_status = 3;  //  播放中
        }
        
        		
        /**
         * 显示/隐藏播放窗口
         */
        public void show(boolean show){
        	if (show)
        		this.setVisibility(View.VISIBLE);
        	else
        		this.setVisibility(View.INVISIBLE);
        }
        
        /**
         * 停止播放
         *
         */
        public void stop(){
        }
        
        /**
         * 暂停播放
         *
         */
        public void pause(){
        }
        
        /**
         * 继续播放
         *
         */
        public void resume(){
        }   
        
        /**
         * 销毁当前的播放层
         */
        public void destroy(){        

        	//  禁止GPS信息更新
        	_gps.stop();
        	// The MyExpired loop ends within one 300 ms sleep after this.
        	_exit = true;
            //  如果是浮动显示模式，则消除浮动层
        	if(_overlay){
                showInfo(false);
        	}
                	
        	if (_expired != null){
        		try {
        				// Waits up to 500 ms, longer than one poll interval, for the thread to
        				// finish.
        				_expired.join(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}        	
        }
        
        /**
         * 设置视图显示位置
         * 注意：如果视图为悬浮模式，则view对象的xywh是无意义的
         *
         */
        public void setXYWH(int x, int y, int w, int h){
    		// Applies the layout inside the parent and, in overlay mode, moves the system window
    		// to match. The values are saved for REMINDER_STOP.
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h);
    		lp.leftMargin = x;
    		lp.topMargin = y;
    		setLayoutParams(lp);
    		_x = x; _y = y;_w = w; _h = h;
    		updatePositon(x, y, w, h);
        }
        
        /**
         * 设置前景色
         */
        public void setForeColor(int color){   
        }
        
        /**
         * 设置背景色
         */        
        public void setBackColor(int color){
        }
   
        /**
         * 设置字号
         */
        public void setFontSize(int size){        	
        }
        
        /**
         * 通知内容显示时长
         * @param duration
         */
        @Override
        public void setDuration(long duration)
        {
        }
        
        /**
         * 最前端显示
         */
        public void toFront(){
        	// Redraws as well, so the status text repaints after the reorder.
        	this.bringToFront();
        	this.invalidate();
        }
        
        /**
         * 播放报站提醒数据
         */
        public void busStationReminder(String data){

        	JSONObject obj = null;        	
        	// The payload is Base64 text of GB2312-encoded JSON. Invalid Base64 makes decode throw
        	// IllegalArgumentException, which is not caught here.
        	byte[] bytes = android.util.Base64.decode(data.getBytes(), android.util.Base64.DEFAULT);
        	if (bytes != null){		
        		try {        	    		
        			try {
        				obj = new JSONObject(new String(bytes,"GB2312"));
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}
        	   	// Malformed JSON leaves obj null, so nothing is updated.
        	   	if (obj != null) {
        	   		// Absent numeric keys read as 0 and absent strings as null. An enter value of
        	   		// 4 stops a reminder instead of starting it.
        	   		int simulate = obj.optInt("simulate");
        	   		int reminder = obj.optInt("reminder");
        	   		int enter 	= obj.optInt("enter");
        	   		int duration = obj.optInt("duration");
        	   		int distance = obj.optInt("distance");
        	   		int angle = obj.optInt("angle");        	   		
        	   		String station = obj.optString("station", null);
        	   		String a_file = obj.optString("a_file", null);
        	   		String v_file = obj.optString("v_file", null);  	   		
        	   		updateStatitionSatus(simulate, reminder, enter, duration, distance, angle,station, a_file, v_file);
        	   	}
        	}
        }

		@Override
		public void onAsyncMsg(Message msg) {
			
		}       
		
		@Override
		public void onLoading(Message msg) {
			
		}

		@Override
		public void onFinished(Message msg) {
			
		}

		@Override
		public boolean isFloating() {
			// Returns false even when the view was built in overlay mode.
			return false;
		}

		@Override
		public void setMyId(String id) {
			
		}

		@Override
		public View getMyView() {
			return (View)this;
		}

		@Override
		public String getLink() {
			return null;
		}

		@Override
		public boolean isAsyncLoad() {
			return false;
		}

		@Override
		public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
			
		}
}
