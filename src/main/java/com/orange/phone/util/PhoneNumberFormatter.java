/*
 * Decides how a phone number is presented. It picks a display name from block-list,
 * reverse-directory and premium-number information, offers premium and spam predicates, and
 * formats numbers for display. Each lookup first turns the raw number into a MultiServiceAccount
 * through NumberInfoManager.getNormalizedNumber, then asks the manager or BlockManager for
 * information about that account. Reverse-directory and premium queries happen only while
 * ReverseDirectoryUtils or PremiumNumberUtils report the feature enabled. The newest call-log row
 * for a number is read through the call-log filter URI.
 */
package com.orange.phone.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;



public final class PhoneNumberFormatter {

    public static String getReverseDirectoryName(Context context, String number) {
        // When the feature is off, no lookup is done and null is returned.
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
            NumberInfoManager numberManager = NumberInfoManager.getInstance(context);
            MultiServiceAccount mAcc = numberManager.getNormalizedNumber(number);
            ReverseDirectoryInfo info = numberManager.getReverseDirectoryInfo(mAcc);

            if (info != null) {
                return info.getName();
            }
        }
        return null;
    }

    public static String getDisplayName(Context context, String number) {
        String displayName = null;
        NumberInfoManager nim = NumberInfoManager.getInstance(context);
        // Normalised once and reused for all three sources below, which are tried in order until
        // one gives a non-empty name.
        MultiServiceAccount mAcc = nim.getNormalizedNumber(number);

        // priority 1: display name is provided by block information
        ExternalProfileInfo blockInfo = BlockManager.getInstance(context).findProfileInfo(mAcc);
        if (blockInfo != null) {
            displayName = blockInfo.getName();
            if (!TextUtils.isEmpty(displayName)) {
                return displayName;
            }
        }

        // priority 2: display name is provided by reverse directory
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
            ReverseDirectoryInfo rInfo = nim.getReverseDirectoryInfo(mAcc);
            if (rInfo != null) {
                displayName = rInfo.getName();
                if (!TextUtils.isEmpty(displayName)) {
                    return displayName;
                }
            }
        }

        // priority 3:display name is provided by premium number
        if (PremiumNumberUtils.isPremiumEnabled()) {
            PremiumNumberInfo pInfo = nim.getPremiumNumberInfo(mAcc);
            if (pInfo != null && !TextUtils.isEmpty(pInfo.editor)) {
                displayName = pInfo.editor;
                if (!TextUtils.isEmpty(displayName)) {
                    return displayName;
                }
            }
        }

        // Reached when no source gave a non-empty name; the value is whatever the last consulted
        // source left. For example, a block entry named "" with both other features off gives "",
        // while no information at all gives null.
        return displayName;
    }

    public static boolean isPremiumNumber(PremiumNumberInfo info, Context context, String number) {
        // The context is not consulted; besides the info flags, the number only needs to be
        // non-empty.
        return info != null && info.isPremium && !TextUtils.isEmpty(number);
    }

    public static boolean matchesPremiumNumber(PremiumNumberInfo info, Context context, String number) {
        return isPremiumNumber(info, context, number);
    }

    /** The premium number is a spam for the number service, or for the reverse directory. */
    public static boolean isSpamByInfo(PremiumNumberInfo info, Context context, String number) {
        // True from the info's own spam flag or, independently of info, from isSpamNumber; a null
        // info still falls through to that check.
        return (info != null && info.isSpam) || isSpamNumber(context, number);
    }

    /** The reverse directory gives a name for this premium number. */
    public static boolean containsCallerIdInfo(PremiumNumberInfo info, Context context, String number) {
        // Normalises and looks the number up in the reverse directory a second time, so it costs
        // more than isPremiumNumber alone.
        return isPremiumNumber(info, context, number) && !TextUtils.isEmpty(getReverseDirectoryName(context, number));
    }

    public static boolean isAirplaneModeWithoutNetwork(Context context) {
        return SimUtils.isAirplaneModeOn(context) && !NetworkUtils.isNetworkConnected(context);
    }

    public static String formatNumberForDisplay(String number, String countryIso) {
        String formattedNumber = PhoneNumberUtils.formatNumber(number, countryIso);
        // Android's formatter returns null for input it can't format, in which case the raw number
        // is kept.
        if (formattedNumber == null) formattedNumber = number;
        return AbstractContactIdFactory.toNonBreaking(formattedNumber);
    }

    public static String prependLtrMark(String s) {
        // U+200E is the Unicode left-to-right mark, which keeps digits and a leading '+' in order
        // inside right-to-left text.
        return "\u200e".concat(s);
    }

    public static String normalizeDisplayNumber(String number) {
        return AbstractContactIdFactory.toNonBreaking(number);
    }

    public static boolean isSpamNumber(Context context, String number) {
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
            NumberInfoManager numberManager = NumberInfoManager.getInstance(context);
            MultiServiceAccount mAcc = numberManager.getNormalizedNumber(number);
            ReverseDirectoryInfo info = numberManager.getReverseDirectoryInfo(mAcc);

            // Only the business flag of the directory entry is read; a missing entry means false.
            return (info != null) && (info.isBusiness());
        }
        return false;
    }

    public static CallInfo getLastCallLogEntry(Context context, String number) {
        if(PermissionUtils.hasCallLogPermissions(context) && !TextUtils.isEmpty(number)) {
            Cursor cursor = null;
            CallInfo lastCallLog = null;
            // Keeps digits only, so punctuation and a leading '+' are dropped; input with no
            // digits, e.g. "abc", returns null without a query.
            String digits = PhoneNumberUtil.normalizeDigitsOnly(number);
            if(TextUtils.isEmpty(digits)) return null;
            try {
                // The filter URI matches call-log rows for these digits, and sorting by date
                // descending makes the first row the most recent call; only date, type and number
                // are fetched.
                cursor = context.getContentResolver()
                        .query(Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI,digits),
                                new String[]{CallLog.Calls.DATE,CallLog.Calls.TYPE,CallLog.Calls.NUMBER},
                                null ,
                                null ,
                                CallLog.Calls.DATE+" DESC"
                        );
                if (cursor != null && cursor.moveToFirst()){
                    String number_ = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                    lastCallLog = new CallInfo(number_ ,date, type);
                }
            }catch (SQLiteException e){
                // A database error is reported as no entry.
                lastCallLog =  null;
            }finally {
                // Runs on every path, including after an exception, so the cursor is always
                // released.
                CursorUtil.closeCursor(cursor);
            }
            return lastCallLog;
        }
        return null;
    }
}
