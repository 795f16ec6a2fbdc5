/*
 * Turns touches on the twelve dialpad keys and hardware key presses into DTMF start and stop
 * requests on the active call, and writes each started digit into a read-only field. A touch
 * starts the tone on down and stops it on up or cancel, so the tone lasts as long as the key is
 * held. Text set before the view exists is kept and applied when the view is created. With no
 * active call, keys neither sound nor write.
 */
package com.orange.incallui.dialpad;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.orange.incallui.Call2;
import com.orange.incallui.CallController;
import com.orange.incallui.CallManager;
import com.orange.labs.dialler.R;

/**
 * The dialpad of the call screen: each key pressed sends its DTMF tone on the active call and is
 * written in the digits field.
 */
public class DialpadFragment extends Fragment implements View.OnTouchListener {

    /**
     * Parallel to BUTTON_DIGITS, index for index, so both arrays must change together.
     */
    private static final int[] BUTTON_IDS = {
            R.id.dialpad_key_zero, R.id.dialpad_key_one, R.id.dialpad_key_two, R.id.dialpad_key_three,
            R.id.dialpad_key_four, R.id.dialpad_key_five, R.id.dialpad_key_six, R.id.dialpad_key_seven,
            R.id.dialpad_key_eight, R.id.dialpad_key_nine, R.id.dialpad_key_star, R.id.dialpad_key_pound
    };
    private static final char[] BUTTON_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'
    };

    private EditText digits;
    private String initialText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incall_dialpad_fragment, container, false);
        digits = view.findViewById(R.id.incall_dialpad_digits);
        // With no key listener the field cannot be typed into. Digits reach it only through append
        // or setText.
        digits.setKeyListener(null);
        for (int id : BUTTON_IDS) {
            view.findViewById(id).setOnTouchListener(this);
        }
        // Applies text stored by setInitialText while there was no view, then drops it so that a
        // later view creation does not show it again.
        if (initialText != null) {
            digits.setText(initialText);
            initialText = null;
        }
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Finds the key by its view id. A view that is not in the list falls through, and its
        // touch is not consumed.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTone(BUTTON_DIGITS[i]);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopTone();
                    // The touch is consumed, so performClick is called by hand to keep click
                    // handling and accessibility informed.
                    v.performClick();
                }
                // True for every action on a key, moves included, so the key view does no touch
                // handling of its own.
                return true;
            }
        }
        return false;
    }

    private static Call2 getDtmfCall() {
        // A null result means no tone and no digit.
        return CallManager.getInstance().getActiveCall();
    }

    private void startTone(char c) {
        Call2 call = getDtmfCall();
        if (call != null) {
            CallController.getInstance().playDtmfTone(call.getId(), c);
            if (digits != null) {
                // The digit is written only when a tone was requested, so the field lists exactly
                // the digits sent.
                digits.append(String.valueOf(c));
            }
        }
    }

    private void stopTone() {
        // The call is looked up again, so if the active call changed while the key was held, the
        // stop goes to the new call.
        Call2 call = getDtmfCall();
        if (call != null) {
            CallController.getInstance().stopDtmfTone(call.getId());
        }
    }

    /**
     * A hardware key that is a dialpad digit plays its tone.
     */
    public boolean handleKeyDown(KeyEvent event) {
        // getUnicodeChar gives 0 for a key with no character, and isDialpadChar rejects it.
        char c = (char) event.getUnicodeChar();
        // Only the first down of a held key plays a tone. Repeats return false and are not
        // consumed.
        if (event.getRepeatCount() == 0 && isDialpadChar(c)) {
            startTone(c);
            return true;
        }
        return false;
    }

    public boolean handleKeyUp(KeyEvent event) {
        char c = (char) event.getUnicodeChar();
        // There is no repeat check here, so every up of a dialpad character stops the tone.
        if (isDialpadChar(c)) {
            stopTone();
            return true;
        }
        return false;
    }

    private static boolean isDialpadChar(char c) {
        return (c >= '0' && c <= '9') || c == '*' || c == '#';
    }

    /**
     * The digits to show when the view is created.
     */
    public void setInitialText(String text) {
        if (digits != null) {
            digits.setText(text);
        } else {
            initialText = text;
        }
    }

    public void setDialpadText(String text) {
        // Unlike setInitialText, text given before the view exists is lost.
        if (digits != null) {
            digits.setText(text);
        }
    }

    public String getDialpadText() {
        // No view and an empty field both give null, never an empty string.
        return digits == null || TextUtils.isEmpty(digits.getText()) ? null : digits.getText().toString();
    }
}
