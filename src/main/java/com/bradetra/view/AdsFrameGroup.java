/*
 * Hosts the main ad player, filling the screen, and a centred status text beneath it in one
 * FrameLayout, alongside floating views built with MainActivity._enable_overlay for info, urgent
 * scrolling text, device info, bus reminders, a details image and a VIP welcome. The constructor
 * stores itself in a static field, so main() returns the newest group until exitGroup clears it.
 * Outside code drives it: updateData passes data to the player and adds or removes the bus
 * reminder, the show methods set up overlays, and exitGroup tears everything down. onDraw either
 * clears the canvas or paints a background image with a logo.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.adplayer.R;
import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;

/********************************
 * 用框架ViewGroup将视频和其他视图框起来
 ********************************/
public class AdsFrameGroup extends FrameLayout {
	public static String TAG = "AdsFrameGroup";

	/**
	 * Holds the most recently constructed group; main() returns null before any construction and
	 * after exitGroup.
	 */
	private static AdsFrameGroup _group = null;
	private MyInfoView _msgView = null;
	private MyFloorView _floorView = null;
	private MyUrgentTextView _urgentView = null;
	private MyDeviceView _deviceView = null;
	
	private TextView _fatalErrorView = null;
	private MyDetailsView _detailsView = null;
	private MyBusReminderView _busReminderView = null;

	//欢迎VIP界面
	private ExtVipWelcomeView _vipWelcome=null;

	private AdsPlayer _adsPlayer = null;
	private MainActivity _activity = null;

	public AdsFrameGroup(Context context) {
		super(context);

		// The context must be a MainActivity, since any other Context throws ClassCastException
		// here.
		_activity = (MainActivity) context;
		_group = this;
		MyLog.d(TAG, "new- AdsFrameGroup, instance=" + _group);
		init();
	}

	public static AdsFrameGroup main() {
		return _group;
	}

	private void init() {
		// 致命错误显示提示
		_fatalErrorView = new TextView(this.getContext()); // 每回新new一个对象
		FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params0.gravity = Gravity.CENTER;
		_fatalErrorView.setLayoutParams(params0);

		_fatalErrorView.setTextColor(0xFFFFFFFF);
		_fatalErrorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
		// Index 0 puts this text beneath every child added later, so the player, added next, draws
		// over it.
		this.addView(_fatalErrorView, 0);
		this.setFatalMsg(getResources().getString(R.string.app_name));

		_msgView = new MyInfoView(getContext(), 
				MainActivity._enable_overlay);

		_urgentView = new MyUrgentTextView(getContext(), 
				MainActivity._enable_overlay);
		// Starts hidden; showUrgentInfo supplies its text and position.
		_urgentView.show(false);

		//显示序列号和系统时间
		_deviceView = new MyDeviceView(getContext(), null, 
				MainActivity._enable_overlay);
		_deviceView.setDefaultWH();
		_deviceView.showInfo(false);

		_floorView = null;
		// The player fills the whole group and sits above the fatal-message text.
		_adsPlayer = new AdsPlayer(this.getContext(), 0, "MainPlayer");
		LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		_adsPlayer.setLayoutParams(params1);
		this.addView(_adsPlayer);

		this.setBackgroundColor(0x0); // 透明颜色=0x0
		// Clicks on the group go through onClickListener, which turns them into a synthetic
		// key-up.
		this.setClickable(true);
		this.setOnClickListener(onClickListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 实现背景透明
		if (MainActivity._transparent_bk) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		} else {
			getBackground();
			Rect rc = new Rect(0, 0, getWidth(), getHeight());
			// Bitmaps and paint are created on the first draw and cached in fields, so later draws
			// skip decoding.
			if (_bkLOGO == null)
				_bkLOGO = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

			if (_bkImage == null)
				_bkImage = BitmapFactory.decodeResource(getResources(), R.drawable.app_bk);

			if (_paint == null)
				_paint = new Paint();

			// 显示背景图
			if (_bkImage != null) {
				Rect _drawingRect = new Rect(0, 0, getWidth(), this
						.getBottom());
				canvas.drawBitmap(_bkImage, null, _drawingRect, null);
			}
			// 显示logo图标
			if (_bkLOGO != null) {
				int logoW = _bkLOGO.getWidth();
				int logoH = _bkLOGO.getHeight();

				Rect _drawingRect = new Rect(0, 0, getWidth(), this
						.getBottom());

				if (_paint != null)
					_paint.setColor(Color.parseColor("#000000"));

				// The logo is centred and lifted 42 px; for a 96x96 logo in a 1280x720 group at
				// top 0, the rect is (592, 270, 688, 366), from 640±48 and 360±48−42.
				Rect rcL = new Rect(_drawingRect.centerX() - logoW / 2,
						_drawingRect.centerY() - logoH / 2 - 42, _drawingRect
								.centerX()
								+ logoW / 2, _drawingRect.centerY() + logoH
								/ 2 - 42);
				canvas.drawBitmap(_bkLOGO, null, rcL, null);
			} else {
				// Used only when the logo failed to decode: the group is filled black instead.
				if (_paint != null)
					_paint.setColor(Color.parseColor("#000000"));
				canvas.drawRect(rc, _paint);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	// 刷新数据
	public boolean updateData(String id, String jsonData) {

		// The player's result is returned unchanged; the reminder view is created once while the
		// player asks for it and destroyed and nulled otherwise, so repeated updates never stack
		// views.
		boolean isSet = _adsPlayer.updateData(id, jsonData);
		if (_adsPlayer.needBusStatitonReminder()) {
			if (_busReminderView == null) {
				_busReminderView = new MyBusReminderView(this.getContext(), null, MainActivity._enable_overlay);
				_busReminderView.play(null, null, null, 0);
				_busReminderView.setXYWH(0, 0, 512, 32);
				_busReminderView.showInfo(true);
			}
		} else {
			if (_busReminderView != null) {
				_busReminderView.destroy();
				_busReminderView = null;
			}
		}

		return isSet;
	}

	public void mute() {
		_adsPlayer.mute();
	}

	public void pause() {
		_adsPlayer.pause();
	}

	public void resume() {
		_adsPlayer.resume();

	}

	public void reset() {
		MyLog.d(TAG, "reset resource now, group=" + this._group);
		// Only the player is reset and the urgent text hidden; other floating views stay until
		// destroyFloatView.
		_adsPlayer.reset();
		if (_urgentView != null)
			_urgentView.show(false);
		
		MyLog.d(TAG, "reset resource end");
	}

	private Paint _paint = null;
	private Bitmap _bkLOGO = null;
	private Bitmap _bkImage = null;

	public void setFatalMsg(String msg) {
		if (_fatalErrorView != null)
			_fatalErrorView.setText(msg);
	}

	public void showNotifyMsg(String msg, boolean showImmediately) {
		// Either the network setting or the activity flag enables display, and showImmediately
		// bypasses both.
		Boolean bShow = false;

		// Before the network object exists, only the activity flag and showImmediately count.
		if (WsNet.myWsNet() != null) {
			bShow |= WsNet.myWsNet().getShowNotifyMessage();
		}

		bShow |= MainActivity._show_notify_msg;

		if (bShow || showImmediately)
			if (_msgView != null)
				_msgView.setInfo(msg, false);
	}

	public void destroyFloatView() {
		// 销毁信息提示框
		if (_msgView != null) {
			// Each field is emptied before destroy runs on the held reference, so a call reaching
			// this group mid-destroy finds it already null.
			MyInfoView m = _msgView;
			_msgView = null;
			m.destroy();
		}

		// 销毁悬浮窗
		if (_floorView != null) {
			MyFloorView tmp = _floorView;
			_floorView = null;
			tmp.destroy();
		}

		if (_urgentView != null) {
			MyUrgentTextView urgentView = _urgentView;
			_urgentView = null;
			urgentView.destroy();
		}
		
		if (_deviceView != null) {
			MyDeviceView deviceView = _deviceView;
			_deviceView = null;
			deviceView.destroy();
		}
		
		if (_busReminderView != null) {
			MyBusReminderView busReminderView = _busReminderView;
			_busReminderView = null;
			busReminderView.destroy();
		}

		if (_detailsView != null) {
			MyDetailsView detailsView = _detailsView;
			_detailsView = null;
			detailsView.destroy();
		}

		if (_vipWelcome != null) {
			ExtVipWelcomeView vipWelcome = _vipWelcome;
			_vipWelcome = null;
			// The VIP view is hidden rather than destroyed; extShowVipWelcome builds a new one
			// next time.
			vipWelcome.showIt(false);
		}
		
	}

	/**
	 * 显示紧急信息
	 * 
	 * @param info
	 *            紧急文字信息
	 * @param x
	 *            位置x
	 * @param y
	 *            位置y
	 * @param z
	 *            位置z
	 * @param count
	 *            显示窗口滚动次数
	 * @param orientation
	 *            显示窗口滚动方向
	 * @param size
	 *            文字大小
	 * @param color
	 *            文字颜色
	 */
	public void showUrgentInfo(String info, int x, int y, int z, int count,
			int orientation, int size, int color) {
		// Does nothing once destroyFloatView has run or when info is null.
		if (_urgentView != null && info != null) {
			Paint p = new Paint();
			// With count 2, text 600 px wide and a 1280 px group, the duration is 2*(600+1280)/60,
			// truncated to 62.
			p.setTextSize(size);
			_urgentView.setTextInfo(size, 0, color);
			// Height is the font's ascent-to-descent span plus 4 px padding, and width matches the
			// parent.
			_urgentView.setPositon(x, y, LayoutParams.MATCH_PARENT, (int) (p.descent() - p.ascent()) + 4);
			// count passes of the text over the strip, which scrolls 60 px a second
			_urgentView.setInfo(info, (int) (count * (p.measureText(info) + getWidth()) / 60));
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	public void showDevInfo() {
		if (_deviceView != null) {
			_deviceView.isShowed();
			_deviceView.showInfo(true);
		}

	}

	private void showDeviceInfo_notuse() {
		if (_deviceView != null) {
			_deviceView.isShowed();
			_deviceView.showInfo(true);
		}

	}

	// 详情页显示的截止时间（秒），大于0表示正在显示
	private long _details_show_begin_s = 0;

	public void showDetailsView(String url, boolean isShow) {
		if (isShow) {
			if (_detailsView == null) {
				// Built once and reused; its clicks route through the same listener as the group.
				_detailsView = new MyDetailsView(this._activity, MainActivity._enable_overlay);
				_detailsView.setOnClickListener(onClickListener);
				_detailsView.setOnTouchListener(detailsOnTouchListener);
			}

			// The stored value is only tested for being above zero here, so further show requests
			// are dropped until a call with isShow false resets it, whatever the 10 seconds.
			if (_details_show_begin_s > 0) {
				MyLog.d(TAG, "showDetailsView has showed, ignored " + url);
				return;
			}

			if (_detailsView != null) {
				_detailsView.setXYWH(0, 0, -1, -1);
				_detailsView.showImage(url);
			}
			_details_show_begin_s = SystemClock.elapsedRealtime()/1000 + 10 ;
		} else {
			if (_detailsView != null)
				_detailsView.show(false);

			_details_show_begin_s = 0;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		}

		return super.onKeyUp(keyCode, event);
	}

	public void exitGroup() {
		MyLog.d(TAG, "exit group now");
		// Clearing the static first makes main() return null during teardown; the player is reset
		// before it exits, and floating views go last.
		_group = null;
		this.reset();
		_adsPlayer.exitPlayer();
		this.destroyFloatView();
		MyLog.d(TAG, "exit group end");
	}

	// --------- extension -----------
	/**
	 * VIP欢迎词扩展模板
	 * 
	 * @param x			文字显示位x置
	 * @param y			文字显示位置y
	 * @param width		窗口宽度
	 * @param height	窗口高度
	 * @param showSeconds	显示多长时间（秒）
	 * @param textInfo	欢迎词	 
	 * @param fontSize		文字大小
	 * @param delayStart	延迟开始
	 * @param color			文字颜色
	 * @return 始终为-1
	 */
	public int extShowVipWelcome(int x,int y,int width, int height
			,int showSeconds,String textInfo,int fontSize,int delayStart, int color){
		int ret=-1;
		
		// Created on first use and reused; every call re-applies all settings and shows the view.
		if (_vipWelcome == null)
			_vipWelcome = new ExtVipWelcomeView(_activity, MainActivity._enable_overlay);
		
		if (_vipWelcome != null){
			_vipWelcome.update(x, y, width, height, showSeconds, textInfo, fontSize, delayStart, color);
			_vipWelcome.showIt(true);
		}
		
		return ret;
	}

	public void doBusStationReminder(String jsonInfo) {
		// Does nothing unless updateData has created the reminder view.
		if (_busReminderView != null)
		_busReminderView.busStationReminder(jsonInfo);
	}

	OnTouchListener detailsOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			// Returning false leaves the touch unconsumed, so the details view's click listener
			// still fires.
			return false;
		}
	};

	
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click becomes a key-up with KEYCODE_UNKNOWN, passed to this group's onKeyUp, which
			// defers to FrameLayout.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_UNKNOWN);
			AdsFrameGroup.this.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, event);
		}
	};

}
