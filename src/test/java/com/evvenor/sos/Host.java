/*
 * Helpers the tests share: a polling wait that pumps the main looper, readers for the latest
 * custom toast and for posted notification texts, and a direct write of one emergency contact into
 * ContactDatabase.
 */
package com.evvenor.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.evvenor.sos.core.ContactDatabase;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * For the tests: reads what the phone shows the user, and stores contacts as the contacts screen
 * does.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks finish.
	 */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time; the condition is checked before any
		// sleep, so a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// Sleeping lets background threads progress, and idling then runs whatever they posted
			// to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The message of the custom toast ToastUtil shows last.
	 */
	public static String latestToastText() {
		if (ShadowToast.getLatestToast() == null) {
			// Null when no toast has been shown in this test.
			return null;
		}
		// Reads the TextView with id 2 inside the toast's custom view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(2)).getText().toString();
	}

	public static List<String> notificationTexts(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// A notification without text adds a null entry.
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		return texts;
	}

	public static void storeContact(Context context, String name, String phone, String email, int position, boolean call) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone);
		values.put("email", email);
		values.put("relation", "");
		values.put("position", position);
		// Stored as 1 when call is true, else 0; relation is always empty.
		values.put("primary_cnt", call ? 1 : 0);
		new ContactDatabase(context).putValues(values);
	}
}
