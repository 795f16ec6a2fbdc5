/*
 * Walks a call log cursor once, in cursor order, and tells a CallLogListener which consecutive
 * rows form groups and which age bucket each row falls in. updateGroups first signals onDismissed.
 * It then calls onTimeChanged for every row and onRangeChanged for each run of two or more merged
 * rows. Numbers are compared through equalNumbers, which switches to a SIP comparison when either
 * side is a SIP address. The cursor must expose the column indexes listed in updateGroups.
 */
package com.orange.phone.calllog;

import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;
import android.text.format.Time;

import com.orange.phone.util.PhoneNumberHelper;
import com.orange.phone.util.TimeFormatUtil;

import java.util.Objects;

class CallLogGrouper {

    /**
     * Shared by every instance and reused for each age computation, instead of allocating a Time
     * per row.
     */
    private final static Time timeHolder = new Time();

    private final CallLogListener writer;

    public CallLogGrouper(CallLogListener writer) {
        this.writer = writer;
    }

    static boolean compareSipAddresses(String number1, String number2) {
        if (number1 == null && number2 == null) {
            return true;
        }
        if (number1 == null || number2 == null) {
            return false;
        }

        String userPart1;
        String domainPart1;
        String userPart2;
        String domainPart2;

        int atIndex = number1.indexOf('@');
        if (atIndex != -1) {
            userPart1 = number1.substring(0, atIndex);
            domainPart1 = number1.substring(atIndex);
        } else {
            userPart1 = number1;
            domainPart1 = "";
        }

        atIndex = number2.indexOf('@');
        if (atIndex != -1) {
            userPart2 = number2.substring(0, atIndex);
            domainPart2 = number2.substring(atIndex);
        } else {
            userPart2 = number2;
            domainPart2 = "";
        }

        return userPart1.equals(userPart2) && domainPart1.equalsIgnoreCase(domainPart2);
    }

    static boolean equalNumbers(String number1, String number2) {
        if (PhoneNumberHelper.isSipAddress(number1) || PhoneNumberHelper.isSipAddress(number2)) {
            return compareSipAddresses(number1, number2);
        }
        return PhoneNumberUtils.compare(number1, number2);
    }

    /*
     * Groups consecutive calls with the same number and account. Rejected calls
     * are grouped whatever their account, voicemails are never grouped.
     */
    public void updateGroups(Cursor cursor) {
        final int cursorLength = cursor.getCount();
        // An empty cursor returns before onDismissed, so the listener keeps whatever it held.
        if (cursorLength == 0) {
            return;
        }
        writer.onDismissed();

        // Taken once, so every row's bucket is measured against the same instant.
        long currentTimeMillis = System.currentTimeMillis();

        int currentGroupedItemCount = 1;

        cursor.moveToFirst();

        // Columns: 0 id, 1 number, 2 date, 4 call type, 17 and 18 phone account
        String previousNumber = cursor.getString(1);
        String currentNumber;

        int previousCallType = cursor.getInt(4);
        int currentCallType;

        String previousAccountId = cursor.getString(17);
        String currentAccountId;

        String previousAccountName = cursor.getString(18);
        String currentAccountName;

        long previousDate = cursor.getLong(2);
        long currentDate;

        long previousId = cursor.getLong(0);

        // The first row starts the first group and is reported with its own bucket.
        int fmtTag = computeAgeBucket(previousDate, currentTimeMillis);
        writer.onTimeChanged(previousId, fmtTag);

        while (cursor.moveToNext()) {

            boolean mustMergeGroup;

            currentNumber = cursor.getString(1);
            currentCallType = cursor.getInt(4);
            currentAccountId = cursor.getString(17);
            currentAccountName = cursor.getString(18);
            boolean sameAccountId = Objects.equals(previousAccountId, currentAccountId);
            boolean sameAccountName = Objects.equals(previousAccountName, currentAccountName);
            boolean sameAccount = sameAccountName && sameAccountId;

            long currentId = cursor.getLong(0);
            currentDate = cursor.getLong(2);

            // Example: a rejected call on account A followed by a missed call on account B, both
            // with the same number, merge because one of them is rejected.
            mustMergeGroup = equalNumbers(previousNumber, currentNumber) &&
                    (previousCallType == Calls.REJECTED_TYPE || currentCallType == Calls.REJECTED_TYPE || sameAccount) &&
                    previousCallType != Calls.VOICEMAIL_TYPE &&
                    currentCallType != Calls.VOICEMAIL_TYPE;

            if (mustMergeGroup) {
                currentGroupedItemCount += 1;
            }

            // A row that does not merge starts a new group and its bucket replaces fmtTag. A
            // merged row keeps the bucket of its group's first row, so every row of a group is
            // reported with the same bucket even when the calls span days.
            if (!mustMergeGroup) {
                fmtTag = computeAgeBucket(currentDate, currentTimeMillis);

                if (currentGroupedItemCount > 1) {
                    // The cursor already sits on the first row of the next group, so subtracting
                    // the count gives the start of the closed group. Example: rows 0-2 match and
                    // row 3 differs; at position 3 with count 3, the range starts at 0 and has 3
                    // items.
                    final int position = cursor.getPosition() - currentGroupedItemCount;
                    mergeGroup(position, currentGroupedItemCount);
                }

                currentGroupedItemCount = 1;
                // The previous* values change only here, so each later row is compared with the
                // row that opened its group.
                previousNumber = currentNumber;
                previousAccountId = currentAccountId;
                previousAccountName = currentAccountName;
                previousCallType = currentCallType;

            }

            writer.onTimeChanged(currentId, fmtTag);
        }

        // The last group has no following row to close it, so it is closed here. Example: 5 rows
        // whose last 2 match give a start of 5 - 2 = 3.
        if (currentGroupedItemCount > 1) {
            final int position = cursorLength - currentGroupedItemCount;
            mergeGroup(position, currentGroupedItemCount);
        }
    }

    private void mergeGroup(int startIndex, int itemCount) {
        writer.onRangeChanged(startIndex, itemCount, false);
    }

    // 0 for today, 1 for yesterday, 2 for older
    private int computeAgeBucket(long previousDate, long currentTimeMillis) {
        int fmtTag;
        // Any day count other than 0 or 1, negative ones included, falls into bucket 2 through the
        // default case.
        int daysAgo = TimeFormatUtil.daysBetween(timeHolder, previousDate, currentTimeMillis);
        switch (daysAgo) {
            case 0:
                fmtTag = 0;
                break;
            case 1:
                fmtTag = 1;
                break;
            default:
                fmtTag = 2;
                break;
        }
        return fmtTag;
    }

}
