/*
 * Edit text that takes over the Back key before the input method sees it. On key down it calls the
 * listener if one is set, and it consumes both the down and the up event, so Back is never passed
 * on to the input method or to the default handling.
 */
package com.orange.phone.business.alias.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class AliasPinCodeEditText extends AppCompatEditText {

    private static final String TAG = AliasPinCodeEditText.class.getSimpleName();
    /**
     * Optional; when it is null, Back is still consumed but nothing happens.
     */
    private AliasActionCallback backListener;

    public AliasPinCodeEditText(Context context) {
        super(context);
    }

    public AliasPinCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliasPinCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(AliasActionCallback listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        String message = "onKeyPreIme keyCode=" + keyCode + " event=" + event;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (backListener != null) {
                    backListener.onAction();
                }
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
