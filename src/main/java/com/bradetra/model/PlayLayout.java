/*
 * Describes one playable screen layout: its size, background colour, optional background image and
 * audio, and a set of rectangular PlayArea regions, each holding a sequence of AdItems. A caller
 * first fills the id, URL, duration and start time with initByJsonObject. It then builds the areas
 * either from a per-content JSON file via loadObj, which needs contentId already set to find that
 * file, or from the media files in a directory via loadDir. loadDir always sets the layout
 * duration to the longest area's summed item time, and loadObj does so when it filled in item
 * durations or found a non-positive layout duration. fixVodDuration later lets a measured stream
 * length update a live item and re-derive that duration.
 */
package com.bradetra.model;

import android.media.MediaMetadataRetriever;

import com.bradetra.util.MD5;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;
import com.bradetra.view.AdItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayLayout {

	private final static String TAG = "PlayContent";

	private final static String KEY_CONTENT_ID = "content_id";
	private final static String KEY_CONTENT_URL = "content_url";
	private final static String KEY_DURATION = "duration";
	private final static String KEY_RUN_AT = "run_at";

	private String contentId;

	/**
	 * 内容的地址
	 */
	private String contentUrl;

	/**
	 * 内容执行时间
	 */
	private Date runAt;

	/**
	 * Layout duration in ms. It is -1 until set, and loadObj writes -1 when no area has a positive
	 * total.
	 */
	private long _duration_ms = -1;

	private String _md5 = null;
	private int _width = 0;
	private int _height = 0;

	private String background = "#000000";

	/**
	 * Holds one entry per fragment after loadObj, or a single 800x600 area after loadDir, and
	 * stays null until a loader assigns it.
	 */
	private PlayArea[] _areas = null;

	private AdItem _bg = null;
	private AdItem _audio = null;

	/**
	 * True when the background image's ext_attrs effect is "m" in any case.
	 */
	private boolean _bg_is_mask = false;

	/**
	 * Keys are read in order, so a missing content_id also leaves url and duration unset, though
	 * run_at is still read. Duration arrives in seconds and is scaled only when positive: 30
	 * becomes 30000 ms, while 0 or -1 stay as they are.
	 */
	public void initByJsonObject(JSONObject object) {
		try {
			contentId = object.getString(KEY_CONTENT_ID);
			contentUrl = object.getString(KEY_CONTENT_URL);

			_duration_ms = object.getInt(KEY_DURATION);
			if (_duration_ms > 0) {
				_duration_ms = _duration_ms * 1000;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// optString gives an empty string for a missing key, so only a present, non-empty run_at
		// is parsed. A value not matching the pattern leaves runAt unchanged.
		String runAtStr = object.optString(KEY_RUN_AT);
		if (runAtStr != null && runAtStr.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				runAt = sdf.parse(runAtStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean loadDir(String dir) {
		boolean result = true;
		String[] files = (new File(dir)).list();
		ArrayList<AdItem> items = new ArrayList<AdItem>();

		AdItem theOne;

		// Suffixes are wrapped in '|' before lookup so only whole entries match: ".mp4" gives
		// "|.mp4|" and matches, while ".mp" gives "|.mp|" and does not. Files without a dot or
		// with other suffixes are skipped.
		String imgs = "|.jpg|.png|.jpeg|";
		String vods = "|.avi|.mpg|.mp4|.mkv|.rmvb|.ts|.asf|.wmv|.flv|.m4v|.mov|";

		for (int i = 0; files != null && i < files.length; i++) {
			String aFile = files[i];

			int pd = aFile.lastIndexOf('.');
			if (pd >= 0) {
				String suffix = aFile.substring(pd);

				String key = "|" + suffix.toLowerCase() + "|";

				// 直接根据后缀名来判断类型
				if (imgs.contains(key)) {
					theOne = new AdItem(aFile, null, suffix, AdItem.type_image);
					// Images have no length of their own, so each one shows for 10 s.
					theOne.fixDuration_ms(10 * 1000);

					items.add(theOne);
				} else if (vods.contains(key)) {
					theOne = new AdItem(aFile, null, suffix, AdItem.type_video);

					items.add(theOne);

				}
			}
		}

		AdItem[] aitms = null;
		if (items.size() > 0) {
			aitms = new AdItem[items.size()];
		}

		// aitms is non-null whenever this loop runs, since it was sized from the same non-empty
		// list.
		for (int x = 0; x < items.size(); x++) {
			AdItem addO = items.get(x);
			long dur = addO.getDuration_ms();
			if (addO.getType() == AdItem.type_video
					&& (dur == 0 || dur == -1)) {
				String theFile = dir + "/" + addO.getUrl();
				try {
					MediaMetadataRetriever media = new MediaMetadataRetriever();
					media.setDataSource(theFile);
					String duration = media
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					media.release();

					MyLog.d(TAG, theFile + "DURATION from " + dur + "s to "
							+ duration);

					// The retriever reports milliseconds, and integer division rounds down to
					// whole seconds: 12345 ms becomes 12 s and is stored as 12000 ms. A result
					// under 1 s falls back to 10 s, and a failed probe leaves the item's duration
					// as it was.
					dur = Integer.valueOf(duration) / 1000;
					if (dur <= 0)
						dur = 10;

					addO.fixDuration_ms(dur * 1000);
				} catch (Exception e) {
					MyLog.d(TAG, "Analysis file filed, url = " + theFile);
				}
			}

			aitms[x] = addO;
		}

		if (aitms == null) {
			MyLog.d(TAG, "load rawdir failed!");
			result = false;
		} else {
			// A directory always yields one 800x600 area, and the layout lasts as long as that
			// area's summed item times.
			PlayArea[] areas = new PlayArea[1];
			areas[0] = new PlayArea(0, 0, 800, 600, aitms, 0, 0);
			_areas = areas;

			_md5 = "12345678901234561234567890123456";
			_width = 800;
			_height = 600;

			int fixTime = 0;
			for (int j = 0; j < areas.length; j++) {
				PlayArea pa = areas[j];

				long theDur = pa.getDuration_ms();
				if (theDur > fixTime) {
					fixTime = (int) theDur;
				}
			}

			fixDuration_ms(fixTime);
		}

		return result;
	}

	public boolean loadObj(String dir) {
		boolean result = false;

		// Needs contentId set by initByJsonObject first, since the file name is built from it.
		String configFile = getConfigFilePath(dir, getContentId());
		String data = PlaySchedule.loadFile(configFile);

		// An empty result makes loadObj return false with the layout untouched.
		if (data.length() < 1) {
			return result;
		}

		String md5 = MD5.md5sum(configFile);
		try {
			JSONObject json = new JSONObject(data);
			JSONObject frame = json.getJSONObject("frame");

			JSONArray jasFrags = frame.optJSONArray("fragments");

			int width = frame.optInt("width");
			int height = frame.optInt("height");
			background = frame.optString("background");

			if (frame.has("background_image")) {
				JSONObject bg = frame.getJSONObject("background_image");
				if (bg != null) {
					String url = (String) bg.opt("url");
					String fingerprint = (String) bg.opt("fingerprint");
					String format = (String) bg.opt("format");

					if (url != null) {
						_bg = new AdItem(url, fingerprint, format, AdItem.type_unkown);
					}

					JSONObject extJason = bg.optJSONObject("ext_attrs");
					if (extJason != null) {
						String effect = extJason.optString("effect");
						if (effect != null && effect.equalsIgnoreCase("m")) {
							_bg_is_mask = true;
						} else {
							_bg_is_mask = false;
						}
					}
				}
			}

			if (frame.has("background_audio")) {
				JSONObject ba = frame.getJSONObject("background_audio");
				if (ba != null) {
					String url = (String) ba.opt("url");
					String fingerprint = (String) ba.opt("fingerprint");
					String format = (String) ba.opt("format");

					if (url != null) {
						_audio = new AdItem(url, fingerprint, format, AdItem.type_unkown);
					}
				}
			}

			boolean bDurationFixed = false;

			PlayArea[] theAreas = null;
			// With no fragments array theAreas stays null, so _areas becomes null and the duration
			// fix below finds no area time.
			if (jasFrags != null) {
				theAreas = new PlayArea[jasFrags.length()];
			}

			for (int i = 0; jasFrags != null && i < jasFrags.length(); i++) {
				JSONObject jasO = jasFrags.getJSONObject(i);

				int x = jasO.getInt("x");
				int y = jasO.getInt("y");
				int id = jasO.optInt("id", 0);
				int w = jasO.getInt("width");
				int h = jasO.getInt("height");

				JSONArray jasItems = jasO.optJSONArray("items");

				AdItem[] aitms = null;
				// An empty or absent items array leaves aitms null; the area is still created and
				// totals 0 ms.
				if (jasItems != null && jasItems.length() > 0) {
					aitms = new AdItem[jasItems.length()];
				}

				for (int j = 0; jasItems != null && j < jasItems.length(); j++) {
					AdItem theAdO = new AdItem();
					JSONObject itemO = jasItems.getJSONObject(j);

					theAdO.setJson(itemO);

					long dur = theAdO.getDuration_ms();
					int type = theAdO.getType();

					// A video with no duration is probed as in loadDir, using the path getFilePath
					// builds from dir.
					if (type == AdItem.type_video && (dur == 0 || dur == -1)) {
						String theFile = theAdO.getFilePath(dir);
						try {
							MediaMetadataRetriever media = new MediaMetadataRetriever();
							media.setDataSource(theFile);
							String duration = media
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							media.release();

							MyLog.d(TAG, theFile + "DURATION from " + dur
									+ "s to " + duration);

							dur = Integer.valueOf(duration) / 1000;
							if (dur <= 0)
								dur = 10;

							theAdO.fixDuration_ms(dur * 1000);
							bDurationFixed = true;
						} catch (Exception e) {

							MyLog.d(TAG, "Analysis file filed, url = "
									+ theFile);
						}
					} else if (type == AdItem.type_live
							&& (dur == -1 || dur == 0)) {
						// scan url for vod
						String theUrl = theAdO.getUrl();
						if (theUrl == null || theUrl.length() < 1) {
							theUrl = theAdO.getExtUrl();
						}

					} else if (type == AdItem.type_pdf && (dur == -1 || dur == 0)) {
						// PDF items with no duration get 15 s.
						theAdO.fixDuration_ms(15 * 1000);
						bDurationFixed = true;
					}

					// The item is stored before its type is checked. An unknown type makes loadObj
					// return false at once, before _areas, _md5 and the size are replaced, though
					// background, _bg, _bg_is_mask and _audio may already hold new values.
					aitms[j] = theAdO;

					if (!AdItem.isMyType(type)) {
						MyLog.d(TAG, "UNKOWN ITEM, TYPE:" + itemO.toString());
						return false;
					}
				}

				if (theAreas != null) {
					theAreas[i] = new PlayArea(x, y, w, h, aitms, i, id);
				}
			}

			_areas = theAreas;
			_md5 = md5;
			_width = width;
			_height = height;

			// A non-positive layout duration from initByJsonObject is also recomputed, even if no
			// item needed a fix.
			if(_duration_ms <= 0 ){
				MyLog.d(TAG, "Layout duration is " + _duration_ms + ", is illegal, try to fix it");
				bDurationFixed = true;
			}
			
			// The layout lasts as long as its longest area: areas totalling 30000 and 45000 ms
			// give 45000 ms. If every area totals 0, the duration becomes -1.
			if (bDurationFixed) {
				int fixTime = 0;
				for (int j = 0; theAreas != null && j < theAreas.length; j++) {
					PlayArea pa = theAreas[j];
	
					long theDur = (pa != null) ? pa.getDuration_ms() : 0;
					if (theDur > fixTime) {
						fixTime = (int) theDur;
					}
				}
	
				if (fixTime == 0) {
					MyLog.d(TAG,
							"Layout max time is zero, data must be changed! changed to -1");
					fixTime = -1;
				}
	
				fixDuration_ms(fixTime);
			}
			result = true;

		} catch (JSONException e) {
			// On a JSON error false is returned, while fields assigned before the failure keep
			// their new values.
			e.printStackTrace();
			MyLog.d(TAG, "json file loading error: " + e.getMessage() + "data="
					+ data);
		}

		return result;
	}

	/**
	 * Every area is offered the fix. When any area changed, the layout duration is set to the
	 * longest total among all the areas.
	 */
	public boolean fixVodDuration(String url, long duration_ms) {
		boolean changed = false;

		int fixTime = 0;
		for (int i = 0; _areas != null && i < _areas.length; i++) {
			PlayArea a = _areas[i];

			// The total is read before the fix so that an unchanged area still counts toward the
			// maximum. For example, with areas at 20000 ms and 0 ms, where a 60000 ms fix lands in
			// the second, the layout becomes 60000 ms.
			long duration = a.getDuration_ms();
			if (a.fixVodItemDuration(url, duration_ms)) {
				changed = true;
				duration = a.getDuration_ms();
			}
			if (duration > fixTime) {
				fixTime = (int) duration;
			}
		}

		if (changed)
			fixDuration_ms(fixTime);

		return changed;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public AdItem getBG() {
		return _bg;
	}

	public boolean getBGIsMask() {
		return _bg_is_mask;
	}

	public AdItem getAudio() {
		return _audio;
	}

	public int getAreaCount() {
		return (_areas != null ? _areas.length : 0);
	}

	public PlayArea getArea(int idx) {
		// Any index outside 0 to count-1, or having no areas, gives null instead of an exception.
		return (_areas != null && _areas.length > idx && idx >= 0) ? _areas[idx]
				: null;
	}

	public int getBackColor() {
		return MyUtils.getColorFromStr(background);
	}

	/**
	 * @return the runAt
	 */
	public Date getRunAt() {
		return runAt;
	}

	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * @return the contentUrl
	 */
	public String getContentUrl() {
		return contentUrl;
	}

	public void fixDuration_ms(long duration_ms) {
		_duration_ms = duration_ms;
	}

	public long getDuration_ms() {
		return _duration_ms;
	}

	/**
	 * 生成内容配置文件的路径
	 */
	private String getConfigFilePath(String imyadPath, String id) {
		// For dir "/sdcard" and id "42" this builds "/sdcard/imyad/config/play_content_42.json"
		// where the separator is '/'.
		StringBuilder builder = new StringBuilder();
		builder.append(imyadPath);
		builder.append(File.separatorChar);
		builder.append("imyad");
		builder.append(File.separatorChar);
		builder.append("config/play_content_");
		builder.append(id);
		builder.append(".");
		builder.append("json");

		return builder.toString();
	}
	

	/**
	 * 本功能无法支持旋转。
	 */
	public boolean isLandscape(){
		// Always reports landscape, so callers get no rotation information from the layout.
		return true;
	}
}
