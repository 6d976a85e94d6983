/*
 * Shows one message at a time in a custom, centred toast. Each makeText call cancels the toast
 * held in the static field and builds a new Toast. It replaces the toast's view with a
 * RelativeLayout that holds a title line with the app name and the message line below it. The ids
 * 1 and 2 link the views built in getCustomToastView to the lookups in makeText.
 */
package com.evvenor.sos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldara.sos.savior.R;

public class ToastUtil {
	private static ToastUtil instance = null;
	private static Toast toast = null;

	private ToastUtil() {
	}

	public static ToastUtil getInstance() {
		if (instance == null) {
			instance = new ToastUtil();
			if (toast != null)
				toast.cancel();
		}
		return instance;
	}

	public void makeText(Context context, String data) {

		// Cancelling first makes a rapid second message replace the current toast instead of
		// queueing behind it.
		if (toast != null) {
			toast.cancel();
		}
		// Initialize the Toast
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// The default view's background drawable is read before setView replaces that view, so the
		// custom layout keeps the platform toast background.
		toast.setView(getCustomToastView(context, toast.getView().getBackground()));
		toast.setGravity(Gravity.CENTER, 0, 0);

		((TextView) toast.getView().findViewById(toast_message_tv)).setText(data);
		((TextView) toast.getView().findViewById(toast_title_bar_tv)).setText(
				context.getResources().getString(R.string.app_name_toast));

		toast.show();
	}

	@SuppressWarnings("deprecation")
	View getCustomToastView(Context context, Drawable background_drawable) {

		// Layout and both text lines are as wide as the first value returned by
		// AppUtills.getScreenResolution.
		int mToastWidth = AppUtills.getScreenResolution(context)[0];
		// Define the Layout Parameters
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(mToastWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundDrawable(background_drawable);
		rl.setLayoutParams(rllp);

		// Define the Layout Parameters
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(mToastWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setId(toast_title_bar_tv);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(rllp1);

		// Define the Layout Parameters
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(mToastWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The message is placed below the title through the title's id, with a 5-pixel top margin.
		rllp2.addRule(RelativeLayout.BELOW, tv.getId());
		rllp2.topMargin = 5;
		TextView tv1 = new TextView(context);
		tv1.setId(toast_message_tv);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(20);
		tv1.setLayoutParams(rllp2);

		rl.addView(tv);
		rl.addView(tv1);
		return rl;
	}

	/**
	 * Looked up by makeText after setView; they only need to differ from each other within this
	 * layout.
	 */
	private int toast_title_bar_tv = 1;
	private int toast_message_tv = 2;
}
