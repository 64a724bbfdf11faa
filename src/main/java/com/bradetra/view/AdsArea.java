/*
 * Plays a list of AdItems one after another inside one rectangle of an AdsLayout, keeping one
 * shared view per media type in _views, indexed by the type value. fixXYWH must run before
 * createViews, cachePicture, show and the rect and hit-test methods, because they read the scaled
 * _real fields, which stay 0 until then. Moving to another item (playNext, slideNext/slidePrev,
 * syncPlay) follows one path. It updates _prevItemIndex and _currentItemIndex, stops the previous
 * view only when the type changes, and plays the new item. playItemAndLog then sets _nextTime_ms
 * and sends play logs. The new view is shown in switchItem, straight away for views that load
 * synchronously, or later through onFinished for asynchronous ones.
 */
package com.bradetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.adplayer.R;
import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;

import java.io.File;

/**
 * Implements AdItemLoadCallback so that a view which loads asynchronously can finish the item
 * switch through onFinished instead of playItem.
 */
public class AdsArea implements AdItemLoadCallback  {
	private String  TAG = "AdsFragment";
	/**
	 * Sum of the positive item durations, computed once in the constructor; syncPlay wraps its
	 * time offset by this total.
	 */
	private long _duration_ms = 0;
	private AdsLayout _myFrame = null;
	private AdsPlayer _player = null;
	/**
	 * -1 means no item has been played yet; playNext turns -1 into index 0, and slideItem treats
	 * it as sitting before the first item.
	 */
	private int _currentItemIndex = -1;
	private int _prevItemIndex = -1;
	/**
	 * Wall-clock time in ms at which the current item is due to end; 0 after a reset or stop, and
	 * left unchanged for items with duration -1.
	 */
	private long _nextTime_ms = 0;
	private int _realW = 0;
	private int _realH = 0;
	private int _realTopMargin = 0;
	private int _realLeftMargin = 0;
	/**
	 * When set and the player has two or more frames, the next switchItem skips showing the view
	 * once and clears the flag.
	 */
	private boolean _play_just_begin = false;
	private int _id = 0;
	private boolean _self_switch = false;

	private Context context;
	
	private int _x;
	private int _y;
	private int _width;
	private int _height;
	private int _index; //区域的序号
	/**
	 * One slot per media type, so all items of the same type reuse one view; a type value is used
	 * directly as the index.
	 */
	private MyViewIntf[] _views;
	private AdItem[] _adItems;
	/**
	 * Main-thread handler of the activity; this class posts messages 9 (view creation failure
	 * text) and 39 (current item of area 0) to it.
	 */
	private Handler mUiHandler = null;
	
	/**
	 * 构造函数
	 * @param p	播放器对象
	 * @param x:横坐标
	 * @param y:纵坐标
	 * @param w:宽度
	 * @param h:高度
	 * @param items:多媒体元素信息列表
	 */
	public AdsArea(AdsLayout layout, AdsPlayer p, int x, int y, int w, int h, AdItem[] items, int index, int id) {
		_myFrame = layout;
		_player = p;
		context = _myFrame._context;
		mUiHandler = MainActivity.mainActivity().getMainHandler();
		_x = x;
		_y = y;
		_width = w;
		_height = h;
		_index = index;
		// The array length bounds the type values that can be used as indexes into _views.
		int max_area_cnt = 21; //目前支持最大21类媒体类型
		_views = new MyViewIntf[max_area_cnt];
		_adItems = items;
		// _adItems must already be assigned here, because getDuration_ms reads it.
		_duration_ms = getDuration_ms();
		_id = id;
	}
	
	/**
	 * Adds only durations above zero, so never-ending (-1) and zero items count for nothing;
	 * durations 5000, -1 and 3000 give 8000. The running total is held in an int.
	 */
	public long getDuration_ms() {
		int ms = 0;
		int i = 0;
		for(; _adItems != null && i < _adItems.length; ++i) {
			AdItem ai = _adItems[i];
			long ai_ms = ai.getDuration_ms();
			if(ai_ms > 0) {
				ms += ai_ms;
			}
		}
		
		return ms;
	}
		
	/**
	 * Converts the design-space x, y, width and height into actual pixels with
	 * MyUtils.getActualPix, using the horizontal scale and factor for x and width and the vertical
	 * ones for y and height.
	 */
	public void fixXYWH(final int scale_w, final int scale_h, final int factor_w, final int factor_h) {
		_realW = MyUtils.getActualPix(_width, scale_w, factor_w);
		_realH = MyUtils.getActualPix(_height, scale_h, factor_h);
		_realTopMargin = MyUtils.getActualPix(_y, scale_h, factor_h);
		_realLeftMargin = MyUtils.getActualPix(_x, scale_w, factor_w);
	}

	/**
	 * 这里获取到的item_id可能为－1，因为添加控件（AddView）是异步做的，有可能为null
	 */
	public void cacheView_no_used() {
		AdItem[] items = _adItems;
		for(int i = 0; items != null && i < items.length; ++i) {
			AdItem item = items[i];
			int item_type = item.getType();
			int item_id = item.getUniqueId();
			if(AdItem.isMyType(item_type)) {
				MyViewIntf v = _player.getViewFromCache(item_type, item_id, this, true);
				if(v != null) {
					v.show(false);
				}
			}
		}
	}
	
	/**
	 * 这里创建播放图元控件等，并添加到全局上
	 */
	public void createViews() {
		AdItem[] items = _adItems;
		for(int i = 0; items != null && i < items.length; ++i) {
			AdItem item = items[i];
			int item_type = item.getType();
			int item_id = item.getUniqueId();
			// Unknown types and types that already have a view are skipped, so three image items
			// yield one image view, styled with the font and colours of the first image item.
			if(!AdItem.isMyType(item_type) || _views[item_type] != null) {
				continue;
			}
			MyViewIntf v = _player.getViewFromCache(item_type, item_id, this, true);
			if(v != null) {
				_views[item_type] = v;
				if (v != null) {
					int item_font_sz = item.getFontSize();
					int item_back_color = item.getBackColor();
					int item_fore_color = item.getForeColor();
					// The font size is rescaled from the design height of the area to its real
					// height, with the same helper used for the geometry.
					item_font_sz = MyUtils.getActualPix(item_font_sz, _realH, _height);
					v.setFontSize(item_font_sz);
					v.setBackColor(item_back_color);
					v.setForeColor(item_fore_color);
					v.setXYWH(_realLeftMargin, _realTopMargin, _realW, _realH);
				}
				// A video view stays visible from creation; every other view is hidden until
				// played.
				if(item_type != AdItem.type_video) { //不是视频类型时采取
					v.show(false);
				}
				
				View view = null;
				if(v != null) {
					view = v.getMyView();
				}
				if(view != null) {
					// The view joins the frame with its own floating flag, which the layout
					// receives alongside the view.
					_myFrame.addView(view, v.isFloating());
				}
			}
		}
	}
	
	/**
	 * Replaces the video view's layout parameters with the given rect, using its top and left as
	 * margins; does nothing when the area has no video view.
	 */
	public void fixViewView(Rect android_mimic_resize_view_rect) {
		if(_views[AdItem.type_video] != null) {
			View v = _views[AdItem.type_video].getMyView();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android_mimic_resize_view_rect.width(),
					android_mimic_resize_view_rect.height());
			lp.topMargin = android_mimic_resize_view_rect.top;
			lp.leftMargin = android_mimic_resize_view_rect.left;
			v.setLayoutParams(lp);
		}
	}

	/** 有视频控件时填入其区域，否则置为空 */
	public void getVideoViewRect(Rect video_view_rect) {
		// The rect is cleared first, so callers get an empty rect when no video view exists.
		video_view_rect.setEmpty();
		// For example, a left of 10, a top of 20, a width of 300 and a height of 200 give the rect
		// (10, 20, 310, 220).
		if(_views[AdItem.type_video] != null) {
			video_view_rect.set(_realLeftMargin, _realTopMargin,
					_realLeftMargin + _realW, _realTopMargin + _realH);
		}
	}

	/**
	 * Returns false if any picture item can't be decoded, or stops at the first picture the
	 * cache refuses.
	 */
	public boolean cachePicture() {
		// Pictures are decoded at the scaled _realW by _realH size, so fixXYWH has to come first;
		// a decode failure marks the result false but the loop goes on, while a cache refusal ends
		// it at once.
		boolean ok = true;
		AdItem[] items = _adItems;
		for(int i = 0; items != null && i < items.length; ++i) {
			AdItem item = items[i];
			int item_type = item.getType();
			if(item_type == AdItem.type_image) {
				String path = item.getFilePath(_myFrame.getDataDir());
				Bitmap b = AdsPlayer.getImageFromCache(path);
				if(b == null) { //图片缓存中，没有该图片则直接缓存
					b = AdsPlayer.decodePicture(path, _realW, _realH);
					if(b != null) {
						if(!AdsPlayer.cacheOnePicture(path, b)) { //缓存数不够
							ok = false;
							break;
						}
					}
				}
				
				if(b == null) {
					ok = false;
				}
			}
		}
		
		return ok;
	}

	/**
	 * 更具大媒体元素的id转换为其在广告元素列表中的索引
	 * @param wanted_id
	 * @return
	 */
	public int item_id2idx(int wanted_id) {
		int i = 0;
		AdItem[] items = _adItems;
		for(; items != null && i < items.length; ++i) {
			AdItem item = items[i];
			int item_id = item.getId();
			if(item_id == wanted_id) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 显示或关闭一个View
	 * @param idx
	 * @param show
	 */
	private void showItem(int idx, boolean show) {
		// Out-of-range indexes are ignored, which covers the -1 previous index on the very first
		// play.
		if(itemIsAvailable(idx)) {
			MyViewIntf v = null;
			AdItem item = _adItems[idx];
			int type = 0;
			if(item != null) {
				type = item.getType();
				if(!AdItem.isMyType(type)) {
					return;
				}
				v = _views[type];
			}
			if(v != null) {
				v.show(show);
			}
		}
	}
	
	/**
	 * Stops the view shared by the item's type, so it halts whatever item of that type the view is
	 * currently playing.
	 */
	private void stopItem(int idx) {
		AdItem[] items = _adItems;
		if(idx < 0 || items == null || idx >= items.length) {
			return;
		}
		int type = items[idx].getType();
		if(!AdItem.isMyType(type)) {
			return;
		}
		MyViewIntf v = _views[type];
		if(v != null) {
			v.stop();
		}
	}
	
	private boolean itemIsAvailable(int idx) {
		return (_adItems != null && idx >= 0 && idx < _adItems.length);
	}
	
	public MyViewIntf getMyView(int type) {
		if(AdItem.isMyType(type)) {
			return _views[type];
		} else {
			return null;
		}
	}
	
	private void playItem(int idx, long offset_ms) {
		int next_idx = idx + 1;
		int last_idx = idx - 1;
		String base_dir = _myFrame.getDataDir();
		if(itemIsAvailable(idx)) {
			// Neighbours wrap around the list: with 3 items, idx 0 gives next 1 and last 2, and
			// idx 2 gives next 0 and last 1; a single item gives 0 for both.
			next_idx = (next_idx < _adItems.length) ? next_idx : 0; //here, maybe no fixup last_idx and nextIndex, directly set 0
			last_idx = (last_idx >= 0) ? last_idx : (_adItems.length - 1);
			last_idx = (last_idx >= 0) ? last_idx : 0;
			AdItem ai = _adItems[idx];
			AdItem ai_next = _adItems[next_idx];
			AdItem ai_last = _adItems[last_idx]; //自己添加的，因为播放另一副图片时，两个AdItem不相等，Prvious被置null，这会出现显示空白背景色格子
			int type = ai.getType();
			String path = "";
			if(AdItem.isMyType(type)) {
				MyViewIntf v = _views[type];
				if(v == null) {
					MyLog.d(TAG, "Failed to create view, type=" + type + "(" + AdItem.dumpName(type) + ")");
				} else {
					// Each type takes its play source from a different item field; types not
					// listed fall back to the item's file path under the data directory.
					switch(type) {
					case AdItem.type_text:
					case AdItem.type_multitext:
					case AdItem.type_marquee:
						// Text items use their file when getFilePath returns one, and otherwise
						// fall back to the inline text.
						path = ai.getFilePath(base_dir);
						if(path == null) {
							path = ai.getText();
						}
						break;
					case AdItem.type_web:
					case AdItem.type_live:
						// The item's own URL is preferred, and the extended URL is used when the
						// own URL is null or empty.
						final String in_url = ai.getUrl();
						if(in_url == null || in_url.length() < 1) {
							final String ex_url = ai.getExtUrl();
							path = ex_url;
						}
						else {
							path = in_url;
						}
						break;
					case AdItem.type_flight:
					case AdItem.type_weather:
					case AdItem.type_conference:
						path = ai.getUrl();
						break;
					case AdItem.type_datetime:
						path = ai.getPattern();
						break;
					case AdItem.type_offlineweb:
						path = ai.getFilePath(base_dir);
						path = path.replace(".webconf", "_web/index.html");
						File old_html = new File(path);
						if(!old_html.exists()) { //如果没有这个文件就寻找index.htm
							path = ai.getFilePath(base_dir);
							path = path.replace(".webconf", "_web/index.htm");
						}
						path = "file://" + path;
						break;
					default:
						path = ai.getFilePath(base_dir);
						break;
					}
					
					if(v != null) {
						String next_path = null;
						// A neighbour's path is passed only when it has the same type, because
						// only then is it played by this same view; otherwise it stays null.
						if(ai.getType() == ai_next.getType()) {
							next_path = ai_next.getFilePath(base_dir);
						}
						String last_path = null;
						if(ai_last.getType() == ai.getType()) {
							last_path = ai_last.getFilePath(base_dir);
						}
						
						//play中为多线程操作，如果在stop后立即测试status并且restart会有问题，所以这里需要测试
						v.setDuration(ai.getDuration_ms());
						// The item fingerprint becomes the view's id, and that same fingerprint is
						// what the play logs report.
						final String fp = ai.getFingerprint();
						v.setMyId(fp);
						v.setExtAttr(ai.getExtAttr());
						v.play(path, next_path, last_path, 0);
						long play_cur_ms = System.currentTimeMillis();
						MyLog.d(TAG, "playItem, time=" + (play_cur_ms / 1000) + "." + (play_cur_ms % 1000) 
								+ " frameidx=" + _myFrame.getIndex() + ",fragidx=" + _index + ",itemidx=" + idx
								+ ", offset_ms=0ms"+ ", duration=" + ai.getDuration_ms() + "ms, type=" + AdItem.dumpName(ai.getType()));				
					}
					
					//异步成功或失败前都会调用回调函数
					if(v != null && !v.isAsyncLoad()) {
						// switchItem reads the index fields instead of this method's idx, so
						// callers must update _prevItemIndex and _currentItemIndex before calling
						// playItem.
						switchItem(v, _prevItemIndex, _currentItemIndex);
					}
				}
			}
		}
	}
	
	public void setJustBeginPlay(boolean beg) {
		_play_just_begin = beg;
	}
	
	public void slidePrev() {
		slideItem(-1);
	}

	public void slideNext() {
		slideItem(1);
	}

	private void slideItem(int i) {
		if(_adItems == null || _adItems.length < 1) {
			return;
		}
		// For example, with 4 items and current 3, sliding forward gives next 0 and previous 3;
		// with current 0, sliding back gives next 3; with current -1, sliding forward gives next 0
		// and previous 3.
		int next = _currentItemIndex + ((i > 0) ? 1 : -1);
		next = (next >= _adItems.length) ? 0 : next;
		int current = _currentItemIndex;
		current = (current >= _adItems.length) ? 0 : current;
		int last = current;
		last = (last < 0) ? (_adItems.length - 1) : last;
		next = (next < 0) ? (_adItems.length - 1) : next;
		_prevItemIndex = last;
		_currentItemIndex = next;
		stopPrevItem(_prevItemIndex, _currentItemIndex);
		playItemAndLog(_currentItemIndex, 0);
	}
	
	/**
	 * 播放下一条节目, offset_ms大于0时利用syncPlay()实现
	 * param: offset_ms = 禁止变换播放时置为-1，其余为0,
	 */
	public boolean playNext(final long offset_ms) {
		boolean ok = true;
		if(offset_ms > 0) {
			ok = syncPlay(offset_ms);
		}
		else {
			//直接
			if(_adItems == null || _adItems.length < 1) {
				ok = false;
			}
			else {
				int current = _currentItemIndex;
				int next = current + 1;
				next = (next >= _adItems.length) ? (0) : next;
				current = (current >= _adItems.length) ? (0) : current;
				next = (next >= 0) ? (next) : (0);
				syncPlayItem(next, offset_ms);
			}
		}
		return ok;
	}
		
	/**
	 * Plays the item, then sets _nextTime_ms to now plus the item duration minus the offset; a
	 * duration of 10000 and an offset of 3000 make the item due 7000 ms from now.
	 */
	private void playItemAndLog(int idx, long offset_ms) { //播放并打印日志
		playItem(idx, offset_ms);
		AdItem[] items = _adItems;
		//记录启动日志
		if(items == null) {
			return;
		}
		
		// idx must be a valid index here, because unlike playItem there is no range check before
		// the array access.
		AdItem item = items[idx];
		long ms = item.getDuration_ms();
		ms -= offset_ms;
	    if(ms > 0) {
	    	_nextTime_ms = System.currentTimeMillis() + ms;
			MyLog.d(TAG, "next at time=" + (_nextTime_ms / 1000) + "." + (_nextTime_ms % 1000) + "ms, durtaion=" + item.getDuration_ms()
					+ "ms," + "offset_ms=" + offset_ms + "ms, realtime=" + ms);
		} else if(item.getDuration_ms() > 0) {
			MyLog.d(TAG, "offset so long, so siwtch the next now, durtaion=" + item.getDuration_ms()
					+ "ms," + "offset_ms=" + offset_ms + "ms");
			ms = 0;
			_nextTime_ms = System.currentTimeMillis() + ms;
		} else if(item.getDuration_ms() == -1) {
			//这里，忽略此类型
		} else {
			MyLog.d(TAG, "failed to set next play-item, durtaion=" + item.getDuration_ms()
					+ "ms," + "offset_ms=" + offset_ms + "ms");			
		}
		
		//先计算通播的
		AdItem last_item = null;
		// The previous item first gets a stop time and a "playstop" log, then the new item gets a
		// play time; both use server UTC, and none of this happens when no WsNet instance exists.
		if(_prevItemIndex >= 0 && _prevItemIndex < items.length) {
			last_item = items[_prevItemIndex];
		}
		AdItem finished_item = _adItems[idx];
		WsNet wsnet = WsNet.myWsNet();
		if(wsnet != null) {
			long utc_ms = wsnet.getServerUTC_ms();
			if(last_item != null) {
				last_item.setStopTime(utc_ms);
				final String play_time = last_item.getPlayTime();
				final String stop_time = last_item.getStopTime();
				String type_name = AdItem.dumpName(last_item.getType());
				wsnet.log(1, type_name, 
						last_item.getFingerprint(), "playstop", 
						play_time + ">" + stop_time, null);
			}
			finished_item.setPlayTime(utc_ms);
			final String play_time = finished_item.getPlayTime();
			//log
			if(MainActivity._only_support_local_update == true) {
				String file_format = finished_item.getFileFormat();
				String fp = finished_item.getFingerprint();
				String fp_name = "";
				if(fp != null && fp.length() > 1) {
					fp_name = fp;
				}
				//文件类型再最后
				if(file_format == null) {
					file_format = "";
				}
				fp_name += file_format;
				//计算播放次数,记录当前播放类型
				String exturl = finished_item.getUrl();
				if(fp != null && fp.length() > 0) {
					wsnet.log_play(AdItem.dumpName(finished_item.getType()), fp, 
							"play", "Succeed!", fp_name);
				}
				else if(fp == null && exturl != null) { //可能是网络连接请求信息
					wsnet.log_play(AdItem.dumpName(finished_item.getType()), null, 
							"play", "Succeed!", exturl);
				}
			}		
		}
	}

	//修复点播节目的时长
	public void fixVodDuration(String url, long duration_ms) {
		int i = 0;
		AdItem[] items = _adItems;
		for(; items != null && url != null && i < items.length; ++i) {
			AdItem item = items[i];
			if(item.isType(AdItem.type_live)) {
				String src_url = item.getUrl();
				if(src_url == null || src_url.length() < 1) {
					src_url = item.getExtUrl(); //点播url在extpt里面
				}
				//比较
				if(src_url != null && src_url.contentEquals(url)) {
					if(i == _currentItemIndex) {
						_nextTime_ms = System.currentTimeMillis() + 0;
					}
				}
			}
		}
	}

	public long getNextTime_ms() {
		return _nextTime_ms;
	}
	//在播某些影片时，会突然停掉，这里是为了跳播下一节目时，重新将这个时间置为0
	public void resetNextTime_ms() {
		_nextTime_ms = 0;	
	}
	
	/**
	 * 在做切片退出时destroy所有控件,没有做stop
	 */
	public void destroy() {
		for(int i = 0; i < _views.length; ++i) {
			if(_views[i] != null) {
				_views[i].destroy();
			}
			_views[i] = null;
		}
	}
	/**
	 * 在做切片退出时stop所有控件
	 */
	public void stop(boolean unregister_all) {
		resetNextTime_ms();
		for(int i = 0; i < _views.length; ++i) {
			if(_views[i] != null) {
				_views[i].stop();
			}
			if(unregister_all) {
				_views[i] = null;
			}
		}
	}

	/**
	 * Acts only on the view of the current item's type; with no current item the type stays 0 and
	 * passes through the same isMyType check.
	 */
	public void pause() {
		int type = 0;
		AdItem[] items = _adItems;
		if(_currentItemIndex >= 0 && items != null && _currentItemIndex < items.length) {
			type = items[_currentItemIndex].getType();
		}
		if(AdItem.isMyType(type)) {
			MyViewIntf v = _views[type];
			if(v != null) {
				v.pause();
			}
		}
	}
	
	public void resume() {
		int type = 0;
		AdItem[] items = _adItems;
		if(_currentItemIndex >= 0 && items != null && _currentItemIndex < items.length) {
			type = items[_currentItemIndex].getType();
		}
		if(AdItem.isMyType(type)) {
			MyViewIntf v = _views[type];
			if(v != null) {
				v.resume();
			}
		}
	}
	
	/**
	 * 全显示或全关闭
	 * @param show
	 */
	public void show(boolean show) {
		if(show) {
			int type = 0;
			if(_currentItemIndex >= 0 && _adItems != null && _currentItemIndex < _adItems.length) {
				type = _adItems[_currentItemIndex].getType();
			}
			if(AdItem.isMyType(type)) {
				MyViewIntf v = _views[type];
				if(v != null) {
					v.setXYWH(_realLeftMargin, _realTopMargin, _realW, _realH);
					v.show(show);
				}
			}
		} else { //一个Fragment全部显示，一个Fragment全部隐藏
			for(int i = 0; i < _views.length; ++i) {
				MyViewIntf v = _views[i];
				if(v != null) {
					v.show(show);
				}
			}
		}
	}
	
	/**
	 * 获取当前播放视图的索引值(服务于注册多个播放成员), 此索引是大媒体元素的索引
	 * @return -1: not playing
	 */
	public int findNullView() { //目前还没在状态机中实现此方法
		int idx = _currentItemIndex;
		AdItem[] items = _adItems;
		int type = 0;
		if(items == null || items.length == 0) {
			type = 0;
		}
		else {
			if(idx >= 0 && items != null && idx < items.length) {
	    		type = items[idx].getType();
			}
		}
		if(type == AdItem.type_unkown) {
			return -1;
		}
		MyViewIntf v = _views[type];
		if(v == null) {
			MyLog.d(TAG, "Found null-view, frameid=" + _myFrame.getContentId() + ",frameidx=" + _myFrame.getIndex() + ",areaidx=" + _index + ",itemidx=" + idx + ",itemtype=" + AdItem.dumpName(type));
			return idx;
		} else {
			return -1;
		}
	}
	
	/**
	 * 内核callback，告知其current-view的播放状态
	 * @return new: 0, prepared: 1, start: 2, stop: 3, stop_because_of_err: 4, 
	 */
	private int getStatus() {
		int idx = _currentItemIndex;
		AdItem[] items = _adItems;
		int type = 0;
		if(items == null || items.length == 0) {
			return 3;
		}
		if(idx >= 0 && items != null && idx < items.length) {
    		type = items[idx].getType();
		}
		if(type == AdItem.type_unkown) {
			return 0;
		}
		MyViewIntf v = _views[type];
		int status = 0;
		if(v != null) {
			status = v.getStatus();
		}
		return status;
	}

	/**
	 * The current view counts as playing when its status is 2 or more; an empty list counts as
	 * playing, and an unknown type is forced to 2.
	 */
	public boolean isPlaying() {
		boolean is_playing = true;
		int idx = _currentItemIndex;
		AdItem[] items = _adItems;
		int type = 0;
		if(items == null || items.length == 0) {
			return true;
		}
		else {
			if(idx >= 0 && items != null && idx < items.length) {
	    		type = items[idx].getType();
			}
		}
		int status = 0;
		boolean view_null = false; //用于标记播放器是否是view==null
		if(type != AdItem.type_unkown) {
			MyViewIntf v = _views[type];
			if(v != null) {
				status = v.getStatus();
			}
			view_null = (v == null);
			if (view_null) {
				// A missing view also posts message 9 to the UI thread with the type name and the
				// creation-failure text, with arg1 set to 1.
				Message msg = mUiHandler.obtainMessage(9);
				msg.obj = AdItem.dumpName(type) + context.getResources().getString(R.string.control_create_failed);
				msg.arg1 = 1;
				msg.sendToTarget();
			}
		}
		
		if(type == AdItem.type_unkown) {
			status = 2; //哪怕是一个空的媒体文件，也要让它通过判断，即对于媒体文件而言，为空也是OK的
		}

		if(status < 2) {
			MyLog.d(TAG, "Found not-playing(" + status + (view_null ? "-null" : "") + "), frameid=" + _myFrame.getContentId() + ",frameidx=" + _myFrame.getIndex() + ",areaidx=" + _index + ",itemidx=" + idx + ",itemtype=" + AdItem.dumpName(type));
		}
		if(status < 2) {
			is_playing = false;
		}
	
		return is_playing;
	}

	/**
	 * Returns true for an empty list or when nothing has been played; otherwise true only when the
	 * current view's status is exactly 3, so a missing view gives false.
	 */
	public boolean isVisible() {
		boolean is_visible = true;
		int idx = _currentItemIndex;
		AdItem[] items = _adItems;
		int type = 0;
		if(items == null || items.length == 0) {
			return true;
		}
		else if(idx == -1) {
			return true;
		}
		else {
			if(idx >= 0 && items != null && idx < items.length) {
	    		type = items[idx].getType();
			}
		}
		
		int status = 0;
		if(type != AdItem.type_unkown) {
			MyViewIntf v = _views[type];
			if(v != null) {
				status = v.getStatus();
			}
		}
		if(status != 3) {
			MyLog.d(TAG, "Found not-visible, frameid=" + _myFrame.getContentId() + ",frameidx=" + _myFrame.getIndex() + ",areaidx=" + _index + ",itemidx=" + idx + ",itemtype=" + AdItem.dumpName(type));
		}
		if(status != 3) {
			is_visible = false;
		}
	
		return is_visible;
	}
	
	@Override
	public void onLoading(MyViewIntf v) {
	}

	@Override
	public void onFinished(MyViewIntf v) {
		switchItem(v, _prevItemIndex, _currentItemIndex);
	}
	
	/**
	 * @param last_idx
	 * @param idx
	 */
	private void stopPrevItem(int last_idx, int idx) {
		AdItem[] items = _adItems;
		if(items == null) {
			MyLog.d(TAG, "AdsFragment::stopPrevItem, get a null");
			return;
		}
		AdItem item_last = null;
		AdItem item = null;
		if(last_idx >= 0 && last_idx < items.length) {
			item_last = items[last_idx];
		}
		if(idx >= 0 && idx < items.length) {
			item = items[idx];
		}
		if(item_last != null && (item_last == null || item == null || item_last.getType() != item.getType())) {
			stopItem(last_idx);
		} else if(item_last != null && item_last.getType() == AdItem.type_video) {
			MyLog.d(TAG, "VIDEO NOT STOP ad0=" + item_last.getUniqueId() + ",ad1=" + item.getUniqueId());
		}
	}

	/**
	 * @param v
	 * @param last_idx
	 * @param idx
	 */
	private void switchItem(MyViewIntf v, int last_idx, int idx) {
		if(v == null || _adItems == null) {
			MyLog.d(TAG, "AdsFragment::onFinished, get a null");
			return;
		}
		// show
		if(last_idx != idx) {
			showItem(last_idx, false);
		}
		// For example, with the flag set and 3 frames, the view is not shown and the flag is
		// cleared; with 1 frame, the view is shown and the flag stays set.
		if((_player != null && _player.getFrameCount() < 2) || !_play_just_begin) {
			v.show(true);
		} else {
			_play_just_begin = false;
		}
		if(_index == 0) {
			//Notify write config file.
			Message msg = mUiHandler.obtainMessage(39);
			msg.arg1 = _index;
			msg.arg2 = idx;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 此方法用于当用户利用时间推进播放下一条节目
	 * 此时，停止当前节目，播放节目
	 * @param next_item_idx: 下一条节目的idx
	 * @param offset_ms
	 */
	boolean syncPlayItem(final int next_item_idx, long offset_ms) {
		if(_adItems == null || _adItems.length <= 1) {
			//do nothing
		}
		else if(next_item_idx == _currentItemIndex) {
			final AdItem it = _adItems[next_item_idx];
			MyLog.d(TAG, "Conflict!!!, frameidx=" + _myFrame.getIndex() + "fragidx=" + _index + ",itemidx=" + next_item_idx + ",type=" + AdItem.dumpName(it.getType()));
		}
		_prevItemIndex = _currentItemIndex; //先保存以前的值
		final int last = _prevItemIndex; //本类内部的一个变量
		_currentItemIndex = next_item_idx;// --> 最重要一句话
		stopPrevItem(last, next_item_idx);
		playItemAndLog(_currentItemIndex, offset_ms);
		return true;
	}
	
	/**
	 * 此方法用于当用户利用时间推进播放下一条节目
	 * 此时，停止当前节目，播放节目
	 * @param offset_ms
	 */
	boolean syncPlay(long offset_ms) {
		boolean ok = false;
		long real_offset_ms = 0;
		final long adf_dur = _duration_ms;
		if(adf_dur > 0) {
			real_offset_ms = offset_ms % adf_dur;     
		}
		long last_item_end_ms = (int) real_offset_ms;
		int next_item_idx = -1;
		for(int i = 0; _adItems == null || i < _adItems.length; ++i) {
			if(_adItems == null) {
				break;
			}
			final long dur_item = this._adItems[i].getDuration_ms();
			// A never-ending item ends the walk at that index with whatever offset is left.
			if(dur_item == -1) { //---> Never Ending, give up!
				next_item_idx = i;
				real_offset_ms = last_item_end_ms;
				break;
			}
			if(last_item_end_ms < dur_item) { //如果可以播放当前节目
				next_item_idx = i;
				real_offset_ms = last_item_end_ms;
				break;
			}
			last_item_end_ms -= dur_item;
		}
		// No item is found when, for example, every duration is 0, because an offset of 0 is never
		// below 0; the result is then false.
		if(next_item_idx == -1) {
			MyLog.d(TAG, "Fatal error, failed to syncPlay, ");
			ok = false;
		} else {
			ok = syncPlayItem(next_item_idx, real_offset_ms);
		}
		return ok;
	}
	
	/**
	 * 获取当前属性的id
	 */
	public int getId() {
		return _id;
	}
	
	/**
	 * The left and top edges are excluded and the right and bottom edges included, so with left 10
	 * and width 100, x must lie in (10, 110].
	 */
	public boolean positionIn(float x, float y) {
		boolean position_in = (x > _realLeftMargin && x <= _realLeftMargin + _realW);
		position_in = (position_in && (y > _realTopMargin && y <= _realTopMargin + _realH));
		return position_in;
	}

	/**
	 * The area can move to another item on its own only when it has more than one item.
	 */
	public boolean self_switch_is_enable() {
		boolean self_switch_is_enable = (_adItems != null && _adItems.length > 1);
		return self_switch_is_enable;
	}
	
	/**
	 * 获得当前播放的view
	 * @return
	 */
	public MyViewIntf getCurrentView() {
		int idx = _currentItemIndex;
		AdItem[] items = _adItems;
		int type = 0;
		if(items == null || items.length == 0) {
			return null;
		}
		else if(idx == -1) {
			return null;
		}
		else {
			if(idx >= 0 && items != null && idx < items.length) {
	    		type = items[idx].getType();
			}
		}
		MyViewIntf v = null;
		if(type == AdItem.type_unkown) {
			v = null;
		} else {
			v = _views[type];
		}
		
		return v;
	} //getCurrentView

	/**
	 * 返回子节点的最大索引值
	 * @return
	 */
	public int getViewMaxIndex() {
		int max_idx = -1;
		//获取最大索引值(chenged -> can not use the index as sort return)
		for(int i = 0; _views != null && i < _views.length; ++i) {
			MyViewIntf view = _views[i];
			if(view != null && (view instanceof View)) {
				View view0 = (View)view;
				int idx = _myFrame.indexOfChild(view0);
				if(idx > max_idx) {
					max_idx = idx;
				}
			}
		}
		return max_idx;
	}

	/**
	 * 换成非当前view值放前
	 * @param max_idx:子view的整体索引
	 */
	public boolean toFront(final int max_idx) {
		int idx = -1;
		MyViewIntf cur_v = getCurrentView();
		
		//获取最大索引值(chenged -> can not use the index as sort return)
		int acc_max_idx = -1;
		for(int i = 0; _views != null && i < _views.length; ++i) {
			
			MyViewIntf view = _views[i];
			if(view != null && (view instanceof View)) {
				View view0 = (View)view;
				int idx0 = _myFrame.indexOfChild(view0);
				if(idx0 > acc_max_idx) {
					acc_max_idx = idx0;
					idx = i;
				}
			}
		}
		if(acc_max_idx >= max_idx && idx > -1) {
			View top_view = (View)(_views[idx]);
			if(cur_v != null && top_view == cur_v) {
				cur_v = null; //==锁定途径
			}
		}
		
		if(cur_v != null) {
			cur_v.toFront();
		}
		
		return false;
	}


}
