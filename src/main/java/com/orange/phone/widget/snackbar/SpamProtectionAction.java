/*
 * SpamProtectionListener that opens SpamProtectionActivity from the held view's context when
 * settings are requested, and does nothing on dismissal.
 */
package com.orange.phone.widget.snackbar;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.phone.spam.SpamProtectionActivity;

/**
 * A {@link SpamProtectionListener} that redirects the user to the spam protection settings screen.
 */
final class SpamProtectionAction implements SpamProtectionListener {

    final View view;

    SpamProtectionAction(View v) {
        view = v;
    }

    @Override
    public void onSettingsRequested() {
        final Context context = view.getContext();
        Intent intent = new Intent(context, SpamProtectionActivity.class);
        // The view's context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onDismissed() {}
}
