/*
 * Checks the user's alias status on the server behind a cancelable progress dialog, then routes to
 * the next subscription screen. onCreate reads the user id, prepares the dialog and starts a
 * CheckStatusTask, and onCheckStatusStart shows the dialog. The task reports through the
 * CheckStatusListener callbacks. Each callback first calls setupNavigationIcon, which hides the
 * dialog and forgets the task, and stops when the activity is finishing.
 */
package com.orange.phone.business.alias.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.CheckStatusListener;
import com.orange.phone.business.alias.activity.task.CheckStatusTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;

public class AliasSyncActivity extends OdbActivity implements CheckStatusListener {

    private static final String TAG = AliasSyncActivity.class.getSimpleName();
    private CheckStatusTask syncTask;

    private ContactId contactId;

    private AliasManager aliasManager;

    /**
     * Cancels the check with interruption allowed and forgets it; does nothing when no task is
     * held.
     */
    private void cancelSyncTask() {
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
    }

    /**
     * Cancelling the dialog dismisses it, stops the check and closes the screen.
     */
    private void showCancelDialog() {
        showProgressDialog(StringResourceIds.syncProgressMessage, dialog -> {
            dismissDialog();
            cancelSyncTask();
            finish();
        });
    }

    /**
     * A user whose second number is known goes on to activation; a user without one is a new user
     * and goes to landline entry. Either way the caller is finished.
     */
    public static void routeAfterCheck(Activity activity) {
        AliasProvider provider = AliasProvider.getInstance(activity);
        // The new-user flag is the inverse of having a stored context, and only the activate
        // branch changes the subscription step; e.g. with no stored context, new user becomes true
        // and landline entry opens with the step unchanged.
        boolean activateRequested = provider.hasAliasContext();
        provider.setNewUser(!activateRequested);
        if (activateRequested) {
            provider.setSubscriptionStep(AliasSubscriptionStep.ACTIVATE_REQUEST);
            AliasTutorialActivateActivity.start(activity);
            activity.finish();
        } else {
            AliasEnterLandlineActivity.start(activity);
            activity.finish();
        }
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.sync;
    }

    protected boolean setupNavigationIcon() {
        dismissDialog();
        clearSyncTask();
        return isFinishing() || isDestroyed();
    }

    /**
     * Only forgets the reference without cancelling the task; used once a result has already
     * arrived.
     */
    protected void clearSyncTask() {
        syncTask = null;
    }

    @Override
    public void onCheckStatusStart() {
        showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliasProvider aliasProvider = AliasProvider.getInstance(this);
        contactId = aliasProvider.getUserId();

        showCancelDialog();
        aliasManager = AliasManager.getInstance();

        MccContactIdFactory factory = MccContactIdFactory.getInstance(this);
        syncTask = new CheckStatusTask(factory, AliasApiClient.getInstance(this), this);
        syncTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog and cancels the check as the screen goes away.
        super.onDestroy();
        dismissDialog();
        cancelSyncTask();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity context.
     */
    public static void startSync(Context cx) {
        Intent intent = new Intent(cx, AliasSyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(intent);
    }

    @Override
    public void onAliasContextReceived(AliasContext aliasContext) {
        if (setupNavigationIcon())
            return;

        String s = "onCheckServiceSuccess " + aliasContext;
        // A received context marks payment as active. Any non-null context is handed to
        // AliasManager before routing; with null, routing depends only on what AliasProvider
        // already holds.
        aliasManager.setPayment(Payment.ACTIVE);

        if (aliasContext != null) {
            aliasManager.onAliasContextDiscovered(aliasContext);
        }

        routeAfterCheck(this);
    }

    @Override
    public void onPaymentReceived(Payment payment) {
        if (setupNavigationIcon())
            return;

        String s = "onCheckStatusUnauthorized: payment=" + payment;
        // Leaves the handling of the payment state to the user-number authentication screen.
        AliasAuthenticateUserNumberActivity.handlePaymentStatus(this, payment);
    }

    private static void showMessageDialog(
            Activity context, String message, final ConfirmListener listener) {
        DialogBuilder builder = new DialogBuilder(context);

        builder.setMessage(message);
        builder.setPositiveButton(
                android.R.string.ok,
                listener,
                context.getColor(com.orange.phone.resources.ColorIds.accent));

        Dialog2 d = builder.create();

        d.showAndAnnounce();
    }

    @Override
    public void onError(int status) {
        if (setupNavigationIcon())
            return;

        // By default OK just closes the screen. Status 403 swaps in a listener that sets the step
        // to user number and opens user-number entry with the stored user id as text. 807 and 803
        // share the refused message and 805 and 802 the service error; any other status appears in
        // the message, e.g. 500 fills the with-code text with 500.
        ConfirmListener listener = this::finish;

        String msg;
        switch (status) {
            case 403:
                msg = getString(StringResourceIds.userNumberRequired);
                listener =
                        () -> {
                            AliasProvider.getInstance(this).setSubscriptionStep(AliasSubscriptionStep.USER_NUMBER);


                            // goto enter user number activity
                            AliasEnterUserNumberActivity.start(this, contactId.toString());
                            finish();
                        };
                break;

            case 807:
            case 803:
                msg = getString(StringResourceIds.syncRefusedError);
                break;

            case 805:
            case 802:
                msg = getString(StringResourceIds.aliasServiceError);
                break;

            default:
                msg = getString(StringResourceIds.syncErrorWithCode, status);
                break;
        }

        showMessageDialog(this, msg, listener);
    }

    /**
     * The navigation button does nothing on this screen.
     */
    @Override
    public void onNavigationClicked() {}

}
