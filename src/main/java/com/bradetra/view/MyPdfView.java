/*
 * Plays a PDF as a timed slideshow drawn from two bitmaps. play stores the URL and starts an
 * asynchronous load; the loader's onLoading opens the document with MuPDFCore, works out seconds
 * per page from the duration, renders the next page into the back bitmap and swaps it to the
 * front. onFinished reports the first finish to the host callback and only repaints after that. A
 * PageSwitcher thread posts a check every second, and onAsyncMsg starts the next load when the
 * clock reaches a multiple of the page interval. setXYWH must give a positive size before the
 * first render, because the bitmaps are created there; destroy ends the thread and then the
 * loader.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyPdfView extends FrameLayout implements
	AdAsyncLoadCallback, MyViewIntf{

	private static String TAG = "MyPdfView";
	private AdItemLoadCallback _viewLoadCB = null;	
	
	private String _url = null;	
	private MuPDFCore _pdf = null;
	private AdAsyncLoad _loader = null;
	/**
	 * Front bitmap drawn by onDraw; _bm1 is the back bitmap that pages are rendered into.
	 * flipImage swaps the two under _lock.
	 */
	private Bitmap _bm0 = null;
	private Bitmap _bm1 = null;
	private boolean _exit = false;
	private Paint _paint = null;
	private boolean _pause = false;
	/**
	 * Message id sent through callAsync by PageSwitcher and matched again in onAsyncMsg.
	 */
	private final int _update_page_evt_id = 10;
	private long _page_switch_time_s = -1;
	private long _page_switch_interval_s = 4;	
	private int _x = 0;
	private int _y = 0;
	private int _w = 0;
	private int _h = 0;	
	private long _duration = 0;
	private int _pdf_count = 0;
	private int _pdf_index = -1;
	/**
	 * Stays false until the first onFinished, so only the first load of each play calls the host's
	 * onLoading and onFinished.
	 */
	private boolean _pdf_view_change_mode = false;	
	private Lock _lock = new ReentrantLock();
	/**
	 * 2 after play, 1 once the document is open, 3 after a page has been rendered; PageSwitcher
	 * posts checks only at 1 or more.
	 */
	private int _status = 0;
	
	
	public MyPdfView(Context context, AdItemLoadCallback viewLoadCB) 
	{
		super(context);
		
		_viewLoadCB = viewLoadCB;		
		this.setWillNotDraw(false);
		_loader = AdAsyncLoad.newAsyncLoad(TAG, this);
		
		// The thread starts at construction and loops until destroy sets _exit.
		_switcher = new PageSwitcher();
		_switcher.start();
		
	}
	
	private void flipImage()
	{
		_lock.lock();
		Bitmap t = _bm0;
		_bm0 = _bm1;
		_bm1 = t;		
		_lock.unlock();
	}	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// The bitmap is scaled to the view's current size, whatever size it was rendered at.
		Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
		
		Bitmap bm = _bm0;
		if(bm !=null)
		{
			canvas.drawBitmap(bm, null, dst, _paint);
		}
		else
		{
			MyLog.d(TAG, "PDF PAGEVIEW is null, FATAL ERROR!!!!!");
			canvas.drawColor(0XFF000000);
		}
	}	
	
	@Override
	public void setBackColor(int backColor) {}
	@Override
	public void setForeColor(int foreColor) {}
	@Override
	public void setFontSize(int fontSize) {}	
	@Override
	public View getMyView() 
	{
		return this;
	}
	@Override
	public void pause() 
	{	
	}
	@Override
	public void resume() 
	{
	}
		
	@Override
	public int getStatus() 
	{
		return _status;
	}
	@Override
	public synchronized void play(String url, String ext1, String ext2, long duration)
	{
		_status = 2;
		
		_url = url;
		_pdf_view_change_mode = false;
		_pdf_index = -1;
		
		_pause = false;
		// Closing the old document makes onLoading reopen from the new _url.
		if(null != _pdf)
		{
			MuPDFCore p = _pdf;
			_pdf = null;
			p.onDestroy();
		}		
		//异步被调起，首次调用onLoading进行初始化。
		_loader.load();
	}
	
	@Override
	public synchronized void stop()
	{
		// Setting _pause stops both PageSwitcher posting and onAsyncMsg acting on any message
		// still queued.
		_pause = true;
		if(null != _pdf)
		{
			_pdf.onDestroy();
			_pdf = null;
		}
	}
	
	@Override
	public void show(boolean bshow)
	{
		if(bshow)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void destroy() 
	{
		// The flags are set before the join so the thread leaves its loop within about one second;
		// the loader is destroyed only after that, once no more callAsync calls can reach it.
		_pause = true;
		_exit = true;
		
		stop();
		
		if(null != _switcher)
		{
			try
			{
				_switcher.join();
			}catch (InterruptedException e) 
			 {
				e.printStackTrace();
				MyLog.w(TAG, "Destroy", e);
			 }			
		}
		
		if(null != _loader)
		{
			_loader.destroy();
			_loader = null;
		}
	}
	@Override
	public void setXYWH(int x, int y, int w, int h) 
	{	
		//相对于父容器，根据实际情况，所以相对坐标有可能会变大，所以，不能直接使用x,y,w,h 要保存下来，再再用。
		_x = x;
		_y = y;
		_w = w;
		_h = h;
				
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;		
		this.setLayoutParams(lp);
		// w and h must be positive, or createBitmap throws. A page already drawn at this size stays.
		if (_bm0 == null || _bm0.getWidth() != _w || _bm0.getHeight() != _h) {
			_bm0 = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
			_bm1 = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
		}
	}
	
	@Override
	public void toFront() 
	{
		this.bringToFront();
		this.invalidate();
	}
	
	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback viewLoadCB) 
	{
		_viewLoadCB = viewLoadCB;
	}
	
	@Override
	public boolean isFloating()
	{
		return false;
	}
	
	@Override
	public void setDuration(long ms) 
	{
		// Converts to whole seconds, so 12500 ms becomes 12. The value only affects the page
		// interval if it is set before the document opens.
		_duration = ms/1000;
	}

	@Override
	public void setMyId(String cmdId) {}

	/**
	*onLoading在load()调起时
	**/
	@Override
	public synchronized void onLoading(Message msg) 
	{
		
		if(null != _viewLoadCB && !_pdf_view_change_mode)
		{
			//1、通知前端准备播放
			_viewLoadCB.onLoading(this);
		}		
		
		// Comparing with this prevents a repeated render: a one-page PDF wraps next_page back to
		// 0, which equals current_page, so the page is rendered only once.
		int current_page = _pdf_index;//记录当前页
		try
		{
			//2、打开MUPDF
			if(null == _pdf)
			{
				_pdf = new MuPDFCore(this.getContext(), _url);
				_pdf_count = _pdf.countPages();	//PDF只要打开了，页数一定是清楚的，否则，打不开，根本不存在。			

				_pdf_index = -1;
				
				//一个PDF的显示时间，和PDF本身的页数有关，最理想化的是分速平均，每个Page短显示
				_page_switch_interval_s = _duration / (_pdf_count>0?_pdf_count:1);//秒，考虑到pdf的函数比较耗时，不能太短，否则，没画完，就需要开始显示下一页了。
				if(_page_switch_interval_s < 1)
					_page_switch_interval_s = 1;
				
				_status = 1;
			}
			
			//3、播放之
			int next_page = _pdf_index + 1;
			// After the last page, playback wraps to page 0.
			if(next_page >= _pdf_count)
				next_page = 0;			
						
			if(next_page < _pdf_count && current_page!=next_page)
			{
				_pdf.updatePage(_bm1, next_page, _w, _h, 0, 0, _w, _h);
				_pdf_index = next_page;
				_status = 3;
				// Swapped here, on the loader's thread, so a second load that follows at once (a
				// turn as the item restarts) renders into the back bitmap and not the shown one.
				flipImage();//把_bm1的更新，应用到_bm0
			}
			
		}
		catch (Exception e) 
		{	
			e.printStackTrace();	
		}
		
		
	}
	/**
	*onFinished在onLoading生成位图后
	**/
	@Override
	public void onFinished(Message msg) 
	{		
		if(null != _viewLoadCB && !_pdf_view_change_mode)
		{
			_viewLoadCB.onFinished(this);
			_pdf_view_change_mode = true;
		}
		else
		{
			// Later loads only schedule a repaint, so onDraw shows the bitmap that was just
			// swapped in.
			invalidate();//判断到onDraw()的时候才有意义
		}
		
		if(!isShown())
			invalidate();
	}	
	
	/**
	*定时到了，调起load()刷新页面；因为一次的onLoading+onFinished耗时较长，所以按秒检查是否到了翻页时间。
	**/
	@Override
	public void onAsyncMsg(Message msg) 
	{
		if(msg.what == _update_page_evt_id && !_pause)
		{
			// Uses the server's UTC time when WsNet is available and the local clock otherwise,
			// then reduces it to seconds.
			long now = System.currentTimeMillis();
			WsNet wn = WsNet.myWsNet();
			if(null != wn)
				now = wn.getServerUTC_ms();			
			now = now/1000;
			
			// For example, with a 4 s interval a load starts at seconds divisible by 4.
			// Remembering the second prevents two loads within the same second, but a tick that
			// lands off the boundary skips that flip.
			if(_page_switch_time_s != now && (now%_page_switch_interval_s) == 0)
			{
			
				_page_switch_time_s = now;
				_loader.load();
			}				
		}
	}
	
	
	@Override
	public boolean isAsyncLoad()
	{		
		return (this instanceof AdAsyncLoadCallback);
	}
	
	@Override
	public String getLink() {return null;}
	@Override
	public void setExtAttr(String extAttr) {}
	
	
	//定时线程，每秒发一次翻页检查消息
	private class PageSwitcher extends Thread
	{
		@Override
		public void run()
		{			
			do
			{
				if(!_pause && _status >= 1)
				{
					_loader.callAsync(_update_page_evt_id);
				}					
				// One check per second; the body runs once even if _exit is already set.
				SystemClock.sleep(1000);
			}while(!_exit);		
		}	
	}	
	private PageSwitcher _switcher = null;
}
