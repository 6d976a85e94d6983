/*
 * Home screen of the SOS app. On creation it wires the menu buttons, checks GPS, network and
 * Google Play services once the disclaimer has been accepted, and on first launch replaces the
 * launcher shortcut. onResume shows a non-cancelable disclaimer dialog until it is accepted; its
 * Accept and Decline buttons route back through onClick, where Accept records acceptance and runs
 * the service check, and Decline finishes the activity. Menu buttons open the detail screens and
 * finish this one. Holding the SOS button drives a one-second Timer that vibrates on each tick
 * and, on the fourth tick, may start the SOS trigger service; releasing first cancels the timer.
 */
package com.evvenor.sos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.DialogWebViewClient;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

	private Button mpersonal_details,mmedical_info,memergency_contacts,memergency_message,mabout_us,mSos;
	/**
	 * Set when personal details is opened, so repeated taps before finish() takes effect cannot
	 * start a second activity; onCreate resets it to false.
	 */
	private boolean  tabHostTapped;
	private static final String HOME = "Home";
	/**
	 * Created by showDesclaimerDialog. The accept and decline cases in onClick are only reached
	 * from buttons inside this dialog, so it is set whenever they run.
	 */
	private Dialog mDeclarationdialog;
	/**
	 * Extra key sent as false with both shortcut broadcasts, asking the launcher not to add a
	 * second copy of the shortcut.
	 */
	private static final String DUPLICATE = "duplicate";
	/**
	 * Holds the running long-press timer; it is replaced on each ACTION_DOWN and is cancelled and
	 * nulled on release.
	 */
	private Timer timer;
	/**
	 * Written by onTouch on the UI thread and read on the timer thread to decide whether a tick
	 * vibrates.
	 */
	private boolean isActionStillDown = false;
	/**
	 * Ticks since the last press; reset on ACTION_DOWN and on reaching 4.
	 */
	private int countVibrate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_home);
		tabHostTapped = false;
		initviews();
		initlisteners();

		// The service check runs only after the disclaimer is accepted; otherwise onResume shows
		// the disclaimer, and its Accept handler runs the check.
		if (AppUtills.isDesclaimerAccepted(this)) {
			checkGooglePlayService();
		}
			
		// On first launch the shortcut is uninstalled and then installed, so an existing shortcut
		// with the same name is replaced rather than doubled.
		if(AppUtills.isAppFirstLaunch(this)){
			removeShortCut(getApplicationContext(), getString(R.string.manifest_app_name));
			setShortCut(getApplicationContext(), getString(R.string.manifest_app_name));}
		
		// Marked done unconditionally, so later creations skip the shortcut step.
		AppUtills.appFirstLaunchDone(this);
	}

	/**
	 * With both GPS and network on, this offers to download Play services if they are missing;
	 * otherwise it builds a message naming what is off. Example: GPS off and network off gives
	 * location_gps_service, then and, then wi_fi_mobile_data, formatted into please_enable_1s.
	 */
	private void checkGooglePlayService() {
		Context applicationContext = getApplicationContext();
		if (AppUtills.isGPSAvailable(applicationContext)&& AppUtills.isNetworkAvailable(applicationContext)) {
			if (!isGooglePlayServiceAvailable()) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.download_googleplay_services);
				alertDialog.setMessage(R.string.googleplay_services_is_required);

				alertDialog.setPositiveButton(R.string.download,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Download hands off to the inherited displayGooglePlayServiceAlert.
						HomeActivity.this
								.displayGooglePlayServiceAlert();
					}
				});
				alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		} else {
			StringBuilder sb = new StringBuilder();
			boolean gpsAvailable = AppUtills.isGPSAvailable(applicationContext);
			if (!gpsAvailable) {
				sb.append(getString(R.string.location_gps_service));
			}
			boolean networkAvailable = AppUtills.isNetworkAvailable(applicationContext);
			if (!networkAvailable) {
				// The connector is added only when the GPS part was appended, so a message naming
				// a single missing service reads without it.
				if (!gpsAvailable) {
					sb.append(getString(R.string.and));
				}
				sb.append(getString(R.string.wi_fi_mobile_data));
			}
			String message = String.format(
					getString(R.string.please_enable_1s), sb.toString());
			showAlert(message);
		}
	}

	private void initlisteners() {
		mpersonal_details.setOnClickListener(this);
		mmedical_info.setOnClickListener(this);
		memergency_contacts.setOnClickListener(this);
		memergency_message.setOnClickListener(this);
		mabout_us.setOnClickListener(this);
		// SOS uses a touch listener rather than a click listener, so press and release can be
		// handled separately.
		mSos.setOnTouchListener(this);
	}	
	private void initviews() {
		mpersonal_details   = (Button) findViewById(R.id.sos_personal_details);
		mmedical_info       = (Button) findViewById(R.id.sos_mediacl_info);
		memergency_contacts = (Button) findViewById(R.id.sos_emergency_contacts);
		memergency_message  = (Button) findViewById(R.id.sos_emergency_message);
		mabout_us           = (Button) findViewById(R.id.about_sos);
		mSos                = (Button) findViewById(R.id.home_sos_button);
	}
	/**
	 * Handles both the menu buttons and the disclaimer dialog's buttons, because
	 * showDesclaimerDialog registers this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.declaration_accept:
			AppUtills.desclaimerAccepted(this);
			mDeclarationdialog.dismiss();
			checkGooglePlayService();
			break;
		case R.id.declaration_decline:
			mDeclarationdialog.dismiss();
			finish();
			break;
		case R.id.sos_personal_details:
			if (!tabHostTapped) {
				tabHostTapped = true;
				Intent personal = new Intent(this,PersonalDetailsActivity.class);
				startActivity(personal);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		
		case R.id.sos_mediacl_info:
			// Screens 2 to 4 are gated by canNavigateTo with their screen number; when navigation
			// is refused, showToast gets the same number.
			if (canNavigateTo(2)) {
				Intent medical = new Intent(this,MediaclDetailsActivity.class);
				startActivity(medical);
				finish();
				overridePendingTransition(0, 0);
			} else {
				showToast(2);
			}
			break;
		case R.id.sos_emergency_contacts:
			if (canNavigateTo(3)) {
				Intent emergency = new Intent(this,EmergencyContactsActivity.class);
				startActivity(emergency);
				finish();
				overridePendingTransition(0, 0);
			} else {
				showToast(3);
			}
			break;
		case R.id.sos_emergency_message:
			if (canNavigateTo(4)) {
				Intent emergency_msg = new Intent(this,EmergencyMessageActivity.class);
				startActivity(emergency_msg);
				finish();
				overridePendingTransition(0, 0);
			} else {
				showToast(4);
			}
			break;
		case  R.id.about_sos:
		try{
			// Disabled so a second tap cannot open another dialog while this one loads; it is
			// re-enabled on cancel or on OK.
			mabout_us.setEnabled(false);
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(R.layout.about_sos);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mabout_us.setEnabled(true);

				}
			});
			WebView message = (WebView) dialog.findViewById(R.id.about_sos_msg);
			message.setVerticalScrollBarEnabled(false);
			message.setBackgroundColor(Color.parseColor("#2E2E2E"));
			message.loadUrl("file:///android_asset/about.html");
			// The dialog is shown only once the page has finished loading, and its OK button is
			// wired at that moment.
			message.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Button dialogButton = (Button)dialog.findViewById(R.id.sos_about_ok); 
					dialogButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mabout_us.setEnabled(true);
							dialog.dismiss();
							
						}
					});
					dialog.show();
				}
			}); 

		}catch(Exception e){
			e.printStackTrace();
		}

			break;
		}
	}
	
	/**
	 * Broadcasts the launcher uninstall action with the same target intent and name that
	 * setShortCut uses, so the launcher can match the existing shortcut.
	 */
	public void removeShortCut(Context context, String Title) {
		Intent shortcutIntent = new Intent(getApplicationContext(), DispatcherActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_NAME, Title);
		addIntent.putExtra(DUPLICATE, false);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.sos_launcher));
		addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
	
	/**
	 * The installed shortcut launches DispatcherActivity with ACTION_MAIN through the launcher's
	 * install broadcast.
	 */
	public void setShortCut(Context context, String Title) {
		Intent shortcutIntent = new Intent(getApplicationContext(), DispatcherActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_NAME, Title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.sos_launcher));
		addIntent.putExtra(DUPLICATE, false);
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("on resume ", "called");
		// Checked on every resume because onPause dismisses the dialog; it is rebuilt and shown
		// again until accepted.
		if (!AppUtills.isDesclaimerAccepted(this)) 
			showDesclaimerDialog();
	}

	private void showDesclaimerDialog() {

		if (!AppUtills.isDesclaimerAccepted(this)) {
			mDeclarationdialog = new Dialog(this);
			mDeclarationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			mDeclarationdialog.setContentView(R.layout.declaration);
			// Not cancelable, so the only ways out are Accept or Decline.
			mDeclarationdialog.setCancelable(false);
			mDeclarationdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			WebView message = (WebView) mDeclarationdialog.findViewById(R.id.declaration_webview);

			message.setVisibility(View.INVISIBLE);

			message.setVerticalScrollBarEnabled(true);
			message.setHorizontalScrollBarEnabled(false);

			message.getSettings().setUseWideViewPort(false);
			message.getSettings().setSupportZoom(false);
			message.setWebViewClient(new DialogWebViewClient(this));

			message.setBackgroundColor(Color.parseColor("#2E2E2E"));

			message.loadUrl("file:///android_asset/declaration_content.html");
			message.getSettings().setDefaultFontSize(20);
			message.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

			Button dialogAccept = (Button)mDeclarationdialog.findViewById(R.id.declaration_accept); 
			Button dialogDecline = (Button)mDeclarationdialog.findViewById(R.id.declaration_decline); 
			dialogAccept.setOnClickListener(this);
			dialogDecline.setOnClickListener(this);
			mDeclarationdialog.show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Dismissed on pause so the dialog is not left showing when the activity leaves the
		// foreground; onResume rebuilds it.
		if(mDeclarationdialog != null){
			if(mDeclarationdialog.isShowing()){
				mDeclarationdialog.dismiss();
			}
		}
		super.onPause();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Trace of a full hold: ACTION_DOWN vibrates for 300 ms and schedules ticks at 1 s, 2 s, 3
		// s and 4 s. Ticks 1 to 3 vibrate for 300 ms; tick 4 vibrates for 3000 ms, stops the task
		// and starts the SOS service if isEventCanBeStarted allows it. Releasing at 2.5 s cancels
		// the timer after two ticks, so nothing fires.
		int action = event.getAction();
		Log.v("HomeActivity","onTouch:" + action);
		if(action == MotionEvent.ACTION_DOWN){
			isActionStillDown = true;
			countVibrate = 0;
			Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v1.vibrate(300);
			TimerTask task =new TimerTask() {
				
				@Override
				public void run() {
					countVibrate ++;
					// Pulse every second while held; the fourth tick gives a long vibration
					if(isActionStillDown){
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						if(countVibrate == 4){
							vibrator.vibrate(3000);
						} else {
							vibrator.vibrate(300);
						}
					}
					// Checked outside the isActionStillDown test, so the task stops at tick 4
					// whether or not a vibration played.
					if(countVibrate == 4){
						countVibrate = 0;
						isActionStillDown = false;
						// cancel() stops this task only; the Timer object itself is cancelled on
						// the next press or release.
						cancel();
						final long currentTimeMillis = System.currentTimeMillis();
						// isEventCanBeStarted decides from the current time whether a new SOS
						// event may start.
						if(AppUtills.isEventCanBeStarted(getApplicationContext(), currentTimeMillis)){
							SOSEventTriggerServiceBinder.getInstance().startSOSTriggerService(getApplicationContext(),true);
						}
					}  
				}
			};
			// Any previous timer is cancelled first, so two presses never run two countdowns at
			// once.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			timer = new Timer(getString(R.string.sos_event_timer));
			// The first tick comes after one second, then one every second.
			timer.schedule(task, 1000, 1000);
		}
		if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isActionStillDown = false;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected String getScreenIdentity() {
		return HOME;
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving directly.
		DialogFragment exitDialog = new ExitDialogFragment();
		exitDialog.show(getSupportFragmentManager(),getString(R.string.exit));
	}
	
	public static final class ExitDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.app_name_toast);
			builder.setMessage(R.string.are_you_sure_want_to_exit_)
			.setPositiveButton(R.string.exit,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Exiting removes the stored LAST_ACTIVITY key before finishing the activity.
					SosSharedPreferences.getInstance(getActivity().getApplicationContext()).removeKey(SosSharedPreferences.LAST_ACTIVITY);
					getActivity().finish();
				}
			}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				// Cancel only lets the dialog close.
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			return builder.create();
		}
	}
}
