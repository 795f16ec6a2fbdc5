/*
 * Describes one recharge choice: the USSD code to send, the string resource that labels it in the
 * chooser dialog, and the analytics event logged when it is picked.
 */
package com.orange.phone.dialpad.callbalance;

import com.orange.phone.analytics.Tag;

final class CallBalanceOption {
	private final Tag.Event event;
	private final String ussd;
	private final int wordingResId;

	CallBalanceOption(String ussd, int wordingResId, Tag.Event event) {
		this.ussd = ussd;
		this.wordingResId = wordingResId;
		this.event = event;
	}

	Tag.Event getEvent() {
		return event;
	}

	String getUssd() {
		return ussd;
	}

	int getWordingResId() {
		return wordingResId;
	}
}
