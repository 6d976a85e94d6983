/*
 * Runs the SOS overlay used below Ice Cream Sandwich, which supports only the five-tap gesture.
 * The window is a system overlay placed at the top-left. Touches reach the handler only as
 * ACTION_OUTSIDE events, and the handler checks that each one falls inside the button's bounds.
 * Each start command clears the tap sequence. A fifth tap inside the five-second window starts the
 * trigger service, provided AppUtills allows it. The handler made in onCreate then swaps the
 * button image on the main thread. There is no hold gesture, no dragging and no saved position.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.AppUtills;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

public class OverlayService2x extends AbsOverlayService {
    /** Maximum span between touches */
    private static final int EVENT_TOUCH_SPAN = 5 * 1000;
    private static final int EVENT_CANCEL_DELAY = 5 * 1000;
    private static final int SECOND = 1000;
    private long lastTouchTime;
    private long firstTouchTime;
    private int touchCount;
    private Handler handler;

    @Override
    public void onCreate() {
        // Created on the main thread so the posted image swap runs there.
        handler = new Handler();
        super.onCreate();
    }

    @Override
    protected int getWindowManagerParameterFlags() {
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh start command discards any partial tap sequence.
        touchCount = 0;
        lastTouchTime = 0;
        firstTouchTime = 0;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected int getWindowMangerParameterWindowType() {
        // Together with FLAG_WATCH_OUTSIDE_TOUCH from the flags above, this window type sends
        // touches to the handler as ACTION_OUTSIDE events, the only action it reacts to.
        return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    @Override
    protected boolean onSosViewTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            ImageView sosView = getSosView();

            // Only points strictly inside the view's width and height count as taps; a point
            // exactly on an edge or at 0 is ignored.
            if (x > 0 && x < sosView.getWidth() && y > 0 && y < sosView.getHeight()) {
                // The outside motionevent is on the SOS button.
                long currentTime = System.currentTimeMillis();
                if (firstTouchTime == 0) {
                    firstTouchTime = currentTime;
                }

                if (currentTime - lastTouchTime > EVENT_CANCEL_DELAY) {
                    touchCount = 0;
                    firstTouchTime = currentTime;
                    Log.v("OverlayService2x", "Cancel Touch SOS service");

                }

                // The same window rule as in OverlayService applies: a tap counts only while it is
                // under 5 s after the first tap of the sequence.
                if (currentTime - firstTouchTime < EVENT_TOUCH_SPAN) {
                    touchCount++;
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // touchCount is not reset here, so a sixth tap inside the window counts as 6
                    // and gives only a short buzz. Another trigger needs a pause longer than five
                    // seconds to restart the count.
                    if (touchCount == 5) {
                        v.vibrate(3000);
                        long presentTime = System.currentTimeMillis();
                        if (AppUtills.isEventCanBeStarted(getApplicationContext(), presentTime)) {
                            SOSEventTriggerServiceBinder.getInstance().startSOSTriggerService(getApplicationContext(),false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView sosView = getSosView();
                                    if (sosView != null) {
                                        sosView.setImageResource(R.drawable.home_screen_sos_hover);
                                    }
                                }
                            });
                        }
                    } else {
                        v.vibrate(300);
                    }
                }
                lastTouchTime = currentTime;
            }
        }

        return true;
    }

    @Override
    protected int getWindowManagerParamterGravity() {
        // The top-left gravity places the view at the window origin, which the bounds check in the
        // touch handler measures against.
        return Gravity.TOP | Gravity.LEFT;
    }

}
