/*
 * Looks up hospitals near a given location on a background AsyncTask and hands the list, or the
 * error, to a listener on the main thread. fetchHospitals stores the location and listener in
 * fields that the task reads, so a second call overwrites them for a task still running. With a
 * null location, the search uses the last stored coordinates, which are 0.0 and 0.0 before any
 * earlier fetch.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class HospitalLocater {

	private static final String HOSPITAL = "hospital";

	private Location currentLocation;

	private double longitude;

	private double latitude;

	private HospitalLocationListener locationListener;

	public void fetchHospitals(Context context, Location location, HospitalLocationListener listener) {
		this.currentLocation = location;
		this.locationListener = listener;
		new HospitalInfoReceiverAsyncTask(context).execute();
	}

	public void removeListener() {
		locationListener = null;
	}

	private final class HospitalInfoReceiverAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		private Exception failedException;

		private List<HospitalInfo> hospitals;

		private Context context;

		/**
		 * Result codes returned by doInBackground; any exception from the search yields failed.
		 */
		int success = 0, failed = 1;

		public HospitalInfoReceiverAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				PlaceService service = new PlaceService("YOUR_PLACES_API_KEY", context);

				if (currentLocation != null) {
					longitude = currentLocation.getLongitude();
					latitude = currentLocation.getLatitude();
				} else {
					Log.v("location", "not Found");
				}
				Log.v("lat long ", latitude + "----" + longitude);
				hospitals = service.findPlaces(latitude, longitude, HOSPITAL);
				return success;
			} catch (Exception e) {
				failedException = e;
				e.printStackTrace();
				return failed;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread; a listener cleared through removeListener receives nothing.
			if (result == success) {
				if (locationListener != null)
					locationListener.onHospitalFetched(hospitals);
			} else {
				if (locationListener != null)
					locationListener.onHospitalLocationFailed(failedException);
			}
		}
	}
}
