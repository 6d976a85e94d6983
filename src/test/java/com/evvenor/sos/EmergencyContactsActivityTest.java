/*
 * Drives EmergencyContactsActivity under Robolectric through its five contact slots, the police
 * and fire entries and the save button, then checks what ContactDatabase and the preferences hold.
 * Helpers open the screen, find a slot by index, fill and save a slot, delete a slot through the
 * confirm dialog and read the newest alert. Each test starts from FreshProcess.start() with
 * registration state 2.
 */
package com.evvenor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.ContactDatabase;
import com.evvenor.sos.core.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private EmergencyContactsActivity screen;

	@Before
	public void setUp() throws Exception {
		app = FreshProcess.start();
		prefs = SosSharedPreferences.getInstance(app).getpreferences();
		// State 2 means personal and medical details are saved. The first test expects saving this
		// screen to raise the state to 3.
		SosSharedPreferences.getInstance(app).putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 2);
	}

	private void open() {
		// setup runs create, start and resume, so the screen also records itself as the last
		// screen.
		screen = Robolectric.buildActivity(EmergencyContactsActivity.class).setup().get();
	}

	private View slot(int index) {
		// Indexes 0 to 4 pick a slot and match the database positions; police and fire use
		// positions 5 and 6.
		int[] slots = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five };
		return screen.findViewById(slots[index]);
	}

	private void saveSlot(int index, String name, String phone, String email, boolean call) {
		View slot = slot(index);
		// A slot's fields stay hidden until its header is clicked.
		slot.findViewById(R.id.contact_layout).performClick();
		((EditText) slot.findViewById(R.id.sos_contact_name_edit_text)).setText(name);
		((EditText) slot.findViewById(R.id.sos_contact_ph_number_edit_text)).setText(phone);
		((EditText) slot.findViewById(R.id.sos_contact_email_id_editText)).setText(email);
		((Spinner) slot.findViewById(R.id.sos_contact_call)).setSelection(call ? 0 : 1);
		slot.findViewById(R.id.sos_contact_save).performClick();
	}

	private String alertMessage() {
		// Only the newest dialog is read, so call this right after the action that should raise
		// it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}


	@Test
	public void contactsPoliceFireAndTogglesAreSavedThenMessageOpens() {
		open();
		saveSlot(0, "Anna Lee", "5551112222", "anna@example.com", true);
		ContactInfo anna = new ContactDatabase(app).getContact(0);
		assertEquals("Anna Lee", anna.getName());
		assertEquals("anna@example.com", anna.getEmail());
		assertTrue(anna.isCall());
		assertEquals("Anna Lee", ((TextView) slot(0).findViewById(R.id.group_text)).getText().toString());
		saveSlot(1, "Ben Roe", "5553334444", "", false);
		assertEquals("Ben Roe", new ContactDatabase(app).getContact(1).getName());

		// Only one entry may be marked to call. With Anna marked, checking police is undone and an
		// alert names her.
		CheckBox police = (CheckBox) screen.findViewById(R.id.sos_police);
		police.setChecked(true);
		assertFalse(police.isChecked());
		assertEquals("Anna Lee is already selected to be called in an emergency.", alertMessage());

		// Clearing Anna's call mark frees the fire entry to take it.
		saveSlot(0, "Anna Lee", "5551112222", "anna@example.com", false);
		((EditText) screen.findViewById(R.id.sos_fire_edittext)).setText("101");
		((CheckBox) screen.findViewById(R.id.sos_fire)).setChecked(true);
		// One click turns sound off, which is checked below as SOUND_ENABLED false.
		screen.findViewById(R.id.sos_sound).performClick();
		screen.findViewById(R.id.emergency_contact_save).performClick();

		ArrayList<ContactInfo> services = new ContactDatabase(app).getPoliceFireContacts();
		// Police is stored too, even though it was left unchecked, so there are two service
		// entries.
		assertEquals(2, services.size());
		// The test does not assume an order, so it finds fire by its position, 6.
		ContactInfo fire = services.get(0).getPosition() == 6 ? services.get(0) : services.get(1);
		assertEquals("101", fire.getPh_number());
		assertTrue(fire.isCall());
		// With fire the only entry marked, it becomes the primary contact that AppUtills.makeCall
		// dials.
		assertEquals("101", new ContactDatabase(app).getPrimaryContact().getPh_number());
		assertFalse(prefs.getBoolean(SosSharedPreferences.SOUND_ENABLED, true));
		assertTrue(prefs.getBoolean(SosSharedPreferences.FIRE_PH_NO_CHECK, false));
		assertEquals(3, prefs.getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0));
		assertEquals(EmergencyMessageActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedPhoneContactFillsEmailAndOffersItsNumbers() {
		// PhoneContactsProvider answers the contacts queries, so contact 7 below resolves to its
		// test data.
		Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
		open();
		slot(0).findViewById(R.id.contact_layout).performClick();
		slot(0).findViewById(R.id.sos_contact_add_contact).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Delivers the pick result as if the user had chosen contact 7.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("jane@example.com", ((TextView) slot(0).findViewById(R.id.sos_contact_email_id_editText)).getText().toString());
		assertEquals("Jane Doe", ((TextView) slot(0).findViewById(R.id.sos_contact_name_edit_text)).getText().toString());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Two numbers bring up a chooser whose items read as type[number].
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		assertEquals("Mobile[5551002000]", chooser.getListView().getAdapter().getItem(0));
		shadowOf(chooser).clickOnItem(1);
		// Runs the work posted by the choice before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5553004000", ((TextView) slot(0).findViewById(R.id.sos_contact_ph_number_edit_text)).getText().toString());
	}

	private void deleteSlot(int index) {
		slot(index).findViewById(R.id.contact_layout).performLongClick();
		// Confirms the delete dialog; the idle lets the posted refresh run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesAndShiftsLaterContactsDown() {
		Host.storeContact(app, "First", "55500000", "", 0, true);
		Host.storeContact(app, "Second", "55500001", "", 1, false);
		Host.storeContact(app, "Third", "55500002", "", 2, false);
		open();
		// Deleting slot 0 moves Second and Third down one position, both in the database and on
		// screen.
		deleteSlot(0);
		ArrayList<ContactInfo> left = new ContactDatabase(app).getOnlyContacts();
		assertEquals(2, left.size());
		assertEquals("Second", new ContactDatabase(app).getContact(0).getName());
		assertEquals("Third", new ContactDatabase(app).getContact(1).getName());
		assertEquals("Second", ((TextView) slot(0).findViewById(R.id.group_text)).getText().toString());

		deleteSlot(1);
		// Two deletes are tried, but the last remaining contact cannot be removed. The second
		// delete is refused with an alert, and one contact stays.
		deleteSlot(0);
		assertEquals(1, new ContactDatabase(app).getOnlyContacts().size());
		assertEquals(app.getString(R.string.toast_unable_to_delete_contact), alertMessage());

		// clearDataBase is not bound by that rule and empties the table.
		new ContactDatabase(app).clearDataBase();
		assertEquals(0, new ContactDatabase(app).getOnlyContacts().size());
	}

	@Test
	public void afterADeletePoliceStaysTheOneToCall() {
		Host.storeContact(app, "First", "55500000", "", 0, false);
		Host.storeContact(app, "Second", "55500001", "", 1, false);
		// Police is stored at position 5 already marked to call.
		Host.storeContact(app, "police", "100", "", 5, true);
		SosSharedPreferences.getInstance(app).putdata(SosSharedPreferences.POLICE_PH_NO_CHECK, true);
		open();
		deleteSlot(1);
		// The slot is saved with call chosen, but the police mark wins: an alert names police and
		// First stays unmarked.
		saveSlot(0, "First", "55500000", "", true);
		assertEquals("police is already selected to be called in an emergency.", alertMessage());
		assertFalse(new ContactDatabase(app).getContact(0).isCall());
	}

	@Test
	public void slotsOpenInOrderAndNeedAName() {
		Host.storeContact(app, "First", "55500000", "", 0, true);
		open();
		// Slot index 2 cannot open while index 1 is still empty, so it stays collapsed.
		slot(2).findViewById(R.id.contact_layout).performClick();
		assertEquals("Please fill contact 2 first.", alertMessage());
		assertEquals(View.GONE, slot(2).findViewById(R.id.contact_relative).getVisibility());

		// A save with an empty name is refused, and nothing new is stored.
		saveSlot(1, "", "5551112222", "", false);
		assertEquals("Please enter the name", alertMessage());
		assertEquals(1, new ContactDatabase(app).getOnlyContacts().size());
	}
}
