/*
 * Callbacks for validating an alias number: a start signal, success with the parsed alias context,
 * or failure with status and reason codes.
 */
package com.orange.phone.business.alias.activity.task;

import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link ValidateAliasTask} asynchronous results.
 */
public interface ValidateAliasListener
{

	void onValidateAliasStart();

	void onAliasValidated(String mobileNumber, ContactId aliasNumber, AliasContext aliasContext);

	void onValidateAliasError(String mobileNumber, ContactId aliasNumber, int errorCode, int reasonCode);
}
