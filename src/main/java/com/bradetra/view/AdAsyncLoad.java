/*
 * Runs a caller-supplied load job on a private looper thread and delivers its result back on the
 * thread that built the object. The handler field binds to that creating thread's looper, so that
 * thread needs one. The static factory starts the worker and waits for its handler. load() posts
 * LOADING to the worker, which calls onLoading with a FINISHED message from the creating thread's
 * handler and then sends it, so onFinished runs on the creating thread. Positive ids from
 * callAsync reach onAsyncMsg on the worker, and destroy() stops the looper and joins the thread.
 */
package com.bradetra.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bradetra.util.MyLog;

public class AdAsyncLoad {
	final static String TAG = "AdsAsyncLoad";
	
	/**
	 * Internal ids are negative so they never clash with caller ids, which must be positive to be
	 * posted or passed to onAsyncMsg.
	 */
	private static final int FINISHED	= -2;
	private static final int LOADING	= -3;
	
	private String _name = null;
	AsyncLoad     _loader = null;
	private boolean _idle;
	private boolean _exit     = false;
	private boolean _doWork   = false;
	/**
	 * Set by load() and used only to log the time from the request to each stage.
	 */
	private long _play_begin_time = 0;
	
    private AdAsyncLoadCallback _cb = null;
    
    public AdAsyncLoad(String name, AdAsyncLoadCallback cb) {
    	_name = name;
    	_cb = cb;
    }
    
    /**
     * Ids of zero or below are dropped, so a caller cannot inject LOADING or FINISHED.
     */
    public void callAsync(int msg_id) {
    	if( (_loader != null) && (msg_id > 0))
    	    _loader.postMSG(msg_id);
    }
    
    private void newAsyncLoad() {
		_loader = new AsyncLoad();
        if(_loader != null) {
            _loader.start();
            // Blocks until run() has built mHandler, so the first postMSG finds a handler.
            _loader.waitLooper();
        }
    }
    
    /**
     * Use this rather than the constructor, which starts no worker and leaves _loader null.
     */
    public static AdAsyncLoad newAsyncLoad(String name, AdAsyncLoadCallback cb) {
    	AdAsyncLoad load = new AdAsyncLoad(name, cb);
    	load.newAsyncLoad();
    	return load;
    }
    
    public void load() {
    	long msec_begin = System.currentTimeMillis();
    	_play_begin_time = msec_begin;
        
        // Allows one load at a time: a request is ignored while a load runs or a LOADING is still
        // queued.
        if(isWorking()) {
            MyLog.d(TAG, _name + " Thread not return, PLZ wait!\n");
            return ;
        }
            
		_loader.postMSG(LOADING);            
    }
    
    /**
     * Drops a queued FINISHED on this thread and a queued LOADING on the worker; a load already
     * running is not interrupted.
     */
    public void clearMSG()
    {
    	if(handler != null) {
    		if(handler.hasMessages(FINISHED))
    			MyLog.d(TAG, _name+"FINISHED, CLEANED");
        	handler.removeMessages(FINISHED);
    	}

    	if(_loader != null)
    		_loader.clearMSG();
    }
    
	public void setIdle() {
		_doWork = false;
	}
	
	public void destroy() {
		// Looper.quit discards anything still queued, and join blocks the caller until run()
		// returns.
		_exit     = true;
		_doWork   = false;
    	if(_loader != null) {
	        _loader.quitLooper();
	        try {
				_loader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
	}
	
	public boolean isWorking()  {
		return( _doWork || _loader.mHandler.hasMessages(LOADING));                    
	}
	
	private void loading() {
		_idle = false;
		if(_cb != null) {
			// The callback fills this message on the worker, and sending it hands its contents to
			// finished() on the creating thread; an exception in onLoading means it is never sent.
			Message  msg = handler.obtainMessage(FINISHED);
			_cb.onLoading(msg);
			handler.sendMessage(msg);
			long  msec_end = System.currentTimeMillis();
	        MyLog.d(TAG,_name + " to loading, time costed "+ (msec_end - _play_begin_time)+" ms!");			
		}
		_idle = true;
	}
	
	private void finished(Message msg) {
		_idle = false;
		if(_cb != null)
			_cb.onFinished(msg);
		_idle = true;
		long  msec_end = System.currentTimeMillis();
        MyLog.d(TAG, _name + " to finished, time costed "+ (msec_end - _play_begin_time)+" ms!");			
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
		    case FINISHED:
		    	finished(msg);
	    		break;
		    default:
		    	break;
			}
		}
	};

	private class AsyncLoad extends Thread {
		private Handler mHandler = null;
		private Looper  _looper = null;
		
		void clearMSG() {
			if(_looper != null) {
		    	if(mHandler.hasMessages(LOADING))
			        MyLog.d(TAG, _name+"LOADING, CLEANED");
				mHandler.removeMessages(LOADING);
			}	
		}
		
		/**
		 * Catching here keeps the worker's looper alive after a failed load, and _doWork is reset
		 * on both paths.
		 */
		private void do_loading() {
        	try {
        		_doWork = true;
        		loading();
        	}
        	catch (Exception e) {
				MyLog.d(TAG,_name+"call loading, failed, maybe no memory");
				e.printStackTrace();
			}
			_doWork = false;			
		}
		
		public void waitLooper() { 
		    while( mHandler == null )
		    	SystemClock.sleep(10);
		}

		private boolean postMSG(int msg_id) {
			boolean r = false;
	        if(_looper != null){	
			    Message msg = new Message();
			    msg.what = msg_id;
				r = mHandler.sendMessage(msg);
	        }
	        if(!r)
	        	MyLog.d(TAG,_name+"postMSG, failed, id="+msg_id);
	        return r;
		}

        public void quitLooper() {
        	Looper looper = _looper;
        	// Cleared before quitting so postMSG and clearMSG treat the worker as gone from then
        	// on.
        	_looper = null;
            if(looper != null)
            	looper.quit();
        }
        
		/**
		 * The handler is created after Looper.prepare on this thread, so every message it takes
		 * runs here; loop() returns only after quitLooper.
		 */
		public void run(){
			Looper.prepare();
			_looper = Looper.myLooper();
			mHandler = new Handler(){
					public void handleMessage(Message msg) {
						switch(msg.what){
					    case LOADING:					    	
			        		do_loading();
			        		break;
				        default:
				        	if( (_cb != null) && (msg.what > 0))
				        		_cb.onAsyncMsg(msg);
				    	    break;      	    	    	
						}
						
					} 
			    };
	        Looper.loop();
	        
	        MyLog.d(TAG, _name + " exit from thread-function");
		}
	}
}
