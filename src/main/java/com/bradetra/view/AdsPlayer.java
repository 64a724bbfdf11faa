/*
 * Plays a schedule-driven program of ad layouts inside a FrameLayout and keeps the device alive
 * while it does so. updateData must run first: it resets the player, reloads the PlayProgram and
 * marks the data ready. The AsyncLoad monitor thread loops every 200 ms while holding _lock. It
 * posts liveness and watchdog messages to the handler, reboots when the UI thread stops answering,
 * and asks needSwitchLayoutByUTC_ms which schedule and layout should be playing now. Switches
 * reach the UI thread as MSG_UPDATE_LAYOUT. updateLayoutUI then builds AdsLayout frames for the
 * schedule, moves the prev/current/next indices, queues old children for delayed hide-and-remove,
 * and starts the new frame. A static bitmap cache is shared by every player, while each player
 * keeps its own view cache.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.adplayer.R;
import com.bradetra.model.PlayLayout;
import com.bradetra.model.PlayProgram;
import com.bradetra.model.PlaySchedule;
import com.bradetra.net.WsNet;
import com.bradetra.util.DeviceInfo;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyRoot;
import com.bradetra.util.MyWatchDog;
import com.bradetra.util.hskDataManage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import magick.ImageInfo;
import magick.MagickImage;
import magick.util.MagickBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player with index 0 is the main one. Only it recycles the shared picture cache, reports
 * playlist versions to the server, sends messages to the activity's main handler and feeds the
 * hardware watchdog.
 */
public class AdsPlayer extends FrameLayout {
	public static String TAG="AdsPlayer";
	/**
	 * The byte total of cached bitmaps, estimated as width*height*4 each, and its limit. The limit
	 * stays 0 until cacheOnePicture first computes it, and both are zeroed whenever that method
	 * recreates the map.
	 */
	private static long _cached_image_mem_maxsize, _cached_image_mem_size;
	/**
	 * Only pause() and resume() change this. The monitor only tests for PAUSE, so the initial
	 * UNKOWN state schedules like PLAYING.
	 */
	final static private int PLAY_STATUS_UNKOWN=0, PLAY_STATUS_PLAYING=1, PLAY_STATUS_PAUSE=2;
	
	/**
	 * MSG_BEGIN..MSG_END is the range cleanPendingMSG purges. MSG_LIVE_CHECK and MSG_DOG_FEED lie
	 * outside it, so a reset or layout switch never drops a liveness or watchdog message.
	 */
	final static private int MSG_BEGIN=1;
	final static private int MSG_UPDATE_LAYOUT=1;
	final static private int MSG_PLAY_NEXT=2;
	final static private int MSG_FRAME_START=3;
	final static private int MSG_CLEAN_DEAD_VIEWS=4;
	final static private int MSG_HIDE_DEAD_VIEWS=5;
	final static private int MSG_FIX_VOD_DURATION=6;
	final static private int MSG_HIDE_DETAILS_VIEW=7;
	final static private int MSG_END=8;
	final static private int MSG_LIVE_CHECK=1000;
	final static private int MSG_DOG_FEED=1001;
	private int _play_status=PLAY_STATUS_UNKOWN;
		
	private String _player_name="";
	
	/**
	 * One AdsLayout per layout of _currentSchedule, where the array index equals the layout index.
	 * It is swapped under _lock in loadAllLayout and nulled in reset.
	 */
	private AdsLayout[] _frames=null;
	
	/**
	 * Maps a URL to a decoded Bitmap and is static, so every AdsPlayer instance reads and fills
	 * the same map. Readers copy the reference first, so a concurrent reset leaves them with
	 * either the old map or null.
	 */
	protected static Map _cachedImg;
	/**
	 * -1 means no frame. _pending_frame_idx is written by the monitor thread or by clickShowFrame,
	 * and is applied to the other three only in updateLayoutUI on the UI thread.
	 */
	private int _frame_idx=-1, _frame_prev=-1, _frame_next=-1, _pending_frame_idx=-1;
	private PlayProgram _programe=new PlayProgram();
	/**
	 * _pendingSchedule is what the clock says should play, and _currentSchedule is the schedule
	 * whose layouts are loaded in _frames. updateLayoutUI compares the two by reference to detect
	 * a schedule switch.
	 */
	private PlaySchedule _currentSchedule=null, _pendingSchedule=null;
	/**
	 * Identifies the loaded program. null (at start or after reset) makes any updateData call
	 * reload.
	 */
	private String _schedule_md5=null;
	private String _dataDir=null;
	/**
	 * Children waiting for the two-step hide-then-remove. delayRemoveMyView fills this list and
	 * cleanDeadViews drains it.
	 */
	private ArrayList<View> _oldViews=null;
	/**
	 * Keyed by the item number passed as no, not by catalog id, so two requests with the same
	 * number get the same view.
	 */
	private HashMap<Integer, MyViewIntf> _cachedView=null;
	/**
	 * Guards _frames, _schedule_md5, _dataDir and _oldViews. The monitor thread also holds it for
	 * a whole loop pass, so UI-thread code that locks it waits for that pass to finish.
	 */
	private Lock _lock=new ReentrantLock();
	private AsyncLoad _monitor=null;
	private boolean _exit=false;
	/**
	 * A self reference that exitPlayer clears. After that, fixVodDuration does nothing.
	 */
	private AdsPlayer _adsPlayer=null;
	private long _switch_layout_time_begin=0;
	/**
	 * Refreshed on the UI thread each time MSG_LIVE_CHECK is handled. Starting it at construction
	 * gives a new player 90 s before the monitor's reboot check can fire.
	 */
	private long _last_ui_event_time=SystemClock.elapsedRealtime();
	/**
	 * Written under _lock by the thread that calls updateData or reset, and read without the lock
	 * by the monitor through dataIsReady.
	 */
	private volatile boolean _dataReady=false;
	private MainActivity _activity=null;
	/**
	 * _schedule_time_start is stamped by setDataReady(true). pause() stamps
	 * _schedule_time_pause_start, and resume() adds the elapsed pause to
	 * _schedule_time_pause_total.
	 */
	private long _schedule_time_start=0, _schedule_time_pause_start=0, _schedule_time_pause_total=0;

	/**
	 * While _touch_mode is not NONE, the monitor skips clock-driven switching. _touch_time_start
	 * holds the elapsedRealtime deadline at which that override ends.
	 */
	private int _touch_mode=TOUCH_MODE_NONE, _player_index=0;
	private final static int TOUCH_MODE_NONE=0, TOUCH_MODE_LAYOUT=1, TOUCH_MODE_AREA=2;
	private long _touch_time_start=0;
	

	/**
	 * init starts the monitor thread at once. Until updateData sets the data ready, that thread
	 * only sends liveness and watchdog messages and runs the reboot check.
	 */
	public AdsPlayer(Context context, int player_index, String player_name) {
		super(context);
		this._player_name=player_name;
		this._player_index=player_index;
		this._activity=MainActivity.mainActivity();
		this._adsPlayer=this;
		MyLog.d(TAG, "new- AdsPlayer, instance="+this._adsPlayer);
		this.init();
	}

	private void init() {
		// waitStart returns only after run() has begun, so the loop is alive when the constructor
		// ends.
		if(this._monitor==null) {
			this._monitor=new AsyncLoad();
			this._monitor.waitStart();
		}
		this.setBackgroundColor(0x00000000);
		this.setClickable(true);
	}

	private boolean isMainPlayer() {
		return this._player_index==0;
	}
	
	public boolean needBusStatitonReminder() {
		return this._programe.busStatitonReminderIsEnable();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// When the activity runs with a transparent background, the canvas is cleared to fully
		// transparent pixels so content behind the player shows through.
		if(MainActivity._transparent_bk)
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Callable from any thread. The work is posted to the handler, so the program and current
	 * frame are changed only on the handler's thread.
	 */
	public void fixVodDuration(String content_id, long duration_ms) {
		if(this._adsPlayer!=null)
			this._adsPlayer.postFixVodDuration(content_id, duration_ms);
	}
	
	public void showNotifyMsg(String msg, boolean bAlert) {
		AdsFrameGroup fg=AdsFrameGroup.main();
		if(fg!=null)
			fg.showNotifyMsg(msg, bAlert);
	}
	
	private void postFixVodDuration(String content_id, long duration_ms) {
		// The duration travels in arg1 as an int. Values above Integer.MAX_VALUE ms (about 24.8
		// days) wrap, and the handler reads back the wrapped value.
		Message msg=this.handler.obtainMessage(MSG_FIX_VOD_DURATION, (int)duration_ms, 0, content_id);
		msg.sendToTarget();
	}
	
	/**
	 * Detaches the shared map, then recycles and removes every bitmap. The size counters are left
	 * untouched until cacheOnePicture next recreates the map.
	 */
	private static void resetPictureCache() {
		Map cached_img=AdsPlayer._cachedImg;
		AdsPlayer._cachedImg=null;//先置null，否则多线程会crash
		if(cached_img!=null){
			Iterator iter = cached_img.entrySet().iterator();
			while (cached_img!=null && iter.hasNext()) {
			    Map.Entry entry = (Map.Entry) iter.next();
			    Bitmap val = (Bitmap)entry.getValue();
			    val.recycle();
			}
			cached_img.clear();
		}
	}
	private void resetAllCacheResource() {
		resetViewFromCache();
		// The picture cache is shared by every player, so only the main one recycles it.
		if(isMainPlayer())
			resetPictureCache();
	}
	
	private void resetViewFromCache() {
		HashMap<Integer, MyViewIntf> cached_view=this._cachedView;
		this._cachedView=null;//先置null，否则多线程会crash
		if(cached_view!=null){
		  for (Map.Entry<Integer, MyViewIntf> viewEntry: cached_view.entrySet()) {
			    MyViewIntf cached_view_obj = viewEntry.getValue();
			    cached_view_obj.destroy();
			}
		  cached_view.clear();
		}
	}
	
	/**
	 * A cache hit is returned whatever maxwidth and maxheight are requested, so a cached picture
	 * keeps the size of its first decode. On a miss it decodes and, if cached_it is set, offers
	 * the result to cacheOnePicture. A null decode then only makes sure the map exists.
	 */
	public static Bitmap loadImageFromCache(String url, int maxwidth, 
			int maxheight, boolean cached_it) {
		Bitmap bmp=null;
		Map cached_img=AdsPlayer._cachedImg;
		if(cached_img!=null && url!=null)
			bmp=(Bitmap) cached_img.get(url);
		if(bmp==null){
			bmp=AdsPlayer.decodePicture(url, maxwidth, maxheight);
			if(cached_it)
				AdsPlayer.cacheOnePicture(url, bmp);//cache bitmap
		}
		return bmp;
	}
	/**
	 * Never decodes. It returns null on a miss, for a null URL, or while the cache is detached.
	 */
	public static Bitmap getImageFromCache(String url) {
		Bitmap bmp=null;
		Map cached_img=AdsPlayer._cachedImg;
		if(cached_img!=null && url!=null)
	  		bmp=(Bitmap) cached_img.get(url);
		return bmp;
	}

	/**
	 * A cached view is returned after being re-pointed to the caller's load callback. Otherwise a
	 * view is built from the catalog id when need_new is set and stored under the number. An
	 * unknown catalog id yields null and caches nothing.
	 */
	public MyViewIntf getViewFromCache(int catalog_id, int no, AdItemLoadCallback load, 
			boolean need_new) {
		MyViewIntf view=null;
		if(this._cachedView==null)
			this._cachedView=new HashMap<Integer, MyViewIntf>();
		Integer map_id=Integer.valueOf(no);
		view=this._cachedView.get(map_id);
		if(view!=null) {
			view.fixAdItemLoadCallback(load);
			return view;
		}

		if(!need_new)
			return null;
		
		//catalog id of the ad item decides the view type
		switch(catalog_id){
		case AdItem.type_flight:
			view=new MyFlightView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_weather:
			view=new MyWeatherView(this._adsPlayer.getContext(), load, MainActivity._enable_overlay);
			break;
		case AdItem.type_devinfo:
			view=new MyDeviceView(this._adsPlayer.getContext(), load, MainActivity._enable_overlay);
			break;
		case AdItem.type_elevator:
			view=new MyFloorView(this._adsPlayer.getContext(), load, MainActivity._enable_overlay);
			break;
		case AdItem.type_image:
			view=new MyImageView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_video:
			view=new MyVideoView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_flash:
			view=new MySwfView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_pdf:
			view=new MyPdfView(this._adsPlayer.getContext(), load);
			break;
		// The last constructor flag is true for the web and offline-web types and false for an
		// HTML file.
		case AdItem.type_web:
			view=new MyWebView(this._adsPlayer.getContext(), load, true);
			break;
		case AdItem.type_offlineweb:
			view=new MyWebView(this._adsPlayer.getContext(), load, true);
			break;
		case AdItem.type_htmlfile:
			view=new MyWebView(this._adsPlayer.getContext(), load, false);
			break;		
		case AdItem.type_datetime:
			view=new MyDateTimeView(this._adsPlayer.getContext(), load, MainActivity._enable_overlay);
			break;
		case AdItem.type_text:
		case AdItem.type_multitext:
			view=new MyMultiTextView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_marquee:
			view=new MyScrollTextView(this._adsPlayer.getContext(), load, MainActivity._enable_overlay);
			break;
		case AdItem.type_live:
			view=new MyLiveView(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_apk:
			view=new MyApkCall(this._adsPlayer.getContext(), load);
			break;
		case AdItem.type_conference:
			view=new MyConferenceView(this._adsPlayer.getContext(), load);
			break;
		}
		if(view!=null) {
			this._cachedView.put(map_id, view);
		}
		return view;
	}

	/**
	 * Acts only when the view is the topmost child: it raises the child just below it, leaving the
	 * view second from the top. Example: with children [A,B,C] and view C, idx=2 and size=3, so
	 * B.bringToFront gives [A,C,B]. At idx 0 or 1 it only logs.
	 */
	public void bringChildToBack(View view) {
		int idx=indexOfChild(view);
		int size=getChildCount();
		if(idx>=0 && idx+1==size) {//only process top view
			if(idx>1)
				getChildAt(idx-1).bringToFront();
			else
				MyLog.d(TAG, "Only one view, can not to back-view");
		}
	}
	
	//return next layout index, according to the order by layout dir
  private int getLayoutByOrder(PlaySchedule sch, int idx) {
		// Example with 3 layouts: idx 2 becomes 3 and wraps to 0, while idx -1 becomes 0. A null
		// schedule gives nLayout 0, so the result is always 0.
		int nLayout=0;
		++idx;//always move to next layout
		nLayout=(sch!=null)?sch.getLayoutCount():0;
		idx=(idx>0)?idx:0;//not less zero
		idx=(idx>=nLayout)?0:idx;//circle
		return idx;
	}
  
  /**
   * Returns 0, the first layout, when there is no schedule.
   */
  private int getLayoutbyUTC_ms(PlaySchedule sch, long utc_ms) {
	  return (sch!=null)?sch.getLayoutByUTC_ms(utc_ms):0;
  }
  
//verify the schedule, to see if it is playing
private boolean isNewestSchedule(String md5) {
	// The compare ignores case. Unlike needReloadSchedule, md5 is dereferenced without a null
	// check whenever an md5 is stored.
	if(this._schedule_md5!=null && md5.compareToIgnoreCase(this._schedule_md5)==0) {
		MyLog.d(TAG, "current schedule is newest, so need not reload!");
		return false;
	}
	return true;
}

//verify the schedule, to see if it is playing
private boolean needReloadSchedule(String md5) {
	// A null incoming md5 or no stored md5 (as after reset) always means reload. Only an equal
	// md5, ignoring case, skips it.
	if(this._schedule_md5!=null && md5!=null && md5.compareToIgnoreCase(this._schedule_md5)==0) {
		MyLog.d("frame debug", "current schedule is playing, so doesn't reload!");
		return false;
	}
	return true;
}

public int getFrameCount() {
	return (this._frames==null)?0:this._frames.length;
}

/**
 * The index is read into a local once so the bounds test and the array access use the same value.
 * It returns null when nothing is loaded or the index is -1, as just after updateData.
 */
public AdsLayout getCurrentFrame() {
	int cur_idx=this._frame_idx;
	if(this._frames==null||cur_idx>=this._frames.length||cur_idx<0)
		return null;
	return this._frames[cur_idx];
}

public AdsLayout getPrevFrame() {
	int prev_idx=this._frame_prev;
	if(this._frames==null||prev_idx>=this._frames.length||prev_idx<0)
		return null;
	return this._frames[prev_idx];
}

public AdsLayout getNextFrame() {
	int next_idx=this._frame_next;
	if(this._frames==null||next_idx>=this._frames.length||next_idx<0)
		return null;
	return this._frames[next_idx];
}

/**
 * A linear scan by content id; the first match wins, and a null id returns null without scanning.
 */
private AdsLayout findFrame(String id) {
	int i, n;
	n=(this._frames!=null)?this._frames.length:0;
	for(i=0; i<n&&id!=null; ++i) {
		AdsLayout l=this._frames[i];
		if(id.equals(l.getContentId()))
			return l;
	}
	return null;
}

/**
 * Without an md5 the raw directory is loaded with reload_rawdir, otherwise with reload. md5 and
 * directory are stored together under the lock only on success, so a failed load leaves the
 * previous values.
 */
public boolean reloadPrograme(String md5, String week_rawdir) {
	boolean bOK=false;
  if(md5==null){
  	//no md5, just using rawdir
		bOK=this._programe.reload_rawdir(week_rawdir);
	}
  else {
  	bOK=this._programe.reload(week_rawdir);
  }

	if(bOK) {
		this._lock.lock();
		this._schedule_md5=md5;//after reload, set it, effective
		this._dataDir=week_rawdir;
		this._lock.unlock();
	}
	return bOK;	
}

// load we played layout(1个时间点的集合) to frames
public boolean loadAllLayout(PlaySchedule sch, String week_dir) {
	int nFrame, i;
	boolean result=false;
	long duration_ms=0;
	long sch_play_at_ms=0;
	AdsLayout[] frames=null;
	nFrame=0;
	if(sch!=null) {
		nFrame=sch.getLayoutCount();
		duration_ms=sch.getDuration_ms();
	}
	// An empty or null schedule returns false and leaves _frames as it was.
	if(nFrame==0)
		return result;
	frames=new AdsLayout[nFrame];//all layout of AdsLayout
	// sch is non-null here because nFrame can only be above 0 when a schedule exists.
	sch_play_at_ms=sch.getPlayAt_ms();

	long total_duration_ms=0;
	for(i=0; i<nFrame; ++i) {
		PlayLayout layout=sch.getLayout(i);//layout of one playschedule
		if(layout==null)
			break;
		AdsLayout frame=new AdsLayout(getContext(), i, week_dir, sch_play_at_ms, this._adsPlayer);
		result=frame.loadLayout(layout);//create and load layout
		if(!result)
			break;
		long frame_duration_ms=layout.getDuration_ms();
		// Negative layout durations count as 0. Example: layouts of 10000, 20000 and -1 ms sum to
		// 30000. If the schedule claims 35000, fixDuration is called.
		if(frame_duration_ms<=0)
			frame_duration_ms=0;
		total_duration_ms+=frame_duration_ms;
		frames[i]=frame;
	}
	
	//sometime, the duration total is not right, fix it
	if(result) {
		if(total_duration_ms!=duration_ms) {
			sch.fixDuration();
			long now=sch.getDuration_ms();
			MyLog.d(TAG, "Schedule duration, fixed, from "+duration_ms+"to "+now+"(should="+total_duration_ms+")");
		}
	}
	
	if(!result)//failed,recycle it
		frames=null;
	this._lock.lock();
	this._frames=frames;
	this._lock.unlock();
	return result;
}

/**
 * Setting ready restarts the schedule clock and clears any pause bookkeeping, so pause time from
 * an earlier program is not carried over.
 */
private void setDataReady(boolean b) {
	this._lock.lock();
	if(b){//when all ready, record it now
		this._schedule_time_start=SystemClock.elapsedRealtime();
		this._schedule_time_pause_total=0;
		this._schedule_time_pause_start=0;//clear
	}
	this._dataReady=b;
	this._lock.unlock();
	MyLog.d(TAG, "set data ready to " + (this._dataReady?"true":"false") + ", time=" + System.currentTimeMillis());
}

/**
 * Returns true only when a reload was needed and succeeded. When the md5 is unchanged it returns
 * false but still reports the playlist version, and a failed reload leaves the player reset and
 * not ready.
 */
public boolean updateData(String md5, String schedule_dir) {
	boolean bReload=false;
	boolean bUpdateOK=false;
	MyLog.d(TAG, "updateData new is "+(md5!=null?md5:"null")+", old is "+
			(this._schedule_md5!=null?this._schedule_md5:"null"));
	bReload=this.needReloadSchedule(md5);
	if(bReload) {
		String msg=this.getResources().getString(R.string.ad_is_reload);
		this.showNotifyMsg(msg, false);
	}else {
		String msg=this.getResources().getString(R.string.ad_is_newest);
		MyLog.d(TAG, "schedule is newest!!!");
		this.showNotifyMsg(msg, false);
	}

	if(bReload){
		//destroy the old resource, first reset them
		this.reset();//will delay remove all layout, so not draw new
		
		//初始化resource池，加载新schedule
    boolean bOK=this.reloadPrograme(md5, schedule_dir);//all schedule info
    if(bOK) {
    	//destroy the last hsk;
    	if(DeviceInfo.getFactory()==DeviceInfo.Factory.HSK){
    		hskDataManage.destroyLastHsk();
    		new hskDataManage(schedule_dir+"/imyad/files", 
						10, null).check();
    	}
    	this._lock.lock();
	    this._frame_idx=-1;//at event thread ,will reload it
	    this._lock.unlock();
	    
      String msg=this.getResources().getString(R.string.ad_reload_ok);
      this.showNotifyMsg(msg, false);
      
    	// Marked ready only after the program and _frame_idx are set, so the monitor's next pass
    	// starts clock-driven switching against complete data.
    	this.setDataReady(true);
    	MyLog.d(TAG, "reload programe ok, and data is ready, this="+this+",group="+this._adsPlayer);
    	bUpdateOK=true;
    	
		  WsNet net=WsNet.myWsNet();
		  if(this.isMainPlayer()&&net!=null) {
		  	String playlist_id=this._programe.getPlaylistId();
		  	String playlist_tag=this._programe.getPlaylistTag();
		    net.reportPlaylistVer(playlist_id, playlist_tag);
		    MyLog.d(TAG, "report playlist to server, id="+playlist_id+",tag="+playlist_tag);
		  }
		}
		else {
			String msg=this.getResources().getString(R.string.ad_content_wrong);
		  MyLog.d(TAG, "reload programe failed, content is wrong");
	    this.showNotifyMsg(msg, true);
		}
	}
	else {
		WsNet net=WsNet.myWsNet();
		if(this.isMainPlayer()&&net!=null) {
			String playlist_id=this._programe.getPlaylistId();
  		String playlist_tag=this._programe.getPlaylistTag();
		  net.reportPlaylistVer(playlist_id, playlist_tag);
		  MyLog.d(TAG, "report playlist to server,newest, id="+playlist_id+",tag="+playlist_tag);
		}
	}
	
	return bUpdateOK;
}

//find layout, playat_ms=getUTC_ms()
public boolean needSwitchLayoutByUTC_ms() {
	boolean bSwitchPlayer=false;
	long utc_ms=this.getTimestamp();
	PlaySchedule sch=this._programe.getCurrentSchedule_utc(utc_ms);//找到当前时刻的UTC,前后2段schedule的边界
	int idx=this.getLayoutbyUTC_ms(sch, utc_ms);//找到当前时刻播放的UTC
	// A negative layout index from the schedule never posts an update.
	if(idx>=0&&sch!=null&&
			(sch!=this._pendingSchedule||idx!=this._pending_frame_idx)){//播放的UTC有变化,或时间点schedule已经切换了
		this._pending_frame_idx=idx;
		if(sch!=this._pendingSchedule) {//schedule 也需要变更
			this._pendingSchedule=sch;
		}
		MyLog.d(TAG, "Detect need switch layout by UTC, prev="+this._frame_prev+
				",current="+this._frame_idx+",next="+this._frame_next+
				",pending_idx="+this._pending_frame_idx+",schedule="+sch.getPlayAt_ms());
		this.handler.obtainMessage(MSG_UPDATE_LAYOUT).sendToTarget();
		bSwitchPlayer=true;
	}//build update layout msg, notify main thread to change frame
	else if(sch==null&&sch!=this._pendingSchedule) {//no schedule for now, clear the pending one
		this._pendingSchedule=null;
		this._pending_frame_idx=-1;
		this.handler.obtainMessage(MSG_UPDATE_LAYOUT).sendToTarget();
		bSwitchPlayer=true;
	}
	return bSwitchPlayer;
}

/**
 * Called when a frame becomes visible. The main player also posts message 28 to the activity's
 * main handler.
 */
public void frameShowed(AdsLayout frame) {//ajust the layer
	frame.show(true);
  if(this.isMainPlayer()&&this._activity!=null) {
  	this._activity.getMainHandler().obtainMessage(28).sendToTarget();
  }
}

/**
 * The clean runs 50 ms after posting, giving the hide step time to take effect before views are
 * removed.
 */
protected void asyncCleanDeadViews() {// step 2, second hide it, then destroy it now
	Message msg=this.handler.obtainMessage(MSG_CLEAN_DEAD_VIEWS);
	this.handler.sendMessageDelayed(msg, 50);
}

/**
 * The MSG_HIDE_DEAD_VIEWS handler chains asyncCleanDeadViews, so hiding always precedes removal by
 * at least 50 ms.
 */
public void asyncHideDeadViews() {// step 1, first hide old dead view
	Message msg=this.handler.obtainMessage(MSG_HIDE_DEAD_VIEWS);
	this.handler.sendMessageDelayed(msg, 50);
}

/**
 * The views stay in the list for cleanDeadViews. A null entry stops the pass, leaving later
 * entries visible.
 */
private void hideDeadViews() {
	this._lock.lock();
	ArrayList<View> dead_views=this._oldViews;
	int i=0;
	while(dead_views!=null&&i!=dead_views.size()) {
		View oldview=dead_views.get(i);
		if(oldview==null)
			break;//invalide
		if(oldview instanceof AdsLayout) {
			((AdsLayout)oldview).hideMyView();
		}
		oldview.setVisibility(View.INVISIBLE);
		++i;
	}
	this._lock.unlock();
}

//clean old views
private void cleanDeadViews() {
	this._lock.lock();
	ArrayList<View> dead_views=this._oldViews;
	// The list is detached first, so views queued later go to a new list and wait for the next
	// clean.
	this._oldViews=null;
	int i=0;
	while(dead_views!=null&&i!=dead_views.size()) {
		View oldview=dead_views.get(i);
		if(oldview==null)
			break;//invalide
		if(oldview instanceof AdsLayout) {
			((AdsLayout)oldview).cleanMyView();
		}
		this.safeRemoveView(oldview);
		++i;
	}
	this._lock.unlock();
}

   private void cacheView_no_used() {
	    int i=0, n=(this._frames!=null)?this._frames.length:0;
	    for(i=0; i<n; ++i){
	      AdsLayout ll=this._frames[i];
	        ll.cacheView_no_used();
	    }
  }
   
  /**
   * First a bounds-only pass picks the sample size, then a real decode runs. Example: a 4000x3000
   * image with max 1920x1080 gives height ratio round(2.78)=3 and width ratio round(2.08)=2. The
   * sample size is 2, so the decode is 2000x1500, and the final step stretches that to exactly
   * 1920x1080.
   */
  static Bitmap decodePicture(String url, int maxwidth, int maxheight) {
    Bitmap bmp=null;
	  if (url != null) {
	  		//read image only and get the width and height without apply inputstream
	      BitmapFactory.Options options = new BitmapFactory.Options();
	      options.inSampleSize=1;
	      // A zero max on either side skips the bounds pass and decodes at full size.
	      if(maxwidth!=0&&maxheight!=0) {
	      options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(url, options);
	        int w=options.outWidth;
	        int h=options.outHeight;
	        int sample_size=1;
	        if (h > maxheight || w > maxwidth) {
	        	int heightRatio = Math.round((float) h / (float) maxheight);
	        	int widthRatio = Math.round((float) w / (float) maxwidth);
	          // Choose the smallest ratio as inSampleSize value, this will guarantee
	          // a final image with both dimensions larger than or equal to the
	          // requested height and width.
	        	sample_size = heightRatio < widthRatio ? heightRatio : widthRatio;
	        }
          options.inSampleSize = sample_size;
	      }
	
	      options.inJustDecodeBounds = false;
	      bmp=BitmapFactory.decodeFile(url, options);
	      //a missing local file is not tried any further
	      boolean bMissing=(url!=null&&url.charAt(0)=='/'&&!(new File(url).exists()));
	      
	      // The ImageMagick fallback runs only when the platform decoder failed and the path is
	      // not an absolute path to a missing file.
	      if(bmp==null&&!bMissing){
		      try{
		    	  ImageInfo imgInfo=new ImageInfo(url);
			      MagickImage img=new MagickImage(imgInfo);
			      int colorspace=img.getColorspace();
			      int width=img.getWidth(), height=img.getHeight();
			      MyLog.d(TAG, "Found New Colorspace="+colorspace+", but only support cmyk(=12), path="+url);
			      // Scales only when the requested area is positive and smaller than the image
			      // area, and then straight to the max width and height.
			      if(maxwidth*maxheight>0 && (maxwidth*maxheight)<(width*height))
			    	  img=img.scaleImage(maxwidth, maxheight);
			      if(colorspace==12){//cmyk
			    	  if(img.transformRgbImage(colorspace)){
			    		  bmp=MagickBitmap.ToBitmap(img);
			    	  }
			      }
			      MyLog.d(TAG, "Decode Colorspace="+colorspace+", "+(bmp==null?"failed":"success"));
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
	      }
	      
	      // createScaledBitmap stretches to exactly maxwidth x maxheight without keeping the
	      // aspect ratio. Zero or negative limits skip this step.
	      if(!bMissing && bmp!=null && maxwidth>0 &&maxheight>0){//if out of memory, need to scale it
	    	  int w=bmp.getWidth(), h=bmp.getHeight();
	    	  if(w>maxwidth || h >maxheight) {
	    		  Bitmap bmp2=Bitmap.createScaledBitmap(bmp, maxwidth, maxheight, true);
	    		  if(bmp2!=null)
	    			  bmp=bmp2;
	    	  }
	      }
	  }
	  return bmp;
 }
 
  /**
   * Differs from decodePicture in two ways: it has no missing-file check, and it does no final
   * rescale, so the result may still exceed the limits after subsampling.
   */
  static Bitmap decodePicture_old(String url, int maxwidth, int maxheight) {
    Bitmap bmp=null;
	  if (url != null) {
	      BitmapFactory.Options options = new BitmapFactory.Options();
	      if(maxwidth!=0&&maxheight!=0) {
	      //read image only and get the width and height without apply inputstream
	      options.inJustDecodeBounds = true;
	      BitmapFactory.decodeFile(url, options);
	      int w=options.outWidth;
	      int h=options.outHeight;
	      int sample_size=1;
	      if (h > maxheight || w > maxwidth) {
	          final int heightRatio = Math.round((float) h / (float) maxheight);
	          final int widthRatio = Math.round((float) w / (float) maxwidth);
	          
	          // Choose the smallest ratio as inSampleSize value, this will guarantee
	          // a final image with both dimensions larger than or equal to the
	          // requested height and width.
	          sample_size = heightRatio < widthRatio ? heightRatio : widthRatio;
	      }
          options.inSampleSize = sample_size;
	      }
	
	      options.inJustDecodeBounds = false;
	      bmp=BitmapFactory.decodeFile(url, options);
	      
	      if(bmp==null){
		      try{
		    	  ImageInfo imgInfo=new ImageInfo(url);
			      MagickImage img=new MagickImage(imgInfo);
			      int colorspace=img.getColorspace();
			      int width=img.getWidth(), height=img.getHeight();
			      MyLog.d(TAG, "Found New Colorspace="+colorspace+", but only support cmyk(=12), path="+url);
			      if(maxwidth*maxheight>0 && (maxwidth*maxheight)<(width*height))
			    	  img=img.scaleImage(maxwidth, maxheight);
			      if(colorspace==12){//cmyk
			    	  if(img.transformRgbImage(colorspace)){
			    		  bmp=MagickBitmap.ToBitmap(img);
			    	  }
			      }
			      MyLog.d(TAG, "Decode Colorspace="+colorspace+", "+(bmp==null?"failed":"success"));
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
	      }
	  }
	  return bmp;
 }
  
  /**
   * Returns whether the bitmap was stored. Once the byte limit is reached, new pictures are simply
   * not cached; nothing is evicted. Storing the same URL again replaces the map entry, but the
   * byte counter still grows.
   */
  public static boolean cacheOnePicture(String url, Bitmap bmp) {
	  if(AdsPlayer._cachedImg==null){
		  AdsPlayer._cached_image_mem_size=0;
		  AdsPlayer._cached_image_mem_maxsize=0;
		  AdsPlayer._cachedImg=new HashMap();
	  }
	  boolean saved=false;
	  if(bmp!=null&&MainActivity._enable_image_cache ) {
		  int w=bmp.getWidth();
		  int h=bmp.getHeight();
		  int mem_len=w*h*4;
		  if(AdsPlayer._cached_image_mem_maxsize==0) {
		  	long heapsize=0;
		  	long heapmax=0;
		    // The heap properties are read only in deep-optimize mode. Otherwise both stay 0 and
		    // the 64 MB default applies.
		    if(MainActivity._optimize_deeply){
		      heapsize=MyRoot.getProp_int("dalvik.vm.heapsize");
		      heapmax=MyRoot.getProp_int("dalvik.vm.heapgrowthlimit");
		    }
		    long cache_size=heapsize;
		    if(cache_size<heapmax)
		  	  cache_size=heapmax;
		    // Half of the larger heap value, taken as megabytes. Example: heapsize 256 and growth
		    // limit 192 give 128 MB, or 134217728 bytes, which holds about 16 bitmaps of 1920x1080
		    // at 8294400 bytes each.
		    cache_size/=2;
		    if(cache_size<=0)
		    	cache_size=64;//default cache image is 64M
		   AdsPlayer._cached_image_mem_maxsize=cache_size*1024*1024;
           MyLog.d(TAG, "Set image cache maxsize = "+(AdsPlayer._cached_image_mem_maxsize/1024/1024)+"M, heapsize="+(heapsize)+"M, growthsize="+heapmax+"M");
		  }

		  if((AdsPlayer._cached_image_mem_size+mem_len)<=AdsPlayer._cached_image_mem_maxsize){
		      AdsPlayer._cachedImg.put(url, bmp);
		      AdsPlayer._cached_image_mem_size+=mem_len;
          MyLog.d(TAG, "Cache Image ok, count="+AdsPlayer._cachedImg.size()+",memsize="+(AdsPlayer._cached_image_mem_size/1024/1024)+"M, url="+url);
		      saved=true;
		  }
	  }

	  return saved;
  }
  
  private void cachePicture() {
	    int i=0, n=(this._frames!=null)?this._frames.length:0;
	    for(i=0; i<n; ++i){
	      AdsLayout ll=this._frames[i];
	        ll.cachePicture();
	    }
  }
  
  /**
   * Takes no lock itself. cleanDeadViews already holds _lock when it calls this.
   */
  public void safeRemoveView(View v) {
  	  this.removeView(v);
  }
  
  /**
   * New views go in at index 0, beneath existing children, so the outgoing layout stays on top
   * until it is removed. A view that is already a child is taken off the dead list so the pending
   * clean does not remove it.
   */
  public void safeAddView(View v) {//lock it
	  this._lock.lock();
	  int i, n;
	  n=this.getChildCount();
	  boolean bAdded=false;
	  for(i=0; i<n;++i){
		  View v2=this.getChildAt(i);
		  if(v2==v) {
			  bAdded=true;
			  break;
		  }
	  }
	  if(!bAdded){
	      this.addView(v, 0);//new view put at the back
	  }
	  
	  //remove from dead list if existed
	  for(i=0; i!=(this._oldViews!=null?this._oldViews.size():0) && bAdded; ++i) {
		  View v2=this._oldViews.get(i);
		  if(v2==v) {
			  this._oldViews.remove(i);
			  break;
		  }
	  }
	  this._lock.unlock();
  }

  public int get_play_status() {
    return this._play_status;
  }
  
  /**
   * While paused, the monitor neither switches layouts nor checks fragments.
   */
  public void pause() {
	  this._play_status=PLAY_STATUS_PAUSE;
	  this._schedule_time_pause_start=SystemClock.elapsedRealtime();
	  
	  //trigger the pause event
	  AdsLayout ll=this.getCurrentFrame();
	  if(ll!=null)
	    ll.pause();
  }

  /**
   * Example: paused at 100000 ms and resumed at 130000 ms adds 30000 to the pause total. Calling
   * resume without a prior pause adds nothing, since pause_start is 0.
   */
  public void resume() {
		//trigger the resume event
	  AdsLayout ll=this.getCurrentFrame();
	  if(ll!=null)
	    ll.resume();

	long now=SystemClock.elapsedRealtime();
	if(this._schedule_time_pause_start>0)
	    this._schedule_time_pause_total+=(now-this._schedule_time_pause_start);
	this._schedule_time_pause_start=0;
	  this._play_status=PLAY_STATUS_PLAYING;
  }
  
  /**
   * Every current child is appended, and the loop ends when getChildAt returns null past the last
   * index. Calling it twice before a clean appends the same children again.
   */
  public void delayRemoveMyView() {// 1. delay destory old my_view
	  if(this._oldViews==null)
		  this._oldViews=new ArrayList<View>();
	  // all subview, delay remove
	  for(int i=0;;++i){
		  View v=this.getChildAt(i);
		  if(v==null)
			  break;
		  this._oldViews.add(v);
	  }
  }
  
  /**
   * Purges every queued message from MSG_UPDATE_LAYOUT to MSG_END, including pending play-next,
   * frame-start and dead-view messages.
   */
  private void cleanPendingMSG() {
	  int i;
	  for(i=MSG_BEGIN; i<=MSG_END; ++i)
		  this.handler.removeMessages(i);  
  }
  
  /**
   * Marks data not ready first, so the monitor stops posting switches, then purges queued
   * messages. The children are queued and the clean is posted after the purge, so that clean
   * survives it. The frames are reset and dropped, and the md5 is cleared so the next updateData
   * always reloads.
   */
  public void reset() {
    MyLog.d(TAG, "reset resource now, group="+this._adsPlayer);
	boolean clear_cache=true;
    this.setDataReady(false);
    
			this.cleanPendingMSG();
			this.delayRemoveMyView();//make all children remove first
			this.asyncCleanDeadViews();//and later clean it
			int i=0;
			while(this._frames!=null&&i<this._frames.length) {
				this._frames[i].reset();
				++i;
			}
			this._lock.lock();
			this._frames=null;
			this._schedule_md5=null;
      this._dataDir=null;
      this._lock.unlock();
      if(clear_cache) 
      	this.resetAllCacheResource();
      MyLog.d(TAG, "reset resource end");
    }
	
  /**
   * Frames call this to advance; order_no rides in arg1 and framePlayNext runs on the handler's
   * thread.
   */
  public void frameNextPrograme(AdsLayout frame, int order_no) {
    Message msg=this.handler.obtainMessage(MSG_PLAY_NEXT, order_no, 0, frame);
    //notify we next play new program
    this.handler.sendMessage(msg);
  }
  
@Override
public boolean onTouchEvent(MotionEvent motion) {
	return super.onTouchEvent(motion);
}

  /**
   * Touch override for 30 s, during which the monitor neither switches layouts nor checks
   * fragments. A way other than 1 or 2 still starts the override.
   */
  public void areaSlideItem(AdsArea area, int way) {
	  this._touch_time_start=SystemClock.elapsedRealtime()+30000;
	  this._touch_mode=TOUCH_MODE_AREA;
	  switch(way){
	  case 1://previous
		  area.slidePrev();
		 break;
	  case 2://next
		  area.slideNext();
		 break;
	   default:
		   break;
	  }
  }
  
  /**
   * Example: {"type":"layout","id":"L1","expired":10} shows frame L1 for 10 s, and
   * {"type":"area","id":"2|5"} shows slide 5 of area 2 for the default 30 s. Malformed JSON
   * returns false. A non-numeric area id throws NumberFormatException out of this method.
   */
  public boolean clickCall(View v, String action) {
	boolean bClickProcessed=false;
	  final String CALL_DISPLAY_LAYOUT="layout";//show the layout by id
	  final String CALL_DISPLAY_ADVIEW="area";//show one item of an area in the current layout
	  JSONObject json=null;
	  try {
		  json=new JSONObject(action);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  if(json!=null) {
		  String type=json.optString("type");
		  if(type!=null){
			  int keep_time=json.optInt("expired", 30/*sec*/);
			  if(type.equals(CALL_DISPLAY_LAYOUT)){
				  String id=json.optString("id");
				  bClickProcessed=this.clickShowFrame(id, keep_time);
			  }
			  else if(type.equals(CALL_DISPLAY_ADVIEW)) {
				  String id=json.optString("id");//<area_index>|<slide_index>
				  if(id!=null) {
					  String ids[]=id.split("\\|");
					  if(ids!=null&&ids.length==2) {
						  int area_index=Integer.valueOf(ids[0]);
						  int slide_index=Integer.valueOf(ids[1]);
						  bClickProcessed=this.clickShowArea(area_index, slide_index, keep_time);
					  }
				  }
			  }
		  }
	  }
	  
	return bClickProcessed;
  }
  
  /**
   * The override starts only if the current frame accepts the area and slide.
   */
  private boolean clickShowArea(int area_index, int slide_index, int keep_time/*sec*/) {
	  boolean bExisted=false;
	  AdsLayout frame=this.getCurrentFrame();
	  if(frame!=null) {
	    bExisted=frame.setCrrentArea(area_index, slide_index, keep_time);
	    if(bExisted) {
		  this._touch_time_start=SystemClock.elapsedRealtime()+keep_time*1000;
		  this._touch_mode=TOUCH_MODE_AREA;
	    }
	  }
	  return bExisted;
  }
  
  /**
   * Only the pending index changes, not the schedule, so updateLayoutUI treats this as a move
   * within the current schedule.
   */
  private boolean clickShowFrame(String id, int keep_time/*sec*/) {
	  boolean bExisted=false;
	  AdsLayout frame=this.findFrame(id);
	  if(frame!=null) {
		this._touch_time_start=SystemClock.elapsedRealtime()+keep_time*1000;
		this._touch_mode=TOUCH_MODE_LAYOUT;
	    bExisted=true;
		this._pending_frame_idx=frame.getIndex();
	    this.handler.obtainMessage(MSG_UPDATE_LAYOUT).sendToTarget();//will show it
	  }
	  return bExisted;
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
	return super.onKeyUp(keyCode, event);
  }
  
  /**
   * Uses server UTC whenever a WsNet instance exists, and the device clock otherwise.
   */
  public long getTimestamp() {
	 long now=0;
	 WsNet net=WsNet.myWsNet();
	 if(net!=null)
		now=net.getServerUTC_ms();//server utc time
	 else
		now=System.currentTimeMillis();
	 return now;
  }

  /**
   * Posted only after the current frame's reloadUI succeeded, so a current frame exists. The
   * time-sync offset lets the frame start part-way in, and the log reports how long the switch
   * took since _switch_layout_time_begin.
   */
  public boolean framePlayStart() {
		boolean bPlayStartOK=false;
	    AdsLayout ll=this.getCurrentFrame();
	    long now=this.getTimestamp();
	    long offset=((this._currentSchedule!=null)?this._currentSchedule.getTimeSyncOffset_ms(now):0);
	    bPlayStartOK=ll.playStart(offset);
	    
	    now=this.getTimestamp();
	    String s="Layout("+ll.getContentId()+"-"+this._frame_idx+
	    		") switch at= "+(now/1000)+"."+(now%1000)+"s,offset="+offset+"ms"+
	    		", costed "+(now-this._switch_layout_time_begin)+"ms";
	    MyLog.d(TAG, s);

	    return bPlayStartOK;
  }

  /**
   * Gets the same schedule time-sync offset as a start, so the next item lines up with the
   * schedule clock.
   */
  protected void framePlayNext(int orderno) {
	  AdsLayout ll=this.getCurrentFrame();
	  long now=this.getTimestamp();
	  long offset=((this._currentSchedule!=null)?this._currentSchedule.getTimeSyncOffset_ms(now):0);
      ll.playNext(orderno, offset);
  }

  /**
   * On the UI thread. On a schedule change it stops the previous and current frames, loads the
   * pending schedule's layouts and adopts it as current even if the load failed. It then
   * recomputes the indices, stops the previous frame, queues all children for removal, and reloads
   * the current frame's UI before starting it.
   */
  private void updateLayoutUI() {//ui thread
	    long now=0;
	    String s="";
	    boolean bSchChanged=false;
	    boolean bLoadLayoutOK=false;
	        s=this.getResources().getString(R.string.ad_layout_loading);
	  			now=this.getTimestamp();
	  			AdsLayout ll=this.getCurrentFrame();
		  	     s="Layout("+(ll!=null?ll.getContentId():"none")+"-"+this._frame_idx+
				    			  ") loading at "+(now/1000)+"."+(now%1000)+"s";
	 				MyLog.d(TAG, s);

	       bSchChanged=(this._pendingSchedule!=this._currentSchedule);
	       
	       if(bSchChanged) {
		    	AdsLayout prevl=this.getPrevFrame();
		    	AdsLayout currentl=this.getCurrentFrame();
		  	 	  if(prevl!=null)
		  	 		  prevl.stop(true);
		  	     if(currentl!=null)
		  	 	     currentl.stop(true);
	       }
	       
	       if(this._pendingSchedule!=this._currentSchedule) {
	    	   s=this.getResources().getString(R.string.ad_schedule_loading);
	    	   MyLog.d(TAG, "SWITCH SCHEDULE BEGIN,"+s);
	  		   if(!this.loadAllLayout(this._pendingSchedule, this._dataDir)) {//error
			      MyLog.d(TAG, "load schedule("+(this._pendingSchedule!=null?this._pendingSchedule.getPlayAt_ms():"null")+")'s layout, failed");
	   			   s=this.getResources().getString(R.string.ad_schedule_load_failed);
	    	   }
	    	   else{
			        MyLog.d(TAG, "load schedule("+this._pendingSchedule.getPlayAt_ms()+")'s layout, success");
	    		   s=this.getResources().getString(R.string.ad_schedule_load_ok);
	    	   }
	  			MyLog.d(TAG, "SWITCH SCHEDULE LOADING END,"+s);
	  			this.showNotifyMsg(s, false);
			   this._currentSchedule=this._pendingSchedule;
            }		    

	    // New schedule example: pending 0 gives prev -1 (no previous frame), current 0, and next
	    // 1, or 0 when there is only one frame.
	    if(bSchChanged) {//new schedule, start from the pending layout
			int order_no=this._pending_frame_idx;
			this._frame_prev=order_no-1;
			this._frame_idx=order_no;
			this._frame_next=order_no+1;
			if(this._frame_next>=this.getFrameCount())
				this._frame_next=0;
		}
	    else if(this._pendingSchedule==this._currentSchedule) {
	    	if(this._pending_frame_idx!=this._frame_idx/*pending changed*/){
				int order_no=this._pending_frame_idx;
				this._frame_prev=this._frame_idx;
				this._frame_idx=order_no;
				this._frame_next=order_no+1;
				if(this._frame_next>=this.getFrameCount())
					this._frame_next=0;
	    	}
	    }

	        this._switch_layout_time_begin=this.getTimestamp(); //begin to show view
	        AdsLayout prevLayout=this.getPrevFrame();
	        AdsLayout curLayout=this.getCurrentFrame();
	        this.getNextFrame();
	        if(prevLayout!=null)
	        	prevLayout.stop(true);
	        //add to dead list, and delay destroy
	        this._adsPlayer.delayRemoveMyView();
	        if(curLayout!=null)
	        	bLoadLayoutOK=curLayout.reloadUI();
	        
	        if(bLoadLayoutOK) {
	        	// Stale play-next and dead-view messages are purged before the start is posted, so
	        	// nothing meant for the outgoing frame runs after the new one starts.
	        	this.cleanPendingMSG();
	        	this.handler.obtainMessage(MSG_FRAME_START).sendToTarget();
	        	s=this.getResources().getString(R.string.ad_layout_load_completed); 
	        }
	        else {
	        	s=this.getResources().getString(R.string.ad_content_wrong);
	        	this.showNotifyMsg(s, true);
	        }
	        now=this.getTimestamp();
	        s="Layout("+(curLayout!=null?curLayout.getContentId():"null")+"-"+this._frame_idx+
	        		") loading completed at "+(now/1000)+"."+(now%1000)+"s"+", "+(bLoadLayoutOK?"GOOD":"FAILED");
	        MyLog.d(TAG, s);
  }

   /**
    * Sends the schedule's time-sync offset for now to the activity as message 42, from the main
    * player only.
    */
   private void savePlayOffset(long now) {
	   if(this.isMainPlayer()&&this._activity!=null){
		   long play_ms=((this._currentSchedule!=null)?this._currentSchedule.getTimeSyncOffset_ms(now):0);
		   this._activity.getMainHandler().obtainMessage(42, Long.valueOf(play_ms)).sendToTarget();
	   }
  }

  private boolean dataIsReady() {
	  return this._dataReady;
  }
  
  /**
   * Monitor thread: liveness, watchdog feeding, the reboot check and clock-driven layout switching
   * for this player.
   */
  private class AsyncLoad extends Thread{
	  private boolean _begin=false;
	  public AsyncLoad() {
	  }
	  
	  /**
	   * Spins in 10 ms sleeps until run() sets _begin.
	   */
	  public void waitStart() {
		  this.start();
		  while(!this._begin)
			  SystemClock.sleep(10);
	  }
	  
	  @Override
	  public void run() {
	    long last=0, wd_last=0;
	    long QUERY_PERIOD_SEC=10;
	    long WATCHDOG_PERIOD_SEC=5;
	    
	    long emulate_reboot_last=0;
	    boolean bEmulateReboot=false;
	    DeviceInfo.Factory factory=DeviceInfo.getFactory();
	    DeviceInfo.Platform plat=DeviceInfo.getPlatform();
	    // On HSK devices with the Allwinner A20 platform the watchdog message period grows from 5
	    // to 180 s.
	    if(factory==DeviceInfo.Factory.HSK&&plat==DeviceInfo.Platform.ALLWINNERA20) {
	    	WATCHDOG_PERIOD_SEC=180;
	    }
	    this._begin=true;
	    // Each pass holds _lock for its work and sleeps 200 ms outside it, so the other threads
	    // can take the lock between passes.
	    for(; !_exit; ) {
	    	_lock.lock();
	    	long now_s=SystemClock.elapsedRealtime()/1000;
	    	// Only one branch runs per pass: a live check after more than 10 s, otherwise a
	    	// watchdog feed after more than 5 s, otherwise the dead check and scheduling. With
	    	// passes 200 ms apart, most passes reach scheduling.
	    	if(now_s>(last+QUERY_PERIOD_SEC)) {//tell the ui thread we are alive
	    		// Once an emulated reboot is armed, liveness and feed messages stop.
	    		// _last_ui_event_time then ages past 90 s and the reboot below fires.
	    		if(!(bEmulateReboot&&MainActivity._emulate_test_reboot))
	    			handler.obtainMessage(MSG_LIVE_CHECK).sendToTarget();
	    		last=now_s;
	    	}
	    	else if(now_s>(wd_last+WATCHDOG_PERIOD_SEC)) {//feed the watchdog
	    		if(!(bEmulateReboot&&MainActivity._emulate_test_reboot))
	    			handler.obtainMessage(MSG_DOG_FEED).sendToTarget();
	    		wd_last=now_s;
	    	}
	      else{
	    	long last_s=_last_ui_event_time/1000;
	    	// Compares in seconds: if the UI thread has not handled a live check for more than 90
	    	// s, the system is rebooted.
	    	if(now_s>(last_s+90)) {
	    		String s="So long time("+90+"s) not to recv UI event, so think as dead, reboot system now!!!, tag="+true;
	            MyLog.d(TAG, s);
	            MyRoot.rebootSystem();
	    	  }
	          if(MainActivity._emulate_test_reboot){//模拟测试自动重启
	        	long emulate_now=SystemClock.elapsedRealtime()/1000;
	        	if(emulate_reboot_last==0)
	        		emulate_reboot_last=emulate_now;
	        	// Arms the emulated reboot about 5 minutes after the first pass that sees the test
	        	// flag.
	        	if((emulate_now-emulate_reboot_last)>5*60) {
	        		MyLog.d(TAG, "Because to emulate test-reboot, wait dog to reboot now!");
	        		emulate_reboot_last=emulate_now;
	        		bEmulateReboot=true;
	        	}
	          }
	    	  // Scheduling runs only with loaded data and while not paused.
	    	  if(dataIsReady()&&_play_status!=PLAY_STATUS_PAUSE) {
	    		boolean bSwitched=false;
				if(_touch_mode!=TOUCH_MODE_NONE) {
					long delta=SystemClock.elapsedRealtime()-_touch_time_start;
					// A positive delta means the deadline has passed. Clock switching resumes on
					// the next pass, since this pass does not call needSwitchLayoutByUTC_ms.
					if(delta>0){//time out, back to schedule
						_touch_mode=TOUCH_MODE_NONE;
		        	}
				}
				else {//only when no user input
					bSwitched=AdsPlayer.this.needSwitchLayoutByUTC_ms();
		        }
				// Fragment checks are skipped on a pass that just posted a switch, and during an
				// area override; a layout override still allows them.
				if(!bSwitched&&_touch_mode!=TOUCH_MODE_AREA) {
					AdsLayout ll=_adsPlayer.getCurrentFrame();
					if(ll!=null&&ll.isPlayStatus())
						ll.checkFragments();
				}
	    	  }
	       }
	    	_lock.unlock();
	    	SystemClock.sleep(200);
	      }
	  }
  }

  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * constructs the player. Every message below runs on that thread.
   */
  private Handler handler=new Handler(){
	  public void handleMessage(Message msg) {
		  switch(msg.what) {
		  case MSG_UPDATE_LAYOUT:{
			  updateLayoutUI();
		    	  break;
		  	}
		  case MSG_PLAY_NEXT:{
		    int order_no=msg.arg1;
            framePlayNext(order_no);
		    break;
		  }
		  case MSG_FRAME_START:{
		    framePlayStart();
		    break;
		  }		  
	      case MSG_CLEAN_DEAD_VIEWS:{
	        cleanDeadViews();
	        break;
	      }
		  case MSG_HIDE_DEAD_VIEWS:{
		    AdsPlayer.this.hideDeadViews();
	        AdsPlayer.this.asyncCleanDeadViews();//and later clean it
		    break;
		  }
		  // The program must accept the new duration first; only then is the current frame told.
		  case MSG_FIX_VOD_DURATION:{ 
				if(AdsPlayer.this._programe!=null){
					String content_id=(String)msg.obj;
					long duration_ms=msg.arg1;
					boolean result=AdsPlayer.this._programe.fixVodDuration(content_id, duration_ms);
					if(result) {
						AdsLayout ll=AdsPlayer.this.getCurrentFrame();
						if(ll!=null)
							ll.fixVodDuration(content_id, duration_ms);
					}
				}
				break;
			}
		  // Refreshes the timestamp the monitor's reboot check reads. The main player also posts
		  // message 20 to the activity.
		  case MSG_LIVE_CHECK: {
			  if(isMainPlayer())
				  AdsPlayer.this._activity.getMainHandler().obtainMessage(20).sendToTarget();
			  AdsPlayer.this._last_ui_event_time=SystemClock.elapsedRealtime();
			  break;
		  }
		  // The monitor posts this for every player, but only the main player feeds the watchdog.
		  case MSG_DOG_FEED:{
			  if(isMainPlayer()) {
				  MyWatchDog.feed_mywd(AdsPlayer.this._activity);
				  MyLog.d(TAG, "feedED hardware dog done, new!");
			  }
			  break;
		  }
		  }
	  }
  };

  /**
   * The monitor sees _exit within one 200 ms sleep, plus any wait for _lock, and the join gives up
   * after 2 s. Then the player is reset and its self reference cleared.
   */
  public void exitPlayer() {
	  MyLog.d(TAG, "exit player now");
	  this._exit=true;
	  if(this._monitor!=null){
		  try {
			this._monitor.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		  this._monitor=null;
	  }
	  this.reset();
	  this.destroyFloatView();
	  this._adsPlayer=null;
	  MyLog.d(TAG, "exit player end");
  }

  public void mute() {
  }

public void destroyFloatView() {
}
  
}
