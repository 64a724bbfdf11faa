/*
 * Shows one line of urgent text scrolling right to left on a SurfaceView, either inside the layout
 * or as a system overlay window, and hides it after a timeout. setTextInfo sets style, and setInfo
 * sets the text, shows the view and records an expiry time. A worker thread created in
 * surfaceCreated calls drawText about every 30 ms, which locks the surface and draws a frame
 * through drawCanvasOrSurface; once the expiry passes it posts message 2 so the handler hides the
 * view. With no surface, onDraw draws the same frame into the view canvas and keeps invalidating.
 * The starting scroll offset comes from the time since the view was shown, measured on the WsNet
 * server clock when one exists.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.net.WsNet;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyLog;

public class MyUrgentTextView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = "MyUrgentTextView";

    private Paint _textPaint = null;
    private Paint _viewPaint = new Paint();

    private WindowManager _wm;
    private WindowManager.LayoutParams _params;

    // 是否以悬浮窗方式显示
    private boolean _overlay = false;

    private int _width = 0, _height = 0;
    private Thread _thread = null;
    private boolean _exit = false;
    private AdItemLoadCallback _viewLoadCB = null;
    private int _status = 0;
    private int _w = 0, _h = 0, _x = 0, _y = 0;

    private boolean _needUpdate = false;
    private String _text = null;
    private int _text_size = 32;
    private int _text_foreColor = 0x00ffffff;
    private int _text_bkColor = 0;

    private boolean _have_background = true;
    /**
     * Pixels of text that have entered from the right edge, running from 0 up to bitmap width plus
     * view width before it wraps.
     */
    private float _step_img = 0;
    private Bitmap _bm = null;
    private int _th = 0;

    private boolean _dataReady = false;
    /**
     * Scroll speed; each frame advances 60 / 30 = 2 px.
     */
    private float _pixPerSecond = 60;
    private boolean _paused = false;
    private boolean _showed = false;
    private SurfaceHolder mSurfaceHolder = null;
    private final boolean _show_sync = false, _auto_scroll_mode = false;

    /**
     * Time the view was last shown, on the getTime_ms clock.
     */
    private long _show_time_ms = 0;
    private long _frame_count = 0;
    private long _frame_ts0 = 0;
    /**
     * _frame_ts0, _frame_count and _fps measure frames per second over windows of this many
     * milliseconds.
     */
    private long _fps_interval = 1000;
    private long _fps= 0;
    /**
     * Expiry time in epoch seconds; 0 means no pending hide.
     */
    private long _time_update = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                show(false);                // 超时，隐藏窗口
            }
        }
    };

    public MyUrgentTextView(Context context, boolean overlay) {
        super(context);

        _overlay = overlay;
        initView();
    }

    /**
     * The translucent format plus setZOrderOnTop place the surface above the window, so cleared
     * pixels show what lies behind it.
     */
    private void initView() {
        //-3 translucent,-2 transparent,-1 opaque
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        setZOrderOnTop(true);
        _textPaint = new Paint();
        _textPaint.setAntiAlias(true);

        initFloatView();
    }

    /**
     * The WindowManager is only fetched in overlay mode, but _params is always built because the
     * positioning methods write to it. The two flags keep the window from taking focus and let
     * touches outside it reach other windows.
     */
    private void initFloatView() {
        if (_overlay) {
            _wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        _params = new WindowManager.LayoutParams();
        _params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        _params.format = PixelFormat.RGBA_8888;
        _params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        _params.gravity = Gravity.LEFT | Gravity.TOP;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The worker is created only once; a later surface re-creation only swaps the holder.
        mSurfaceHolder = holder;
        // 启动绘制线程
        if (_thread == null) {
            _thread = new MyExpired();
            _thread.start();

            setBackgroundMask(true);
        }

        if (_overlay) {
            show(true);
        }
    }

    /**
     * This shares the instance lock with drawCanvasOrSurface, so the surface cannot be torn down
     * until an in-progress frame has been unlocked and posted.
     */
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
    }

    private void setBackgroundMask(boolean yes) {
        if (yes) {
            setBackgroundColor(_text_bkColor);
            _have_background = true;
        } else {
            setBackgroundColor(0);
            _have_background = false;
        }
    }

    public void show(boolean yes) {
        if (yes) {
            setVisibility(View.VISIBLE);
            // The scroll offset in initText is derived from this time.
            _show_time_ms = getTime_ms();
        } else {
            // While a surface exists, hiding leaves the view visible and only the overlay window
            // is removed.
            if (null == mSurfaceHolder) setVisibility(View.INVISIBLE);
        }
        if (_overlay) showFloatingView(yes);
    }

    /**
     * _showed changes only when FloatingViewUtil reports success, so repeated calls do not add or
     * remove the window twice.
     */
    public void showFloatingView(boolean yes) {
        boolean showed = _showed;
        if (yes) {
            if (!showed) if (FloatingViewUtil.showView(_wm, this, _params, true)) _showed = true;
        } else {
            if (showed) if (FloatingViewUtil.showView(_wm, this, null, false)) _showed = false;
        }
    }

    public void setPositionByGravity(int gravity, int w, int h) {
        _w = w;
        // A height of zero or less becomes text size + 2, for example 32 becomes 34. x and y are
        // zeroed so the gravity alone places the window.
        _h = (h <= 0) ? (_text_size + 2) : h;
        _params.x = 0;
        _params.y = 0;
        _params.width = w;
        _params.height = (h <= 0) ? (_text_size + 2) : h;
        _params.gravity = gravity;
        if (_showed) {
            FloatingViewUtil.updateView(_wm, this, _params);
        }
    }

    // y < 0 : 上下居中
    public void setPositon(int x, int y, int w, int h) {
        _params.x = x;
        _params.y = y;
        _params.width = w;
        _params.height = h;
        _params.gravity = Gravity.LEFT | Gravity.TOP;
        if (y < 0) {
            if (_wm != null) {
                Display display = _wm.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                _params.y = (point.y - h) / 2;
            }
        }
        if (_showed) {
            FloatingViewUtil.updateView(_wm, this, _params);
        }
    }

    /**
     * Returns null when the text measures zero wide or high, or when bitmap allocation throws.
     */
    private Bitmap textToBitmap(String text, int textSize, int textColor) {
        _textPaint.setTextSize(textSize); // 设置字体大小
        _textPaint.setColor(textColor); // 设置字体颜色
        _textPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
        int w = (int) (_textPaint.measureText(text) + 0.5f);
        float baseline = (int) (-_textPaint.ascent() + 0.5f);
        int h = (int) (baseline + _textPaint.descent() + 0.5f);
        if (w == 0 || h == 0) return null;
        Bitmap image = null;
        try {
            image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (image != null) {
            Canvas canvas = new Canvas(image);
            canvas.drawText(text, 0, baseline, _textPaint);
        }
        return image;
    }

    /**
     * Uses the server clock from WsNet when an instance exists, otherwise the local clock.
     */
    private long getTime_ms() {
        long ts = System.currentTimeMillis();
        WsNet net = WsNet.myWsNet();
        if (net != null) ts = net.getServerUTC_ms();
        return ts;
    }

    private void initText() {
        int h = _h;
        if (_text == null) return;
        _bm = textToBitmap(_text, _text_size, _text_foreColor);
        int th = (int) ((int) (-_textPaint.ascent() + 0.5f) + _textPaint.descent() + 0.5f);
        // With a positive height the text is centered in it; otherwise a height of th + 4 is
        // assumed, which gives a fixed top offset of 2.
        _th = ((h > 0 ? h : th + 4) - th) / 2;
        _step_img = 0;
        long bw = _bm != null ? _bm.getWidth() : 0;
        if (_step_img - 0 <= 0.0001 && bw > 0) {
            long dlt = getTime_ms() - _show_time_ms;
            // The offset is elapsed time modulo one pass of the text width. With bw 600 and 60
            // px/s the period is 10000 ms, so 25300 ms leaves 5300 ms. Integer division gives 5 s,
            // and 5 * 60 = 300 px.
            _step_img = (dlt % ((long) (bw * 1000L / _pixPerSecond))) / 1000L * _pixPerSecond;
        }
        _dataReady = (_bm != null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a surface, only the worker thread draws the text, to the surface.
        if (null == mSurfaceHolder) {
            drawText(canvas);
            invalidate();
        }
    }

    /**
     * A null canvas means draw to the surface: its canvas is locked here and posted in finally.
     * The lock on this method is the one surfaceDestroyed also takes.
     */
    private synchronized void drawCanvasOrSurface(Canvas canvas, SurfaceHolder sfhHolder, long fps, float px) {
        if (_needUpdate || _bm == null) {
            _needUpdate = false;
            initText();
        }
        if (_bm == null) return;
        // Nothing is drawn while the view or an ancestor is not visible.
        if (!isShown()) return;

        int bw = _bm.getWidth();
        int bh = _bm.getHeight();
        int vw = this.getWidth();

        // With vw 400, bw 600 and _step_img 500, src spans 100..500 and dst spans 0..400. Below
        // vw, the text occupies only the right part of the view.
        if (_step_img >= bw + vw)_step_img = 0;
        Rect src = new Rect((int) _step_img > vw ? (int) _step_img - vw : 0, 0, (int) _step_img, bh);
        Rect dst = new Rect((int) _step_img > vw ? 0 : vw - (int)_step_img, _th, vw, _th + bh);

        {
            Canvas c = canvas;
            try {
                if (null == canvas && null != sfhHolder)
                    c = sfhHolder.lockCanvas();
                if (null == c) return;

                if (null != sfhHolder && null == canvas) {
                    // On a surface, a zero background is cleared with CLEAR mode, because drawing
                    // color 0 in the default mode would leave the previous frame behind.
                    if (_text_bkColor != 0) {
                        c.drawColor(_text_bkColor);
                    } else {
                        c.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                } else {
                    c.drawColor(_text_bkColor);
                }
                c.drawBitmap(_bm, src, dst, _viewPaint);

                // The offset advances after drawing, so the next frame shows the text px further
                // left.
                _step_img += px;

                if (MainActivity._show_fps_when_text_marquee && fps > 0) {
                    c.drawText("" + fps + "fps", 100, bh, _textPaint);
                }
            } catch (Exception e) {
                MyLog.d(TAG, "Log surface failed" + e.getMessage());
            } finally {
                // Only a canvas locked here is posted. _status becomes 3 even when no canvas could
                // be obtained.
                if (null == canvas && null != sfhHolder && null != c)
                    sfhHolder.unlockCanvasAndPost(c);
                _status = 3;
            }
        }
    }

    /**
     * The fps is frames in the window * 1000 / window length, so 29 frames in 1000 ms gives 29.
     * The step per call is fixed at speed / 30 whatever the actual frame rate.
     */
    private void drawText(Canvas canvas) {
        if (0 == _frame_ts0) {
            _frame_ts0 = SystemClock.elapsedRealtime();
        }

        long ts = _frame_ts0, now = SystemClock.elapsedRealtime(), interval = now - ts;
        if (interval >= _fps_interval) {
            _fps = _frame_count * 1000 / interval;
        }

        final int fps = 30;
        float px = _pixPerSecond / fps;

        drawCanvasOrSurface(canvas, mSurfaceHolder, _fps, px);

        // The counters reset only after a full window has passed.
        if (interval >= _fps_interval) {
            _frame_ts0 = now;
            _frame_count = 0;
        }
        _frame_count++;
    }

    public void setTextInfo(int text_size, int text_bkColor, int text_foreColor) {
        _text_size = text_size;
        _text_bkColor = text_bkColor;
        _text_foreColor = text_foreColor;
    }

    /**
     * The view hides time_s seconds after this call. Calls after destroy are ignored.
     */
    public void setInfo(String text, int time_s) {
        if (_exit) {
            return;
        }
        // 初始化相关信息
        _paused = false;
        _text = text;
        _needUpdate = true;
        if (mSurfaceHolder == null) {
            MyLog.d(TAG, "Render-surface is null!");
        }
        _status = 2;
        show(true);
        _time_update = time_s + System.currentTimeMillis() / 1000;
    }

    /**
     * Stops the worker loop and waits up to 500 ms for it to end.
     */
    public void destroy() {
        _exit = true;
        if (_overlay) show(false);
        if (_thread == null) return;
        try {
            _thread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        _thread = null;
    }

    /**
     * Draws a frame unless paused, then checks the expiry. Resetting _time_update to 0 means
     * message 2 is posted once per setInfo.
     */
    private class MyExpired extends Thread {
        @Override
        public void run() {
            do {
                if (!_paused) {
                    drawText(null);
                }
                // 到期后通知隐藏
                long t = System.currentTimeMillis()/1000;
                if (_time_update > 0 && t > _time_update) {
                    _time_update = 0;
                    Message message = handler.obtainMessage(2);
                    handler.sendMessage(message);
                }
                SystemClock.sleep(30);
            } while (!_exit);
        }
    }
}
