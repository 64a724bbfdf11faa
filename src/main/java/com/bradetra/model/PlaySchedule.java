package com.bradetra.model;

import com.bradetra.util.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaySchedule {
	final static private String TAG = "PlaySchedule";
	private static int EVERY_DAY = 0;
	private static int WEEK_1 = 1;
	private static int WEEK_2 = 2;
	private static int WEEK_3 = 3;
	private static int WEEK_4 = 4;
	private static int WEEK_5 = 5;
	private static int WEEK_6 = 6;

	private static final String KEY_PLAY_CONTENTS = "play_contents";
	private PlayLayout layouts[] = null;
	private long _duration_ms = -1; // SCHEDULE duration
	private long _play_at_ms = 0; // start time of schedule
	/**
	 * Stays -1 until a load succeeds.
	 */
	private int _index = -1; // 无效值
	private long _play_end_ms = 0; // end of schedule
	private String _type = "by_loop"; // default

	final class MyTime {
		int start;
		int end;
		String start_s;
		String end_s;
	}

	final class MyTimeField {
		/**
		 * Five slots per day. Unused slots stay null.
		 */
		public MyTime[] times = new MyTime[5];
	}

	private MyTimeField timeFields[] = null; // everyday or week days 1-7

	public int getIndex() {
		return _index;
	}

	public boolean loadDir(long play_at_ms, String parent_dir_path) {
		boolean bRet = false;
		// A directory load leaves play_end and type as they were, so the type is by_loop unless
		// set earlier.
		PlayLayout layouts[] = new PlayLayout[1]; // only one layout
		PlayLayout layout = new PlayLayout();
		boolean ret = layout.loadDir(parent_dir_path);
		if (ret) {
			layouts[0] = layout;
			bRet = true;
			long sum = 0;
			for (int j = 0; j < layouts.length; j++) {
				long duration = layouts[j].getDuration_ms();
				if (duration > 0)
					sum += duration;
			}
			if (sum > 0)
				_duration_ms = sum;
			this.layouts = layouts;
			_play_at_ms = play_at_ms;
			_index = 0;
		}
		return bRet;
	}

	public boolean loadObj(long play_start_ms, long play_end_ms,
			JSONArray arrPlayContents, String config_path, int index,
			String type, JSONObject look_fields_obj) {

		boolean bRet = false;
		PlayLayout layouts[] = new PlayLayout[arrPlayContents.length()];

		// An empty array leaves bRet false, so the load fails. The first layout that fails to load
		// stops the loop.
		for (int j = 0; j < arrPlayContents.length(); j++) {
			layouts[j] = new PlayLayout(); // one layout per play content
			layouts[j].initByJsonObject(arrPlayContents.optJSONObject(j));
			bRet = layouts[j].loadObj(config_path);
			if (!bRet)
				break;
		}

		// Time fields are loaded even when the layouts fail. On failure the previous layouts,
		// duration and index stay in place.
		if (look_fields_obj != null) {
			loadTF(look_fields_obj, index);
		}

		if (bRet == false) {
			MyLog.d(TAG, "failed get playcontent in loadObj");
		} else {
			bRet = true;
			long sum = 0;
			for (int j = 0; j < layouts.length; j++) {
				long duration = layouts[j].getDuration_ms();
				if (duration > 0)
					sum += duration;
			}
			// A zero sum keeps the previous duration, which is -1 on a fresh object.
			if (sum > 0)
				_duration_ms = sum; // sum of the layout durations
			this.layouts = layouts;
			_play_at_ms = play_start_ms; // 播放开始时间
			_play_end_ms = play_end_ms; // 播放结束时间
			_type = type;

			if (sum == 0) {

				MyLog.d(TAG,
						"Play content duration is zero, may be illegal!!,id="
								+ index);
			}

			_index = index;
		}
		return bRet;
	}

	// only "from" and "to" times are supported
	// only load the valid time fields
	private void loadTF(JSONObject look_fields_obj, int id) {
		// Each load starts from empty fields, so a reload keeps no range or day it no longer has.
		timeFields = new MyTimeField[8]; // one for every_day, other for week days 1-7
		String fields[] = { "every_day", "1", "2", "3", "4", "5", "6", "7" }; // every_day is checked before the week days
		for (int j = 0; j < 8; j++) {
			JSONArray field_obj_arr = look_fields_obj.optJSONArray(fields[j]); // 7 per week,
			if (field_obj_arr != null) {
				if (timeFields[j] == null) {
					timeFields[j] = new MyTimeField();
				}

				int len = field_obj_arr.length();
				int valid = 0;
				for (int k = 0; k < 5 && k < len; k++) { // max to 5 groups now
					JSONObject obj = field_obj_arr.optJSONObject(k);
					if (obj == null)
						continue;
					String min_val = obj.optString("from");
					String max_val = obj.optString("to");

					MyTime mytime = new MyTime();
					mytime.start = time_s_2_i(min_val);
					mytime.end = time_s_2_i(max_val);
					mytime.start_s = min_val;
					mytime.end_s = max_val;

					// A range with start >= end is dropped. This also drops a range whose strings
					// both lack three parts, since both become 0.
					if (mytime.start >= mytime.end) { // illegal
						MyLog.d(TAG, "SCH(id=" + id
								+ ")Ignore this timefield, start=" + min_val
								+ ",end=" + max_val);
						continue;
					}
					// Within one load, valid ranges are packed from slot 0, so the first null slot
					// means there are no later entries. Only the first five array entries are
					// examined, and skipped ones count toward the five.
					timeFields[j].times[valid] = mytime;
					++valid;
				}
			}
		}

		// log the loaded time fields
		for (int k = 0; k < 8; k++) {
			if (timeFields == null)
				break;
			MyTimeField dayFields = timeFields[k];
			if (dayFields != null) {
				for (int x = 0; x < 5; x++) { // check every field group
					MyTime time_slice = null;
					if (dayFields.times != null)
						time_slice = dayFields.times[x];
					if (time_slice != null) {
						MyLog.d(TAG, "SCH(id=" + id + "), day=" + k
								+ ",timefiled=" + x + ",start="
								+ time_i_2_s(time_slice.start) + ",end="
								+ time_i_2_s(time_slice.end));
					}
				}
			}
		}
	}

	/**
	 * convert a time string to time integer @param time_s: 00:01:02 ==> hour,
	 * minute and second
	 * 
	 * @return
	 */

	static protected int time_s_2_i(String time_s) {
		String splits[] = time_s.split(":");
		int ret = 0;
		// Anything other than exactly three colon-separated parts yields 0.
		if (splits == null || splits.length != 3)
			return ret;
		else {
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				hour = Integer.valueOf(splits[0]);
				minute = Integer.valueOf(splits[1]);
				second = Integer.valueOf(splits[2]);
			} catch (Exception e) {

			}
			// Packs the time as hour<<16 | minute<<8 | second, so "01:02:03" gives 0x010203 =
			// 66051. Packed values compare in clock order as long as each part is below 256. A
			// part that fails to parse stays 0, and so do the parts after it.
			ret = ((hour << 16) | (minute << 8) | second);
		}
		return ret;
	}

	static protected String time_i_2_s(int time_i) {

		// There is no zero padding, so 0x010203 prints as "1:2:3".
		return String.valueOf((time_i >> 16) & 0x000000FF) + ":"
				+ String.valueOf((time_i >> 8) & 0x000000FF) + ":"
				+ String.valueOf(time_i & 0x000000FF);
	}

	/*
	 * read a whole text file; on error returns what was read so far
	 */
	public static String loadFile(String path) {
		String result = "";
		try {
			File file = new File(path);
			BufferedReader reader = new BufferedReader(new FileReader(file));

			String line = "";
			while ((line = reader.readLine()) != null) {
				// Each line is rejoined with "\n", so "\r\n" endings become "\n" and the result
				// always ends with a newline.
				result = result + line + "\n";
			}
			reader.close();
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public boolean isLandscape() {
		boolean bResult = true; // 缺省横屏
		// Landscape is the default when no layouts are loaded.
		if (layouts != null && layouts.length > 0) {
			bResult = layouts[0].isLandscape();
		}
		return bResult;
	}

	public boolean isByTime() {
		if (_type != null && _type.equalsIgnoreCase("by_time")) {
			return true;
		} else
			return false;
	}

	public boolean isByLoop() {
		if (_type != null && _type.equalsIgnoreCase("by_loop")) {
			return true;
		} else
			return false;
	}

	public boolean isByTimeShare() {
		if (_type != null && _type.equalsIgnoreCase("by_time_share")) {
			return true;
		} else
			return false;
	}

	public boolean fixVodDuration(String uuid, long vod_duration_ms) {
		PlayLayout layouts[] = this.layouts;
		boolean bRet = false;
		long sum = 0;

		// Every layout is offered the fix. When any layout accepts it, the duration becomes the sum
		// of all the layout durations. With no layouts the result is false.
		for (int j = 0; j < layouts.length; j++) {
			boolean ret = layouts[j].fixVodDuration(uuid, vod_duration_ms);
			if (ret) {
				bRet = true;
			}
			long duration = layouts[j].getDuration_ms();
			if (duration > 0)
				sum += duration;
		}

		if (bRet && sum > 0) {
			_duration_ms = sum; // sum of the layout durations
		}
		return bRet;
	}

	public void fixDuration() {
		// recompute the schedule duration as the sum of the layout durations
		PlayLayout layouts[] = this.layouts;
		long sum = 0;

		for (int j = 0; j < layouts.length; j++) {
			long duration = layouts[j].getDuration_ms();

			if (duration > 0)
				sum += duration;
		}

		if (sum > 0) {
			_duration_ms = sum;
		}
	}

	/**
	 * check an index of content in this schedule
	 * 
	 * @param index
	 *            : previous index
	 * @return: 0:fail, 1:success
	 */
	public int getNextLayoutByIndex(int index) {
		int ret = 0;
		int count = getLayoutCount();
		// Only checks that index is within 0..count-1, and returns 1 in that case.
		if (index >= 0 && index < count) {
			ret = 1;
		}
		return ret;
	}

	// index of the layout playing at the given utc time within the schedule
	// duration, -1 if none
	public int getLayoutByUTC_ms(long now_utc_ms) {

		// Example: with layouts of 10000 and 20000 ms, now = 115000 gives offset 25000. That falls
		// 15000 ms into layout 1.
		long mod_ms = _duration_ms == 0 ? 0 : now_utc_ms % _duration_ms;

		// An unknown duration (-1) maps every time to offset 0, which is the first layout.
		mod_ms = _duration_ms == -1 ? 0 : mod_ms;

		return getLayoutByOffset_ms(mod_ms);
	}

	/*
	 * return the sync offset, zero in time or timeshare mode
	 */
	public long getTimeSyncOffset_ms(long now_utc_ms) {
		long mod_ms = _duration_ms == 0 ? 0 : now_utc_ms % _duration_ms;
		mod_ms = _duration_ms == -1 ? 0 : mod_ms;
		// Only by_loop and unrecognized types get a sync offset.
		if (!isByTime() && !isByTimeShare()) {
			return getLayoutOffsetByUTC_ms(mod_ms);
		}
		return 0;
	}

	// offset inside the current layout
	protected long getLayoutOffsetByUTC_ms(long now_utc_ms) {
		// Callers pass an offset already reduced by the duration, so reducing it again leaves it
		// unchanged.
		long mod_ms = _duration_ms == 0 ? 0 : now_utc_ms % _duration_ms;

		int index = 0;
		while (true) {
			if (layouts == null || index >= layouts.length)
				break;
			long duration = layouts[index].getDuration_ms();
			if (duration == -1) {
				break;
			}
			if (mod_ms < duration) { // current layout
				break;
			}
			mod_ms -= duration;
			++index;
		}
		return mod_ms;
	}

	/**
	 * [for 区间 or 时间轴 play_what] get index of content in this schedule
	 * 
	 * @param offset_ms
	 *            : ms start from the start of schedule or schedule_share
	 * @return: index if valid, else return -1
	 */
	private int getLayoutByOffset_ms(long offset_ms) {
		int index = 0;
		while (true) {
			if (layouts == null || index >= layouts.length)
				break;
			long duration = layouts[index].getDuration_ms();
			// A layout of unknown duration ends the walk and is chosen for any remaining offset.
			// Zero-length layouts are passed over.
			if (duration == -1) {
				break;
			}
			if (offset_ms < duration) { // current layout
				break;
			}
			offset_ms -= duration;
			++index;
		}
		// Returns -1 when the offset runs past every layout walked, including when there are no
		// layouts.
		if (layouts == null || index >= layouts.length)
			index = -1; // invalid,failed, exceed
		return index;
	}

	/**
	 * get total play time of this schedule, which the accumulation of layouts
	 * durations
	 * 
	 * @return total duration, -1 if unknown
	 */
	public long getDuration_ms() {
		return _duration_ms;
	}

	/**
	 * get the start point of this schedule in utc timestamp.
	 * 
	 * @return
	 */
	public long getPlayAt_ms() {
		return _play_at_ms;
	}

	protected String getType() {
		return _type;
	}

	public long getPlayEnd_ms() {
		return _play_end_ms;
	}

	static protected int time_i_2_i(int hour, int minute, int second) {
		return (((hour) << 16) | (minute << 8) | second);
	}

	/*
	 * check play_at_ms<=now<=play_end_ms and that the time is inside the
	 * time fields of the day
	 * 
	 * @param day: index into the time fields
	 * @param hour
	 * @param minute
	 * @param second
	 * @param utc_time
	 * @return:
	 */
	protected boolean playNowByTime(int day, int hour, int minute, int second,
			long utc_time) {
		boolean playnow = false;

		// Only by_time and unrecognized types are evaluated here.
		if (_type == null || _type.equalsIgnoreCase("by_loop")) {// control by
																	// timefield
																	// only
			return playnow;
		}
		
		if(_type.equalsIgnoreCase("by_time_share")){
			return playnow;
		}
		
		// Equal play_at and play_end mean the schedule has no end. Before play_at nothing plays.
		if (utc_time < _play_at_ms // play **only when in the time region**
				|| (_play_at_ms != _play_end_ms && utc_time > _play_end_ms) // valid
																			// region:play_at-play_end
		) {
			return playnow;// don't play now
		}

		int input_time = time_i_2_i(hour, minute, second);

		boolean exist_fields = false;

		if (timeFields != null) {
			// Once an every_day entry exists, the week-day lookup is skipped entirely. If that
			// entry holds no valid range, the play_at-play_end fallback below applies instead of
			// the day's ranges. day must be within 0..7.
			if (timeFields[EVERY_DAY] != null // everyday
					&& timeFields[EVERY_DAY].times != null && timeFields[EVERY_DAY].times.length > 0) {

				for (int k = 0; k < timeFields[EVERY_DAY].times.length; k++) {
					MyTime field = timeFields[EVERY_DAY].times[k];
					if (field != null)
						exist_fields = true;
					// Both boundaries are excluded, so a time exactly at start or end does not
					// match.
					if (field != null && field.end > input_time
							&& input_time > field.start) {
						playnow = true;
						break;
					}
				}
			} else if (timeFields[day] != null // week
					&& timeFields[day].times != null
					&& timeFields[day].times.length > 0) {

				for (int k = 0; k < timeFields[day].times.length; k++) {
					MyTime field = timeFields[day].times[k];
					if (field != null)
						exist_fields = true;
					if (field != null && field.end > input_time
							&& input_time > field.start) {
						playnow = true;
						break;
					}
				}
			}
		}

		if (!exist_fields) {// not error
			// no time field: use the play_at-play_end region
			if (utc_time >= _play_at_ms && utc_time < _play_end_ms) {
				playnow = true;
			}
			// special:force play with "none timefield" <<-- may
			// cause conflict with the area between start-end
			if (!exist_fields && _play_at_ms == _play_end_ms) {
				playnow = true;
			}
		}
		return playnow;
	}	

	/*
	 * by_loop always plays; otherwise check play_at_ms<=now<=play_end_ms and
	 * that the time is inside the time fields of the day
	 * 
	 * @param day: index into the time fields
	 * @param hour
	 * @param minute
	 * @param second
	 * @param utc_time
	 * @return:
	 */
	public boolean playNowByLoopAndTimeShare(int day, int hour, int minute,
			int second, long utc_time) {
		boolean playnow = false;

		if (_type != null && _type.equalsIgnoreCase("by_time")) {// control by
																	// timefield
																	// only
			return playnow;
		}

		// Here a null type counts as by_loop and always plays, whereas playNowByTime returns false
		// for it.
		if (_type == null || _type.equalsIgnoreCase("by_loop")) {
			playnow = true;
			return playnow;
		}

		if (utc_time < _play_at_ms // play **only when in the time region**
				|| (_play_at_ms != _play_end_ms && utc_time > _play_end_ms) // valid
																			// region:play_at-play_end
		) {
			return playnow;// don't play now
		}

		int input_time = time_i_2_i(hour, minute, second);

		boolean exist_fields = false;
		if (timeFields != null) {
			if (timeFields[EVERY_DAY] != null // everyday
					&& timeFields[EVERY_DAY].times != null && timeFields[EVERY_DAY].times.length > 0) {

				for (int k = 0; k < timeFields[EVERY_DAY].times.length; k++) {
					MyTime field = timeFields[EVERY_DAY].times[k];
					if (field != null)
						exist_fields = true;
					if (field != null && field.end > input_time
							&& input_time > field.start) {
						playnow = true;
						break;
					}
				}
			} else if (timeFields[day] != null // week
					&& timeFields[day].times != null
					&& timeFields[day].times.length > 0) {

				for (int k = 0; k < timeFields[day].times.length; k++) {
					MyTime field = timeFields[day].times[k];
					if (field != null)
						exist_fields = true;
					if (field != null && field.end > input_time
							&& input_time > field.start) {
						playnow = true;
						break;
					}
				}
			}
		}

		if (!exist_fields) {// not error
			// no time field: use the play_at-play_end region
			if (utc_time >= _play_at_ms && utc_time < _play_end_ms) {
				playnow = true;
			}
			// special:force play with "none timefield" <<-- may
			// cause conflict with the area between start-end
			if (!exist_fields && _play_at_ms == _play_end_ms) {
				playnow = true;
			}
		}
		return playnow;
	}

	// layout count
	public int getLayoutCount() {
		int result = 0;
		if (layouts != null)
			result = layouts.length;
		return result;
	}

	/*
	 * get a layout in this schedule
	 * 
	 * @return null if there are no layouts
	 */
	public PlayLayout getLayout(int index) {
		PlayLayout result = null;
		// index is not range-checked here.
		if (layouts != null)
			result = layouts[index];
		return result;
	}

	/**
	 * get play_schedule.json full path
	 * 
	 * @param imyad_dir
	 * @return
	 */
	public static String getLocalFilePath(String imyad_dir) {
		/* file path */
		return imyad_dir + File.separatorChar + "imyad" + File.separatorChar
				+ "config/play_schedule.json";
	}
}
