/*
 * Checks PositionManager, a singleton, against Robolectric's shadow LocationManager. With GPS off,
 * the user position comes from the address saved in the default shared preferences. With GPS on,
 * it comes from the last known fix or the latest simulated fix, and distances are measured from
 * whichever source is active. Switching GPS also notifies status listeners, forwards fixes to
 * registered handlers as Location messages, and adds or removes location update listeners. Each
 * test calls init on the shared instance before using it.
 */
package it.matrix.comunediroma.geolocalization;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import it.matrix.comunediroma.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final PositionManager positions = PositionManager.getInstance();

	@Test
	public void savedAddressWithGpsOffAndTheLatestFixWithGpsOn() {
		// Coordinates are stored as strings. commit writes synchronously, so init below already
		// sees the saved address with the gps flag off.
		Utils.getDefaultSharedPreferences(context).edit().putString("latitude", "41.9")
				.putString("longitude", "12.5").putString("indirizzo", "Piazza Venezia").putBoolean("gps", false).commit();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is set before GPS is turned on, so enabling GPS can return it at
		// once without waiting for an update.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(41.85, 12.45));
		positions.init(context);

		assertLocation(41.9, 12.5, positions.getUserLocation(context));
		float[] expected = new float[1];
		// The expected value comes from Android's own distance formula, and the one-metre
		// tolerance absorbs float rounding.
		Location.distanceBetween(41.9, 12.5, 41.85, 12.45, expected);
		assertEquals(expected[0], positions.getDistanceFromUserPosition(41.85, 12.45), 1f);

		positions.setGpsPositionEnabled(context, true);
		assertLocation(41.85, 12.45, positions.getUserLocation(context));
		// With GPS on, the user is at the fix itself, so the distance to that same point is zero.
		assertEquals(0f, positions.getDistanceFromUserPosition(41.85, 12.45), 0.01f);

		shadowOf(locationManager).simulateLocation(fix(41.8, 12.4));
		// Idling delivers the simulated fix, which is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertLocation(41.8, 12.4, positions.getUserLocation(context));

		positions.setGpsPositionEnabled(context, false);
		// Turning GPS off goes back to the saved address, even though a newer fix has arrived.
		assertLocation(41.9, 12.5, positions.getUserLocation(context));
	}

	@Test
	public void noSavedAddressWithGpsOffGivesNoPositionAndNoDistance() {
		positions.init(context);
		positions.setGpsPositionEnabled(context, false);
		// With no favourite and GPS off there is no source at all, so both calls give null rather
		// than a zero position or a zero distance.
		positions.setUserFavouritePosition((Location) null);

		assertNull(positions.getUserLocation(context));
		assertNull(positions.getDistanceFromUserPosition(41.9, 12.5));
	}

	@Test
	public void aFixReachesHandlersInDegreesAndStatusListenersSeeTheNewMode() {
		positions.init(context);
		List<Boolean> modes = new ArrayList<Boolean>();
		// The listener reads the mode when it is notified, so the list records the mode after each
		// switch, in order.
		PositionManager.GpsEnablingStatusListener listener = () -> modes.add(positions.isGpsPositionEnabled());
		positions.addGpsStatusListeners(listener);
		List<Location> fixes = new ArrayList<Location>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				fixes.add((Location) msg.obj);
			}
		};
		positions.addHandler(handler);
		try {
			positions.setGpsPositionEnabled(context, true);
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locationManager).simulateLocation(fix(41.8, 12.4));
			shadowOf(Looper.getMainLooper()).idle();
			positions.setGpsPositionEnabled(context, false);
		} finally {
			positions.removeHandler(handler);
			positions.removeGpsStatusListeners(listener);
		}
		assertEquals(Arrays.asList(true, false), modes);
		// The handler message's obj carries the fix, so its first entry holds the simulated
		// coordinates in degrees.
		assertLocation(41.8, 12.4, fixes.get(0));
	}

	@Test
	public void gpsOffUnregistersAlsoTheListenerWaitingForTheBestProvider() {
		positions.init(context);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Counts the listeners already present, so the checks measure only what the toggle adds
		// and removes.
		int listeners = shadowOf(locationManager).getLocationUpdateListeners().size();

		positions.setGpsPositionEnabled(context, true);
		// the updates of an enabled provider, and the watch on the best one, disabled
		assertEquals(listeners + 2, shadowOf(locationManager).getLocationUpdateListeners().size());
		positions.setGpsPositionEnabled(context, false);
		assertEquals(listeners, shadowOf(locationManager).getLocationUpdateListeners().size());
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void assertLocation(double latitude, double longitude, Location location) {
		assertEquals(latitude, location.getLatitude(), 1e-9);
		assertEquals(longitude, location.getLongitude(), 1e-9);
	}
}
