/*
 * Shows a hidden diagnostic screen with a build number line, a button that opens a dialog with the
 * multi-service debug text, and a button that deliberately throws an exception to exercise crash
 * reporting.
 */
package com.orange.phone.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

public class SecretMenuActivity extends ODActivity {
    @Override
    protected Tag.Activity getTrackingTag() {
        // Returns null instead of a tracking tag.
        return null;
    }

    private void throwFakeCrash() {
        // Thrown from a click handler on the main thread and not caught here, so the app process
        // crashes.
        throw new RuntimeException("FAKE CRASH - This a fake crash to test the crash logger in prod");
    }

    private void showMultiserviceDebugInfo() {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.secretmenu_multiservice);
        dialogBuilder.setMessageText(MultiServiceConfig.getInstance().getDebugInfo());
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.build().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.secret_menu_activity);
        showTitleRes(R.string.secretmenu_title);

        TextView buildNumberTv = (TextView)findViewById(R.id.secretmenu_buildnumber);
        // The number 181 is passed as the format argument of the build number string.
        buildNumberTv.setText(getString(R.string.secretmenu_buildbumber, 181));

        // The dialog text is read from MultiServiceConfig each time it opens, so it shows the
        // current state.
        findViewById(R.id.secretmenu_multiservice).setOnClickListener(view -> showMultiserviceDebugInfo());
        findViewById(R.id.secretmenu_crash).setOnClickListener(view -> throwFakeCrash());
    }
}
