/*
 * Lets the user drag the reject-message header to resize the pad between its reduced and full
 * heights. While dragging is set, onMeasure leaves the height to this listener. On release it
 * decides expanded, and the requested layout snaps the pad to fullHeight or reducedHeight.
 */
package com.orange.incallui.widget.glowpad;

import android.view.MotionEvent;
import android.view.View;

class RejectMessageDragListener implements View.OnTouchListener {

    final ODGlowPadView pad;

    RejectMessageDragListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pad.dragging = true;
                pad.lastDragY = event.getRawY();
                pad.dragStartY = event.getRawY();

                pad.messageText.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward movement gives a positive diff and grows the pad. For example, lastDragY
                // going from 800 to 780 adds 20 px, clamped to the range reducedHeight to
                // fullHeight.
                float diff = pad.lastDragY - event.getRawY();
                pad.lastDragY = event.getRawY();
                int newHeight = pad.getLayoutParams().height + (int) diff;
                if (newHeight < pad.reducedHeight) {
                    newHeight = pad.reducedHeight;
                }
                if (newHeight > pad.fullHeight) {
                    newHeight = pad.fullHeight;
                }
                pad.getLayoutParams().height = newHeight;
                pad.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                pad.dragging = false;
                //snap to the expanded or reduced height
                if (pad.expanded && (event.getRawY() - pad.dragStartY) > pad.dragThreshold) {
                    pad.expanded = false;
                }
                else if ((pad.dragStartY - event.getRawY()) > pad.dragThreshold) {
                    pad.expanded = true;
                }
                pad.messageText.setAlpha(1f);
                pad.requestLayout();
                break;
        }
        return true;
    }
}
