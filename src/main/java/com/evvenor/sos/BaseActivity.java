/*
 * Gives every screen the shortcut bookkeeping and the registration-state gate. On each resume a
 * screen stores its getScreenIdentity under LAST_ACTIVITY, which DispatcherActivity reads. The
 * registered methods write USER_DATA_ENTRY_STATE, which canNavigateTo, isAutoNavigate and
 * AppUtills.isUserDataEntryDone compare against. Subclasses override getCurrentActivityUserState
 * and isShortcutEnabledActivity to take part in these rules.
 */
package com.evvenor.sos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldara.sos.savior.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base of every screen. It remembers the last screen shown for the shortcut, and keeps the
 * registration state (0 to 4) that decides which screens may be opened.
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Name stored under "lastActivity" for DispatcherActivity, or null for screens it must not
	 * reopen.
	 */
	protected abstract String getScreenIdentity();

	protected boolean isShortcutEnabledActivity() {
		return true;
	}

	/**
	 * The registration state this screen completes when saved; 0 for screens that complete none.
	 */
	protected int getCurrentActivityUserState() {
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String screenIdentity = getScreenIdentity();
		// The identity is stored on resume rather than on create, so it follows whichever screen
		// comes back to the front.
		if (isShortcutEnabledActivity() && screenIdentity != null) {
			getSosPreferences().putdata(SosSharedPreferences.LAST_ACTIVITY, screenIdentity);
		}
	}

	private SosSharedPreferences getSosPreferences() {
		return SosSharedPreferences.getInstance(getApplicationContext());
	}

	private int getUserDataEntryState() {
		return getSosPreferences().getpreferences().getInt(SosSharedPreferences.USER_DATA_ENTRY_STATE, 0);
	}

	/**
	 * Screen n opens only once screen n-1 has been saved.
	 */
	protected boolean canNavigateTo(int screen) {
		// Example: with state 2, screen 3 opens (2 >= 2) but screen 4 does not (2 >= 3 is false).
		// Screen 1 opens from state 0.
		return getUserDataEntryState() >= screen - 1;
	}

	protected void showToast(int screen) {
		int[] screenNames = { R.string.personal_informaiton, R.string.medical_information,
				R.string.emergency_contact_information };
		// screen must be 2 to 4 because the message names the screen before it: 2 gives personal,
		// 3 medical and 4 emergency contacts. Any other value falls outside the array.
		String message = String.format(getString(R.string.complete_1s), getString(screenNames[screen - 2]));
		ToastUtil.getInstance().makeText(this, message);
	}

	/**
	 * True while the user is still registering for the first time up to this screen.
	 */
	protected boolean isAutoNavigate() {
		// Example: a screen that returns 3 while the stored state is 2 gives true. Once that
		// screen saves and the state becomes 3, later visits give false.
		return getCurrentActivityUserState() > getUserDataEntryState();
	}

	/**
	 * Each of these methods writes its fixed number rather than adding one, so the state records
	 * the last screen saved.
	 */
	protected void personalDetatilsRegistered() {
		getSosPreferences().putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 1);
	}

	protected void medicalDetailsRegistered() {
		getSosPreferences().putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 2);
	}

	protected void emergencyContactsRegistered() {
		getSosPreferences().putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 3);
	}

	protected void emergencyMessageRegistered() {
		getSosPreferences().putdata(SosSharedPreferences.USER_DATA_ENTRY_STATE, 4);
	}

	protected void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name_toast);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void showErrorToast(String message) {
		ToastUtil.getInstance().makeText(this, message);
	}

	protected void hideSoftKeyboard() {
		View focused = getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	protected boolean isGooglePlayServiceAvailable() {
		// Any result other than SUCCESS counts as unavailable, including one the user could fix by
		// updating.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}

	/**
	 * Opens the store page of Google Play services.
	 */
	protected void displayGooglePlayServiceAlert() {
		// Despite the method's name, no dialog is shown. The store link for the Play services
		// package goes straight to whatever app handles the market scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
		startActivity(intent);
	}
}
