/*
 * Callback with one no-argument method that signals an operation has finished.
 */
package com.orange.phone.spam;

public interface SpamCallback {

	void onDone();
}
