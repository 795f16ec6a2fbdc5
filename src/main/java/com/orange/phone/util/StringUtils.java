/*
 * Each method returns a fresh Intent or Uri, or tells whether some app can take one; nothing here
 * starts an activity. Call intents go through createCallIntent, which takes a SIP or tel URI and
 * adds the phone account. Contact intents carry either a single number or a ContentValues list
 * that toContactData and addRows build from a reverse-lookup card. The support mail takes its
 * version and device strings from AppHelper. Many public methods are aliases of another builder.
 */
package com.orange.phone.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.VoicemailInfo;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.contact.contactcard.TextData;
import com.orange.phone.contact.reverse.ReverseLookupResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intents that the app hands to the system and to other apps: calls, messages,
 * contacts, maps and the support mail.
 */
public class StringUtils {

    public static Uri getCallUri(String number) {
        // Numbers that PhoneNumberHelper takes for SIP addresses get the sip scheme; everything
        // else gets tel.
        if (PhoneNumberHelper.isSipAddress(number)) {
            return Uri.fromParts(PhoneAccount.SCHEME_SIP, number, null);
        }
        return Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
    }

    public static Uri getTelUri(String number) {
        // Always tel, even for a SIP address, unlike getCallUri.
        return Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
    }

    /** An intent for the system to place a call to uri, through the given account if any. */
    public static Intent createCallIntent(Uri uri, PhoneAccountHandle accountHandle) {
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // NEW_TASK lets a service or application context start the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a handle, no account extra is set and the choice of account is left to the
        // system.
        if (accountHandle != null) {
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandle);
        }
        return intent;
    }

    public static Intent getCallIntent(Uri uri, PhoneAccountHandle accountHandle) {
        return createCallIntent(uri, accountHandle);
    }

    public static Intent createCallIntent(String number) {
        return createCallIntent(getCallUri(number), null);
    }

    /** A call to the voicemail of the account. */
    public static Intent createVoicemailCallIntent(PhoneAccountHandle accountHandle) {
        return createCallIntent(Uri.fromParts(PhoneAccount.SCHEME_VOICEMAIL, "", null), accountHandle);
    }

    public static Intent getCallIntent(PhoneAccountHandle accountHandle) {
        return createVoicemailCallIntent(accountHandle);
    }

    /** Opens the dialer with the number typed in, without calling it. */
    public static Intent toTelIntent(CharSequence number) {
        // The number must not be null, since toString is called on it.
        return new Intent(Intent.ACTION_DIAL, getTelUri(number.toString()));
    }

    public static Intent fromNumber(CharSequence number) {
        return toTelIntent(number);
    }

    public static Intent createSmsIntent(CharSequence number) {
        // A null number becomes an empty recipient instead of failing.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number == null ? "" : number.toString(), null));
    }

    public static Intent createMessageIntent(CharSequence number) {
        return createSmsIntent(number);
    }

    public static Intent getSmsIntent(CharSequence number) {
        return createSmsIntent(number);
    }

    public static Intent getSendMessageIntent(CharSequence number) {
        return createSmsIntent(number);
    }

    /** The part of a number dialled after the call is answered (after a pause or a wait). */
    public static String getPostDialDigits(String number) {
        // Null gives an empty string here, while getNumberWithoutPostDial keeps null as null.
        return number == null ? "" : PhoneNumberUtils.extractPostDialPortion(number);
    }

    public static String getNumberWithoutPostDial(String number) {
        return number == null ? null : PhoneNumberUtils.extractNetworkPortion(number);
    }

    /** Opens the contacts app to create a new contact with this number. */
    public static Intent getCreateContactIntent(CharSequence number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // The number goes into the insert extra as given, so the new contact's phone field starts
        // with it.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        return intent;
    }

    /** Opens the contacts app to pick a contact that the number is added to. */
    public static Intent getAddToContactIntent(CharSequence number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Only the type is set and no data URI, so the picker is not tied to any particular
        // contact.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        return intent;
    }

    public static Intent getAddContactIntent(Context context, VoicemailInfo voicemailInfo) {
        return getCreateContactIntent(voicemailInfo.number);
    }

    public static Intent createPickContactIntent(Context context, VoicemailInfo voicemailInfo) {
        return getAddToContactIntent(voicemailInfo.number);
    }

    public static Intent createContactsAppIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Some app can create contacts. */
    public static boolean canAddContact(Context context) {
        // The number extra plays no part in resolution; only the insert action and the contacts
        // URI decide the answer.
        return getCreateContactIntent("").resolveActivity(context.getPackageManager()) != null;
    }

    /** The contact is one of the phone's own and some app can edit it. */
    public static boolean canEditContact(Context context, long contactId) {
        // Ids of 0 or less and work-profile ids give false before the package manager is asked;
        // the conditions are checked in that order.
        return contactId > 0 && !ContactsContract.Contacts.isEnterpriseContactId(contactId)
                && createEditIntent(contactId).resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createEditIntent(long contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        intent.putExtra("finishActivityOnSaveCompleted", true);
        return intent;
    }

    /** Data of a looked-up card: its phones, then its mails, then its addresses. */
    private static ArrayList<ContentValues> toContactData(ReverseLookupResult card) {
        // Rows follow the order of the three lists, phones from localMatches, mails from
        // reverseMatches and postal addresses from extraMatches, each list in its own order. A
        // card whose three lists are all null gives an empty list.
        ArrayList<ContentValues> data = new ArrayList<>();
        addRows(data, card.localMatches, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER);
        addRows(data, card.reverseMatches, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS);
        addRows(data, card.extraMatches, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
        return data;
    }

    private static void addRows(ArrayList<ContentValues> data, List items, String mimeType, String column) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // Only PhoneData and TextData items give a value. Any other type gives null, and the
            // empty check below drops it along with items whose text is empty.
            String value = item instanceof PhoneData ? ((PhoneData) item).getDisplayName()
                    : item instanceof TextData ? ((TextData) item).getPrimaryText() : null;
            if (!TextUtils.isEmpty(value)) {
                // Each row carries its MIME type, which tells the contacts app which kind of data
                // the single value column fills.
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, mimeType);
                row.put(column, value);
                data.add(row);
            }
        }
    }

    public static Intent createNewContactIntent(Context context, ReverseLookupResult card) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // With no name, the insert starts with the data rows alone.
        if (card.name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, card.name);
        }
        // The data list is always attached, even when it is empty because the card had nothing
        // usable.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, toContactData(card));
        return intent;
    }

    public static Intent createExistingContactIntent(Context context, ReverseLookupResult card) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // These are the same rows as in createNewContactIntent, but the card's name is not sent.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, toContactData(card));
        return intent;
    }

    public static Intent createMapIntent(String address) {
        // The geo URI with a q parameter asks a map app to search for the address. Encoding
        // escapes spaces and commas, so "a b" becomes "a%20b".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
    }

    /** Writes a mail to the address. */
    public static Intent createEmailIntent(String address) {
        // fromParts takes the address as the mailto scheme-specific part and encodes it.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
    }

    /** Opens the web site; an address given without a scheme is an http one. */
    public static Intent createWebIntent(String url) {
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri.getScheme() == null ? Uri.parse("http://" + url) : uri);
    }

    public static Intent createNavigationIntent(String address) {
        // Unlike createMapIntent, which any map app may take, this scheme asks Google Maps for
        // turn-by-turn navigation to the address.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)));
    }

    /** The system screen where the user chooses the default apps, the phone app among them. */
    public static Intent getDefaultAppSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** A mail to the support, its subject made of the title and of the reason chosen. */
    public static Intent createSupportIntent(Context context, int titleResId, IntentUtil$SUPPORT_REASON reason) {
        String subject = context.getString(titleResId);
        // A null reason, or one whose title id is -1, leaves the subject as the title alone;
        // otherwise " - " joins the two, so "Help" and "Calls" give "Help - Calls".
        int reasonResId = reason == null ? -1 : reason.getTitleResId();
        if (reasonResId != -1) {
            subject = subject + " - " + context.getString(reasonResId);
        }
        // The recipient comes from the support_email_address string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                context.getString(R.string.support_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body resource is formatted with the version code and the "Android <release>
        // (<model>)" string as its arguments.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.support_email_body,
                AppHelper.getVersionDetail(context), AppHelper.getBuildDetail(context)));
        return intent;
    }

    public static Intent buildSupportIntent(Context context, int titleResId, IntentUtil$SUPPORT_REASON reason) {
        return createSupportIntent(context, titleResId, reason);
    }

    public static Intent fromResource(Context context, int titleResId) {
        // Uses the DEFAULT reason; its title is appended only if its getTitleResId is not -1.
        return createSupportIntent(context, titleResId, IntentUtil$SUPPORT_REASON.DEFAULT);
    }
}
