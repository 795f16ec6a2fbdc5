package com.orange.phone.business.alias.activity.task;

import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link DeleteAliasTask} asynchronous results.
 */

public interface DeleteAliasListener
{

	/**
	 * Called from onPreExecute on the main thread before the request starts.
	 */
	void onDeleteStart();

	void onAliasDeleted(ContactId aliasNumber);

	void onDeleteError(ContactId aliasNumber, int errorCode);
}
