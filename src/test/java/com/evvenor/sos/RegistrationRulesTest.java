/*
 * Checks the registration rules without driving screens: InputValidation's age, blood-pressure,
 * name, phone and email checks, the StringCrypto round trip through stored preferences, how
 * USER_DATA_ENTRY_STATE gates the registration screens, and the one-minute rule between SOS
 * events. Each test begins from FreshProcess.start() with no registration state stored.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.beldara.sos.savior.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

	private Application app;
	private SosSharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		preferences = SosSharedPreferences.getInstance(app);
	}

	@Test
	public void inputValidationAcceptsGoodAndRejectsBadValues() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// calculateAge takes the month, year and day in that order, with the month in zero-based
		// Calendar numbering. A birthday on today's date 30 years ago gives 30, and moving it to
		// tomorrow gives 29, so a birthday counts as passed from its own day on.
		assertEquals(30, InputValidation.calculateAge(today.get(Calendar.MONTH), year - 30, today.get(Calendar.DAY_OF_MONTH)));
		today.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, InputValidation.calculateAge(today.get(Calendar.MONTH), today.get(Calendar.YEAR) - 30, today.get(Calendar.DAY_OF_MONTH)));

		assertTrue(InputValidation.isvalidBP("120/80"));
		assertFalse(InputValidation.isvalidBP("12080"));
		assertTrue(InputValidation.inPutCheck("Mary-Ann O'Neil"));
		assertFalse(InputValidation.inPutCheck("R2D2"));
		assertTrue(InputValidation.phoneNumberValidation("+919876543210"));
		assertFalse(InputValidation.phoneNumberValidation("12-34"));
		assertTrue(InputValidation.checkEmail("mary@example.com"));
		assertFalse(InputValidation.checkEmail("mary@"));
	}

	@Test
	public void stringCryptoRoundTripsWithoutStoringThePassword() {
		SharedPreferences prefs = preferences.getpreferences();
		String stored = StringCrypto.getEncryptedString(prefs, "s3cret!");
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret!", StringCrypto.getUncryptedString(prefs, stored));
		// Empty text maps to empty both ways. A value that getEncryptedString did not produce
		// decrypts to an empty string rather than throwing.
		assertEquals("", StringCrypto.getEncryptedString(prefs, ""));
		assertEquals("", StringCrypto.getUncryptedString(prefs, ""));
		assertEquals("", StringCrypto.getUncryptedString(prefs, "bm90IGVuY3J5cHRlZA=="));
		assertNotEquals(stored, StringCrypto.getEncryptedString(prefs, "other"));
	}

	@Test
	public void registrationStateGatesScreens() {
		// The activity is only built, not set up, so these calls exercise the registration-state
		// helpers alone. Each *Registered call moves the state one step on. canNavigateTo(n)
		// allows screens up to one past the state, isAutoNavigate holds until medical details are
		// done, and isUserDataEntryDone turns true only after the fourth step, the emergency
		// message.
		MediaclDetailsActivity medical = Robolectric.buildActivity(MediaclDetailsActivity.class).get();
		assertTrue(medical.canNavigateTo(1));
		assertFalse(medical.canNavigateTo(2));
		assertTrue(medical.isAutoNavigate());

		medical.personalDetatilsRegistered();
		assertTrue(medical.canNavigateTo(2));
		assertFalse(medical.canNavigateTo(3));
		assertTrue(medical.isAutoNavigate());

		medical.medicalDetailsRegistered();
		assertFalse(medical.isAutoNavigate());
		medical.emergencyContactsRegistered();
		assertTrue(medical.canNavigateTo(4));
		assertFalse(AppUtills.isUserDataEntryDone(app));
		medical.emergencyMessageRegistered();
		assertTrue(AppUtills.isUserDataEntryDone(app));
	}

	@Test
	public void eventStartsOnlyWhenRegisteredAndNotWithinAMinute() {
		// Before registration the event is refused with the first-time registration notification,
		// and at state 4 it is allowed. After saveEventTime, a start 30 s later is refused with
		// the event-in-progress notification, and one 61 s later is allowed.
		long now = System.currentTimeMillis();
		assertFalse(AppUtills.isEventCanBeStarted(app, now));
		assertTrue(Host.notificationTexts(app).contains(app.getString(R.string.notify_firsttime_registration)));

		preferences.putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 4);
		assertTrue(AppUtills.isEventCanBeStarted(app, now));
		AppUtills.saveEventTime(app);
		assertFalse(AppUtills.isEventCanBeStarted(app, System.currentTimeMillis() + 30 * 1000));
		assertTrue(Host.notificationTexts(app).contains(app.getString(R.string.notify_event_progress)));
		assertTrue(AppUtills.isEventCanBeStarted(app, System.currentTimeMillis() + 61 * 1000));
	}
}
