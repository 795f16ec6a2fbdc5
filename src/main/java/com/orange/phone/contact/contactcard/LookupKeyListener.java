/*
 * Callback delivering a contact's lookup key when it changes.
 */
package com.orange.phone.contact.contactcard;

interface LookupKeyListener {
	void onLookupKeyChanged(String lookupKey);
}
