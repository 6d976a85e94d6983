/*
 * Walks the registration screens in order: the medical details screen, the emergency message
 * screen, and the home tabs that open them. USER_DATA_ENTRY_STATE both gates the screens and
 * records progress. State 1 lets the medical screen open, and saving it sets 2 and opens contacts;
 * saving the message from state 3 sets 4 and returns home. Tests set the state directly, type into
 * fields, press save, and read the stored preferences, toasts and started activities.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldara.sos.savior.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalMessageNavigationTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		// Taken after start() so it comes from the singleton that start() just reset.
		prefs = SosSharedPreferences.getInstance(app).getpreferences();
	}

	private void setState(int state) {
		SosSharedPreferences.getInstance(app).putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, state);
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String nextStarted(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void medicalDetailsAreSavedShownAgainAndLeadToContacts() {
		setState(1);
		MediaclDetailsActivity screen = Robolectric.buildActivity(MediaclDetailsActivity.class).setup().get();
		((Spinner) screen.findViewById(R.id.sos_blood_group_text)).setSelection(7);
		type(screen, R.id.sos_allergies_edit_text, "Penicillin");
		type(screen, R.id.sos_bpcount_edit_text, "120/80");
		type(screen, R.id.sos_diabetic_info_edit_text, "Type 2");
		type(screen, R.id.sos_other_medical_details_edit_text, "Asthma");
		screen.findViewById(R.id.mediacal_save).performClick();

		assertEquals("O+", prefs.getString(SosSharedPreferences.BLOOD_GRP, null));
		assertEquals("Penicillin", prefs.getString(SosSharedPreferences.ALLERGIES, null));
		assertEquals("120/80", prefs.getString(SosSharedPreferences.BP, null));
		assertEquals("Type 2", prefs.getString(SosSharedPreferences.DIABETIC, null));
		assertEquals("Asthma", prefs.getString(SosSharedPreferences.OTHER_MEDICAL_INFO, null));
		assertEquals(EmergencyContactsActivity.class.getName(), nextStarted(screen));
		// Saving moves the state from 1 to 2.
		assertEquals(2, prefs.getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0));

		MediaclDetailsActivity again = Robolectric.buildActivity(MediaclDetailsActivity.class).setup().get();
		assertEquals(7, ((Spinner) again.findViewById(R.id.sos_blood_group_text)).getSelectedItemPosition());
		assertEquals("120/80", text(again, R.id.sos_bpcount_edit_text));
		assertEquals("Asthma", text(again, R.id.sos_other_medical_details_edit_text));
	}

	@Test
	public void medicalMistakesStoreNothing() {
		setState(1);
		MediaclDetailsActivity screen = Robolectric.buildActivity(MediaclDetailsActivity.class).setup().get();
		screen.findViewById(R.id.mediacal_save).performClick();
		// Saving with no blood group chosen stops at the first check.
		assertEquals(app.getString(R.string.please_select_blood_group), Host.latestToastText());

		((Spinner) screen.findViewById(R.id.sos_blood_group_text)).setSelection(1);
		// Without the slash, "12080" is rejected, unlike "120/80" in the test above.
		type(screen, R.id.sos_bpcount_edit_text, "12080");
		screen.findViewById(R.id.mediacal_save).performClick();
		assertEquals("Invalid BP count", Host.latestToastText());
		// The blood group chosen before the bad BP is not stored either, so nothing is written
		// until every field passes.
		assertFalse(prefs.contains(SosSharedPreferences.BLOOD_GRP));
	}

	@Test
	public void messageDefaultsIsSavedAndCompletesRegistration() {
		setState(3);
		EmergencyMessageActivity screen = Robolectric.buildActivity(EmergencyMessageActivity.class).setup().get();
		// The field starts out holding the default message string.
		assertEquals(app.getString(R.string.message_text), text(screen, R.id.sos_emergency_message_edittext));

		// Text of only spaces counts as empty.
		type(screen, R.id.sos_emergency_message_edittext, "  ");
		screen.findViewById(R.id.emergency_message_save).performClick();
		assertEquals("Please enter the Emergency Message", Host.latestToastText());
		assertFalse(prefs.contains(SosSharedPreferences.EMERGENCY_MSG));

		type(screen, R.id.sos_emergency_message_edittext, "Help, I fell.");
		screen.findViewById(R.id.emergency_message_save).performClick();
		assertEquals("Help, I fell.", prefs.getString(SosSharedPreferences.EMERGENCY_MSG, null));
		assertEquals(4, prefs.getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0));
		assertEquals(HomeActivity.class.getName(), nextStarted(screen));
	}

	@Test
	public void tabsOpenAScreenOnlyAfterTheOneBeforeIsSaved() {
		// Accepting first keeps the disclaimer from covering the tabs.
		AppUtills.desclaimerAccepted(app);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.sos_mediacl_info).performClick();
		// Before any state is set, the medical tab is refused and nothing starts.
		assertEquals("Please complete the personal information first.", Host.latestToastText());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.sos_personal_details).performClick();
		assertEquals(PersonalDetailsActivity.class.getName(), nextStarted(home));

		setState(1);
		HomeActivity registered = Robolectric.buildActivity(HomeActivity.class).setup().get();
		registered.findViewById(R.id.sos_mediacl_info).performClick();
		assertEquals(MediaclDetailsActivity.class.getName(), nextStarted(registered));

		MediaclDetailsActivity medical = Robolectric.buildActivity(MediaclDetailsActivity.class).setup().get();
		// The back key on the medical screen starts home instead of only closing the screen.
		medical.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), nextStarted(medical));
	}
}
