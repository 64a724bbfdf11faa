package stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host setting for Robolectric, which refuses the GpsStatus calls on Android 11 and later whatever
 * the app targets: on a device they are refused only to apps that target Android 11 or later, and
 * this one targets 25. The host has no satellites, so the listener hears nothing.
 */
@Implements(value = LocationManager.class, isInAndroidSdk = false)
public class ShadowGpsStatusTarget extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30)
			return super.addGpsStatusListener(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30)
			super.removeGpsStatusListener(listener);
	}
}
