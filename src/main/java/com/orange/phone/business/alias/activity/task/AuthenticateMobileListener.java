package com.orange.phone.business.alias.activity.task;

import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link AuthenticateMobileTask} asynchronous results.
 */

public interface AuthenticateMobileListener
{

	/**
	 * Called only when the server answered 200.
	 */
	void onAuthenticated(String mobileNumber, ContactId contactId);

	/**
	 * Also receives local failures: 802 when offline or in airplane mode, and the code built from
	 * an exception.
	 */
	void onAuthenticateError(String mobileNumber, ContactId contactId, int errorCode, int reasonCode);

	void onAuthenticateStart();
}
