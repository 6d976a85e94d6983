/*
 * Tests the home screen's first run and the launcher entry. It covers the non-cancelable
 * disclaimer and its asset page, and what accepting or declining it does depending on GPS, network
 * and Play services. It also covers the shortcut broadcasts, the dispatcher that reopens the last
 * screen, and the about dialog with its exit confirmation. Each test starts from FreshProcess, and
 * setLocationAndNetwork shapes the shadow location and connectivity services before a HomeActivity
 * is built. Results are read from the latest dialogs, started intents, broadcasts and shared
 * preferences.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.beldara.sos.savior.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
	}

	private void setLocationAndNetwork(boolean gps, boolean network) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		// With network true the shadow's default active network stays in place; only false removes
		// it.
		if (!network) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
	}

	private String acceptDisclaimer() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		disclaimer.findViewById(R.id.declaration_accept).performClick();
		assertTrue(AppUtills.isDesclaimerAccepted(app));
		assertFalse(disclaimer.isShowing());
		// String.valueOf turns a missing message into "null" instead of throwing, so the caller's
		// assertion fails with a readable value.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void disclaimerShowsItsPageAndAcceptChecksLocationService() {
		setLocationAndNetwork(false, true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		assertFalse(shadowOf(disclaimer).isCancelable());
		WebView page = (WebView) disclaimer.findViewById(R.id.declaration_webview);
		assertEquals("file:///android_asset/declaration_content.html", shadowOf(page).getLastLoadedUrl());
		// The page stays hidden until its client reports the page finished; the plain shadow never
		// calls the client, so the test calls onPageFinished itself.
		assertEquals(View.INVISIBLE, page.getVisibility());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());

		disclaimer.findViewById(R.id.declaration_accept).performClick();
		assertTrue(AppUtills.isDesclaimerAccepted(app));
		assertEquals("Please enable location (GPS) service.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// reset forgets earlier dialogs, so the latest dialog comes from the second launch; once
		// acceptance is stored, that dialog has no disclaimer web view.
		ShadowDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.declaration_webview));
	}

	@Test
	public void acceptWithGpsAndNetworkOffNamesBoth() {
		setLocationAndNetwork(false, false);
		assertEquals("Please enable location (GPS) service and Wi-Fi or mobile data.", acceptDisclaimer());
	}

	@Test
	public void acceptWithoutPlayServicesOffersItsStorePage() {
		// GPS and network are on, but Phone.installPlayServices is not called here, so accepting
		// leads to the Play services dialog.
		setLocationAndNetwork(true, true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.declaration_accept).performClick();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.googleplay_services_is_required), shadowOf(download).getMessage().toString());
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The store intent is read only after the main looper has idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.google.android.gms", store.getDataString());
	}

	@Test
	public void declineClosesHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.declaration_decline).performClick();
		assertTrue(home.isFinishing());
		assertFalse(AppUtills.isDesclaimerAccepted(app));
	}

	private List<Intent> shortcutBroadcasts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// String.valueOf keeps intents without an action from throwing; the prefix keeps only
			// launcher shortcut actions.
			if (String.valueOf(intent.getAction()).startsWith("com.android.launcher.action.")) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void firstHomeReplacesShortcutToDispatcherOnce() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		Robolectric.buildActivity(HomeActivity.class).setup();
		List<Intent> broadcasts = shortcutBroadcasts();
		// Two home launches give exactly one uninstall followed by one install, so the second
		// launch sends no shortcut broadcast.
		assertEquals(2, broadcasts.size());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts.get(0).getAction());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(1).getAction());
		for (Intent broadcast : broadcasts) {
			Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			// Both the removed and the added shortcut target the dispatcher.
			assertEquals(DispatcherActivity.class.getName(), shortcut.getComponent().getClassName());
		}
	}

	@Test
	public void dispatcherReopensLastScreenElseSplash() {
		DispatcherActivity first = Robolectric.buildActivity(DispatcherActivity.class).setup().get();
		// With no last screen recorded, the dispatcher opens splash and finishes itself.
		assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Building the medical screen records it as the last screen, which the next dispatcher
		// opens.
		Robolectric.buildActivity(MediaclDetailsActivity.class).setup();
		DispatcherActivity second = Robolectric.buildActivity(DispatcherActivity.class).setup().get();
		assertEquals(MediaclDetailsActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = LoadingWebViewShadow.class)
	public void aboutShowsPageAndBackAsksToExit() {
		// Accepting beforehand keeps the disclaimer from covering home; this test's WebView shadow
		// reports the about page finished once the looper runs.
		AppUtills.desclaimerAccepted(app);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View about = home.findViewById(R.id.about_sos);
		about.performClick();
		// The about button stays disabled while its dialog is open, and OK enables it again.
		assertFalse(about.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog aboutDialog = ShadowDialog.getLatestDialog();
		assertTrue(aboutDialog.isShowing());
		WebView page = (WebView) aboutDialog.findViewById(R.id.about_sos_msg);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		aboutDialog.findViewById(R.id.sos_about_ok).performClick();
		assertFalse(aboutDialog.isShowing());
		assertTrue(about.isEnabled());

		// Home records itself as the last activity; confirming exit removes that entry, as
		// asserted at the end, so the dispatcher would open splash next.
		assertEquals("Home", SosSharedPreferences.getInstance(app).getpreferences().getString(SosSharedPreferences.LAST_ACTIVITY, null));
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.are_you_sure_want_to_exit_), shadowOf(exit).getMessage().toString());
		// The negative button only dismisses the dialog; home keeps running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertFalse(SosSharedPreferences.getInstance(app).getpreferences().contains(SosSharedPreferences.LAST_ACTIVITY));
	}
}
