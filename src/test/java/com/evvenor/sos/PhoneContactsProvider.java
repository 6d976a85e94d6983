/*
 * Answers contact queries from fixed rows. Queries to Phone.CONTENT_URI get phone rows, and any
 * other URI is answered as an email query. Rows come back only when the first selection argument
 * is "7", and every write is ignored, returning null or 0.
 */
package com.evvenor.sos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The test host's part: the phone's contacts provider, holding contact 7, "Jane Doe", with two
 * numbers and one email address.
 */
public class PhoneContactsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A null selectionArgs, or any id other than "7", gives empty cursors that still have the
		// right columns, so a caller sees a contact with no numbers or emails rather than an
		// error.
		boolean contact7 = selectionArgs != null && "7".equals(selectionArgs[0]);
		if (uri.equals(Phone.CONTENT_URI)) {
			// The projection is ignored, and the cursor always has these four columns. Label stays
			// null because both rows use the built-in mobile and work types.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE, Phone.LABEL });
			if (contact7) {
				cursor.addRow(new Object[] { "555 100 2000", "Jane Doe", Phone.TYPE_MOBILE, null });
				cursor.addRow(new Object[] { "555 300 4000", "Jane Doe", Phone.TYPE_WORK, null });
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { Email.DATA, Email.TYPE, Email.LABEL });
		if (contact7) {
			cursor.addRow(new Object[] { "jane@example.com", Email.TYPE_HOME, null });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
