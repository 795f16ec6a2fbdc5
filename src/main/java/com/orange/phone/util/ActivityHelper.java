package com.orange.phone.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.telecom.TelecomManager;
import android.text.BidiFormatter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.orange.labs.dialler.R;

import java.util.Locale;

/**
 * Helper class for activities.
 */
public class ActivityHelper {
    /**
     * Safely start an Activity for result with the given intent.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public static void startActivitySafe(Activity activity, Intent intent, int requestCode) {
        // Uses the generic launch error message. Nothing is launched when the activity is null,
        // finishing or destroyed.
        startActivityForResultSafe(activity, intent, R.string.error_launching_activity_msg, requestCode);
    }

    /**
     * True when the number starts with '#' or '*', so "*123#" counts and "0123" does not. A null
     * number returns false.
     */
    public static boolean isSpecialCode(String number) {
        return number != null && (number.startsWith("#") || number.startsWith("*"));
    }

    /**
     * Safely starts an Activity with the given intent.
     */
    @SuppressWarnings("WeakerAccess")
    public static void startActivitySafe(Context context, Intent intent) {
        startActivityWithToast(context, intent, R.string.error_launching_activity_msg);
    }

    /**
     * Safely starts an Activity with the given intent.
     * Support additional {@code errorMessageRes} message
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public static void startActivityWithToast(Context context, Intent intent, int errorMessageRes) {
        // A null context or intent is ignored silently, with no toast.
        if (context == null || intent == null) {
            return;
        }
        try {
            // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which
            // is needed to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String msg = "Could not find activity to handle : " + intent;
            // Only ActivityNotFoundException becomes a toast; any other exception reaches the
            // caller.
            Toast.makeText(context, errorMessageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safely start an Activity with the given intent.
     * Support additional {@code errorMessageRes} message
     */
    static private void startActivityForResultSafe(Activity activity, Intent intent, int errorMessageRes, int requestCode) {
        // Skipped when the activity is finishing or destroyed, so no result is requested for an
        // activity that is going away.
        if (activity == null || intent == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            String msg = "Could not find activity to handle : " + intent;
            Toast.makeText(activity, errorMessageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins a list of CharSequences into a single CharSequence
     *
     * @param items the list of CharSequences to join
     * @return a CharSequence representing all the CharSequences in the input
     * separated by a separator.
     */
    public static CharSequence joinWithBidi(Resources res, Iterable<? extends CharSequence> items) {
        // Each item is wrapped with FIRSTSTRONG_LTR so an item in a right-to-left script cannot
        // reorder its neighbours, and then the whole string is wrapped once more. For example, "A"
        // and "B" give wrap(wrap("A") + separator + wrap("B")). No items give a wrapped empty
        // string.
        StringBuilder joined = new StringBuilder();
        boolean isFirst = true;

        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        String separator = res.getString(R.string.order_by_separator);
        for (CharSequence item : items) {
            if (isFirst) {
                isFirst = false;
            } else {
                joined.append(separator);
            }
            joined.append(bidiFormatter.unicodeWrap(item.toString(),
                    TextDirectionHeuristics.FIRSTSTRONG_LTR));
        }
        return bidiFormatter.unicodeWrap(joined.toString());
    }

    /**
     * @return TRUE if the default locale uses a right-to-left layout direction.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isRtlLayout() {
        // Reads the default locale, not the configuration of any particular context.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * ask the input method service to hide the keyboard if it was showing
     */
    @SuppressWarnings("unused")
    public static void hideKeyboard(View view) {
        // Does nothing if the input method service is unavailable.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24+ matches the output of the older single-argument call
        // used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        //noinspection deprecation
        return Html.fromHtml(html);
    }

    public static void requestDefaultDialer(Activity activity, int requestCode) {
        Intent intent = null;

        // On Q+ the dialer role is requested through RoleManager, and nothing is launched if that
        // service is missing. Older releases use the change-default-dialer intent with this
        // package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager manager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            if (manager != null) {
                intent = manager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
            }
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
        }
        if (intent != null) {
            // The user's answer comes back to the activity's onActivityResult with requestCode.
            startActivitySafe(activity, intent, requestCode);
        }
    }
}
