package com.orange.phone.widget.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.widget.FabAnimator;

/**
 * Helper class used to display snackbars.
 */
public class SnackbarManager {

    /**
     * Holds the one snackbar currently shown; it is written only by SnackbarHolderCallback and
     * only one is tracked.
     */
    static CustomSnackbar currentSnackbar;

    /**
        Hide and destroy the current snackbar.
     */
    public static void dismissCurrent()
    {
        if (null != currentSnackbar) {
            // The view is hidden at once, before the dismiss animation runs.
            currentSnackbar.getView().setVisibility(View.GONE);
            currentSnackbar.dismiss();
        }
    }

    /**
     * Test if a non-dismissable snackbar is currently showing.
     * @return true if a non-dismissable snackbar is showing.
     */
    public static boolean isShowing() {
        // A dismissable snackbar on screen still counts as not showing.
        return currentSnackbar != null && !currentSnackbar.isDismissable();
    }

    /**
     * Hide a snackbar without delay.
     */
    public static void hideCurrent() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
    }

    /**
     * Show a snackbar with an optional action button.
     * @param  anchorView   The view used as parent of the snackbar.
     * @param  fabAnimator  A view that should be moved when the snackbar is shown or dismissed.
     * @param  message      Text for the snackbar.
     * @param  buttonText   Text for the associated button.
     * @param  listener     A callback interface object to listen for dismissal or settings requests.
     * @param  dismissable  True if the Snackbar can be dismissed, otherwise false.
     */
    public static void showCustom(
            View anchorView, FabAnimator fabAnimator, String message, String buttonText,
            SpamProtectionListener listener, boolean dismissable) {

        // The duration value 5000 is passed to the snackbar's duration setter.
        showSnackbar(
                anchorView, R.layout.od_custom_snackbar, fabAnimator,
                message, buttonText, listener, 5000, dismissable);
    }

    public static boolean needsTermsAccepted(Context context) {
        // This returns true unless the app is a system app that should still show the later
        // banner.
        return !VersionMigration.isSystemApp(context) || !TermsAndConditionsManager.getInstance().shouldShowLaterBanner();
    }

    public static void showToast(View anchorView, String aText) {
        LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The layout inflates without a parent, so the view handed to the Toast is always
            // the new snackbar root.
            View layout = inflater.inflate(R.layout.od_custom_snackbar, null);
            TextView textView = layout.findViewById(R.id.snackbar_text);
            textView.setText(aText);
            // Two lines are set so a long text has room to wrap.
            textView.setLines(2);
            Toast toastView = new Toast(anchorView.getContext().getApplicationContext());
            // The toast is pinned to the bottom and stretched across the full width.
            toastView.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0,0);
            toastView.setDuration(Toast.LENGTH_LONG);
            toastView.setView(layout);
            toastView.show();
        }
    }

    /**
     * Show a Snackbar indicating spam protection status.
     * @param anchorView   The view used as parent of the snackbar.
     * @param fabAnimator  A view that should be moved when the snackbar is shown or dismissed.
     * @param enabled      Whether the spam protection is enabled.
     * @param offlineMode  Whether spam protection is active in offline mode.
     * @param lineNumber   The display duration of the snack bar.
     */
    public static void showSpamProtectionStatus(
            final View anchorView, FabAnimator fabAnimator, boolean enabled, final boolean offlineMode, final int lineNumber) {
        // Any current snackbar is dismissed before the new one is made.
        hideCurrent();
        int layoutId;
        final SpamProtectionListener listener = new SpamProtectionAction(anchorView);
        String message = null;
        // Offline mode uses the activated layout even when protection is disabled; only offline
        // mode adds a message.
        if (enabled || offlineMode) {
            layoutId = R.layout.od_spam_protection_activated_snackbar;
            if (offlineMode) {
                message = anchorView.getContext().getString(R.string.spam_protection_activated_offline_mode);
            }
        } else {
            layoutId = R.layout.od_spam_protection_deactivated_snackbar;
        }
        // Despite its name, lineNumber is the snackbar duration.
        showSnackbar(anchorView, layoutId, fabAnimator,
                message, null, listener, lineNumber, true);
    }

    /**
     * Generic method to show a Snackbar and to notify a SpamProtectionListener (dismissal or
     * manage settings response).
     * @param anchorView   The view used as parent of the snackbar.
     * @param layout       The layout resource of the Snackbar.
     * @param fabAnimator  A view that should be moved when the snackbar is shown or dismissed.
     * @param message      Text for the snackbar.
     * @param buttonText   Text for the associated button.
     * @param listener     A callback interface object to listen for dismissal or settings requests.
     * @param lineNumber   The display duration of the snack bar.
     * @param dismissable  True if the Snackbar can be dismissed, otherwise false.
     */
    private static void showSnackbar(final View anchorView, final int layout, FabAnimator fabAnimator,
                                     String message, String buttonText, final SpamProtectionListener listener,
                                     final int lineNumber, boolean dismissable) {
        final CustomSnackbar snackbar =
                createSnackbar(anchorView, layout, fabAnimator, message, lineNumber, dismissable);
        // An empty button text makes the whole snackbar tappable instead of showing a button.
        // Either way the listener must not be null.
        if (!TextUtils.isEmpty(buttonText)) {
            snackbar.setAction(buttonText, view -> listener.onSettingsRequested());
        } else {
            snackbar.setOnTapListener(view -> listener.onSettingsRequested());
        }
        // This callback is added after the holder callback from createSnackbar, so both get the
        // events.
        snackbar.setCallback(new SpamSnackbarCallback(listener));
        // The snackbar is shown only after all its listeners and callbacks are attached.
        snackbar.show();
    }

    /**
     * Show a Snackbar and hides it after a few moments of time.
     * @param  anchorView  The view used as parent.
     * @param  fabAnimator A view that should be moved when the snackbar is shown or dismissed.
     * @param  message     The message displayed.
     */
    public static void showMessage(View anchorView, FabAnimator fabAnimator, String message) {
        // A plain message gets no tap or action handling.
        createSnackbar(anchorView, R.layout.od_custom_snackbar, fabAnimator, message,
                5000, true).show();
    }

    /**
     * Show a Snackbar and hides it after a few moments of time.
     * @param  anchorView  The view used as parent.
     * @param  message     The message displayed.
     */
    public static void showMessage(View anchorView, String message) {
        showMessage(anchorView, null, message);
    }

    /**
     * Create a Snackbar from the parent view.
     * @param  anchorView       The view used as parent of the snackbar.
     * @param  layout           The layout for the snackbar.
     * @param  fabAnimator      An object used to perform some animations.
     * @param  message          The message displayed.
     * @param  lineNumber       The display duration of the snack bar.
     * @param  dismissable      Can be dismissed or not.
     */
    private static CustomSnackbar createSnackbar(final View anchorView, int layout,
            FabAnimator fabAnimator, String message, int lineNumber, boolean dismissable) {

        // The anchor listener moves fabAnimator, and a null animator is allowed.
        final CustomSnackbar snackbar = CustomSnackbar.create(
                 anchorView, layout, lineNumber, new SnackbarAnchorListener(fabAnimator, anchorView));

        snackbar.setDismissable(dismissable);

        // With an empty message, the text already in the layout is kept.
        if (!TextUtils.isEmpty(message)) {
            snackbar.setMessage(message);
        }

        // Every created snackbar is tracked so that dismissCurrent and hideCurrent can reach it.
        snackbar.setCallback(new SnackbarHolderCallback());
        return snackbar;
    }
}
