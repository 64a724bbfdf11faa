/*
 * Opens MySetting beside a running player and checks three things: that the preference screen
 * shows the device's values, that changed preferences reach MainActivity, and how the password
 * prompt behaves. Both activities share the default SharedPreferences and the static flag
 * MainActivity._show_notify_msg. For that reason the test sets the flag back to false before it
 * ends, and it destroys the settings screen before the player.
 */
package com.bradetra.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bradetra.net.ShadowWsNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
		// Summaries show the current values: the default server, and the name taken from
		// config.dat.
		assertEquals(MainActivity.DEFALT_SERVER, server.getSummary());
		assertEquals("lobby-1", s.findPreference("my_name").getSummary());
		assertEquals("中文", ((ListPreference) s.findPreference("my_language")).getEntry());
		CheckBoxPreference notify = (CheckBoxPreference) s.findPreference(MainActivity.PREF_SHOW_NOTIFY_MSG);
		notify.setChecked(true);
		// Checking the box is expected to set the player's static flag at once, without running
		// the looper.
		assertTrue(MainActivity._show_notify_msg);

		int mark = ShadowWsNet.sentLines().size();
		server.setText("http://localhost:9090/");
		assertEquals("http://localhost:9090/", server.getSummary());
		// The summary follows the new text at once; 300 ms of running gives the player time to
		// restart its service with the new server.
		Host.run(300);
		assertTrue(ShadowWsNet.sentLines().subList(mark, ShadowWsNet.sentLines().size()).toString()
				.contains("start server=http://localhost:9090/"));
		notify.setChecked(false);

		// the password is a setting, and once it is confirmed it is not asked again
		PreferenceManager.getDefaultSharedPreferences(s).edit().putString(MainActivity.PREF_KEY_PASSWORD, "4321").commit();
		assertFalse(s.isConfirmed());
		// The most recent dialog is taken as the password prompt; entering the stored password and
		// pressing the positive button must leave the screen open.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("4321");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertFalse(s.isFinishing());
		assertTrue(s.isConfirmed());
		// Once the password is confirmed, no further dialog is opened.
		assertSame(ask, ShadowAlertDialog.getLatestDialog());
		settings.pause().stop().destroy();
		player.pause().stop().destroy();
	}
}
