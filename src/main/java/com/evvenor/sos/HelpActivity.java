/*
 * Shows one button that leads the user to a list of nearby hospitals. A tap checks network first
 * and then GPS; GPS being off only adds a hint to the wait message. Next it requires Google Play
 * services. A list already held by SOSEventTriggerServiceBinder opens HospitalDetailsActivity at
 * once. Otherwise, unless the trigger service is running, a GpsClient is started whose success
 * callback feeds fetchHospitals. The resulting HospitalLocater callback stores the list in the
 * binder and opens the details screen. mGpsClient is cleared on completion or failure so a later
 * tap can start over, and onDestroy detaches both listeners.
 */
package com.evvenor.sos;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.GpsClient;
import com.evvenor.sos.core.GpsListener;
import com.evvenor.sos.core.HospitalInfo;
import com.evvenor.sos.core.HospitalLocater;
import com.evvenor.sos.core.HospitalLocationListener;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

	/**
	 * Non-null while a location request is pending; fetchGPS checks it to avoid starting a second
	 * one.
	 */
	private GpsClient mGpsClient;
	/**
	 * Latest hospital lookup, replaced on every new location.
	 */
	private HospitalLocater mHospitalLocater;

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without network, the user is asked to enable Wi-Fi or mobile data, and GPS and Play
			// services are not checked.
			if (!AppUtills.isNetworkAvailable(getApplicationContext())) {
				String str = String.format(
						getString(R.string.please_enable_1s),
						getString(R.string.wi_fi_mobile_data));
				ToastUtil.getInstance().makeText(HelpActivity.this, str);
			} else {
				if (!AppUtills.isGPSAvailable(getApplicationContext())) {
					// Missing GPS does not stop the flow; the hint is appended to the waiting
					// toast.
					navigateHospitalsScreen(getString(R.string.notify_enable_gps_accurate));
				} else {
					navigateHospitalsScreen("");
				}
			}
		}
	};
	private final GpsListener mGpsListener = new GpsListener() {

		@Override
		public void onGpsLocationSuccess(Location location) {
			fetchHospitals(location);
		}

		@Override
		public void onGpsFailed(Exception e) {
			// Cleared so the next tap can start a new location request.
			mGpsClient = null;
			try {
				ToastUtil
						.getInstance()
						.makeText(HelpActivity.this,
								"Failed to fetch location. Please try again later.");
			} catch (Exception e1) {
				// A failure while showing the toast is printed rather than thrown out of the
				// callback.
				e1.printStackTrace();
			}

		}
	};
	private final HospitalLocationListener mHospitalLocationListener = new HospitalLocationListener() {

		@Override
		public void onHospitalLocationFailed(Exception exception) {
			mGpsClient = null;
			ToastUtil
					.getInstance()
					.makeText(
							HelpActivity.this,
							"Failed to fetch hospital details. Please try again later.");

		}

		@Override
		public void onHospitalFetched(List<HospitalInfo> hospitalInfos) {
			// The cast requires the locater to pass an ArrayList; any other List type throws
			// ClassCastException here.
			SOSEventTriggerServiceBinder.getInstance().setHospitalList(
					(ArrayList<HospitalInfo>) hospitalInfos);
			mGpsClient = null;
			Intent sosevent = new Intent(HelpActivity.this,
					HospitalDetailsActivity.class);
			// Brings an existing HospitalDetailsActivity to the front instead of stacking a new
			// one.
			sosevent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(sosevent);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_help);
		findViewById(R.id.sos_hospital_details_btn)
				.setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.need_help))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/Exo-SemiBold.ttf"));
	}

	@Override
	protected boolean isShortcutEnabledActivity() {
		return false;
	}

	@Override
	protected String getScreenIdentity() {
		return null;
	}

	private void navigateHospitalsScreen(String additionalMsg) {
		if (isGooglePlayServiceAvailable()) {
			// A list cached by an earlier lookup is reused without asking for location again.
			if (SOSEventTriggerServiceBinder.getInstance().getHospitalsList() != null) {
				Intent sosevent = new Intent(this,
						HospitalDetailsActivity.class);
				sosevent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(sosevent);
			} else {
				// While the trigger service runs, no new GPS request is started here; only the
				// waiting message is shown.
				if (SOSEventTriggerServiceBinder.getInstance()
						.getIsTriggerServiceRunning()) {
					ToastUtil.getInstance().makeText(this,
							"Waiting for location...\n" + additionalMsg);
				} else {
					fetchGPS();
					ToastUtil.getInstance().makeText(this,
							"Waiting for location...\n" + additionalMsg);
				}
			}
		} else {
			ToastUtil.getInstance().makeText(this,
					getString(R.string.googleplay_services_is_required));
		}
	}

	private void fetchGPS() {
		// Repeated taps while a request is pending reuse the existing client.
		if (mGpsClient == null) {
			mGpsClient = new GpsClient(getApplicationContext(), mGpsListener);
		}
	}

	private void fetchHospitals(Location location) {
		// The previous lookup's listener is removed before replacing it, so only the newest lookup
		// stays attached.
		if (mHospitalLocater != null) {
			mHospitalLocater.removeListener();
			mHospitalLocater = null;
		}
		mHospitalLocater = new HospitalLocater();
		mHospitalLocater.fetchHospitals(getApplicationContext(), location,
				mHospitalLocationListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only closes this screen, without a transition animation.
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are detached so pending location or hospital callbacks do not reach a
		// destroyed activity.
		if (mGpsClient != null) {
			mGpsClient.removeListener();
		}
		if (mHospitalLocater != null) {
			mHospitalLocater.removeListener();
		}
	}
}
