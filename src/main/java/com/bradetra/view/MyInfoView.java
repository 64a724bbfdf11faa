/*
 * Shows one line of text in a floating overlay window at the bottom left and hides it after a
 * quiet period. setInfo sets the text, shows the window and stamps the time in seconds; a thread
 * started by the first setInfo polls that stamp every 300 ms and, unless the update asked to be
 * kept, sends message 1 to the handler, which hides the view. destroy stops the thread and removes
 * the overlay.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetra.util.FloatingViewUtil;

public  class MyInfoView extends TextView {
    private WindowManager _wm;
    private WindowManager.LayoutParams _params;
    /**
     * Only when true is a window manager fetched; otherwise _wm stays null.
     */
    private boolean _overlay;
    private final String TAG="MyInfoView";
    /**
     * Tracks whether the view is attached, so showInfo adds or removes it only once.
     */
    private boolean _showed=false;
    
	/**
	 * In whole seconds; 0 means no hide is pending.
	 */
	private long _time_update=0;
	private boolean _exit=false;
	private MyExpired _expired=null;
	private boolean _time_keep=false;
	
	public MyInfoView(Context context,boolean bOverlap) {
        super(context);
        _overlay=bOverlap;

        initView();
       
    }
    
    
    private void initView()
    {
    	initFloatView();
    	
    	
    }
    
    private void initFloatView()
	{
		if (_overlay)
			_wm = FloatingViewUtil.getWindowManger(getContext());
		_params = new WindowManager.LayoutParams();
		
		// A system overlay that takes no focus and lets touches outside it reach windows below,
		// 800x48 pixels, 50 pixels in from the left; the view is shown as soon as it is built.
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
	    _params.format =  PixelFormat.RGBA_8888;  
		_params.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		       | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	
		_params.x = 50;
		_params.y = 0;
		_params.width =800;
		_params.height =48;
		
		_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		
		showInfo(true);
	}
	

	
    public void showInfo(boolean show)
    {
        if (show)
        {
        	if (!_showed)
        	{
            	if (FloatingViewUtil.showView(_wm, this, _params,true))
            		_showed=true;
        	}
        }
        else // hided
        {
        	if (_showed)
          	  if (FloatingViewUtil.showView(_wm, this, null,false))
          		  _showed=false;
        }
    }
    
    
    public void setInfo(String s,boolean bkeep) 
    {
    	if (_expired==null)
    	{
    		_expired=new MyExpired();
    		_expired.start();
    	}
    	if (_exit==false)
    	{
    		setText(s);
    		showInfo(true);
    		_time_update=System.currentTimeMillis()/1000;
    		_time_keep=bkeep;
    	}
    }
    
    public void destroy()
    {
    	// The thread checks _exit every 300 ms, so the 500 ms join normally sees it end; either
    	// way destroy returns.
    	_exit=true;
    	showInfo(false);
    	if (_expired!=null)
    	{
    		try {
				_expired.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    // hides the info 8 seconds after the last update unless it should be kept
    private class MyExpired extends Thread
    {
    	@Override
    	public void run()
    	{
    		do
    		{
    			long cu=System.currentTimeMillis()/1000;
    			if (_time_update>0)
    			{
    				// E.g. an update at second 100 is hidden once the clock reads 109; the stamp
    				// then resets to 0, so each update causes at most one hide.
    				if (cu>_time_update+8)
	    			{
	    				_time_update=0;
	    				if (!_time_keep)
	    				{
	    					Message msg=handler.obtainMessage(1);
	    					handler.sendMessage(msg);
	    				}
	    			}
    			}
    			
    			
    			SystemClock.sleep(300);
    		}while (_exit==false);
    	}
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view, where showInfo can change the window.
     */
    private Handler handler=new Handler()
    {
      	@Override
      	public void handleMessage(Message message)
    	{
    		if (message.what==1)
    			showInfo(false);
    	}	  
  };	
}
