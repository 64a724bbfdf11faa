package com.bradetra.adplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the player needs of its host under Robolectric: a media decoder (every media file plays
 * for 60 s), a main looper kept running on both clocks, windows drawn as a display would, and
 * content on the storage root, which on this machine is the code's own fallback /mnt/sdcard.
 */
public class Host {
	public static final File ROOT = new File("/mnt/sdcard");

	/** Every media file plays for 60 s after a prepare of that many milliseconds. */
	public static void media(int prepareMs) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, prepareMs));
	}

	/**
	 * Runs the main looper for that many milliseconds of the test clock, which keeps up with the
	 * real one however slow the machine, drawing the windows as a display would (Robolectric
	 * draws none).
	 */
	public static void run(long ms) throws InterruptedException {
		View decor = MainActivity.mainActivity().getWindow().getDecorView();
		long start = System.currentTimeMillis();
		for (long idled = 0; idled < ms; ) {
			long step = Math.min(Math.max(System.currentTimeMillis() - start - idled, 50), ms - idled);
			ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
			idled += step;
			if (decor.getWidth() > 0)
				screenshot(decor);
			Thread.sleep(50);
		}
	}

	/** The activity's window with every overlay window at its place, as drawn now. */
	public static Bitmap screenshot(View decor) {
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Rect screen = new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), r = new Rect();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) continue;
			// the window's own attributes: a view may set other layout params on itself
			WindowManager.LayoutParams lp = v.getViewRootImpl().mWindowAttributes;
			Gravity.apply(lp.gravity == 0 ? Gravity.LEFT | Gravity.TOP : lp.gravity, v.getWidth(), v.getHeight(),
					screen, v == decor ? 0 : lp.x, v == decor ? 0 : lp.y, r);
			canvas.save();
			canvas.translate(r.left, r.top);
			canvas.clipRect(0, 0, v.getWidth(), v.getHeight());
			v.draw(canvas);
			canvas.restore();
		}
		return bmp;
	}

	public static void save(Bitmap bmp, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts the player with a decoder and runs it for that many milliseconds. */
	public static ActivityController<MainActivity> start(long ms) throws Exception {
		return start(ms, 0);
	}

	public static ActivityController<MainActivity> start(long ms, int prepareMs) throws Exception {
		media(prepareMs);
		ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class).setup();
		run(ms);
		return player;
	}

	/** Empties the storage's imyad folder. */
	public static void clean() throws Exception {
		ROOT.mkdirs();
		File imyad = new File(ROOT, "imyad");
		if (imyad.exists())
			try (Stream<java.nio.file.Path> s = Files.walk(imyad.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	public static File write(String path, String text) throws Exception {
		return write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static File write(String path, byte[] data) throws Exception {
		File f = new File(ROOT, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** The bytes of a file of the README's example content. */
	public static byte[] example(String name) throws Exception {
		return Files.readAllBytes(new File("example/imyad/files", name).toPath());
	}

	/**
	 * A schedule of one 1920x1080 layout whose areas, side by side, hold one of these items each;
	 * frame holds extra members of the layout's frame. The tag changes with the content.
	 */
	public static void schedule(String frame, String... items) throws Exception {
		StringBuilder frags = new StringBuilder();
		int w = 1920 / items.length;
		for (int i = 0; i < items.length; i++)
			frags.append(i > 0 ? "," : "").append("{\"x\":" + i * w + ",\"y\":0,\"width\":" + w
					+ ",\"height\":1080,\"id\":" + (i + 1) + ",\"items\":[" + items[i] + "]}");
		write("imyad/config/play_content_1.json", "{\"frame\":{\"width\":1920,\"height\":1080," + frame
				+ "\"background\":\"#000000\",\"fragments\":[" + frags + "]}}");
		write("imyad/config/play_schedule.json", "{\"body\":{\"playlist_id\":\"t\",\"playlist_tag\":\""
				+ (frame + frags).hashCode() + "\","
				+ "\"play_programs\":[{\"play_at\":0,\"duration\":60,\"type\":\"by_loop\",\"play_contents\":"
				+ "[{\"content_id\":\"1\",\"content_url\":\"\",\"duration\":60}]}]}}");
	}

	/** A web server on this machine that answers each path with its text: path, text, path, text... */
	public static HttpServer serve(String... pathsAndTexts) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			byte[] body = pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
			server.createContext(pathsAndTexts[i], ex -> {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
		}
		server.start();
		return server;
	}

	/** Every view of that class in all windows. */
	public static <T> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			collect(v, type, found);
		return found;
	}

	public static <T> T view(Class<T> type) {
		List<T> found = views(type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}
}
