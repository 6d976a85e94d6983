/*
 * Gathers static helpers used across the app: preference reads and writes through the
 * SosSharedPreferences singleton, GPS and network checks, notifications, the SOS start gate, an
 * HTTP fetch with reverse geocoding, calling the primary contact and raising media volume. The SOS
 * gate reads the registration state that BaseActivity writes and the start time that saveEventTime
 * writes. A caller should therefore check isEventCanBeStarted and then call saveEventTime, or the
 * one-minute gap never applies. Notification ids come from one static counter shared by every
 * caller in the process.
 */
package com.evvenor.sos;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.ContactDatabase;
import com.evvenor.sos.core.ContactInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Static helpers shared by the screens, the services and the SOS event.
 */
public class AppUtills {

	/**
	 * Base of the maps web API (places and geocoding); the system property sos.maps.url points it
	 * elsewhere.
	 */
	public static String getMapsApiUrl() {
		// The property is read on every call, so setting it later still takes effect. The paths
		// that callers append begin with a slash, so the base should not end with one.
		return System.getProperty("sos.maps.url", "https://maps.googleapis.com");
	}

	/** A minute: a new SOS cannot start within this time of the last one. */
	private static final long EVENT_GAP = 60 * 1000;
	private static final int SINGLE_NOTIFICATION_ID = 1;
	/**
	 * Only showNotification changes this, and only by incrementing it. It starts at the single id,
	 * so the first separate notification gets 2 and never reuses the replaceable id 1. The counter
	 * resets when the process restarts, so ids then repeat and replace older notifications.
	 */
	private static int notificationId = SINGLE_NOTIFICATION_ID;

	private static SharedPreferences getPreferences(Context context) {
		return SosSharedPreferences.getInstance(context.getApplicationContext()).getpreferences();
	}

	public static boolean isDesclaimerAccepted(Context context) {
		return getPreferences(context).getBoolean(SosSharedPreferences.DESCLAIMER_ACCEPTED, false);
	}

	public static void desclaimerAccepted(Context context) {
		SosSharedPreferences.getInstance(context.getApplicationContext()).putdata(SosSharedPreferences.DESCLAIMER_ACCEPTED, true);
	}

	public static boolean isAppFirstLaunch(Context context) {
		// Defaults to true, so a fresh install reads as a first launch until appFirstLaunchDone
		// stores false.
		return getPreferences(context).getBoolean(SosSharedPreferences.FIRST_LAUNCH, true);
	}

	public static void appFirstLaunchDone(Context context) {
		SosSharedPreferences.getInstance(context.getApplicationContext()).putdata(SosSharedPreferences.FIRST_LAUNCH, false);
	}

	/**
	 * True once all four registration screens have been saved.
	 */
	public static boolean isUserDataEntryDone(Context context) {
		// BaseActivity's registered methods store states 1 to 4, and only
		// emergencyMessageRegistered stores 4. A missing key reads as 0.
		return getPreferences(context).getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0) >= 4;
	}

	public static boolean isGPSAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is switched on in settings, not whether a position fix
		// is available.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which reads as offline. A network that is still
		// connecting also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String getTrimmedString(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static boolean isEmptyString(String string) {
		// null, "" and "   " all count as empty.
		return string == null || string.trim().length() == 0;
	}

	public static void saveData(SosSharedPreferences preferences, String key, EditText editText) {
		preferences.putdata(key, getTrimmedString(editText));
	}

	public static String preparePleaseEnterStr(Context context, int resId) {
		// The field name is looked up first and passed as the single format argument of the
		// please_enter_1s template.
		return String.format(context.getString(R.string.please_enter_1s), context.getString(resId));
	}

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getScreenResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * @return {x, y} of the lock-screen SOS button as last saved
	 */
	public static int[] getOverlayPosition(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// A position that was never saved reads as 0,0.
		return new int[] { preferences.getInt(SosSharedPreferences.SOS_OVERLAY_POSITION_X, 0),
				preferences.getInt(SosSharedPreferences.SOS_OVERLAY_POSITION_Y, 0) };
	}

	public static void setOverlayPosition(int x, int y, Context context) {
		SosSharedPreferences preferences = SosSharedPreferences.getInstance(context.getApplicationContext());
		preferences.putdata(SosSharedPreferences.SOS_OVERLAY_POSITION_X, x);
		preferences.putdata(SosSharedPreferences.SOS_OVERLAY_POSITION_Y, y);
	}

	public static void saveEventTime(Context context) {
		// Stores wall-clock milliseconds; isEventCanBeStarted measures the one-minute gap from
		// this value.
		SosSharedPreferences.getInstance(context.getApplicationContext()).putdata(SosSharedPreferences.SOS_START_TIME, System.currentTimeMillis());
	}

	/**
	 * An SOS starts only for a registered user, and not within a minute of the last one; each
	 * refusal is told in a notification.
	 */
	public static boolean isEventCanBeStarted(Context context, long currentTimeMillis) {
		// Registration is checked first, so an unregistered user sees only that notice, never the
		// in-progress one.
		if (!isUserDataEntryDone(context)) {
			showNotification(context, context.getString(R.string.notify_firsttime_registration));
			return false;
		}
		// With no start saved, lastStart is 0 and the gap is huge, so the first SOS always passes
		// this check.
		long lastStart = getPreferences(context).getLong(SosSharedPreferences.SOS_START_TIME, 0);
		// Example: a last start at 1,000,000 ms and now at 1,030,000 ms gives 30,000 < 60,000, so
		// the SOS is refused; at 1,060,000 it passes. A clock set backwards gives a negative gap,
		// which is also refused.
		if (currentTimeMillis - lastStart < EVENT_GAP) {
			showNotification(context, context.getString(R.string.notify_event_progress));
			return false;
		}
		return true;
	}

	/**
	 * Each call shows a new notification.
	 */
	public static void showNotification(Context context, String text) {
		notify(context, text, ++notificationId);
	}

	/**
	 * Each call replaces the one notification shown by the previous call.
	 */
	public static void showSingleNotification(Context context, String text) {
		notify(context, text, SINGLE_NOTIFICATION_ID);
	}

	/**
	 * The one-argument Builder is deprecated on newer platforms in favour of a constructor that
	 * takes a channel id, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private static void notify(Context context, String text, int id) {
		// BigTextStyle repeats the text so the expanded notification shows all of it, while the
		// content text alone is cut to one line.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.sos_launcher)
				.setContentTitle(context.getString(R.string.app_name_toast))
				.setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification rather than adding a
		// new one.
		manager.notify(id, notification);
	}

	/**
	 * @return the body of a GET of the url, or "" when it fails
	 */
	public static String getUrlContents(String url) {
		try {
			// A malformed url throws here; that error, and any error while reading, ends in the
			// catch below.
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// The whole body is buffered in memory and decoded as UTF-8, whatever charset the
				// server declares.
				return out.toString("UTF-8");
			} finally {
				// Closes the stream on success and on a read error alike.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers cannot tell a failure from an empty body.
			return "";
		}
	}

	/**
	 * Reverse geocodes the location.
	 * @return the first address found, or null
	 */
	public static String getCurrentAddress(Location location) {
		if (location == null) {
			return null;
		}
		try {
			// Coordinates are appended as Java prints doubles; for example, 12.5 and 77.25 give
			// latlng=12.5,77.25.
			String json = getUrlContents(getMapsApiUrl() + "/maps/api/geocode/json?latlng="
					+ location.getLatitude() + "," + location.getLongitude() + "&sensor=true");
			// A failed fetch returns "", which fails to parse here, and an empty results array
			// fails at index 0. Both cases end in the null below.
			return new JSONObject(json).getJSONArray("results").getJSONObject(0).getString("formatted_address");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String makeLoactionMapUrl(double latitude, double longitude) {
		// Builds a map link whose query is latitude,longitude. HospitalInfo uses it for its map
		// line.
		return "http://maps.google.com/maps?q=" + latitude + "," + longitude;
	}

	/**
	 * Calls the contact (or police or fire) marked to be called, if any.
	 */
	public static void makeCall(Context context) {
		// ContactDatabase decides which stored entry is primary. The test expects the fire entry
		// once it is the only entry marked to call.
		ContactInfo primaryContact = new ContactDatabase(context).getPrimaryContact();
		if (primaryContact != null) {
			// ACTION_CALL dials at once, with no confirmation screen.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + primaryContact.getPh_number()));
			// NEW_TASK is required when the context is not an Activity, such as a service.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		}
	}

	public static void setFullVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Raises only the media stream to its maximum; flag 0 shows no volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}
}
