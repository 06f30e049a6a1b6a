/*
 * Picks a location from the providers' last known fixes, preferring accuracy among recent ones,
 * and when the pick misses the caller's age or accuracy limit it starts one fresh request. The
 * fresh fix arrives later on the main looper through singleUpdateListener, which hands it to
 * whatever listener was last set; the returned value never waits for it.
 */
package it.matrix.comunediroma.geolocalization;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import it.matrix.comunediroma.utility.Logger;

/**
 * Finds the best last known fix among the location providers and, when it is too old or too
 * coarse, asks for one fresh update, passed on to the changed location listener.
 */
public class LastLocationFinder {

	private String LOG_TAG = this.getClass().getSimpleName();

	private LocationManager locationManager;

	/**
	 * May be null, and then a fresh update is logged and dropped; set it before
	 * getLastBestLocation to receive the update that call may request.
	 */
	private LocationListener changedLocationListener;

	/**
	 * Receives the single fresh update and forwards it to the listener set at that moment.
	 */
	private LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Logger.verbose(LOG_TAG, "Single update: " + location);
			if (changedLocationListener != null)
				changedLocationListener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	public LastLocationFinder(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the most accurate last known fix newer than minTime (ms since the epoch) or, if
	 * none is, the newest one; null when no provider has a fix. If that fix is older than minTime
	 * or less accurate than minDistance (metres), one fresh update is requested.
	 */
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location bestResult = null;
		// Sentinels: MAX_VALUE accuracy means no recent fix found yet, MIN_VALUE time means no fix
		// at all.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// Example with minTime 1000: fixes (time 900, 5 m) and (time 1200, 30 m) give the
				// second, since only fixes after minTime compete on accuracy.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time <= minTime && bestAccuracy == Float.MAX_VALUE
						&& time > bestTime) {
					// No recent fix so far: keep the newest old one.
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// Example: a recent 30 m fix with minDistance 20 still triggers a request, as does any
		// result not newer than minTime, including null.
		if (bestTime <= minTime || bestAccuracy > minDistance) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String provider = locationManager.getBestProvider(criteria, true);
			// With no enabled provider there is nothing to ask.
			if (provider != null) {
				Logger.verbose(LOG_TAG, "Requesting a single update from " + provider);
				locationManager.requestSingleUpdate(provider, singleUpdateListener,
						Looper.getMainLooper());
			}
		}

		return bestResult;
	}

	public void setChangedLocationListener(LocationListener listener) {
		this.changedLocationListener = listener;
	}

}
