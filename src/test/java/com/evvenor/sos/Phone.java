/*
 * Puts the emulated phone into the state that the SOS tests need. installPlayServices registers a
 * package with the Google Play services name in Robolectric's package manager, and fixAt turns on
 * the GPS provider and reports one location stamped with the current time.
 */
package com.evvenor.sos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

/**
 * The test host's part: the phone's state that the app reads (Play services installed, a GPS fix).
 */
public final class Phone {

	private Phone() {
	}

	public static void installPlayServices(Context context) {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(context.getPackageManager()).installPackage(playServices);
	}

	public static void fixAt(Context context, double latitude, double longitude) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
	}
}
