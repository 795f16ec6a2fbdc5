/*
 * Bridges the platform telecom InCallService to the app's call singletons. onBind initialises
 * InCallPresenter with its collaborators, updates sphere and default-app counters, forwards the
 * outgoing call intent and stores the service in CallController. Later call, audio and
 * can-add-call callbacks go to CallManager, AudioModeProvider and InCallPresenter. onUnbind clears
 * the bound flag and then releases the controller, the call list and the presenter UI.
 */
package com.orange.incallui;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.sphere.SphereManager;

public class InCallServiceImpl extends InCallService {
    private static final String TAG = InCallServiceImpl.class.getSimpleName();

    /**
     * Tears down in a fixed order: the controller first, then the call list, then the presenter
     * UI.
     */
    private void releaseResources() {
        CallController.getInstance().tearDown();
        CallManager.getInstance().clear();
        InCallPresenter.getInstance().onUiDestroyed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Context context = this.getApplicationContext();
        ContactCallHandler handler = ContactCallHandler.getInstance(context);
        InCallPresenter.getInstance().initialize(getApplicationContext(), CallManager.getInstance(), AudioModeProvider.getInstance(),
                new CallNotifier(context, handler), handler, new ScreenWakeController(context, AudioModeProvider.getInstance(), new CallMetricsTracker(context)));

        // Every bind increments this counter, whichever app started the call.
        DefaultAppProblemManager.getInstance(context).incrementCallsMadeFromAppBeingDefault();

        // A phone account handle with no sphere switch pending counts as a call from outside the
        // app: the counters and CALL_FROM_EXTERNAL are recorded, and the handle's sphere becomes
        // pending. With a switch already pending, the handle's sphere replaces it only in
        // one-SIM-per-sphere mode while the default is pending.
        if (intent.hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE)) {
            PhoneAccountHandle phoneHandle = intent.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
            SphereManager mgr = SphereManager.getInstance();

            if (phoneHandle != null) {

                if (!mgr.hasPendingSwitch()) {
                    DefaultAppProblemManager.getInstance(context).incrementConsecutiveExternalCalls();
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_FROM_EXTERNAL);
                    mgr.setPendingSphere(mgr.getSphereNameForHandle(phoneHandle));
                } else {
                    if (DualSimManager.getInstance(this).isUsingOneSimPerSphere()) {
                        if (mgr.isDefaultPending()) {
                            mgr.setPendingSphere(mgr.getSphereNameForHandle(phoneHandle));
                        }
                    }
                }
            }
        }

        // Runs after the pending sphere is set, so the outgoing call is handled with that sphere
        // already chosen.
        InCallPresenter.getInstance().handleOutgoingCallIntent(this.getApplicationContext(), intent);

        /* Store this service in CallController */
        CallController.getInstance().setInCallService(this);

        return super.onBind(intent);
    }

    @Override
    public void onBringToForeground(boolean showDialpad) {
        InCallPresenter.getInstance().updateUiForCallList(showDialpad);
    }

    @Override
    public void onCallAdded(Call call) {
        CallManager.getInstance().addCall(this, call);
        InCallPresenter.getInstance().onCallAdded(call);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        AudioModeProvider.getInstance().onAudioStateChanged(audioState);
    }

    @Override
    public void onCallRemoved(Call call) {
        CallManager callManager = CallManager.getInstance();
        // Looked up before removeCall, so the wrapper is still at hand for updating the call log.
        // The log is updated only when the call was known.
        Call2 call2 = callManager.findCall(call);
        callManager.removeCall(call);
        if (call2 != null) {
            InCallPresenter.getInstance().updateCallLogWithAccount(call, call2);
        }
    }

    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        InCallPresenter.getInstance().notifyStateListeners(canAddCall);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        InCallPresenter.getInstance().setBoundAndWaitingForOutgoing(false);
        releaseResources();
        // Returning false means onRebind will not be called for later binds; each new bind goes
        // through onBind again.
        return false;
    }
}
