/*
 * Process-wide holder, created on the first getInstance call, that starts and binds
 * LockMonitoringService and forwards the icon setting to it once bound. startLockMonitorService
 * must run first, because it stores the context that binding uses.
 */
package com.evvenor.sos.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class LockMonitoringServiceBinder {
	
	private static LockMonitoringServiceBinder mInstance = null;
	private Context mContext;
	private LockMonitoringService mService;
	
    private LockMonitoringServiceBinder() { }
   
    public static LockMonitoringServiceBinder getInstance(){
    	if(mInstance == null)
        	mInstance = new LockMonitoringServiceBinder();
        return mInstance;
    }
	
    public void startLockMonitorService(Context context)
	{
    	// Kept for doBindService and reused by later binds.
    	this.mContext = context;
		context.startService(new Intent(context, LockMonitoringService.class));
		doBindService();
	}
	
	public void stopLockMonitorService(Context context)
	{
		// Only stops the service; its onDestroy then starts it again through this class.
		context.stopService(new Intent(context, LockMonitoringService.class));
	}
	
	/** Defines callbacks for service binding, passed to bindService() */
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// cast the IBinder and get the LockMonitoringService instance
			LockMonitoringService.LocalBinder binder = (LockMonitoringService.LocalBinder) service;
			mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	private void doBindService() {
		// Does nothing when no context was stored; bind errors are printed and ignored.
		if(mContext!=null){
			try{
				Intent intent = new Intent(mContext, LockMonitoringService.class);
				mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void setLockScreenIconEnabled(boolean isEnabled){
		// Before the connection arrives mService is null, and the setting is not saved.
		if(mService!=null){
			mService.setLockScreenIconEnabled(isEnabled);
		}
	}
}
