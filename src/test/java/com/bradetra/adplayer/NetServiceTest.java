/*
 * Runs the player under Robolectric and checks its traffic with the network core. Lines the player
 * sends are read back from ShadowWsNet.sentLines(), counted from a mark taken just before the step
 * under test. Server commands are injected with ShadowWsNet.push() and then given time with
 * Host.run() so the activity can handle them. Each test calls Host.clean() first, and tests that
 * launch the player write their own schedule and media before Host.start().
 * MainActivity._only_support_local_update is static and shared with the activity, so close()
 * resets it after each test.
 */
package com.bradetra.adplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.bradetra.net.ShadowWsNet;
import com.bradetra.net.WsNet;
import com.bradetra.view.AdsPlayer;
import com.bradetra.view.MyBusReminderView;
import com.bradetra.view.MyVideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** WsNetImpl between the program and the network core, and server commands pushed by the core. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
	private ActivityController<MainActivity> player;

	/**
	 * An image item whose fingerprint (%s) and numeric id (%d) are filled by String.format; the
	 * tests write the matching file as imyad/files/<fingerprint>.jpg, and the play log names it in
	 * its memo.
	 */
	static final String IMAGE = "{\"ctype\":\"image\",\"duration\":1,\"fingerprint\":\"%s\",\"format\":\".jpg\",\"id\":%d}";

	@Before
	public void content() throws Exception {
		Host.clean();
	}

	@After
	public void close() {
		// The flag is static, so without this reset it would carry into the next test; the
		// activity is torn down only when one is still alive.
		MainActivity._only_support_local_update = false;
		if (player != null && MainActivity.mainActivity() != null)
			player.pause().stop().destroy();
	}

	/** A schedule whose body enables the bus station reminder. */
	public static void busSchedule() throws Exception {
		// The replace below needs the schedule file to hold the exact text "body":{, into which
		// the bus switch is spliced as the body's first member.
		Host.schedule("", PlayerTest.TEXT.replace("%s", "bus"));
		File f = new File(Host.ROOT, "imyad/config/play_schedule.json");
		Host.write("imyad/config/play_schedule.json",
				new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("\"body\":{", "\"body\":{\"bus\":{\"enable\":1},"));
	}

	@Test
	public void playLogsCarryTheItemTypeAndItsFingerprint() throws Exception {
		MainActivity._only_support_local_update = true;
		Host.write("imyad/files/pa.jpg", Host.example("pic1.jpg"));
		Host.write("imyad/files/pb.jpg", Host.example("pic1.jpg"));
		Host.schedule("", String.format(IMAGE, "pa", 1) + "," + String.format(IMAGE, "pb", 2));
		// Counting the lines already recorded lets the checks skip whatever earlier tests or steps
		// sent.
		int mark = ShadowWsNet.sentLines().size();
		player = Host.start(3000);
		String sent = String.join("\n", PlayerTest.sentSince(mark));
		assertTrue(sent, sent.contains("log topic=2 type=image id=pa action=play memo=pa.jpg result=Succeed!"));
		assertTrue(sent, sent.contains("log topic=1 type=image id=pa action=playstop"));
		// With local updates only, the player is expected to send neither a heartbeat nor a send {
		// command.
		assertTrue(sent, !sent.contains("heartbeat") && !sent.contains("send {"));
	}

	@Test
	public void downloadFillsTheBufferOrGivesNull() throws Exception {
		HttpServer server = Host.serve("/data", "{\"body\":{}}");
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// The downloaded data must match the served body byte for byte, and a path the server
			// does not serve gives null instead of an empty buffer.
			assertArrayEquals("{\"body\":{}}".getBytes(), WsNet.downloadFile(base + "/data", 10).get_data());
			assertNull(WsNet.downloadFile(base + "/missing", 10));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pushedContentReadyReloadsTheContent() throws Exception {
		Host.schedule("", PlayerTest.TEXT.replace("%s", "old"));
		player = Host.start(1500);
		Host.schedule("", PlayerTest.TEXT.replace("%s", "new"));
		// The new schedule is already on disk, and the pushed notice with empty data is what must
		// make the player reload it.
		ShadowWsNet.push(MainActivity.NOTIFY_CONTENT_READY, "");
		Host.run(1500);
		assertEquals("new", PlayerTest.shownText());
	}

	@Test
	public void pushedBusReminderPlaysItsVideoOverThePausedAds() throws Exception {
		busSchedule();
		Host.write("imyad/files/bus.mp4", Host.example("movie.mp4"));
		player = Host.start(1000);
		String data = "{\"reminder\":1,\"enter\":2,\"duration\":15,\"station\":\"Central\",\"v_file\":\""
				+ Host.ROOT + "/imyad/files/bus.mp4\"}";
		// The reminder's JSON is sent as GB2312 bytes encoded with Base64, and its v_file is the
		// absolute path of the video written above.
		ShadowWsNet.push(MainActivity.NOTIFY_BUS_REMINDER, Base64.encodeToString(data.getBytes("GB2312"), Base64.DEFAULT));
		Host.run(1000);
		// The video is taken to be the reminder view's first child; while it shows, the ads player
		// is expected in play status 2.
		MyVideoView video = (MyVideoView) ((MyBusReminderView) Host.view(MyBusReminderView.class)).getChildAt(0);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(2, Host.view(AdsPlayer.class).get_play_status());
	}
}
