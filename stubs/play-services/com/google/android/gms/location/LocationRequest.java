/*
 * Stand-in for Google Play services' LocationRequest, which no registry serves: only the members
 * the app calls. LocationClient reads the interval from it.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Defaults to 0, whereas Play services' create() starts at one hour.
	 */
	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/** The platform's providers take no fastest interval. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	/** The stand-in always asks both GPS and the network. */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
