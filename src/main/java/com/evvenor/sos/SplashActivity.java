/*
 * Shows the splash layout, tries once in onCreate to start the lock monitoring service, and opens
 * HomeActivity after a 3-second delay. The timer is created in onStart and cancelled in onStop, so
 * leaving before the delay ends prevents the jump. Returning to the screen starts a fresh 3-second
 * count. The back key is swallowed.
 */
package com.evvenor.sos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.beldara.sos.savior.R;
import com.evvenor.sos.services.LockMonitoringServiceBinder;

import java.util.Timer;
import java.util.TimerTask;

//Splash Screen Activity
public class SplashActivity extends BaseActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private Timer timer;
	private static final int TIME_DELAY = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		try 
		{
			// Any exception while starting the service is logged and ignored, so the splash screen
			// still goes on to HomeActivity.
			LockMonitoringServiceBinder.getInstance().startLockMonitorService(getApplicationContext());
		} 
		catch (Exception e) 
		{
			Log.i("", "LockMonitoringService - exception in SplashActivity onCreate while starting LockMonitoringService");
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// run executes on the Timer's own background thread, and startActivity and finish are
		// called from there.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Intent start_intent = new Intent(SplashActivity.this,HomeActivity.class);
				startActivity(start_intent);
				finish();
			}
		};
		timer = new Timer(getString(R.string.splash_timer));
		// TIME_DELAY is in milliseconds, so 3000 gives three seconds.
		timer.schedule(timerTask, TIME_DELAY);
		Log.v(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		if (timer != null)
			timer.cancel();
		Log.v(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected String getScreenIdentity() {
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK ){
			
			// Returning true consumes back, so it neither closes the splash nor reaches the
			// superclass.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isShortcutEnabledActivity() {
		return false;
	}
}
