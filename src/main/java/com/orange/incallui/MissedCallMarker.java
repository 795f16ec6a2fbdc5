/*
 * Listens for in-call state changes and, when the state newly becomes INCALL, marks missed calls
 * from the active call's number and account as read and refreshes call log notifications. The
 * query handler and context are given at construction.
 */
package com.orange.incallui;

import android.content.Context;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.calllog.CallLogNotificationsService;
import com.orange.phone.calllog.CallLogQueryHandler;

class MissedCallMarker implements CallUiListener {

    private final Context context;
    private CallLogQueryHandler callLogStore;

    MissedCallMarker(Context context, CallLogQueryHandler callLogQueryHandler) {
        this.callLogStore = callLogQueryHandler;
        this.context = context;
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState inCallState, InCallPresenter.InCallState inCallState2, CallManager callManager) {
        // Only a transition into INCALL counts: staying in INCALL, any other new state or a null
        // manager returns early.
        if (inCallState2 != InCallPresenter.InCallState.INCALL || inCallState == inCallState2 || callManager == null) {
            return;
        }
        Call2 liveCall = callManager.getActiveCall();
        // No active call means nothing to mark.
        if (liveCall != null) {
            String phoneNumber = liveCall.getNumber();
            PhoneAccountHandle phoneAccount = liveCall.getAccountHandle2();
            String message = "onStateChange markMissedCallsAsRead number" + phoneNumber + " accountHandler=" + phoneAccount;
            this.callLogStore.markMissedCallsAsRead2(phoneNumber, phoneAccount);
            CallLogNotificationsService.updateNotifications(this.context);
        }
    }
}
