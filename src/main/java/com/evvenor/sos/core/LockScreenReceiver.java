/*
 * Shows the SOS overlay on the lock screen and removes it once the user unlocks.
 * registBroadcastReceiver listens for screen-on and user-present broadcasts on the constructor's
 * context. Each broadcast first stops any running overlay. On screen-on it starts the overlay
 * again, but only when the keyguard is locked and the icon preference allows it.
 * getOverlayServiceClass picks the overlay implementation for the device's API level.
 * isServiceRunning lets the receiver stop the overlay only when it is actually running.
 */
package com.evvenor.sos.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evvenor.sos.SosSharedPreferences;

public class LockScreenReceiver {

	private final String TAG = this.getClass().getSimpleName();
	private BroadcastReceiver mPowerKeyReceiver = null;
	private Context context;

	protected SharedPreferences preferences;

	public LockScreenReceiver(final Context ctx) {
		Log.v(TAG, "LockScreenReceiver");
		context = ctx;
	}

	public void registBroadcastReceiver() {
		// A receiver registered by an earlier call is replaced, not kept beside the new one.
		if (mPowerKeyReceiver != null) {
			context.unregisterReceiver(mPowerKeyReceiver);
		}
		final IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_USER_PRESENT);

		mPowerKeyReceiver = new BroadcastReceiver() {
			@SuppressLint("NewApi")
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v(TAG, "onReceive");
				String strAction = intent.getAction();
				Log.v("action", strAction);
				SosSharedPreferences preferences = SosSharedPreferences.getInstance(context);
				// A missing ICON_ENABLED key reads as true, so the icon shows until the preference
				// is explicitly turned off.
				boolean isLockIcon = preferences.getpreferences().getBoolean(SosSharedPreferences.ICON_ENABLED, true);
				Log.v("SOS", "sos_lock_icon contains key - " + preferences.getpreferences().contains(SosSharedPreferences.ICON_ENABLED));
				Log.v("SOS", "sos_lock_icon get data - " + isLockIcon);
				// Stopping first means a screen-on always starts a fresh service instance rather
				// than sending another start to a running one.
				if(isServiceRunning(getOverlayServiceClass().getName())) {
					context.stopService(new Intent(context, getOverlayServiceClass()));
				}
				if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
					KeyguardManager mKeyguardManager = (KeyguardManager) context
							.getSystemService(Context.KEYGUARD_SERVICE);
					// isKeyguardLocked exists only from Jelly Bean (API 16), so older devices use
					// inKeyguardRestrictedInputMode; both branches start the overlay only while
					// locked and with the icon enabled.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						if(mKeyguardManager.inKeyguardRestrictedInputMode()) {
							if(isLockIcon) {
								context.startService(new Intent(context, getOverlayServiceClass()));
							}
						}
					} else {
						if(mKeyguardManager.isKeyguardLocked()) {
							if(isLockIcon) {
								context.startService(new Intent(context, getOverlayServiceClass()));
							}
						}
					}

				}
				// User-present means the device was unlocked, and the overlay is only wanted on
				// the lock screen, so it must end up stopped here.
				if (strAction.equals(Intent.ACTION_USER_PRESENT)) {
					if(isServiceRunning(getOverlayServiceClass().getName())) {
						context.stopService(new Intent(context, getOverlayServiceClass()));
					}
				}
			}
		};
		context.registerReceiver(mPowerKeyReceiver, theFilter);
	}

	private Class<?> getOverlayServiceClass() {
		// Below Ice Cream Sandwich (API 14) the older OverlayService2x is used; every later level
		// gets OverlayService.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.v("LockScreenReceiver", "Creating OverlayService2x");
			return OverlayService2x.class;
		} else {
			Log.v("LockScreenReceiver", "Creating OverlayService4x");
			return OverlayService.class;
		}
	}
	
	private boolean isServiceRunning(String className) {
		boolean result = false;
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service; the match is on the fully qualified
	    // class name from getName, and no match returns false.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service.service.getClassName().equals(className)) {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}
}
