/*
 * Receives notice when a disconnect run has no calls left to end.
 */
package com.orange.phone.calldisconnect;

public interface CallEndListener {
	void onAllDisconnected();
}
