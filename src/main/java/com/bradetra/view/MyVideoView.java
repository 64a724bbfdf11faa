/*
 * Plays video in a SurfaceView using two MyVideoPlayer slots: slot 0 plays, and slot 1 can hold a
 * preloaded next URL that is swapped in when that URL is requested. play and asyncPlay store the
 * URL and offset, then ask an AdAsyncLoad to load. Its onLoading callback attaches the surface,
 * opens the player and polls until playback shows progress, and onFinished then seeks to the
 * offset and updates the status. Surface holder callbacks attach or detach the holder on the
 * active player and toggle a black background mask. Preloads run in a MyCacher worker loop that
 * waits on a semaphore released by asyncOpenPlayer and destroy.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.util.MyLog;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoView extends SurfaceView implements AdAsyncLoadCallback,MyViewIntf {
    private static int _count = 0;
    private static String TAG = "MyVideoView";
    /**
     * mVideoPlayer0 is the active player returned by getPlayer; mVideoPlayer1 is the preload slot,
     * and asyncOpenPlayer swaps the two.
     */
    private MyVideoPlayer mVideoPlayer0, mVideoPlayer1;

    private SurfaceHolder mSurfaceHolder = null;
    private boolean mFirstLoading = true;

    private int _w = 0; // width
    private int _h = 0;
    private int _x = 0; // axis
    private int _y = 0;
    protected long _duration = -1;
    private String mUrl;
    /**
     * URL to preload into mVideoPlayer1 once the current one opens; only asyncPlay sets it.
     */
    private String mNextUrl;

    private AdAsyncLoad _loader = null;

    private AdItemLoadCallback _viewLoadCB = null;

    /**
     * Set just before the semaphore is released so that MyCacher, once woken, knows a preload was
     * asked for; MyCacher clears it after the attempt.
     */
    private boolean _prevLoadStart = false;
    private boolean _exit = false;

    private MyCacher _cacher = null;
    /**
     * Holds one of the MyViewIntf STATUS_ values.
     */
    private int _status = 0;

    /**
     * Start offset passed to play; onFinished applies it only above 1000 ms, so an 800 ms offset
     * starts from the beginning.
     */
    private long _play_offset_ms = 0;

    /**
     * Starts with zero permits, so MyCacher blocks until asyncOpenPlayer or destroy releases one.
     */
    private final Semaphore _semaphore = new Semaphore(0);   //信号 用于加锁解锁

    /**
     * Message codes for onAsyncMsg; only ASYNC_STOP is acted on there.
     */
    private static final int ASYNC_SET_SURFACEHOLDER	= 1;
    private static final int ASYNC_STOP					= 2;

    private Surface mSurface = null;
    private boolean _use_texture_view = false;
    private String _attr_link = null;
    /**
     * Wraps a new texture in a Surface for the active player and stops that player when the
     * texture goes away; returning true lets the TextureView release the SurfaceTexture.
     */
    TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            mSurface = new Surface(surfaceTexture);
            getPlayer().attachSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            mSurface = null;
            getPlayer().stop();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Attaching only stores the holder in the player; it takes effect the next time that player
     * runs playOpen.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {	//初始化或更换其他holder
            mSurfaceHolder = holder;
            showVideo(true);

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {  //销毁释放holder 通常界面退出以及进入到后台要把holder释放掉
            mSurfaceHolder = null;
            setBackgroundMask(true);
            showVideo(false);

        }
    };

    public  MyVideoView(Context ctx, AdItemLoadCallback adItem){
        super(ctx);
        _viewLoadCB = adItem;
        initVideoView();
    }

    /**
     * The holder callback is registered before any surface exists, so surfaceCreated reaches the
     * active player. Both players report completion back to this view.
     */
    private void initVideoView() {
        if (!_use_texture_view) {
            getHolder().addCallback(mSHCallback); //addCallback之后回调到mSHCallback 本质吧holder和surfaceview绑定
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);   //holder 2D渲染一般创建类型就是PUSH。即由APP主动推推送渲染数据
            setZOrderOnTop(false);
        }
        _count++;
        setBackgroundMask(true);
        mVideoPlayer0 = new MyVideoPlayer(getContext(), this);
        mVideoPlayer1 = new MyVideoPlayer(getContext(), this);  //videoplayer 装饰过的 mediaplayer
        _loader = AdAsyncLoad.newAsyncLoad(TAG, this);  //异步处理类 包含异步线程与message queue
    }

    protected MyVideoPlayer getPlayer() {
        return mVideoPlayer0;
    }


    public void fixLoadCallback(AdItemLoadCallback adi) {
        _viewLoadCB = adi;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
    //显示和隐藏是跟holder的生命周期一样的  与mediaplayer的生命周期不一样
    private void showVideo(boolean show) {
        if (show) {
            MyVideoPlayer player = getPlayer();

            if (mSurfaceHolder == null) {
                MyLog.d(TAG,"failed to show video!!!!");
            }
            if (mSurfaceHolder != null) {
                player.attachSurfaceHolder(mSurfaceHolder);
            }
        } else {
            getPlayer().attachSurfaceHolder(null);
        }
    }

    private void asyncAttachSurfaceHolder() {
        getPlayer().attachSurfaceHolder(mSurfaceHolder);
    }

    /**
     * Opaque black hides the video surface when nothing valid is shown; transparent lets the video
     * show through.
     */
    private void setBackgroundMask(boolean b) {

        if (b) {
            setBackgroundColor(Color.parseColor("black"));
        } else {
            setBackgroundColor(0x00000000);	//Transparent background mask to show SurfaceView
        }
    }

    /**
     * Blocks the calling thread, polling every 10 ms. It gives up after about 101 sleeps (roughly
     * one second); the log then shows i as 102.
     */
    private void sureToPlaying() {
        mFirstLoading = false;

        int i = 0;
        int wm = 0;
        long t1 = System.currentTimeMillis();
        while (true) {
            wm = getPlayer().getCurrentPosition();
            // -1 means no player or not playing, and it also ends the wait at once.
            if (wm > 0 || wm < 0) {             // sucess
                break;
            }
            if (i++ > 100) {
                break;
            }
            SystemClock.sleep(10); // ms
        }

        long t2 = System.currentTimeMillis();
        MyLog.d(TAG, "sureToPlaying, wait loop: " + i + "(" + wm + "ms)"+ "time costed: " + (t2 - t1) + "ms!");
    }

    @Override
    public void onAsyncMsg(Message msg) {
        if (msg.what == ASYNC_STOP) {
            syncStop();
        }
    }

    /**
     * The holder is attached before opening, so playOpen can bind the display; the poll then waits
     * for real progress before the callback is told.
     */
    @Override
    public void onLoading(Message msg) {


        _status = STATUS_LOADING;
        long t1 = System.currentTimeMillis();

        // sync render surface for video if is necessary
        showVideo(true);
        asyncOpenPlayer();
        sureToPlaying();



        if (mSurfaceHolder == null) {
            MyLog.d(TAG,"onLoading, showVideo failed");
        }

        long t2 = System.currentTimeMillis();
        long dt = (t2 - t1);
        if (dt > 0) {
            MyLog.d(TAG, "onLoading, demux video cost time " + dt + "ms");
        }


        if (_viewLoadCB != null) {
            _viewLoadCB.onLoading(this);
        }
        getPlayer().checkPlayer("onLoading");
    }

    /**
     * The callback is notified before the seek; the status ends as STATUS_VISIBLE.
     */
    @Override
    public void onFinished(Message msg) {

        // callback
        if (_viewLoadCB != null) {
            _viewLoadCB.onFinished(this);
        }

        MyVideoPlayer player = getPlayer();
        player.checkPlayer("onFinished");
        if(_play_offset_ms > 1000){
            player.seek_ms(_play_offset_ms);
        }

        _status = STATUS_PLAYING;
        _status = STATUS_VISIBLE;

    }

    /**
     * If slot 1 holds a ready preload of mUrl, the slots swap, so play reuses the prepared player
     * instead of reopening. Slot 1, now either the old active player or a stale preload, is
     * stopped before the next preload is requested.
     */
    private void asyncOpenPlayer() {
        String play_url = mUrl;
        if (mVideoPlayer1.isCached(mUrl)) {
            MyVideoPlayer tmp = mVideoPlayer0;
            mVideoPlayer0 = mVideoPlayer1;
            mVideoPlayer1 = tmp;
        }
        mVideoPlayer1.stop();

        // The flag is set before release so that the woken worker sees it.
        if (null != mNextUrl) {
            _prevLoadStart = true;
            _semaphore.release();
        }
        long t1 = System.currentTimeMillis();
        mVideoPlayer0.play(play_url);
        long t2 = System.currentTimeMillis();
        long dt = (t2 - t1);
        if (dt > 0) {
            MyLog.d(TAG, "asyncOpenPlayer, demux video and cost time " + dt + "ms");
        }
    }

   public void onFromPlayerCompleted(String url, long duration){
   }

    // 供其他类调用的接口
    void asyncPlay(String play_url, String prepare_url, long offset_ms) {
        // Stored in fields so that onLoading, which runs later through the loader, reads them.
        mUrl = play_url;
        mNextUrl = prepare_url;
        _play_offset_ms = offset_ms;
        asyncLoading();
    }

    // 供其他类调用的接口
    void asyncLoading() {
        if (_loader != null) {
            _loader.load();
        }
    }

    // 供其他类调用的接口
    void syncPlay(String play_url) {
        // Opens on the calling thread with no polling wait, then unmasks and reports finished at
        // once; _play_offset_ms is not applied here.
        mUrl = play_url;
        asyncOpenPlayer();

        showVideo(true);
        setBackgroundMask(false);
        if (_viewLoadCB != null) {
            _viewLoadCB.onFinished(this);
        }
    }

    /**
     * Stops both slots, so any pending preload is discarded too.
     */
    private void syncStop() {
        mVideoPlayer0.stop();	// sync operation
        mVideoPlayer1.stop();
    }

    public void setDuration(long duration){
        _duration = duration;
    }

    /**
     * Pending loader messages are cleared first, so a queued load cannot reopen a player after the
     * stop.
     */
    public void stop() {
        if (_loader != null) {
            _loader.clearMSG();
            _loader.setIdle();
        }
        syncStop();
    }

    /**
     * _exit is set before the semaphore is released, so the worker wakes, sees it and leaves its
     * loop; only then is it joined.
     */
    public void destroy() {
        syncStop();
        _exit = true;
        if (_loader != null) {
            _loader.clearMSG();
            _loader.destroy();
        }
        _count--;
        _semaphore.release();
        if (_cacher != null) {
            try {
                _cacher.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                MyLog.w(TAG, "Destroy", e);
            }
        }
    }

    /**
     * Only the active slot is paused; a preload in slot 1 is left as is.
     */
    public void pause() {
        if (null != mVideoPlayer0)
            mVideoPlayer0.pause();
    }

    public void resume() {
        if (null != mVideoPlayer0)
            mVideoPlayer0.resume();
    }



    /**
     * Builds FrameLayout params, so the position is set through margins in a FrameLayout parent.
     */
    public void setXYWH(int x, int y, int width, int height) {
        FrameLayout.LayoutParams lpX = new FrameLayout.LayoutParams(width, height);
        lpX.leftMargin = x;
        lpX.topMargin = y;
        _x = x;
        _y = y;
        _w = width;
        _h = height;
        setLayoutParams(lpX);
    }

    public void setBackColor(int color) {

    }

    public void setForeColor(int color) {

    }

    public void setFontSize(int h) {

    }

    /**
     * true shows the view and removes the mask; false masks it in black but leaves its visibility
     * unchanged.
     */
    public void show(boolean on) {
        if (on) {
            setVisibility(VISIBLE);
        }

        setBackgroundMask(!on);
    }

    /**
     * Each permit gives one pass. An interrupt just loops again, and _exit is checked only after a
     * wake, which is why destroy releases a permit.
     */
    private class MyCacher extends Thread {
        public void run() {
            do {
                try {
                    _semaphore.acquire();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (_prevLoadStart) {
                    long t1 = System.currentTimeMillis();
                    try {
                        playerPrevLoad();
                    } catch (Exception e) {
                        MyLog.d("AdsAsyncLoad", "Video preloading, failed, maybe no memory");
                        e.printStackTrace();
                    }
                    _prevLoadStart = false;
                    long t2 = System.currentTimeMillis();
                    MyLog.d("AdsAsyncLoad", "Video preloading, time costed " + (t2 - t1) + " ms");
                }
            } while (!_exit);

            MyLog.d(TAG, "MyCacher exit from thread-function");
        }
    }

    /**
     * Opens mNextUrl in cache mode on slot 1; prepare runs synchronously on the worker thread.
     */
    private void playerPrevLoad() {
        if (null != mNextUrl) {
            mVideoPlayer1.preloadOpen(mNextUrl);
        }
    }

    public int getStatus() {
        return _status;
    }

    /**
     * Always true, because this class implements AdAsyncLoadCallback.
     */
    public boolean isAsyncLoad(){
        return (this instanceof AdAsyncLoadCallback);
    }
    //play 中我们可以看到play是由AdsAsyncLoad清洗message之后执行的 asyncLoad()
    @Override
    public void play(String play_url, String prepare_url, String link, long begin) {
        // prepare_url and link are ignored, so play never requests a preload; the status resets
        // before loading starts.
        _status = STATUS_UNKNOWN;
        asyncPlay(play_url, null, begin);
        if(mSurfaceHolder == null){
            MyLog.d(TAG,"Render-surface is null! when play");
        }
    }

    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback adi) {
        _viewLoadCB = adi;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public void toFront() {
        bringToFront();
    }

    @Override
    public View getMyView() {
        return this;
    }

    @Override
    public void setMyId(String value) {
    }

    /**
     * Keeps only the "link" object, turned back into a string; invalid JSON or a missing link
     * leaves the link null.
     */
    @Override
    public void setExtAttr(String json) {
        JSONObject obj = null;
        _attr_link = null;
        if (json != null) {
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (obj != null) {
            JSONObject link = obj.optJSONObject("link");
            if (link != null) {
                _attr_link = link.toString();
            }
        }
    }

    @Override
    public String getLink() {
        return _attr_link;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
