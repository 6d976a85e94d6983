/*
 * Reports whether SOSService is running by scanning every running service the ActivityManager
 * lists and comparing each class name with SOSService's.
 */
package com.evvenor.sos.core;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceStatus {

	public static boolean isSOSServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SOSService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}	
}
