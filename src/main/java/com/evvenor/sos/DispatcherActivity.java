/*
 * Reads the last screen name stored by BaseActivity.onResume, maps it to that screen's activity,
 * starts it and closes itself. A missing or unknown name falls back to SplashActivity.
 */
package com.evvenor.sos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the home-screen shortcut: reopens the screen last shown, else the splash.
 */
public class DispatcherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lastActivity = SosSharedPreferences.getInstance(getApplicationContext()).getpreferences()
				.getString(SosSharedPreferences.LAST_ACTIVITY, "");
		Class<?> target;
		// These strings must match what each screen's getScreenIdentity returns. The default ""
		// matches none of them.
		if (lastActivity.equals("Home")) {
			target = HomeActivity.class;
		} else if (lastActivity.equals("Screen1")) {
			target = PersonalDetailsActivity.class;
		} else if (lastActivity.equals("Screen2")) {
			target = MediaclDetailsActivity.class;
		} else if (lastActivity.equals("Screen3")) {
			target = EmergencyContactsActivity.class;
		} else if (lastActivity.equals("Screen4")) {
			target = EmergencyMessageActivity.class;
		} else {
			target = SplashActivity.class;
		}
		startActivity(new Intent(this, target));
		// finish keeps the dispatcher out of the back stack, so pressing Back from the target does
		// not return here.
		finish();
	}
}
