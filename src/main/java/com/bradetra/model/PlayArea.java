package com.bradetra.model;

import com.bradetra.view.AdItem;

public class PlayArea {
	private int _id = 0;
	
	private int _x;
	private int _y;
	private int _width;
	private int _height;
	private int _idx;

	private AdItem[] _adItems = null;

	public PlayArea(int x, int y, int w, int h, AdItem[] items, int idx, int id) {
		_x = x;
		_y = y;
		_width = w;
		_height = h;
		_adItems = items;
		_idx = idx;
		_id = id;
	}

	/**
	 * Only positive item durations are added, so items with unknown time (0 or -1) count as
	 * nothing. A null item array gives 0.
	 */
	public long getDuration_ms() {
		long duration = 0;
		for (int i = 0; _adItems != null && i < _adItems.length; i++) {
			AdItem item = _adItems[i];
			long time = item.getDuration_ms();
			if (time > 0) {
				duration = duration + time;
			}
		}
		return duration;
	}

	public AdItem[] getAdItem() {
		return _adItems;
	}

	// 为时长未知的同一地址点播项补上时长
	public boolean fixVodItemDuration(String url, long duration_ms) {
		boolean changed = false;
		// Only the first live item with this URL and no known duration is updated. Items that
		// already have a time are skipped, so a repeated URL fills the next untimed copy.
		for (int j = 0; _adItems != null && duration_ms > 0 && url != null && j < _adItems.length; j++) {
			AdItem ai = _adItems[j];
			if (ai.isType(AdItem.type_live)) {
				String theUrl = ai.getUrl();
				// Falls back to the external URL when the main one is null or empty.
				if (theUrl == null || theUrl.length() < 1) {
					theUrl = ai.getExtUrl();
				}
				
				if (theUrl != null && url.contentEquals(theUrl)) {
					long org = ai.getDuration_ms();
					if(org > 0) continue;

					ai.fixDuration_ms(duration_ms);
					changed = true;
					break;
				}
			}
		}
		return changed;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getId(){
		return _id;
	}
}
