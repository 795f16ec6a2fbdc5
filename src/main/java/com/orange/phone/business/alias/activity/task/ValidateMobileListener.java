/*
 * Callbacks for validating a mobile number: start, an existing alias context, a validated number
 * that still needs a payment step, or an error with status and reason codes.
 */
package com.orange.phone.business.alias.activity.task;

import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link ValidateMobileTask} asynchronous results.
 */
public interface ValidateMobileListener
{

	void onValidateMobileStart();

	void onAliasContextReceived(String mobileNumber, ContactId userNumber, AliasContext aliasContext);

	void onMobileValidated(String mobileNumber, ContactId userNumber, Payment payment);

	void onValidateMobileError(String mobileNumber, ContactId userNumber, int errorCode, int reasonCode);
}
