/*
 * Replaces Toast.makeText under Robolectric. It builds the toast through ShadowToast, then gives
 * it a text view with a dark grey background, so code that reads or restyles the toast's view
 * finds one.
 */
package com.evvenor.sos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The test host's part: for an app of this target SDK the platform gives Toast.makeText a default
 * view with a background, which ToastUtil reuses; Robolectric's own shadow leaves it null.
 */
@Implements(Toast.class)
public class DefaultViewToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setText(text);
		view.setBackground(new ColorDrawable(Color.DKGRAY));
		// Without this call the toast's view would be null.
		toast.setView(view);
		return toast;
	}
}
