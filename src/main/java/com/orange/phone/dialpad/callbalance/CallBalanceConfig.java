/*
 * Holds one operator's balance settings: the USSD code that shows the balance, the analytics event
 * for it, the recharge options, and the MCC attached to analytics.
 */
package com.orange.phone.dialpad.callbalance;

import com.orange.phone.analytics.Tag;

import java.util.List;

final class CallBalanceConfig {
	private final String ussdCode;
	private final Tag.Event event;
	private final List options;
	private final String mcc;

	CallBalanceConfig(String ussdCode, Tag.Event event, List options, String mcc) {
		this.ussdCode = ussdCode;
		this.event = event;
		this.options = options;
		this.mcc = mcc;
	}

	String getMcc() {
		return mcc;
	}

	List getOptions() {
		return options;
	}

	String getUssdCode() {
		return ussdCode;
	}

	Tag.Event getEvent() {
		return event;
	}
}
