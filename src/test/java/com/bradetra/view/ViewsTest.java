/*
 * Tests the VIP welcome, details overlay, apk and conference views and the AdAsyncLoad worker,
 * mostly by pushing a notification or writing a schedule through Host and then starting
 * MainActivity. The player field links the test methods with the shared @After: each test that
 * starts the activity stores its controller there, and close destroys it only if the activity is
 * still alive. @Before cleans the sandbox, so every test starts from empty files.
 */
package com.bradetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;

import com.bradetra.adplayer.Host;
import com.bradetra.adplayer.MainActivity;
import com.bradetra.net.ShadowWsNet;
import com.bradetra.util.MyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The VIP welcome, apk and conference views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	/**
	 * JUnit makes a fresh instance per test, so this stays null in any test that never starts the
	 * player.
	 */
	private ActivityController<MainActivity> player;

	@Before
	public void content() throws Exception {
		Host.clean();
	}

	@After
	public void close() {
		// Tests that destroy the player themselves leave mainActivity() null, so it is not
		// destroyed a second time.
		if (player != null && MainActivity.mainActivity() != null)
			player.pause().stop().destroy();
	}

	@Test
	public void pushedVipWelcomeShowsOnItsBackgroundThenHides() throws Exception {
		player = Host.start(500);
		// Asks for a 400x150 box at 100,50 that shows for 2 seconds with no delay.
		ShadowWsNet.push(MainActivity.NOTIFY_VIP_WELCOME, "{\"x\":100,\"y\":50,\"width\":400,\"height\":150,"
				+ "\"showSeconds\":2,\"textInfo\":\"Welcome Mr. Li\",\"fontSize\":40,\"delayStart\":0,\"color\":\"#FFFFFF\"}");
		Host.run(1000);
		ExtVipWelcomeView vip = Host.view(ExtVipWelcomeView.class);
		assertEquals("Welcome Mr. Li", vip.getText().toString());
		// Pixel 105,55 lies 5 px inside the box's top-left corner, where the welcome background
		// colour is expected.
		assertEquals(0xFF8E1B2C, Host.screenshot(player.get().getWindow().getDecorView()).getPixel(105, 55));
		// After 2.5 s more the 2-second showSeconds has passed, so the view must have left.
		Host.run(2500);
		assertNull(Host.view(ExtVipWelcomeView.class));
	}

	@Test
	public void detailsOverlayLeavesWithThePlayer() throws Exception {
		File pic = Host.write("imyad/files/details.png", Host.example("pic2.png"));
		player = Host.start(500);
		// Shows the picture as the main frame group's details overlay; destroying the player must
		// then remove it as well.
		AdsFrameGroup.main().showDetailsView(pic.getPath(), true);
		Host.run(300);
		assertTrue(Host.view(MyDetailsView.class).isShown());
		player.pause().stop().destroy();
		assertNull(Host.view(MyDetailsView.class));
	}

	@Test
	public void apkItemRunsTheInstallAndRunPathForAMadeApk() throws Exception {
		// Builds a real apk from this manifest with the aapt tool against the framework resources,
		// so the test needs aapt and that resource file on the machine; exit code 0 means the
		// build succeeded.
		File manifest = Host.write("imyad/kiosk/AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
				+ "package=\"com.example.kiosk\" android:versionName=\"1.0\"><application>"
				+ "<activity android:name=\".Main\"/></application></manifest>");
		File apk = new File(Host.ROOT, "imyad/files/kiosk.apk");
		apk.getParentFile().mkdirs();
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		// One scheduled apk item; after 3 s of play its MyApkCall view must be visible with status
		// STATUS_VISIBLE.
		Host.schedule("", "{\"ctype\":\"apk\",\"duration\":30,\"url\":\"imyad/files/kiosk.apk\",\"id\":1}");
		player = Host.start(3000);
		MyApkCall call = Host.view(MyApkCall.class);
		assertEquals(MyViewIntf.STATUS_VISIBLE, call.getStatus());
		assertEquals(View.VISIBLE, call.getVisibility());
		// an apk that declares no activity is installed too
		Host.write("imyad/kiosk/AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
				+ "package=\"com.example.plain\" android:versionName=\"1.0\"><application/></manifest>");
		File plain = new File(Host.ROOT, "imyad/files/plain.apk");
		aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", plain.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		// apk_install_exec returns the installed package name even when the apk declares no
		// activity.
		assertEquals("com.example.plain", MyUtils.apk_install_exec(player.get(), plain.getPath(), false));
	}

	@Test
	public void aLoadAskedWhileAnotherWaitsIsDropped() throws Exception {
		final AtomicInteger loads = new AtomicInteger();
		// The callback counts onLoading calls, which shows how many loads actually ran.
		AdAsyncLoad load = AdAsyncLoad.newAsyncLoad("twice", new AdAsyncLoadCallback() {
			public void onLoading(Message msg) { loads.incrementAndGet(); }
			public void onFinished(Message msg) {}
			public void onAsyncMsg(Message msg) {
				try {
					Thread.sleep(300); // the worker is busy, so both loads wait in its queue
				} catch (InterruptedException e) {
				}
			}
		});
		// The async call sleeps 300 ms on the worker, so both load() calls queue behind it; the
		// second one, asked while the first still waits, is dropped and onLoading runs once, well
		// within the 1 s wait.
		load.callAsync(1);
		load.load();
		load.load();
		Thread.sleep(1000);
		load.destroy();
		assertEquals(1, loads.get());
	}

	@Test
	public void conferenceItemConnectsToItsUrlAndSends() throws Exception {
		// Port 0 takes any free port; the 10 s timeout makes accept fail rather than hang if the
		// view never connects.
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10000);
			Host.schedule("", "{\"ctype\":\"conference\",\"duration\":30,\"url\":\"localhost:" + server.getLocalPort()
					+ "\",\"id\":1}");
			player = Host.start(500);
			try (Socket s = server.accept()) {
				// The first line the conference view sends to its url must be this ANNOUNCE line.
				String first = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				assertEquals("ANNOUNCE live_99 from-android", first);
			}
			Host.run(300);
			// After the handshake and 300 ms more, the conference view must be visible.
			assertEquals(View.VISIBLE, Host.view(MyConferenceView.class).getVisibility());
		}
	}
}
