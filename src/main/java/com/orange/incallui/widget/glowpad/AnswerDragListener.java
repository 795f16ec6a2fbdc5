/*
 * Drives the slide-to-answer gesture. The answer button follows the finger to the right, rotating
 * as it goes, and when it reaches the pad's midpoint the answer choices open once. Releasing
 * earlier slides the button back and restarts the arrow hints. In simple mode any touch answers at
 * once. Positions and flags are shared fields of the pad.
 */
package com.orange.incallui.widget.glowpad;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.orange.labs.dialler.R;

class AnswerDragListener implements View.OnTouchListener {

    final ODGlowPadView pad;

    AnswerDragListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (pad.simpleMode) {
            pad.showAnswerChoices();
            return true;
        }
        // answerStartX stays +0.0f until the pad's first layout records it, so touches are not
        // consumed before then.
        if (Float.floatToRawIntBits(pad.answerStartX) == 0) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pad.answerButton.setAlpha(0.6f);
                pad.stopArrowAnimation();
                // Keeps the grab point fixed: a button at 40 and a finger at 70 give -30, so a
                // finger at 100 places the button at 70.
                pad.answerTouchOffset = (float) (view.getX() - event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = (float) (event.getRawX() + pad.answerTouchOffset);
                x = Math.min(x, pad.midX);
                if (x > pad.answerStartX) {
                    if (!pad.slideCompleted) {
                        if (view.getX() < pad.midX) {
                            // Rotation grows linearly to 135 degrees at midX: start 40, midX 240
                            // and x 140 give 100*135/200 = 67.5.
                            float rot = (x - pad.answerStartX) * 135 / (pad.midX - pad.answerStartX);
                            view.animate().x(x).rotation(rot).setDuration(0).start();
                        }
                        else {
                            // Because the test uses the button's current x, this fires on the move
                            // after the button reaches midX, and slideCompleted stops repeat
                            // dialogs.
                            pad.showAnswerChoices();
                            pad.slideCompleted = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pad.answerButton.setAlpha(1f);
                if (!pad.slideCompleted) {
                    view.animate().x(pad.answerStartX).setDuration(400).rotation(0).start();
                    new Handler().postDelayed(() -> pad.showArrows(), 400);
                    pad.slideText.setText(R.string.receiveCallScreen_slide_to_answer);
                    pad.slideText.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }
}
