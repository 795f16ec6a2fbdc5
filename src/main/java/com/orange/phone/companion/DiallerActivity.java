package com.orange.phone.companion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the number and the screen carried by the intents that start this activity.
 * Intents that cannot be read are ignored.
 */
public abstract class DiallerActivity extends Activity {

    /**
     * Used as a log tag; nothing in this class reads it.
     */
    private static final String TAG = DiallerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires the super call first.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // Both results are discarded. A null intent or one without data raises
            // IllegalArgumentException, which is the one case caught here.
            DiallerIntents.getNumber(intent);
            DiallerIntents.getScreen(intent);
        } catch (IllegalArgumentException e) {
            // not a usable intent, ignored
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The super call comes first. The new intent is read directly, so getIntent() still
        // returns the intent the activity was started with.
        super.onNewIntent(intent);
        try {
            DiallerIntents.getNumber(intent);
            DiallerIntents.getScreen(intent);
        } catch (IllegalArgumentException e) {
            // not a usable intent, ignored
        }
    }

}
