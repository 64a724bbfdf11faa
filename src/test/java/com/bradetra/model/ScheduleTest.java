/*
 * Builds schedule and content JSON files in a temporary folder laid out like the player's storage,
 * with imyad/config/play_schedule.json and play_content_<id>.json. It then checks how PlayProgram,
 * PlaySchedule, PlayLayout, PlayArea and AdItem read those files and decide which schedule, layout
 * and offset apply at a given time. The helpers write a layout, compose one program entry and load
 * a schedule, and loading asserts that reload() accepts it. Times come from monday(), a fixed
 * local date. Loop positions come from rounding a time down to a multiple of the loop length in
 * milliseconds.
 */
package com.bradetra.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.bradetra.view.AdItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The rules that choose what plays: schedules, programs, layouts and items. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String root;

	@Before
	public void folder() {
		root = tmp.getRoot().getPath();
	}

	/**
	 * Parent folders are created first, and the text is written as UTF-8.
	 */
	private void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** A layout whose one area holds text items of these durations in seconds. */
	private void content(String id, int... seconds) throws Exception {
		// Items are numbered from 0 in order, and the single area covers the whole 1920 by 1080
		// frame.
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < seconds.length; i++)
			items.append(i > 0 ? "," : "").append("{\"ctype\":\"text\",\"duration\":" + seconds[i] + ",\"id\":" + i + "}");
		write("imyad/config/play_content_" + id + ".json", "{\"frame\":{\"width\":1920,\"height\":1080,"
				+ "\"background\":\"#000000\",\"fragments\":[{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,\"id\":1,"
				+ "\"items\":[" + items + "]}]}}");
	}

	/**
	 * Builds one play_programs entry from play_at in milliseconds, a duration in seconds, the
	 * program type and an optional time object given as raw JSON. It adds one play_contents entry
	 * per content id, each with duration 0.
	 */
	private static String program(String type, long playAt, long seconds, String time, String... contentIds) {
		StringBuilder contents = new StringBuilder();
		for (int i = 0; i < contentIds.length; i++)
			contents.append(i > 0 ? "," : "").append("{\"content_id\":\"" + contentIds[i] + "\",\"content_url\":\"\",\"duration\":0}");
		return "{\"play_at\":" + playAt + ",\"duration\":" + seconds + ",\"type\":\"" + type + "\""
				+ (time == null ? "" : ",\"time\":" + time) + ",\"play_contents\":[" + contents + "]}";
	}

	private PlayProgram load(String... programs) throws Exception {
		write("imyad/config/play_schedule.json", "{\"body\":{\"playlist_id\":\"p\",\"playlist_tag\":\"1\","
				+ "\"play_programs\":[" + String.join(",", programs) + "]}}");
		PlayProgram p = new PlayProgram();
		// Tests that use load() need a schedule that reload() accepts, so a refusal fails here
		// rather than in a later assert.
		assertTrue(p.reload(root));
		return p;
	}

	/** Monday 14 December 2026 at that local time. */
	private static long monday(int hour, int minute) {
		// clear() also zeroes the milliseconds, so the value is exact; the time zone is the JVM
		// default.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.DECEMBER, 14, hour, minute, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void byLoopSchedulesShareTheLoopInTurn() throws Exception {
		content("1", 10);
		content("2", 20);
		PlayProgram p = load(program("by_loop", 0, 0, null, "1"), program("by_loop", 0, 0, null, "2"));
		// The loop is 10 s plus 20 s, so rounding down to a multiple of 30000 finds a loop start.
		// At 5000 ms in, the first schedule plays; at 15000 ms the second plays, since it covers
		// 10000 to 30000.
		long loopStart = monday(10, 0) / 30000 * 30000;
		assertEquals(10000, p.getCurrentSchedule_utc(loopStart + 5000).getDuration_ms());
		assertEquals(20000, p.getCurrentSchedule_utc(loopStart + 15000).getDuration_ms());
	}

	@Test
	public void byTimeFollowsItsEveryDayAndWeekdayFields() throws Exception {
		content("1", 10);
		content("2", 10);
		content("3", 10);
		PlayProgram p = load(program("by_time", 0, 0, "{\"every_day\":[{\"from\":\"08:00:00\",\"to\":\"09:00:00\"}]}", "1"),
				program("by_time", 0, 0, "{\"1\":[{\"from\":\"10:00:00\",\"to\":\"11:00:00\"}]}", "2"),
				program("by_loop", 0, 0, null, "3"));
		// Index 0 is the every_day window, 1 is the window under weekday key 1, which matches this
		// Monday, and 2 is the loop outside both windows.
		assertEquals(0, p.getCurrentSchedule_utc(monday(8, 30)).getIndex());
		assertEquals(1, p.getCurrentSchedule_utc(monday(10, 30)).getIndex());
		assertEquals(2, p.getCurrentSchedule_utc(monday(11, 30)).getIndex());
		// the window's ends are left out
		assertEquals(2, p.getCurrentSchedule_utc(monday(9, 0)).getIndex());
	}

	@Test
	public void byTimeShareJoinsTheLoopOnlyInsideItsFields() throws Exception {
		content("1", 10);
		content("2", 20);
		PlayProgram p = load(program("by_time_share", 0, 0, "{\"every_day\":[{\"from\":\"08:00:00\",\"to\":\"09:00:00\"}]}", "1"),
				program("by_loop", 0, 0, null, "2"));
		// Inside 08:00 to 09:00 the shared schedule joins the loop, making it 10 s plus 20 s; 5000
		// ms into it the shared one plays, and at 15000 ms the loop's own schedule plays.
		long inside = monday(8, 30) / 30000 * 30000;
		assertEquals(0, p.getCurrentSchedule_utc(inside + 5000).getIndex());
		assertEquals(1, p.getCurrentSchedule_utc(inside + 15000).getIndex());
		// Outside the window the loop is the 20 s schedule alone, so its start is a multiple of
		// 20000.
		assertEquals(1, p.getCurrentSchedule_utc(monday(10, 0) / 20000 * 20000 + 5000).getIndex());
	}

	@Test
	public void byTimeWithoutFieldsPlaysBetweenPlayAtAndPlayEnd() throws Exception {
		content("1", 10);
		content("2", 10);
		long at = monday(12, 0);
		// play_at is in milliseconds and duration in seconds, so the window runs from at to at
		// plus 3600000; 1000 ms before it, and 1000 ms after its end, the loop (index 1) plays.
		PlayProgram p = load(program("by_time", at, 3600, null, "1"), program("by_loop", 0, 0, null, "2"));
		assertEquals(1, p.getCurrentSchedule_utc(at - 1000).getIndex());
		assertEquals(0, p.getCurrentSchedule_utc(at + 1000).getIndex());
		assertEquals(1, p.getCurrentSchedule_utc(at + 3601000).getIndex());
	}

	@Test
	public void layoutAtAUtcTimeAndTheSyncOffset() throws Exception {
		content("1", 10);
		content("2", 20);
		PlayProgram p = load(program("by_loop", 0, 0, null, "1", "2"), program("by_time", 0, 0, null, "1", "2"));
		// The two layouts in a row make a 30000 ms loop. At UTC 115000 the position is 115000 mod
		// 30000 = 25000, which falls in the second layout (10000 to 30000), 15000 into it. At
		// 125000 the position is 5000, in the first layout.
		PlaySchedule loop = p.getCurrentSchedule_order(0);
		assertEquals(30000, loop.getDuration_ms());
		assertEquals(1, loop.getLayoutByUTC_ms(115000));
		assertEquals(15000, loop.getTimeSyncOffset_ms(115000));
		assertEquals(0, loop.getLayoutByUTC_ms(125000));
		// The by_time schedule has no loop offset.
		assertEquals(0, p.getCurrentSchedule_order(1).getTimeSyncOffset_ms(115000));
	}

	@Test
	public void vodDurationIsFixedOnTheUntimedLiveItem() throws Exception {
		write("imyad/config/play_content_1.json", "{\"frame\":{\"width\":1920,\"height\":1080,\"fragments\":["
				+ "{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,\"items\":[{\"ctype\":\"live\",\"duration\":0,"
				+ "\"url\":\"rtsp://localhost/vod\"}]}]}}");
		PlayProgram p = load(program("by_loop", 0, 0, null, "1"));
		// A live item with duration 0 takes the length reported for its URL, and a URL that no
		// item uses is refused.
		assertTrue(p.fixVodDuration("rtsp://localhost/vod", 7000));
		assertEquals(7000, p.getCurrentSchedule_order(0).getDuration_ms());
		assertFalse(p.fixVodDuration("rtsp://localhost/other", 7000));
		// a live item in the second area of the second layout is fixed too, and the longer area counts
		content("1", 10);
		write("imyad/config/play_content_2.json", "{\"frame\":{\"width\":1920,\"height\":1080,\"fragments\":["
				+ "{\"x\":0,\"y\":0,\"width\":960,\"height\":1080,\"items\":[{\"ctype\":\"text\",\"duration\":10}]},"
				+ "{\"x\":960,\"y\":0,\"width\":960,\"height\":1080,\"items\":[{\"ctype\":\"live\",\"duration\":0,"
				+ "\"url\":\"rtsp://localhost/vod\"}]}]}}");
		p = load(program("by_loop", 0, 0, null, "1", "2"));
		// The first layout keeps its 10 s. The second takes the longer of its areas, 12 s against
		// 10 s, so the schedule lasts 10000 plus 12000 = 22000 ms.
		assertTrue(p.fixVodDuration("rtsp://localhost/vod", 12000));
		assertEquals(22000, p.getCurrentSchedule_order(0).getDuration_ms());
		assertEquals(10000, p.getCurrentSchedule_order(0).getLayout(0).getDuration_ms());
	}

	@Test
	public void aReloadedScheduleKeepsOnlyItsNewTimeFields() throws Exception {
		content("1", 10);
		PlaySchedule s = new PlaySchedule();
		JSONArray contents = new JSONArray("[{\"content_id\":\"1\",\"content_url\":\"\",\"duration\":0}]");
		assertTrue(s.loadObj(0, 0, contents, root, 0, "by_time", new JSONObject("{\"every_day\":[{\"from\":\"08:00:00\","
				+ "\"to\":\"09:00:00\"},{\"from\":\"10:00:00\",\"to\":\"11:00:00\"}]}")));
		// Both windows apply at first, so 10:30 plays. After loading again with only 08:00 to
		// 09:00, the earlier 10:00 window must be gone.
		assertTrue(s.playNowByTime(0, 10, 30, 0, monday(10, 30)));
		assertTrue(s.loadObj(0, 0, contents, root, 0, "by_time", new JSONObject("{\"every_day\":[{\"from\":\"08:00:00\",\"to\":\"09:00:00\"}]}")));
		assertFalse(s.playNowByTime(0, 10, 30, 0, monday(10, 30)));
	}

	@Test
	public void missingBadOrEmptySchedulesAreRefused() throws Exception {
		content("1", 10);
		// The refusals in order: no schedule file, truncated JSON, an empty play_programs list,
		// and a program whose content 9 has no file.
		assertFalse(new PlayProgram().reload(root));
		write("imyad/config/play_schedule.json", "{\"body\":");
		assertFalse(new PlayProgram().reload(root));
		write("imyad/config/play_schedule.json", "{\"body\":{\"play_programs\":[]}}");
		assertFalse(new PlayProgram().reload(root));
		write("imyad/config/play_schedule.json", "{\"body\":{\"play_programs\":[" + program("by_loop", 0, 0, null, "9") + "]}}");
		assertFalse(new PlayProgram().reload(root));
	}

	@Test
	public void layoutReadsGeometryAndDurationsAndRefusesUnknownItems() throws Exception {
		write("imyad/config/play_content_5.json", "{\"frame\":{\"width\":1280,\"height\":720,\"fragments\":["
				+ "{\"x\":10,\"y\":20,\"width\":300,\"height\":200,\"id\":7,\"items\":[{\"ctype\":\"text\",\"duration\":15},"
				+ "{\"ctype\":\"image\",\"duration\":30}]},"
				+ "{\"x\":310,\"y\":20,\"width\":300,\"height\":200,\"items\":[{\"ctype\":\"pdf\",\"duration\":0}]}]}}");
		PlayLayout l = new PlayLayout();
		// The content id picks play_content_5.json under root.
		l.initByJsonObject(new JSONObject("{\"content_id\":\"5\",\"content_url\":\"\",\"duration\":0}"));
		assertTrue(l.loadObj(root));
		assertEquals(1280, l.getWidth());
		PlayArea a = l.getArea(0);
		assertEquals(10, a.getX());
		assertEquals(200, a.getHeight());
		assertEquals(7, a.getId());
		// The first area sums its items, 15 s plus 30 s. The pdf item with duration 0 in the
		// second area is expected to count as 15 s. The layout takes its longest area.
		assertEquals(45000, a.getDuration_ms());
		assertEquals(15000, l.getArea(1).getDuration_ms());
		assertEquals(45000, l.getDuration_ms());
		// An index past the last area gives null.
		assertNull(l.getArea(2));

		write("imyad/config/play_content_5.json", "{\"frame\":{\"fragments\":[{\"x\":0,\"y\":0,\"width\":9,\"height\":9,"
				+ "\"items\":[{\"ctype\":\"hologram\",\"duration\":5}]}]}}");
		PlayLayout unknown = new PlayLayout();
		unknown.initByJsonObject(new JSONObject("{\"content_id\":\"5\",\"content_url\":\"\",\"duration\":5}"));
		// A single item of an unknown ctype makes the whole layout fail to load.
		assertFalse(unknown.loadObj(root));
	}

	@Test
	public void anUntimedVideoIsProbed() throws Exception {
		write("imyad/config/play_content_6.json", "{\"frame\":{\"width\":1920,\"height\":1080,\"fragments\":["
				+ "{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,\"items\":[{\"ctype\":\"video\",\"duration\":0,"
				+ "\"fingerprint\":\"v\",\"format\":\".mp4\"}]}]}}");
		// Robolectric's retriever reports 12345 ms for the file at
		// imyad/files/<fingerprint><format>, and the layout is expected to take 12000, in whole
		// seconds.
		ShadowMediaMetadataRetriever.addMetadata(root + "/imyad/files/v.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "12345");
		PlayLayout l = new PlayLayout();
		l.initByJsonObject(new JSONObject("{\"content_id\":\"6\",\"content_url\":\"\",\"duration\":0}"));
		assertTrue(l.loadObj(root));
		assertEquals(12000, l.getDuration_ms());
	}

	@Test
	public void aPlainFolderBecomesOneAreaOfItsMedia() throws Exception {
		// Upper-case extensions count as media and the .txt file is left out, so three items
		// remain.
		for (String f : new String[] { "a.jpg", "b.PNG", "c.mp4", "note.txt" })
			write(f, "x");
		ShadowMediaMetadataRetriever.addMetadata(root + "/c.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		PlayLayout l = new PlayLayout();
		assertTrue(l.loadDir(root));
		assertEquals(800, l.getArea(0).getWidth());
		assertEquals(3, l.getArea(0).getAdItem().length);
		// The video's probed 8000 ms plus 20000 ms for the two pictures gives 28000, and a folder
		// with no media is refused.
		assertEquals(28000, l.getDuration_ms());
		assertFalse(new PlayLayout().loadDir(tmp.newFolder("empty").getPath()));
	}

	@Test
	public void itemTypesByNameBothWays() throws Exception {
		String[] names = { "text", "video", "image", "datetime", "web", "flight", "weather", "pdf", "flash", "live",
				"conference", "apk", "devinfo", "elevator", "gmarquee", "station", "offlineweb", "htmlfile", "multitext",
				"marquee" };
		// Type numbers start at 1 and follow the order of names, and dumpName maps them back; 21,
		// one past the last, is unknown.
		for (int type = 1; type <= names.length; type++) {
			AdItem item = new AdItem();
			assertTrue(item.setJson(new JSONObject("{\"ctype\":\"" + names[type - 1] + "\"}")));
			assertEquals(type, item.getType());
			assertEquals(names[type - 1], AdItem.dumpName(type));
		}
		assertFalse(new AdItem().setJson(new JSONObject("{\"ctype\":\"hologram\"}")));
		assertEquals("unknown", AdItem.dumpName(21));
	}

	@Test
	public void itemFilePathsStayInsideTheStorage() {
		// With a fingerprint, the file lies under imyad/files as fingerprint plus format. With an
		// empty fingerprint, the first argument is a path relative to the root. A .. in either
		// one, with either slash, or a null fingerprint and format, gives null instead of a path.
		assertEquals("/r/imyad/files/ab12.mp4", new AdItem("x", "ab12", ".mp4", 2).getFilePath("/r"));
		assertEquals("/r/media/a.jpg", new AdItem("media/a.jpg", "", ".jpg", 3).getFilePath("/r"));
		assertNull(new AdItem("../etc/passwd", "", "", 3).getFilePath("/r"));
		assertNull(new AdItem("x", "..\\up", ".mp4", 2).getFilePath("/r"));
		assertNull(new AdItem("a", null, null, 3).getFilePath("/r"));
	}
}
