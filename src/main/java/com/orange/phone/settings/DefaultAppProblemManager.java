/*
 * Keeps counters and flags in its own preference store, and these decide when two popups may
 * appear. The external-calls popup qualifies once ten or more consecutive external calls are
 * counted and it has not been marked understood. The default-app problem popup needs all of these:
 * the banner was clicked, at least three calls were made from the app, none were made while it was
 * default, both do-not-show-again flags are unset, and the app is not the default dialer. Callers
 * feed the counters through the increment and record methods, and recordCallMadeFromApp also ends
 * the external-call streak.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.orange.incallui.ExternalCallsPopupActivity;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.StringUtils;

public class DefaultAppProblemManager extends PreferenceStore {

    private static DefaultAppProblemManager instance;

    private DefaultAppProblemManager(Context context) {
        super(context);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the popup to be started from a context that is not an
     * activity.
     */
    public static void startExternalCallsPopup(Context context) {
        Intent intent = new Intent(context, ExternalCallsPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The first call creates the instance with the context it is given. Later calls return that
     * same instance and ignore their context argument.
     */
    public static DefaultAppProblemManager getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultAppProblemManager(context);
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return "DefaultAppProblemManager";
    }

    private boolean isDefaultAppBannerClicked() {
        return readBoolean(PS_HasDefaultAppBannerBeenClicked, false);
    }


    public void setExternalCallsPopupUnderstood(boolean understood) {
        writeBoolean(PS_externalCallsPopupUnderstoodClicked, understood);
    }

    public void setDefaultAppBannerClicked(boolean bannerClicked) {
        writeBoolean(PS_HasDefaultAppBannerBeenClicked, bannerClicked);
    }

    private static final String CONSECUTIVE_CALLS_FROM_EXTERNAL_COUNT = "CONSECUTIVE_CALLS_FROM_EXTERNAL_COUNT";

    public int getConsecutiveExternalCalls() {
        return readInteger(CONSECUTIVE_CALLS_FROM_EXTERNAL_COUNT, 0);
    }

    public void incrementCallsMadeFromAppBeingDefault() {
        long callsMadeCount = getCallsMadeFromAppBeingDefault();
        setCallsMadeFromAppBeingDefault(callsMadeCount + 1);
    }

    /**
     * An app call ends any streak of external calls. For example, nine external calls followed by
     * one app call leave the streak at 0, so ten more external calls are needed before
     * shouldShowExternalCallsPopup can return true.
     */
    public void recordCallMadeFromApp() {
        long callsMadeCount = getCallsMadeFromApp();
        setCallsMadeFromApp(callsMadeCount + 1);
        resetConsecutiveExternalCalls();
    }

    public void incrementConsecutiveExternalCalls() {
        // Reads the stored count and writes back count + 1. With the default of 0, the first call
        // stores 1.
        writeInteger(CONSECUTIVE_CALLS_FROM_EXTERNAL_COUNT, getConsecutiveExternalCalls() + 1);
    }

    public void resetConsecutiveExternalCalls() {
        writeInteger(CONSECUTIVE_CALLS_FROM_EXTERNAL_COUNT, 0);
    }

    public boolean shouldShowExternalCallsPopup() {
        // Example: ten external calls in a row, no app call and no understood flag give true. Nine
        // calls, or the understood flag being set, give false.
        return !isExternalCallsPopupUnderstood() && getConsecutiveExternalCalls() >= 10;
    }

    private boolean shouldShowDefaultAppProblemPopup(Context context) {
        // All six conditions must hold. The do-not-show-again key is read from this store and
        // also, through isDoNotShowAgainDefaultAppProblem, from the default shared preferences;
        // true in either place suppresses the popup. Example: banner clicked, 3 app calls, 0 calls
        // while default, flags unset and not the default dialer gives true. A single call made
        // while default makes it false.
        return isDefaultAppBannerClicked() &&
                getCallsMadeFromAppBeingDefault() == 0 &&
                getCallsMadeFromApp() >= 3 &&
                !readBoolean("prefDoNotShowAgainDefaultAppProblem", false) &&
                !isDoNotShowAgainDefaultAppProblem(context) &&
                AppHelper.isNotDefaultDialer(context);
    }

    private static final String PS_calls_made_from_the_app_being_default_count = "calls_made_from_the_app_being_default_count";

    public long getCallsMadeFromAppBeingDefault() {
        return readLong(PS_calls_made_from_the_app_being_default_count, 0);
    }

    public boolean isDoNotShowAgainDefaultAppProblem(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("prefDoNotShowAgainDefaultAppProblem", false);
    }

    public void setCallsMadeFromAppBeingDefault(long callsMadeFromAppBeingDefault) {
        writeLong(PS_calls_made_from_the_app_being_default_count, callsMadeFromAppBeingDefault);
    }

    /**
     * Returns null when the conditions fail. Otherwise it builds the dialog, shows it and returns
     * it, so the caller holds a reference to the open dialog.
     */
    public Dialog2 showDefaultAppProblemPopup(Context context) {
        if (!DefaultAppProblemManager.getInstance(context).shouldShowDefaultAppProblemPopup(context)) {
            return null;
        }
        // The second text gets the underlined variant and a click listener only when some activity
        // can handle the default-app settings intent. Otherwise the plain text is shown with no
        // listener.
        boolean hasDefaultAppPopupLink = StringUtils.getDefaultAppSettingsIntent().resolveActivity(context.getPackageManager()) != null;
        Analytics.getInstance().trackEvent(context, CoreTag.Event.NO_DIALLER_BY_DEFAULT_ISSUE);
        DialogBuilder builder = new DialogBuilder(context);
        builder.setFirstText(ActivityHelper.fromHtml(context.getString(R.string.default_phone_app_problem_popup_first_text, context.getString(R.string.app_alternative_name))));
        builder.setSecondText(ActivityHelper.fromHtml(context.getString(hasDefaultAppPopupLink ? R.string.default_phone_app_problem_popup_second_text_underlined : R.string.default_phone_app_problem_popup_second_text)));
        builder.setFirstTextClickListener(v -> ActivityHelper.startActivitySafe(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.default_app_error_FAQ_URL)))));
        builder.setSecondTextClickListener(!hasDefaultAppPopupLink ? null : v -> ActivityHelper.startActivitySafe(context, StringUtils.getDefaultAppSettingsIntent()));
        builder.setPositiveButton(R.string.btn_ok, null);
        builder.setCancelable(false);
        // This is the same key that shouldShowDefaultAppProblemPopup checks in both preference
        // locations.
        builder.setDoNotShowAgainKey("prefDoNotShowAgainDefaultAppProblem");
        final Dialog2 dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static final String PS_calls_made_from_the_app = "calls_made_from_the_app";

    public long getCallsMadeFromApp() {
        return readLong(PS_calls_made_from_the_app, 0);
    }

    private static final String PS_externalCallsPopupUnderstoodClicked = "externalCallsPopupUnderstoodClicked";

    public boolean isExternalCallsPopupUnderstood() {
        return readBoolean(PS_externalCallsPopupUnderstoodClicked, false);
    }

    public void setCallsMadeFromApp(long callsMadeFromApp) {
        writeLong(PS_calls_made_from_the_app, callsMadeFromApp);
    }
    private static final String PS_HasDefaultAppBannerBeenClicked = "has_default_app_banner_been_clicked";
}
