/*
 * Stops the overlay service once the device is unlocked. On an ACTION_USER_PRESENT broadcast it
 * picks the overlay service class for the running Android version. It asks ActivityManager whether
 * a service with that class name is running, and only then asks the context to stop it.
 */
package com.evvenor.sos;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evvenor.sos.core.OverlayService;
import com.evvenor.sos.core.OverlayService2x;

import java.util.Iterator;
import java.util.List;

/**
 * This class listens for ACTION_USER_PRESENT
 * 
 */
public class LockUserPresentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Test", "ACTION_USER_PRESENT");
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction() == Intent.ACTION_USER_PRESENT) {
			Log.i("Test", "ACTION_USER_PRESENT");
			// The running check comes first, so stopService is only called when a service with the
			// chosen class name appears in the running list.
			if (isServiceRunning(context, getOverlayServiceClass().getName()))
				context.stopService(new Intent(context, getOverlayServiceClass()));
		}
	}

	private Class<?> getOverlayServiceClass() {
		Class<?> overlayService;
		// Below API 14 (Ice Cream Sandwich) the 2x overlay class is used, and from API 14 up
		// OverlayService is used; e.g. SDK 10 gives OverlayService2x and SDK 19 gives
		// OverlayService.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.v("LockScreenReceiver", "Creating OverlayService2x");
			overlayService = OverlayService2x.class;
		}
		else {
			Log.v("LockScreenReceiver", "Creating OverlayService4x");
			overlayService = OverlayService.class;
		}
		return overlayService;
	}

	private boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean serviceRunning = false;
		// Integer.MAX_VALUE as the limit requests every running service the system reports. The
		// loop stops at the first entry whose component class name equals className, and returns
		// false for an empty list.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> i = runningServices.iterator();

		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
			if (runningServiceInfo.service.getClassName().equals(className)) {
				serviceRunning = true;
				break;
			}
		}
		return serviceRunning;
	}
}
