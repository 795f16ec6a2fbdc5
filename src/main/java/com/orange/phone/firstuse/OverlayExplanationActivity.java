/*
 * Explains the overlay permission and sends the user on to DialtactsActivity from every exit: the
 * activate button, the later link, back, or the result of the permission request. Each exit goes
 * through returnToDialtacts, which flags the launch as coming from first use and then closes this
 * activity and those below it with the same affinity.
 */
package com.orange.phone.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.spam.SpamProtectionActivity;
import com.orange.phone.util.AppHelper;
import com.orange.phone.widget.LinkifiedTextView;

/**
 * Explanation screen for the overlay permission.
 *
 */
public class OverlayExplanationActivity extends ODActivity {
    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.OVERLAY_EXPLANATION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_overlay_explanation_activity);

        TextView textPart1 = findViewById(R.id.overlay_explanation_text);

        // The main text embeds the app's alternative name.
        textPart1.setText(getString(R.string.overlay_explanation_main_text, getString(R.string.app_alternative_name)));

        findViewById(R.id.overlay_explanation_activate_button).setOnClickListener(v -> {
            // If the helper returns true the user moves on at once; otherwise the screen waits for
            // onActivityResult or another button.
            if (AppHelper.requestOverlayPermission(this)) {
                returnToDialtacts();
            }
        });

        findViewById(R.id.overlay_explanation_later).setOnClickListener(v -> returnToDialtacts());

        // Sets the later link text; the listener below replaces the one set just above, with the
        // same action.
        LinkifiedTextView ltv = findViewById(R.id.overlay_explanation_later);
        ltv.setTextAndLinkWithUnderlines("", getString(R.string.overlay_explanation_later), R.color.cfont_03);
        ltv.setOnClickListener(v -> returnToDialtacts());
    }

    private void returnToDialtacts() {
        Intent intent = new Intent(this, DialtactsActivity.class);
        intent.putExtra("IS_COMING_FROM_FIRST_USE", true);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts; for this request code the return is routed through
        // SpamProtectionActivity.postWithDialerCheck.
        if (requestCode == 10039) {
            SpamProtectionActivity.postWithDialerCheck(this, () -> {
                returnToDialtacts();
            });

        }
    }

    @Override
    public void onBackPressed() {
            // Back does not just close the screen; it always returns to the dialer.
            returnToDialtacts();
    }
}
