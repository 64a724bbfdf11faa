/*
 * Draws an elevator floor indicator, showing a one- or two-digit floor number cut from a
 * digit-strip bitmap above an up or down arrow image. It can sit inside its parent layout or as a
 * draggable window added through the WindowManager when overlay is set. A background thread
 * advances made-up floor data once per second and posts a message whose handler invalidates the
 * view. onDraw then rebuilds the cached bitmap only when the floor or direction has changed. The
 * same _update_floor/_update_dir fields can also be set through update().
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bradetra.adplayer.R;
import com.bradetra.util.FloatingViewUtil;

public class MyFloorView extends FrameLayout implements MyViewIntf {

	private static String TAG = "MyFloorView";

	private AdItemLoadCallback _viewLoadCB = null;
	private boolean _showed = false;

	private WindowManager _wm = null;
	private WindowManager.LayoutParams _params = null;
	private MyFloorView _floor = null;

	private Bitmap _bm = null;
	private Bitmap _bmDigital = null;
	private Bitmap _bmDown = null;
	private Bitmap _bmUp = null;
	private Paint _paint = null;

	/**
	 * The last-drawn values that onDraw compares against the pending _update values; the floor
	 * starts at a sentinel no real floor matches.
	 */
	private int _last_dir = 0, _last_floor = -11111111;
	private int _update_dir = 0, _update_floor = 0;

	/**
	 * Tick count fed to randFloorData; every fifth tick picks the down direction.
	 */
	private int _dir_counter = 0;

	public final static int DIR_UP = 1;
	public final static int DIR_DOWN = 2;

	private boolean _exit = false;
	private MyFloorAni _ani = null;

	// left and right x of each glyph in the digital bitmap, indexed by digit
	private final Point _digital[] = { new Point(398, 443), new Point(0, 42),
			new Point(43, 87), new Point(88, 129), new Point(130, 177),
			new Point(178, 219), new Point(220, 264), new Point(265, 309),
			new Point(310, 352), new Point(353, 397), new Point(461, 518),
			new Point(519, 566), new Point(567, 615), new Point(616, 672),
			new Point(673, 713), new Point(714, 752), new Point(753, 807),
			new Point(808, 864) };

	/**
	 * Field initializers, including the later _w/_h/_x/_y defaults and the handler, run before
	 * this body, so initFloatView already sees 159x399 at (1120,122).
	 */
	public MyFloorView(Context context, AdItemLoadCallback loadCB,
			boolean overlay) {
		super(context);
		_viewLoadCB = loadCB;
		_overlay = overlay;
		_floor = this;
		initFloatView();

		_ani = new MyFloorAni();
		_ani.start();

		_bmDigital = BitmapFactory.decodeResource(this.getResources(), R.drawable.digital);
		_bmDown = BitmapFactory.decodeResource(this.getResources(), R.drawable.down);
		_bmUp = BitmapFactory.decodeResource(this.getResources(), R.drawable.up);

		setWillNotDraw(false); // 使能onDraw
	}

	// move-able
	private void initFloatView() {
		if (_overlay) {
			_wm = FloatingViewUtil.getWindowManger(getContext());
		}

		// These params are only handed to the WindowManager in overlay mode; they are still built
		// and updated by dragging when not in overlay mode.
		_params = new WindowManager.LayoutParams();
		_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		_params.format = PixelFormat.RGBA_8888;
		_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		_params.x = _x;
		_params.y = _y;
		_params.width = _w;
		_params.height = _h;
		_params.gravity = Gravity.LEFT | Gravity.TOP;

		// Dragging moves the window by the finger's raw screen offset from where the touch went
		// down, added to the window position saved at that moment. Returning true consumes every
		// touch event.
		this.setOnTouchListener(new OnTouchListener() {
			// 上一次的坐标
			int lastX, lastY;
			// 手指移动以前的坐标
			int paramX, paramY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 当前手指的坐标
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = _params.x;
					paramY = _params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// 偏移量
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// Only _params moves here, not _x/_y, so a later showFloatingView(true) puts
					// the window back at _x/_y.
					_params.x = paramX + dx;
					_params.y = paramY + dy;
					// 告诉WM 要按照手指移动的苦难重新调整lp
					if (_overlay)
						_wm.updateViewLayout(_floor, _params);
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void destroy() {
		// Setting _exit ends the animation loop at its next check, at most about 200 ms later; the
		// join waits up to 2 s for it.
		_exit = true;
		if (_overlay)
			showFloatingView(false);

		if (_ani != null) {
			try {
				_ani.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		_ani = null;

		_wm = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cached bitmap is rebuilt only on the first draw or after the floor or direction
		// changes; otherwise the same bitmap is redrawn. _paint is also first created in that
		// rebuild, before its use below.
		if (_bm == null || _update_dir != _last_dir || _update_floor != _last_floor) {
			_last_dir = _update_dir;
			_last_floor = _update_floor;
			String str = "FLOOR:" + _last_floor
					+ "-"
					+ ((_last_dir == DIR_UP) ? "UP" : "DOWN");
			_bm = updateToBitmap();
		}

		if (_bm != null) {
			final int width = _bm.getWidth();
			final int height = _bm.getHeight();
			Rect srcRect = new Rect(0, 0, width, height);
			Rect dstRect = new Rect(0, 0, this.getWidth(), this.getHeight());

			// draw border
			dstRect.inset(1, 1);
			_paint.setColor(Color.WHITE);
			_paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(dstRect, _paint);

			dstRect.inset(1, 1);
			canvas.drawBitmap(_bm, srcRect, dstRect, _paint);
		}
	}

	/**
	 * Renders the panel at _w x _h: digits in the top 94 pixels and the arrow from y=94 down to
	 * the view's current height.
	 */
	private Bitmap updateToBitmap() {
		if (_paint == null)
			_paint = new Paint();

		Bitmap dstbmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);

		// Negative floors draw no digits and skip the black fill, so only the arrow appears on a
		// transparent background.
		if (_last_floor >= 0) {
			int h = _last_floor / 10;
			int l = _last_floor % 10;

			// the ratio between two density floor bitmap.
			float ratio = (float) _bmDigital.getDensity()
					/ (float) DisplayMetrics.DENSITY_DEFAULT;

			canvas.drawColor(0xff000000);
			// With the default width of 159, two digits go to x 39..79 (tens) and 79..118 (units).
			// A single digit goes to x 53..92.
			if (h > 0) {
				Rect srcRect1 = new Rect((int)(_digital[h].x * ratio), 0, (int)(_digital[h].y * ratio),
						_bmDigital.getHeight());
				Rect dstRect1 = new Rect(0, 0, _w / 4, 94);
				dstRect1.left += _w / 4;
				dstRect1.right += _w / 4;
				canvas.drawBitmap(_bmDigital, srcRect1, dstRect1, _paint);

				Rect srcRect2 = new Rect((int)(_digital[l].x * ratio), 0, (int)(_digital[l].y * ratio),
						_bmDigital.getHeight());
				Rect dstRect2 = new Rect(0, 0, _w / 2, 94);
				dstRect2.left += _w / 2;
				dstRect2.right += _w / 4;
				canvas.drawBitmap(_bmDigital, srcRect2, dstRect2, _paint);
			} else {
				Rect srcRect2 = new Rect((int)(_digital[l].x * ratio), 0, (int)(_digital[l].y * ratio),
						_bmDigital.getHeight());
				Rect dstRect2 = new Rect(0, 0, _w / 3, 94);
				dstRect2.left += _w / 3;
				dstRect2.right += _w / 4;
				canvas.drawBitmap(_bmDigital, srcRect2, dstRect2, _paint);
			}
		}

		// Any direction other than DIR_UP, including 0, shows the down arrow.
		if (_last_dir == DIR_UP) {
			Rect dstRect = new Rect(0, 94, this.getWidth(), this.getHeight());
			canvas.drawBitmap(_bmUp, null, dstRect, _paint);
		} else {
			Rect dstRect = new Rect(0, 94, this.getWidth(), this.getHeight());
			canvas.drawBitmap(_bmDown, null, dstRect, _paint);
		}

		return dstbmp;
	}

	private Bitmap textToBitmap(String str, int size,
			int color) {
		if (_paint == null)
			_paint = new Paint();
		_paint.setTextSize(size);
		_paint.setColor(color);

		_paint.setTextAlign(Paint.Align.LEFT);
		/** 取得文字的长度和高度 **/
		int textWidth = (int) (_paint.measureText(str) + 0.5f);
		float baseline = (int) (-_paint.ascent() + 0.5f);
		int textHeigh = (int) (baseline + _paint.descent() + 0.5f);

		Bitmap dstbmp = Bitmap.createBitmap(textWidth, textHeigh,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);

		/** 绘制文本 **/
		canvas.drawText(str, 0, baseline, _paint);
		return dstbmp;
	}

	public void update(int floor, int dir) {
		_update_floor = floor;
		_update_dir = dir;
		invalidate();
	}

	// 循环任意产生电梯信息
	private void randFloorData() {
		// Generates a fake trip. The floor wraps from 99 to 0, four ticks in five go up, and floor
		// 0 always goes up. For example, with floor 99 the next call yields 99 % 99 = 0, forces
		// UP, and ends at 1.
		_update_floor %= 99;
		int r = _dir_counter++ % 5;
		_update_dir = (r == 0) ? DIR_DOWN : DIR_UP;
		if (_update_floor == 0)
			_update_dir = DIR_UP;
		_update_floor += (_update_dir == DIR_UP) ? 1 : -1;
	}

	private class MyFloorAni extends Thread {

		public void run() {
			long last_sec = 0;
			do {
				long cur_sec = System.currentTimeMillis() / 1000;
				// Compares whole seconds of wall-clock time, so the data advances at most once per
				// second while the loop polls every 200 ms.
				if (cur_sec > last_sec) {
					randFloorData();
					Message message = handler.obtainMessage(1);
					handler.sendMessage(message);
					last_sec = cur_sec;
				}
				SystemClock.sleep(200);
			} while (_exit == false);
		}
	}

	/**
	 * Created during field initialization, so invalidate runs on the thread whose looper built the
	 * view rather than on the animation thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				_floor.invalidate();
			}
		}
	};

	/**
	 * Default geometry, overwritten by setXYWH; _w and _h also size each rebuilt bitmap.
	 */
	private int _w = 159, _h = 399, _x = 1120, _y = 122;
	private int _status = 0;
	private boolean _overlay = false;

	@Override
	public void show(boolean show) {
		if (show) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(INVISIBLE);
		}
		if (_overlay) {
			showFloatingView(show);
		}
	}

	@Override
	public void play(String url, String title, String extAttr, long duration) {
		// nothing todo.
	}

	@Override
	public void pause() {
		// nothing todo.
	}

	@Override
	public void resume() {
		// nothing todo.
	}

	@Override
	public void stop() {
		// nothing todo.
	}

	@Override
	public boolean isAsyncLoad() {
		return (this instanceof AdAsyncLoadCallback);
	}

	@Override
	public void setXYWH(int x, int y, int w, int h) {
		_x = x;
		_y = y;
		_w = w;
		_h = h;

		// Places the view in its parent with margins. The overlay window only picks up the new
		// values on the next showFloatingView(true).
		LayoutParams params = new LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;

		this.setLayoutParams(params);
	}

	@Override
	public void setMyId(String id) {
		// nothing todo.
	}

	@Override
	public void toFront() {
		this.bringToFront();
	}

	@Override
	public View getMyView() {
		return this;
	}

	@Override
	public int getStatus() {
		return 3;
	}

	@Override
	public void setForeColor(int rgba) {
	}

	@Override
	public void setBackColor(int rgba) {
	}

	@Override
	public void setFontSize(int ffactor) {
	}

	@Override
	public void setExtAttr(String attrs) {
		// nothing todo.
	}

	@Override
	public void setDuration(long ms) {
		// nothing todo.
	}

	@Override
	public String getLink() {
		return null;
	}

	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback cb) {
		_viewLoadCB = cb;
	}

	@Override
	public boolean isFloating() {
		return _overlay;
	}

	public void showFloatingView(boolean show) {
		// _showed prevents adding the window twice or removing it when it is absent. It changes
		// only when FloatingViewUtil.showView reports success.
		boolean showed = _showed;
		if (show) {
			_params.x = _x;
			_params.y = _y;
			_params.width = _w;
			_params.height = _h;
			_params.gravity = Gravity.LEFT | Gravity.TOP;

			if (showed == false
					&& FloatingViewUtil.showView(_wm, this, _params, true)) {
				_showed = true;
			}
		} else {
			if (showed == true
					&& FloatingViewUtil.showView(_wm, this, null, false)) {
				_showed = false;
			}
		}
	}
} // end MyFloorView
