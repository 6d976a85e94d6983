/*
 * Runs the draggable SOS button overlay used from Ice Cream Sandwich on, and raises an SOS event
 * from either of two gestures. One gesture is five taps inside a five-second window. The other is
 * holding the button through four one-second timer ticks. Dragging moves the window; each release
 * saves its position, and each start command restores it through AppUtills. The touch handler and
 * the Timer thread share countVibrate, isActionStillDown and isEventStartedByTimer. Both gesture
 * paths check AppUtills.isEventCanBeStarted before starting the trigger service. They then post
 * the button image change through the handler made in onCreate.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.AppUtills;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.util.Timer;
import java.util.TimerTask;

public class OverlayService extends AbsOverlayService {
    /** Maximum span between touches */
    private static final long EVENT_TOUCH_SPAN = 5 * 1000;
    /**
     * A gap longer than this between taps restarts the tap sequence.
     */
    private static final long EVENT_CANCEL_DELAY = 5 * 1000;
    private static final int SECOND = 1000;
    private long lastTouchTime;
    private long firstTouchTime;
    private int touchCount;
    private Handler handler;
    private Timer timer;
    boolean isEventStartedByTimer=false;

    private float touchDownAtX;
    private float touchDownAtY;
    private boolean isActionStillDown = false;
    /**
     * Counts hold-timer ticks; it reaches 4 about four seconds after touch-down.
     */
    private int countVibrate = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command clears the tap sequence and any running hold countdown, so a
        // restarted overlay begins counting from zero.
        touchCount = 0;
        lastTouchTime = 0;
        firstTouchTime = 0;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        // The saved position is read as x at index 0 and y at index 1, the same pair
        // saveOverlayPosition stores.
        final int[] position = AppUtills.getOverlayPosition(getApplicationContext());
        setSosPosition(position[0], position[1]);

        return super.onStartCommand(intent, flags, startId);
    }

    private void overlayMoving(float eventX, float eventY) {
        WindowManager.LayoutParams windowLayoutparams = getWindowLayoutparams();
        View sosView = getSosView();
        if (sosView != null) {
            // The window shifts by the finger's offset from its touch-down point, so the button
            // follows the finger while dragging.
            windowLayoutparams.x += (eventX - touchDownAtX);
            windowLayoutparams.y += (eventY - touchDownAtY);
            getWindowManager().updateViewLayout(sosView, windowLayoutparams);
        }
    }

    private void setSosPosition(int xPos, int yPos) {
        WindowManager.LayoutParams windowLayoutparams = getWindowLayoutparams();
        View sosView = getSosView();
        if (sosView != null) {
            windowLayoutparams.x = xPos;
            windowLayoutparams.y = yPos;
            getWindowManager().updateViewLayout(sosView, windowLayoutparams);
        }
    }

    @Override
    protected int getWindowManagerParameterFlags() {
        // Not focusable keeps key input away from the overlay, and not-touch-modal lets touches
        // outside it reach the windows behind.
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    @Override
    protected int getWindowMangerParameterWindowType() {
        // The system-error window type is drawn above ordinary application windows.
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }


    @Override
    protected boolean onSosViewTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        	isActionStillDown = true;
        	countVibrate = 0;
        	isEventStartedByTimer = false;
            touchDownAtX = motionEvent.getX();
            touchDownAtY = motionEvent.getY();
            // The task runs on the Timer thread. Ticks 1 to 3 give a 300 ms buzz while the finger
            // is still down; tick 4 gives a 3000 ms buzz and then tries to start the event.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                	countVibrate++;
                   if (isActionStillDown) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    	if (countVibrate == 4) {
                    		v.vibrate(3000);
                    	} else {
                            v.vibrate(300);
                    	}
                    }
                    
                    if (countVibrate == 4) {
                    	countVibrate = 0;
                    	isActionStillDown = false;
                        // This cancels only the task, so it does not repeat. The Timer's thread is
                        // ended later by timer.cancel on the next touch-down, on destroy, or on a
                        // start command.
                        cancel();
                        long currentTime = System.currentTimeMillis();
                        if (AppUtills.isEventCanBeStarted(getApplicationContext(), currentTime)) {
                			// Marks the event as started by this touch's hold, so its release leaves
                			// the timer alone; the next touch-down clears it.
                			isEventStartedByTimer = true;
                			SOSEventTriggerServiceBinder.getInstance().startSOSTriggerService(getApplicationContext(),false);
                			// View changes must run on the main thread, so the image swap is
                			// posted rather than done on the Timer thread.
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
                    }
                }
            };
            // Only one hold countdown may run, so any earlier timer is discarded before a new one
            // is made.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer(getString(R.string.sos_event_timer));
            // The first tick comes 1000 ms after touch-down, then one every 1000 ms.
            timer.schedule(task, SECOND, SECOND);
            long currentTime = System.currentTimeMillis();
            // A firstTouchTime of zero means no tap sequence has started since the last reset.
            if (firstTouchTime == 0) {
                firstTouchTime = currentTime;
            }

            // Example: taps at 0, 1, 2, 3 and 4 s all follow each other within 5 s and fall inside
            // the window, so the fifth triggers. A tap at 10 s after a last tap at 3 s has a 7 s
            // gap, so the count restarts with 10 s as the new first touch.
            if (currentTime - lastTouchTime > EVENT_CANCEL_DELAY) {
                touchCount = 0;
                firstTouchTime = currentTime;
                Log.v("OverlayService2x", "Cancel Touch SOS service");

            }

            // A tap that comes less than 5 s after the previous one but 5 s or more after the
            // first is not counted. Counting resumes only after a pause longer than
            // EVENT_CANCEL_DELAY.
            if (currentTime - firstTouchTime < EVENT_TOUCH_SPAN) {
                touchCount++;
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The fifth counted tap resets the counter at once, so the next sequence needs
                // five new taps.
                if (touchCount == 5) {
                    touchCount = 0;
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
        
        else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP ) {
        	isActionStillDown = false;
        	// Releasing before the fourth tick cancels the countdown, so a short press never
        	// starts an event through the hold path.
        	if(timer!=null && isEventStartedByTimer==false ){
				timer.cancel();
				timer = null;
			}
            // The position is saved on every release, plain taps included.
            saveOverlayPosition(getApplicationContext());
            return true;
        }
        
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = motionEvent.getX();
            float currentY = motionEvent.getY();
            double distance = Math.sqrt(Math.pow(currentX - touchDownAtX, 2) + Math.pow(currentY - touchDownAtY, 2));
            // Movement more than 50 pixels from the touch-down point stops the hold countdown, so
            // dragging the button cannot trigger SOS by holding.
            if (distance > 50) {
            	if(timer!=null){
					timer.cancel();
					Log.i("OverlayService", "event cancel");
				}
            }
            // The window follows the finger on every move, including moves under the 50-pixel
            // threshold.
            overlayMoving(motionEvent.getX(), motionEvent.getY());
        }
        return true;
    }

    private void saveOverlayPosition(Context context) {
        WindowManager.LayoutParams windowLayoutparams = getWindowLayoutparams();
        int x = windowLayoutparams.x;
        int y = windowLayoutparams.y;
        AppUtills.setOverlayPosition(x, y, context);
    }

    @Override
    protected int getWindowManagerParamterGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onCreate() {
        // onCreate runs on the main thread, so this Handler posts to the main looper. It is
        // created before super.onCreate so it exists before any touch can arrive.
        handler = new Handler();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// Ending the Timer here keeps its thread from outliving the service and firing ticks
    	// afterwards.
    	if(timer!=null){
			timer.cancel();
			timer = null;
			Log.i("OverlayService", "event cancel");
		}
		Log.i("OverlayService", "onDestroy ");
        super.onDestroy();
    }
}
