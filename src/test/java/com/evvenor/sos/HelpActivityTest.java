/*
 * Drives the help screen's hospital lookup against a local MapsApiServer. Each test starts a fresh
 * process, puts the server's address in the "sos.maps.url" property and calls
 * Phone.installPlayServices before the help activity is built. Tests fix the location, tap the
 * hospitals button and check either the details screen with its call and map actions, or the toast
 * for a missing network, an unreachable server or no location fix. Results from background work
 * are awaited with Host.waitFor, which idles the main looper until a condition holds.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.PlaceService;
import com.evvenor.sos.stubs.MapsApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private Application app;
	private MapsApiServer maps;
	private HelpActivity help;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		maps = new MapsApiServer();
		// start() returns the server's address; the last test reads it back from this property.
		System.setProperty("sos.maps.url", maps.start());
		Phone.installPlayServices(app);
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		maps.stop();
		// Cleared so a later test does not see the address of a stopped server.
		System.clearProperty("sos.maps.url");
	}

	private void tapHospitals() {
		help.findViewById(R.id.sos_hospital_details_btn).performClick();
	}

	private Intent waitForStartedActivity() throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one that ended the wait is
		// kept in the array; a plain local could not be assigned inside the lambda.
		Host.waitFor(() -> (started[0] = shadowOf(help).getNextStartedActivity()) != null);
		return started[0];
	}

	private String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a new row on every call.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyHospitalsAreListedToCallOrLocate() throws Exception {
		Phone.fixAt(app, 12.9716, 77.5946);
		tapHospitals();
		Intent details = waitForStartedActivity();
		assertEquals(HospitalDetailsActivity.class.getName(), details.getComponent().getClassName());

		HospitalDetailsActivity screen = Robolectric.buildActivity(HospitalDetailsActivity.class, details).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.hospital_list);
		ListAdapter adapter = list.getAdapter();
		// The server answers with two hospitals for this fix, and rows are numbered "1. " and "2.
		// ".
		assertEquals(2, adapter.getCount());
		assertEquals("1. ", rowText(list, 0, R.id.hospital_no));
		assertEquals("City General Hospital", rowText(list, 0, R.id.hospital_name));
		assertEquals("+91 80 1111 2222", rowText(list, 0, R.id.hospital_ph_number));
		assertEquals("http://maps.google.com/maps?q=12.9716,77.5946", rowText(list, 0, R.id.hospital_link));
		assertEquals("2. ", rowText(list, 1, R.id.hospital_no));
		// The second hospital has no phone, so its row shows fallback text and its dialog below
		// offers only the map action.
		assertEquals("No phone number found", rowText(list, 1, R.id.hospital_ph_number));

		shadowOf(list).performItemClick(0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// A hospital with a phone gets two actions: index 0 places the call.
		assertEquals(2, actions.getListView().getAdapter().getCount());
		shadowOf(actions).clickOnItem(0);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+91 80 1111 2222", call.getDataString());

		shadowOf(list).performItemClick(1);
		AlertDialog mapOnly = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, mapOnly.getListView().getAdapter().getCount());
		shadowOf(mapOnly).clickOnItem(0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("http://maps.google.com/maps?q=12.98,77.6", map.getDataString());

		// The second tap is checked without waiting or idling, so its details screen is started at
		// once.
		tapHospitals();
		assertEquals(HospitalDetailsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkAsksToEnableItAndLooksNothingUp() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.fixAt(app, 12.9716, 77.5946);
		tapHospitals();
		assertEquals("Please enable Wi-Fi or mobile data.", Host.latestToastText());
		// One second of looper time passes to show that no details screen is started later either.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void unreachableServerReportsHospitalFailure() throws Exception {
		// Stopped before the tap, so nothing listens at the property's address.
		maps.stop();
		Phone.fixAt(app, 12.9716, 77.5946);
		tapHospitals();
		Host.waitFor(() -> "Failed to fetch hospital details. Please try again later.".equals(Host.latestToastText()));
		assertNull(shadowOf(help).getNextStartedActivity());

		final String[] outcome = new String[1];
		// Calls the receiver directly on the same address to check that it reports failure to its
		// listener rather than content.
		new PlaceService.UrlContentReceiver().receiveContent(System.getProperty("sos.maps.url"),
				new PlaceService.UrlContentReceiver.UrlContentReceiverListener() {
					public void onUrlContentReceived(String urlContent, String url) {
						outcome[0] = "received";
					}

					public void onUrlContentReceiveFailed(Exception exception, String url) {
						outcome[0] = "failed";
					}
				});
		Host.waitFor(() -> outcome[0] != null);
		assertEquals("failed", outcome[0]);
	}

	@Test
	public void noFixWithin45SecondsReportsLocationFailure() {
		tapHospitals();
		// A toast is already shown at the tap; the failure toast only replaces it later.
		assertNotNull(Host.latestToastText());
		// 46 seconds of looper time passes the 45-second limit in the test's name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		assertEquals("Failed to fetch location. Please try again later.", Host.latestToastText());
	}
}
