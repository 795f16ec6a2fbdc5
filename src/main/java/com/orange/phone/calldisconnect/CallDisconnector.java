/*
 * Disconnects registered calls one at a time. disconnectAll snapshots the pending calls and
 * disconnects the first one. Each call's DisconnectCallback then reports its destruction to
 * disconnectNext, which disconnects the next call in the snapshot or notifies the listener once
 * none remain. finishedCalls records ids already reported, so a repeated destroy report for the
 * same id does not advance the sequence twice.
 */
package com.orange.phone.calldisconnect;

import android.telecom.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallDisconnector implements CallTerminator {

	static final String TAG = "b";
	/**
	 * Keyed by Call with its id as the value, so adding the same Call twice keeps only the latest
	 * id.
	 */
	private final Map pendingCalls = new HashMap();
	private final List finishedCalls = new ArrayList();
	private Iterator callIterator;

	@Override
	public void addCall(String id, Call call) {
		// Calls added after disconnectAll has started are not in the running iterator.
		this.pendingCalls.put(call, id);
	}

	@Override
	public void disconnectAll(CallEndListener listener) {
		if (pendingCalls.isEmpty()) {
			listener.onAllDisconnected();
			return;
		}
		callIterator = new ArrayList(pendingCalls.keySet()).iterator();
		Call call = (Call) callIterator.next();
		disconnectCall(call, listener);
	}

	private void disconnectCall(Call call, CallEndListener listener) {
		String callId = (String) pendingCalls.get(call);
		String logInfo = "disconnectCall call = " + callId;
		call.registerCallback(new DisconnectCallback(this, callId, listener));
		call.disconnect();
	}

	synchronized void disconnectNext(String callId, CallEndListener listener) {
		if (finishedCalls.contains(callId)) {
			String s = "updateFinishedCall call already marked as finished =" + callId;
			return;
		}
		finishedCalls.add(callId);
		if (callIterator.hasNext()) {
			Call call = (Call) callIterator.next();
			disconnectCall(call, listener);
		} else {
			listener.onAllDisconnected();
		}
	}
}
