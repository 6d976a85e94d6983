/*
 * Fetches one location fix through the Play services LocationClient and reports it, or a failure,
 * to a GpsListener. The constructor starts a 45-second timer, checks Play services and then
 * connects. onConnected reports the last known location at once or subscribes for updates, and
 * reports the first update that arrives. The success, disconnect and timeout paths end in
 * disconnectLocation, which drops the updates, disconnects and cancels the timer.
 */
package com.evvenor.sos.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.beldara.sos.savior.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class GpsClient implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Request code handed to the resolution activity; the Activity receives it back with its
	 * result.
	 */
	private int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private Context mContext;

	private LocationListener locationListener;

	private GpsListener gpsListener;

	private CountDownTimer countDownTimer;

	public LocationClient mLocationClient;

	private LocationRequest mLocationRequest;

	public GpsClient(Context context, GpsListener listener) {
		this.mContext = context;
		this.gpsListener = listener;
		// The timer starts before the Play services check because a failed check calls stopTimer;
		// a timer started afterwards would report a second failure 45 seconds later.
		startTimer();
		if (servicesConnected()) {
			mLocationRequest = LocationRequest.create();
			// Both intervals are in milliseconds, asking for updates as fast as the provider can
			// give them.
			mLocationRequest.setInterval(5);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setFastestInterval(1);

			mLocationClient = new LocationClient(context, this, this);
			mLocationClient.connect();
		} else {
			disconnectLocation();
		}
	}

	/**
	 * Later callbacks still disconnect but no longer report to anyone.
	 */
	public void removeListener() {
		gpsListener = null;
	}

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Only the first fix is used: disconnecting right after it removes this listener from
			// further updates.
			if (gpsListener != null) {
				gpsListener.onGpsLocationSuccess(location);
			}
			disconnectLocation();
		}
	};

	public void disconnectLocation() {
		if (mLocationClient != null && mLocationListener != null) {
			mLocationClient.removeLocationUpdates(mLocationListener);
			mLocationClient.disconnect();
		} else if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		stopTimer();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Requires mContext to be an Activity whenever a resolution exists; otherwise the
				// cast throws ClassCastException.
				connectionResult.startResolutionForResult((Activity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// A cached last location avoids waiting for a new fix; when there is none, the request
		// built in the constructor is used.
		if (mLocationClient.getLastLocation() != null) {
			if (gpsListener != null) {
				gpsListener.onGpsLocationSuccess(mLocationClient.getLastLocation());
			}
			disconnectLocation();
		} else {
			mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
		}
	}

	@Override
	public void onDisconnected() {
		if (gpsListener != null) {
			gpsListener.onGpsFailed(new Exception(mContext.getString(R.string.notify_unnable_to_fetch)));
		}
		disconnectLocation();
	}

	/**
	 * On failure this stops the timer and reports the Play services message, the only failure
	 * reported for it.
	 */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			stopTimer();
			if (gpsListener != null) {
				gpsListener.onGpsFailed(new Exception(mContext.getString(R.string.notify_googleplay_service)));
			}
			return false;
		}
	}

	// Gives up on the location fetch after 45 seconds
	private void startTimer() {
		countDownTimer = new CountDownTimer(45000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (gpsListener != null) {
					gpsListener.onGpsFailed(new Exception(mContext.getString(R.string.notify_unnable_to_fetch)));
				}
				disconnectLocation();
				// Setting countDownTimer to null makes later stopTimer calls do nothing.
				countDownTimer = null;
			}
		};
		countDownTimer.start();
	}

	private void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
