package com.orange.phone.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.emergency.EmergencyNumbers;

/**
 * Immutable description of an outgoing call: number treatment, emergency and
 * special-number detection, contact look-up and call Uri construction.
 */
final class OutgoingCall {

    /** The number written to the call Uri (carries the anonymous prefix if needed). */
    final String dialedNumber;
    /** Normalized number used for emergency / contact / roaming checks. */
    final String normalizedNumber;
    /**
     * Set when the caller asked for it or when the raw number began with the anonymous service
     * prefix.
     */
    final boolean anonymous;
    final boolean emergency;
    final boolean isContact;
    final boolean specialNumber;
    /** True for a non-empty, non-emergency number that is not a contact number. */
    final boolean roamingCheck;
    final CallCallback callback;
    final Uri callUri;

    /**
     * rawNumber must be non-null; it is dereferenced before any check. All look-ups run
     * synchronously here, so construction can touch contacts and settings.
     */
    OutgoingCall(Context context, String rawNumber, boolean anonymous, CallCallback callback) {
        this.callback = callback;

        String anonymousPrefix = InitiateCallUtil.currentServiceName();
        // An explicit anonymous prefix in the number must always be honored.
        if (!TextUtils.isEmpty(anonymousPrefix) && rawNumber.startsWith(anonymousPrefix)) {
            // The prefix is stripped so the normalized number and every look-up see the bare
            // number; it is put back only in dialedNumber.
            rawNumber = rawNumber.substring(anonymousPrefix.length());
            anonymous = true;
        }
        this.anonymous = anonymous;

        InitiateCallUtil.getTag();
        StringBuilder sb = new StringBuilder();
        sb.append("Initiating a call to : ");
        sb.append(rawNumber);
        sb.append(" (anonymous=");
        sb.append(this.anonymous);
        sb.append(")");

        // With an empty prefix, an anonymous call dials the bare number unchanged.
        dialedNumber = this.anonymous ? anonymousPrefix + rawNumber : rawNumber;
        normalizedNumber = PhoneNumberUtils.normalizeNumber(rawNumber);

        emergency = EmergencyNumbers.isEmergencyNumber(context, normalizedNumber);
        boolean isInContacts = InitiateCallUtil.isInContacts(context, normalizedNumber);
        roamingCheck = !TextUtils.isEmpty(normalizedNumber) && !emergency && !isInContacts;
        // Checked against dialedNumber, so a prefixed anonymous number is tested with its prefix.
        specialNumber = isInContacts || ActivityHelper.isSpecialCode(dialedNumber);

        ContactId contactId = MccContactIdFactory.getInstance(context).lookupContactId(normalizedNumber);
        // A null or invalid contact id both count as not a contact.
        isContact = (contactId != null) && contactId.isValid();

        callUri = StringUtils.getCallUri(dialedNumber);
        InitiateCallUtil.getTag();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Call uri we'll use : ");
        sb2.append(callUri);
    }

    void notifyPlaced() {
        if (callback != null) {
            callback.onCallPlaced();
        }
    }
}
