/*
 * Shows a small translucent SOS image as a system overlay window while the service runs, and can
 * play a siren. onCreate builds the window parameters, asks the concrete subclass for flags,
 * window type and gravity, and then adds the view. onDestroy removes the view again. Touches on
 * the view go straight to the subclass through onSosViewTouchEvent. Factory picks which concrete
 * subclass to use from the platform level.
 */
package com.evvenor.sos.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.beldara.sos.savior.R;

public abstract class AbsOverlayService extends Service {
	private SystemOverlayView mView;
	private LayoutParams mWindowLayoutparams;
	private WindowManager mWindowManager;
	/**
	 * Holds the player made by the latest playSound call; each call replaces it.
	 */
	private MediaPlayer mp = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("OverlayService", "onCreate");
		// WRAP_CONTENT is only the starting size; width and height are overwritten with the lock
		// icon's size below.
		mWindowLayoutparams = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mWindowLayoutparams.alpha = 0.8f;
		mWindowLayoutparams.flags = getWindowManagerParameterFlags();
		mWindowLayoutparams.type = getWindowMangerParameterWindowType();
		mWindowLayoutparams.gravity = getWindowManagerParamterGravity();
		mWindowLayoutparams.format = PixelFormat.TRANSLUCENT;
		// The overlay takes the size of the lock icon
		mWindowLayoutparams.width = getResources().getDrawable(R.drawable.lock_icon).getMinimumWidth();
		mWindowLayoutparams.height = getResources().getDrawable(R.drawable.lock_icon).getMinimumHeight();
		mView = new SystemOverlayView(this);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mView, mWindowLayoutparams);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("AbsOverlayService", "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-adds the overlay.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.v("AbsOverlayService", "onDestroy");
		super.onDestroy();
		removeOverlay();

	}

	/**
	 * Clearing mView turns a repeated call into a no-op instead of removing the view twice.
	 */
	private void removeOverlay() {
		if (mView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}
	}

	class SystemOverlayView extends ImageView {
		public SystemOverlayView(Context context) {
			super(context);
			setImageResource(R.drawable.sos_selector);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The subclass's return value decides whether the touch is consumed.
			return onSosViewTouchEvent(event);
		}

	}

	protected abstract int getWindowManagerParameterFlags();

	protected abstract int getWindowManagerParamterGravity();

	protected abstract int getWindowMangerParameterWindowType();

	protected abstract boolean onSosViewTouchEvent(MotionEvent event);

	protected void playSound() {
		try {
			// MediaPlayer.create returns null when the resource cannot be prepared, hence the null
			// check below; thrown errors are logged and the method returns.
			mp = MediaPlayer.create(getApplicationContext(), R.raw.siren);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (mp == null)
			return;
		// Plays the siren twice, then releases the player
		mp.setOnCompletionListener(new OnCompletionListener() {

			int loopCount = 1;

			@Override
			public void onCompletion(MediaPlayer mp) {
				// loopCount starts at 1, so the first completion sees 1, restarts and becomes 2,
				// and the second completion sees 2 and releases.
				if (loopCount < 2) {
					mp.start();
				} else {
					mp.stop();
					mp.release();
				}
				loopCount++;

			}
		});
		mp.start();
	}

	public static final class Factory {
		public static Class<?> overlayServiceClass() {
			Class<?> overlayService = null;
			// Below API 14 OverlayService2x is chosen; from API 14 on, OverlayService.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Log.v("LockScreenReceiver", "Creating OverlayService2x");
				overlayService = OverlayService2x.class;
			} else {
				Log.v("LockScreenReceiver", "Creating OverlayService4x");
				overlayService = OverlayService.class;
			}
			return overlayService;
		}
	}

	/**
	 * These getters expose the same params, manager and view used in onCreate; the view is null
	 * after onDestroy.
	 */
	public LayoutParams getWindowLayoutparams() {
		return mWindowLayoutparams;
	}

	public WindowManager getWindowManager() {
		return mWindowManager;
	}

	public ImageView getSosView() {
		return mView;
	}
}
