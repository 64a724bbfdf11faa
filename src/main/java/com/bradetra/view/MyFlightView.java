/*
 * Renders a paged flight information board as a playable view. Flight records arrive as JSON
 * through an asynchronous loader, are sorted by boarding time, and are drawn thirteen per page
 * onto one offscreen 1080×1920 bitmap that onDraw stretches to the view's bounds. A one-second
 * Timer posts message 1 to a Handler while playback is unpaused, and each message redraws the
 * clock, turns the page when the switch second arrives, then invalidates the view. play, stop and
 * pause gate those ticks through _pause, while the loader callbacks download the feed and swap the
 * flight list under _lock. init decodes the bitmaps and draws the base image before the first
 * queued message can be handled.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradetra.adplayer.R;
import com.bradetra.net.WsNet;
import com.bradetra.util.MyBuffer;
import com.bradetra.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the loader's callback (onLoading, onFinished) and as the player-facing view
 * interface; init builds the loader with this object as its callback, so the same instance
 * receives its own download results.
 */
public class MyFlightView extends FrameLayout implements AdAsyncLoadCallback, MyViewIntf {
    private String TAG = "MyFlightView";
    /**
     * Receives onFinished(this) once the loader reports completion; fixAdItemLoadCallback replaces
     * it, and null means nobody is notified.
     */
    private AdItemLoadCallback _viewLoadCB = null;
    /**
     * Held by updateFlightData while it replaces the list and paging values, and by drawAirline
     * while it picks an entry from the list for the current page.
     */
    private Lock _lock = new ReentrantLock();
    /**
     * Created in init with this view as callback; play starts it and destroy releases it.
     */
    AdAsyncLoad _loader = null;
    /**
     * Playback length in whole seconds. It is read only when new data arrives, so a later
     * setDuration does not change the page interval until the next feed is loaded.
     */
    private long _duration = 0;
    /**
     * Written 2 by play and 3 by onFinished; getStatus does not read it.
     */
    private int _status = 0;
    /**
     * Feed location given to play and downloaded in onLoading; while it is null nothing is
     * fetched.
     */
    private String _path = null;
    /**
     * Set under the lock by updateFlightData so the next handler pass redraws rows immediately
     * instead of waiting for a page-switch second; the handler clears it after use.
     */
    private boolean _update_now = false;
    /**
     * Fires UpdateTime every second from init until destroy cancels it. It runs on its own thread,
     * so its task only posts messages and does no drawing.
     */
    private Timer _timer = null;

    /**
     * Size of the offscreen canvas in design pixels; every Rect below uses these units. These
     * fields must stay declared above _rc_array, because field initializers run in textual order
     * and the array reads them.
     */
    private int _design_w = 1080;
    private int _design_h = 1920;
    private int _item_h = 116;

    /**
     * Slots in _bm_array that initData fills and drawing code reads back. BM_IDX_COUNT sizes the
     * array, so a new slot needs a new index below it and a larger count.
     */
    private int BM_IDX_HEAD = 0;
    private int BM_IDX_SEPERATOR = 1;
    private int BM_IDX_ITEM_BK = 2;
    private int BM_IDX_PAGE_BK = 3;
    private int BM_IDX_CLOCK_BK = 4;
    private int BM_IDX_LIST_TITLE = 5;
    private int BM_IDX_TAKE_OFF = 6;
    private int BM_IDX_REACH_NEXT = 7;
    private int BM_IDX_CHECK_OVER = 8;
    private int BM_IDX_CHECK_IN = 9;
    private int BM_IDX_AIRLINE_BK = 10;
    private int BM_IDX_COUNT = 11;

    /**
     * These are final compile-time constants, which lets initEmptyInfo use them and sums of them
     * as switch case labels.
     */
    private final int RC_IDX_TITLE = 0;
    private final int RC_IDX_TIME = 2;
    /**
     * Worked: RC_IDX_TIME is 2, so flight rows run from 6 to 18, which is thirteen rows to match
     * _count_per_page, and the page strip is 19, the last of the 20 rectangles.
     */
    private final int RC_IDX_AIRLINE_BEGIN = RC_IDX_TIME + 4;
    private final int RC_IDX_AIRLINE_END = RC_IDX_AIRLINE_BEGIN + 12;
    private final int RC_IDX_PAGE = RC_IDX_AIRLINE_END + 1;
//            0.标题背景
//            1.分割线
//            2.时钟背景，日期
//            3.航班列表标题
//            4.分割线
//            5.列表上边距
//            6-18.航班条目
//            19.页码

    private class Flight {
        /**
         * Status strings that getFlightStatusIcon matches case-insensitively. Only Boarding,
         * EndCheckIn, Take Off, PreCheckIn and NextStop map to icons; any other value is drawn as
         * plain text.
         */
        public static final String STATUS_TAKE_OFF = "Take Off";
        public static final String STATUS_Cancel = "Cancel";
        public static final String STATUS_Delayed = "Delayed";
        public static final String STATUS_Estimated = "Estimated";
        public static final String STATUS_Last_Call = "Last Call";
        public static final String STATUS_Boarding = "Boarding";
        public static final String STATUS_END_CHECKIN = "EndCheckIn";
        public static final String STATUS_PRE_CHECKIN = "PreCheckIn";
        public static final String STATUS_NEXT_STOP = "NextStop";
        public static final String STATUS_NONE = "";

        /**
         * One row of the board. The eight-argument constructor sets eight of these fields, and
         * every other field keeps its initial value.
         */
        public String airline = "";
        public String airlineId = "";
        public String flightNo = "";
        public String destination = "";
        public String destination_en = "";
        public String boardingTime = "";
        public String gate = "";
        public String takeoffTime = "";
        public String flightType = "";
        public String status = "";
        public String status_en = "";
        public String weather = "";
        public String weather_en = "";
        public String delayReseaon;
        public String delayReseaon_en = "";

        public Flight() {

        }

        /**
         * Arguments map in order to airline, airlineId, flightNo, destination, boardingTime, gate,
         * status and weather. airlineId, not airline, is the field that selects the logo in
         * drawAirline.
         */
        public Flight(String al, String aId, String no, String des, String boa,
                      String gate, String status, String w) {
            airline = al;
            airlineId = aId;
            flightNo = no;
            destination = des;
            boardingTime = boa;
            this.gate = gate;
            this.status = status;
            weather = w;
        }

        /**
         * Builds 41 fixed rows, enough for (41 + 12) / 13 = 4 pages of thirteen, and returns them
         * sorted by boarding time with the same comparator updateFlightData uses.
         */
        private List<Flight> generateData() {
            List<Flight> infos = new ArrayList<>();
            Flight _flight = null;

            _flight = new Flight("", "CZ", "CZ6540", "大连", "04:30", "A1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5233", "成都", "07:58", "B2", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5499", "昆明", "08:03", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7379", "广州", "08:06", "B1", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "CZ", "JR1521", "包头", "12:55", "A1", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MF", "MF8164", "合肥，厦门", "12:57", "A3", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7660", "合肥，三亚", "13:20", "A1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3187", "广州", "16:10", "B1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3926", "虹桥", "16:35", "A2", Flight.STATUS_PRE_CHECKIN, "多云");
            infos.add(_flight);

//            以下的纯粹测试翻页
            _flight = new Flight("", "HU", "HU7333", "海口", "08:15", "A1", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7325", "深圳", "08:22", "B1", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5251", "广州", "08:27", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "CA", "CA3631", "澳门", "08:45", "B1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "CZ", "JR1521", "包头", "12:55", "A1", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MF", "MF8164", "合肥，厦门", "12:57", "A3", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7660", "合肥，三亚", "13:20", "A1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3187", "广州", "16:10", "B1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3926", "虹桥", "16:35", "A2", Flight.STATUS_PRE_CHECKIN, "多云");
            infos.add(_flight);

            _flight = new Flight("", "CZ", "CZ6540", "大连", "04:30", "A1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5233", "成都", "07:58", "B2", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5499", "昆明", "08:03", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7379", "广州", "08:06", "B1", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);

            _flight = new Flight("", "HU", "HU7333", "海口", "08:15", "A1", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7325", "深圳", "08:22", "B1", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5251", "广州", "08:27", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "CA", "CA3631", "澳门", "08:45", "B1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3926", "虹桥", "16:35", "A2", Flight.STATUS_PRE_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7333", "海口", "08:15", "A1", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7325", "深圳", "08:22", "B1", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5251", "广州", "08:27", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "CA", "CA3631", "澳门", "08:45", "B1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "CZ", "JR1521", "包头", "12:55", "A1", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MF", "MF8164", "合肥，厦门", "12:57", "A3", Flight.STATUS_END_CHECKIN, "多云");
            infos.add(_flight);
            _flight = new Flight("", "HU", "HU7660", "合肥，三亚", "13:20", "A1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3187", "广州", "16:10", "B1", Flight.STATUS_PRE_CHECKIN, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU3926", "虹桥", "16:35", "A2", Flight.STATUS_PRE_CHECKIN, "多云");
            infos.add(_flight);

            _flight = new Flight("", "CZ", "CZ6540", "大连", "04:30", "A1", Flight.STATUS_TAKE_OFF, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5233", "成都", "07:58", "B2", Flight.STATUS_NEXT_STOP, "多云");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5499", "昆明", "08:03", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);

            _flight = new Flight("", "MU", "MU5499", "昆明", "08:03", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);
            _flight = new Flight("", "MU", "MU5499", "昆明", "08:03", "A3", Flight.STATUS_NEXT_STOP, "晴朗");
            infos.add(_flight);

            Collections.sort(infos, new Comparator<Flight>() {
                @Override
                public int compare(Flight t1, Flight t2) {
                    return t1.boardingTime.compareTo(t2.boardingTime);
                }
            });

            return infos;
        }
    }

    /**
     * Rows currently shown, sorted by boardingTime. It stays null until the first non-empty feed,
     * and it is replaced as a whole under _lock rather than edited in place.
     */
    List<Flight> _flight_list = null;
    /**
     * Must equal the number of row rectangles from RC_IDX_AIRLINE_BEGIN to RC_IDX_AIRLINE_END.
     * drawAirline pages by this value while updateFlightView draws thirteen slots, so a mismatch
     * would skip or repeat rows between pages.
     */
    private final int _count_per_page = 13;
    /**
     * Design-space layout, top to bottom with no gaps: title 0–144, separator to 150, clock to
     * 224, list title to 286, separator to 292, margin to 304, thirteen rows of 116 px from 304 to
     * 1812, then the page strip from 1812 to the canvas bottom at 1920, which is 108 px high.
     */
    private Rect[] _rc_array = {
            new Rect(0, 0, _design_w, 144),
            new Rect(0, 144, _design_w, 144 + 6),
            new Rect(0, 144 + 6, _design_w, 144 + 6 + 74),
            new Rect(0, 144 + 6 + 74, _design_w, 144 + 6 + 74 + 62),          //flight_info_title
            new Rect(0, 144 + 6 + 74 + 62, _design_w, 144 + 6 + 74 + 62 + 6),
            new Rect(0, 144 + 6 + 74 + 62 + 6, _design_w, 144 + 6 + 74 + 62 + 6 + 12),
//---------------------------fill by paint...--------------------------------
            new Rect(0, 304 + 116 * 0, _design_w, 304 + 116 * 1),
            new Rect(0, 304 + 116 * 1, _design_w, 304 + 116 * 2),
            new Rect(0, 304 + 116 * 2, _design_w, 304 + 116 * 3),
            new Rect(0, 304 + 116 * 3, _design_w, 304 + 116 * 4),
            new Rect(0, 304 + 116 * 4, _design_w, 304 + 116 * 5),

            new Rect(0, 304 + 116 * 5, _design_w, 304 + 116 * 6),
            new Rect(0, 304 + 116 * 6, _design_w, 304 + 116 * 7),
            new Rect(0, 304 + 116 * 7, _design_w, 304 + 116 * 8),
            new Rect(0, 304 + 116 * 8, _design_w, 304 + 116 * 9),
            new Rect(0, 304 + 116 * 9, _design_w, 304 + 116 * 10),

            new Rect(0, 304 + 116 * 10, _design_w, 304 + 116 * 11),
            new Rect(0, 304 + 116 * 11, _design_w, 304 + 116 * 12),
            new Rect(0, 304 + 116 * 12, _design_w, 304 + 116 * 13),
            new Rect(0, 304 + 116 * 13, _design_w, _design_h),

    };
    /**
     * Shared by all drawing. Each step sets its own color and size first, because settings left by
     * the previous step stay on the paint.
     */
    private Paint _paint;
    /**
     * Starts true, so the timer posts nothing until play runs; stop and pause set it back to true.
     */
    private boolean _pause = true;
    /**
     * Offscreen ARGB bitmap that every drawing step targets. onDraw only copies it to the screen,
     * so anything not drawn here never appears.
     */
    private Bitmap _bm = null;
    /**
     * Ceiling of row count divided by 13, computed in updateFlightData; it is 0 before any data
     * arrives.
     */
    private int _page_count = 0;
    /**
     * Zero-based index of the page shown. -1 means no page yet, so the next increment in
     * updateFlightView lands on page 0.
     */
    private int _page_idx = -1;
    /**
     * Epoch second of the last row redraw, so two messages handled within the same second cannot
     * turn the page twice.
     */
    private long _page_switch_time_s = -1;
    /**
     * Starts at 4 and is clamped to at least 1 by updateFlightData, so the modulo in
     * updateFlightView never divides by zero.
     */
    private long _page_switch_interval_s = 4; //多少秒切换下一页
    /**
     * Decoded resource bitmaps indexed by the BM_IDX_ constants; initData fills them once and they
     * are drawn repeatedly as backgrounds.
     */
    private Bitmap[] _bm_array = null;
    private int _item_begin = 304;
    /**
     * Screen density from the display metrics, defaulting to 1; drawAirline divides status icon
     * sizes by it.
     */
    private float _density = 1;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the view. All redrawing into _bm and the invalidate call run there, not on the
     * Timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every trigger (init, play, the timer and new data) sends what == 1. The clock
            // redraws on each pass, while flight rows redraw only when updateFlightView finds a
            // page switch due or forced.
            if (msg.what == 1) {
                updateTime();

                // A pending data update forces a row redraw now, and clearing the flag returns
                // later ticks to the normal page-switch timing.
                if (_update_now) {
                    _update_now = false;
                    updateFlightView(true);
                } else {
                    updateFlightView(false);
                }

                updateMyView();
            }
        }
    };

    /**
     * The callback is stored before init, which creates the loader whose completion is later
     * reported to it.
     */
    public MyFlightView(Context context, AdItemLoadCallback cb) {
        super(context);

        _viewLoadCB = cb;
        init();
    }

    /**
     * Order matters: initData must decode the bitmaps before initEmptyInfo draws them into the
     * base image.
     */
    void init() {
        initData();

        initEmptyInfo();

        setBackgroundColor(Color.parseColor("#00FF00"));
        setWillNotDraw(false);

        // Queues the first clock and page draw; the handler processes it later, not inside this
        // call.
        handler.sendEmptyMessage(1);

        _loader = AdAsyncLoad.newAsyncLoad(TAG, this);

        // Without a WindowManager, _density stays 1 and status icons are sized from their raw
        // decoded pixel dimensions.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);

            _density = dm.density;
        }

        // Runs the first tick with no delay, then every 1000 ms at a fixed rate. Ticks post
        // messages only while _pause is false.
        _timer = new Timer();
        _timer.scheduleAtFixedRate(new UpdateTime(), 0, 1000L);
    }

    /**
     * Runs on the Timer thread, so it only reads _pause and hands all view work to the handler.
     */
    class UpdateTime extends TimerTask {

        @Override
        public void run() {
            // Skipping the post while paused freezes both the clock and paging. A feed update can
            // still redraw the board, because updateFlightData posts directly.
            if (!_pause) {
                handler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * Decodes all eleven layout bitmaps, filling every slot below BM_IDX_COUNT. Later drawing
     * reads these slots directly.
     */
    void initData() {
        _bm_array = new Bitmap[BM_IDX_COUNT];

        _bm_array[BM_IDX_HEAD] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_title_background);
        _bm_array[BM_IDX_SEPERATOR] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_head_bottom);

        _bm_array[BM_IDX_ITEM_BK] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_item_background);
        _bm_array[BM_IDX_PAGE_BK] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_list_background);
        _bm_array[BM_IDX_CLOCK_BK] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_clock_backgroud);
        _bm_array[BM_IDX_LIST_TITLE] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_list_title);

        _bm_array[BM_IDX_TAKE_OFF] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_take_off);
        _bm_array[BM_IDX_REACH_NEXT] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_next_stop);
        _bm_array[BM_IDX_CHECK_OVER] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_check_over);
        _bm_array[BM_IDX_CHECK_IN] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_pre_check_in);

        _bm_array[BM_IDX_AIRLINE_BK] = BitmapFactory.decodeResource(getResources(), R.drawable.flight_airline_bk);

    }

    /**
     * Draws the static frame of the board into _bm, giving each layout rectangle its background
     * bitmap, and then adds the page counter. It creates the bitmap on the first call and reuses
     * it afterwards.
     */
    void initEmptyInfo() {
        Bitmap bm = null;
        Bitmap item_bm = null;
        Bitmap page_bk = null;

        // Creates the paint once; all later drawing reuses it.
        if (null == _paint) {
            _paint = new Paint();
            _paint.setAntiAlias(true);
            _paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        // Reusing an existing _bm repaints in place instead of allocating another 1080×1920
        // ARGB_8888 bitmap, which is 1080 × 1920 × 4 ≈ 8.3 MB.
        if (_bm == null) {
            bm = Bitmap.createBitmap(_design_w, _design_h, Bitmap.Config.ARGB_8888);
        } else {
            bm = _bm;
        }

        //重置所有内容
        {
            Canvas cv = new Canvas(bm);

            int array_num = 0;
            int bm_num = 0;
            if (_rc_array != null) {
                array_num = _rc_array.length;
            } else {
                array_num = 0;
            }
            if (_bm_array != null) {
                bm_num = _bm_array.length;
            }

            // Walks all 20 rectangles, and the switch picks each bitmap by index. The case labels
            // must therefore stay in step with the RC_IDX layout.
            for (int i = 0; i < array_num; ++i) {
                Rect rc = _rc_array[i];

                switch (i) {
                    case RC_IDX_TITLE:
                        cv.drawBitmap(_bm_array[BM_IDX_HEAD], null, rc, _paint);
                        break;
                    case RC_IDX_TITLE + 1:
                        cv.drawBitmap(_bm_array[BM_IDX_SEPERATOR], null, rc, _paint);
                        break;
                    case RC_IDX_TIME:
                        cv.drawBitmap(_bm_array[BM_IDX_CLOCK_BK], null, rc, _paint);
                        break;
                    case RC_IDX_TIME + 1:
                        cv.drawBitmap(_bm_array[BM_IDX_LIST_TITLE], null, rc, _paint);
                        break;

                    case RC_IDX_TIME + 2:
                        cv.drawBitmap(_bm_array[BM_IDX_SEPERATOR], null, rc, _paint);
                        break;
                    case RC_IDX_TIME + 3:
                        cv.drawBitmap(_bm_array[BM_IDX_PAGE_BK], null, rc, _paint);
                        break;

                    case RC_IDX_AIRLINE_BEGIN:
                    case RC_IDX_AIRLINE_BEGIN + 1:
                    case RC_IDX_AIRLINE_BEGIN + 2:
                    case RC_IDX_AIRLINE_BEGIN + 3:
                    case RC_IDX_AIRLINE_BEGIN + 4:
                    case RC_IDX_AIRLINE_BEGIN + 5:
                    case RC_IDX_AIRLINE_BEGIN + 6:
                    case RC_IDX_AIRLINE_BEGIN + 7:
                    case RC_IDX_AIRLINE_BEGIN + 8:
                    case RC_IDX_AIRLINE_BEGIN + 9:
                    case RC_IDX_AIRLINE_BEGIN + 10:
                    case RC_IDX_AIRLINE_BEGIN + 11:
                    case RC_IDX_AIRLINE_BEGIN + 12: {
                        page_bk = _bm_array[BM_IDX_PAGE_BK];
                        item_bm = _bm_array[BM_IDX_ITEM_BK];

                        cv.drawBitmap(page_bk, null, rc, _paint);
                        // Each flight row gets the page background over its full 116 px and the
                        // row image inset 4 px top and bottom. For example, row 0 spans 304–420
                        // and its item image covers 308–416.
                        Rect ir = new Rect(rc);
                        ir.top = ir.top + 4;
                        ir.bottom = ir.bottom - 4;
                        cv.drawBitmap(page_bk, null, rc, _paint);
                        cv.drawBitmap(item_bm, null, ir, _paint);
                        break;
                    }

                    case RC_IDX_PAGE:
                        cv.drawBitmap(_bm_array[BM_IDX_PAGE_BK], null, rc, _paint);
                        break;
                }
            }

            // Must be assigned before drawFlightPage runs, because that method draws nothing while
            // _bm is null.
            _bm = bm;

            drawFlightPage(cv);
        }
    }

    /**
     * Writes the "current/total" page text into the page strip. Before any data it shows 0/0,
     * since _cur_page stays 0 while _page_count is 0; page index 1 of 3 shows as 2/3.
     */
    private void drawFlightPage(Canvas cv) {
        //总页码
        if (_bm != null) {
            Rect rcCurPage = _rc_array[RC_IDX_PAGE];

            _paint.setColor(Color.parseColor("#FFFFFF"));
            _paint.setTextSize(32);
            int text_h = 32;

            int _cur_page = 0;
            if (_page_count > 0) {
                _cur_page = _page_idx + 1;
            }
            String s = _cur_page + "" + "/" + _page_count + " 页";
            // The baseline sits two thirds of the spare height above the strip's bottom. (108 −
            // 32) × 2 / 3 = 50 in integer math, so the text starts 483 px from the left with its
            // baseline at 1920 − 50 = 1870.
            cv.drawText(s, rcCurPage.left + 483, rcCurPage.bottom - (rcCurPage.height() - text_h) * 2 / 3, _paint);
        }
    }

    /**
     * Maps a status string, ignoring case, to a freshly decoded icon. Boarding and PreCheckIn
     * share one drawable, and any other status, such as Cancel, Delayed, Estimated, Last Call or
     * the empty string, returns null so drawAirline falls back to text.
     */
    private Bitmap getFlightStatusIcon(String fs) {
        Bitmap bm = null;

        if (fs.compareToIgnoreCase(Flight.STATUS_Boarding) == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_pre_check_in);
        } else if (fs.compareToIgnoreCase(Flight.STATUS_END_CHECKIN) == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_check_over);
        } else if (fs.compareToIgnoreCase(Flight.STATUS_TAKE_OFF) == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_take_off);
        } else if (fs.compareToIgnoreCase(Flight.STATUS_PRE_CHECKIN) == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_pre_check_in);
        } else if (fs.compareToIgnoreCase(Flight.STATUS_NEXT_STOP) == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.flight_status_next_stop);
        }

        return bm;
    }

    /**
     * Compares the weather text for equality, ignoring case, against a fixed set of names and
     * decodes the matching drawable on every call. Two of the names share one drawable, and
     * unmatched text returns null so drawAirline prints the text instead.
     */
    private Bitmap getWeatherIcon(String w) {
        Bitmap bm = null;
        if (w.compareToIgnoreCase("暴雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_baoxue);
        } else if (w.compareToIgnoreCase("暴雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_baoyu);
        } else if (w.compareToIgnoreCase("大暴雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_dabaoyu);
        } else if (w.compareToIgnoreCase("大雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_daxue);
        } else if (w.compareToIgnoreCase("大雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_dayu);
        } else if (w.compareToIgnoreCase("冻雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_dongyu);
        } else if (w.compareToIgnoreCase("多云") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_duoyun);
        } else if (w.compareToIgnoreCase("雷阵雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_leizhengyu);
        } else if (w.compareToIgnoreCase("雷阵雨伴有冰雹") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_leizhengyubanyoubingbao);
        } else if (w.compareToIgnoreCase("晴") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_qing);
        } else if (w.compareToIgnoreCase("晴朗") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_qing);
        } else if (w.compareToIgnoreCase("晴转多云") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_qingzhuanduoyun);
        } else if (w.compareToIgnoreCase("特大暴雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_tedabaoyu);
        } else if (w.compareToIgnoreCase("雾") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_wu);
        } else if (w.compareToIgnoreCase("小雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_xiaoxue);
        } else if (w.compareToIgnoreCase("小雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_xiaoyu);
        } else if (w.compareToIgnoreCase("夜晴") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_yeqing);
        } else if (w.compareToIgnoreCase("阴") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_yin);
        } else if (w.compareToIgnoreCase("雨加雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_yujiaxue);
        } else if (w.compareToIgnoreCase("阵雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_zhengxue);
        } else if (w.compareToIgnoreCase("阵雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_zhengyu);
        } else if (w.compareToIgnoreCase("中雪") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_zhongxue);
        } else if (w.compareToIgnoreCase("中雨") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.w_zhongyu);
        }
        return bm;
    }

    /**
     * Looks up a logo by the code in airlineId, ignoring case, so "cz" and "CZ" pick the same
     * drawable. An unmatched code returns null, which leaves the logo slot empty.
     */
    private Bitmap getAirlineIcon(String al) {
        String alc = al.toLowerCase();
        Bitmap bm = null;

        // An empty code returns before the lookup chain; this happens, for example, when the feed
        // row had no "corp" field and getFlightInfo returned "".
        if (al.length() < 1) {
            return null;
        }

        if (alc.compareToIgnoreCase("3u") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_3u);
        } else if (alc.compareToIgnoreCase("5j") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_5j);
        } else if (alc.compareToIgnoreCase("5m") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_5m);
        } else if (alc.compareToIgnoreCase("8l") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_8l);
        } else if (alc.compareToIgnoreCase("9c") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_9c);
        } else if (alc.compareToIgnoreCase("aa") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_aa);
        } else if (alc.compareToIgnoreCase("ac") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ac);
        } else if (alc.compareToIgnoreCase("ai") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ai);
        } else if (alc.compareToIgnoreCase("am") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_am);
        } else if (alc.compareToIgnoreCase("ay") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ay);
        } else if (alc.compareToIgnoreCase("ba") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ba);
        } else if (alc.compareToIgnoreCase("br") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_br);
        } else if (alc.compareToIgnoreCase("ca") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ca);
        } else if (alc.compareToIgnoreCase("cn") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_cn);
        } else if (alc.compareToIgnoreCase("co") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_co);
        } else if (alc.compareToIgnoreCase("cx") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_cx);
        } else if (alc.compareToIgnoreCase("cz") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_cz);
        } else if (alc.compareToIgnoreCase("dl") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_dl);
        } else if (alc.compareToIgnoreCase("ek") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ek);
        } else if (alc.compareToIgnoreCase("eu") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_eu);
        } else if (alc.compareToIgnoreCase("fm") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_fm);
        } else if (alc.compareToIgnoreCase("ga") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ga);
        } else if (alc.compareToIgnoreCase("ge") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ge);
        } else if (alc.compareToIgnoreCase("gs") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_gs);
        } else if (alc.compareToIgnoreCase("ho") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ho);
        } else if (alc.compareToIgnoreCase("hu") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_hu);
        } else if (alc.compareToIgnoreCase("hx") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_hx);
        } else if (alc.compareToIgnoreCase("jd") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_jd);
        } else if (alc.compareToIgnoreCase("jl") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_jl);
        } else if (alc.compareToIgnoreCase("jr") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_jr);
        } else if (alc.compareToIgnoreCase("ka") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ka);
        } else if (alc.compareToIgnoreCase("kn") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_kn);
        } else if (alc.compareToIgnoreCase("lh") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_lh);
        } else if (alc.compareToIgnoreCase("lx") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_lx);
        } else if (alc.compareToIgnoreCase("ly") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ly);
        } else if (alc.compareToIgnoreCase("mf") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_mf);
        } else if (alc.compareToIgnoreCase("mh") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_mh);
        } else if (alc.compareToIgnoreCase("mk") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_mk);
        } else if (alc.compareToIgnoreCase("mu") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_mu);
        } else if (alc.compareToIgnoreCase("nh") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_nh);
        } else if (alc.compareToIgnoreCase("ns") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ns);
        } else if (alc.compareToIgnoreCase("nx") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_nx);
        } else if (alc.compareToIgnoreCase("nz") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_nz);
        } else if (alc.compareToIgnoreCase("oq") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_oq);
        } else if (alc.compareToIgnoreCase("oz") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_oz);
        } else if (alc.compareToIgnoreCase("pr") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_pr);
        } else if (alc.compareToIgnoreCase("qf") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_qf);
        } else if (alc.compareToIgnoreCase("qr") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_qr);
        } else if (alc.compareToIgnoreCase("s7") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_s7);
        } else if (alc.compareToIgnoreCase("sc") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_sc);
        } else if (alc.compareToIgnoreCase("sq") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_sq);
        } else if (alc.compareToIgnoreCase("su") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_su);
        } else if (alc.compareToIgnoreCase("tg") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_tg);
        } else if (alc.compareToIgnoreCase("tk") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_tk);
        } else if (alc.compareToIgnoreCase("tv") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_tv);
        } else if (alc.compareToIgnoreCase("ua") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_ua);
        } else if (alc.compareToIgnoreCase("vd") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_vd);
        } else if (alc.compareToIgnoreCase("vn") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_vn);
        } else if (alc.compareToIgnoreCase("vs") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_vs);
        } else if (alc.compareToIgnoreCase("zh") == 0) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.airline_zh);
        }
        return bm;
    }

    /**
     * Draws one flight into rc. item_idx (0 to 12) plus the current page selects the list entry,
     * and a slot past the end of the list keeps only the background updateFlightView painted.
     */
    private void drawAirline(Canvas cv, Rect rc, int item_idx) {
        // Held for the whole method so updateFlightData cannot swap _flight_list or reset
        // _page_idx while this row is read and drawn.
        _lock.lock();

        Flight airline = null;
        // Worked: page index 1, slot 3 gives 13 × 1 + 3 = 16, the seventeenth entry of the sorted
        // list. The range check below skips indexes outside the list.
        int flight_idx = _count_per_page * _page_idx + item_idx;
        if (_flight_list != null) {
            if (flight_idx < _flight_list.size() && flight_idx >= 0) {
                try {
                    airline = _flight_list.get(flight_idx);
                } catch (Exception e) {
                    e.printStackTrace();
                    airline = null;
                }
            }
        }

        if (airline != null) {
            Rect rcAirlineIcon = null;
            Rect rcFlightNo = null;
            Rect rcDestination = null;
            Rect rcArriTime = null;
            Rect rcGate = null;
            Rect rcWeather = null;
            Rect rcFlightStatus = null;

            Bitmap airline_bm = getAirlineIcon(airline.airlineId);

            // Column rectangles are offsets from the row's left edge in design pixels. The logo
            // box is a fixed 52×52 square 35 px below the row top, and the text columns span the
            // full row height.
            rcAirlineIcon = new Rect(rc.left + 60, rc.top + 35, rc.left + 112, rc.top + 35 + 52);
            rcFlightNo = new Rect(rc.left + 149, rc.top, rc.left + 235, rc.bottom);
            rcDestination = new Rect(rc.left + 312, rc.top, rc.left + 435, rc.bottom);
            rcArriTime = new Rect(rc.left + 505, rc.top, rc.left + 607, rc.bottom);
            rcGate = new Rect(rc.left + 647, rc.top, rc.left + 722, rc.bottom);
            rcWeather = new Rect(rc.left + 761, rc.top, rc.left + 819, rc.bottom);

            rcFlightStatus = new Rect(rc.left + 872, rc.top, rc.left + 1018, rc.bottom);

            // The logo's background tile is drawn only when a logo was found, so an unknown
            // airline leaves this area showing the row background.
            if (airline_bm != null) {
                Rect dst = new Rect(rcAirlineIcon);
                cv.drawBitmap(_bm_array[BM_IDX_AIRLINE_BK], null, dst, _paint);
                cv.drawBitmap(airline_bm, null, dst, _paint);
            }

            _paint.setColor(Color.parseColor("#D17E01"));
            _paint.setTextSize(28);
            // Text is centered vertically using its 28 px size: on a 116 px row the baseline sits
            // (116 − 28) / 2 = 44 px above the row bottom.
            cv.drawText(airline.flightNo, rcFlightNo.left, rcFlightNo.bottom - (rcFlightNo.height() - 28) / 2, _paint);

            _paint.setColor(Color.parseColor("#FBC26B"));
            cv.drawText(airline.destination, rcDestination.left, rcDestination.bottom - (rcDestination.height() - 28) / 2, _paint);

            _paint.setColor(Color.parseColor("#FFA113"));
            cv.drawText(airline.boardingTime, rcArriTime.left, rcArriTime.bottom - (rcArriTime.height() - 28) / 2, _paint);

            _paint.setColor(Color.parseColor("#FBC26B"));
            cv.drawText(airline.gate, rcGate.left, rcGate.bottom - (rcGate.height() - 28) / 2, _paint);

            Bitmap bmWeather = getWeatherIcon(airline.weather);
            if (bmWeather != null) {
                // Shrinks the weather icon inside its 58 px column by taking 8 px off the right
                // and 30 px off the top and bottom, leaving about 50 × 56.
                Rect dst = new Rect(rcWeather);
                dst.right -= 8;
                dst.top += 30;
                dst.bottom -= 30;
                cv.drawBitmap(bmWeather, null, dst, _paint);
            } else {
                // Unmatched weather text is printed in the gate column's color, which the paint
                // still holds at this point.
                cv.drawText(airline.weather, rcWeather.left, rcWeather.bottom - (rcWeather.height() - 28) / 2, _paint);
            }

            Bitmap bm = getFlightStatusIcon(airline.status);
            if (bm != null) {
                // Divides the decoded pixel size by _density. For example, a 120×60 decode on a
                // density 2.0 screen gives a 60×30 box.
                int width = (int) (bm.getWidth() / _density), height = (int) (bm.getHeight() / _density);
                Rect dst = new Rect(rcFlightStatus);
                dst.right = dst.left + width;
                // Centers the icon by trimming equal halves of the spare height. For a 30 px tall
                // icon in a 116 px row, (116 − 30) / 2 = 43 comes off both the top and the bottom.
                dst.top += (rcFlightStatus.height() - height) / 2;
                dst.bottom -= (rcFlightStatus.height() - height) / 2;

                cv.drawBitmap(bm, null, dst, _paint);
            } else {
                // The status text fallback is also drawn in the gate column's color, which is
                // still set on the paint.
                cv.drawText(airline.status, rcFlightStatus.left, rcFlightStatus.bottom - (rcFlightStatus.height() - 28) / 2, _paint);
            }
        }
        _lock.unlock();
    }

    /**
     * Only schedules a redraw; onDraw then copies _bm to the screen.
     */
    private void updateMyView() {
        this.invalidate();
    }

    /**
     * Returns the named field as text, or "" when reading it throws a JSONException. A missing
     * column therefore becomes an empty cell instead of aborting the row.
     */
    private String getFlightInfo(JSONObject j_obj, String col_name) {
        String ret = "";
        try {
            ret = j_obj.getString(col_name);
        } catch (JSONException e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Parses a downloaded feed shaped as {"body":{"flight_infos":[...]}} into Flight rows and
     * sorts them by boarding time. If any rows result, it replaces the shown list and recomputes
     * paging.
     */
    private void updateFlightData(String data) {
        // Null or empty text leaves the current board untouched.
        if (data == null || data.length() < 1) {
            return;
        }

        List<Flight> infos = new ArrayList<>();
        infos.clear();
        JSONArray j_fis = null;
        try {
            // Any structural mismatch, such as invalid JSON, no body object or no flight_infos
            // array, reaches the catch and yields zero rows, which also leaves the board as it is.
            JSONObject jobj = new JSONObject(data);
            JSONObject j_body = jobj.getJSONObject("body");
            j_fis = j_body.getJSONArray("flight_infos");
        } catch (JSONException e) {
            e.printStackTrace();
            j_fis = null;
        }

        if (j_fis != null) {
            Flight _flight = null;

            int count = j_fis.length();

            for (int i = 0; i < count; ++i) {
                JSONObject j_obj = null;
                try {
                    j_obj = j_fis.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An element that is not an object stops the loop, keeping the rows read
                    // before it.
                    break;
                }

                String airline = getFlightInfo(j_obj, "corp");
                String flightNo = getFlightInfo(j_obj, "flight_no");
                String destination = getFlightInfo(j_obj, "destination");
                String destination_en = getFlightInfo(j_obj, "destination_en");
                String boardingTime = getFlightInfo(j_obj, "boarding_time");
                String gate = getFlightInfo(j_obj, "gate");
                String takeoffTime = getFlightInfo(j_obj, "takeoff");
                String flightType = getFlightInfo(j_obj, "flight_type");
                String status = getFlightInfo(j_obj, "flight_status");
                String status_en = getFlightInfo(j_obj, "flight_status_en");
                String weather = getFlightInfo(j_obj, "weather");
                String delayReseaon = getFlightInfo(j_obj, "delay_reason");
                String delayReseaon_en = getFlightInfo(j_obj, "delay_reason_en");

                // The "corp" value goes into airlineId, which selects the logo. The English status
                // flight_status_en is stored as status, which is the value getFlightStatusIcon
                // matches.
                _flight = new Flight("", airline, flightNo, destination, boardingTime, gate, status_en, weather);
                infos.add(_flight);
            }
        }


        // Plain string comparison on boardingTime, which orders zero-padded HH:mm values by time;
        // for example, "07:58" sorts before "12:55".
        Collections.sort(infos, new Comparator<Flight>() {
            @Override
            public int compare(Flight t1, Flight t2) {
                return t1.boardingTime.compareTo(t2.boardingTime);
            }
        });

        // An empty result is ignored, so a feed with no flights keeps the previous list on screen.
        if (infos.size() > 0) {
            _lock.lock();

            if (_flight_list != null) {
                _flight_list.clear();
                _flight_list = null;
            }

            _flight_list = infos;
            // Reset to -1 so the forced update that follows moves to page 0 of the new list.
            _page_idx = -1;

            int count = _flight_list.size();
            // Ceiling division: 30 rows give (30 + 12) / 13 = 3 pages, 13 rows give 1 page, and 14
            // rows give 2.
            _page_count = (_flight_list.size() + _count_per_page - 1) / _count_per_page;
            if (_page_count > 0) {
                // Spreads the playback duration over the pages, so 60 s over 3 pages switches
                // every 20 s. With _duration 0, or fewer seconds than pages, the result is clamped
                // to 1, which shows one page per second.
                _page_switch_interval_s = _duration / _page_count;
                if (_page_switch_interval_s < 1) {
                    _page_switch_interval_s = 1;
                }
            }

            // Tells the next handler pass to redraw rows at once instead of waiting for a
            // page-switch second.
            _update_now = true;

            _lock.unlock();

            MyLog.d(TAG, "New flight data ready, count=" + count + ",page-count=" + _page_count + ", count-per-page=" + _count_per_page);

            // Posts even while paused, so new data is drawn right away.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Moves to the next page and redraws all thirteen rows plus the page counter. It does this
     * only when first is true or the current second is a new multiple of the switch interval.
     */
    private void updateFlightView(boolean first) {
        long lNow = System.currentTimeMillis();
        // Prefers WsNet's server time over the device clock whenever an instance exists.
        WsNet wsNet = WsNet.myWsNet();
        if (null != wsNet) {
            lNow = wsNet.getServerUTC_ms();
        }

        long cur_s = lNow / 1000;
        // Example with interval 4: at second 100 (100 % 4 == 0) the page turns, and ticks at
        // 101–103 return early. A second message still inside second 100 is stopped by the
        // _page_switch_time_s check.
        if (_page_switch_time_s == cur_s || 0 != (cur_s % _page_switch_interval_s)) {
            //未达到切换时间，不刷新
            if (!first) //强制刷新
                return;
        }

        // Wraps to page 0 after the last page. With _page_count 0 the index becomes 0, and every
        // row falls outside the empty or absent list.
        ++_page_idx;
        if (_page_idx >= _page_count) {
            _page_idx = 0;
        }

        // Each row is repainted with its backgrounds first, which wipes the previous page's text,
        // and then drawAirline writes the new entry. i − RC_IDX_AIRLINE_BEGIN gives slots 0 to 12.
        for (int i = RC_IDX_AIRLINE_BEGIN; i <= RC_IDX_AIRLINE_END; ++i) {  //13条航班信息
            Bitmap item_bm = null;
            Bitmap page_bk = null;

            //重置所有内容
            if (_bm != null) {
                Canvas cv = new Canvas(_bm);
                Rect rc = _rc_array[i];

                page_bk = _bm_array[BM_IDX_PAGE_BK];
                item_bm = _bm_array[BM_IDX_ITEM_BK];

                cv.drawBitmap(page_bk, null, rc, _paint);
                Rect ir = new Rect(rc);
                ir.top = ir.top + 4;
                ir.bottom = ir.bottom - 4;
                cv.drawBitmap(page_bk, null, rc, _paint);
                cv.drawBitmap(item_bm, null, ir, _paint);

                drawAirline(cv, rc, i - RC_IDX_AIRLINE_BEGIN);
            }
        }

        // Clears the page strip before drawFlightPage writes the new counter; otherwise the old
        // digits would show under the new ones.
        if (_bm != null) {
            Canvas cv = new Canvas(_bm);
            Rect rc = _rc_array[RC_IDX_PAGE];

            cv.drawBitmap(_bm_array[BM_IDX_PAGE_BK], null, rc, _paint);

            drawFlightPage(cv);
        }

        // Also recorded on forced updates, so a timer tick in the same second does not turn the
        // page again.
        _page_switch_time_s = cur_s;
    }

    /**
     * Redraws the clock strip: the date and weekday go on the left, and the four HHmm digits go at
     * fixed positions. Both use server time when WsNet is available and the default time zone.
     */
    private void updateTime() {
        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HHmm");

        Date date_now = null;
        long lSysTime = System.currentTimeMillis();
        WsNet wsNet = WsNet.myWsNet();
        if (null != wsNet) {
            lSysTime = wsNet.getServerUTC_ms();
        }

        date_now = new Date(lSysTime);


        // Replaces the plain date pattern with one that appends the weekday name in the Chinese
        // locale.
        formatterDate = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.CHINESE);
        String time_s = formatterTime.format(date_now);
        String date_s = formatterDate.format(date_now);
        // Swaps the short weekday prefix that this locale produces for its longer form.
        date_s = date_s.replace("周", "星期");

        if (_bm != null) {
            Canvas cv = new Canvas(_bm);
            Rect rc = _rc_array[RC_IDX_TIME];

            cv.drawBitmap(_bm_array[BM_IDX_CLOCK_BK], null, rc, _paint);

            _paint.setColor(Color.parseColor("#CAB18B"));
            _paint.setTextSize(32);
            _paint.setTextAlign(Paint.Align.LEFT);
            int text_h = 32;
            // The clock strip is 74 px high, so (74 − 32) / 2 = 21 and the baseline sits 21 px
            // above the strip's bottom, at 203.
            cv.drawText(date_s, rc.left + 32, rc.bottom - (rc.height() - text_h ) / 2, _paint);

            // 时钟的四位数字分别绘制
            _paint.setColor(Color.parseColor("#000000"));
            // Each digit has its own x position (390, 419, 462, 491), with a wider gap between the
            // hour pair and the minute pair. HHmm always yields four characters, so charAt(3) is
            // in range.
            cv.drawText("" + time_s.charAt(0), rc.left + 390, rc.bottom - (rc.height() - 32 ) / 2, _paint);
            cv.drawText("" + time_s.charAt(1), rc.left + 419, rc.bottom - (rc.height() - 32 ) / 2, _paint);
            cv.drawText("" + time_s.charAt(2), rc.left + 462, rc.bottom - (rc.height() - 32 ) / 2, _paint);
            cv.drawText("" + time_s.charAt(3), rc.left + 491, rc.bottom - (rc.height() - 32 ) / 2, _paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Scales the whole design-space bitmap to the view's current size, so drawing code never
        // converts coordinates per device. A view with a different aspect ratio shows the image
        // stretched.
        Rect rc = new Rect(0, 0, this.getWidth(), this.getHeight());

        if (_bm != null) {
            canvas.drawBitmap(_bm, null, rc, _paint);
        } else {
            MyLog.d(TAG, "INFO-IMAGE is null, FATAL ERROR!!!!!");
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Starts playback: stores the feed link, unpauses the timer ticks, starts the loader and
     * queues an immediate redraw.
     */
    @Override
    public void play(String link, String basePath, String ext_attr, long length) {
        // Set before the loader starts, because onLoading reads _path to know what to download.
        _path = link;
        _pause = false;

        _loader.load();

        handler.sendEmptyMessage(1);

        _status = 2;
    }

    /**
     * Converts milliseconds to whole seconds and drops the remainder, so 59999 gives 59.
     */
    @Override
    public void setDuration(long duration) {
        _duration = duration / 1000;
    }

    @Override
    public void setExtAttr(String ext_attr) {

    }

    @Override
    public void setBackColor(int backColor) {

    }

    @Override
    public void setForeColor(int foreColor) {

    }

    @Override
    public void setFontSize(int fontSize) {

    }

    /**
     * Only silences the timer ticks. The current image stays, and a feed update can still redraw
     * it.
     */
    @Override
    public void stop() {
        _pause = true;
    }

    /**
     * Same effect as stop: the Timer keeps running but posts nothing.
     */
    @Override
    public void pause() {
        _pause = true;
    }

    /**
     * Does not clear _pause, so after stop or pause the ticks restart only through play.
     */
    @Override
    public void resume() {
    }

    /**
     * INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
     */
    @Override
    public void show(boolean show) {
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels the Timer so no further ticks are posted, then releases the loader. Messages already
     * queued on the handler can still run.
     */
    @Override
    public void destroy() {
        if (null != _timer) {
            _timer.cancel();
        }

        if (null != _loader) {
            _loader.destroy();
        }
    }

    @Override
    public void setMyId(String myId) {

    }

    /**
     * Expresses position as FrameLayout margins from the parent's top-left corner and size as cx
     * by cy pixels.
     */
    @Override
    public void setXYWH(int x, int y, int cx, int cy) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cx, cy);
        lp.leftMargin = x;
        lp.topMargin = y;
        this.setLayoutParams(lp);
    }

    /**
     * Raises this view above its siblings and requests a redraw.
     */
    @Override
    public void toFront() {
        this.bringToFront();
        this.invalidate();
    }

    @Override
    public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
        _viewLoadCB = cb;
    }

    //-----------------AdAsyncLoadCallback------------------------------------------------
    @Override
    public void onLoading(Message msg) {
        // Does the download for the loader. It needs both a WsNet instance and a link, fetches the
        // link through WsNet.downloadFile and passes the UTF-8 text to updateFlightData; a null
        // buffer leaves the board unchanged.
        WsNet wsNet = WsNet.myWsNet();
        if (null != wsNet) {
            if (null != _path) {
                MyBuffer obuf = WsNet.downloadFile(_path, 10);
                if (null != obuf) {
                    byte[] data = obuf.get_data();
                    String data_s = "";
                    try {
                        // If the UTF-8 decode fails, the empty string makes updateFlightData
                        // return without changes.
                        data_s = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        data_s = "";
                    }

                    updateFlightData(data_s);
                }
            }
        }
    }

    /**
     * Reports completion to the item callback with this view, then sets _status to 3.
     */
    @Override
    public void onFinished(Message msg) {
        if (null != _viewLoadCB) {
            _viewLoadCB.onFinished(this);
        }

        _status = 3;
    }

    @Override
    public void onAsyncMsg(Message msg) {
    }

    @Override
    public boolean isAsyncLoad() {
        // Always true, since this class implements AdAsyncLoadCallback.
        MyViewIntf myIntf = this;
        return myIntf instanceof AdAsyncLoadCallback;
    }
    //--------------------------------------------------------------------------------------

    @Override
    public int getStatus() {
        // Returns 3 regardless of _status.
        return 3;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public View getMyView() {
        // Returns this object as the Android view to attach.
        return this;
    }

    @Override
    public String getLink() {
        // Returns null even after play has stored _path.
        return null;
    }

}
