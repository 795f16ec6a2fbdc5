package com.orange.phone.business.alias.activity.task;

import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link DeclareAliasTask} asynchronous results.
 */
public interface DeclareAliasListener
{

	/**
	 * Called only on a 200 status.
	 */
	void onAliasDeclared(String mobileNumber, ContactId aliasNumber);

	/**
	 * Also receives failures caught locally, built from the exception.
	 */
	void onDeclareError(String mobileNumber, ContactId aliasNumber, int errorCode, int reasonCode);

	void onDeclareStart();
}
