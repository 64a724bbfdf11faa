/*
 * Shows a camera preview surface and streams it through MovieRecorder to a server address,
 * restarting the stream when it drops. play() starts a recorder with the current surface holder
 * and address, then schedules checkStatus every 5 seconds on a Timer thread. The surface callbacks
 * keep the recorder's holder in step with the preview surface. stop(), destroy() and checkStatus
 * are synchronized, so the timer thread and the caller never work on the recorder at the same
 * time.
 */
package com.bradetra.view;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MyConferenceView extends FrameLayout implements MyViewIntf, AdAsyncLoadCallback{
	
    private static String TAG = "MyConferenceView";

    private AdItemLoadCallback _viewLoadCB = null;    //  保存接口地址
    
    private VideoPrevView _videoPreview = null;
    private int _x = 0, _y = 0, _w = 0, _h = 0;
    SurfaceHolder _holder = null;   
    MovieRecorder  mRecorder = null;
    private int _status = 0;                //  播放状态
    
    Timer _videoTimer = null;
    /**
     * Default stream address, used when play() gets a null or empty source.
     */
    private String _url  = "192.168.1.144:8881";
    private String _name = "live_99";
    private String _comment = "from-android";
    
    /* 接口重载 */
	@Override
	public View getMyView() {
		return this;
	}
	@Override
	public String getLink() {
		return null;
	}
    @Override
    public int getStatus() {
        // Always reports playing, whatever the recorder state.
        return 3;  //  播放中
    }
    @Override
    public void play(String src, String vsubt, String asubf, long ms) {
    	// Releasing any earlier recorder and timer first means at most one recorder and one
    	// schedule exist; stop() also clears _videoTimer, so a new Timer is made below.
    	if (mRecorder != null){stop();}    	
    	if (src != null && src.length() > 0) _url = src;
    	mRecorder = new MovieRecorder();
    	// _holder is null if the surface does not exist yet; surfaceCreated hands it to the
    	// recorder later.
    	mRecorder.startRecording(_holder, _url, _name, _comment);
    	
		if (_videoTimer == null)
		{
			_videoTimer = new Timer();
		}
		
		//  定时器处理 
		_videoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkStatus();
			}
		}, 0, 5000);  
		// The load callback is told the item finished as soon as recording is requested.
		if (_viewLoadCB != null) _viewLoadCB.onFinished(this);
    }
    @Override
    public boolean isAsyncLoad(){
    	// Always true, because this class implements AdAsyncLoadCallback.
    	return (this instanceof AdAsyncLoadCallback);
    }

    @Override
    public void onAsyncMsg(Message msg){}
    @Override
    public void onFinished(Message msg){}
    @Override
    public void onLoading(Message msg){}
    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback cb){
    	_viewLoadCB = cb;
    }
    @Override
    public void pause(){}
    @Override
    public void resume(){}
    @Override
    public void setBackColor(int color){}
    @Override
    public void setDuration(long ms){}
    @Override
    public void setExtAttr(String str){}
    @Override
    public void setForeColor(int color){}
    @Override
    public void setFontSize(int size){}
    @Override
    public void setMyId(String id){}
    @Override
    public boolean isFloating(){
    	return false;
    }
    
    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Passes null to a running recorder so it stops using the destroyed surface.
			_holder = null;
			if (mRecorder != null){
				mRecorder.setSurfaceHolder(_holder);	
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			_holder = holder;
			if (mRecorder != null){
				mRecorder.setSurfaceHolder(_holder);
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
	};	
 
    @Override
    public synchronized void stop(){
    	if (mRecorder != null){
    		mRecorder.stopRecording();
    		mRecorder = null;
    	}
    	
		if (_videoTimer != null){
			_videoTimer.cancel();
			_videoTimer = null;
		}
    }
    
    @Override
    public void show(boolean show){
    	if (show)
    		this.setVisibility(View.VISIBLE);
    	else
    		this.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public synchronized void destroy(){ 
    	
    	if (mRecorder != null){
    		mRecorder.stopRecording();
    		mRecorder = null;
    	}
    	
		if (_videoTimer != null){
			_videoTimer.cancel();
			_videoTimer = null;
		}
    }
    @Override
    public void setXYWH(int x, int y, int w, int h){
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h);
		lp.leftMargin = x;
		lp.topMargin = y;
		_x = x;
		_y = y;
		// A zero or negative size still goes into the layout but does not overwrite the saved
		// width or height.
		if (w > 0)
			_w = w;
		if (h > 0)
			_h = h;
		setLayoutParams(lp);    	
    }
    
    @Override
    public void toFront(){
    	this.bringToFront();
    }
    
    /* 本地方法 */
    public MyConferenceView(Context context, AdItemLoadCallback cb) {
        super(context);
        
        //  保存基本信息
        _viewLoadCB = cb;
        
        //  添加视频播放视窗
        _videoPreview = new VideoPrevView(context);
        addView(_videoPreview);
        _videoPreview.getHolder().addCallback(surfaceHolderCallback);
	   	// Marks the preview surface as a push-buffer surface.
	   	_videoPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        _videoPreview.setLayoutParams(lp);
     }
    
	private synchronized void checkStatus(){
		if (mRecorder != null){
			//  视频断连后，需要关闭，立即重启(动态ip处理)
			if (mRecorder.needReset()){				
				mRecorder.stopRecording();				
			}else{
				if ((_url != null) && !mRecorder.isRecording() && !mRecorder.isConnecting()){
					mRecorder.startRecording(_holder, _url, _name, _comment);
				}
			}	
		}		
	}
}
