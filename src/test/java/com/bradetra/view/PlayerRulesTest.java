/*
 * Checks three AdsPlayer rules under Robolectric: click links that switch the playing layout or
 * area for a set number of seconds, decoding a picture to an asked size, and the byte budget of
 * the static picture cache. The link test writes two content files and a looping schedule into the
 * Host sandbox, starts MainActivity, and reads the visible MyMultiTextView text to learn which
 * item plays. The cache test works on AdsPlayer._cachedImg, a static field, so it clears it before
 * each run and again at the end.
 */
package com.bradetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bradetra.adplayer.Host;
import com.bradetra.adplayer.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/** AdsPlayer's rules: links that switch what plays, picture decoding and the picture cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerRulesTest {

	/**
	 * Builds a 1920x1080 frame with one full-screen fragment, id 1, holding two 30-second text
	 * items whose ids are the layout id followed by 1 or 2, so content("2", ...) gives items 21
	 * and 22, which the area link below names.
	 */
	static String content(String id, String a, String b) {
		return "{\"frame\":{\"width\":1920,\"height\":1080,\"fragments\":[{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,"
				+ "\"id\":1,\"items\":[{\"ctype\":\"text\",\"duration\":30,\"text\":\"" + a + "\",\"id\":" + id + "1},"
				+ "{\"ctype\":\"text\",\"duration\":30,\"text\":\"" + b + "\",\"id\":" + id + "2}]}]}}";
	}

	/**
	 * Returns the text of the first shown MyMultiTextView, or null if none is shown; each layout's
	 * texts start with its id, so the first character tells which layout plays.
	 */
	static String shown() {
		for (MyMultiTextView v : Host.views(MyMultiTextView.class))
			if (v.isShown())
				return v.getText().toString();
		return null;
	}

	/** A by_loop schedule of layouts 1 and 2, that many seconds each. */
	static void twoLayouts(int seconds) throws Exception {
		// The program lasts twice the per-layout time, so with 60 it runs 120 s and contents 1 and
		// 2 each get 60 s of the loop.
		Host.write("imyad/config/play_schedule.json", "{\"body\":{\"play_programs\":[{\"play_at\":0,\"duration\":"
				+ 2 * seconds + ",\"type\":\"by_loop\",\"play_contents\":[{\"content_id\":\"1\",\"content_url\":\"\","
				+ "\"duration\":" + seconds + "},{\"content_id\":\"2\",\"content_url\":\"\",\"duration\":" + seconds + "}]}]}}");
	}

	@Test
	public void layoutAndAreaLinksSwitchUntilTheyExpire() throws Exception {
		Host.clean();
		Host.write("imyad/config/play_content_1.json", content("1", "1a", "1b"));
		Host.write("imyad/config/play_content_2.json", content("2", "2a", "2b"));
		twoLayouts(60);
		// Milliseconds to the next whole minute, e.g. 47700 at 12.3 s past it; with under 15 s
		// left, sleeping past the turn keeps the layout from changing during the asserts, which
		// would make now and other wrong.
		long left = 60000 - System.currentTimeMillis() % 60000; // the schedule turns on each UTC minute
		if (left < 15000)
			Thread.sleep(left + 500);
		ActivityController<MainActivity> player = Host.start(1500);
		AdsPlayer ads = Host.view(AdsPlayer.class);
		// other is whichever of layouts 1 and 2 is not playing now.
		String now = shown().substring(0, 1), other = now.equals("1") ? "2" : "1";

		// With expired 2 the switch holds for two seconds: it shows after 1 s, and 2.5 s later the
		// scheduled layout is back.
		assertTrue(ads.clickCall(null, "{\"type\":\"layout\",\"id\":\"" + other + "\",\"expired\":2}"));
		Host.run(1000);
		assertTrue(shown().startsWith(other));
		Host.run(2500);
		assertTrue(shown().startsWith(now));

		// The area id "1|<layout>2" names fragment 1 and that layout's second item, so its text
		// ending in b plays, e.g. "1b" while layout 1 plays.
		assertTrue(ads.clickCall(null, "{\"type\":\"area\",\"id\":\"1|" + now + "2\",\"expired\":2}"));
		Host.run(500);
		assertEquals(now + "b", shown());

		// clickCall answers false for a layout id not in the schedule, an area id with no item
		// part and a text that is not JSON.
		assertFalse(ads.clickCall(null, "{\"type\":\"layout\",\"id\":\"9\"}"));
		assertFalse(ads.clickCall(null, "{\"type\":\"area\",\"id\":\"1\"}"));
		assertFalse(ads.clickCall(null, "not json"));
		player.pause().stop().destroy();
	}

	@Test
	public void picturesAreSampledAndStretchedToTheMostAsked() throws Exception {
		Host.clean();
		String pic = Host.write("imyad/files/p.jpg", Host.example("pic1.jpg")).getPath();
		Bitmap b = AdsPlayer.decodePicture(pic, 200, 100);
		assertEquals(200, b.getWidth());
		assertEquals(100, b.getHeight());
		b = AdsPlayer.decodePicture(pic, 600, 400);
		assertEquals(600, b.getWidth());
		assertEquals(400, b.getHeight());
		// Asks of 200x100 and 600x400 come back at exactly that size, while 1280x720 comes back
		// 640 wide and 0x0 comes back 360 high; a file that does not exist gives null.
		assertEquals(640, AdsPlayer.decodePicture(pic, 1280, 720).getWidth());
		assertEquals(360, AdsPlayer.decodePicture(pic, 0, 0).getHeight());
		assertNull(AdsPlayer.decodePicture(new File(Host.ROOT, "imyad/files/none.jpg").getPath(), 200, 100));
	}

	@Test
	public void pictureCacheBudgetIsHalfTheLargerHeapProperty() {
		// 2048 x 2048 pixels at 4 bytes each is 16,777,216 bytes, 16 MB per picture.
		Bitmap b = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888); // 16 MB
		AdsPlayer._cachedImg = null;
		int cached = 0;
		for (int i = 0; i < 6; i++)
			cached += AdsPlayer.cacheOnePicture("p" + i, b) ? 1 : 0;
		// Four 16 MB pictures fit and the fifth and sixth are refused, a 64 MB budget.
		assertEquals(4, cached); // 64 MB without the heap properties

		// The larger of the two properties is 192 MB; half of it is 96 MB, room for six 16 MB
		// pictures out of eight.
		ShadowSystemProperties.override("dalvik.vm.heapsize", "192m");
		ShadowSystemProperties.override("dalvik.vm.heapgrowthlimit", "96m");
		AdsPlayer._cachedImg = null;
		cached = 0;
		for (int i = 0; i < 8; i++)
			cached += AdsPlayer.cacheOnePicture("p" + i, b) ? 1 : 0;
		assertEquals(6, cached); // 96 MB
		// Cleared again so no later test starts with these entries in the static cache.
		AdsPlayer._cachedImg = null;
	}
}
