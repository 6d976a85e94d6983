/*
 * Runs one SOS trigger: it locates the device, looks up hospitals near it, sends SMS and email
 * through SosEvent, then places a call and stops itself. Control moves through callbacks. A GPS
 * fix leads to the hospital lookup, while a GPS failure, a null fix or a failed lookup goes
 * straight to executeAllTasks with no hospitals. Hospitals are published to
 * SOSEventTriggerServiceBinder, and each publish clears its running flag. A timer checks the
 * sent-SMS count every five seconds until all are sent or the wait runs out.
 */
package com.evvenor.sos.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.beldara.sos.savior.R;
import com.evvenor.sos.AppUtills;
import com.evvenor.sos.core.GpsClient;
import com.evvenor.sos.core.GpsListener;
import com.evvenor.sos.core.HospitalInfo;
import com.evvenor.sos.core.HospitalLocater;
import com.evvenor.sos.core.HospitalLocationListener;
import com.evvenor.sos.core.SosEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SOSEventTriggerService extends Service {
	
	private Location mLocation;
	private final IBinder mBinder = new LocalBinder();
	private List<HospitalInfo> hospitals;
	private SosEvent sosEvent;
	private Timer smsTimeOut;
	private int mSMSsToBeSent;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs recorded by earlier triggers are mailed first.
        SOSEventTriggerServiceBinder.getInstance().sendLogsMail();
        
        startSOSTriggerEvent();
        
        // Publishing null here marks the binder's trigger as no longer running.
        hospitals = null;
		SOSEventTriggerServiceBinder.getInstance().setHospitalList((ArrayList<HospitalInfo>) hospitals);
    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Ends the polling timer's thread with the service.
        if (smsTimeOut != null) {
            smsTimeOut.cancel();
        }
        super.onDestroy();
    }
  
    
    public class LocalBinder extends Binder {
		public SOSEventTriggerService getService() {
            return SOSEventTriggerService.this;
        }
    }
    
	private void startSOSTriggerEvent() {
		
		AppUtills.showNotification(getApplicationContext(), getString(R.string.notify_sos_start_event));
		
		if(!AppUtills.isGPSAvailable(getApplicationContext()))
			AppUtills.showNotification(getApplicationContext(), getString(R.string.notify_enable_gps_accurate));
		
		fetchGPS();
	}
	
	private void fetchGPS() { 
		new GpsClient(getApplicationContext(), mGpsListener);
	}
	
	private void fetchHospitals(Location location) {
		
		// Only this path sets mLocation, so getLocation stays null when GPS fails.
		setLocation(location);
		HospitalLocater hospitalLocater = new HospitalLocater();
		hospitalLocater.fetchHospitals(getApplicationContext(), location, mHospitalLocationListener);
	}
	
	private void setLocation(Location location) {
		this.mLocation = location;
	}


	/**
	 * Returns the fix used for the hospital lookup, or null.
	 */
	public Location getLocation() {
		if (this.mLocation != null) {
			return this.mLocation;
		} else {
			return null;
		}
	}
	
	/**
	 * hospitals is null unless the lookup succeeded; the count that sendSMS returns is the target
	 * the timer waits for.
	 */
	private void executeAllTasks() {
		sosEvent = new SosEvent(getApplicationContext(), mServiceEventListener);
		mSMSsToBeSent = sosEvent.sendSMS(hospitals);
		
		startSMSDelayTimer();
		
		// Without a network the email step is skipped and the hospitals are published at once,
		// which ends the running state.
		if(AppUtills.isNetworkAvailable(getApplicationContext()))
			sosEvent.sendEmail(hospitals);
		else{
			AppUtills.showNotification(getApplicationContext(), "Emails sending failed due to no internet connection.");
			SOSEventTriggerServiceBinder.getInstance().setHospitalList((ArrayList<HospitalInfo>) hospitals);
		}
	}
	
	private int count=0;
	// polls every 5 seconds and places the call once all SMSs are sent or the wait times out
	private void startSMSDelayTimer(){
		count=0;
		// Created on the calling thread's looper, so checks posted from the Timer thread run there
		// instead.
		final Handler handler = new Handler();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						count++;
						if(sosEvent.getSmsSentCount() == mSMSsToBeSent){
							// cancel() is the enclosing TimerTask's; it ends the polling before
							// the wait, and checks already queued on the handler are dropped, so
							// no later check calls again. The binder then unbinds and ends the
							// service.
							cancel();
							handler.removeCallbacksAndMessages(null);
							try {
								// Waits 5 s after the last SMS is counted before placing the call.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							AppUtills.makeCall(getApplicationContext());
							SOSEventTriggerServiceBinder.getInstance().stopSOSTriggerService(getApplicationContext());
						} else if(count == mSMSsToBeSent*2){
							AppUtills.makeCall(getApplicationContext());
							cancel();
							handler.removeCallbacksAndMessages(null);
							SOSEventTriggerServiceBinder.getInstance().stopSOSTriggerService(getApplicationContext());
						}
					}
				});
			}
		};
		smsTimeOut = new Timer();
		// The first check runs after 5 s, then every 5 s.
		smsTimeOut.schedule(task, 5000, 5000);
	}
	
	private final GpsListener mGpsListener = new GpsListener() {

		@Override
		public void onGpsLocationSuccess(Location location) {
			if (location != null) {
				fetchHospitals(location);
			} else {
				executeAllTasks();
			}
		}

		@Override
		public void onGpsFailed(Exception e) {
			executeAllTasks();
		}
	};
	
	private final HospitalLocationListener mHospitalLocationListener = new HospitalLocationListener() {

		@Override
		public void onHospitalLocationFailed(Exception exception) {
			executeAllTasks();
			// Publishes null, which also clears the binder's running flag.
			SOSEventTriggerServiceBinder.getInstance().setHospitalList(null);
		}

		@Override
		public void onHospitalFetched(List<HospitalInfo> hospitals) {
			// Stored first, because executeAllTasks reads this field.
			SOSEventTriggerService.this.hospitals = hospitals;
			SOSEventTriggerServiceBinder.getInstance().setHospitalList((ArrayList<HospitalInfo>) hospitals);
			executeAllTasks();
		}
	};
	
	private final ServiceEventListener mServiceEventListener = new ServiceEventListener() {

		@Override
		public void onEventsFinished() {
			
			// Republishes the current hospitals when SosEvent reports that its events finished,
			// which clears the running flag.
			SOSEventTriggerServiceBinder.getInstance().setHospitalList((ArrayList<HospitalInfo>) hospitals);
			
		}
	};
	
}
