/*
 * Keeps the app-wide notion of the user's position, which is either a favourite position or the
 * latest fix from the device's location providers, chosen by the GPS-enabled flag. The single
 * instance from getInstance needs init before use: init stores the Context that monitoring needs,
 * restores the saved position and GPS flag from shared preferences, and seeds the fix from the
 * last known location. While updates arrive, each fix is copied into a lock-guarded field and
 * posted as GPS_FIX_MESSAGE to every registered Handler. Flag and favourite changes call the
 * status listeners.
 */
package it.matrix.comunediroma.geolocalization;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;

import it.matrix.comunediroma.utility.Logger;
import it.matrix.comunediroma.utility.SettingsConstants;
import it.matrix.comunediroma.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class PositionManager {

	/**
	 * Called after the GPS flag flips and also after every favourite-position change, so
	 * implementations should re-read the state rather than assume which change happened.
	 */
	public interface GpsEnablingStatusListener {
		public void onGpsEnableStatusChange();
	}

	private Location userFavouritePosition;
	private Location userGPSLocation;

	private LastLocationFinder lastLocationFinder;
	private Context ctx;

	private LocationListener locationListener;

	private LocationListener bestProviderListener;

	private Boolean listening = false;

	private String LOG_TAG = getClass().getSimpleName();

	/**
	 * Passed to getLastBestLocation at init together with a cut-off of now minus MAX_TIME, which
	 * is 1000*60*15 = 900000 ms.
	 */
	private static int MAX_DISTANCE = 100; // Metri
	private static long MAX_TIME = 1000 * 60 * 15; // 15 minutes

	/**
	 * Minimum interval of 10000 ms between updates requested from the chosen provider.
	 * GPS_FIX_MESSAGE is the what code of every position message sent to handlers.
	 */
	private static int GPS_POLLING_TIME = 1000 * 10;
	public static int GPS_FIX_MESSAGE = 1;

	/**
	 * Serves only as a lock. Both accessors copy the Location under it, so no caller ever holds
	 * the stored instance.
	 */
	private Integer userGPSLocationMonitor = new Integer(0);

	/**
	 * Created eagerly at class load. The private constructor leaves every field at its default
	 * until init runs.
	 */
	private static PositionManager instance = new PositionManager();

	private List<Handler> handlerList = new ArrayList<Handler>(2);

	List<GpsEnablingStatusListener> gpsStatusListeners = new ArrayList<PositionManager.GpsEnablingStatusListener>(
			2);

	private boolean gpsPositionEnabled = false;

	private static Location defaultLocation;

	private static boolean showDefaultLocationMessage;

	static {
		defaultLocation = new Location(Utils.ROMA_CAPITALE_PROVIDER);
		defaultLocation.setLatitude(41.901701);
		defaultLocation.setLongitude(12.460770);
		showDefaultLocationMessage = true;
	}

	private PositionManager() {

	}

	public void init(Context ctx) {
		this.ctx = ctx;
		this.lastLocationFinder = new LastLocationFinder(ctx);
		// retrieving the last saved location
		SharedPreferences sharedPreferences = Utils
				.getDefaultSharedPreferences(ctx);
		// Both strings must be non-empty for a favourite to be restored; otherwise
		// userFavouritePosition keeps its earlier value. A saved value that is not numeric makes
		// Double.parseDouble throw out of init.
		String latitude = sharedPreferences.getString(SettingsConstants.SETTINGS_KEY_LATITUDE, "");
		String longitude = sharedPreferences
				.getString(SettingsConstants.SETTINGS_KEY_LONGITUDE, "");
		if (!Utils.isEmptyString(latitude) && !Utils.isEmptyString(longitude)) {
			double lat = Double.parseDouble(latitude);
			double lon = Double.parseDouble(longitude);
			userFavouritePosition = new Location(Utils.ROMA_CAPITALE_PROVIDER);
			userFavouritePosition.setLatitude(lat);
			userFavouritePosition.setLongitude(lon);
		}
		
		boolean gpsPositionEnabled = sharedPreferences.getBoolean(SettingsConstants.SETTINGS_KEY_GPS, false);
		// ctx must already be set here, because enabling starts monitoring through it. On a first
		// init the field is still false, so a saved true starts monitoring and fires the status
		// listeners.
		setGpsPositionEnabled(ctx, gpsPositionEnabled);

		// Runs whatever the flag is, so the seeded fix and the changed-location listener exist
		// even in favourite mode.
		initUserPosition(ctx);
	}

	private void setUserGPSPosition(Location position) {
		synchronized (userGPSLocationMonitor) {
			if (position == null)
				this.userGPSLocation = null;
			else
				this.userGPSLocation = new Location(position);
		}
	}

	private Location getUserGPSPosition() {
		return getUserGPSPosition(false);
	}

	/**
	 * With convertCoordinate true, the returned copy has its latitude and longitude divided by
	 * Utils.MICRO_DEGREES_FACTOR; the stored fix is untouched. Returns null while no fix is known.
	 */
	private Location getUserGPSPosition(boolean convertCoordinate) {
		Location result = null;
		synchronized (userGPSLocationMonitor) {
			if (userGPSLocation != null) {
				Location location = new Location(userGPSLocation);
				if (convertCoordinate) {
					location.setLatitude(location.getLatitude() / Utils.MICRO_DEGREES_FACTOR);
					location.setLongitude(location.getLongitude() / Utils.MICRO_DEGREES_FACTOR);
				}
				result = location;
			}
		}
		return result;
	}

	static public PositionManager getInstance() {
		return instance;
	}

	/**
	 * Status listeners are called even though the GPS flag did not change. Handlers get no
	 * message, and the argument is stored as given, null included.
	 */
	public void setUserFavouritePosition(Location favouritePosition) {
		this.userFavouritePosition = favouritePosition;
		notifyGpsStatusListeners();
	}

	public void setUserFavouritePosition(GeoPoint favouritePosition) {
		setUserFavouritePosition(Utils
				.getLocationFromGeoPoint(favouritePosition));
	}

	public boolean isGpsPositionEnabled() {
		return gpsPositionEnabled;
	}

	public void setGpsPositionEnabled(Context ctx, boolean gpsPositionEnabled) {

		// Disabling stops updates and pushes the favourite position to handlers. Enabling starts
		// updates. Status listeners run after the field is updated, so isGpsPositionEnabled
		// returns the new value inside them.
		if (this.gpsPositionEnabled && !gpsPositionEnabled) {
			stopUserPositionMonitoring();
			notifyLocation(userFavouritePosition, false);
		}

		if (!this.gpsPositionEnabled && gpsPositionEnabled) {
			startUserPositionMonitoring();
		}
		boolean changed = this.gpsPositionEnabled != gpsPositionEnabled;
		this.gpsPositionEnabled = gpsPositionEnabled;
		if (changed)
			notifyGpsStatusListeners();
	}

	public Float getDistanceFromUserPosition(double latitude, double longitude) {
		Location position = new Location(Utils.ROMA_CAPITALE_PROVIDER);
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		return getDistanceFromUserPosition(position);
	}

	/**
	 * The result is in metres, from Location.distanceTo. It is null when the target is null or
	 * when the source for the current mode, GPS fix or favourite, is not yet known.
	 */
	public Float getDistanceFromUserPosition(Location positionToCalculate) {
		Float distance = null;
		if (positionToCalculate != null) {
			if (gpsPositionEnabled) {
				Location ugl = getUserGPSPosition();
				if (ugl != null)
					distance = ugl.distanceTo(positionToCalculate);
			} else {
				if (userFavouritePosition != null)
					distance = userFavouritePosition
							.distanceTo(positionToCalculate);
			}
		}
		return distance;
	}

	public Location getUserLocation(Context ctx) {
		return getUserLocation(ctx, false);
	}

	public Location getUserLocation(Context ctx, boolean convertCoordinate) {
		// In favourite mode the stored object itself is returned and convertCoordinate is ignored.
		// In GPS mode the result is a fresh copy or null.
		return !gpsPositionEnabled ? userFavouritePosition
				: getUserGPSPosition(convertCoordinate);
	}

	private void initUserPosition(Context ctx) {
		

		// Recupero l'ultima localizzazione nota
		Location loc = lastLocationFinder.getLastBestLocation(MAX_DISTANCE,
				System.currentTimeMillis() - MAX_TIME);

		setUserGPSPosition(loc);

		// Fixes delivered through the finder are stored and pushed to handlers just like provider
		// updates, whether or not GPS mode is enabled.
		lastLocationFinder.setChangedLocationListener(new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				setUserGPSPosition(location);
				notifyLocation(location, true);
			}
		});
	}

	/**
	 * A watch registered on a disabled provider does not count as listening on its own.
	 */
	public boolean isListening() {
		return locationListener != null;
	}

	private void stopUserPositionMonitoring() {
		// The watch on a disabled best provider may be registered without any update listener.
		if (locationListener != null || bestProviderListener != null) {
			LocationManager lm = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			detachLocationListener(lm);
		}
	}

	private void startUserPositionMonitoring() {
		LocationManager lm = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Passing true limits the choice to enabled providers. The existing listeners are removed
		// first, so a restart never leaves two registrations behind.
		String bestAvailableProvider = lm.getBestProvider(criteria, true);
		detachLocationListener(lm);
		if (bestAvailableProvider != null) {
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {
					// Restarting picks the next best enabled provider; if none is left, only the
					// watch registered below remains.
					startUserPositionMonitoring();
				}

				@Override
				public void onLocationChanged(Location location) {
					Logger.debug(LOG_TAG,
							"onLocationChanged() -  location = " + location);
					setUserGPSPosition(location);
					notifyLocation(location, true);
				}
			};
			// Request di aggiornamento della posizione ogni 10 secondi
			lm.requestLocationUpdates(bestAvailableProvider, GPS_POLLING_TIME,
					0, locationListener);

		}
		// Passing false also considers disabled providers. When the best overall provider differs
		// from the enabled one, e.g. GPS off while network is on, the watch restarts monitoring as
		// soon as that provider is enabled, so updates move to it.
		String anyProvider = lm.getBestProvider(criteria, false);
		if (anyProvider != null && !anyProvider.equals(bestAvailableProvider)) {
			bestProviderListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {
					// Removes both listeners, this one included, before providers are chosen
					// again.
					detachLocationListener(lm);
					startUserPositionMonitoring();
				}

				@Override
				public void onProviderDisabled(String provider) {

				}

				@Override
				public void onLocationChanged(Location location) {

				}
			};
			lm.requestLocationUpdates(anyProvider, 0, 0, bestProviderListener);
		}
	}

	private void detachLocationListener(LocationManager lm) {
		if (locationListener != null) {
			lm.removeUpdates(locationListener);
			locationListener = null;
		}
		if (bestProviderListener != null) {
			lm.removeUpdates(bestProviderListener);
			bestProviderListener = null;
		}
	}

	private void notifyLocation(Location location, boolean createCopy) {
		if (location != null) {
			// Handlers get their own copy of the fix.
			if (createCopy) {
				// One copy is made per call and the same object goes to every handler. Without a
				// copy, handlers receive the caller's own instance.
				location = new Location(location);
			}
			synchronized (handlerList) {
				// A handler registered twice receives each fix twice.
				for (Handler handler : handlerList) {
					sendLocationToHandler(handler, location);
				}
				Logger.debug(LOG_TAG, "sendLocation() -  Notificati "
						+ handlerList.size() + " handler");
			}
		}
	}

	private void sendLocationToHandler(Handler handler, Location location) {
		Message message = handler.obtainMessage(GPS_FIX_MESSAGE, location);
		handler.sendMessage(message);
	}

	/**
	 * Handlers stay registered. The flag is cleared without calling status listeners, which are
	 * then dropped. A later setGpsPositionEnabled(ctx, true) restarts monitoring with the Context
	 * stored by init.
	 */
	public void close() {
		stopUserPositionMonitoring();
		this.gpsPositionEnabled = false;
		showDefaultLocationMessage = true;
		gpsStatusListeners.clear();
	}

	public static Location getDefaultLocation() {
		return defaultLocation;
	}

	public static boolean isShowDefaultLocationMessage() {
		return showDefaultLocationMessage;
	}

	public static void setShowDefaultLocationMessage(
			boolean showDefaultLocationMessage) {
		PositionManager.showDefaultLocationMessage = showDefaultLocationMessage;
	}

	public void addHandler(Handler handler) {
		synchronized (handlerList) {
			// Duplicates are allowed here, unlike status listeners, and removeHandler drops only
			// the first occurrence.
			handlerList.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		synchronized (handlerList) {
			handlerList.remove(handler);
		}
	}

	public void addGpsStatusListeners(GpsEnablingStatusListener listener) {
		synchronized (gpsStatusListeners) {
			// Duplicates are ignored, so each listener is called once per change.
			if (!gpsStatusListeners.contains(listener))
				gpsStatusListeners.add(listener);
		}

	}

	public void removeGpsStatusListeners(GpsEnablingStatusListener listener) {
		synchronized (gpsStatusListeners) {
			gpsStatusListeners.remove(listener);
		}

	}

	private void notifyGpsStatusListeners() {
		synchronized (gpsStatusListeners) {
			// Callbacks run on the caller's thread while the list lock is held.
			for (GpsEnablingStatusListener listener : gpsStatusListeners) {
				listener.onGpsEnableStatusChange();
			}
		}

	}
}
