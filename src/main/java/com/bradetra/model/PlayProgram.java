/*
 * Holds a play program as an array of PlaySchedule objects and picks which one should play at a
 * given moment. reload parses a JSON program file (body.play_programs plus optional bus and
 * callapk settings), and reload_rawdir builds a single schedule from a directory. Both replace the
 * schedules, playlist fields and callapk fields only when at least one schedule loads; otherwise
 * the previous program stays in place. The selection methods walk _schedule in order, stop at the
 * first null slot, and choose by elapsed loop time, by weekday and clock time, or by index. After
 * a successful load the callapk id is pushed to WsNet, and in reload an app whose id was dropped
 * or changed is stopped.
 */
package com.bradetra.model;

import com.bradetra.adplayer.MainActivity;
import com.bradetra.net.WsNet;
import com.bradetra.util.MyLog;
import com.bradetra.util.MyUtils;
import com.bradetra.view.AdItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayProgram {
	private static String TAG = "PlayProgram";
	/**
	 * Filled from index 0 upward; a failed entry in reload ends loading, so every selection loop
	 * treats the first null slot as the end.
	 */
	protected PlaySchedule[] _schedule;
	/**
	 * Cached sum of the positive schedule durations; 0 means "not yet computed", and each reload
	 * resets it so getCurrentSchedule_duration recomputes it lazily.
	 */
	private long _duration_ms = 0;
	private long _loop_duration_ms = 0;
	
	private String _playlist_id = "";
	private String _playlist_tag = "";

	private int _bus_reminder = 0;
	/**
	 * While this is 0, callapk_get_apk_id returns null whatever ids are stored.
	 */
	private int _callapk_when_keybusy = 0;
	private String _callapk_apk_id = null;
	private String _callapk_apk_file_id = null;

	/**
	 * Returns the whole file with a "\n" after each line; any exception is swallowed and the text
	 * read so far, possibly empty, is returned.
	 */
	private static String loadFile(String path) {
		StringBuilder strBuf = new StringBuilder();
		try {
			File file = new File(path);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String str;
			while ((str = reader.readLine()) != null) {
				strBuf.append(str).append("\n");
			}
			reader.close();
		} catch (Exception e) {
		}
		return strBuf.toString();
	}

	/**
	 * Builds one schedule with play time 0 from the directory, then clears the playlist and
	 * callapk fields; because _callapk_when_keybusy becomes 0, WsNet is handed a null apk id.
	 */
	public boolean reload_rawdir(String local_dir_whole_path) {
		PlaySchedule[] tmp_schedule = null;
		int tmp_schedule_size = 0;

		if (new File(local_dir_whole_path).exists()) {
			PlaySchedule one_schedule = new PlaySchedule();
			tmp_schedule = new PlaySchedule[1]; // always one
			boolean one_ret = one_schedule.loadDir(0, local_dir_whole_path);
			if (one_ret) {
				tmp_schedule[0] = one_schedule;
				tmp_schedule_size = 1; // always one
			}
		}
		if (tmp_schedule_size > 0) {
			_schedule = tmp_schedule;

			_playlist_id = null;
			_playlist_tag = null;

			_duration_ms = 0;
			_loop_duration_ms = 0;
			
			_callapk_apk_id = null;
			_callapk_when_keybusy = 0;
			_callapk_apk_file_id = null;
			
			WsNet w = WsNet.myWsNet();
			if (null != w) {
				w.set_callapk_when_key_busy(callapk_get_apk_id());
			}
		}
		return (tmp_schedule_size > 0);
	}
	
	/**
	 * Values are parsed into locals first and copied to the fields only after at least one
	 * schedule loads, so a bad file leaves the running program untouched.
	 */
	public boolean reload(String local_program_txt_whole_path) {
		PlaySchedule[] tmp_schedule = null;
		int tmp_schedule_size = 0;
		JSONArray schedules = null;

		String txt = PlaySchedule
				.loadFile(PlaySchedule
						.getLocalFilePath(local_program_txt_whole_path));
		String playlist_id = null;
		String playlist_tag = null;
		int callapk_when_keybusy = 0;
		String callapk_apk_id = null;
		String callapk_apk_file_id = null;
		// An empty or unreadable file skips parsing, leaves tmp_schedule_size at 0 and returns
		// false.
		if (txt.length() >= 1) {
			try {
				JSONObject j = new JSONObject(txt);
				JSONObject body = j.optJSONObject("body");
				schedules = (body != null) ? body.optJSONArray("play_programs") : null;
				if(body == null || schedules == null){
					MyLog.d(TAG, "Load schedule file failed, no body or no play_programs");
					return false;
				}
				JSONObject j_bus = body.optJSONObject("bus");
				if (null != j_bus) {
					// Unlike the other settings, this is written to the field straight away, so it
					// changes even if the schedules below then fail to load.
					_bus_reminder = j_bus.optInt("enable", 0);
				} else {
					_bus_reminder = 0;
				}

				JSONObject j_callapk = body.optJSONObject("callapk");
				if (null != j_callapk) {
					callapk_when_keybusy = j_callapk.optInt("enable", 0);
					callapk_apk_id = j_callapk.optString("apk_id", null);
					JSONObject j_fp = j_callapk.optJSONObject("file");
					String callapk_apk_fingerprint = null;
					if (null != j_fp) {
						AdItem ad_file = null;
						String url = (String) j_fp.opt("url");
						String fingerprint = (String) j_fp.opt("fingerprint");
						String format = (String) j_fp.opt("format");
						if (null != url) {
							ad_file = new AdItem(url, fingerprint, format, AdItem.type_unkown);
						}
						String apk_file_path = (null != ad_file) ? ad_file.getFilePath(local_program_txt_whole_path) : null;
						// The APK is installed only when its file is already present locally; the
						// value returned by apk_install_exec becomes the file id used when no
						// apk_id is given.
						if(null != apk_file_path && new File(apk_file_path).exists()){
							callapk_apk_fingerprint = MyUtils.apk_install_exec(MainActivity.mainActivity(), apk_file_path, false);
						}
					}
					callapk_apk_file_id = callapk_apk_fingerprint;
				}

				// optString without a default yields "" when the key is missing.
				playlist_id = body.optString("playlist_id");
				playlist_tag = body.optString("playlist_tag");

				int size = schedules.length();
				if (size < 1) {
					return false;
				}

				tmp_schedule = new PlaySchedule[size];
				int result = 0;
				for (int i = 0; i < size; i++) {
					PlaySchedule one_schedule = new PlaySchedule();
					JSONObject schedule = (JSONObject) schedules.opt(i);
					if (null == schedule) {
						break;
					}
					
					long play_at = schedule.optLong("play_at");
					JSONArray played_contents = schedule
							.optJSONArray("play_contents");
					// duration is in seconds and play_at in milliseconds: play_at 0 with duration
					// 30 gives play_end 30000.
					long play_end = play_at + schedule.optLong("duration")
							* 1000;

					String schedule_type = schedule.optString("type", "by_loop");
					boolean one_ret = one_schedule.loadObj(play_at, play_end,
							played_contents, local_program_txt_whole_path, i,
							schedule_type, schedule.optJSONObject("time"));
					if (one_ret) {
						tmp_schedule[i] = one_schedule;
						result++;
					} else {
						// Loading stops at the first schedule that fails, so only the leading run
						// counts: if entries 0 and 1 load and 2 fails, result is 2 and slots from
						// 2 on stay null.
						break;
					}
				}
				tmp_schedule_size = result;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (tmp_schedule_size > 0) {
			_schedule = tmp_schedule;

			_playlist_id = playlist_id;
			_playlist_tag = playlist_tag;

			_duration_ms = 0;
			_loop_duration_ms = 0;
			
			// The old id has to be read before the fields are overwritten, so the app it names can
			// be stopped below.
			String old_id = callapk_get_apk_id();
			_callapk_apk_id = callapk_apk_id;
			_callapk_when_keybusy = callapk_when_keybusy;
			_callapk_apk_file_id = callapk_apk_file_id;
			WsNet w = WsNet.myWsNet();
			if (null != w) {
				w.set_callapk_when_key_busy(callapk_get_apk_id());
			}
			String new_id = callapk_get_apk_id();
			
			// The previous app is stopped when callapk is removed or its id changes (compared
			// ignoring case); an unchanged id keeps it running.
			if(null != old_id && null == new_id){
				MyUtils.stopApk(old_id);
			}else if(null != old_id && null != new_id){
				if(0 != old_id.compareToIgnoreCase(new_id)){
					MyUtils.stopApk(old_id);
				}
			}
		}
		return (tmp_schedule_size > 0);
	}

	public boolean busStatitonReminderIsEnable() {
		return (_bus_reminder > 0);
	}

	/**
	 * Example: durations 10000 and 20000 give a total of 30000; tick 45000 becomes 15000, minus
	 * the first 10000 leaves 5000, which is inside the second schedule. With a total of 0 or no
	 * match, slot 0 is returned.
	 */
	protected PlaySchedule getCurrentSchedule_duration(long tick_now) {
		if (_duration_ms <= 0) {
			_duration_ms = getDuration_ms();
		}
		if (_duration_ms > 0) {
			tick_now = tick_now % _duration_ms; // for each loop
			for (int i = 0; _schedule != null && i < _schedule.length; i++) {
				if (null == _schedule[i]) {
					break;
				}
				long one_schedule_duration = _schedule[i].getDuration_ms();
				if (one_schedule_duration <= tick_now) {
					tick_now -= one_schedule_duration;
				} else {
					return _schedule != null ? _schedule[i] : null;
				}
			}
		}
		return _schedule != null ? _schedule[0] : null;
	}

	protected void get_week(long nowTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTime);

		int year = calendar.get(Calendar.YEAR); // 获取年份
		int month = calendar.get(Calendar.MONTH); // 获取月份
		int day = calendar.get(Calendar.DAY_OF_MONTH); // 获取日
		int week = calendar.get(Calendar.DAY_OF_WEEK); // 获取星期
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = calendar.get(Calendar.MINUTE); // 分钟
		int second = calendar.get(Calendar.SECOND); // 秒
	}

	/**
	 * Breaks the tick into weekday and time in the device's default time zone; the first schedule
	 * whose playNowByTime accepts that time wins, otherwise a loop schedule is chosen.
	 */
	public PlaySchedule getCurrentSchedule_utc(long tick_now) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tick_now);

		// 获取现在是星期几
		int week_temp = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = calendar.get(Calendar.MINUTE); // 分钟
		int second = calendar.get(Calendar.SECOND); // 秒

		// Sunday maps to 7, Monday..Saturday to 1..6
		int now_week = 0;
		if (Calendar.SUNDAY == week_temp) {
			now_week = 7;
		} else if (Calendar.MONDAY == week_temp) {
			now_week = 1;
		} else if (Calendar.TUESDAY == week_temp) {
			now_week = 2;
		} else if (Calendar.WEDNESDAY == week_temp) {
			now_week = 3;
		} else if (Calendar.THURSDAY == week_temp) {
			now_week = 4;
		} else if (Calendar.FRIDAY == week_temp) {
			now_week = 5;
		} else if (Calendar.SATURDAY == week_temp) {
			now_week = 6;
		}

		int index = -1;
		for (int i = 0; _schedule != null && i < _schedule.length; i++) {
			if (null == _schedule[i]) {
				break;
			}

			boolean ret = _schedule[i].playNowByTime(now_week, hour,
					minute, second, tick_now);
			if (ret) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			return _schedule != null ? _schedule[index] : null;
		} else {
			return getCurrentLoopSchedule_duration(now_week, hour, minute,
					second, tick_now);
		}
	}
	
	/**
	 * Among time-based schedules with play_at < utc <= play_end, the latest play_at wins; on equal
	 * play_at the later index wins because of >=. Otherwise it falls back to loop selection with
	 * week and time all 0.
	 */
	protected PlaySchedule getCurrentSchedule_utc_old(long network_utc) {
		int index = -1;
		long playat_max = 0;
		for (int i = 0; _schedule != null && i < _schedule.length; i++) {
			if (null == _schedule[i]) {
				break;
			}
			long playat= _schedule[i].getPlayAt_ms();
			long playend = _schedule[i].getPlayEnd_ms();

			boolean isBySchedule = _schedule[i].isByTime();
			if (network_utc > playat && playat >= playat_max
					&& isBySchedule
					&& playend > playat
					&& playend >= network_utc) {
				index = i;
				playat_max = playat;
			}
		}
		if (index >= 0) {
			return _schedule != null ? _schedule[index] : null;
		} else {
			return getCurrentLoopSchedule_duration(0, 0, 0, 0, network_utc);
		}
	}

	/**
	 * Only loop schedules that playNowByLoopAndTimeShare accepts at this moment take part, both in
	 * the loop total and in the walk, so the loop length can change during the day. Returns null
	 * when none matches.
	 */
	protected PlaySchedule getCurrentLoopSchedule_duration(int now_week,
			int hour, int minute, int second, long now_tickTime) {
		long tick_now = now_tickTime;
		_loop_duration_ms = getLoopDuration_ms(now_week, hour, minute, second,
				now_tickTime);
		int index = -1;

		// getLoopDuration_ms adds only positive values, so this is never negative; a total of 0
		// sets the position to 0, which picks the first active schedule with a positive or -1
		// duration.
		if (_loop_duration_ms >= 0) {
			if (_loop_duration_ms > 0) {
				tick_now = tick_now % _loop_duration_ms; // for each loop
			} else {
				tick_now = 0; // for each loop
			}
			for (int i = 0; _schedule != null && i < _schedule.length; i++) {
				if (null == _schedule[i]) {
					break;
				}
				if (!_schedule[i].isByTime()) {
					// timer schedule=true,loop schedule=false
					boolean ret = _schedule[i]
							.playNowByLoopAndTimeShare(now_week, hour, minute,
									second, now_tickTime);
					if (ret) {
						long one_schedule_duration = _schedule[i]
								.getDuration_ms();
						if (one_schedule_duration > tick_now
								|| one_schedule_duration == -1) {
							index = i;
							break;
						} else {
							tick_now -= one_schedule_duration;
						}
					}
				}
			}
		}

		return _schedule != null && index >= 0 ? _schedule[index] : null;
	}

	/**
	 * Out-of-range indexes map to 0: with 3 schedules, order 5 gives 0 and order -2 gives 0.
	 */
	public PlaySchedule getCurrentSchedule_order(int order_index) {
		int index = (null != _schedule && order_index >= _schedule.length) ? 0 : order_index;
		index = (index <= 0) ? 0 : index;
		return _schedule != null && index < _schedule.length ? _schedule[index] : null;
	}

	/**
	 * Lets each schedule adjust the length it holds for the given video file, then re-adds the
	 * positive durations; the cache is updated only when some schedule reports a change.
	 */
	public boolean fixVodDuration(String mp4Path, long fixDuration) {
		boolean any_changed = false;
		long tmp = 0;
		for (int i = 0; _schedule != null && i < _schedule.length; i++) {
			if (null == _schedule[i]) {
				break;
			}
			boolean ret = _schedule[i].fixVodDuration(mp4Path, fixDuration);
			if (ret) {
				any_changed = true;
			}
			long d = _schedule[i].getDuration_ms();
			if (d > 0) {
				tmp += d;
			}
		}
		if (any_changed && (_duration_ms != tmp)) {
			_duration_ms = tmp;
		}
		return any_changed;
	}

	private long getDuration_ms() {
		long tmp = 0;
		for (int i = 0; _schedule != null && i < _schedule.length; i++) {
			if (null == _schedule[i]) {
				break;
			}
			long d = _schedule[i].getDuration_ms();
			if (d > 0) {
				tmp += d;
			}
		}
		return tmp;
	}

	/**
	 * Sums positive durations of loop schedules active at the given time; a -1 duration adds
	 * nothing.
	 */
	private long getLoopDuration_ms(int now_week, int hour, int minute,
			int second, long now_tickTime) {
		long tmp = 0;
		for (int i = 0; _schedule != null && i < _schedule.length; i++) {
			if (null == _schedule[i]) {
				break;
			}
			boolean isByTime = _schedule[i].isByTime();
			if (!isByTime) {
				boolean ret = _schedule[i].playNowByLoopAndTimeShare(now_week,
						hour, minute, second, now_tickTime);
				if (ret) {
					long d = _schedule[i].getDuration_ms();
					if (d > 0) {
						tmp += d;
					}
				}
			}
		}
		return tmp;
	}
	
	public String getPlaylistId(){
		return _playlist_id;
	}
	
	public String getPlaylistTag(){
		return _playlist_tag;
	}

	public boolean callapk_is_enabled(){
		return _callapk_when_keybusy > 0;
	}
	public String callapk_get_apk_id(){
		if(0 == _callapk_when_keybusy){
			return null;
		}
		
		// An explicit apk_id from the program takes priority over the id returned by the install
		// step.
		return (null != _callapk_apk_id) ? _callapk_apk_id : _callapk_apk_file_id;
	}
}
