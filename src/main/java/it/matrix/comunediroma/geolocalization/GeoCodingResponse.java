/*
 * Plain holder filled through its setters; both fields stay null until set, so readers must handle
 * a result carrying only one of them.
 */
package it.matrix.comunediroma.geolocalization;

import android.location.Location;

/**
 * One geocoder match: the formatted address and its coordinates.
 */
public class GeoCodingResponse {

	private String address;
	private Location location;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

}
