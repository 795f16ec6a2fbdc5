/*
 * Shows an error message in a non-cancelable dialog hosted by its own activity. The static show
 * methods start that activity in a new task and pass the message and an optional button color as
 * extras. onCreate then builds the dialog, and its OK button finishes the activity.
 */
package com.orange.phone.business.alias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.ColorIds;

public class AliasErrorDialog extends ODActivity {
    @Override // com.orange.phone.ODActivity
    protected Tag.Activity getTrackingTag() {
        return null;
    }

    public static void show(Context context, String str, int i) {
        Intent intent = new Intent(context, (Class<?>) AliasErrorDialog.class);
        // NEW_TASK is required when starting an activity from a context that is not an activity,
        // such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", str);
        intent.putExtra("color", i);
        context.startActivity(intent);
    }

    public static void show(Context context, String str) {
        Intent intent = new Intent(context, (Class<?>) AliasErrorDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", str);
        context.startActivity(intent);
    }

    @Override // com.orange.phone.ODActivity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("message");
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // Because the dialog cannot be cancelled, OK is the only way to close it, and OK also
        // finishes this activity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage((CharSequence) stringExtra);
        // When no color extra was passed (the two-argument show), the default button color
        // resource is used.
        dialogBuilder.setPositiveButton(android.R.string.ok, this::finish, Integer.valueOf(intent.getIntExtra("color", getColor(ColorIds.defaultButtonColor))));
        AlertDialog alertDialogA = dialogBuilder.create();
        alertDialogA.getWindow().addFlags(524288);
        alertDialogA.show();
    }
}
