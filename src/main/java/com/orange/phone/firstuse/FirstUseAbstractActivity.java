/*
 * Provides the shared base for the first-use screens: the default-dialer check, the runtime
 * permission request, and the hand-off to the next screen. A typical path is checkDefaultDialer,
 * then either the system default-dialer prompt or proceedAfterDialerCheck, then checkPermissions,
 * then completeFirstUse. The three boolean fields are state shared between these calls and
 * onActivityResult and onResume, because the prompt's outcome only becomes visible when the
 * activity resumes. Subclasses override openPermissionRequired, openPermissionExplanation,
 * proceedAfterDialerCheck or showDefaultAppsDialog to change one step without copying the rest.
 */
package com.orange.phone.firstuse;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.android.voicemail.VoicemailClient;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.onboarding.OnboardingPrefs;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.voicemail.VoicemailSettingsPreferenceActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FirstUseAbstractActivity extends ODActivity {
    /**
     * Set by checkDefaultDialer and checkPermissions; onResume only falls back to the
     * permission-required screen while this is true, and then clears it.
     */
    protected boolean flowStarted = false;
    /**
     * True once the system default-dialer prompt has been launched; onResume then accepts the flow
     * as complete on permissions alone, whatever the prompt's answer.
     */
    protected boolean defaultDialerPopupShown = false;
    /**
     * Set when the default-dialer prompt (request code 5046) returns anything other than
     * RESULT_OK; consumed by the next onResume on Android Q and later.
     */
    protected boolean resultDenied = false;

    protected void checkDefaultDialer() {
        flowStarted = true;
        if (!NetworkUtils.isDefaultDialer(this)) {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.DEFAULT_DIALER_POPUP_FIRST_USE);
            // The result comes back through onActivityResult with request code 5046; the prompt is
            // asynchronous, so the rest of the flow continues in onResume.
            ActivityHelper.requestDefaultDialer(this, 5046);
            defaultDialerPopupShown = true;
        } else {
            proceedAfterDialerCheck();
        }
    }

    protected void proceedAfterDialerCheck() {
        openPermissionRequired();
    }

    protected void checkPermissions() {
        flowStarted = true;
        // The first call only checks, without requesting; the second call issues the request for
        // whatever is missing, and its answer arrives in onRequestPermissionsResult with code
        // 1511.
        if (hasPermissionsOrRequest(false, 1511)) {
            completeFirstUse();
        } else {
            hasPermissionsOrRequest(true, 1511);
        }
    }

    public void completeFirstUse() {
        // Writes false to the same flag that FirstUseActivity.startIfNeeded and
        // FirstUseActivity.onCreate read; when that flag reads true, startIfNeeded launches the
        // first-use screen again.
        DialerPreferences.getInstance().setFirstUseDone(false);
        VoicemailClient.onPermissionsGranted(this);

        OnboardingPrefs.getInstance().setFirstUseDisplayed(true);

        // The overlay explanation is shown only for devices in the model list, and only when
        // overlay mode is off or the overlay permission is missing. For example, a listed device
        // with overlay mode on and the permission granted goes straight to the dialer.
        if (DeviceUtil.isInModelList(this) && (!UserSettingsManager.getInstance().isOverlayModeActivated() || !PermissionUtils.hasOverlayPermission(this))) {
            openOverlayExplanation();
        } else {
            openDialtacts();
        }

    }

    protected void openDialtacts() {
        Intent intent = new Intent(this, DialtactsActivity.class);
        intent.putExtra("IS_COMING_FROM_FIRST_USE", true);
        startActivity(intent);

        finish();
    }

    protected void openOverlayExplanation() {
        Intent intent = new Intent(this, OverlayExplanationActivity.class);
        startActivity(intent);
        finish();
    }

    protected void openPermissionExplanation() {
        Intent intent = new Intent(this, FirstUsePermissionExplanationActivity.class);
        startActivity(intent);
        finish();
    }

    protected void openPermissionRequired() {
        Intent intent = new Intent(this, FirstUsePermissionRequiredActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reports whether the call, contact and SMS permissions are all granted; when doRequest is
     * true, it also asks for every missing group in one system request. The returned value
     * reflects the state before the request, because the request is asynchronous.
     */
    public boolean hasPermissionsOrRequest(boolean doRequest, int reqCallStatus) {
        boolean hasCallPermissions = PermissionUtils.hasCallPermissions(this);
        boolean hasContactPermissions = PermissionUtils.hasContactPermissions(this);
        boolean hasSMSPermissions = PermissionUtils.hasSmsPermission(this);
        // SMS counts as granted when voicemail does not need it. For example, with SMS denied but
        // not required, no SEND_SMS is requested and the result can still be true.
        hasSMSPermissions |= !VoicemailSettingsPreferenceActivity.isSmsPermissionRequired(this);
        if (doRequest) {
            List<String> permissions = new ArrayList<>();
            if (!hasCallPermissions) {
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.READ_CALL_LOG);
                permissions.add(Manifest.permission.WRITE_CALL_LOG);
                permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.ADD_VOICEMAIL);
            }

            if (!hasContactPermissions) {
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);
            }

            if (!hasSMSPermissions) {
                permissions.add(Manifest.permission.SEND_SMS);
            }
            // With every group granted, the list stays empty and no request is made. For example,
            // if only contacts are missing, exactly READ_CONTACTS and WRITE_CONTACTS are
            // requested.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), reqCallStatus);
            }
        }
        return hasCallPermissions && hasContactPermissions && hasSMSPermissions;
    }

    // Asks the user to choose the default apps in the system settings
    protected void showDefaultAppsDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(this.getString(R.string.permission_default_app_popup_title, this.getString(R.string.app_alternative_name)));
        builder.setMessage(R.string.permission_default_app_popup_summary);
        // Opens the system default-apps settings with request code 5047, which onActivityResult
        // does not handle.
        builder.setPositiveButton(R.string.permission_default_app_popup_go_to_settings_btn, () -> startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), 5047));
        resourceReleaser = builder.build();
        resourceReleaser.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a denial is recorded here; onResume, which runs after this callback, decides what
        // to show next.
        if (requestCode == 5046) {
            if (resultCode == RESULT_OK) {
                // Do nothing
            } else {
                resultDenied = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks actual grants instead of reading grantResults, so a partial grant still counts
        // as a failure and leads to the explanation screen.
        if (requestCode == 1511) {
            if (hasPermissionsOrRequest(false, 1511)) {
                completeFirstUse();
            } else {
                openPermissionExplanation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes priority over the other branches: a denied default-dialer prompt on Android Q or
        // later shows the default-apps dialog once, and the flag is reset so the dialog is not
        // shown again.
        if (resultDenied && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resultDenied = false;
            showDefaultAppsDialog();
        } else if (hasPermissionsOrRequest(false, 1511) && (defaultDialerPopupShown || !AppHelper.isNotDefaultDialer(this))) {
            completeFirstUse();
        } else if (defaultDialerPopupShown && flowStarted) {
            flowStarted = false;
            openPermissionRequired();
        }
    }

}
