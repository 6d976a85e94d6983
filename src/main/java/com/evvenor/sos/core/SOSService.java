/*
 * Keeps a draggable 100 by 100 pixel SOS button floating over other apps while the service exists:
 * onCreate adds it as a system-alert window and onDestroy removes it. ButtonView turns finger
 * movement into changes of the shared windowParams position, which updateButtionLocation applies.
 * It also swallows releases held for two seconds or longer.
 */
package com.evvenor.sos.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.beldara.sos.savior.R;

public class SOSService extends Service {

    private static final String TAG = SOSService.class.getSimpleName();
    private WindowManager window;
    private ButtonView buttonView;
    private WindowManager.LayoutParams windowParams;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With START_NOT_STICKY the system doesn't recreate the service after killing it until it is
     * started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "Service On Create");

        // Not focusable and not touch-modal, so key input and touches outside the button go to the
        // windows beneath it.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGB_888);
        windowParams.width = 100;
        windowParams.height =100;
        buttonView = new ButtonView(this);
        buttonView.setBackgroundResource(R.drawable.sos_btn);
        window = (WindowManager) getSystemService(WINDOW_SERVICE);
        Log.v(TAG, "Adding button");
        window.addView(buttonView, windowParams);
        Log.v(TAG,"Button Added");
    }

    @Override
    public void onDestroy() {
        if (window != null && buttonView != null) {
            window.removeView(buttonView);
        }
        super.onDestroy();
    }

    class ButtonView extends View {

        private long pointerDownTime = 0;
        private long pointerUpTime = 0;
        private float oldPointerX = 0;
        private float oldPointerY = 0;

        public ButtonView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {}

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean consumed = true;

            // dx and dy are the last position minus the current one, so their negations are the
            // finger's displacement: last x 100 and now 110 give dx -10 and a move of +10. Moves
            // of 4 pixels or less on both axes are discarded rather than accumulated, since the
            // last point is still updated below.
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = oldPointerX - event.getRawX();
                float dy = oldPointerY - event.getRawY();

                int minDist = 4;
                if(Math.abs(dx) > minDist || Math.abs(dy) > minDist) {
                    updateButtionLocation(-dx, -dy);
                }
            } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                pointerDownTime = System.currentTimeMillis();
            } else if(event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                pointerUpTime = System.currentTimeMillis();
                // This is the hold time: a press at t released at t+2500 gives 2500, which takes
                // the early return and skips View's own handling.
                long deltaTime = pointerUpTime - pointerDownTime;
                // a long press is consumed here
                if(deltaTime >= 2000) {
                    return consumed;
                }
            }

            // Only events that reach here update the last point. A long-press release returns
            // before this. Screen coordinates are kept, as the view itself moves with the finger.
            oldPointerX = event.getRawX();
            oldPointerY = event.getRawY();

            consumed = super.onTouchEvent(event);
            return consumed;
        }
    }

    /**
     * Moves the window by the finger's movement since the last point. Example: x=200 and a move
     * of 30 to the right gives 230.
     */
    public void updateButtionLocation(float x, float y) {
        // The compound assignments narrow the float sums to int, dropping fractional pixels.
        windowParams.x += x;
        windowParams.y += y;
        window.updateViewLayout(buttonView, windowParams);
    }
}
