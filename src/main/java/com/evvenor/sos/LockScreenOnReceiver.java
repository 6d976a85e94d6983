/*
 * Starts a lock-screen overlay service when the screen turns on while the keyguard is locked, if
 * the ICON_ENABLED preference allows it (default true). Every broadcast first stops any running
 * overlay, so screen-off and user-present leave none running, and screen-on starts a fresh one.
 * The service class is OverlayService2x below Ice Cream Sandwich and OverlayService from that
 * version on.
 */
package com.evvenor.sos;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evvenor.sos.core.OverlayService;
import com.evvenor.sos.core.OverlayService2x;

import java.util.List;

public class LockScreenOnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Test", "Action = " + intent.getAction());
		final SosSharedPreferences sosSharedPrefInstance = SosSharedPreferences.getInstance(context);
		final boolean lockScreenIcon = sosSharedPrefInstance.getpreferences().getBoolean(SosSharedPreferences.ICON_ENABLED, true);
		// Stopping first on every action means each screen-on starts a new instance rather than
		// reusing one.
		if(isServiceRunning(context,getOverlayServiceClass().getName())){
			context.stopService(new Intent(context,getOverlayServiceClass()));
		}
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction() == Intent.ACTION_SCREEN_OFF) {
			Log.i("Test", "Intent.ACTION_SCREEN_OFF");
		}

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction() == Intent.ACTION_SCREEN_ON) {
			Log.i("Test", "Intent.ACTION_SCREEN_ON");

			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			// isKeyguardLocked exists only from Jelly Bean on, so older releases use
			// inKeyguardRestrictedInputMode.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				if (keyguardManager.inKeyguardRestrictedInputMode()&& lockScreenIcon) {
					context.startService(new Intent(context,getOverlayServiceClass()));
				}
			} else {
				if (keyguardManager.isKeyguardLocked()&& lockScreenIcon) {
					context.startService(new Intent(context,getOverlayServiceClass()));
				} 
			}
		}
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction() == Intent.ACTION_USER_PRESENT)
		{
			Log.i("Test", "Intent.ACTION_USER_PRESENT");
			// Unlocking leaves no overlay running.
			if(isServiceRunning(context,getOverlayServiceClass().getName())){
				context.stopService(new Intent(context,getOverlayServiceClass()));
			}
		}
	}
	private Class<?> getOverlayServiceClass() {
		Class<?> className;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			Log.v("Test","Creating OverlayService2x");
			className = OverlayService2x.class;
		} else {
			Log.v("Test","Creating OverlayService4x");
			className = OverlayService.class;
		}
		return className;
	}
	/**
	 * Check the service is running or not
	 * based on the service name.
	 * @param context context used to reach the activity manager
	 * @param serviceName class name of the service
	 * @return true if running, false otherwise
	 */
	private boolean isServiceRunning(Context context,String serviceName) {
		// Compares each running service's fully qualified class name with serviceName; passing
		// Integer.MAX_VALUE asks for every running service.
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(serviceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
