/*
 * Keeps one receiver for screen-on, screen-off and user-present broadcasts registered while the
 * service runs, and starts itself again through LockMonitoringServiceBinder when destroyed. A
 * local binder hands the instance to that binder, which can then store the lock-screen icon
 * setting through it.
 */
package com.evvenor.sos.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.evvenor.sos.LockScreenOnReceiver;
import com.evvenor.sos.SosSharedPreferences;

public class LockMonitoringService extends Service {

	private final IBinder mBinder = new LocalBinder();
	private LockScreenOnReceiver mLockScreenOnReceiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		theFilter.addAction(Intent.ACTION_USER_PRESENT);

		// Registered once per service instance; a later start keeps that receiver.
		if (mLockScreenOnReceiver == null) {
			mLockScreenOnReceiver = new LockScreenOnReceiver();
			registerReceiver(mLockScreenOnReceiver, theFilter);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a receiver this instance registered is removed, because unregistering one that was
		// never registered throws.
		if (mLockScreenOnReceiver != null) {
			unregisterReceiver(mLockScreenOnReceiver);
		}
		
		// restart monitoring whenever the service is destroyed
		LockMonitoringServiceBinder.getInstance().startLockMonitorService(this.getApplicationContext());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Works only within the same process, since the binder returns the service object itself.
	 */
	public class LocalBinder extends Binder {
		public LockMonitoringService getService() {
			return LockMonitoringService.this;
		}
	}
	
	/**
	 * Saves the flag in shared preferences under ICON_ENABLED.
	 */
	public void setLockScreenIconEnabled(boolean isEnabled){
		SosSharedPreferences sosSharedPreferences = SosSharedPreferences.getInstance(getApplicationContext());
		sosSharedPreferences.putdata(SosSharedPreferences.ICON_ENABLED, isEnabled);
	}
	
}
