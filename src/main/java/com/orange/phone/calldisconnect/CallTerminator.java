/*
 * Contract for collecting calls by id and then disconnecting every collected call.
 */
package com.orange.phone.calldisconnect;

import android.telecom.Call;

public interface CallTerminator {
	void addCall(String id, Call call);
	void disconnectAll(CallEndListener listener);
}
