/*
 * Drags the floating bubble with the finger and treats a short press and release as a tap. A down
 * event records the window offset and the raw touch point; each move offsets the window by the
 * finger's travel, kept within the screen. Release saves the position and, on a tap, fires the
 * service's pending intent and stops the service.
 */
package com.orange.incallui.widget;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FloatingTouchListener implements View.OnTouchListener {
    /**
     * Window offset and raw touch point at the last press; every move is measured from these
     * rather than from the previous move.
     */
    private int startX;
    private int startY;
    private float startRawX;
    private float startRawY;
    final FloatingCallButtonService service;
    /**
     * The same object the window was added with; edited in place and reapplied on each move.
     */
    final WindowManager.LayoutParams layoutParams;
    final DisplayMetrics displayMetrics;

    FloatingTouchListener(FloatingCallButtonService service, WindowManager.LayoutParams layoutParams, DisplayMetrics displayMetrics) {
        this.service = service;
        this.layoutParams = layoutParams;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // remember the initial position.
                startX = layoutParams.x;
                startY = layoutParams.y;

                // get the touch location
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // store latest position
                service.positionStore.setPosition(layoutParams.x, layoutParams.y);

                // Measured from the press point, not the last move, so a drag that returns near
                // where it began still counts as a tap. Travel under 10 pixels on both axes is a
                // tap: (9, -9) taps, (10, 0) does not.
                int xDiff = (int) (event.getRawX() - startRawX);
                int yDiff = (int) (event.getRawY() - startRawY);

                // a release close to the press position counts as a click
                if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) {
                    try {
                        if (service.pendingIntent != null) {
                            service.pendingIntent.send(service, 200, new Intent());
                        }
                    } catch (PendingIntent.CanceledException e) {
                        String tag = FloatingCallButtonService.TAG;
                    }
                    // The service stops on every tap, whether or not an intent was sent.
                    service.stopSelf();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Calculate the X and Y coordinates of the view.
                layoutParams.x = startX + (int) (event.getRawX() - startRawX);
                layoutParams.y = startY + (int) (event.getRawY() - startRawY);

                //Update the layout with new X & Y coordinate
                layoutParams.x = Math.max(0, layoutParams.x);
                layoutParams.x = Math.min(displayMetrics.widthPixels - service.floatingView.getWidth(), layoutParams.x);

                layoutParams.y = Math.max(0, layoutParams.y);
                layoutParams.y = Math.min(displayMetrics.heightPixels - service.floatingView.getHeight(), layoutParams.y);

                service.windowManager.updateViewLayout(service.floatingView, layoutParams);
                return true;
            }
        }
        // Any other action, such as a cancel, is not consumed.
        return false;
    }
}
