/*
 * Renders the text once into a bitmap and slides that bitmap leftward across a TextView, moving it
 * back to the right edge once it has fully left on the left. play() sets the text, reading it from
 * a file when the argument starts with '/', marks it for rebuild and turns scrolling on. onDraw
 * rebuilds the bitmap when the text is marked, draws it at _step and, while scrolling, moves it
 * left by pixPerStep and calls invalidate() again, so the motion is driven by repeated redraws.
 * setXYWH stores the width and height used for the start position and the vertical centering, and
 * a click toggles scrolling.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetra.util.MyUtils;

import java.io.UnsupportedEncodingException;

public class MyTextView extends TextView implements MyViewIntf, View.OnClickListener {
    public static final String TAG = "MyTextMarquee";

    private Bitmap _bm = null;
    private int _textSize = 16;
    private int _textColor = 0xff0000;
    private int _backColor = 0x0000ff;
    private float _th = 0;

    private boolean _dataReady = false;
    private boolean _needUpdate = false;
    private String _text = null;

    private boolean _scroll = false;

    private Paint _paint = null;

    /**
     * Number of pixels the bitmap moves left on each frame drawn while scrolling.
     */
    private float pixPerStep = 2.0f;
    /**
     * X of the bitmap's left edge in view coordinates; it shrinks while scrolling and can go
     * negative.
     */
    private float _step = 0;

    MyStepCaculator _stepCaculator = null;
    private AdItemLoadCallback _viewLoadCB = null;

    /**
     * The handler calls invalidate() through _marquee, so it must be set before any message 1
     * arrives.
     */
    private void initView() {
        _marquee = this;
    }

    private class MyStepCaculator extends Thread {

        @Override
        public void run() {
            // interval is 1000/25 = 40 ms, and ts counts 40 ms periods. Because each pass sleeps
            // 100 ms, a pass normally lands in a later period and takes one pixel off _step.
            long ts0, ts, interval = 1000 / 25;

            ts0 = 0;
            do {
                ts = System.currentTimeMillis() / interval;
                if (ts > ts0) {
                    _step -= 1;
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                    ts0 = ts;
                }
                SystemClock.sleep(100);
            } while (!_exit);
        }
    }

    MyTextView _marquee = null;
    /**
     * Message 1 asks for a redraw on the thread that created this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                _marquee.invalidate();
            }
        }
    };

    public MyTextView(Context context, AdItemLoadCallback cb) {
        super(context);

        _viewLoadCB = cb;
        initView();
    }

    /**
     * The value is subtracted from _step once per frame drawn while scrolling.
     */
    public void setMoveStep(float step_pix_150ms) {
        pixPerStep = step_pix_150ms;
    }

    private void updateText(String text) {
        // 初始化文字内容
        _text = text;
        _needUpdate = true;
        invalidate();
    }

    public void startScroll() {
        _scroll = true;
        invalidate();
    }

    public void stopScroll() {
        _scroll = false;
        invalidate();
    }


    /**
     * The bitmap is exactly as wide as the measured text and as tall as ascent plus descent, with
     * the baseline at -ascent. For example, ascent -12.3 and descent 3.4 give baseline 12 and
     * height 15.
     */
    private Bitmap textToBitmap(String text, int textSize, int textColor) {
        if (null == _paint) {
            _paint = getPaint(); // 获得画笔对象
        }
        _paint.setTextSize(textSize); // 设置字体大小
        _paint.setColor(textColor); // 设置字体颜色
        _paint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
        int w = (int) (_paint.measureText(text) + 0.5f);
        float baseline = (int) (-_paint.ascent() + 0.5f);
        float h = (int) (baseline + _paint.descent() + 0.5f);

        Bitmap image = Bitmap.createBitmap(w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, _paint);

        return image;
    }

    /**
     * _step is reset to half the stored width before the early return, so new text starts
     * mid-view. _th centers the text vertically: a height of 40 with a text height of 15 gives (40
     * - 15) / 2 = 12.
     */
    private void initText() {
        _textSize = (int) getTextSize();
        _textColor = getTextColors().getDefaultColor();
        int h = _h;

        _step = _w / 2;
        // With no positive height from setXYWH, or with no text, no bitmap is built.
        if (h < 2 || _text == null) return;
        _bm = textToBitmap(_text, _textSize, _textColor);
        _th = (h - (int) ((int) (-_paint.ascent() + 0.5f) + _paint.descent() + 0.5f)) / 2;
        _dataReady = (_bm != null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(getSolidColor());
        if (_needUpdate || _bm == null) {
            _needUpdate = false;
            initText();
        }
        // When no bitmap could be built, another frame is requested so the build is retried.
        if (_bm == null) {
            invalidate();
            return;
        }
        int bw = _bm.getWidth();
        int bh = _bm.getHeight();
        int vw = this.getWidth();

        // Once the right edge has passed x = 0 the text restarts at the right edge. With bw 200
        // and _step -201, _step becomes the view width.
        if (_step + bw < 0) {
            _step = vw;
        }
        Rect src = new Rect(0, 0, bw, bh);
        Rect dst = new Rect((int) _step, (int) _th, (int) _step + bw, (int) _th + bh);
        canvas.drawBitmap(_bm, src, dst, null);
        // Each frame schedules the next one, and only frames drawn while scrolling set _status to
        // 3.
        if (_scroll) {
            _step -= pixPerStep;
            _status = 3;
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (_scroll) stopScroll();
        else startScroll();
    }

    @Override
    public void destroy() {
        // _exit ends the loop in MyStepCaculator.
        this._exit = true;
    }

    private boolean _exit = false;
    private int _status = 0;
    private int _w = 0, _h = 0;

    @Override
    public void setXYWH(int x, int y, int w, int h) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // A width or height of zero or less leaves the stored size as it was, but it is still
        // passed to the layout params.
        if (w > 0) _w = w;
        if (h > 0) _h = h;
        setLayoutParams(params);
    }

    @Override
    public void toFront() {
        this.bringToFront();
    }

    @Override
    public void show(boolean yes) {
        if (yes) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public void setMyId(String id) {
    }

    @Override
    public void setExtAttr(String attr) {
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public boolean isAsyncLoad() {
        // The result depends on whether the runtime class implements AdAsyncLoadCallback.
        MyTextView instance = this;
        return (instance instanceof AdAsyncLoadCallback);
    }

    // 播放文字，以 '/' 开头时从文件读取内容
    @Override
    public void play(String src_file, String none, String delay_ms_pre_load, long dlt_time) {
        _status = 0;

        // The file is read as GB2312, turned back into bytes in the platform default charset and
        // decoded as UTF-8. Newlines are then removed so the text scrolls as one line.
        if (src_file != null && src_file.startsWith("/")) {
            String file = MyUtils.loadFile_coding(src_file, "GB2312");
            if (file.length() > 0) {
                try {
                    byte bytes[] = file.getBytes();
                    src_file = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                src_file = src_file.replace("\n", "");
            }
        }

        updateText(src_file);
        startScroll();
        // _status is 0 while the text is being set and 2 once it is queued and scrolling.
        _status = 2;
    }

    @Override
    public void stop() {
    }

    @Override
    public void setBackColor(int color) {
        this.setBackgroundColor(color);
    }

    @Override
    public void setForeColor(int color) {
        // A color of 0 becomes 0xffffffff, which is opaque white in ARGB.
        if (color == 0) color = 0xffffffff;
        this.setTextColor(color);
    }

    @Override
    public void setFontSize(int size) {
        // The size is taken as raw pixels, not scaled units.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
        _viewLoadCB = cb;
    }

    @Override
    public View getMyView() {
        return this;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setDuration(long duaration_ms) {
    }
}
