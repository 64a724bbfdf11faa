package com.bradetra.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.bradetra.net.ShadowWsNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from the running player. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsShowThePrefsAndANewServerReachesThePlayer() throws Exception {
		Host.clean();
		Host.write("imyad/config/config.dat", "{\"name\":\"lobby-1\"}");
		ActivityController<MainActivity> player = Host.start(500);
		ActivityController<MySetting> settings = Robolectric.buildActivity(MySetting.class).setup();
		MySetting s = settings.get();
		// the first start fills the defaults and recreates the screen
		EditTextPreference server = (EditTextPreference) s.findPreference(MainActivity.PREF_KEY_SERVER_URL);
		assertEquals(MainActivity.DEFALT_SERVER, server.getSummary());
		assertEquals("lobby-1", s.findPreference("my_name").getSummary());
		assertEquals("中文", ((ListPreference) s.findPreference("my_language")).getEntry());
		CheckBoxPreference notify = (CheckBoxPreference) s.findPreference(MainActivity.PREF_SHOW_NOTIFY_MSG);
		notify.setChecked(true);
		assertTrue(MainActivity._show_notify_msg);

		int mark = ShadowWsNet.sentLines().size();
		server.setText("http://localhost:9090/");
		assertEquals("http://localhost:9090/", server.getSummary());
		Host.run(300);
		assertTrue(ShadowWsNet.sentLines().subList(mark, ShadowWsNet.sentLines().size()).toString()
				.contains("start server=http://localhost:9090/"));
		notify.setChecked(false);
		settings.pause().stop().destroy();
		player.pause().stop().destroy();
	}
}
