/*
 * Turns a call log number into a ContactInfo for display and is shared as a process-wide
 * singleton. getInstance builds it once with a cursor-backed entry source, a CallLogQuery for
 * contact lookups and the country ISO detected at that time. lookupContactInfo tries, in order, a
 * presentation label, a contact lookup for incoming calls, the formatted number, the raw number
 * and finally a missing-name string. getSourceEntries hands back the source's entries unchanged.
 */
package com.orange.phone.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import lib.contacts.common.util.CountryIsoUtil;

import com.google.common.base.Strings;
import com.orange.labs.dialler.R;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TelecomHelper;

import java.util.List;

public class CallLogContactResolver {

    private final Context context;
    private final CallLogSource source;
    private final CallLogQuery contactLookup;
    private final String defaultCountryIso;

    private static CallLogContactResolver instance;

    private CallLogContactResolver(Context context, CallLogSource source, CallLogQuery contactLookup, String countryIso) {
        this.context = context;
        this.source = source;
        this.contactLookup = contactLookup;
        this.defaultCountryIso = countryIso;
    }

    public static CallLogContactResolver getInstance(final Context context) {

        // Built on first use. The application context of the first caller and the country ISO
        // detected at that moment are kept for every later call.
        if (instance == null) {

            final Context appContext = context.getApplicationContext();
            final ContentResolver contentResolver = appContext.getContentResolver();

            String countryIso = CountryIsoUtil.getCurrentCountryIso(context);

            instance = new CallLogContactResolver(
                    appContext,
                    createSource(context, contentResolver),
                    new CallLogQuery(appContext, countryIso),
                    countryIso);
        }

        return instance;
    }

    /**
     * Only delegates to TelecomHelper.cancelMissedCalls and touches no resolver state, so it does
     * not need getInstance to have run first.
     */
    static void initialize(Context context) {
        TelecomHelper.cancelMissedCalls(context);
    }

    List getSourceEntries() {
        return source.getEntries();
    }

    ContactInfo lookupContactInfo(boolean isIncoming, String number, int presentation, String iso) {
        // A null iso falls back to the ISO captured when the singleton was built, and a null
        // number becomes empty, so the formatting calls below always get a non-null number.
        if (iso == null) {
            iso = defaultCountryIso;
        }
        number = Strings.nullToEmpty(number);

        String name;

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.phoneNumber = number;
        // accountName holds the number formatted for display and accountType its E.164 form; both
        // use the same iso, and the fallbacks below read accountName.
        contactInfo.accountName = PhoneNumberFormatter.formatNumberForDisplay(number, iso);
        contactInfo.accountType = PhoneNumberUtils.formatNumberToE164(number, iso);
        // The label comes from the number and presentation; when it is non-empty it is used as the
        // name and no contact lookup happens.
        name = CallLogLabelHelper.getDisplayLabel(context, number, presentation, false).toString();

        contactInfo.setName(name);

        if (!TextUtils.isEmpty(contactInfo.getName())) {
            contactInfo.superPrimary = true;
            return contactInfo;
        }

        // Only incoming calls query contacts. A lookup result is returned as the lookup built it,
        // and only when it has a non-empty name; superPrimary is not set on it here.
        if (isIncoming) {
            ContactInfo contactInfoResult = contactLookup.lookupNumber(number, iso);
            if (contactInfoResult != null && !TextUtils.isEmpty(contactInfoResult.getName())) {
                return contactInfoResult;
            }
        }

        // Fallback order is the formatted number, then the raw number, then the missing_name
        // string. For incoming calls a non-empty display name from PhoneNumberFormatter replaces
        // the number. Example: an outgoing call whose formatting is empty but whose raw number is
        // not gets the raw number as its name.
        if (!TextUtils.isEmpty(contactInfo.accountName)) {
            String displayName = null;
            if (isIncoming) {
                displayName = PhoneNumberFormatter.getDisplayName(context, contactInfo.accountName);
            }
            if (!TextUtils.isEmpty(displayName)) {
                contactInfo.setName(displayName);
            } else {
                contactInfo.setName(contactInfo.accountName);
            }
            contactInfo.superPrimary = true;
        } else if (!TextUtils.isEmpty(number)) {

            String accountDisplayName = null;
            if (isIncoming) {
                accountDisplayName = PhoneNumberFormatter.getDisplayName(context, contactInfo.phoneNumber);
            }
            if (!TextUtils.isEmpty(accountDisplayName)) {
                contactInfo.setName(accountDisplayName);
            } else {
                contactInfo.setName(contactInfo.phoneNumber);
            }
            contactInfo.superPrimary = true;
        } else {

            // Reached only when both the formatted number and the number are empty, which includes
            // a null number passed in.
            contactInfo.setName(context.getResources().getString(R.string.missing_name));
            contactInfo.superPrimary = true;
        }
        return contactInfo;
    }

    private static CallLogSource createSource(Context context, ContentResolver contentResolver) {
        // The source is given the application context, not the caller's context.
        return new CallLogCursorSource(context.getApplicationContext(), contentResolver);
    }
}
