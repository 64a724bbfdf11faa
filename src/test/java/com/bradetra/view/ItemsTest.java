/*
 * Plays items of each type in the real MainActivity, from schedules and media that each test
 * writes after Host.clean(). It checks the result in the view tree, in Robolectric's shadows or in
 * the drawn pixels. Native graphics mode lets Host.screenshot() of the decor view return real
 * pixels, which count() and near() then read. The pixel checks treat the screen as 960 by 540,
 * with two items side by side in halves and three in columns of 320. swipe() and untilLayout()
 * move the player between items and layouts.
 */
package com.bradetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bradetra.adplayer.Host;
import com.bradetra.adplayer.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each item type plays in a layout that the real player loads from storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
	private ActivityController<MainActivity> player;

	@Before
	public void content() throws Exception {
		Host.clean();
	}

	@After
	public void close() {
		if (player != null && MainActivity.mainActivity() != null)
			player.pause().stop().destroy();
	}

	static String item(String ctype, String more) {
		// more is inserted inside the object, so it must start with a comma or be empty; every
		// item lasts 30 s and has id 1.
		return "{\"ctype\":\"" + ctype + "\",\"duration\":30,\"id\":1" + more + "}";
	}

	Bitmap screen() {
		return Host.screenshot(player.get().getWindow().getDecorView());
	}

	/** How many pixels of that colour the rectangle of the screen holds. */
	static int count(Bitmap screen, int color, int left, int top, int right, int bottom) {
		int n = 0;
		// The bounds are half open, so right and bottom are not counted and the rectangle holds
		// (right - left) * (bottom - top) pixels.
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				n += screen.getPixel(x, y) == color ? 1 : 0;
		return n;
	}

	static boolean near(int a, int b) {
		// Red, green and blue may each differ by at most 23, and alpha is ignored.
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	@Test
	public void imageShowsItsPixelsAfterItsTransition() throws Exception {
		File pic = Host.write("imyad/files/p1.jpg", Host.example("pic1.jpg"));
		Host.schedule("", item("image", ",\"fingerprint\":\"p1\",\"format\":\".jpg\",\"ext_attrs\":{\"show_style\":1}"));
		player = Host.start(4000);
		assertEquals(3, Host.view(MyImageView.class).getStatus());
		Bitmap expected = BitmapFactory.decodeFile(pic.getPath());
		Bitmap screen = screen();
		// A screen x in the 960-wide area maps to the source at x * width / 960, and screen row
		// 270 maps to the source's middle row.
		for (int x : new int[] { 100, 480, 860 })
			assertTrue(near(expected.getPixel(x * expected.getWidth() / 960, expected.getHeight() / 2),
					screen.getPixel(x, 270)));
	}

	@Test
	public void textsShowTheirTextFromTheItemAFileAndAsMarquee() throws Exception {
		Host.write("imyad/files/note.txt", "来自文件");
		Host.schedule("", item("text", ",\"text\":\"hello\",\"color\":\"#FFFFFF\""),
				item("multitext", ",\"fingerprint\":\"note\",\"format\":\".txt\""),
				item("marquee", ",\"text\":\"MARQUEE MARQUEE\",\"color\":\"#FFFF00\",\"background\":\"#0000FF\","
						+ "\"ext_attrs\":{\"font_size\":100,\"pixel_per_s\":400}"));
		player = Host.start(2500);
		List<MyMultiTextView> texts = Host.views(MyMultiTextView.class);
		assertEquals("hello", texts.get(0).getText().toString());
		assertEquals("来自文件", texts.get(1).getText().toString());
		assertEquals(3, Host.view(MyScrollTextView.class).getStatus());
		int most = 0; // the marquee may be between two passes at any one moment
		// Ten screenshots are taken 100 ms apart, since the loop's update runs the player between
		// looks; the highest yellow count in the third column must pass 50.
		for (int i = 0; i < 10; i++, Host.run(100))
			most = Math.max(most, count(screen(), Color.YELLOW, 640, 0, 960, 540));
		assertTrue(most > 50);
	}

	@Test
	public void clockShowsInItsColour() throws Exception {
		Host.schedule("", item("datetime", ",\"color\":\"#00FF00\",\"ext_attrs\":{\"font_size\":80,\"pattern\":\"hh:mm:ss\"}"));
		player = Host.start(1500);
		assertEquals(3, Host.view(MyDateTimeView.class).getStatus());
		// Green pixels anywhere on the screen show the clock was drawn in its colour.
		assertTrue(count(screen(), Color.GREEN, 0, 0, 960, 540) > 50);
	}

	/** A swipe across the layout: to the right plays the next item, to the left the one before. */
	static void swipe(int dx) throws Exception {
		AdsLayout layout = Host.view(AdsLayout.class);
		long t = SystemClock.uptimeMillis();
		// Down at the centre of the 960 by 540 screen, a move by dx 50 ms later, then up at the
		// moved point; the player then runs 1.5 s.
		layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 480, 270, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 480 + dx, 270, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 480 + dx, 270, 0));
		Host.run(1500);
	}

	@Test
	public void slidingBackFromTheFirstItemHidesIt() throws Exception {
		Host.write("imyad/files/p1.jpg", Host.example("pic1.jpg"));
		Host.schedule("", item("text", ",\"text\":\"first\"") + ","
				+ item("image", ",\"fingerprint\":\"p1\",\"format\":\".jpg\"").replace("\"id\":1", "\"id\":2"));
		player = Host.start(1500);
		if (!Host.view(MyMultiTextView.class).isShown())
			swipe(100); // the area plays by the clock, so the first item may not be on yet
		assertTrue(Host.view(MyMultiTextView.class).isShown());
		// Going back from the first of two items is expected to show the image, the last one, and
		// to hide the text.
		swipe(-100);
		assertTrue(Host.view(MyImageView.class).isShown());
		assertFalse(Host.view(MyMultiTextView.class).isShown());
	}

	@Test
	public void videoAndLivePlay() throws Exception {
		Host.write("imyad/files/m.mp4", Host.example("movie.mp4"));
		Host.schedule("", item("video", ",\"fingerprint\":\"m\",\"format\":\".mp4\""),
				item("live", ",\"url\":\"http://localhost:8554/live\""));
		player = Host.start(2000);
		for (MyVideoView v : Host.views(MyVideoView.class)) {
			// Every MyVideoView found must have status 3 and a player whose position is 0 or more.
			assertEquals(3, v.getStatus());
			assertTrue(v.getPlayer().getCurrentPosition() >= 0);
		}
		assertNotNull(Host.view(MyLiveView.class));
	}

	@Test
	public void webPagesLoadIntoTheirViews() throws Exception {
		Host.write("imyad/files/site_web/index.html", "<html><body>offline</body></html>");
		File page = Host.write("imyad/files/page.html", "<html><body>page</body></html>");
		Host.write("imyad/files/intro.swf", "FWS");
		Host.schedule("", item("web", ",\"url\":\"http://localhost:8000/index.html\""),
				item("offlineweb", ",\"fingerprint\":\"site\",\"format\":\".webconf\""),
				item("htmlfile", ",\"fingerprint\":\"page\",\"format\":\".html\""),
				item("flash", ",\"fingerprint\":\"intro\",\"format\":\".swf\""));
		player = Host.start(1500);
		List<MyWebView> webs = Host.views(MyWebView.class);
		assertEquals("http://localhost:8000/index.html", shadowOf(webs.get(0)).getLastLoadedUrl());
		assertEquals("file://" + Host.ROOT + "/imyad/files/site_web/index.html", shadowOf(webs.get(1)).getLastLoadedUrl());
		assertEquals("file://" + page.getPath(), shadowOf(webs.get(2)).getLastLoadedUrl());
		MySwfView swf = Host.view(MySwfView.class);
		// The flash item is loaded as data whose page refers to the path of the .swf file.
		assertTrue(shadowOf(swf).getLastLoadDataWithBaseURL().data.contains(Host.ROOT + "/imyad/files/intro.swf"));
		assertEquals(3, swf.getStatus());
	}

	@Test
	public void weatherAndFlightShowDataFetchedFromThisMachine() throws Exception {
		// Host.serve() takes path and body pairs; the /nocity body has no city.
		HttpServer server = Host.serve("/weather",
				"{\"body\":{\"city\":\"深圳\",\"weather\":\"晴\",\"wind\":\"3级\",\"temperature\":\"25℃\"}}", "/nocity",
				"{\"body\":{\"weather\":\"晴\"}}", "/flight",
				"{\"body\":{\"flight_infos\":[{\"corp\":\"CZ\",\"flight_no\":\"CZ3101\",\"destination\":\"北京\","
						+ "\"boarding_time\":\"04:30\",\"gate\":\"12\",\"flight_status_en\":\"Take Off\",\"weather\":\"晴\"}]}}");
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			Host.schedule("", item("weather", ",\"url\":\"" + base + "/weather\",\"color\":\"#FFFFFF\""),
					item("flight", ",\"url\":\"" + base + "/flight\""), item("weather", ",\"url\":\"" + base + "/nocity\""));
			player = Host.start(2500);
			Bitmap screen = screen();
			// text is drawn only from fetched data
			assertTrue(count(screen, Color.WHITE, 0, 0, 320, 540) > 50);
			// The flight column needs more than 5 pixels of #D17E01.
			assertTrue(count(screen, Color.parseColor("#D17E01"), 320, 0, 640, 540) > 5);
			// without a city the sun icon takes its place
			assertTrue(count(screen, Color.parseColor("#FFD21F"), 640, 0, 960, 540) > 50);
		} finally {
			server.stop(0);
		}
	}

	static byte[] pdf(int... colors) throws Exception {
		// Makes one A4 page per colour, each filled edge to edge with that RGB colour, and saves
		// the document to bytes in memory.
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (int c : colors) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
					s.setNonStrokingColor(new java.awt.Color(c));
					s.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
					s.fill();
				}
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	@Test
	public void pdfShowsItsPagesInTurn() throws Exception {
		Host.write("imyad/files/one.pdf", pdf(0x00FF00));
		Host.write("imyad/files/two.pdf", pdf(0xFF0000, 0x0000FF));
		Host.write("imyad/files/m.mp4", Host.example("movie.mp4"));
		// the video's area starts playing last, so the layout shows after the pages are drawn
		Host.schedule("", "{\"ctype\":\"pdf\",\"duration\":30,\"fingerprint\":\"one\",\"format\":\".pdf\",\"id\":1}",
				"{\"ctype\":\"pdf\",\"duration\":4,\"fingerprint\":\"two\",\"format\":\".pdf\",\"id\":2}",
				item("video", ",\"fingerprint\":\"m\",\"format\":\".mp4\""));
		// one.pdf is a single green page in the first column, and two.pdf, an item of 4 s, has a
		// red page and a blue page in the second.
		player = Host.start(2500, 1500);
		boolean red = false, blue = false;
		// a one-page document stays shown while the other turns
		for (int i = 0; i < 25; i++) {
			// Twenty-five looks 200 ms apart span 5 s. The first column must be green at every
			// look, and the second must show both colours at some look.
			Host.run(200);
			Bitmap screen = screen();
			assertEquals(Color.GREEN, screen.getPixel(160, 270));
			red |= screen.getPixel(480, 270) == Color.RED;
			blue |= screen.getPixel(480, 270) == Color.BLUE;
		}
		assertTrue(red && blue);
	}

	@Test
	public void devinfoAndElevatorShow() throws Exception {
		Host.schedule("", item("devinfo", ""), item("elevator", ""));
		player = Host.start(2000);
		MyDeviceView panel = Host.view(MyDeviceView.class);
		assertTrue(panel.isShowed());
		assertEquals(3, panel.getStatus());
		assertEquals(View.VISIBLE, Host.view(MyFloorView.class).getVisibility());
		Bitmap screen = screen();
		// the floor view's arrow, up or down
		assertTrue(count(screen, 0xFF2EB82E, 480, 0, 960, 540) + count(screen, 0xFFD93030, 480, 0, 960, 540) > 50);
	}

	/** Runs the player until the layout of the text (2) or of the overlay items (1) is on. */
	static void untilLayout(int layout) throws Exception {
		// For 2 the wait lasts while PlayerRulesTest.shown() gives null, and for 1 while it does
		// not; it takes at most 50 rounds of 200 ms, then runs one more second.
		for (int t = 0; t < 50 && (PlayerRulesTest.shown() == null) == (layout == 2); t++)
			Host.run(200);
		Host.run(1000);
	}

	@Test
	public void devinfoAndElevatorWindowsLeaveWithTheirLayout() throws Exception {
		Host.schedule("", item("devinfo", ""), item("elevator", ""));
		// The first layout holds the devinfo and elevator items, and a second layout comes from
		// PlayerRulesTest.content().
		Host.write("imyad/config/play_content_2.json", PlayerRulesTest.content("2", "2a", "2b"));
		PlayerRulesTest.twoLayouts(3);
		player = Host.start(500);
		untilLayout(2);
		untilLayout(1);
		assertTrue(Host.view(MyDeviceView.class).isShowed());
		assertNotNull(Host.view(MyFloorView.class));
		untilLayout(2);
		// Leaving their layout must remove both windows, and coming back to it must show them
		// again.
		assertNull(Host.view(MyDeviceView.class));
		assertNull(Host.view(MyFloorView.class));
		untilLayout(1);
		assertTrue(Host.view(MyDeviceView.class).isShowed());
		assertNotNull(Host.view(MyFloorView.class));
	}

	@Test
	public void layoutBackgroundImageAndAudioPlay() throws Exception {
		Host.write("imyad/files/bg.png", Host.example("pic2.png"));
		Host.write("imyad/files/music.mp3", Host.example("movie.mp4"));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is kept, so the background audio's player can be
		// found among them.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		// The first argument is spliced into the frame object and so ends with a comma; the audio
		// file holds the example movie's bytes.
		Host.schedule("\"background_image\":{\"url\":\"bg\",\"fingerprint\":\"bg\",\"format\":\".png\"},"
				+ "\"background_audio\":{\"url\":\"music\",\"fingerprint\":\"music\",\"format\":\".mp3\"},",
				item("text", ",\"text\":\"over the background\""));
		player = Host.start(1500);
		boolean background = false;
		for (ImageView v : Host.views(ImageView.class))
			background |= v.getBackground() instanceof BitmapDrawable && v.isShown();
		assertTrue(background);
		boolean audio = false;
		// the layout's only media is its audio
		for (MediaPlayer p : players)
			audio |= shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && p.isLooping();
		assertTrue(audio);
	}

	@Test
	public void maskBackgroundShowsInAWindowOfItsOwn() throws Exception {
		Host.write("imyad/files/bg.png", Host.example("pic2.png"));
		Host.schedule("\"background_image\":{\"url\":\"bg\",\"fingerprint\":\"bg\",\"format\":\".png\","
				+ "\"ext_attrs\":{\"effect\":\"m\"}},", item("text", ",\"text\":\"under the mask\""));
		player = Host.start(1500);
		boolean mask = false;
		for (ImageView v : Host.views(ImageView.class))
			mask |= v.getBackground() instanceof BitmapDrawable && v.isShown() && v.getRootView() == v;
		assertTrue(mask);
	}

	@Test
	public void plainFolderPlaysItsPicturesInTurn() throws Exception {
		// Pictures at the storage root with no schedule written make the player play the folder
		// itself.
		Host.write("a.jpg", Host.example("pic1.jpg"));
		Host.write("b.png", Host.example("pic2.png"));
		player = Host.start(1500);
		MyImageView image = Host.view(MyImageView.class);
		String first = image.getUrl();
		Host.run(10000);
		// After 10 s the image view is expected to show the other picture.
		assertNotEquals(first, image.getUrl());
		// The pictures are removed from the storage root after the check.
		new File(Host.ROOT, "a.jpg").delete();
		new File(Host.ROOT, "b.png").delete();
	}
}
