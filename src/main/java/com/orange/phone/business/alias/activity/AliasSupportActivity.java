/*
 * Hosts a single non-cancelable support message and closes itself when OK is pressed.
 */
package com.orange.phone.business.alias.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.StringResourceIds;

public class AliasSupportActivity extends ODActivity {
    private Dialog2 dialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this screen; setFlags
     * replaces any flags already on the intent.
     */
    public static Intent createIntent(Context c) {
        Intent in = new Intent(c, AliasSupportActivity.class);

        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogBuilder builder = new DialogBuilder(this);
        builder.setCancelable(false);
        builder.setMessage(StringResourceIds.supportMessage);
        builder.setPositiveButton(android.R.string.ok, this::finish);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the dialog before the activity is destroyed, so its window does not outlive the
        // activity.
        if (dialog != null) {
            dialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }
}
