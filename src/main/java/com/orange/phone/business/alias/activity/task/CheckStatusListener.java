package com.orange.phone.business.alias.activity.task;

import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;

/**
 * Listener to get notified of {@link CheckStatusTask} asynchronous results.
 */

public interface CheckStatusListener
{

	void onCheckStatusStart();

	/**
	 * Called when the status parsed but does not report success, so a payment is needed.
	 */
	void onPaymentReceived(Payment payment);

	/**
	 * Called when the parsed status reports success.
	 */
	void onAliasContextReceived(AliasContext context);

	void onError(int errorCode);
}
