/*
 * Tests the SOS overlay shown over a locked screen. Each test starts a fresh process, gives every
 * media source a 3000 ms duration, launches splash and runs the monitoring service it starts
 * before any screen event is sent. A screen-on while locked then starts OverlayService, which
 * runOverlay builds and reports as running. Touches dispatched to its SOS view move it, and taps
 * or a long hold start SOSEventTriggerService. Results are read from started and stopped service
 * intents, the window manager's views and stored preferences.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.OverlayService;
import com.evvenor.sos.core.SOSService;
import com.evvenor.sos.services.SOSEventTriggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSosTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		// MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent monitor = shadowOf(app).getNextStartedService();
		FreshProcess.runService(monitor);
		shadowOf(Looper.getMainLooper()).idle();
		// Each call removes one intent, so after the loop later checks see only new starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// Robolectric lists the binding of the service beside its start.
		}
	}

	private void register() {
		// 4 is the state the message screen stores when registration completes.
		SosSharedPreferences.getInstance(app).putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 4);
	}

	private void screenOn(boolean locked) {
		// The lock state is set before the broadcast so that its receivers read it; idling then
		// runs them.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: ActivityManager lists the overlay service while it runs. */
	private void reportOverlayRunning(boolean running) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, OverlayService.class);
			services.add(info);
		}
		// With running false an empty list is set, so no overlay is reported.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	private OverlayService runOverlay() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
		// Builds a new instance from the started intent and runs onCreate and onStartCommand on
		// it.
		OverlayService overlay = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1).get();
		reportOverlayRunning(true);
		return overlay;
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// Down and up at the same point with no move in between, so nothing is dragged.
		touch(view, MotionEvent.ACTION_UP, 10, 10);
	}

	private int shownImage(OverlayService overlay) {
		// The resource id the drawable was created from shows which image the view displays.
		return shadowOf(overlay.getSosView().getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lockedScreenShowsSosViewThatMovesAndRaisesSosOnFiveTaps() throws Exception {
		register();
		AppUtills.setOverlayPosition(40, 80, app);
		// A second launch starts the monitor again; the screen still starts one overlay.
		Robolectric.buildActivity(SplashActivity.class).setup();
		FreshProcess.runService(shadowOf(app).getNextStartedService());
		while (shadowOf(app).getNextStartedService() != null) {
			// Robolectric lists the binding of the service beside its start.
		}
		screenOn(true);
		OverlayService overlay = runOverlay();
		// Only the one overlay is started, despite the monitor having been started twice.
		assertNull(shadowOf(app).getNextStartedService());
		View sos = overlay.getSosView();
		ShadowWindowManagerImpl windows = Shadow.extract(overlay.getWindowManager());
		assertTrue(windows.getViews().contains(sos));
		WindowManager.LayoutParams position = overlay.getWindowLayoutparams();
		assertEquals(40, position.x);
		assertEquals(80, position.y);

		touch(sos, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sos, MotionEvent.ACTION_MOVE, 30, 25);
		touch(sos, MotionEvent.ACTION_UP, 30, 25);
		// The finger moved from (10,10) to (30,25), so the view moves by (20,15): x goes from 40
		// to 60 and the stored y from 80 to 95.
		assertEquals(60, position.x);
		assertEquals(95, AppUtills.getOverlayPosition(app)[1]);

		for (int i = 0; i < 4; i++) {
			tap(sos);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent trigger = shadowOf(app).getNextStartedService();
		assertEquals(SOSEventTriggerService.class.getName(), trigger.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Raising SOS switches the view to the hover image, and no activity opens over the lock
		// screen.
		assertEquals(R.drawable.home_screen_sos_hover, shownImage(overlay));

		List<BroadcastReceiver> onUnlock = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(onUnlock.stream().anyMatch(receiver -> receiver instanceof LockUserPresentReceiver));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Unlocking produces two stop requests for the overlay, read here in order.
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sosServiceButtonFollowsTheFinger() {
		SOSService service = Robolectric.buildService(SOSService.class).create().get();
		// Creating SOSService adds its views to the window manager; the button is the last view
		// added.
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		View button = windows.getViews().get(windows.getViews().size() - 1);
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_MOVE, 30, 10);
		touch(button, MotionEvent.ACTION_MOVE, 50, 10);
		WindowManager.LayoutParams position = (WindowManager.LayoutParams) button.getLayoutParams();
		// The finger moved from x 10 to 50, so the button sits at 50 - 10 = 40; y stays 0 because
		// the finger never moved vertically.
		assertEquals(40, position.x);
		assertEquals(0, position.y);
	}

	@Test
	public void noSosViewWhenLockIconIsOffOrScreenUnlocked() {
		Host.storeContact(app, "Anna Lee", "5551112222", "", 0, true);
		EmergencyContactsActivity contacts = Robolectric.buildActivity(EmergencyContactsActivity.class).setup().get();
		// Clicking the lock icon turns it off, and saving stores the off state.
		contacts.findViewById(R.id.sos_lock_icon).performClick();
		contacts.findViewById(R.id.emergency_contact_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Read with default true, so a missing key would also fail.
		assertFalse(SosSharedPreferences.getInstance(app).getpreferences().getBoolean(SosSharedPreferences.ICON_ENABLED, true));

		screenOn(true);
		// Locked, but with the icon off, no overlay starts.
		assertNull(shadowOf(app).getNextStartedService());

		SosSharedPreferences.getInstance(app).putdata(SosSharedPreferences.ICON_ENABLED, true);
		screenOn(false);
		// With the icon on but the screen unlocked, no overlay starts either.
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void hold(View sos, long millis) throws Exception {
		touch(sos, MotionEvent.ACTION_DOWN, 10, 10);
		// Real time passes rather than looper time; idling then runs what was posted meanwhile.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void holdingFourTicksRaisesSosAndDraggingCancelsIt() throws Exception {
		register();
		screenOn(true);
		OverlayService overlay = runOverlay();
		View sos = overlay.getSosView();

		touch(sos, MotionEvent.ACTION_DOWN, 10, 10);
		// Moving 70 px while pressed makes this a drag, and 4.6 s later no SOS has been raised.
		touch(sos, MotionEvent.ACTION_MOVE, 80, 10);
		Thread.sleep(4600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		touch(sos, MotionEvent.ACTION_UP, 80, 10);
		for (int press = 0; press < 2; press++) {
			// Two 2.5 s holds, each released, do not add up to a raise.
			hold(sos, 2500);
			touch(sos, MotionEvent.ACTION_UP, 10, 10);
		}
		assertNull(shadowOf(app).getNextStartedService());

		// One uninterrupted 4.6 s hold raises SOS.
		hold(sos, 4600);
		Intent trigger = shadowOf(app).getNextStartedService();
		assertEquals(SOSEventTriggerService.class.getName(), trigger.getComponent().getClassName());
		assertEquals(R.drawable.home_screen_sos_hover, shownImage(overlay));
		touch(sos, MotionEvent.ACTION_UP, 10, 10);
		FreshProcess.runService(trigger);
		while (shadowOf(app).getNextStartedService() != null) {
			// Robolectric lists the binding of the service beside its start.
		}

		// A minute later a single tap is only a tap: the stored start moves back as the clock moves on.
		SosSharedPreferences prefs = SosSharedPreferences.getInstance(app);
		prefs.putdata(SosSharedPreferences.SOS_START_TIME,
				prefs.getpreferences().getLong(SosSharedPreferences.SOS_START_TIME, 0) - 61000);
		tap(sos);
		// Past four ticks, and past the trigger's first SMS check, which then ends it in this test.
		Thread.sleep(6000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
