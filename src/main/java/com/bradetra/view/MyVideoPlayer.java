/*
 * Wraps one MediaPlayer so a URL can either play at once or be prepared ahead and started later.
 * Both play and preloadOpen go through playOpen, which releases any previous MediaPlayer, builds
 * and prepares a new one on the calling thread, registers listeners and then calls playStart. In
 * cache mode playStart does not start playback; it only sets mPlayCached, so a later play or
 * preloadStart starts the prepared player. The surface holder or surface must be attached before
 * opening, because playOpen is where they are applied. Completion is passed to the owning
 * MyVideoView.
 */
package com.bradetra.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bradetra.util.MyLog;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyVideoPlayer
{
    static String TAG = "MyVideoPlayer";
    static long old_tid;
    /**
     * Static sequence that gives each player an id for log lines; the first player gets 1.
     */
    static int _unique;
    private int _id = -1;
    private MediaPlayer mMediaPlayer;

    private SurfaceHolder mSurfaceHolder = null;
    private Surface       mSurface = null;

    private String mUrl;

    /**
     * When true, playStart only marks the player as ready and does not start it; preloadOpen sets
     * this, while preloadStart and play clear it.
     */
    private boolean mCacheMode = false;   //预加载URL
    /**
     * True while a prepared player is waiting to be started; play checks it to reuse that player
     * instead of reopening, and playStop clears it.
     */
    private boolean mPlayCached = false;

    private static int PLAY_UNKOWN = 0;
    private static int PLAY_PLAYING = 1;
    private static int PLAY_STOP = 2;
    private static int PLAY_PAUSE = 3;

    private int _status = PLAY_UNKOWN;
    private Context _context = null;
    private MyVideoView _videoView = null;
    private Lock _lock = new ReentrantLock();
    /**
     * Shared by all instances: it is incremented in playOpen once listeners are set and
     * decremented in playStop, each time under the calling instance's lock.
     */
    static int _playing_counter = 0;
    MyVideoPlayer(Context ctx, MyVideoView vv){
        _context = ctx;
        _id = ++_unique;
        old_tid = 0;
        _videoView = vv;
    }

    /**
     * Prepares url without starting it; on success, playStart sets mPlayCached, so isCached(url)
     * becomes true.
     */
    public void preloadOpen(String url) {
        mUrl = url;
        mCacheMode = true;
        mPlayCached = false;
        playOpen();
    }

    /**
     * Starts the player that preloadOpen prepared; does nothing if no MediaPlayer exists.
     */
    public void preloadStart() {
        mCacheMode = false;
        playStart();
    }

    /**
     * An absolute path that does not exist, or an empty string, returns early and leaves the
     * current player as it is. A null url passes both checks, and playOpen then returns at once
     * because mUrl is null.
     */
    public void play(String url) {
        mCacheMode = false;
        if(url != null && url.length() > 0 && url.charAt(0) == '/'){
            File file = new File(url);
            if(!file.exists()){
                MyLog.d(TAG,"File not exist when play");
                return;
            }
        }
        if(url != null && url.length() < 1){
            MyLog.d(TAG,"url length is zero when play");
            return;
        }
        _lock.lock();
        // The cached branch ignores url and starts whatever was preloaded.
        if (mPlayCached) {
            playStart();
            mPlayCached = false;
        } else {
            mUrl = url;
            mPlayCached = false;
            playOpen();
        }
        _lock.unlock();
    }

    public void setLoop(boolean on){
        if(mMediaPlayer != null){
            mMediaPlayer.setLooping(on);
        }
    }
    public void attachSurface(Surface surface)
    {
        mSurface = surface;
    }
    public void attachSurfaceHolder(SurfaceHolder sh) {
        mSurfaceHolder = sh;
    }

    /**
     * Compares ignoring case, so "A.MP4" matches a loaded "a.mp4"; a null on either side gives
     * false.
     */
    boolean isCached(String url) {
        if ( url != null && mUrl != null && url.equalsIgnoreCase(mUrl)) {
            return mPlayCached;
        } else {
            return false;
        }
    }

    /**
     * Clearing mUrl under the lock makes a concurrent playOpen see null after preparing, and then
     * release its new player.
     */
    public void stop()
    {
        _lock.lock();
        playStop();
        mUrl = null;
        _lock.unlock();
    }

    public void pause()
    {
        playPause();
    }

    /**
     * Calls start on any existing player, so it also starts one held in cache mode.
     */
    public void resume()
    {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    /**
     * Unlike setLoop, this applies only while the player is actually playing.
     */
    public void setLoopMode(boolean on){
        if((mMediaPlayer != null) && (mMediaPlayer.isPlaying())){
            mMediaPlayer.setLooping(on);
        }
    }
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }
    };

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            _status = PLAY_PLAYING;
        }
    };

    /**
     * Reports the loaded URL and total duration to the view; the current position is only logged.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            long duration = mp.getDuration();
            long current = mp.getCurrentPosition();
            MyLog.d(TAG,"completed: duration="+duration+"current="+current);
            if(_videoView != null){
                _videoView.onFromPlayerCompleted(mUrl,duration);
            }
        }
    };
    /**
     * playStop nulls mMediaPlayer, so after an error this wrapper has no player until it is
     * reopened.
     */
    private MediaPlayer.OnErrorListener mErrorListener =new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            MyLog.d(TAG,"Error: "+what+","+extra);
            playStop();
            return false; // returning false makes system driving the OnCompletionListener to get called!!!!
        }
    };
    /**
     * A seek on a paused or merely prepared player is ignored. ms is narrowed to int, and any
     * exception is printed and swallowed.
     */
    public void seek_ms(long ms){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            try{
                mMediaPlayer.seekTo((int) ms);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns -1 when there is no player or it is not playing; MyVideoView.sureToPlaying treats
     * any nonzero value as done.
     */
    int  getCurrentPosition(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            return mMediaPlayer.getCurrentPosition();
        }else{
            return -1;
        }
    }

    /**
     * Returns before touching the old player when mUrl is null. prepare is synchronous, so this
     * call blocks until the media can play.
     */
    private void playOpen() {
        if(mUrl == null) return;
        try {
            playStop();
            if (0 != _playing_counter) {
                MyLog.d(TAG, "playOpen player(" + _id + "), playing counter=" + _playing_counter);
            }
            MyLog.d(TAG, "playOpen player(" + _id + "):" + mUrl);
        } catch (Exception e) {
            MyLog.d(TAG, "playOpen, failed to call playStop(" + _id + "):" + mUrl);
        }
        try {
            // playStop has just cleared mMediaPlayer, so this branch normally runs and builds a
            // fresh player; setDisplay with a null holder plays audio only.
            if(mMediaPlayer == null){
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setDataSource(_context, Uri.parse(mUrl));

                mMediaPlayer.prepare(); //设置之后才可以开始机播放
            }

            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _lock.lock();
            _playing_counter++;
            _lock.unlock();
            // stop() may have cleared mUrl on another thread while prepare was blocking; in that
            // case the new player is released rather than started.
            if(mUrl == null){
                playStop();
                return;
            }
            // The display is attached again after start. If mSurface is also set, setSurface
            // replaces the holder's surface.
            playStart();
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                MyLog.d(TAG, "playOpen player(" + _id + "):mSurfaceHolder is null");
            }
            if(mSurface != null){
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }
        }  catch (Exception ex) {
            MyLog.w(TAG, "Unable to open content: " + mUrl, ex);
            playStop();
            return;
        }
    }

    /**
     * Needs an existing MediaPlayer; without one, neither playback nor the cached flag changes.
     */
    private void playStart() {
        if (null != mMediaPlayer) {
            if (!mCacheMode) {
                mMediaPlayer.start();
            } else {
                mPlayCached = true;  // 文件已经准备好，等待触发
            }
        }
    }

    private void playPause() {
        if ((null != mMediaPlayer) && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * The field is cleared before release so other calls see no player. The log fires whenever the
     * counter is not 1, that is, when other players are also open.
     */
    private void playStop() {
        if (mMediaPlayer != null) {
            MediaPlayer tmp = mMediaPlayer;
            mMediaPlayer = null;

            if (1 != _playing_counter) {
                MyLog.d(TAG, "playStop player(" + _id + "), playing counter=" + _playing_counter);
            }

            long t1 = System.currentTimeMillis();
            tmp.reset();
            tmp.release();  //把mediaplayer 配套的硬件的响应资源释放掉
            mPlayCached = false;
            long t2 = System.currentTimeMillis();

            _lock.lock();
            _playing_counter--;
            _lock.unlock();

            MyLog.d(TAG, "Stop media player(" + _id + ") cost time=" + (t2 - t1) + "ms");
        }
    }

    /**
     * Only logs, tagged with the caller's title, when no player is open.
     */
    public void checkPlayer(String title){
        if(mMediaPlayer == null){
            MyLog.d(TAG,title+" Mediaplayer(" + _id + ") checkPlayer, is not available!!!!");
        }
    }
}
