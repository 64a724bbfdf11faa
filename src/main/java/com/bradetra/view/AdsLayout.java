/*
 * Hosts one play layout full screen. loadLayout turns a PlayLayout into AdsArea objects scaled to
 * the player's measured size. reloadUI then builds their views, decodes the background and adds
 * this frame to the player. playStart starts every area and polls through a Handler until all
 * areas report playing, then tells the player the frame is shown. The _areas array is replaced
 * under a lock and read by the playback, touch and timing methods. Touches become left or right
 * swipes for an area, or link clicks on the view under the finger.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.model.PlayArea;
import com.bradetra.model.PlayLayout;
import com.bradetra.util.FloatingViewUtil;
import com.bradetra.util.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background image is either a bottom child or a floating system window, picked by the
 * layout's mask flag. The audio track loops while the frame is shown.
 */
public class AdsLayout extends FrameLayout {
	private static final String TAG="ADSFRAME";
	/**
	 * Message codes for the frame's own handler: CHECK_PLAYING polls every 30 ms, FRAME_SHOWED
	 * reports to the player, CHECK_VISIBLE polls every 10 ms.
	 */
	private static final int MSG_CHECK_PLAYING=1;
	public static final int MSG_FRAME_SHOWED=2;
	private static final int MSG_CHECK_VISIBLE=3;
	private String _id;
	private int _index=-1;
	private String _dataDir;
	/**
	 * Held only while _areas is assigned, in loadLayout, createUI and reset.
	 */
	private Lock _lock = new ReentrantLock();
	private AdsArea _areas[];
	private AdsPlayer _adsPlayer=null;
	/**
	 * Window parameters for the floating background, built once in initFloatView.
	 */
	private WindowManager.LayoutParams _params;        
	private WindowManager _wm;
	/**
	 * Always this, set in init; the handler reaches the frame through it.
	 */
	private AdsLayout _myFrame=null;
	private int _width,_height;
	public Context _context=null;
	private boolean _is_playing=false;
	private long _duration_ms=0;
	private MyVideoPlayer _audio_player=null;
	private ImageView _backView=null;
	/**
	 * Decoded once per load; reset clears it so the next reloadUI decodes it again.
	 */
	private Drawable _backDrawalbe=null;
	private AdItem _bg;
	private AdItem _audio;
	private int    _backcolor;
	/**
	 * True while the background mask is shown, so showBackgroundMask does not add it twice.
	 */
	private boolean _showed=false;
	private boolean _bk_img_as_floating=false;
	/**
	 * Views registered as floating are never children of this frame; they are kept here for hit
	 * testing and cleanup.
	 */
	private ArrayList<View> _floatingArray;
	
	/**
	 * Used only in a log line.
	 */
	private long _play_at=0;
	private Handler mUiHandler;
	
	/**
	 * init casts the AdsFrameGroup context to MainActivity, so that context must be the main
	 * activity or construction throws ClassCastException.
	 */
	public 	AdsLayout(Context context,int idx,String dataDir,long play_at,AdsPlayer adsPlayer) {
		super(context);
		_dataDir=dataDir;
		_index=idx;
		_adsPlayer=adsPlayer;
		_context=context;
		_play_at=play_at;
		_floatingArray=new ArrayList<View>();
		init();
	}

    private void init() {
        _myFrame = this;
        Context context=(Context)(AdsFrameGroup.main().getContext());
        // The activity's handler; reloadUI sends it the orientation request.
        mUiHandler=((MainActivity)(context)).getMainHandler();
        
        initFloatView();
        
        _backView=new ImageView(getContext());
        if(_backView!=null) {
            LayoutParams params=new  LayoutParams(LayoutParams.MATCH_PARENT,
                                                  LayoutParams.MATCH_PARENT);
            _backView.setLayoutParams(params);
            _backView.setScaleType(ImageView.ScaleType.FIT_XY);
            _backView.setVisibility(View.VISIBLE);
            // The background is clickable and forwards its touches to the parent, so taps on it
            // still reach this frame's swipe and click handling.
            _backView.setActivated(false);
            _backView.setClickable(true);
            _backView.setOnTouchListener(bkOnTouchListener);
        }
        setClickable(true);
    }
    
    /**
     * Adds a view only if it is not already a child. A view with another parent is detached first,
     * because Android's addView throws IllegalStateException for a view that already has a parent.
     */
    void safeAddView(View v) {
        boolean is_next=false;
        for(int i=0,last=getChildCount();i<last;i++) {
            if(getChildAt(i)==v) {
                is_next=true;
                break;
            }
        }
        if(!is_next) {
            if(v.getParent()!=null) {
                ViewParent pav=v.getParent();
                MyLog.d(TAG,"FOUND PARENT, view="+pav.getClass().toString());
                ViewGroup  parent=(ViewGroup)pav;
                if(parent!=null) 
                    parent.removeView(v);
            }
            // Index 0 places the view behind all existing children.
            this.addView(v,0);
        }
    }
    
    private void initFloatView() {
        // Taken for every layout, because the mask flag is only known once the layout loads.
        _wm =(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
       
        _params = new WindowManager.LayoutParams();
        // A system alert overlay window; the two flags keep it from taking focus and let touches
        // outside it pass to the windows below.
        _params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;        
        _params.format = PixelFormat.RGBA_8888;                  
        _params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
    
	public String getBackGroundImage() {
	    return _bg!=null?_bg.getFilePath(_dataDir):null;
	}

	long getDuration() { return _duration_ms;}
	
	public int getIndex() { return _index;}
	public String getContentId() { return _id;}
	
	/**
	 * Floating views are only recorded, not attached; they are later used for hit testing and
	 * removed by cleanFloatingView.
	 */
	public void addView(View cv,boolean b_floating) {
	    if(b_floating) {
	        _floatingArray.add(cv);
	    } else {
	        safeAddView(cv);            
	    }
	}
	
	public String getDataDir() { return _dataDir;}
	
	/**
	 * Hides the frame and drops queued checks before restarting every area, so a check from an
	 * earlier start cannot report this one. _is_playing becomes true only when MSG_FRAME_SHOWED is
	 * handled. Always returns true.
	 */
	public boolean playStart(long play_at) {
	    _is_playing=false;
        
        show(false);
        
        cleanPendingMsg();
       
        // The loop also tests _areas, so a layout with no areas starts nothing but still posts the
        // check.
        for(int i=0;_areas!=null && i<_areas.length;i++) {
            AdsArea area=getFragment(i);
            area.setJustBeginPlay(true);
            playNext(i,play_at);
        }
        // isPlaying is true with no areas, so the frame is reported at once in that case.
        handler.obtainMessage(MSG_CHECK_PLAYING).sendToTarget();
        
	    return true;
	}
	
	public boolean isPlayStatus() {
		return _is_playing;
	} 
	
	/**
	 * True when any area reports a missing view (findNullView is non-negative) or when there are
	 * no areas; the handler stops polling then.
	 */
	private boolean viewAreNull() {
	    if(_areas!=null) {
	        for(int i=0;i<_areas.length;i++)
	            if(_areas[i].findNullView()>=0)
	                return true;
	        return false;
	    }
	    return true;
	}
	
	/**
	 * True only when every area reports playing; with no areas it is also true.
	 */
	private boolean isPlaying() {
		if(_areas!=null) {
			for(int i=0;i<_areas.length;i++)
				if(!_areas[i].isPlaying())
					return false;
			return true;
		}
		return true;
	}
	
    private boolean isVisible() {
        if(_areas!=null) {
            for(int i=0;i<_areas.length;i++)
                if(!_areas[i].isVisible())
                    return false;
            return true;
        }
        return true;
    }
	
	
	/**
	 * True if any item has the video type; a null array gives false.
	 */
	private boolean isVideoFrame(AdItem[] items) {
		if(items!=null) {
			for(int i=0;i<items.length;i++) {
				if(items[i].getType()==AdItem.type_video) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Builds one AdsArea per PlayArea and fixes each area's position from the layout's size to the
	 * player's measured size. Views are not created here; reloadUI does that. With zero areas
	 * _areas becomes null. A null layout returns false and leaves the state unchanged.
	 */
	public boolean loadLayout(PlayLayout pl) {
		if(pl==null) return false;
		int width=pl.getWidth();
		int height=pl.getHeight();
		_bg = pl.getBG();
		_audio = pl.getAudio();
		_bk_img_as_floating=pl.getBGIsMask();
		_backcolor=pl.getBackColor();
        
		int fcount=pl.getAreaCount();
		AdsArea fgs[]=(fcount>0?(new AdsArea[fcount]):null);
		for(int i=0;i<fcount;i++) {
			PlayArea pa=pl.getArea(i);
			AdItem items[]=pa.getAdItem();
			int x=pa.getX();
			int y=pa.getY();
			int w=pa.getWidth();
			int h=pa.getHeight();
			
			fgs[i]=new AdsArea(this,_adsPlayer,x,y,w,h,items,i,pa.getId());
			
			// Read inside the loop; if the player has not been measured yet these are 0.
			int ww=_adsPlayer.getMeasuredWidth();
			int hh=_adsPlayer.getMeasuredHeight();
			fgs[i].fixXYWH(ww,hh,width,height);
		}
		_id=pl.getContentId();
		_width=width;
		_height=height;
		// Only the assignment of the finished array and duration is locked; the areas are built
		// outside the lock.
		_lock.lock();
		_areas=fgs;
		_duration_ms=pl.getDuration_ms();
		_lock.unlock();
		return true;
	}
	
	/**
	 * Stops current playback, decodes the background, creates views, sizes this frame to its
	 * parent, hides it and adds it to the player. It always returns true.
	 */
	public boolean reloadUI() {
	    AdsArea playing_fgs[]=_areas;
	    // Landscape layouts ask for 0 and portrait layouts for 270: 1920x1080 gives 0, 1080x1920
	    // gives 270. A square layout sends no request.
	    int orientation=_width>_height?0:270;
        
        if(_width!=_height){
            // Message code 12 on the activity's handler carries the orientation in arg1.
            Message msg=_myFrame.mUiHandler.obtainMessage(12);
            msg.arg1=orientation;
            _myFrame.mUiHandler.sendMessage(msg);
        }
        
        stop(true);
       
        updateBackgroundImage();
       
        createUI(playing_fgs);
        
        LayoutParams framep=new    LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.MATCH_PARENT);
       
        setLayoutParams(framep);
        
        // The global transparent setting overrides the layout's own back colour.
        if(MainActivity._transparent_bk) {
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            this.setBackgroundColor(_backcolor);
        }
        
        // The frame stays invisible, and the background mask stays hidden, until show(true).
        showView(false);
        
        _adsPlayer.safeAddView(this);
        
        return true;
	}
	
	/**
	 * Views are created before the array is published under the lock.
	 */
	private void createUI(AdsArea fgs[]) {
		createViews(fgs);
		_lock.lock();
		_areas=fgs;
		_lock.unlock();	
	}
	
	public boolean cacheView_no_used() {
		if(_areas==null) return false;
		for(int i=0;i<_areas.length;i++) {	
			_areas[i].cacheView_no_used();
		}
		return true;
	}
	
	/**
	 * Stops at the first area that fails and returns false; with no areas it also returns false.
	 */
	public boolean cachePicture() {
		if(_areas==null) return false;
		boolean ret=true;
		for(int i=0;i<_areas.length;i++) {	
			ret=_areas[i].cachePicture();
			if(!ret) break;
		}
		return ret;		
	}

	private void createViews(AdsArea[] fgs) {
		if(fgs==null) return;
		for(int i=0;i<fgs.length;i++) {
			fgs[i].createViews();
		}
	}
	
	/**
	 * Returns the first area in array order that contains the point, or null if none does.
	 */
	private AdsArea findArea(float x,float y) {
		if(_areas==null) return null;
		AdsArea ret=null;
		for(int i=0;i<_areas.length;i++) {
			AdsArea f=_areas[i];
			if(f.positionIn(x,y)) {
				ret=f;
				break;
			}
		}
		return ret;
    }
	
	private AdsArea getFragment(int fid) {
		if(_areas==null) return null;
		if(fid>=0 && fid < _areas.length) 
			return _areas[fid];
		else
			return null;
	}
	
	/**
	 * Zero area or item ids are rejected. The first area with a matching id syncs to the item
	 * index from item_id2idx, and the areas are restacked only when a match was found.
	 */
	public boolean setCrrentArea(int areaid,int itemid,int pos) {
	    if(_areas==null)
	        return false;
	    boolean ret=false;
		if(_areas!=null && areaid!=0&&itemid!=0) {
		    for(int i=0;i<_areas.length;i++) {
		        AdsArea f=_areas[i];
		        if(f.getId()==areaid) {
		            ret=true;
		            int r=f.item_id2idx(itemid);
		            f.syncPlayItem(r,0);     
		            break;
		        }
		    }
		}
		if(ret) {
		    relayloutArea();
		}
	    return ret;
	}
	
	/**
	 * Raises every area except the last, in order, passing the highest view index seen so far. The
	 * last area is raised only if its current view is not already the last child. With one area
	 * the loop is skipped and that area gets index 0.
	 */
	private void relayloutArea() {
        int view_max_idx=0;
        int last=_areas==null?0:_areas.length-1;        
        for(int i=0;i<last;i++) {
            AdsArea f=_areas[i];
            if(f!=null) {
                f.toFront(view_max_idx);
                int max_idx=f.getViewMaxIndex();
                if(max_idx>view_max_idx) view_max_idx=max_idx;
            }
        }
        
        // In a FrameLayout the last child is drawn on top.
        View vbottom=this.getChildCount()>0?this.getChildAt(this.getChildCount()-1):null;
        if(_areas!=null && _areas.length>0) {
            AdsArea f=_areas[_areas.length-1];
            if(f!=null) {
                MyViewIntf cview= f.getCurrentView();
                if(cview instanceof View) {
                    if((View)cview!=vbottom) {
                        f.toFront(view_max_idx);
                    }
                }
            }
        }
	}
	
	/**
	 * An index out of range is ignored; areas are restacked only when the area reports that its
	 * item changed.
	 */
	public void playNext(int fg_idx,long play_at) {
		AdsArea f=getFragment(fg_idx);
		if(f!=null) {
		    if(f.playNext(play_at))
		        relayloutArea();
		}
	}
	
	/**
	 * With frameId "7" and '/' as separator this gives dataDir/imyad/config/play_content_7.json.
	 */
	private String getConfigFilePath(String frameId) {
		return _dataDir+File.separatorChar+"imyad"+File.separatorChar+"config/play_content_"+frameId+".json";
	}

	private void destroyAll() {
		if(_areas==null) return;
		for(int i=0;i<_areas.length;i++) {
			_areas[i].destroy();
		}
	}

	/**
	 * Audio is stopped and queued checks are dropped even when there are no areas.
	 */
	public void stop(boolean bForce) {
	    audio_action(false);
		cleanPendingMsg();
	    if(_areas==null) return;		
		for(int i=0;i<_areas.length;i++) {
			_areas[i].stop(bForce);
		}
	}

	public void pause() {
	    if(_areas==null) return;
		for(int i=0;i<_areas.length;i++) {
			_areas[i].pause();
		}
	}

	public void resume() {
	    if(_areas==null) return;		
		for(int i=0;i<_areas.length;i++) {
			_areas[i].resume();
		}
	}
	
    public void showView(boolean b) {
        if(b) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
        showBackgroundMask(b);
    }

	/**
	 * Areas first, then the audio track, then this frame's visibility and background mask.
	 */
	public void show(boolean b) {
		if(_areas!=null) {
			for(int i=0;i<_areas.length;i++) 
				_areas[i].show(b);
	    }
		
        audio_action(b);
		
		showView(b);
	}
	
	/**
	 * Does nothing until a background drawable exists. In floating mode _showed is set only if
	 * FloatingViewUtil reports success. In child mode, hiding only clears the flag; the view stays
	 * a child and is covered by this frame's own visibility.
	 */
	public void showBackgroundMask(boolean b) {
	    boolean mask=_showed;
	    ImageView iv=_backView;
	    
	    if(iv!=null&&_backDrawalbe!=null) {
            if(b) {
                if(!mask) {
                    if(_wm!=null && _bk_img_as_floating) {
                        if(FloatingViewUtil.showView(_wm,iv,_params,true)) _showed=true;
                    } else {
                        safeAddView(iv);
                        _showed=true;
                    }
                }
            } else {
                if(mask) {
                    if(iv!=null&&_wm!=null && _bk_img_as_floating) {
                        FloatingViewUtil.showView(_wm,iv,null,false);
                        _showed=false;
                    } else {
                        _showed=false;
                    }
                }
            }
        }    
    }
    
	/**
	 * Decoded at the layout's width and height, and only while no drawable is cached.
	 */
	private void updateBackgroundImage() {
	    if(_backDrawalbe==null) {
	        Bitmap bm=AdsPlayer.decodePicture(getBackGroundImage(),_width,_height);
	        if(bm!=null) _backDrawalbe = new BitmapDrawable(getResources(), bm); 
	        if(_backView!=null && _backDrawalbe!=null)
	            _backView.setBackgroundDrawable(_backDrawalbe);
	    }
	}
	
	/**
	 * The player is created on first show and reused. A layout without an audio item plays
	 * nothing, and stop is called only on a player that exists.
	 */
	private void audio_action(boolean b) {
        if(b) {
            if(_audio_player==null)_audio_player=new MyVideoPlayer(_context,null);
            if(_audio_player!=null) {
                String path=_audio!=null?_audio.getFilePath(_dataDir):null;
                if(path!=null) {
                    _audio_player.play(path);
                    _audio_player.setLoop(true);    
                }
            }
        } else {
            if(_audio_player!=null) {
                _audio_player.stop();
            }
        }    
    }
	
    /**
     * Scans the newest floating view first, using its window x, y, width and height. With x=100,
     * y=50, w=200, h=100, the point (150,80) hits and (300,80) misses, because the right edge is
     * exclusive. Each floating view must carry WindowManager.LayoutParams or the cast throws.
     */
    private View findMyViewByXY_float(float x, float y) {
    	for (int i = _floatingArray.size()-1; i >=0; i--) {
    		View view=_floatingArray.get(i);
    		
    		WindowManager.LayoutParams vp = (WindowManager.LayoutParams) view.getLayoutParams();    
    		int vp_x=vp.x;
    		int vp_y=vp.y;
    		int vp_width=vp.width;
    		int vp_height=vp.height;
    		
    		Rect rect=new Rect(vp_x,vp_y,vp_x+vp_width,vp_y+vp_height);
    		if (rect.contains((int)x,(int)y)) {
    			return view;
    		}
    	}
    	return null;
    }
    
    /**
     * Children are checked first; floating views are checked only when no child matches.
     */
    private View findMyViewByXY(float x, float y) {
    	View view =findMyViewByXY_child(x,y);
    	return view==null?findMyViewByXY_float(x,y):view;
    }
    
    /**
     * Hit-tests the topmost child first, using margins and declared size rather than laid-out
     * bounds. A MATCH_PARENT child has width -1, so its rect is (0,0,-1,-1) and never contains a
     * point; full-screen children such as the background are skipped.
     */
    private View findMyViewByXY_child(float x, float y) {
        for (int i = this.getChildCount()-1; i >=0; i--) {
            View view = this.getChildAt(i);
            view.isShown();
            LayoutParams vp = (LayoutParams) view.getLayoutParams();    
            int vp_x=vp.leftMargin;
            int vp_y=vp.topMargin;
            int vp_width=vp.width;
            int vp_height=vp.height;
            
            Rect rect=new Rect(vp_x,vp_y,vp_x+vp_width,vp_y+vp_height);
            if (rect.contains((int)x,(int)y)) {
                return view;
            }
        }
        return null;
    }

	/**
	 * Gesture state kept between events; ACTION_UP resets it to 0.
	 */
	private float _last_pos_x=0,_last_pos_y=0;
	private float _last_down_x=0,_last_down_y=0;
    /**
     * A swipe is decided only on ACTION_UP from horizontal travel above 25 px. With a down at
     * x=100 and a last move at x=160, the travel is 60, so direction is 2 (right). With no MOVE
     * events the travel is 0, so there is no swipe. A swipe in a self-switching area slides that
     * area's item; otherwise an up event opens the tapped view's link.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	float down_space_at_x_axis=0;
    	// 2 = swipe to the right, 1 = swipe to the left, 0 = no swipe
    	int   direction=0;
        {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    down_space_at_x_axis=0;
                    direction=0;
                    _last_down_x =event.getX();
                    _last_down_y =event.getY();
                    _last_pos_x =_last_down_x;
                    _last_pos_y =_last_down_y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    down_space_at_x_axis=0;
                    direction=0;
                    _last_pos_x =event.getX();
                    _last_pos_y =event.getY();
                    break;
  
                case MotionEvent.ACTION_UP:
                    down_space_at_x_axis=Math.abs(_last_pos_x-_last_down_x);
                    if(_last_pos_x-_last_down_x>0&&down_space_at_x_axis>25) direction=2;
                    else if(_last_pos_x-_last_down_x<0&&down_space_at_x_axis>25) direction=1;
                    else direction=0;
                   
                    _last_pos_x=0;
                    _last_pos_y=0;
                    _last_down_x =0;
                    _last_down_y =0;
                    break;
            }
        }

        AdsArea custom_fg=this.findArea(event.getX(),event.getY());
        // direction is non-zero only on an ACTION_UP swipe, so down and move events never slide.
        if(custom_fg!=null && custom_fg.self_switch_is_enable() && direction>0) {
                _adsPlayer.areaSlideItem(custom_fg,direction);
                return true;
        }
        
        if(event.getAction()==MotionEvent.ACTION_UP) {
            View view=findMyViewByXY(event.getX(),event.getY());
            if(view!=null) {
                if(view instanceof MyViewIntf) {
                    MyViewIntf myview= (MyViewIntf)view;
                    if(clickCall(view,myview.getLink())) return true;
                }
            }
        }
        
        return super.onTouchEvent(event) ;
    }
    
    /**
     * A null or unparsable link gives false. A missing "type" key reads as "" through optString,
     * which is not "none", so the link is still passed to the player, whose answer is returned.
     */
    public boolean clickCall(View view,String details) {
        JSONObject obj=null;
        try {
            if(details!=null) obj=new JSONObject(details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(obj!=null) {
            String type=obj.optString("type");
            if(type!=null && !type.equals("none")) {
                return _adsPlayer.clickCall(view,details);
            }
        }
        
        return false;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this frame.
     */
    private Handler handler=new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	        case MSG_CHECK_PLAYING:
	            if(isPlaying()) {
	                handler.sendMessage(handler.obtainMessage(MSG_FRAME_SHOWED));		
	                // The visibility poll starts 10 ms after the frame is reported shown.
	                this.sendMessageDelayed(obtainMessage(MSG_CHECK_VISIBLE),10);
	            } else {
	            	// If some area lacks a view, polling stops and the frame is never reported
	            	// shown.
	            	if(!viewAreNull()) {
	            		_myFrame.isActivated();
	            		_myFrame.isShown();
	            		handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_PLAYING), 30);
	            	}
	            }
	            break;
	        case MSG_FRAME_SHOWED:
	            _adsPlayer.frameShowed(_myFrame);
	            _is_playing=true;
	            break;
	        case MSG_CHECK_VISIBLE:
	            // Once every area is visible the player hides dead views; otherwise it polls again
	            // every 10 ms while all views exist.
	            if(isVisible()) {
	                _adsPlayer.asyncHideDeadViews();
	            } else {
                    if(!viewAreNull()) {
                        MyLog.d(TAG,"Frame("+_play_at+"-"+_id+"-"+_index+") is not visible, waiting");
                        this.sendMessageDelayed(obtainMessage(MSG_CHECK_VISIBLE),10);
                    }
	            }
	            break;
	        }		    
	    }
	};
	    
	/**
	 * Drops queued play checks and frame-shown reports so that a stop or restart cannot fire a
	 * stale report.
	 */
	private void cleanPendingMsg() {
	    if(this.handler.hasMessages(MSG_CHECK_PLAYING)) this.handler.removeMessages(MSG_CHECK_PLAYING);
	    if(this.handler.hasMessages(MSG_CHECK_PLAYING)) this.handler.removeMessages(MSG_CHECK_PLAYING);
	    if(this.handler.hasMessages(MSG_FRAME_SHOWED)) this.handler.removeMessages(MSG_FRAME_SHOWED);
	}
	
    /**
     * Tears down in order: playback and audio, background mask, queued checks, areas, then views.
     * Clearing the drawable makes the next reloadUI decode the background again.
     */
    public void reset() {
        stop(false);
        showBackgroundMask(false);
        cleanPendingMsg();
        destroyAll();
        cleanMyView();
        _lock.lock();
        _areas=null;
        _lock.unlock();
        _backDrawalbe=null;
    }
    
    /**
     * Every area receives the new duration along with the video id.
     */
    public void fixVodDuration(String vodid,long duration_ms) {
        if(_myFrame._areas==null) return;
        
        System.currentTimeMillis();
        for(int i=0;i<_areas.length;i++) {
            AdsArea fg=_areas[i];
            fg.fixVodDuration(vodid, duration_ms);
        }
    }
    
    /**
     * Each area whose positive next time has come is cleared first, so it fires only once, and
     * then handed to the player to advance. With a next time of 10000 and a current time of 10250
     * it logs a delay of 250 ms; a next time of 0 or below skips the area.
     */
    public void checkFragments() {
        if(_myFrame._areas==null) return;
        
        long millsec=System.currentTimeMillis();
        for(int i=0;i<_areas.length;i++) {
            AdsArea fg=_areas[i];
            
            long time_next=fg.getNextTime_ms();
            if(time_next<=0) continue;
            if(time_next<=millsec) {
                long curr_time=System.currentTimeMillis();
                long duration_ms=fg.getDuration_ms();
                MyLog.d(TAG,
                             "CheckPrograme time="+(curr_time/1000)+"."+(curr_time%1000)
                             +",FrameId="+_myFrame.getContentId()
                             +",Frameidx="+_myFrame.getIndex()
                             +",fragidx="+i
                             +",duration="+duration_ms
                             +",nexttime should be "+(time_next/1000)+"."+(time_next%1000)
                             +", Detect the item to play, time delayed="+(millsec-time_next)+"ms");
                fg.resetNextTime_ms();
                _adsPlayer.frameNextPrograme(_myFrame, i);
            }
        }
    }

	private void cleanFloatingView() {
		int size=_floatingArray.size();
		// An empty list needs no cleanup.
		if(size<1) return;
		
		// Only these five view types are told to remove their floating windows. Every entry is
		// dropped from the list either way.
		for(int i=0;i<size;i++) {
			final View child = _floatingArray.get(i);
			final String name=child.getClass().getName();
			if (child instanceof MyScrollTextView) {
				((MyScrollTextView) child).showFloatingView(false);
				MyLog.d(TAG,name+", removed floating window");
			} else if (child instanceof MyDateTimeView) {
				((MyDateTimeView) child).showFloatingView(false);
				MyLog.d(TAG,name+", removed floating window");
			} else if (child instanceof MyWeatherView) {
				((MyWeatherView) child).showFloatingView(false);
				MyLog.d(TAG,name+", removed floating window");
			} else if (child instanceof MyFloorView) {
				((MyFloorView) child).showFloatingView(false);
				MyLog.d(TAG,name+", removed floating window");
			} else if (child instanceof MyDeviceView) {
				((MyDeviceView) child).showInfo(false);
				MyLog.d(TAG,name+", removed floating window");
			}
		}
		
		_floatingArray.clear();
	}
	
    /**
     * Floating windows go first, then all children, then the mask flag is cleared.
     */
    public void cleanMyView() {
        MyLog.d(TAG,"cleanMyView");
        
        cleanFloatingView();
        
        removeAllViews();
        
        showBackgroundMask(false);
    }
    
    /**
     * Unlike cleanMyView, children stay attached; only the floating windows and the mask are
     * hidden.
     */
    public void hideMyView() {
        MyLog.d(TAG,"hideMyView");
        
        cleanFloatingView();
        
        showBackgroundMask(false);
    }
    
    /**
     * Always false, so onClickListener always sends the key-up.
     */
    private boolean showDetailsView(float x,float y,View view) {
        return false;
    }
    
	/**
	 * Passes background touches to the parent's onTouchEvent, which is this frame's swipe and
	 * click logic; a detached view simply consumes the event.
	 */
	View.OnTouchListener bkOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewGroup pavg=(ViewGroup)v.getParent();
            return pavg!=null?pavg.onTouchEvent(event):true;
        }
    };
    
    View.OnKeyListener bkKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            MyLog.d(TAG,"pressed key="+keyCode+"event="+event.getAction());
            // Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP; other actions are consumed
            // without being forwarded.
            if(event.getAction()==0) {
                AdsFrameGroup.main().onKeyDown(keyCode, event);
            } else if(event.getAction()==1) {
                AdsFrameGroup.main().onKeyUp(keyCode, event);
            }
            return true;
        }
    };
    
	View.OnClickListener bkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            float x=0,y=0;
            boolean showed=showDetailsView(x,y,view);
            if(!showed) {
                // A synthetic key-up with key code 0 goes to the frame group.
                KeyEvent event=new KeyEvent(KeyEvent.ACTION_UP,0);
                AdsFrameGroup.main().onKeyUp(0,event);
            }
        }
    };
}
