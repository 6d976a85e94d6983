/*
 * Process-wide holder, created on the first getInstance call, that starts, binds and stops
 * SOSEventTriggerService. It keeps the state shared across a trigger: a running flag, the siren
 * player, the published hospital list and a buffer of logged errors. startSOSTriggerService sets
 * the flag and setHospitalList clears it, so a new trigger is refused only between those two
 * calls. Errors recorded by recordLog are mailed in one batch the next time sendLogsMail runs.
 */
package com.evvenor.sos.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.beldara.sos.savior.R;
import com.evvenor.sos.AppUtills;
import com.evvenor.sos.HelpActivity;
import com.evvenor.sos.SosSharedPreferences;
import com.evvenor.sos.core.HospitalInfo;
import com.evvenor.sos.core.MailSender;

import java.util.ArrayList;
import java.util.List;

public class SOSEventTriggerServiceBinder {
	
	private static SOSEventTriggerServiceBinder mInstance = null;
	private Context mContext;
	private SOSEventTriggerService mService;
	private boolean isTriggerServiceRunning = false;
	private MediaPlayer mp;
	
    private SOSEventTriggerServiceBinder() { }
   
    public static SOSEventTriggerServiceBinder getInstance(){
    	if(mInstance == null)
        	mInstance = new SOSEventTriggerServiceBinder();
        return mInstance;
    }
	
    /**
     * The context is kept for binding and unbinding; HelpActivity is started with
     * FLAG_ACTIVITY_NEW_TASK because the context need not be an activity.
     */
    public void startSOSTriggerService(Context context, boolean isStartHelpActivity)
	{
		this.mContext = context;
		if(!isTriggerServiceRunning){
			
			// Must come before the flag is set, because setHospitalList clears it; in the other
			// order the flag would stay false.
			setHospitalList(null);
			isTriggerServiceRunning = true;
			if(isStartHelpActivity){
				Intent sosevent = new Intent(context, HelpActivity.class);
				sosevent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(sosevent);
			}
			playSound(context);
			AppUtills.saveEventTime(context);
			context.startService(new Intent(context, SOSEventTriggerService.class));
			doBindService();
		}else{
			AppUtills.showNotification(context, "Previous trigger event still running. Please try after some time.");
		}
	}
	
	/**
	 * Unbinds first, so the binding made at the start does not keep the stopped service alive.
	 */
	public void stopSOSTriggerService(Context context)
	{
		if(mService != null){
			// Unbinds on the context stored at start, which is the one the binding was made on.
			this.mContext.unbindService(mConnection);
			mService = null;
		}
		context.stopService(new Intent(context, SOSEventTriggerService.class));
	}
	
	/** Defines callbacks for service binding, passed to bindService() */
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,	IBinder service) {
			// cast the IBinder and get the SOSEventTriggerService instance
			SOSEventTriggerService.LocalBinder binder = (SOSEventTriggerService.LocalBinder) service;
			mService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	private void doBindService() {
		if(mContext!=null){
			try{
				Intent intent = new Intent(mContext, SOSEventTriggerService.class);
				mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sound is on unless SOUND_ENABLED is stored as false. The siren plays three times: the
	 * completions with loopCount 0 and 1 restart it, and the third completion ends it.
	 */
	private void playSound(final Context context) {
		final SosSharedPreferences sosSharedPreferences = SosSharedPreferences.getInstance(context);
		boolean soundEnabled = sosSharedPreferences.getpreferences().getBoolean(SosSharedPreferences.SOUND_ENABLED, true);

		if (soundEnabled) {
			AppUtills.setFullVolume(context);
			// The previous trigger's player is released before a new one is made.
			stopSound();
			mp = MediaPlayer.create(context, R.raw.siren);
			mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                int loopCount = 0;
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (loopCount < 2) {
                        mp.start();
                    }
                    loopCount++;
                }
            });
		}

	}
	
	/**
	 * Pauses, releases and drops the player, so later calls do nothing.
	 */
	public void stopSound() {
		try {
			if (mp != null) {
				mp.pause();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<HospitalInfo> hospitalList = null;
	
	/**
	 * Returns null while a trigger is pending, or when null was the last list published.
	 */
	public List<HospitalInfo> getHospitalsList() {
		if (this.hospitalList != null) {
			return this.hospitalList;
		} else {
			return null;
		}
	}
	
	/**
	 * Every call, with or without a list, marks the trigger as finished.
	 */
	public void setHospitalList(ArrayList<HospitalInfo> hospitals) {
		Log.i("Test", "setHospitalList called");
		this.isTriggerServiceRunning = false;
		this.hospitalList = hospitals;
	}
	
	public boolean getIsTriggerServiceRunning(){
		return this.isTriggerServiceRunning;
	}
	
	/**
	 * Returns null until the service is bound, and again after it is unbound.
	 */
	public Location getLocation() {
		if(mService!=null){
			return mService.getLocation();
		}else{
			return null;
		}
	}
	
	/**
	 * Callers tag entries with a number prefix, and each entry starts on a new line.
	 */
	StringBuffer logs = new StringBuffer();
	public void recordLog(String log){
		logs.append("\n"+log);
	}
	
	public void sendLogsMail(){
		if(logs.length()>0){
			// The snapshot is mailed in the background and the buffer is replaced at once, so new
			// entries go to the next batch; the task's result is not read.
			new SendEmail(logs.toString()).execute();
			logs = new StringBuffer();
		}
	}
	
	/**
	 * Takes its text from the constructor; execute passes no params.
	 */
	private class SendEmail extends AsyncTask<String, Void, Integer>{
		int SUCCESS = 1;
		int ERROR = 0;
		
		String logs = "";
		
		public SendEmail(String logs){
			this.logs = logs;
		}
		@Override
		protected Integer doInBackground(String... params) {
			try{
				MailSender sender = new MailSender();
				sender.sendMail("sos-logs","YOUR_MAIL_PASSWORD", "gmail.com", "Logs Tracking", logs, "sos-logs@mail.example", "SOS Logs Tracking");
			}
			catch(Exception e){
				e.printStackTrace();
				return ERROR;
			}
			return SUCCESS;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
}
