/*
 * Shown when the default-dialer prompt was declined or permissions are still missing. It offers
 * two ways to continue: retry the default-dialer check, or skip it and only request permissions.
 * It overrides two base steps so that the shared flow continues here instead of reopening this
 * screen. After a default-dialer check that finds the app already default, it goes straight to the
 * permission request.
 */
package com.orange.phone.firstuse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.widget.LinkifiedTextView;

public class FirstUsePermissionRequiredActivity extends FirstUseAbstractActivity {
    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.FIRST_USE_PERMISSION_REQUIRED;
    }

    @Override
    protected void openPermissionRequired() {
        // We are already in the permission required activity
    }

    @Override
    protected void proceedAfterDialerCheck() {
        checkPermissions();
    }

    private View.OnClickListener continueListener = view -> {
        Analytics.getInstance().trackEvent(FirstUsePermissionRequiredActivity.this, CoreTag.Event.FIRST_USE_PERMISSION_REQUIRED_CONTINUE);
        // When the app is not the default dialer, the system prompt is shown again, and the
        // inherited onResume handles its outcome.
        checkDefaultDialer();
    };

    /**
     * Skips the default-dialer prompt entirely: it requests any missing permissions, or completes
     * first use when none are missing.
     */
    private View.OnClickListener notDefaultListener = view -> {
        Analytics.getInstance().trackEvent(FirstUsePermissionRequiredActivity.this, CoreTag.Event.FIRST_USE_PERMISSION_REQUIRED_NOT_AGREE);
        if (!FirstUsePermissionRequiredActivity.this.hasPermissionsOrRequest(false, 1511)) {
            FirstUsePermissionRequiredActivity.this.hasPermissionsOrRequest(true, 1511);
        } else {
            completeFirstUse();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstuse_permissions_required_layout);

        // Uses the activate-antispam layout id, which the permissions-required layout is expected
        // to contain.
        findViewById(R.id.first_use_activate_antispam_layout).setFitsSystemWindows(true);

        ((TextView) findViewById(R.id.first_use_permission_required_first_text)).setText(getString(R.string.first_use_permission_required_first_text, getString(R.string.app_alternative_name)));
        findViewById(R.id.first_use_permission_required_continue_button).setOnClickListener(continueListener);

        LinkifiedTextView linkifiedTextView = findViewById(R.id.first_use_permission_required_not_set_default);
        linkifiedTextView.setTextAndLinkWithUnderlines("", getString(R.string.first_use_permission_required_not_set_default), R.color.cfont_02);
        linkifiedTextView.setOnClickListener(notDefaultListener);
    }
}
