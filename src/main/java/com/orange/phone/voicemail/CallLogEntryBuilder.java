/*
 * Turns call log cursor rows into a VoicemailInfo and then fills in lookup-based fields.
 * buildCallLogEntry reads the current row by fixed column indexes. It folds the types and flags of
 * count consecutive rows, starting at the current one, into one entry and restores the cursor
 * position afterwards. enrichCallLogEntry then adds block state, emergency and unknown-number
 * handling, the display label, reverse directory, profile and account data, keyed by the formatted
 * number.
 */
package com.orange.phone.voicemail;

import android.content.Context;
import android.database.Cursor;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.calllog.CallLogLabelHelper;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.calllog.VoicemailInfo;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contact.contactcard.CallData;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.suggestedcalls.SuggestedCallManager;
import com.orange.phone.util.BlockManager;

public class CallLogEntryBuilder {

    /**
     * The cursor must sit on the first row of the group. A non-empty phone number from contactInfo
     * wins over column 1.
     */
    public static VoicemailInfo buildCallLogEntry(Context context, ContactInfo contactInfo, Cursor cursor, int count) {
        boolean z = true;
        String number = (contactInfo == null || TextUtils.isEmpty(contactInfo.phoneNumber)) ? cursor.getString(1) : contactInfo.phoneNumber;
        int numberPresentation = cursor.getInt(16);
        PhoneAccountHandle accountHandle = CallLogUtils.buildPhoneAccountHandle(cursor.getString(17), cursor.getString(18));
        // The formatted number the call log keeps, else the one of the contact info, so that it
        // matches the number the row shows.
        String formattedNumber = TextUtils.isEmpty(cursor.getString(5)) && contactInfo != null ? contactInfo.accountName : cursor.getString(5);
        // With no contact info or no account name, nameText stays null.
        CharSequence nameText = null;
        if (contactInfo != null) {
            if (contactInfo.accountName != null) {
                nameText = PhoneNumberUtils.createTtsSpannable(contactInfo.accountName);
            }
        }
        AccountDisplay accountDisplay = AccountDisplay.getInstance();
        VoicemailInfo voicemailInfo = new VoicemailInfo(number, numberPresentation, nameText, accountHandle);
        voicemailInfo.phoneAccountHandle = accountHandle;
        voicemailInfo.accountLabel = accountDisplay.getAccountLabel(context, accountHandle);
        voicemailInfo.accountColor = accountDisplay.getAccountColor(context, accountHandle);
        // Types of all count rows in cursor order, so callTypes[0] is the type of the current row,
        // which the blocked check below reads.
        voicemailInfo.callTypes = readCallDataTypes(cursor, count);
        // The number field is overwritten with the formatted column value, which the row compares
        // with the number it shows, and the formatted number field keeps it too.
        voicemailInfo.number = formattedNumber;
        voicemailInfo.formattedNumber = formattedNumber;
        voicemailInfo.date = cursor.getLong(2);
        voicemailInfo.duration = cursor.getLong(3);
        voicemailInfo.callFeatures = combineCallFlags(cursor, count);
        voicemailInfo.transcription = cursor.getString(21);
        voicemailInfo.voicemailUri = cursor.getString(6);
        // Column 15 equal to 1 marks the entry read; any other value, 0 included, leaves it
        // unread.
        if (cursor.getInt(15) != 1) {
            z = false;
        }
        voicemailInfo.isRead = z;
        voicemailInfo.contactInfo = contactInfo;
        // A null column 20 leaves sourceId at its default.
        if (!cursor.isNull(20)) {
            voicemailInfo.sourceId = cursor.getLong(20);
        }
        // For a blocked entry whose first display type is 4, identity fields are cleared and
        // presentation becomes 2, and the label is set to the private number string.
        if (voicemailInfo.blocked && voicemailInfo.callTypes[0] == 4) {
            voicemailInfo.label = context.getResources().getString(R.string.generic_phoneNumber_privateNumber_label);
            voicemailInfo.premiumInfo = null;
            voicemailInfo.formattedNumber = null;
            voicemailInfo.cnapName = null;
            voicemailInfo.contactInfo.phoneNumber = null;
            voicemailInfo.contactInfo.accountName = null;
            voicemailInfo.numberPresentation = 2;
            voicemailInfo.photoUri = null;
            voicemailInfo.reverseDirectoryInfo = null;
        }
        return voicemailInfo;
    }

    /**
     * Reads column 4 as the type and column 19 for the VoWiFi flag in each of count rows, then
     * moves back. With count 3 at position 5 it reads rows 5, 6 and 7 and returns to 5.
     */
    private static int[] readCallDataTypes(Cursor cursor, int count) {
        int position = cursor.getPosition();
        int[] callTypeData = new int[count];
        for (int index = 0; index < count; index++) {
            callTypeData[index] = CallData.toDisplayType(cursor.getInt(4), CallData.isVowifi(cursor.getInt(19)));
            cursor.moveToNext();
        }
        cursor.moveToPosition(position);
        return callTypeData;
    }

    /**
     * Mutates and returns the same object. Block state is set first, so a blocked entry loses its
     * contact info before the label is built.
     */
    public static VoicemailInfo enrichCallLogEntry(Context context, VoicemailInfo info) {
        VoicemailInfo updatedInfo = info;
        updatedInfo.blocked = BlockManager.getInstance(context).isBlockedByAccount(updatedInfo.phoneAccountHandle, info.formattedNumber);
        if (updatedInfo.blocked) {
            updatedInfo.contactInfo = ContactInfo.EMPTY;
        }
        // number is taken before the unknown-number branch blanks formattedNumber, so the label
        // and the lookups below still use the original value.
        String number = TextUtils.isEmpty(updatedInfo.formattedNumber) ? null : updatedInfo.formattedNumber.toString();
        updatedInfo.isEmergency = EmergencyNumbers.isEmergencyNumber(context, number);
        // An unknown number gets an empty formatted number and presentation 2, and getDisplayName
        // receives that presentation.
        if (CallLogLabelHelper.isUnknownNumber(context, updatedInfo.numberPresentation, number)) {
            updatedInfo.formattedNumber = "";
            updatedInfo.numberPresentation = 2;
        }
        updatedInfo.label = CallLogLabelHelper.getDisplayName(context, number, updatedInfo.numberPresentation, updatedInfo.cnapName, updatedInfo.blocked).toString();
        // The normalized account feeds block status, reverse directory, profile and account info.
        // Reverse directory info is null when that feature is off.
        MultiServiceAccount numberAccount = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
        updatedInfo.isBlocked = BlockManager.getInstance(context).isNumberBlocked(numberAccount);
        updatedInfo.reverseDirectoryInfo = ReverseDirectoryUtils.isReverseDirectoryEnabled() ? NumberInfoManager.getInstance(context).getReverseDirectoryInfo(numberAccount) : null;
        updatedInfo.profileInfo = BlockManager.getInstance(context).findProfileInfo(numberAccount);
        updatedInfo.applyAccountInfo(context, numberAccount);
        updatedInfo.contactLookup = SuggestedCallManager.getInstance(context).lookupLookupKey(context, number);
        return updatedInfo;
    }

    /**
     * Bitwise OR of column 19 over count rows from the current one, so a flag set on any row
     * survives: flags 1 and 2 give 3. The position is restored afterwards.
     */
    private static int combineCallFlags(Cursor cursor, int count) {
        int position = cursor.getPosition();
        int index = 0;
        int callFlags = 0;
        while (index < count) {
            callFlags |= cursor.getInt(19);
            cursor.moveToNext();
            index++;
        }
        cursor.moveToPosition(position);
        return callFlags;
    }
}
