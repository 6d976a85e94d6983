/*
 * Lets the user pick a contact, copies its email, name and phone number into three EditTexts, and
 * passes them to a listener. doLaunchContactPicker opens the system picker and stores the fields
 * and listener to fill. The hosting Activity must then forward its onActivityResult to
 * getActivityResult. That method looks up the picked contact's id in the email table, then in the
 * phone table, and takes the first row of each. Any failure is logged and swallowed, so the fields
 * may end up only partly filled.
 */
package com.evvenor.sos.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.EditText;

public class PhoneContacts {
	
	private String contactName;
	private String contactPhone;
	private String contactEmail;
	/**
	 * Request code passed to startActivityForResult; getActivityResult acts only on results
	 * carrying it.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private Activity context;
	private EditText email_holder;
	private EditText name_holder;
	private EditText number_holder;
	
	
	private PhoneContactDetails listener;


	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * @param contactName the contactName to set
	 */
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * @return the contactPhone
	 */
	public String getContactPhone() {
		return contactPhone;
	}

	/**
	 * @param contactPhone the contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	/**
	 * @return the contactEmail
	 */
	public String getContactEmail() {
		return contactEmail;
	}

	/**
	 * @param contactEmail the contactEmail to set
	 */
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public PhoneContacts(Activity c) {
		context = c;
	}

	public void doLaunchContactPicker(EditText holder_email,EditText holder_name, EditText holder_ph_number,PhoneContactDetails phoneContactDetailsListener) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		// The result comes back later through the Activity, so the fields stored just after this
		// are in place before getActivityResult uses them.
		context.startActivityForResult(contactPickerIntent,CONTACT_PICKER_RESULT);
		email_holder = holder_email;
		name_holder = holder_name;
		number_holder = holder_ph_number;
		listener = phoneContactDetailsListener;
	}

	public void getActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				Cursor cursor = null;
				String email = "";
				try {
					Uri result = data.getData();
					Log.i("Got a contact result: ", result.toString());

					// The last path segment of the picked contact's URI is its contact id, which
					// both queries below filter on.
					String id = result.getLastPathSegment();

				    cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID+ "=?", new String[] { id },null);

					int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					// Only the first email row is used. With none, email stays "" and the email
					// field is left unchanged.
					if (cursor.moveToFirst()) {
					  email = cursor.getString(emailIdx);
					  
					  setContactEmail(email);
					  email_holder.setText(email);
					  Log.v("Got email: ", email);
					} else {
					  Log.w("No results", "");
					}
					// The first cursor is closed here, before the variable is reused; the finally
					// block closes only the second one.
					cursor.close();
				
					cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ "=?", new String[] { id }, null);
					Log.i("email", emailIdx+"");
					int numberindex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameindex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					// Name and number come from the first phone row. A contact without a phone
					// number leaves those fields unchanged and never reaches the listener, even
					// when an email was found.
					if (cursor.moveToFirst()) {
						String number = cursor.getString(numberindex);
						setContactPhone(number);
						String name = cursor.getString(nameindex);
						setContactName(name);
						
						name_holder.setText(name);
						number_holder.setText(number);
						// The listener gets "" as the email when the contact has none.
						listener.setDetails(name, number, email);
						Log.i("Got name: ", name);
						Log.i("Got number: ", number);
					} else {
						Log.i("---------","No results");
					}
					
				} catch (Exception e) {
					// Any exception, such as null result data, is only logged. Fields filled
					// before the failure keep their new values.
					Log.i("Failed to get email data","" + e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// This check runs even after an exception, so "no email found" is also logged
					// when the lookup failed.
					if (email.length() == 0) {
						Log.i("email","no email found");
					}
				}
				break;
			}
		} else {
			Log.w("---","Warning: activity result not ok");
		}

	}
}
