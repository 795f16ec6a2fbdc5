/*
 * Carries one row's data as public fields that callers set and read directly. The constructors
 * record the number and derive numberHidden from its presentation. applyAccountInfo and
 * lookupContact later copy in the contact's photo fields and add voicemail, spam and premium
 * details. The getters compute what the row displays, and whether it can be dialled, from whatever
 * those fields hold when they are called, so their answers change once the fill methods have run.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.ContactPhoneUtils;

/**
 * What one row of the call log or voicemail list shows: the number and its contact, the calls
 * grouped in the row, and for a voicemail its audio and transcription.
 */
public class VoicemailInfo {
    /** The number as the row shows and dials it. */
    public String number;
    public CharSequence formattedNumber;
    /** CallLog.Calls presentation: 1 allowed, 2 restricted, 3 unknown, 4 payphone. */
    public int numberPresentation;
    public boolean numberHidden;
    public CharSequence cnapName;
    /** The name or label the row shows when there is no contact name. */
    public String label;
    public PhoneAccountHandle phoneAccountHandle;
    public String accountLabel;
    public int accountColor;
    /** One call type per call grouped in the row, newest first. */
    public int[] callTypes = new int[]{CallLog.Calls.INCOMING_TYPE};
    public long date;
    public long duration;
    public int callFeatures;
    public long sourceId;
    public boolean isRead;
    public String voicemailUri;
    public String transcription;
    public ContactInfo contactInfo;
    public boolean blocked;
    public boolean isBlocked;
    public boolean isEmergency;
    public boolean isVoicemail;
    public ReverseDirectoryInfo reverseDirectoryInfo;
    public PremiumNumberInfo premiumInfo;
    public SpamStatus spamStatus;
    public ExternalProfileInfo profileInfo;
    public String contactLookup;
    public Uri lookupUri;
    public Uri photoUri;
    public long photoId;

    /**
     * Used for a bare number: shown as allowed, formatted as itself, with no phone account.
     */
    public VoicemailInfo(String number) {
        this(number, CallLog.Calls.PRESENTATION_ALLOWED, number, null);
    }

    public VoicemailInfo(String number, int numberPresentation, CharSequence formattedNumber, PhoneAccountHandle accountHandle) {
        this.number = number;
        this.numberPresentation = numberPresentation;
        // Any presentation other than allowed counts as hidden, for example 2 (restricted) or 4
        // (payphone).
        this.numberHidden = numberPresentation != CallLog.Calls.PRESENTATION_ALLOWED;
        this.formattedNumber = formattedNumber;
        this.phoneAccountHandle = accountHandle;
    }

    /**
     * The contact's name, or null for a number that no contact has.
     */
    public CharSequence getName() {
        // An empty contact name counts as none, so getDisplayName falls through to the label.
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.getName())) {
            return null;
        }
        return contactInfo.getName();
    }

    /**
     * The contact's name, else the label (special numbers, directory names), else the number.
     */
    public CharSequence getDisplayName() {
        CharSequence name = getName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        // Example: no contact, an empty label and an empty formattedNumber return the raw number,
        // which may itself be null.
        if (!TextUtils.isEmpty(formattedNumber)) {
            return formattedNumber;
        }
        return number;
    }

    /**
     * The date and time of the call, as a title shows it.
     */
    public CharSequence getDisplayDate(Context context) {
        return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * A number that is shown and can be dialled back.
     */
    public boolean isCallable() {
        // A payphone number is not callable, since only the allowed presentation passes, and an
        // emergency number never is.
        return numberPresentation == CallLog.Calls.PRESENTATION_ALLOWED && !TextUtils.isEmpty(number) && !isEmergency;
    }

    /**
     * The number belongs to an external (directory) profile.
     */
    public boolean isFromDirectory() {
        return profileInfo != null;
    }

    /**
     * Fills what the row shows about the number on its account: the contact's photo and link,
     * whether it is the account's voicemail number, and the number's spam and premium details.
     */
    public void applyAccountInfo(Context context, MultiServiceAccount numberAccount) {
        // ContactInfo keeps the lookup uri in photoUri and the photo uri in contactUri.
        if (contactInfo != null) {
            lookupUri = contactInfo.photoUri;
            photoUri = contactInfo.contactUri;
            photoId = contactInfo.photoId;
        }
        // Recomputed on each call; an empty number is never a voicemail number and skips the
        // account check.
        isVoicemail = !TextUtils.isEmpty(number)
                && ContactPhoneUtils.isVoicemailNumberForAccount(context, phoneAccountHandle, number);
        // With no account, spamStatus and premiumInfo keep their earlier values.
        if (numberAccount != null) {
            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            spamStatus = numberInfoManager.getSpamStatus(numberAccount);
            premiumInfo = numberInfoManager.getPremiumNumberInfo(numberAccount);
        }
    }

    /**
     * Looks the number up in the contacts, so that the contact screens it opens start from what
     * is known about it.
     */
    public void lookupContact(Context context) {
        ContactInfo info = new CallLogQuery(context, null).lookupNumber(number, null);
        // A null result or the EMPTY marker leaves every field as it was, so earlier contact data
        // survives a lookup that finds nothing.
        if (info != null && info != ContactInfo.EMPTY) {
            contactInfo = info;
            // Same swap of photoUri and contactUri as in applyAccountInfo.
            lookupUri = info.photoUri;
            photoUri = info.contactUri;
            photoId = info.photoId;
        }
    }
}
