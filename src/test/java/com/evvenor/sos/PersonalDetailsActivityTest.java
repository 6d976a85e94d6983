/*
 * Drives the personal-details screen under Robolectric against a local GreenMail server, and
 * checks what a save writes to shared preferences, which mails go out and which screen opens next.
 * Each test begins from FreshProcess.start() with a new mail server that holds the user's account
 * and the app's sending account, so the tests expect no saved details and no received mail at the
 * start. fillIn types a complete, valid form, and each test then changes one field. A save
 * finishes in the background, so tests poll with Host.waitFor for a flag, toast or alert before
 * they assert.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {

	/**
	 * Address the summary mail must reach; the first recipient of the one received mail is
	 * compared with it.
	 */
	private static final String ANALYTICS = "analytics@sos-app.example";

	private Application app;
	private GreenMail mailServer;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		prefs = SosSharedPreferences.getInstance(app).getpreferences();
		mailServer = MailServer.start();
		// The GreenMail login for the user's address takes "s3cret". A form filled with that
		// password logs in, and one filled with "wrong" is refused, which the refused-login test
		// relies on.
		mailServer.setUser("mary.smith@gmail.com", "mary.smith@gmail.com", "s3cret");
		// The account the app's own summary mail is sent from, as the code names it.
		mailServer.setUser("YOUR_MAIL_USER@gmail.com", "YOUR_MAIL_USER@gmail.com", "YOUR_MAIL_PASSWORD");
	}

	@After
	public void tearDown() {
		MailServer.stop(mailServer);
	}

	private PersonalDetailsActivity open() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// stored details are already shown, as the reopen in the first test checks.
		return Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
	}

	private void type(PersonalDetailsActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the birth-date field to open the picker, sets January 1 (month 0 in Calendar
	 * numbering) of the year that lies yearsAgo before the current one, and confirms. It then
	 * idles the main looper so the screen's date callback has filled the age field before the
	 * caller reads it.
	 */
	private void pickBirthDate(PersonalDetailsActivity screen, int yearsAgo) {
		screen.findViewById(R.id.sos_dob_text).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar date = Calendar.getInstance();
		picker.updateDate(date.get(Calendar.YEAR) - yearsAgo, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PersonalDetailsActivity fillIn(String password) {
		PersonalDetailsActivity screen = open();
		type(screen, R.id.sos_firstname_edittext, "Mary");
		type(screen, R.id.sos_lastname_edittext, "Smith");
		pickBirthDate(screen, 40);
		((Spinner) screen.findViewById(R.id.sos_gender_text)).setSelection(1);
		type(screen, R.id.sos_phno_edittext, "+15551234567");
		type(screen, R.id.sos_email_edittext, "mary.smith@gmail.com");
		type(screen, R.id.sos_password_edittext, password);
		type(screen, R.id.sos_confirmPassword_edittext, password);
		return screen;
	}

	@Test
	public void validGmailSavesDetailsSendsSummaryOnceAndMovesOn() throws Exception {
		final PersonalDetailsActivity screen = fillIn("s3cret");
		// Picks a new date over the one fillIn chose. Both 104 and 105 are accepted, so the check
		// holds however the birthday in the current year is counted.
		pickBirthDate(screen, 105);
		String age = ((EditText) screen.findViewById(R.id.sos_age_edittext)).getText().toString();
		assertTrue(age.equals("104") || age.equals("105"));
		screen.findViewById(R.id.sos_personal_save).performClick();
		// SEND_ANALYTIC_MAIL counts as true while it is absent, so the wait ends only once the
		// background save has cleared it, and the assertions below depend on that.
		Host.waitFor(() -> !prefs.getBoolean(SosSharedPreferences.SEND_ANALYTIC_MAIL, true));

		assertEquals("Mary", prefs.getString(SosSharedPreferences.FIRST_NAME, null));
		assertEquals("Smith", prefs.getString(SosSharedPreferences.LAST_NAME, null));
		assertTrue(prefs.getString(SosSharedPreferences.DOB, "").startsWith("Jan 1,"));
		assertEquals(age, prefs.getString(SosSharedPreferences.AGE, null));
		assertEquals("Female", prefs.getString(SosSharedPreferences.GENDER, null));
		assertEquals("+15551234567", prefs.getString(SosSharedPreferences.PHONE_NO, null));
		assertEquals("mary.smith@gmail.com", prefs.getString(SosSharedPreferences.EMAIL, null));
		// The password is stored under the local part of the email, "mary.smith", and in encrypted
		// form. StringCrypto must turn it back into the typed text.
		String storedPassword = prefs.getString("mary.smith", "");
		assertNotEquals("s3cret", storedPassword);
		assertEquals("s3cret", StringCrypto.getUncryptedString(prefs, storedPassword));

		// Exactly one mail arrives, the summary to the analytics address, and its body lists the
		// first name.
		MimeMessage[] mails = mailServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(ANALYTICS, mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("First name : Mary"));

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaclDetailsActivity.class.getName(), next.getComponent().getClassName());
		// State 1 records that the personal step is done; RegistrationRulesTest shows how that
		// state gates later screens.
		assertEquals(1, prefs.getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0));

		// Reopening shows the saved details, including the decrypted password. Saving again only
		// shows the "saved" toast, starts no next screen and sends no second summary.
		PersonalDetailsActivity again = open();
		assertEquals("Mary", ((TextView) again.findViewById(R.id.sos_firstname_edittext)).getText().toString());
		assertEquals("s3cret", ((TextView) again.findViewById(R.id.sos_password_edittext)).getText().toString());
		again.findViewById(R.id.sos_personal_save).performClick();
		Host.waitFor(() -> again.getString(R.string.saved).equals(Host.latestToastText()));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(1, mailServer.getReceivedMessages().length);
	}

	@Test
	public void refusedLoginAlertsAndIgnoreSavesWithoutEmail() throws Exception {
		// With "wrong" the mail login fails, so the app shows the no-email alert and saves nothing
		// until the user answers it.
		final PersonalDetailsActivity screen = fillIn("wrong");
		screen.findViewById(R.id.sos_personal_save).performClick();
		Host.waitFor(() -> app.getString(R.string.alert_no_email).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(prefs.contains(SosSharedPreferences.FIRST_NAME));

		// The positive button goes on without email: the details are saved with an empty EMAIL.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mary", prefs.getString(SosSharedPreferences.FIRST_NAME, null));
		assertEquals("", prefs.getString(SosSharedPreferences.EMAIL, null));
		// The summary mail still goes out once; its task ends within this test.
		Host.waitFor(() -> !prefs.getBoolean(SosSharedPreferences.SEND_ANALYTIC_MAIL, true));
		assertEquals(1, mailServer.getReceivedMessages().length);
	}

	@Test
	public void mistakesAreCaughtBeforeSaving() {
		// Each mistake is caught before anything is written: an empty first name gives a toast,
		// mismatched passwords give an alert, and a 5-year-old birth date gives an alert as soon
		// as it is picked, which also clears the date and age fields.
		PersonalDetailsActivity screen = fillIn("s3cret");
		type(screen, R.id.sos_firstname_edittext, "");
		screen.findViewById(R.id.sos_personal_save).performClick();
		assertEquals(app.getString(R.string.toast_first_name), Host.latestToastText());

		type(screen, R.id.sos_firstname_edittext, "Mary");
		type(screen, R.id.sos_confirmPassword_edittext, "other");
		screen.findViewById(R.id.sos_personal_save).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Passwords did not match."));

		pickBirthDate(screen, 5);
		assertEquals(app.getString(R.string.age_should_be_10_and_below_150),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.sos_age_edittext)).getText().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.sos_dob_text)).getText().toString());
		assertFalse(prefs.contains(SosSharedPreferences.FIRST_NAME));
	}
}
