/*
 * Launches the app the way the launcher does and checks the splash screen. It starts
 * LockMonitoringService at once and consumes Back, and about three seconds later it opens
 * HomeActivity and finishes, but only if it has not been left in the meantime. The waits are real
 * 3.5 s sleeps with no looper idling.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;


import com.evvenor.sos.services.LockMonitoringService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
	}

	private ActivityController<SplashActivity> launch() {
		// Checking that the manifest's launch intent targets SplashActivity ties the test to the
		// app's real entry point.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
	}

	@Test
	public void splashStartsLockMonitorAndOpensHomeAfterThreeSeconds() throws Exception {
		SplashActivity splash = launch().get();

		assertNotNull(splash.findViewById(android.R.id.content));
		// onKeyDown returns true for Back, so the key is consumed and does not leave the splash.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LockMonitoringService.class.getName(), service.getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());

		Thread.sleep(3500);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeftWithinThreeSecondsOpensNothing() throws Exception {
		ActivityController<SplashActivity> controller = launch();
		// Pausing and stopping within the delay must cancel the move to HomeActivity.
		controller.pause().stop();

		Thread.sleep(3500);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
