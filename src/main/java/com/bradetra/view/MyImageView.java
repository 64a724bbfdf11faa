/*
 * Shows one image at a time inside a frame layout and, when a new URL is played, animates the
 * change from the previous image with one of ten transition styles. play makes the old URL the
 * previous one, picks the style (fixed by setExtAttr's show_style, otherwise random) and starts
 * the loader; onLoading fetches the bitmap from the cache at the size given to setXYWH, and
 * onFinished stores it. Each onDraw then draws one transition frame, advances _filter_step and
 * requests MSG_NEED_REDRAW, which onAsyncMsg turns into a redraw 100 ms later, until the step
 * count passes _split_number. setXYWH has to run before play so the cache load uses the right
 * size.
 */
package com.bradetra.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.util.MyLog;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;


public class MyImageView extends FrameLayout implements MyViewIntf,AdAsyncLoadCallback
{
	static final String TAG="MyImageView";
	private AdAsyncLoad _loader = null;
	private String _url=null;
	private String _url_prev=null;
	private Bitmap _bm=null;
	private Bitmap _bm_prev=null;
	private String _id=null;
	private AdItemLoadCallback _viewLoadCB=null;
	/**
	 * Set to 1 while play is loading and 3 once onFinished has stored the bitmap; getStatus
	 * returns it unchanged.
	 */
	private int _status=0; // idle
	/**
	 * _w and _h come from setXYWH and are the size requested from the image cache for both the
	 * current and the previous URL.
	 */
	private int _w=0;
	private int _h=0;
	private Paint _paint=null;
	/**
	 * -1 means no show_style was given, so play picks a random transition; any other value from
	 * setExtAttr is used directly as the style.
	 */
	private int _attr_show_style=-1;
	final int MSG_NEED_REDRAW=1;
	
	/**
	 * Transition styles; play's random pick of 0 to 9 lands on one of these values, so they run
	 * contiguously from zero.
	 */
	final int DRAW_FILTER_NORMAL=0;
	final int DRAW_FILTER_ALPHA=1;
	final int DRAW_FILTER_SPREAD_L_2_R=2;
	final int DRAW_FILTER_SPREAD_R_2_L=3;
	final int DRAW_FILTER_SPREAD_T_2_B=4;
	final int DRAW_FILTER_SPREAD_B_2_T=5;
	final int DRAW_FILTER_SHUTER_H=6;
	final int DRAW_FILTER_SHUTER_V=7;
	final int DRAW_FILTER_FRAME_ZOOM_IN=8;
	final int DRAW_FILTER_FRAME_ZOOM_OUT=9;
	final int DRAW_FILTER__COUNT=10;
	
	/**
	 * Both the number of strips per transition and the number of animation steps; with 20, steps 0
	 * to 20 are drawn and the 22nd frame shows the finished image.
	 */
	private int _split_number=20;
	
	private int _attr_scale_mode=0;
	final int SCALE_MODE_XY=1;
	final int SCALE_MODE_FILLED=2;
	
	/**
	 * Counts transition frames drawn since the last play; each draw_* method compares it to
	 * _split_number and then increments it.
	 */
	private int _filter_step=0;
	private int _filter_style=DRAW_FILTER_NORMAL; // one of DRAW_FILTER_*
	/**
	 * Makes the resize of _bm and _bm_prev in onDraw happen only once per play.
	 */
	private boolean _imaged_fixed=false;
	
	/**
	 * The link object from setExtAttr, serialized back to a JSON string, or null.
	 */
	String _attr_link=null;
	
	public MyImageView(Context context,AdItemLoadCallback _cb) 
	{
		super(context);
		// A FrameLayout skips onDraw by default, and all image output here comes from onDraw.
		setWillNotDraw(false);
		
		_viewLoadCB=_cb;
		_paint=new Paint();
		
		initView();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		return super.dispatchTouchEvent(event);	
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		int action = event.getAction();
		// Every branch is empty, so touches fall through to the default FrameLayout handling.
		switch (action) 
		{
			case MotionEvent.ACTION_DOWN: {
				break;
			}
				

			case MotionEvent.ACTION_MOVE:
				break;

				
			case MotionEvent.ACTION_UP: 
				
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) 
	{
					
		return super.onTrackballEvent(event);
	}

	private void initView()
	{
		// This view is the loader's callback; if creation fails _loader stays null, and both play
		// and the redraw request in onDraw skip it.
		_loader=AdAsyncLoad.newAsyncLoad(TAG,this);
		if (_loader==null)
			MyLog.d(TAG,"MyImageView, loader create failed");	
	}
	
	/**
	 * Scales origin to exactly newWidth by newHeight with a filtered matrix, ignoring aspect
	 * ratio; e.g. 200x100 to 400x400 scales x by 2 and y by 4.
	 */
	public static Bitmap scaleBitmap_not_use(Bitmap origin, int newWidth, int newHeight) 
	{
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }
	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Transitions copy regions with equal source and destination rects, so before the first
		// transitional frame both bitmaps are scaled to exactly the view size; style 0 skips this
		// because draw_normal scales through its destination rect.
		if (_filter_style>0&&_imaged_fixed==false&&_bm!=null)
		{
			_imaged_fixed=true;
			// onLoading cleared _bm_prev, so the previous image is fetched from the cache again by
			// its URL.
			if (_url_prev!=null&&_bm_prev==null)
				_bm_prev=AdsPlayer.loadImageFromCache(_url_prev,_w,_h,true);
			
			
			// fix the image bitmap
			if (_bm!=null)
			{
				int w=_bm.getWidth();
				int h=_bm.getHeight();
				int vw=getWidth();
				int vh=getHeight();
				
				if (w!=vw||h!=vh)
				{
					Bitmap bm=Bitmap.createScaledBitmap(_bm,vw,vh, true);
					if (bm!=null)
						_bm=bm;	
				}
			}
			
			if (_bm_prev!=null)
			{
				int w=_bm_prev.getWidth();
				int h=_bm_prev.getHeight();
				int vw=getWidth();
				int vh=getHeight();
				
				if (w!=vw||h!=vh)
				{
					Bitmap bm=Bitmap.createScaledBitmap(_bm_prev,vw,vh, true);
					if (bm!=null)
						_bm_prev=bm;	
				}
			}
		}
		
		if (_bm != null)
		{
			boolean needCallBack=false;
			
			// Restore full opacity, since draw_alpha leaves the shared paint at a partial alpha.
			if (_paint!=null)
				_paint.setAlpha(255);
		
			
			switch (_filter_style)
			{
				case DRAW_FILTER_ALPHA:
					needCallBack=draw_alpha(canvas,_bm);
					break;
				case DRAW_FILTER_SPREAD_L_2_R:
				case DRAW_FILTER_SPREAD_R_2_L:
				case DRAW_FILTER_SPREAD_T_2_B:
				case DRAW_FILTER_SPREAD_B_2_T:
					needCallBack=draw_spread(canvas,_bm,_filter_style);
					break;
				case DRAW_FILTER_SHUTER_H:
				case DRAW_FILTER_SHUTER_V:
					needCallBack=draw_shutter_h_v(canvas,_bm,_filter_style);
					break;
				case DRAW_FILTER_FRAME_ZOOM_IN:
				case DRAW_FILTER_FRAME_ZOOM_OUT:
					needCallBack=draw_frame_zoom(canvas,_bm,_filter_style);
					break;
				case DRAW_FILTER_NORMAL:
				default:	
					draw_normal(canvas,_bm);
					break;
					
			}
			// Only a transition still in progress asks for another frame; its last frame returns
			// false and the redraw chain stops.
			if (needCallBack)
				if (_loader!=null)
					_loader.callAsync(MSG_NEED_REDRAW);	
		}
		else	
		{
			// No bitmap yet, either still loading or the load gave nothing: fill the view with a
			// solid color instead.
			Rect rect=new Rect(0,0,getWidth(),getHeight());

			Paint paint=new Paint();
			paint.setColor(Color.parseColor("#010101"));
			canvas.drawRect(rect, paint);
			
			MyLog.d(TAG,"Image resource is NULLLL!"+_url);
		}
		switch (_touch_selected_status)
		{
			case TOUCH_STATUS_FOCUS:	
				break;
			case TOUCH_STATUS_NORMAL:
				break;

		}	
		
		
	}
	
	final static int TOUCH_STATUS_FOCUS=1;
	final static int TOUCH_STATUS_NORMAL=2;
	private int _touch_selected_status=TOUCH_STATUS_NORMAL;
	
	/**
	 * One frame of a blinds transition: the previous image fills the view, then _split_number
	 * strips of the new image each grow from their leading edge by _filter_step/_split_number. The
	 * SHUTER_H style splits the width, SHUTER_V the height; returns true while more frames are
	 * needed.
	 */
	private boolean draw_shutter_h_v(Canvas canvas,Bitmap bitmap,int touch_status)
	{
		boolean needCallBack=true;
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int tw=this.getWidth();
		int th=this.getHeight();
		
		
		Rect src_rect=new Rect(0,0,w,h);
		Rect dest_rect=new Rect(0,0,tw,th);
		// Past the last step the whole new image is drawn and no further frame is requested.
		if (_filter_step>_split_number)
		{
			needCallBack=false;
			canvas.drawBitmap(bitmap,src_rect,dest_rect, _paint);
		}
		else
		{
			if (_bm_prev!=null)
			{
				src_rect.set(0,0,_bm_prev.getWidth(),_bm_prev.getHeight());
				canvas.drawBitmap(_bm_prev, src_rect, dest_rect, _paint);
			}
			
			float a=((float)_filter_step)/_split_number;
			boolean bHori = touch_status==DRAW_FILTER_SHUTER_H;
			int bmSplit = bHori?w:h;
			for (int i=0;i<_split_number;i++)
			{
				// Strip size is rounded up so the strips cover the whole side; e.g. width 400 with
				// 20 strips gives sp=20.
				int sp=(bmSplit+_split_number-1)/_split_number;
				// leave a small gap before every blade, unless the blade is too thin
				int gap=2;
				if (sp<2)	
					gap=0;
				
				// E.g. sp=20, gap=2, step 10 (a=0.5): strip 3 starts at x=62 and is (20-2)*0.5=9
				// pixels wide, drawn at the same place in the view because the bitmap matches the
				// view size.
				int x=0,y=0,w1=w,h1=h;
				if (bHori)
				{
					x=i*sp+gap;
					w1=(int) ((float)(sp-gap)*a);
					// Clamp the last strip to the bitmap edge when rounding up pushes it past.
					if (x + w1 > w) { //如果溢出
						w1 = w - x;
					}
				}
				else
				{
					y=i*sp+gap;
					h1=(int) ((float)(sp-gap)*a);
					
					if (y + h1 > h) { //如果溢出
						h1 = h - y;
					}
				}
				
				src_rect.set(x, y, x+w1, y+h1);
				canvas.drawBitmap(bitmap,src_rect,src_rect,_paint);
			}
			
			_filter_step++;
		}
		return needCallBack;		
	}
	
	/**
	 * One frame of a zoom transition: zoom in reveals a centered window of the new image that
	 * grows toward the edges; zoom out draws the whole new image and keeps a centered window of
	 * the previous image that shrinks to nothing.
	 */
	private boolean draw_frame_zoom(Canvas canvas,Bitmap bitmap,int style)
	{
		boolean needCallBack=true;
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int tw=this.getWidth();
		int th=this.getHeight();

		
		Rect src_rect=new Rect(0,0,w,h);
		Rect dest_rect=new Rect(0,0,tw,th);
		if (_filter_step>_split_number) // show the real one
		{
			needCallBack=false;
			canvas.drawBitmap(bitmap,src_rect,dest_rect, _paint);
		}
		else
		{
			if (_bm_prev!=null)
			{
				src_rect.set(0,0,_bm_prev.getWidth(),_bm_prev.getHeight());
				canvas.drawBitmap(_bm_prev, src_rect, dest_rect, _paint);
			}
			
			float a=((float)_filter_step)/_split_number;
			boolean bZoomOut=(style==DRAW_FILTER_FRAME_ZOOM_OUT);
			
			if (bZoomOut)
			{
				src_rect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
				canvas.drawBitmap(bitmap,src_rect,dest_rect, _paint);
				if (_bm_prev!=null)
				{
					// E.g. tw=800, a=0.25: delta_w=100, so the old image stays visible from x=100
					// to 700.
					int delta_w=(int) ((tw/2)*a);
					int delta_h=(int) ((th/2)*a);
					src_rect.set(delta_w,delta_h,delta_w+tw - delta_w*2,delta_h+th-delta_h*2);
					canvas.drawBitmap(_bm_prev,src_rect,src_rect,_paint);
				}
			}
			else // zoom in 
			{
				if (_bm_prev!=null)
				{
					src_rect.set(0,0,_bm_prev.getWidth(),_bm_prev.getHeight());
					canvas.drawBitmap(_bm_prev, src_rect, dest_rect, _paint);
				}
				// E.g. tw=800, a=0.25: w1=200 and w2=300, revealing x=300 to 500 of the new image.
				int w1=(int) (tw*a);
				int w2=(tw-w1)/2;
				int h1=(int) (th*a);
				int h2=(th-h1)/2;
				src_rect.set(w2,h2,w1+w2,h1+h2);
				canvas.drawBitmap(bitmap,src_rect,src_rect,_paint);
			}
			
			_filter_step++;
		}
		return needCallBack;		
	}

	/**
	 * One frame of a wipe: the previous image fills the view and the new one is revealed in
	 * _split_number rows (left/right styles) or columns (top/bottom styles), each extended by
	 * _filter_step/_split_number; odd rows or columns run one strip-size step ahead or behind,
	 * giving a staggered edge.
	 */
	private boolean draw_spread(Canvas canvas,Bitmap bitmap,int style)
	{
		boolean needCallBack=true;
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int tw=this.getWidth();
		int th=this.getHeight();
		
		
		Rect src_rect=new Rect(0,0,w,h);
		Rect dest_rect=new Rect(0,0,tw,th);
		if (_filter_step>_split_number)
		{
			needCallBack=false;
			// all finished
			
			canvas.drawBitmap(bitmap,src_rect,dest_rect, _paint);
		}
		else
		{
			if (_bm_prev!=null)
			{
				src_rect.set(0,0,_bm_prev.getWidth(),_bm_prev.getHeight());
				canvas.drawBitmap(_bm_prev, src_rect, dest_rect, _paint);
			}
			
			for (int i=0;i<_split_number;i++)
			{
				float a=((float)_filter_step)/_split_number;
				
				
				int x=0;
				int y=0;
				
				int w1=0;
				int h1=0;
				// every line, one from left to right
				// next line, one from right to left
				int hl=(h+_split_number-1)/_split_number;
				int wl=(w+_split_number-1)/_split_number;
				if (style==DRAW_FILTER_SPREAD_L_2_R) // left to right
				{
					y=i*hl;
					// E.g. w=400 at step 10: w1=200, and odd rows get wl=20 more, 220.
					w1=(int) (w*a);
					if (1==i%2)
						w1+=wl;
					
					if (y + hl > h) { //如果溢出
						hl = h - y;
					}
					
					if (x + w1 > w) { //如果溢出
						w1 = w + x;
					}
					h1=hl;
				}
				else if (style==DRAW_FILTER_SPREAD_R_2_L) // right to left
				{
					w1=(int) (w*a);
					// The reveal grows from the right edge, so it starts at w-w1.
					x=w-w1;
					y=i*hl;
					if (1==i%2)
					{
						x+=wl;
						w1-=wl;
					}
					
					if (y + hl > h) { //如果溢出
						hl = h - y;
					}
					
					if (x + w1 > w) { //如果溢出
						w1 = w - x;
					}
					h1=hl;
				}
				else if (style==DRAW_FILTER_SPREAD_T_2_B) // top to bottom, one col per step
				{
					h1=(int) (h*a);
					x=i*wl;
					
					y=0;
					if (1==i%2)
						h1+=hl;
					
					if (y + h1 > h) { //如果溢出
						h1 = h + y;
					}
					if (x + wl > w) { //如果溢出
						wl = w - x;
					}
					w1=wl;
				}
				else if (style==DRAW_FILTER_SPREAD_B_2_T) // bottom to top, one col per step
				{
					h1=(int) (h*a);
					// The reveal grows from the bottom edge, so it starts at h-h1.
					y=h - h1;
					x=i*wl;
					if (1==i%2)
					{
						y+=hl;
						h1-=hl;
					}
					if (y + h1 > h) { //如果溢出
						h1 = h - y;
					}
					if (x + wl > w) { //如果溢出
						wl = w - x;
					}
					w1=wl;
				}
				src_rect.set(x, y, w1+x, h1+y);
				canvas.drawBitmap(bitmap,src_rect,src_rect,_paint);
			}
			
			_filter_step++;
		}
		return needCallBack;
	}
	
	/**
	 * Fades the new image in over the previous one by raising the paint alpha each step; e.g. step
	 * 10 of 20 gives alpha (int)(0.5*255)=127. Draws _bm rather than the bitmap argument.
	 */
	private boolean draw_alpha(Canvas canvas,Bitmap bitmap)
	{
		boolean needCallBack=true;
		
		int w=_bm.getWidth();
		int h=_bm.getHeight();
		int tw=this.getWidth();
		int th=this.getHeight();
		
		
		Rect src_rect=new Rect(0,0,w,h);
		Rect dest_rect=new Rect(0,0,tw,th);
		if (_filter_step>_split_number)
		{
			needCallBack=false;
			// all finished
			
			canvas.drawBitmap(_bm,src_rect,dest_rect, _paint);
		}
		else
		{
			if (_bm_prev!=null)
			{
				// The previous image goes underneath fully opaque.
				_paint.setAlpha(255);
				src_rect.set(0,0,_bm_prev.getWidth(),_bm_prev.getHeight());
				canvas.drawBitmap(_bm_prev, src_rect, dest_rect, _paint);
			}
			
			float ft=((float)_filter_step)/_split_number;
			int aa=(int)(ft*255);
			_paint.setAlpha(aa);
			canvas.drawBitmap(_bm,src_rect,dest_rect, _paint);
			_filter_step++;
		}
		return needCallBack;
	}

	/**
	 * Draws _bm stretched to the view's current size with no animation, so no redraw is requested.
	 */
	private void draw_normal(Canvas canvas,Bitmap bitmap)
	{
		int w=_bm.getWidth();
		int h=_bm.getHeight();
		int tw=this.getWidth();
		int th=this.getHeight();
		
		Rect src_rect=new Rect(0,0,w,h);
		Rect dest_rect=new Rect(0,0,tw,th);
		canvas.drawBitmap(_bm,src_rect,dest_rect, _paint);
	}
	
	@Override
	public void onAsyncMsg(Message msg)
	{
		
		// The redraw request from onDraw schedules the next frame 100 ms later, which sets the
		// pace of every transition, about 2.2 s for 22 frames.
		switch (msg.what)
		{
			case MSG_NEED_REDRAW:
				postInvalidateDelayed(100);	
				break;
			
		}
	}

	/**
	 * Clears both bitmaps so onDraw shows the placeholder until loading ends, then fetches _url
	 * from the cache at the setXYWH size into msg.obj; an exception is only logged and msg.obj is
	 * not set.
	 */
	@Override
	public void onLoading(Message msg)
	{
		if (_viewLoadCB!=null)
			_viewLoadCB.onLoading(this);
		
		_bm_prev=null;
		_bm=null;
		try
		{
			msg.obj=AdsPlayer.loadImageFromCache(_url,_w,_h,true);
		}
		catch (Exception e)
		{
			MyLog.d(TAG,"MyImageView Load file, failed, maybe no memory");
		}
	}

	@Override
	public void onFinished(Message msg)
	{
		// If msg.obj is null, onDraw keeps drawing the placeholder.
		_bm=(Bitmap) msg.obj;
		
		if (_viewLoadCB!=null)
			_viewLoadCB.onFinished(this);
		
		_status=2; // loaded
		
		_status=3; // playing
		
		
	}

	/**
	 * Starts showing url: the current URL becomes the previous one for the transition, per-play
	 * flags and the step counter reset, a style is chosen, and loading begins. title, wh and
	 * duration are not used.
	 */
	@Override
	public void play(String url, String title, String wh,long duration)
	{
		_status=1; // loading
		_url_prev=_url;
		_url=url;
		_imaged_fixed=false;
		
		_filter_step=0;
		
		_touch_selected_status=TOUCH_STATUS_NORMAL;
		if (_attr_show_style==-1)
		{
			// Random style 0 to 9, one per DRAW_FILTER_* value; e.g. nextInt() of -37 becomes 37,
			// then 7, DRAW_FILTER_SHUTER_V.
			Random r=new Random(System.currentTimeMillis());
			int a=r.nextInt();
			if (a<0) a=0-a;
			a=a%10;
			_filter_style=a;
		}
		else
			_filter_style=_attr_show_style;
		
		
		if (_loader!=null)
		{
			_loader.load();
		}
		else
			MyLog.d(TAG,"LOADER, is null");
	}
	

	@Override
	public void stop()
	{
		_touch_selected_status=TOUCH_STATUS_NORMAL;
	}

	@Override
	public void pause()
	{
	
	}

	@Override
	public void resume()
	{

	}

	@Override
	public void destroy()
	{
		// Afterwards play only logs, and transitions can no longer request further frames.
		if (_loader!=null)
		{
			_loader.destroy();
			_loader=null;
		}
	}

	@Override
	public void toFront()
	{
		bringToFront();
	}

	/**
	 * Positions the view by margins inside its FrameLayout parent and records w and h for the next
	 * cache load.
	 */
	@Override
	public void setXYWH(int x, int y, int w, int h)
	{
		_w=w;
		_h=h;
		LayoutParams p=new LayoutParams(w,h);
		p.leftMargin=x;
		p.topMargin=y;
		setLayoutParams(p);	
	}

	@Override
	public void setDuration(long duration)
	{
	
	}

	@Override
	public void fixAdItemLoadCallback(AdItemLoadCallback cb)
	{
		_viewLoadCB=cb;
	}

	@Override
	public void show(boolean show)
	{
		if (show)
		{
			setVisibility(VISIBLE);	
			// Redraws so the current image or transition frame appears at once.
			invalidate();
		}
		else
			setVisibility(INVISIBLE);	
	}

	@Override
	public boolean isFloating()
	{
		return false;
	}

	@Override
	public int getStatus()
	{
		return _status;
	}

	@Override
	public void setForeColor(int color)
	{
	
	}

	@Override
	public void setBackColor(int color)
	{
	
	}

	@Override
	public void setFontSize(int fz)
	{
	
	}
	

	@Override
	public void setMyId(String id)
	{
		_id=id;
	}

	@Override
	public boolean isAsyncLoad()
	{
		// Always true, since this class implements AdAsyncLoadCallback.
		return (this instanceof com.bradetra.view.AdAsyncLoadCallback);
	}

	/**
	 * Reads optional show_style and link from a JSON string. The link is cleared on every call,
	 * but show_style changes only when attr parses: null or invalid JSON keeps the earlier style,
	 * and valid JSON without show_style resets it to -1, the random choice.
	 */
	@Override
	public void setExtAttr(String attr)
	{
		_attr_link=null;
		
		JSONObject json=null;
		if (attr!=null)
		{
			try
			{
				json=new JSONObject(attr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		if (json!=null)
		{
			int ss=json.optInt("show_style",-1);
			_attr_show_style=ss;
		
			JSONObject link=json.optJSONObject("link");
			if (link!=null)
			{
				_attr_link=link.toString();
			}
		}
	}

	@Override
	public String getLink()
	{
		return _attr_link;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getMyId()
	{
		return _id;
	}

	@Override
	public View getMyView()
	{
		return this;
	}
}
