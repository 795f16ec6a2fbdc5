/*
 * Turns contact URIs into contact ids, and builds an ExternalContactInfo card from a ContactLoader
 * result by mapping each raw contact's phone, email, postal and organization data items to card
 * entries. Phone entries are enriched with a normalized account from NumberInfoManager, which
 * feeds the blocking, date and premium lookups. Also computes a display initial and shows the
 * dialog that creates a new contact or adds a number to an existing one.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.android.contacts.common.model.Contact;
import com.android.contacts.common.model.ContactLoader;
import com.android.contacts.common.model.RawContact;
import com.android.contacts.common.model.dataitem.DataItem;
import com.android.contacts.common.model.dataitem.EmailDataItem;
import com.android.contacts.common.model.dataitem.OrganizationDataItem;
import com.android.contacts.common.model.dataitem.PhoneDataItem;
import com.android.contacts.common.model.dataitem.StructuredPostalDataItem;
import com.orange.labs.dialler.R;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contact.ExternalContactInfo;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.contact.contactcard.EmailData;
import com.orange.phone.contact.contactcard.JobTitleData;
import com.orange.phone.contact.contactcard.LocationData;
import com.orange.phone.contact.contactcard.OrganizationData;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCardUtils {

    /**
     * Code 1000 matches a raw-contact URI followed by one more path segment; substring(1) drops
     * the leading slash of the raw contacts path.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContactsContract.RawContacts.CONTENT_URI.getAuthority(), ContactsContract.RawContacts.CONTENT_URI.getPath().substring(1) + "/*", 1000);
    }

    /**
     * Returns -1 when no id is found. Raw-contact URIs are resolved to their aggregate contact
     * through the Data table; any other URI is queried directly and its _ID column read.
     */
    public static long getContactIdFromUri(Context context, Uri uri) {
        long id = -1;
        if(uriMatcher.match(uri) == 1000) {
            id = getContactIdForRawContact(context, uri);
        }
        else {
            id = getIdFromUri(context, uri);
        }
        return id;
    }

    /**
     * Reads _ID from the first row of the URI's own query; a null cursor, no rows or a missing _ID
     * column leave -1. The try-with-resources closes the cursor on every path.
     */
    private static long getIdFromUri(Context context, Uri uri) {
        long id = -1;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if(cursor != null &&
                    cursor.moveToFirst() &&
                    cursor.getColumnIndex(BaseColumns._ID) != -1){
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }
        }
        return id;
    }


    /**
     * The last path segment is taken as the raw contact id and matched against RAW_CONTACT_ID in
     * the Data table; the first matching row gives CONTACT_ID, and a raw contact with no data rows
     * yields -1.
     */
    private static long getContactIdForRawContact(Context context, Uri uri) {
        Cursor cursor = null;
        long contactId = -1;
        try {
            String rawContactId = uri.getLastPathSegment();
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Data.RAW_CONTACT_ID + "=?",
                    new String[]{rawContactId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {

               int columnIndex = cursor.getColumnIndexOrThrow(
                        ContactsContract.Data.CONTACT_ID);
               if (columnIndex != -1) {
                   contactId = cursor.getLong(columnIndex);
               }
            }
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactId;
    }

    public static ExternalContactInfo loadContactInfo(Context context, Uri contactUri) {
        // The loader's result is used at once with no null check, so it must return a contact.
        ContactLoader loader = new ContactLoader(context, contactUri);
        Contact contactData = loader.loadInBackground();
        ExternalContactInfo contactCard = new ExternalContactInfo(
                contactData.getDisplayName(),
                contactData.getPhotoUri(),
                contactData.getPhotoId(),
                contactData.isLoaded());

        // Items from every raw contact are appended to one card in loader order, and equal entries
        // from different raw contacts are all kept.
        List<RawContact> rawContacts = contactData.getRawContacts();
        if (rawContacts != null) {
            for (RawContact rawContact : rawContacts) {
                // Null raw contacts and null data items are skipped rather than ending the whole
                // load.
                if (rawContact == null) {
                    continue;
                }

                List<DataItem> entities = rawContact.getDataItems();
                for (DataItem entity : entities) {
                    if (entity == null) {
                        continue;
                    }

                    NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);

                    if (entity instanceof PhoneDataItem) {
                        PhoneDataItem phone = (PhoneDataItem) entity;

                        // Phone type:
                        final int phoneTypeCode = phone.getContentValues().getAsInteger(Phone.TYPE) == null ? Phone.TYPE_OTHER : phone.getContentValues().getAsInteger(Phone.TYPE);
                        final String phoneTypeLabel = phone.getLabel();

                        // Prepare a optimal string for display
                        final String label =
                                Phone.getTypeLabel(context.getResources(),
                                        phoneTypeCode,
                                        phoneTypeLabel)
                                        .toString();

                        String phoneNumber = phone.getNumber();
                        // The normalized account, not the raw string, is what the blocking, date
                        // and premium lookups below receive.
                        MultiServiceAccount account = numberInfoManager.getNormalizedNumber(phoneNumber);

                        // Get numberId
                        ContactId contactId = MccContactIdFactory.getInstance(context).lookupContactId(phoneNumber);
                        // When no contact id is found, the raw number itself is stored in the
                        // region slot.
                        String numberRegion = contactId != null ? contactId.getRegion() : phoneNumber;

                        // Get blocked state
                        boolean isPhoneNumberBlocked = BlockManager.getInstance(context).isNumberBlocked(account);

                        // Get date sendable
                        DateInfo dateInfo = TimeFormatUtil.createDateInfo(account, numberInfoManager.getUserCountry());

                        // Get Premium service info
                        PremiumNumberInfo premiumNumberInfo = NumberInfoManager.getInstance(context).getPremiumNumberInfo(account);
                        // Super-primary is stored as 1 or 0. The card keeps the data item's
                        // normalized number, while the lookups above used the number as entered.
                        PhoneData phoneCard =
                                new PhoneData(phone.getId(),
                                        phone.isSuperPrimary() ? 1 : 0,
                                        numberRegion,
                                        label,
                                        phone.getNormalizedNumber(),
                                        false,
                                        isPhoneNumberBlocked,
                                        dateInfo,
                                        premiumNumberInfo);
                        contactCard.getPhoneNumbers().add(phoneCard);
                    } else if (entity instanceof EmailDataItem) {
                        EmailDataItem email = (EmailDataItem) entity;

                        // Email type
                        final int typeCode = email.getContentValues().getAsInteger(Email.TYPE) == null ? Email.TYPE_OTHER : email.getContentValues().getAsInteger(Email.TYPE);
                        final String typeLabel = email.getLabel();

                        // Prepare a optimal string for display
                        final String label =
                                Email.getTypeLabel(context.getResources(),
                                        typeCode,
                                        typeLabel)
                                        .toString();

                        EmailData emailCard = new EmailData(
                                email.getAddress(),
                                label);
                        contactCard.getEmailAddresses().add(emailCard);
                    } else if (entity instanceof StructuredPostalDataItem) {
                        StructuredPostalDataItem postal = (StructuredPostalDataItem) entity;

                        // Postal address type
                        final int addressTypeCode = postal.getContentValues().getAsInteger(StructuredPostal.TYPE) == null ? StructuredPostal.TYPE_OTHER : postal.getContentValues().getAsInteger(StructuredPostal.TYPE);
                        final String addressTypeLabel = postal.getLabel();

                        // Prepare a optimal string for display
                        final String label =
                                StructuredPostal.getTypeLabel(context.getResources(),
                                        addressTypeCode,
                                        addressTypeLabel)
                                        .toString();

                        LocationData locationCard = new LocationData(postal.getFormattedAddress(), label);
                        contactCard.getPostalAddresses().add(locationCard);
                    } else if (entity instanceof OrganizationDataItem) {
                        OrganizationDataItem organization = (OrganizationDataItem) entity;

                        // Company
                        OrganizationData organizationCard = new OrganizationData(
                                organization.getCompany(),
                                context.getString(R.string.contactCard_subtitle_company));
                        contactCard.getOrganizations().add(organizationCard);

                        // Job title
                        JobTitleData jobTitleCard = new JobTitleData(
                                organization.getTitle(),
                                context.getString(R.string.contactCard_subtitle_job_title));
                        contactCard.getExtras().add(jobTitleCard);
                    }
                }
            }
        }

        return contactCard;
    }


    /**
     * Gives "?" unless the name is non-empty and the info either has a data id or is not a match.
     * Otherwise the first UTF-16 unit is upper-cased in the default locale, so "alice" becomes
     * "A".
     */
    public static String getInitial(ContactInfo contactInfo) {
        String initial = "?";
        if (!TextUtils.isEmpty(contactInfo.displayName) && contactInfo.displayName.length() > 0 && (contactInfo.dataId != -1 || !contactInfo.matches)) {
            initial = contactInfo.displayName.substring(0, 1).toUpperCase();
        }
        return initial;
    }

    /**
     * A blocked contact gets "?" unless it is also unidentified; otherwise the first character of
     * a non-empty name is upper-cased.
     */
    public static String getInitial(ContactDisplayData contactDisplayData) {
        String initial = "?";
        if (!TextUtils.isEmpty(contactDisplayData.getDisplayName()) && contactDisplayData.getDisplayName().length() > 0 && (contactDisplayData.isUnidentified() || !contactDisplayData.isBlocked())) {
            initial = contactDisplayData.getDisplayName().substring(0, 1).toUpperCase();
        }
        return initial;
    }

    /**
     * Item 0 starts createIntent and item 1 starts addIntent; only the add choice shows a
     * not-found message when no contacts app can handle it. The dialog is already shown when
     * returned, so the caller can dismiss it.
     */
    public static Dialog2 showAddContactDialog(final Context context, Intent createIntent, final Intent addIntent) {
        List<CharSequence> items = new ArrayList<>(2);
        items.add(context.getString(R.string.dialpad_addContact_createContact_popup_choice));
        items.add(context.getString(R.string.dialpad_addContact_updateContact_popup_choice));

        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.dialpad_addContact_popup_title);
        builder.setItems(items, (IndexClickListener) which -> {
            if (which == 0) {
                ActivityHelper.startActivitySafe(context, createIntent);
            } else if(which == 1) {
                ActivityHelper.startActivityWithToast(context, addIntent, R.string.generic_contactManagementApp_notFound);
            }
        });
        Dialog2 d = builder.build();
        d.show();
        return d;
    }

    /** Offers to save a number, with the digits dialled after it, as a new or an existing contact. */
    public static Dialog2 showAddContactPopup(Context context, String number, String postDialDigits) {
        // Post-dial digits are appended directly, so number "0123" with ",5" becomes "0123,5" in
        // both intents.
        String fullNumber = TextUtils.isEmpty(postDialDigits) ? number : number + postDialDigits;
        return showAddContactDialog(context, StringUtils.getCreateContactIntent(fullNumber),
                StringUtils.getAddToContactIntent(fullNumber));
    }
}
