/*
 * Renders a single line of text into a bitmap and scrolls it from right to left across a
 * translucent SurfaceView. play() loads the text, either directly or from a file, and marks it for
 * rebuild. A render thread started in surfaceCreated then redraws about every 20 ms:
 * drawCanvasOrSurface rebuilds the bitmap through initText, copies the visible window of it onto
 * the locked surface, and advances the scroll offset. The first offset after a rebuild is derived
 * from the time elapsed since show(), measured on the server clock when one is available. When
 * built as an overlay, the view is also added to or removed from the WindowManager at the stored
 * position and size.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.net.WsNet;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScrollTextView extends SurfaceView implements
        TextureView.SurfaceTextureListener,SurfaceHolder.Callback,Runnable,
        MyViewIntf {

    private String TAG = "MyScrollTextView";

    /**
     * Used both to render the text bitmap and to draw the optional frame-rate label; _viewPaint
     * only blits the bitmap.
     */
    private Paint _textPaint = null;
    private Paint _viewPaint = new Paint();

    private WindowManager _wm;
    private WindowManager.LayoutParams _params;

    private Thread _thread = null;
    private int _width = 0;
    private int _height = 0;

    /**
     * Written by destroy() on the caller's thread and polled by the render loop in run(), hence
     * volatile.
     */
    private volatile boolean _exit = false;

    private AdItemLoadCallback _viewLoadCB = null;
    /**
     * Reported by getStatus(): play() sets 0 and then 2, and every frame that has a bitmap while
     * the view is shown sets 3.
     */
    private int _status = 0;

    /**
     * Only positive sizes from setXYWH are kept; _h drives vertical centering and must be at least
     * 2 before any bitmap is built.
     */
    private int _w = 0;
    private int _h = 0;

    private int _x = 0;
    private int _y = 0;

    /**
     * Set by updateText() and consumed by the render thread, which rebuilds the bitmap on its next
     * frame.
     */
    private boolean _needUpdate = false;

    private String _text = null;
    private int _text_size = 32;

    private int _text_foreColor = 0xffffffff;
    private int _text_bkColor = 0;
    private boolean _have_background = true;

    /**
     * Horizontal distance in pixels that the text's left edge has travelled leftward from the
     * view's right edge; it wraps to 0 at bitmap width plus view width.
     */
    private float _step_img = 0;
    private Bitmap _bm = null;
    /**
     * Top y coordinate in the view at which the bitmap is drawn.
     */
    private int _th = 0;

    private boolean _dataReady = false;
    private final float PIXEL_PER_SECOND_DEFAULT = 70;
    private float _pixPerSecond = PIXEL_PER_SECOND_DEFAULT;

    private boolean _paused = false;

    private SurfaceHolder mSurfaceHolder = null;
    private boolean _showed = false;
    private boolean _overlay = false;

    private final boolean _show_sync = true;

    private boolean _no_scroll = false;
    private String _attr_link = null;

    /**
     * Base time for the scroll sync in initText, taken from getTime_ms() whenever show(true) runs.
     */
    private long _show_time_ms = 0;

    /**
     * Frames counted within the current window of _fps_interval ms, starting at _frame_ts0; _fps
     * holds the last measured rate.
     */
    private long _frame_count = 0;
    private long _frame_ts0 = 0;
    private long _fps_interval = 1000;
    private long _fps = 0;

    public MyScrollTextView(Context context,
                            AdItemLoadCallback viewLoadCB,
                            boolean overlay
    ) {
        super(context);

        _viewLoadCB = viewLoadCB;
        _overlay = overlay;

        init();
    }

    /**
     * The translucent format and on-top Z order let areas cleared to transparent on the surface
     * show whatever lies behind it.
     */
    private void init(){

        getHolder().addCallback(this);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        _textPaint = new Paint();
        _textPaint.setAntiAlias(true);

        initFloatView();
        setClickable(true);
    }

    private void setBackgroundMask(boolean is_background){
        if(is_background){
            setBackgroundColor(_text_bkColor);
            _have_background = true;
        }else{
            setBackgroundColor(0);
            _have_background = false;
        }
    }

    /**
     * _showed flips only when FloatingViewUtil.showView reports success, so a failed add or remove
     * is tried again on the next call; repeated show requests do not add the view twice.
     */
    public void showFloatingView(boolean show){
        if(show){
            _params.x = _x;
            _params.y = _y;
            _params.width = _w;
            _params.height = _h;
            _params.gravity = Gravity.TOP | Gravity.LEFT;

            if(!_showed) {
                if (FloatingViewUtil.showView(_wm, this, _params, true)) {
                    _showed = true;
                }
            }
        }else{
            if(_showed){
                if(FloatingViewUtil.showView(_wm, this, null, false)) {
                    _showed = false;
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {

        // Recorded from this callback only; the drawing code uses getWidth() instead.
        _width = w;
        _height = h;

        if (_thread == null) {
            _thread = new Thread(this);
            _thread.start();
        }
    }

    private void initFloatView(){

        // _wm is obtained only in overlay mode; showFloatingView is reached only when _overlay is
        // true.
        if(_overlay){
            _wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        _params = new WindowManager.LayoutParams();
        _params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        _params.format = 1;
        _params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Only the call that starts the render thread also applies the background mask and shows the
     * overlay; later surface recreations just replace the holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        mSurfaceHolder = holder;
        if (_thread == null) {

            _thread = new Thread(this);
            _thread.start();

            setBackgroundMask(true);
            if(_overlay){
                showFloatingView(true);
            }
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for a frame being drawn to be posted. Once this is null, frames on the render
        // thread find no canvas and draw nothing.
        mSurfaceHolder = null;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Returning true lets the framework release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {

    }

    @Override
    public void setMyId(String myId) {
    }

    @Override
    public void setDuration(long ms) {
    }

    /**
     * Uses the WsNet singleton's server UTC time when a connection object exists and falls back to
     * the local wall clock otherwise, so show times and sync offsets come from the same source.
     */
    private long getTime_ms() {

        long ts0 = System.currentTimeMillis();
        long ts1 = ts0;

        WsNet net = WsNet.myWsNet();
        if (net != null) {
            ts1 = net.getServerUTC_ms();
        }

        return ts1;
    }

    /**
     * Sizes the bitmap to the text: width is measureText rounded, and height is the rounded ascent
     * plus the rounded descent, e.g. ascent -29.7 and descent 7.6 give 30 + 8 = 38. A zero
     * dimension becomes 10 because createBitmap rejects zero sizes. Returns null if creation
     * throws.
     */
    private Bitmap textToBitmap(String text, int size, int color) {

        _textPaint.setTextSize(size);
        _textPaint.setColor(color);
        _textPaint.setTextAlign(Paint.Align.LEFT);
        //!!! we must arrange every row height,
        //if measureText is not int,the bitmap may be clip when bitmap is created
        int text_width = (int) (_textPaint.measureText(text) + 0.5f);
        int text_height = (int) (-_textPaint.ascent() + 0.5f)
                + (int) (_textPaint.descent() + 0.5f);
        Bitmap image = null;
        if (0 == text_width) {
            text_width = 10;
        }
        if(0 == text_height){
            text_height = 10;
        }
        if (text_width != 0 && text_height != 0) {
            try {
                image = Bitmap.createBitmap(text_width, text_height,
                        Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (image != null) {
            // Drawing at the rounded ascent as baseline puts the tops of the tallest glyphs at row
            // 0.
            int Ascent = (int) (-_textPaint.ascent() + 0.5f);
            Canvas canvasTemp = new Canvas(image);
            canvasTemp
                    .drawText(text, 0, Ascent, _textPaint);
        }

        return image;
    }

    /**
     * Runs on the render thread. If _h < 2 or there is no text, no bitmap is built, so the rebuild
     * is attempted again on every frame.
     */
    private void initText(){
        if (_h >= 2 && _text != null) {
            _bm = textToBitmap(_text, _text_size, _text_foreColor);

            int Ascent = (int) (-_textPaint.ascent() + 0.5f);
            int font_height = Ascent + (int) (_textPaint.descent() + 0.5f);
            // E.g. _h 60 and font_height 38 give a top offset of (60 - 38) / 2 = 11.
            int y = (_h - font_height) / 2; //center

            _th = y;
            _step_img = 0;

            long img_width = 0;
            if(_bm != null) {
                img_width = _bm.getWidth();
            }

            // start at the scroll position matching the time elapsed since show
            if((_step_img - 0) <= 0.0001
                    && img_width > 0
                ) {
                // One full cycle takes the image width plus the view width divided by the speed,
                // e.g. 700 px and 0 px at 70 px/s gives 10000 ms; the time since show is reduced
                // modulo that cycle.
                long sync_interval_ms = (long)(1000 * (img_width + getWidth()) / _pixPerSecond);
                long dt = getTime_ms() - _show_time_ms;
                long t = dt % sync_interval_ms;
                // E.g. t = 3500 ms at 70 px/s starts the offset at 245 px, as if the text had been
                // scrolling since show().
                _step_img = t / 1000f * _pixPerSecond;
            }

            _dataReady = _bm != null;
        }
    }

    /**
     * stop() and pause() only skip drawing; the thread keeps looping until destroy() sets _exit.
     */
    @Override
    public void run() {
        while (!_exit) {
            if(!_paused) {
                drawText(null);
            }
            SystemClock.sleep(20);
        }
    }

    /**
     * Only swaps the string; the bitmap is rebuilt lazily by the render thread under the object
     * lock.
     */
    private void updateText(String text) {
        _text = text;
        _needUpdate = true;
    }

    @Override
    public void onDraw(Canvas canvas ) {
        super.onDraw(canvas);
        // The view's own canvas is used only when no surface holder exists; otherwise only the
        // render thread draws, to the surface.
        if (mSurfaceHolder == null)
            drawText(canvas);
    }

    /**
     * The do/while(false) allows the early break when the view is not shown. Holding the object
     * lock serializes each frame with surfaceDestroyed.
     */
    private synchronized void drawCanvasOrSurface(Canvas canvas, SurfaceHolder surfaceHolder,
                                     long fps, float pixel_per_fame){

        do{
            if ((_needUpdate || null == _bm)) {
                _needUpdate = false;
                initText();
            }

            if (null != _bm) {
                if(!isShown()) break;

                int img_width = _bm.getWidth();
                int img_height = _bm.getHeight();

                int view_width = getWidth();

                // Once the text's right end has passed the left edge, the offset returns to 0 and
                // the text re-enters from the right.
                if(_step_img >= (img_width + view_width)){
                    _step_img = 0;
                }

                // While the offset is at most the view width, the bitmap's first _step_img columns
                // fill the right end of the view; past that, a view-wide slice ending at the
                // offset fills it from x 0. E.g. view 400, offset 150 gives src 0..150 and dst
                // 250..400; offset 600 gives src 200..600 and dst 0..400.
                Rect src = new Rect(
                        (int) _step_img > view_width ? (int) _step_img - view_width : 0,
                        0,
                        (int) _step_img,
                        img_height
                );
                Rect dst = new Rect(
                        (int) _step_img > view_width ? 0 : view_width - (int) _step_img,
                        _th,
                        view_width,
                        _th + img_height
                );

                // Static mode centres the whole bitmap: view 400 and image 300 give left 50. A
                // wider image gets a negative left and is cut off on both sides.
                if(_no_scroll){
                    src.set(0,0,img_width,img_height);
                    int left = (view_width - img_width) / 2;
                    dst.set(left, _th, left + img_width,
                            _th + img_height);
                }

                // The surface is locked only on the render-thread path (no canvas given) while a
                // holder exists; the onDraw path draws on the canvas it was handed.
                boolean do_lock_canvas = (canvas == null && surfaceHolder != null);
                Canvas draw_c = null;

                try {
                    draw_c = canvas;
                    if(do_lock_canvas) {
                        draw_c = surfaceHolder != null?surfaceHolder.lockCanvas() : null;
                    }

                    if (draw_c != null) {
                        // Each frame starts by repainting the whole locked surface, either with
                        // the background colour or by clearing it to transparent, so earlier
                        // frames do not show through.
                        if(surfaceHolder != null && canvas == null){
                            if(_text_bkColor != 0) {
                                draw_c.drawColor(_text_bkColor);
                            }else {
                                draw_c.drawColor(0, PorterDuff.Mode.CLEAR);
                            }
                        }else{
                            draw_c.drawColor(_text_bkColor);
                        }

                        draw_c.drawBitmap(_bm, src, dst, _viewPaint);

                        // The offset advances only when a canvas was actually obtained and drawn.
                        _step_img += pixel_per_fame;

                        if(MainActivity._show_fps_when_text_marquee && fps > 0) {
                            String fps_text = String.valueOf(fps)+"fps";
                            draw_c.drawText(fps_text, 100, img_height,
                                    _textPaint); //print fps
                        }
                    }
                } catch (Exception e) {
                    MyLog.d(TAG, "Log surface failed" + e.getMessage());
                }finally {
                    // Only a canvas locked in this call is posted back, and only once.
                    if (do_lock_canvas && draw_c != null) {
                        surfaceHolder.unlockCanvasAndPost(draw_c);
                    }
                }

                _status = 3;
            }
        }while (false);
    }

    /**
     * Frame rate is measured over windows of 1000 ms, e.g. 48 frames in 1000 ms give 48 fps. The
     * per-frame step is then the speed divided by that rate: 70 / 48 is about 1.46 px, and before
     * the first measurement 30 fps is assumed, giving 2.33 px.
     */
    private void drawText(Canvas canvas){

        if(0 == _frame_ts0){
            long cur_ts = SystemClock.elapsedRealtime();
            _frame_ts0 = cur_ts;
        }

        long t0 = _frame_ts0;
        long t1 = SystemClock.elapsedRealtime();
        long dt = t1 - t0;

        if(dt >= _fps_interval){
            _fps = 1000*_frame_count/dt;
        }

        float fps = _fps > 0 ? (float)_pixPerSecond/_fps : (float)_pixPerSecond/30;

        drawCanvasOrSurface(canvas, mSurfaceHolder, _fps, fps);

        // The window resets only after the frame is drawn, and the count is then incremented, so
        // the new window starts with this frame counted.
        if(dt >= _fps_interval){
            _frame_ts0 = t1;
            _frame_count = 0;
        }

        _frame_count++;
    }

    /**
     * Does not end the render thread; play() or resume() clears the flag.
     */
    @Override
    public void stop() {
        _paused = true;
    }

    public void pause(){
        _paused = true;
    }

    public void resume(){
        _paused = false;
    }

    /**
     * Removes the overlay first, then signals the loop and waits at most 2 s for it to finish
     * before dropping the thread reference.
     */
    public void destroy() {
        if(_overlay){
            showFloatingView(false);
        }
        _exit = true;

        if (_thread != null) {
            try {
                _thread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        _thread = null;
    }

    @Override
    public void setXYWH(int x, int y, int w, int h) {

        FrameLayout.LayoutParams layoutParams_wv = new FrameLayout.LayoutParams(w, h);
        layoutParams_wv.leftMargin = x;
        layoutParams_wv.topMargin = y;

        _x = x;
        _y = y;
        if(w > 0) _w = w;
        if(h > 0) _h = h;

        setLayoutParams(layoutParams_wv);
    }

    @Override
    public void toFront() {

        bringToFront();
        // Removes the view background so only the surface content shows.
        setBackgroundMask(false); //cancel background, on top
    }

    @Override
    public void show(boolean show) {
        // Showing records the sync base time; hiding makes the view invisible only when no surface
        // holder exists. The overlay is added or removed in both cases.
        if(show){
            setVisibility(View.VISIBLE);
            _show_time_ms = getTime_ms();
        }else{
            if(mSurfaceHolder == null){
                setVisibility(View.INVISIBLE);
            }
        }
        if(_overlay){
            showFloatingView(show);
        }
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public void play(String filePath, String mime, String flags, long duration) {

        _status = 0;
        _paused = false;

        String str = filePath;
        if (filePath != null && filePath.length() > 0 && filePath.charAt(0) == '/') {

            String defaultEncode = "UTF-8";
            String charset = defaultEncode;

            // Files are decoded as GB2312 when the device language is Chinese and as UTF-8
            // otherwise; a leading UTF-8 byte order mark forces UTF-8. An empty or unreadable file
            // yields an empty string, and an unsupported charset leaves the path string as the
            // text.
            Locale language = getResources().getConfiguration().locale;
            String default_language = language.getLanguage();
            int cmp = default_language.compareToIgnoreCase("ZH");
            if(cmp == 0) charset = "GB2312";

            byte[] file_data = MyUtils.loadFile_nocoding(filePath);
            if(file_data != null && file_data.length > 0) {
                // UTF-8 byte order mark
                byte[] bom = new byte[3];
                bom[0] = (byte)0xef;
                bom[1] = (byte)0xbb;
                bom[2] = (byte)0xbf;
                if(file_data.length >= 3 && file_data[0] == bom[0] && file_data[1] == bom[1] && file_data[2] == bom[2]){
                    charset = defaultEncode;
                }

                try {
                    str = new String(file_data, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                str = "";
            }
        }

        if (str != null) {
            str = str.replace("\n", "").replace("\r", "");
        }

        updateText(str);

        if (mSurfaceHolder == null) {
            MyLog.d(TAG,"Render-surface is null!");
        }

        _status = 2;
    }

    @Override
    public void setBackColor(int color) {
        // The same colour also fills every surface frame and the background mask.
        setBackgroundColor(color);

        _text_bkColor = color;
    }

    @Override
    public void setForeColor(int color) {
        // Zero falls back to opaque white; the colour takes effect the next time the bitmap is
        // built.
        if(0 == color){
            color = 0xffffffff;
        }

        _text_foreColor = color;
    }

    @Override
    public void setFontSize(int size) {

        // Zero falls back to 32, the field's initial size.
        if(0 == size){
            MyLog.d(TAG,"setFontSize, size = 0");
            size = 32;
        }

        _text_size = size;
    }

    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback viewLoadCB) {
        _viewLoadCB = viewLoadCB;
    }

    @Override
    public boolean isFloating() {
        return _overlay;
    }

    @Override
    public boolean isAsyncLoad() {
        // True only when the class also implements AdAsyncLoadCallback.
        boolean ret = this instanceof AdAsyncLoadCallback;
        return ret;
    }

    @Override
    public void setExtAttr(String attr) {

        // JSON keys: scroll 0 switches to centred static text (default 1), pixel_per_s sets the
        // speed when positive and restores 70 otherwise, and a link object is kept as its JSON
        // string. Null or unparsable input clears only the link and leaves scroll mode and speed
        // unchanged.
        _attr_link = null;

        JSONObject json = null;
        if(attr != null) {
            try {
                json = new JSONObject(attr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json != null) {
            int scroll = json.optInt("scroll", 1);
            int pixel_per_s = json.optInt("pixel_per_s", 0);

            if(scroll == 0) _no_scroll = true;
            else _no_scroll = false;

            if(pixel_per_s > 0) {
                _pixPerSecond = pixel_per_s;
            }else{
                _pixPerSecond = PIXEL_PER_SECOND_DEFAULT;
            }

            JSONObject link = json.optJSONObject("link");
            if(link != null){
                String text = link.toString();
                if(text != null){
                    _attr_link = text;
                }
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

    @Override
    public View getMyView() {
        return this;
    }
}
