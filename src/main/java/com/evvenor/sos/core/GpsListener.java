/*
 * Receives either a location fix or the reason none was obtained.
 */
package com.evvenor.sos.core;

import android.location.Location;

public interface GpsListener {

	void onGpsLocationSuccess(Location location);

	void onGpsFailed(Exception e);
}
