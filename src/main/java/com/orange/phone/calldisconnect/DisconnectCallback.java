/*
 * Telecom call callback that, once its call is destroyed, passes the call's id and the waiting
 * listener back to the owning disconnector so it can end the next call.
 */
package com.orange.phone.calldisconnect;

import android.telecom.Call;

class DisconnectCallback extends Call.Callback {

	final CallDisconnector owner;
	final String callId;
	final CallEndListener listener;

	DisconnectCallback(CallDisconnector owner, String callId, CallEndListener listener) {
		this.owner = owner;
		this.callId = callId;
		this.listener = listener;
	}

	@Override
	public void onCallDestroyed(Call call) {
		String tag = CallDisconnector.TAG;
		String logInfo = "onCallDestroyed =" + callId;
		owner.disconnectNext(callId, listener);
	}
}
