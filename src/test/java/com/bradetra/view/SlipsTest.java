/*
 * Runs player features end to end under Robolectric, each through the caller that uses it: an
 * urgent text pushed over the shadowed network, a GPS fix forwarded to the server, the live-check
 * broadcast and MyImageSurface drawing a picture onto its surface. Host prepares the sandbox and
 * starts MainActivity, while ShadowWsNet both injects pushed notifications and records the lines
 * the app sends. Each test that starts the activity ends it with pause, stop and destroy.
 */
package com.bradetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.bradetra.adplayer.Host;
import com.bradetra.adplayer.MainActivity;
import com.bradetra.adplayer.NetServiceTest;
import com.bradetra.net.ShadowWsNet;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Slips in the first commit's code, each run through its caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipsTest {

	@Test
	public void pushedUrgentTextShowsWhereHowBigAndInTheColourAsked() throws Exception {
		Host.clean();
		ActivityController<MainActivity> player = Host.start(500);
		// Asks for the text at x 40, y 60, size 30, once, in pure red.
		ShadowWsNet.push(MainActivity.NOTIFY_URGENT_TEXT,
				"{\"info\":\"URGENT URGENT\",\"x\":40,\"y\":60,\"z\":0,\"count\":1,\"size\":30,\"color\":\"#FF0000\"}");
		Host.run(2500);
		MyUrgentTextView urgent = Host.view(MyUrgentTextView.class);
		// The urgent text has its own window, so its place and height are read from that window's
		// layout params; a 30 px text needs a window taller than 30 px, and 45 bounds the padding.
		WindowManager.LayoutParams lp = urgent.getViewRootImpl().mWindowAttributes;
		assertEquals(40, lp.x);
		assertEquals(60, lp.y);
		assertTrue(lp.height > 30 && lp.height < 45);
		Bitmap screen = Host.screenshot(player.get().getWindow().getDecorView());
		int redInside = 0, redOutside = 0;
		// Scans every screenshot pixel for strong red (red over 200, green under 80); each one
		// must lie at or right of x 40 within the window's rows from y 60, and more than 20 of
		// them must be there, so the text was drawn only where asked.
		for (int y = 0; y < screen.getHeight(); y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if (Color.red(screen.getPixel(x, y)) > 200 && Color.green(screen.getPixel(x, y)) < 80) {
					if (y >= 60 && y < 60 + lp.height && x >= 40) redInside++;
					else redOutside++;
				}
		assertTrue(redInside > 20);
		assertEquals(0, redOutside);
		player.pause().stop().destroy();
	}

	@Test
	public void gpsFixReachesTheServiceWithLatitudeFirst() throws Exception {
		Host.clean();
		NetServiceTest.busSchedule();
		Application app = RuntimeEnvironment.getApplication();
		// The location permission and the enabled GPS provider are what let the activity receive
		// the simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> player = Host.start(500);
		// Lines already sent before the fix are skipped by taking only those after this mark.
		int mark = ShadowWsNet.sentLines().size();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.25);
		fix.setAltitude(12.5);
		Locale locale = Locale.getDefault();
		// German writes decimals with a comma; the old locale comes back in finally so later tests
		// keep it even if the run throws.
		Locale.setDefault(Locale.GERMANY);
		try {
			shadowOf(lm).simulateLocation(fix);
			Host.run(300);
		} finally {
			Locale.setDefault(locale);
		}
		// The expected message carries latitude and longitude with eight decimals and altitude
		// with two, in that order.
		String sent = ShadowWsNet.sentLines().subList(mark, ShadowWsNet.sentLines().size()).toString();
		// with a dot as decimal separator even where the locale writes a comma
		assertTrue(sent, sent.contains("notify code=-1023 msg=|22.50000000|114.25000000|12.50|0|"));
		player.pause().stop().destroy();
	}

	@Test
	public void liveCheckBroadcastStartsThePlayer() {
		Application app = RuntimeEnvironment.getApplication();
		// Idling the main looper lets the receiver handle the broadcast; the activity it starts
		// must be MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
		// an activity from outside one.
		app.sendBroadcast(new Intent("com.bradetra.adplayer.live"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void imageSurfacePlaysAnImageOntoItsSurface() throws Exception {
		Host.clean();
		File pic = Host.write("imyad/files/pic.png", Host.example("pic2.png"));
		// This bitmap backs the holder below: each lockCanvas returns a canvas on it, so whatever
		// the view draws lands in its pixels.
		final Bitmap surface = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		MyImageSurface view = new MyImageSurface(RuntimeEnvironment.getApplication());
		// The view's SurfaceHolder callback is called directly with an anonymous holder, so no
		// real surface is needed.
		view.mSHCallback.surfaceCreated(new SurfaceHolder() {
			public Canvas lockCanvas(Rect dirty) { return new Canvas(surface); }
			public Rect getSurfaceFrame() { return new Rect(0, 0, 64, 36); }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(surface); }
			public Surface getSurface() { return null; }
		});
		view.play(pic.getPath(), null, null);
		// Polls at most 50 times, 50 ms apart, about 2.5 s in all, idling the main looper so
		// posted work runs, until the centre pixel is no longer fully transparent; alpha 255 then
		// shows an opaque picture was drawn.
		for (int i = 0; i < 50 && surface.getPixel(32, 18) == 0; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(255, Color.alpha(surface.getPixel(32, 18)));
		// a picture with a hundred times the pixels of the view is sampled to a tenth of each side
		view.layout(0, 0, 64, 36);
		Message loaded = new Message();
		// onLoading puts the decoded bitmap in the message's obj; after laying the view out at
		// 64x36 it must still be at least 64 wide, so sampling never goes below the view's width.
		view.onLoading(loaded);
		assertTrue(((Bitmap) loaded.obj).getWidth() >= 64);
	}
}
