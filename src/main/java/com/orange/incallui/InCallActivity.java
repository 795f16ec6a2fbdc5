/*
 * Hosts the in-call screen. The call card fragment goes in the main container, the dialpad and
 * answer fragments live in the call card's child fragment manager, and the conference manager
 * lives in the activity's own manager. All four are added, shown, hidden or removed by tag through
 * showOrHideFragment, which applies each change before returning so that later visibility checks
 * see it. The activity registers with InCallPresenter in onStart and unregisters on destroy, or
 * when pausing while finishing. It restores dialpad state across recreation and may start a
 * floating call button service when paused. Several dialogs are tracked in fields so that finish
 * leaves the screen up while any of them is active.
 */
package com.orange.incallui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.Toolbar;

import beep.channel.util.BeepChannelHelper;

import com.orange.incallui.dialpad.DialpadFragment;
import com.orange.incallui.widget.FloatingCallButtonService;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.suggestedcalls.CallReminderManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.WindowFlagUtils;

import java.util.List;

public class InCallActivity extends ODActivity implements InCallCallback {
    private static final String TAG = InCallActivity.class.getSimpleName();
    /**
     * These tags are the keys for findFragmentByTag, and they select the container, the creator
     * and the fragment manager in three lookup methods. A new tag must be added to all three, or
     * that method throws IllegalStateException.
     */
    private static final String TAG_ANSWER_FRAGMENT = "tag_answer_fragment";
    private static final String TAG_CALLCARD_FRAGMENT = "tag_callcard_fragment";
    private static final String TAG_CONFERENCE_MA_FRAGMENT = "tag_conference_manager_fragment";
    private static final String TAG_OD_DIALPAD_FRAGMENT = "tag_od_dialpad_fragment";
    /**
     * SHOW_DIALPAD_EXTRA and DIALPAD_TEXT_EXTRA are also the keys in the saved instance state
     * bundle, so the same names work for intents and for recreation.
     */
    private static final String SHOW_DIALPAD_EXTRA = "InCallActivity.show_dialpad";
    private static final String NEW_OUTGOING_CALL_EXTRA = "InCallActivity.new_outgoing_call";
    private static final String DIALPAD_TEXT_EXTRA = "InCallActivity.dialpad_text";
    private AnswerFragment answerFragment;
    private CallButtonFragment conferenceManagerFragment;
    private CallCardFragment callCardFragment;
    private DialpadFragment dialpadFragment;
    /**
     * Set only when the call card attaches. Until then it is null, and showOrHideFragment silently
     * skips dialpad and answer fragment changes.
     */
    private FragmentManager childFragmentManager;
    /**
     * The single general-purpose dialog slot. While it is non-null, finish does nothing, and
     * showBlockAnonymousCallsDialog and showEmptyCallLogDialog return without showing anything.
     */
    private Dialog2 callDialog;
    private Dialog2 beepingChannelDialog;
    private BroadcastReceiver emptyCallLogReceiver;
    private Dialog2 suggestedCallsDialog;
    /**
     * Set from the intent or from saved state, then applied and reset to false in the next
     * onResume.
     */
    private boolean showDialpad;
    private String dialpadText;
    /**
     * True between onStart and onStop. showPostCharWait uses it to decide whether to show its
     * prompt now or defer it.
     */
    private boolean started;
    /**
     * Holds the arguments of a post-dial wait prompt deferred while the activity was not started,
     * so that onResume can replay it.
     */
    private String postCharWaitNumber;
    private String postCharWaitText;
    /**
     * Caches the applied value so repeated calls with the same state skip the window flag change.
     */
    private boolean keepScreenOn = false;
    /**
     * Remembered after onPause starts the floating button service, so that onResume and onDestroy
     * can stop the same service.
     */
    private Intent floatingCallButtonIntent;

    /**
     * Builds an explicit ACTION_MAIN intent in a new task, and FLAG_ACTIVITY_NO_USER_ACTION keeps
     * the launch from counting as a user action. The dialpad extra is written only when true, so
     * passing false leaves the dialpad in its previous state in handleIntent. The outgoing-call
     * extra is always written.
     */
    public static Intent createIntent(Context context, boolean showDialpad,
                                      boolean newOutgoingCall) {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        intent.setClass(context, InCallActivity.class).setPackage(context.getPackageName());

        if (showDialpad) {
            intent.putExtra(InCallActivity.SHOW_DIALPAD_EXTRA, true);
        }

        intent.putExtra(InCallActivity.NEW_OUTGOING_CALL_EXTRA, newOutgoingCall);
        return intent;
    }

    /**
     * True while a post-dial wait prompt waits for the activity to start. Cleared once the prompt
     * is shown.
     */
    private boolean postCharWaitPending;

    /**
     * Set by scheduleDialog and cleared only in onPause. While it is true, isUiActive reports the
     * UI as active even before the dialog appears.
     */
    private boolean dialogPending;

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.CALL_SCREEN;
    }

    boolean isStarted() {
        return started;
    }

    public CallCardFragment getCallCardFragment() {
        return callCardFragment;
    }

    public DialpadFragment getDialpadFragment() {
        return dialpadFragment;
    }

    /**
     * Keeps the fragment fields in step with fragments the framework attaches to this activity.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DialpadFragment) {
            dialpadFragment = (DialpadFragment) fragment;
        } else if (fragment instanceof AnswerFragment) {
            answerFragment = (AnswerFragment) fragment;
        } else if (fragment instanceof CallCardFragment) {
            callCardFragment = (CallCardFragment) fragment;

            // The dialpad and answer fragments live in the call card's child FragmentManager.
            childFragmentManager = callCardFragment.getChildFragmentManager();
        } else if (fragment instanceof CallButtonFragment) {
            conferenceManagerFragment = (CallButtonFragment) fragment;
        }
    }

    /**
     * Themes the window with the tint of the foreground call's sphere, or of the current sphere
     * when there is no foreground call. Because this runs before onCreate, the CallManager and
     * SphereManager singletons are read this early.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Call2 call = CallManager.getInstance().getForegroundCall();
        if (call != null) {
            super.attachThemeContext(newBase, SphereManager.getInstance().getSphereByName(call.getSphere()).getTint());
        } else {
            super.attachThemeContext(newBase, SphereManager.getInstance().getSphereByName(SphereManager.getInstance().getCurrentSphereName()).getTint());
        }
    }

    public void setKeepScreenOn(boolean enable) {
        if (keepScreenOn == enable) {
            return;
        }
        keepScreenOn = enable;
        WindowFlagUtils.setKeepScreenOn(this, enable);
    }

    /**
     * Hiding removes the answer fragment instead of hiding it, so showing it again creates a fresh
     * AnswerFragment.
     */
    public void setAnswerFragmentVisible(boolean visible) {
        showOrHideFragment(TAG_ANSWER_FRAGMENT, visible);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (callCardFragment != null) {
            callCardFragment.onPopulateAccessibilityEvent(event);
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * As with the answer fragment, hiding removes the call card, and a later show builds a new
     * CallCardFragment.
     */
    public void setCallCardVisible(boolean visible) {
        showOrHideFragment(TAG_CALLCARD_FRAGMENT, visible);
    }

    /**
     * The manager and the call card swap: the card view is GONE while the manager, headed by the
     * toolbar, shows.
     * conferenceManagerFragment is used without a null check, so hiding requires that the manager
     * was created earlier.
     */
    public void setConferenceManagerVisible(boolean visible) {
        showOrHideFragment(TAG_CONFERENCE_MA_FRAGMENT, visible);
        conferenceManagerFragment.setManageConferenceVisible(visible);
        findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
        View view = callCardFragment.getView();
        if (view != null) {
            view.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Finishes the in-call screen unless some dialog is still active.
     */
    @Override
    public void finish() {
        String message = "finish().  Dialog showing: " + (callDialog != null);

        // While a dialog or popup counted by hasActiveUi is up, the call screen stays and this
        // call does nothing. Code that dismisses such a dialog must call finish again; the
        // block-anonymous and empty-call-log dialogs do this. A real finish first hides the task
        // from recents.
        if (!hasActiveUi()) {
            setExcludeFromRecents(true);
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Location tracking starts only for request code 4242 with RESULT_OK and an existing call
        // card. Every other result is ignored.
        if (requestCode == 4242
                && resultCode == RESULT_OK && callCardFragment != null) {

            callCardFragment.startLocationTracker();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when the conference manager or the call card is showing. Otherwise
        // the key is swallowed.
        if (conferenceManagerFragment == null || !conferenceManagerFragment.isVisible()) {
            if (callCardFragment == null || !callCardFragment.isVisible()) {
                // Neither callcard nor conference manager is initialized or
                // visible. Bail out of handling back button.
                return;
            }
        }
        // Back closes layers in order: the dialpad first, then the conference manager, which also
        // refreshes the secondary call display.
        if (dialpadFragment != null && dialpadFragment.isVisible()) {
            // if showing dialpad, go back to the the call card
            setDialpadVisible(false);
            return;
        } else if (conferenceManagerFragment != null && conferenceManagerFragment.isVisible()) {
            setConferenceManagerVisible(false);
            if (callCardFragment != null) {
                ((CallScreenPresenter) callCardFragment.getPresenter()).updateSecondaryDisplay();
            }
            return;
        }

        // With no layer left to close, back never leaves a live foreground call. If the presenter
        // reports the call ended, the screen finishes; otherwise the task moves to the background.
        Call2 call = CallManager.getInstance().getForegroundCall();
        if (call != null) {
            // Back is ignored while there is a foreground call.
            return;
        } else if (isCallInProgress()) {
            finish();
        } else {
            this.moveTaskToBack(true);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        String message = "onCreate()...  this = " + this;

        super.onCreate(icicle);

        WindowFlagUtils.setCallWindowFlags(this);
        setContentView(R.layout.incall_screen);

        // Tapping the title action closes the conference manager, but only if it is currently
        // showing.
        showTitleResWithAction(R.string.callScreen_manageConference_title, () -> {
            if (conferenceManagerFragment != null && conferenceManagerFragment.isVisible()) {
                setConferenceManagerVisible(false);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setPadding(0, 0, 0, 0);
        }
        invalidateOptionsMenu();

        // handleIntent runs before the saved state is read. When an icicle exists, its dialpad
        // flag replaces any flag set from the intent, and it becomes false if no flag was saved.
        handleIntent(getIntent());

        if (icicle != null) {
            // If the dialpad was shown before, set variables indicating it
            // should be shown and populated with the previous DTMF text.
            showDialpad = icicle.getBoolean(SHOW_DIALPAD_EXTRA);
            dialpadText = icicle.getString(DIALPAD_TEXT_EXTRA);
        }


        // A local broadcast named open_empty_call_log_dialog shows the empty call log dialog. The
        // receiver is registered here and unregistered in onDestroy.
        emptyCallLogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showEmptyCallLogDialog();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(emptyCallLogReceiver, new IntentFilter("open_empty_call_log_dialog"));
    }

    @Override
    protected void onDestroy() {
        String message = "onDestroy()...  this = " + this;
        // Undoes onCreate's receiver registration and the presenter registration, and stops the
        // floating button service if onPause started it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(emptyCallLogReceiver);
        InCallPresenter.getInstance().unregisterActivity(this);
        if (floatingCallButtonIntent != null) {
            stopService(floatingCallButtonIntent);
        }
        super.onDestroy();
    }

    /**
     * Handles key down events.
     *
     * @return true if the event was consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // CALL and CAMERA key downs are swallowed. MUTE flips mute to the opposite of the current
        // audio state.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_MUTE:
                CallController.getInstance().mute(!AudioModeProvider.getInstance().isMuted());
                return true;
        }

        // Only the first down event of a press is offered to the dialpad; auto-repeats (repeat
        // count above 0) go to the default handling.
        if (event.getRepeatCount() == 0 && handleDialerKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the call card and its presenter exist and the presenter reports the
     * call ended. It returns false when either is missing.
     */
    private boolean isCallInProgress() {
        return callCardFragment != null &&
                callCardFragment.getPresenter() != null &&
                ((CallScreenPresenter) callCardFragment.getPresenter()).isCallEnded();
    }

    private boolean handleDialerKeyDown(int keyCode, KeyEvent event) {
        String message = "handleDialerKeyDown: keyCode " + keyCode + ", event " + event + "...";
        // Key events go to the dialpad only while it is visible.
        if (dialpadFragment != null && dialpadFragment.isVisible()) {
            return dialpadFragment.handleKeyDown(event);
        }

        return false;
    }

    /**
     * A visible dialpad gets first refusal on every key up. A CALL key up otherwise refreshes the
     * incoming call state and is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // push input to the dialer.
        if ((dialpadFragment != null) && (dialpadFragment.isVisible()) && dialpadFragment.handleKeyUp(event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL) {
            InCallPresenter.getInstance().updateIncomingCallState();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public boolean isDialpadVisible() {
        return dialpadFragment!= null && dialpadFragment.isVisible();
    }

    /**
     * Only ACTION_MAIN intents are acted on; any other action leaves the screen unchanged.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {

            if (intent.hasExtra(SHOW_DIALPAD_EXTRA)) {
                // If the extra isn't present at all, we just leave the dialpad
                // in its previous state.

                final boolean showDialpad = intent.getBooleanExtra(SHOW_DIALPAD_EXTRA, false);
                String message = "- internalResolveIntent: SHOW_DIALPAD_EXTRA: " + showDialpad;

                setShowDialpad(showDialpad);
            }

            // The outgoing-call flag is removed after use, so later reads of the same Intent
            // object do not repeat this handling. If there is no outgoing call, the pending
            // outgoing call is used.
            if (intent.getBooleanExtra(NEW_OUTGOING_CALL_EXTRA, false)) {
                intent.removeExtra(InCallActivity.NEW_OUTGOING_CALL_EXTRA);
                Call2 call = CallManager.getInstance().getOutgoingCall();
                if (call == null) {
                    call = CallManager.getInstance().getPendingOutgoingCall();
                }
                setCallCardVisible(true);

                // CallController.onOutgoingCallStarted is called only when the presenter reports
                // that the call has no valid accounts.
                if (call != null && InCallPresenter.hasNoValidAccounts(call)) {
                    CallController.getInstance().onOutgoingCallStarted(call.getId());
                }

                this.setKeepScreenOn(true);
            } else {
                // Make sure the Call card is made visible.
                setCallCardVisible(true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        String message = "onNewIntent: intent = " + newIntent;
        setIntent(newIntent);

        handleIntent(newIntent);
    }

    /**
     * Replaces any dialog already up. Pressing OK and dismissing both go to clearCallDialog, which
     * frees the slot, clears the pending outgoing call and tells the presenter there may be no
     * calls.
     */
    private void showDialog(CharSequence errorMessage) {
        String message = "Show Dialog: " + errorMessage;

        // First, dismiss any previous existing dialogs.
        dismissDialogs();

        final DialogBuilder builder = new DialogBuilder(this);

        builder.setMessageText(errorMessage);
        builder.setPositiveButton(android.R.string.ok, () -> {
            clearCallDialog();
        });

        callDialog = builder.build();
        callDialog.setCancelable(true);
        callDialog.setOnDismissListener(dialog -> clearCallDialog());
        final Window window = callDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        callDialog.show();
    }

    /**
     * Tears down every tracked dialog, plus the answer fragment's dialog and the call card popup.
     * It runs before a new error dialog and again on pause, so no dialog survives the screen
     * leaving the foreground.
     */
    public void dismissDialogs() {
        // Only one dialog can be up at a time.
        if (callDialog != null) {
            if (callDialog.isShowing()) {
                callDialog.dismiss();
            }
            callDialog = null;
        }
        if (this.answerFragment != null) {
            this.answerFragment.dismissDialog();
        }

        if (this.callCardFragment != null) {
            this.callCardFragment.dismissPopup();
        }

        if (beepingChannelDialog != null) {
            if (beepingChannelDialog.isShowing()) {
                beepingChannelDialog.dismiss();
            }
            beepingChannelDialog = null;
        }

        if (suggestedCallsDialog != null) {
            if (suggestedCallsDialog.isShowing()) {
                suggestedCallsDialog.dismiss();
            }
            suggestedCallsDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null call list means the presenter has no calls to show, so the dialer opens instead
        // and this screen finishes.
        if (InCallPresenter.getInstance().getCallList() == null) {
            startActivity(new Intent(this, DialtactsActivity.class));
            finish();
            return;
        }
        InCallPresenter.getInstance().updateTaskDescription();
        InCallPresenter.getInstance().notifyUiVisibility(true);

        // Without a foreground call there is nothing to answer, so any answer fragment is removed.
        if (CallManager.getInstance().getForegroundCall() == null) {
            setAnswerFragmentVisible(false);
        }
        // A dialpad request from the intent or saved state is applied once. The restored text is
        // set only if a dialpad fragment exists after showing it, which needs the call card's
        // child manager to be available.
        if (showDialpad) {
            setDialpadVisible(true);
            showDialpad = false;
            if (dialpadFragment != null) {
                dialpadFragment.setInitialText(dialpadText);
                dialpadText = null;
            }
        }
        // Replays a post-dial wait prompt that arrived before onStart. Because started is already
        // true here, it shows immediately.
        if (postCharWaitPending) {
            showPostCharWait(postCharWaitNumber, postCharWaitText);
        }
        // The screen is visible again, so the floating button is no longer needed.
        if (floatingCallButtonIntent != null) {
            stopService(floatingCallButtonIntent);
        }
    }

    @Override
    protected void onPause() {
        if (dialpadFragment != null) {
            dialpadFragment.setDialpadText(null);
        }

        // Cancels a scheduled airplane-mode dialog that has not fired yet and clears the pending
        // flag, so isUiActive stops counting it.
        if (delayedHandler != null) {
            dialogPending = false;
            delayedHandler.removeCallbacksAndMessages(null);
        }

        dismissDialogs();
        InCallPresenter.getInstance().notifyUiVisibility(false);

        // A finishing activity unregisters here, without waiting for onDestroy.
        if (isFinishing()) {
            InCallPresenter.getInstance().unregisterActivity(this);
        }

        // If the presenter reports the call ended, the screen finishes. Otherwise, with the
        // floating button setting on, the floating button service starts with a PendingIntent that
        // reopens this screen, leaving the dialpad as it is and not treating the call as a new
        // outgoing one.
        if (isCallInProgress()) {
            finish();
        } else if (UserSettingsManager.getInstance().isFloatingCallButtonEnabled()) {
            // Without permission to draw overlays, the setting is switched off instead of starting
            // the service.
            if (Settings.canDrawOverlays(this)) {
                floatingCallButtonIntent = FloatingCallButtonService.createIntent(this);
                Intent inCallScreenIntent = InCallActivity.createIntent(this, false, false);
                PendingIntent intent = PendingIntent.getActivity(this, 0, inCallScreenIntent, 0);

                floatingCallButtonIntent.putExtra("pendingIntent", intent);
                startService(floatingCallButtonIntent);
            } else {
                UserSettingsManager.getInstance().setFloatingCallButton(false);
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Saves the dialpad's visibility and text so that onCreate and the next onResume can
        // reopen it with the same digits.
        bundle.putBoolean(SHOW_DIALPAD_EXTRA, (callCardFragment != null && isDialpadVisible()));
        if (dialpadFragment != null) {
            bundle.putString(DIALPAD_TEXT_EXTRA, dialpadFragment.getDialpadText());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // End call buttons still showing from an earlier state are hidden once there is an active
        // call.
        if (callCardFragment != null) {
            if (callCardFragment.isEndCallButtonsVisible()) {
                if (CallManager.getInstance().getActiveCall() != null) {
                    callCardFragment.hideEndCallButtons();
                }
            }
        }
        // In airplane mode without network, the error dialog is posted 1000 ms later instead of
        // immediately. onPause cancels it if the screen leaves first.
        if (PhoneNumberFormatter.isAirplaneModeWithoutNetwork(getApplicationContext())) {
            this.scheduleDialog(getString(R.string.generic_callAirplaneMode_message), 1000);
        }
        // The activity counts as started and is registered with the presenter only from this
        // point.
        this.started = true;
        InCallPresenter.getInstance().registerActivity(this);
    }

    @Override
    protected void onStop() {
        this.started = false;
        super.onStop();
    }

    /**
     * The dialog closes itself after the given number of milliseconds. Dismissal still runs
     * clearCallDialog.
     */
    private void showDialogWithTimeout(CharSequence errorMessage, long timeout) {
        showDialog(errorMessage);
        callDialog.dismissAfterDelay(timeout);
    }

    /**
     * The accept button calls BeepChannelHelper.accept. Either button, dismissal, or the 10 s (10
     * * 1000 ms) timeout clears the field and calls onNoCalls.
     */
    public void showBeepingChannelDialog() {

        final DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(R.string.callscreen_beeping_channel_popup_title);
        builder.setMessage(R.string.callscreen_beeping_channel_popup_content);

        builder.setPositiveButton(R.string.callscreen_beeping_channel_positive_btn, () -> {
            BeepChannelHelper.accept(this);
            clearBeepingChannelDialog();
        });

        builder.setNegativeButton(R.string.callscreen_beeping_channel_negative_btn, () -> clearBeepingChannelDialog());
        builder.setDontAskAgainKey("prefBeepDontAskAgain");
        beepingChannelDialog = builder.build();
        beepingChannelDialog.setOnDismissListener(dialogInterface -> clearBeepingChannelDialog());
        final Window window = beepingChannelDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        beepingChannelDialog.show();
        beepingChannelDialog.dismissAfterDelay(10 * 1000);
    }

    private void clearBeepingChannelDialog() {
        beepingChannelDialog = null;
        InCallPresenter.getInstance().onNoCalls();
    }

    /**
     * Shown at most once. It is skipped while another call dialog is up, once the shown flag is
     * set, or when blocking hidden numbers is already on. YES turns blocking on, NO only logs, and
     * both close the dialog through dismissDialogs.
     */
    public void showBlockAnonymousCallsDialog() {
        if(callDialog != null || DialerPreferences.getInstance().isBlockAnonymousCallsDialogShown()) {
            return;
        }

        if(!UserSettingsManager.getInstance().isBlockHiddenNumbersEnabled()) {
            DialogBuilder builder = new DialogBuilder(this);

            builder.setTitle(R.string.end_call_screen_block_anonymous_calls_dialog_title);
            builder.setMessage(R.string.end_call_screen_block_anonymous_calls_dialog_text);

            builder.setPositiveButton(R.string.generic_popup_btn_YES, () -> {
                Analytics.getInstance().trackEvent(this, CoreTag.Event.POPUP_BLOCK_HIDDEN_NUMBERS_YES_CLICK);
                UserSettingsManager.getInstance().setBlockHiddenNumbersEnabled(true);
                dismissDialogs();
            });

            builder.setNegativeButton(R.string.generic_popup_btn_NO, () -> {
                Analytics.getInstance().trackEvent(this, CoreTag.Event.POPUP_BLOCK_HIDDEN_NUMBERS_NO_CLICK);
                dismissDialogs();
            });

            builder.setCancelable(false);
            callDialog = builder.build();
            // Any dismissal, including the 10 s timeout, records the dialog as shown. Clearing
            // callDialog before finish lets hasActiveUi allow the screen to close.
            callDialog.setOnDismissListener(dialogInterface -> {
                DialerPreferences.getInstance().setBlockAnonymousCallsDialogShown(true);
                callDialog = null;
                finish();
            });
            callDialog.show();
            callDialog.dismissAfterDelay(10 * 1000);
            return;
        }
    }

    /**
     * Skipped while another call dialog holds the slot. Each showing reports NO_CALL_LOG_ISSUE
     * with the device model.
     */
    public void showEmptyCallLogDialog() {
        if (callDialog != null) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(R.string.end_call_screen_title_calllog_empty_error);
        builder.setMessageText(ActivityHelper.fromHtml(getString(R.string.end_call_screen_text_for_calllog_empty_error, getString(R.string.app_alternative_name))));

        // Tapping the message opens the FAQ address in a viewer through startActivitySafe.
        builder.setOnMessageClickListener(v -> ActivityHelper.startActivitySafe(this, new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.end_call_screen_faq_url)))));

        builder.setPositiveButton(R.string.btn_ok, () -> {
            dismissDialogs();
            finish();
        });

        builder.setDontShowAgainKey("prefEmptyCallLogDontAskAgain");

        callDialog = builder.build();
        callDialog.show();

        callDialog.dismissAfterDelay(10 * 1000);
        // OK, dismissal and the 10 s timeout all clear every dialog and then finish.
        // dismissDialogs nulls callDialog first, so finish is not blocked.
        callDialog.setOnDismissListener(dialogInterface -> {
            dismissDialogs();
            finish();
        });

        Bundle params = new Bundle();
        params.putString("device_model", android.os.Build.MODEL);
        Analytics.getInstance().trackEvent(this, CoreTag.Event.NO_CALL_LOG_ISSUE, params);
    }

    /**
     * Maps each tag to its layout container. The call card fills the main container, and the
     * others sit in their own containers.
     */
    private int getFragmentContainerId(String tag) {
        if (TAG_OD_DIALPAD_FRAGMENT.equals(tag)) {
            return R.id.dialpad_container;
        } else if (TAG_ANSWER_FRAGMENT.equals(tag)) {
            return R.id.answer_container;
        } else if (TAG_CONFERENCE_MA_FRAGMENT.equals(tag)) {
            return R.id.conference_manager_container;
        } else if (TAG_CALLCARD_FRAGMENT.equals(tag)) {
            return R.id.main;
        }
        throw new IllegalStateException("Unexpected fragment: " + tag);
    }

    /**
     * Does nothing when the dialpad is already in the requested state. Otherwise it toggles the
     * fragment and tells the call card and the wake controller. callCardFragment is used
     * unchecked, so the call card must exist.
     */
    public void setDialpadVisible(boolean show) {
        if ((show && isDialpadVisible()) || (!show && !isDialpadVisible())) {
            return;
        }

        showOrHideFragment(TAG_OD_DIALPAD_FRAGMENT, show);

        callCardFragment.setDialpadOpened(show);
        ScreenWakeController info = InCallPresenter.getInstance().getCallDisplayInfo();
        if (info != null) {
            info.setDpadOpen(show);
        }
    }

    /**
     * Each created fragment is also stored in its field, so the field is set before the
     * transaction commits.
     */
    private Fragment createFragment(String tag) {
        if (TAG_OD_DIALPAD_FRAGMENT.equals(tag)) {
            dialpadFragment = new DialpadFragment();
            return dialpadFragment;
        } else if (TAG_ANSWER_FRAGMENT.equals(tag)) {
            answerFragment = new AnswerFragment();
            return answerFragment;
        } else if (TAG_CONFERENCE_MA_FRAGMENT.equals(tag)) {
            conferenceManagerFragment = new CallButtonFragment();
            return conferenceManagerFragment;
        } else if (TAG_CALLCARD_FRAGMENT.equals(tag)) {
            callCardFragment = new CallCardFragment();
            return callCardFragment;
        }
        throw new IllegalStateException("Unexpected fragment: " + tag);
    }

    /**
     * Showing adds a new fragment on first use and shows the existing one afterwards. Hiding
     * removes the answer and call card fragments but only hides the dialpad and conference
     * manager, so those keep their state; for example, hiding and reshowing the dialpad reuses the
     * same DialpadFragment.
     */
    private void showOrHideFragment(String tag, boolean show) {
        if (isDestroyed()) {
            return;
        }
        FragmentManager fm = getFragmentManagerFor(tag);
        // The dialpad and answer fragments need the call card's child manager. Before the call
        // card attaches, the request is dropped.
        if (fm == null) {
            String message = "Fragment manager is null for : " + tag;
            return;
        }

        Fragment fragment = fm.findFragmentByTag(tag);
        // Hiding a fragment that was never added needs no transaction.
        if (!show && fragment == null) {
            // Fragment is hidden.
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (show) {
            if (fragment == null) {
                fragment = createFragment(tag);
                ft.add(getFragmentContainerId(tag), fragment, tag);
            } else {
                ft.show(fragment);
            }
        } else if (TAG_ANSWER_FRAGMENT.equalsIgnoreCase(tag) || TAG_CALLCARD_FRAGMENT.equalsIgnoreCase(tag)) {
            ft.remove(fragment);
        } else {
            ft.hide(fragment);
        }
        // The activity may be destroyed while the transaction was being built, and committing then
        // would act on a dead activity.
        if (isDestroyed()) {
            return;
        }

        // On API 24 and later the commit runs synchronously; earlier versions commit and then
        // flush pending transactions. Either way the change is applied before returning. State
        // loss is allowed because these calls can come after onSaveInstanceState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ft.commitNowAllowingStateLoss();
        } else {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * The dialpad and answer fragments use the call card's child manager; the call card and
     * conference manager use the activity's own manager.
     */
    private FragmentManager getFragmentManagerFor(String tag) {
        if (TAG_OD_DIALPAD_FRAGMENT.equals(tag)) {
            return childFragmentManager;
        } else if (TAG_ANSWER_FRAGMENT.equals(tag)) {
            return childFragmentManager;
        } else if (TAG_CONFERENCE_MA_FRAGMENT.equals(tag)) {
            return getFragmentManager();
        } else if (TAG_CALLCARD_FRAGMENT.equals(tag)) {
            return getFragmentManager();
        }
        throw new IllegalStateException("Unexpected fragment: " + tag);
    }

    /**
     * Looks for this activity's task among the app's tasks by id and sets the flag only on that
     * task. A task id of -1 means there is no task, so nothing is changed.
     */
    public void setExcludeFromRecents(boolean exclude) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
        int taskId = getTaskId();
        if (taskId != -1) {
            for (int i = 0; i < appTasks.size(); i++) {
                ActivityManager.AppTask appTask = appTasks.get(i);
                if (appTask != null) {
                    // A RuntimeException from one task's info or setter is swallowed, so the
                    // remaining tasks are still checked.
                    try {
                        if (appTask.getTaskInfo().id != -1 && appTask.getTaskInfo().id == taskId) {
                            appTask.setExcludeFromRecents(exclude);
                        }
                    } catch (RuntimeException e) {
                    }
                }
            }
        }
    }

    /**
     * Differs from hasActiveUi only by also counting a dialog that is scheduled but not yet shown.
     */
    public boolean isUiActive() {
        return dialogPending || hasActiveUi();
    }

    /**
     * Counts the call dialog slot, the answer fragment's dialog, the call card popup, the beeping
     * channel dialog and the suggested calls dialog.
     */
    private boolean hasActiveUi() {
        return callDialog != null ||
               (answerFragment != null && answerFragment.isDialogShowing()) ||
               (callCardFragment != null && callCardFragment.isPopupShowing()) ||
               beepingChannelDialog != null ||
               suggestedCallsDialog != null;
    }

    private void setShowDialpad(boolean visible) {
        showDialpad = visible;
        if (visible) {
            Call2 call = CallManager.getInstance().getPrimaryCall();
            // When the dialpad is requested, a primary call in state 8 is passed to
            // CallController.onCallWaiting.
            if (call != null && call.getState() == 8) {
                CallController.getInstance().onCallWaiting(call.getId());
            }
        }
    }

    /**
     * Starts {@link WaitPromptDialog} on the call.
     * if Activity is not started yet, dialog will be added on the next resume
     *
     * @param callId      id of the call for which we show the dialog
     * @param postDialStr addition portion of the number
     */
    public void showPostCharWait(final String callId, final String postDialStr) {
        if (isStarted()) {
            WaitPromptDialog dialog = new WaitPromptDialog(callId, postDialStr);
            dialog.show(getFragmentManager(), "postCharWait");
            postCharWaitPending = false;
            postCharWaitNumber = null;
            postCharWaitText = null;
        } else {
            // Deferred: onResume replays the prompt once the activity has started.
            postCharWaitPending = true;
            postCharWaitNumber = callId;
            postCharWaitText = postDialStr;
        }
    }

    /**
     * A dialog appears only for ERROR and RESTRICTED causes with a non-empty description, and only
     * while the activity is not finishing. It closes itself after 60 s (60 * 1000 ms).
     */
    public void handleDisconnectCause(DisconnectCause cause) {
        if (!isFinishing() && !TextUtils.isEmpty(cause.getDescription())) {
            if (cause.getCode() == DisconnectCause.ERROR
                    || cause.getCode() == DisconnectCause.RESTRICTED) {
                showDialogWithTimeout(cause.getDescription(), 60 * 1000);
            }
        }
    }

    /**
     * Keeps the returned dialog so that it counts as active UI. Its callback clears the field and
     * calls onNoCalls.
     */
    public void showSuggestedCallsDialog(Call2 call) {
        suggestedCallsDialog = CallReminderManager.getInstance(this).showRemoveReminderPopup(this, call.getNumber(), call.getSphere(), () -> {
            clearSuggestionDialog();
        });
    }

    private void clearCallDialog() {
        callDialog = null;
        // Clearing the pending outgoing call when the error dialog closes keeps that call from
        // being shown again.
        CallManager.getInstance().clearPendingOutgoing();
        InCallPresenter.getInstance().onNoCalls();
    }

    private void clearSuggestionDialog() {
        suggestedCallsDialog = null;
        InCallPresenter.getInstance().onNoCalls();
    }

    private Handler delayedHandler = null;

    /**
     * Posts on a Handler for the current thread's looper. The field holds the handler so onPause
     * can cancel it, and it is reset to null after the task runs.
     */
    private void scheduleDialog(final String number, int delay) {
        dialogPending = true;

        delayedHandler = new Handler();
        delayedHandler.postDelayed(() -> {
            // The dialog is shown only if no other call dialog took the slot meanwhile and the
            // activity is still alive. Otherwise the message is dropped.
            if (callDialog == null && !isFinishing() && !isDestroyed()) {
                showDialog(number);
            }
            delayedHandler = null;
        }, delay);
    }

}
