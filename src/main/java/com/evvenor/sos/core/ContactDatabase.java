/*
 * Stores the emergency contacts in one SQLite table, contact_info, inside a database named by the
 * CONTACTS constant at version 1. Each public method opens the writable database into the shared
 * db field, runs one query or change, and closes it again, so the field is only usable between
 * opendatabase and closedatabase. Reads turn each row into a ContactInfo by column index. That
 * relies on allColums listing id, name, phone, primary_cnt, email, relation and position in that
 * order. The two list queries keep positions 5 and 6 apart from the other contacts.
 */
package com.evvenor.sos.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class ContactDatabase extends SQLiteOpenHelper {

	/**
	 * Passed to the helper as the database name; the table itself is called contact_info.
	 */
	private static final String CONTACTS = "contacts";

	private static final String ID = "id";

	private static final String NAME = "name";

	private static final String PHONE = "phone";

	private static final String PRIMARY_CNT = "primary_cnt";

	private static final String EMAIL = "email";

	private static final String RELATION = "relation";

	private static final String POSITION = "position";

	private SQLiteDatabase db;

	private static final String CREATE_TABLE = "create table ";

	private static final String UPDATE = "update ";

	private static final String SET = " set ";

	/**
	 * Its order fixes the cursor indexes 0 to 6 that every query method reads.
	 */
	private String[] allColums = { ID, NAME, PHONE, PRIMARY_CNT, EMAIL, RELATION, POSITION };

	public ContactDatabase(Context context) {
		// With version 1 and an empty onUpgrade, the schema is only ever created and never
		// migrated.
		super(context, CONTACTS, null, 1);
	}

	// creates the contact_info table
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		String create_table = "create table contact_info(id integer primary key ,"//
				+ "name char[30],phone varchar[20],primary_cnt Integer,email varchar[30],relation char[30],position Integer);";
		// onCreate runs only when the database does not exist yet, on the first
		// getWritableDatabase call.
		db.execSQL(create_table);
	}

	public ArrayList<ContactInfo> getPoliceFireContacts() {
		ArrayList<ContactInfo> contactsList = new ArrayList<ContactInfo>(2);
		ContactInfo contact;
		opendatabase();
		try {
			// Only rows whose position is 5 or 6 are returned; getOnlyContacts queries the
			// opposite condition.
			String[] args = { "5", "6" };
			Cursor cursor = db.query("contact_info", allColums, "position = ? OR position= ?", args, null, null, null);

			Log.i("index ", String.valueOf(cursor.getColumnIndex(POSITION)));
			Log.i("count ", String.valueOf(cursor.getColumnCount()));
			Log.i("size", String.valueOf(cursor.getCount()));

			if (cursor != null && cursor.moveToFirst()) {
				Log.i("index ", String.valueOf(cursor.getString(1)));
				do {
					int dbId = cursor.getInt(0);
					contact = new ContactInfo(dbId);

					contact.setName(cursor.getString(1));

					Log.v("name", cursor.getString(1));

					contact.setPh_number(cursor.getString(2));

					// primary_cnt is stored as an integer flag; only 1 maps to setCall(true), and
					// any other value maps to false.
					if (cursor.getInt(3) == 1)
						contact.setCall(true);
					else
						contact.setCall(false);

					contact.setEmail(cursor.getString(4));
					contact.setRelation(cursor.getString(5));

					contact.setPosition(cursor.getInt(6));
					Log.v("list size", String.valueOf(contactsList.size()));
					contactsList.add(contact);
				} while (cursor.moveToNext());
			}
			// Errors inside the try are logged, and the method still closes the database and
			// returns the rows collected so far, possibly none.
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		closedatabase();
		return contactsList;
	}

	public ArrayList<ContactInfo> getOnlyContacts() {
		ArrayList<ContactInfo> contactsList = new ArrayList<ContactInfo>(5);
		ContactInfo contact;
		opendatabase();
		try {
			String[] args = { "5", "6" };
			// The two != tests exclude positions 5 and 6; a row with a NULL position matches
			// neither list query, since a NULL comparison is never true in SQL.
			Cursor cursor = db.query("contact_info", allColums, "position != ? and position != ?", args, null, null, null);

			Log.i("index ", String.valueOf(cursor.getColumnIndex(ID)));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int dbId = cursor.getInt(0);
					contact = new ContactInfo(dbId);
					contact.setName(cursor.getString(1));
					Log.i("name", cursor.getString(1));
					contact.setPh_number(cursor.getString(2));
					if (cursor.getInt(3) == 1)
						contact.setCall(true);
					else
						contact.setCall(false);

					contact.setEmail(cursor.getString(4));
					contact.setRelation(cursor.getString(5));
					contact.setPosition(cursor.getInt(6));
					Log.v("list size", String.valueOf(contactsList.size()));
					contactsList.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		closedatabase();
		return contactsList;
	}

	public ArrayList<ContactInfo> getAllContacts() {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>(7);
		opendatabase();

		try {

			// No selection and no ordering are given, so every row comes back in whatever order
			// SQLite returns.
			Cursor cursor = db.query("contact_info", allColums, null, null, null, null, null);
			Log.i("index ", String.valueOf(cursor.getColumnIndex(ID)));

			ContactInfo obj;

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int dbId = cursor.getInt(0);
					obj = new ContactInfo(dbId);
					obj.setName(cursor.getString(1));
					Log.i("name", cursor.getString(1));
					obj.setPh_number(cursor.getString(2));
					if (cursor.getInt(3) == 1)
						obj.setCall(true);
					else
						obj.setCall(false);

					obj.setEmail(cursor.getString(4));
					obj.setRelation(cursor.getString(5));
					obj.setPosition(cursor.getInt(6));

					Log.i("list size", String.valueOf(list.size()));
					list.add(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		closedatabase();
		return list;
	}

	/**
	 * This method stores the given contact values to database.
	 * 
	 * @param values
	 * @throws SQLException
	 */

	public boolean putValues(ContentValues values) throws SQLException {
		opendatabase();
		// SQLiteDatabase.insert reports failure by returning -1, which becomes false here.
		boolean isAdded = db.insert("contact_info", null, values) != -1;
		closedatabase();
		return isAdded;
	}

	public boolean updateContact(ContentValues values, int position) {
		opendatabase();
		// True only when exactly one row changed: no row at this position gives 0 and false, and
		// two rows sharing it are both updated yet also give false.
		boolean isAdded = db.update("contact_info", values, POSITION + "='" + position + "'", null) == 1;
		closedatabase();
		return isAdded;
	}

	public ContactInfo getContact(int position) {
		opendatabase();
		ContactInfo obj = null;
		Log.i("position", String.valueOf(position));
		Cursor cursor = db.query("contact_info", allColums, "position= ?", new String[] { String.valueOf(position) }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Built with the no-argument constructor, so getDbId on the result returns 0 rather
			// than the row id.
			obj = new ContactInfo();
			obj.setName(cursor.getString(1));
			obj.setPh_number(cursor.getString(2));
			if (Integer.parseInt(cursor.getString(3)) == 1)
				obj.setCall(true);
			else
				obj.setCall(false);
			obj.setEmail(cursor.getString(4));
			obj.setRelation(cursor.getString(5));
			obj.setPosition(cursor.getInt(6));
		}
		cursor.close();
		closedatabase();
		// Null when no row has the position; when several rows have it, the first returned row
		// wins.
		return obj;
	}

	public void opendatabase() {
		try {
			// A failure is only logged, leaving db as whatever it held before.
			db = getWritableDatabase();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closedatabase() {
		try {
			close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public ContactInfo getPrimaryContact() {
		opendatabase();
		ContactInfo obj = null;
		// The first row with primary_cnt 1 is taken; the call flag is not copied into the result,
		// so isCall stays false.
		Cursor cursor = db.query("contact_info", allColums, PRIMARY_CNT + "=?", new String[] { "1" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				obj = new ContactInfo(cursor.getInt(0));
				obj.setName(cursor.getString(1));
				obj.setPh_number(cursor.getString(2));
				obj.setEmail(cursor.getString(4));
				obj.setRelation(cursor.getString(5));
				obj.setPosition(cursor.getInt(6));
			}
		} else {
			Log.v("Primary contact ", "Primary contact not Selected");
		}
		cursor.close();
		closedatabase();
		return obj;
	}

	public void updatePrimaryContact(int from, int to) {
		opendatabase();
		// The old position's flag is cleared before the new one is set, so when from equals to,
		// that row ends up flagged; e.g. from 2 and to 4 moves the flag from position 2 to
		// position 4.
		String cmd = UPDATE + "contact_info" + SET + PRIMARY_CNT + " = " + "'0'" + "where " + POSITION + " = " + from;
		db.execSQL(cmd);

		String cmd1 = UPDATE + "contact_info" + SET + PRIMARY_CNT + " = " + "'1'" + "where " + POSITION + " = " + to;
		db.execSQL(cmd1);
		closedatabase();
	}

	public boolean isPrimaryContactSelected() {
		// Runs a full query to test for a primary contact; true whenever at least one row has
		// primary_cnt 1.
		ContactInfo obj = getPrimaryContact();
		if (obj == null)
			return false;
		else
			return true;
	}

	/**
	 * This method is used remove the contact from the database by its position.
	 * 
	 * @param contactPosition
	 *            position of the contact to be removed.
	 */
	public void removeContact(int contactPosition) {
		opendatabase();
		try {
			// Deletes every row at this position; a position with no row deletes nothing and
			// raises no error.
			db.delete("contact_info", "position = ?", new String[] { contactPosition + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		closedatabase();
	}

	/**
	 * This method is used to remove all the contacts from the database.
	 */
	public void clearDataBase() {
		opendatabase();
		// A null where clause deletes all rows while keeping the table.
		db.delete("contact_info", null, null);
		closedatabase();
	}
}
