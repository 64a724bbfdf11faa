package com.bradetra.adplayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the player as its users do, with Robolectric as its host:
 * mvn -q test -Dtest=Start -Dseconds=20 -Dshot=target/start.png
 * (not a unit test: surefire's name patterns leave it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> player = Host.start(Long.getLong("seconds", 20) * 1000);
		String shot = System.getProperty("shot");
		if (shot != null)
			Host.save(Host.screenshot(player.get().getWindow().getDecorView()), new File(shot));
		player.pause().stop().destroy();
	}
}
