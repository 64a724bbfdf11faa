/*
 * Launches MainActivity under Robolectric from storage prepared before each test: a config.dat
 * that names the device lobby-1 and a schedule with one text item. The tests then drive it with a
 * key press, a handler message and system broadcasts. Results are read from views found through
 * Host.view() and Host.views(), and from the lines recorded in ShadowWsNet, counted from a mark
 * taken just before the step under test. NetServiceTest reuses shownText(), sentSince() and TEXT.
 */
package com.bradetra.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetra.net.ShadowWsNet;
import com.bradetra.view.AdsFrameGroup;
import com.bradetra.view.MyDeviceView;
import com.bradetra.view.MyMultiTextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The player's start and the messages MainActivity handles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private ActivityController<MainActivity> player;

	/**
	 * A text item whose %s is the text shown; the tests here fill it with String.format, while
	 * NetServiceTest uses replace.
	 */
	static final String TEXT = "{\"ctype\":\"text\",\"duration\":30,\"text\":\"%s\",\"color\":\"#FFFFFF\",\"id\":1}";

	@Before
	public void content() throws Exception {
		Host.clean();
		Host.write("imyad/config/config.dat", "{\"name\":\"lobby-1\",\"group\":\"hall\",\"memo\":\"m\"}");
		Host.schedule("", String.format(TEXT, "first"));
	}

	@After
	public void close() {
		if (player != null && MainActivity.mainActivity() != null)
			player.pause().stop().destroy();
	}

	static String shownText() {
		// Used after a reload to tell which schedule's text is on screen.
		return Host.view(MyMultiTextView.class).getText().toString();
	}

	static List<String> sentSince(int mark) {
		// mark must not exceed the number of lines recorded; the result holds the lines recorded
		// after that count was taken.
		List<String> all = ShadowWsNet.sentLines();
		return all.subList(mark, all.size());
	}

	@Test
	public void launchPlaysTheScheduleAndStartsTheService() throws Exception {
		int mark = ShadowWsNet.sentLines().size();
		player = Host.start(2000);
		MyMultiTextView text = Host.view(MyMultiTextView.class);
		assertEquals("first", text.getText().toString());
		assertEquals(3, text.getStatus());
		String sent = String.join("\n", sentSince(mark));
		// The start line carries the default server and the name read from config.dat.
		assertTrue(sent, sent.contains("start server=" + MainActivity.DEFALT_SERVER + " name=lobby-1"));
		assertTrue(sent, sent.contains("\"cmd\":\"playlist_ver\",\"id\":\"t\""));
	}

	@Test
	public void menuKeyOpensTheDevicePanelWithTheServiceFacts() throws Exception {
		player = Host.start(1000);
		player.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Host.run(500);
		MyDeviceView panel = Host.view(MyDeviceView.class);
		assertTrue(panel.isShowed());
		List<EditText> rows = Host.views(EditText.class);
		// Rows are picked by their position in the list of EditTexts that Host.views() returns, so
		// adding or moving a row of the panel shifts these indexes.
		assertEquals(MainActivity.DEFALT_SERVER, rows.get(1).getText().toString());
		assertEquals("终端名称:lobby-1", rows.get(2).getText().toString());
		assertTrue(rows.get(7).getText().toString().startsWith("MAC:"));
		assertTrue(rows.get(11).getText().toString(), rows.get(11).getText().toString().contains("-3.42-241 "));
		assertTrue(rows.get(14).getText().toString().startsWith("当前时间:20"));
	}

	@Test
	public void newServerUrlIsSavedAndRestartsTheService() throws Exception {
		player = Host.start(1000);
		int mark = ShadowWsNet.sentLines().size();
		// Message 21 carrying a URL string is expected to store the URL under PREF_KEY_SERVER_URL
		// and restart the service with it.
		player.get().getMainHandler().obtainMessage(21, "http://localhost:8081/").sendToTarget();
		Host.run(300);
		assertEquals("http://localhost:8081/", PreferenceManager.getDefaultSharedPreferences(player.get())
				.getString(MainActivity.PREF_KEY_SERVER_URL, ""));
		List<String> sent = sentSince(mark);
		// The line right after the exact line stop must be the new start, so the restart is
		// checked in order and not only by presence.
		assertTrue(sent.toString(), sent.indexOf("stop") >= 0
				&& sent.get(sent.indexOf("stop") + 1).startsWith("start server=http://localhost:8081/"));
	}

	@Test
	public void storageEventReloadsChangedContent() throws Exception {
		player = Host.start(1500);
		Host.schedule("", String.format(TEXT, "second"));
		// Robolectric registers the manifest's filter without its file data scheme
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		// Two seconds give the reload time to replace first with second on screen.
		Host.run(2000);
		assertEquals("second", shownText());
	}

	@Test
	public void shutdownLogsPowerOffAndExitsTheGroup() throws Exception {
		player = Host.start(1000);
		int mark = ShadowWsNet.sentLines().size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		Host.run(300);
		// The power-off log must be the first line sent after the broadcast, and the frame group
		// must be gone once it is handled.
		assertTrue(sentSince(mark).toString(), sentSince(mark).get(0).startsWith("log topic=1 type=power_off"));
		assertNull(AdsFrameGroup.main());
	}

	@Test
	public void withoutStorageTheFatalMessageShows() throws Exception {
		File away = new File("/mnt/sdcard.away");
		// Moving the storage root away makes storage missing at start. The assert stops the test
		// if the move fails, and the finally block moves it back so later tests find their
		// storage.
		assertTrue(Host.ROOT.renameTo(away));
		try {
			player = Host.start(500);
			boolean shown = false;
			for (TextView v : Host.views(TextView.class))
				shown |= "请插入SD卡或U盘".equals(v.getText().toString());
			assertTrue(shown);
		} finally {
			away.renameTo(Host.ROOT);
		}
	}
}
