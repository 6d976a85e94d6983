/*
 * Runs the SOS flow from end to end on Robolectric. MapsApiServer answers the place lookups
 * through sos.maps.url, GreenMail takes the user's mail, SmsRadioShadow records what goes to the
 * radio, and Phone supplies Play services and a GPS fix. register() writes a completed
 * registration with two contacts straight into preferences, so the tests skip the screens. The
 * tests then fire the captured sent and delivered intents themselves and check the SMS log, the
 * notifications, the mails and the outgoing call.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.HospitalInfo;
import com.evvenor.sos.services.SOSEventTriggerService;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;
import com.evvenor.sos.stubs.MapsApiServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class SosEventTest {

	private Application app;
	private MapsApiServer maps;
	private GreenMail mailServer;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		// handed is static, so it is cleared before each test.
		SmsRadioShadow.handed.clear();
		maps = new MapsApiServer();
		System.setProperty("sos.maps.url", maps.start());
		mailServer = MailServer.start();
		mailServer.setUser("mary.smith@gmail.com", "mary.smith@gmail.com", "s3cret");
		// Every media source reports a 3000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Phone.installPlayServices(app);
		Phone.fixAt(app, 12.9716, 77.5946);
		AppUtills.desclaimerAccepted(app);
	}

	@After
	public void tearDown() {
		MailServer.stop(mailServer);
		maps.stop();
		System.clearProperty("sos.maps.url");
	}

	private void register() {
		SosSharedPreferences prefs = SosSharedPreferences.getInstance(app);
		prefs.putdata(SosSharedPreferences.FIRST_NAME, "Mary");
		prefs.putdata(SosSharedPreferences.LAST_NAME, "Smith");
		prefs.putdata(SosSharedPreferences.AGE, "40");
		prefs.putdata(SosSharedPreferences.PHONE_NO, "+15551234567");
		prefs.putdata(SosSharedPreferences.EMAIL, "mary.smith@gmail.com");
		// Stored encrypted under the local part of the email, as the personal-details screen saves
		// it, so the app can log into GreenMail with "s3cret" and send from the user's address.
		prefs.putdata("mary.smith", StringCrypto.getEncryptedString(prefs.getpreferences(), "s3cret"));
		prefs.putdata(SosSharedPreferences.BLOOD_GRP, "O+");
		prefs.putdata(SosSharedPreferences.EMERGENCY_MSG, "Help, I fell.");
		// State 4 marks every registration step as done, which isEventCanBeStarted requires.
		prefs.putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 4);
		// Anna Lee is stored with the true flag and Ben Roe with false; only Anna is called later.
		Host.storeContact(app, "Anna Lee", "5551112222", "anna@example.com", 0, true);
		Host.storeContact(app, "Ben Roe", "5553334444", "ben@example.com", 1, false);
	}


	/**
	 * Sends one touch event at (10,10) on the button, sleeps for the given real time, and then
	 * idles the main looper so that work posted to it runs.
	 */
	private void touchSos(HomeActivity home, int action, long thenWaitMillis) throws Exception {
		View sos = home.findViewById(R.id.home_sos_button);
		long now = SystemClock.uptimeMillis();
		sos.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
		Thread.sleep(thenWaitMillis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void holdSos(HomeActivity home) throws Exception {
		// 4600 ms is long enough to trigger SOS, while the 2500 ms presses in the first test are
		// not, as no service starts after them.
		touchSos(home, MotionEvent.ACTION_DOWN, 4600);
	}

	/** The radio's part: reports each message handed to it as sent with this result. */
	private void reportSent(SmsRadioShadow.Handed message, int result) throws Exception {
		// Fires the sent intent of each part with the result code, as the radio does once per part
		// of a multipart message.
		for (PendingIntent sent : message.sent) {
			sent.send(app, result, null);
		}
	}

	@Test
	public void holdingSosAlertsEveryContactAndCallsTheMarkedOne() throws Exception {
		register();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Two presses of 2500 ms each, released in between, start nothing, so the hold must be
		// unbroken.
		for (int press = 0; press < 2; press++) {
			touchSos(home, MotionEvent.ACTION_DOWN, 2500);
			touchSos(home, MotionEvent.ACTION_UP, 0);
		}
		assertNull(shadowOf(app).getNextStartedService());
		holdSos(home);

		// A long hold opens HelpActivity and starts SOSEventTriggerService. runService then runs
		// the service, because Robolectric does not run started services on its own.
		assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent trigger = shadowOf(app).getNextStartedService();
		assertEquals(SOSEventTriggerService.class.getName(), trigger.getComponent().getClassName());
		FreshProcess.runService(trigger);
		assertTrue(Host.notificationTexts(app).contains(app.getString(R.string.notify_sos_start_event)));

		// Two SMS are handed over, one per contact, and by then the hospital search has returned
		// two hospitals, nearest first.
		Host.waitFor(() -> SmsRadioShadow.handed.size() == 2);
		List<HospitalInfo> hospitals = SOSEventTriggerServiceBinder.getInstance().getHospitalsList();
		assertEquals("City General Hospital", hospitals.get(0).getHospitalName());
		assertEquals(2, hospitals.size());

		SmsRadioShadow.Handed anna = SmsRadioShadow.handed.get(0);
		assertEquals("5551112222", anna.number);
		reportSent(anna, Activity.RESULT_OK);
		// Anna's send succeeds and Ben's fails with no service, and only Anna's is delivered. Only
		// the sent message is written to the SMS provider, and each outcome is notified with the
		// contact's name.
		reportSent(SmsRadioShadow.handed.get(1), SmsManager.RESULT_ERROR_NO_SERVICE);
		anna.delivered.get(0).send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowContentResolver.InsertStatement> smsSent = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, smsSent.size());
		assertEquals("5551112222", smsSent.get(0).getContentValues().getAsString("address"));
		String smsText = smsSent.get(0).getContentValues().getAsString("body");
		assertTrue(smsText.startsWith("Help, I fell.\n"));
		assertTrue(smsText.contains("http://maps.google.com/maps?q=12.9716,77.5946"));
		assertTrue(smsText.contains("Mary Smith"));
		assertTrue(smsText.contains("O+"));
		assertTrue(smsText.contains("City General Hospital"));
		List<String> notices = Host.notificationTexts(app);
		assertTrue(notices.contains("SMS sent to Anna Lee"));
		assertFalse(notices.contains("SMS sent to Ben Roe"));
		assertTrue(notices.contains("SMS sending failed to Ben Roe. Due to Error No Service."));
		assertTrue(notices.contains("SMS delivered to Anna Lee"));
		assertFalse(notices.contains("SMS delivered to Ben Roe"));

		// Two mails go out from the user's account, and the first carries the emergency message,
		// the personal details, the contacts and the hospital details.
		Host.waitFor(() -> mailServer.getReceivedMessages().length == 2);
		MimeMessage mail = mailServer.getReceivedMessages()[0];
		assertEquals("mary.smith@gmail.com", ((javax.mail.internet.InternetAddress) mail.getFrom()[0]).getAddress());
		String mailText = GreenMailUtil.getBody(mail);
		assertTrue(mailText.startsWith("Help, I fell."));
		assertTrue(mailText.contains("*Personal Information:*"));
		assertTrue(mailText.contains("Blood Group : O+"));
		assertTrue(mailText.contains("Name : Ben Roe"));
		assertTrue(mailText.contains("1 MG Road, Bengaluru"));
		assertTrue(mailText.contains("Lakeside Clinic"));

		// The call goes only to the flagged contact, and a further 5.5 s later no second call has
		// started.
		final Intent[] call = new Intent[1];
		Host.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, call[0].getAction());
		assertEquals("tel:5551112222", call[0].getDataString());
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Drains the started-service list, so the next assertion sees only what the second hold
		// starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// Robolectric lists the binding of the service beside its start.
		}
		// A second hold while the event runs starts no service and notifies that an event is in
		// progress.
		holdSos(home);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(Host.notificationTexts(app).contains(app.getString(R.string.notify_event_progress)));
	}

	@Test
	public void withoutPlayServicesEachContactIsAlertedOnce() throws Exception {
		register();
		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
		// Calls the binder directly with false, skipping the home screen. Without the Play
		// services package each contact still gets exactly one SMS and one mail, and the mail
		// count is checked again after a second to catch duplicates.
		SOSEventTriggerServiceBinder.getInstance().startSOSTriggerService(app, false);
		FreshProcess.runService(shadowOf(app).getNextStartedService());
		assertEquals(2, SmsRadioShadow.handed.size());
		Host.waitFor(() -> mailServer.getReceivedMessages().length >= 2);
		Thread.sleep(1000);
		assertEquals(2, mailServer.getReceivedMessages().length);

		// The radio reports both, so the one call ends the trigger within this test. The main
		// thread is busy past two SMS checks, so both wait in its queue.
		reportSent(SmsRadioShadow.handed.get(0), Activity.RESULT_OK);
		reportSent(SmsRadioShadow.handed.get(1), Activity.RESULT_OK);
		// After the 10.5 s wait exactly one call has started, to Anna's number, and the service
		// connection has been unbound.
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:5551112222", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(SOSEventTriggerServiceBinder.getInstance().mConnection));
	}

	@Test
	public void holdingSosBeforeRegistrationStartsNothing() throws Exception {
		// Without a registration, a hold starts no service, leaves the trigger not running and
		// shows the first-time registration notification.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		holdSos(home);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(SOSEventTriggerServiceBinder.getInstance().getIsTriggerServiceRunning());
		assertTrue(Host.notificationTexts(app).contains(app.getString(R.string.notify_firsttime_registration)));
	}
}
