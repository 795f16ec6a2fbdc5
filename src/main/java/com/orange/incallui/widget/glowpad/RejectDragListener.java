/*
 * Drives the slide-to-reject gesture, the mirror of the answer slide. The reject button follows
 * the finger to the left as far as the pad's midpoint, and reaching it rejects the call. Releasing
 * earlier slides the button back and restarts the arrows. In simple mode any touch rejects at
 * once.
 */
package com.orange.incallui.widget.glowpad;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.orange.labs.dialler.R;

class RejectDragListener implements View.OnTouchListener {

    final ODGlowPadView pad;

    RejectDragListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (pad.simpleMode) {
            pad.rejectCall2();
            return true;
        }
        // The same layout gate as the answer slide; both resting positions are captured in one
        // layout pass.
        if (Float.floatToRawIntBits(pad.answerStartX) == 0) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pad.rejectButton.setAlpha(0.6f);
                pad.stopArrowAnimation();
                pad.rejectTouchOffset = (float) (view.getX() - event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = (float) (event.getRawX() + pad.rejectTouchOffset);
                // Clamped at midX so the button never crosses the centre; only positions left of
                // rest move it.
                x = Math.max(x, pad.midX);
                if (x < pad.rejectStartX) {
                    if (!pad.slideCompleted) {
                        if (view.getX() > pad.midX) {
                            view.animate().x(x).setDuration(0).start();
                        }
                        else {
                            // Fires once the button is at or left of midX. rejectCall2 sets
                            // slideCompleted, so later moves and the release do nothing.
                            pad.rejectCall2();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pad.rejectButton.setAlpha(1f);
                if (!pad.slideCompleted) {
                    // The slide back and the arrow restart share 400 ms, so the arrows reappear as
                    // the button lands.
                    view.animate().x(pad.rejectStartX).setDuration(400).start();
                    new Handler().postDelayed(() -> pad.showArrows(), 400);
                    pad.slideText.setText(R.string.receiveCallScreen_slide_to_reject);
                    pad.slideText.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }
}
