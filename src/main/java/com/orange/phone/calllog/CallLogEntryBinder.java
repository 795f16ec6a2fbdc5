/*
 * Binds a VoicemailInfo to a CallLogRowViews. It sets up to three call type icons and a video
 * flag, the display name with a count for larger groups, a secondary line joining number and date,
 * and an account label that shows only when several accounts exist. getNumberDescription and
 * getDateDescription produce the two parts of the secondary line and are package-visible, so the
 * same texts can be read elsewhere.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

/**
 * Fills the detail views of a call log row (name, call types, number and date, account) and
 * gives the texts read for them.
 */
class CallLogEntryBinder {
    /** At most this many call type icons are drawn; larger groups show their count. */
    private static final int MAX_CALL_TYPE_ICONS = 3;

    /**
     * Used by DateUtils to format dates for the user's locale.
     */
    private final Context context;

    CallLogEntryBinder(Context context, Resources resources) {
        this.context = context;
    }

    /**
     * The icons are cleared first because a recycled row still holds the types of the entry it
     * showed before.
     */
    void bindViews(CallLogRowViews views, VoicemailInfo entry, boolean hasMultipleAccounts) {
        views.callTypeIcons.clearCallTypes();
        int count = entry.callTypes.length;
        for (int index = 0; index < count && index < MAX_CALL_TYPE_ICONS; index++) {
            views.callTypeIcons.addCallType(entry.callTypes[index]);
        }
        // The video icon shows only when the FEATURES_VIDEO bit is set, whatever other feature
        // bits are present.
        views.callTypeIcons.setShowVideo((entry.callFeatures & CallLog.Calls.FEATURES_VIDEO) == CallLog.Calls.FEATURES_VIDEO);

        CharSequence name = entry.getDisplayName();
        // Example: a group of 5 calls draws 3 icons and titles the row "Name (5)"; a group of 3
        // draws all three icons with no count.
        if (count > MAX_CALL_TYPE_ICONS) {
            name = TextUtils.concat(name, " (" + count + ")");
        }
        views.primaryTextView.setText(name);

        CharSequence numberText = getNumberDescription(entry);
        CharSequence dateText = getDateDescription(entry);
        // With no number text, because the number is already the title, the line is the date
        // alone; otherwise it reads "number • date".
        views.secondaryTextView.setText(TextUtils.isEmpty(numberText) ? dateText : TextUtils.concat(numberText, " • ", dateText));

        if (hasMultipleAccounts && !TextUtils.isEmpty(entry.accountLabel)) {
            views.callAccountLabel.setVisibility(View.VISIBLE);
            views.callAccountLabel.setText(entry.accountLabel);
            // Zero means the entry has no account color, so the view's text color is left as it
            // is.
            if (entry.accountColor != 0) {
                views.callAccountLabel.setTextColor(entry.accountColor);
            }
        } else {
            // GONE rather than INVISIBLE, so the label takes no space with a single account or an
            // empty label.
            views.callAccountLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The number under a contact's name, or null when the row shows no name and the number is
     * already the title.
     */
    CharSequence getNumberDescription(VoicemailInfo entry) {
        if (TextUtils.isEmpty(entry.getName())) {
            return null;
        }
        // The formatted number is preferred; the raw number is used when formatting produced
        // nothing.
        return TextUtils.isEmpty(entry.formattedNumber) ? entry.number : entry.formattedNumber;
    }

    /**
     * The call time relative to now within a week, e.g. "5 min. ago" or "Yesterday", and its
     * date beyond.
     */
    CharSequence getDateDescription(VoicemailInfo entry) {
        long now = System.currentTimeMillis();
        // Example: a call 8 days old exceeds WEEK_IN_MILLIS and shows an abbreviated month and
        // day; a call 3 days old takes the relative form below.
        if (now - entry.date > DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, entry.date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
        // MINUTE_IN_MILLIS is the smallest unit reported, so seconds are never shown.
        return DateUtils.getRelativeTimeSpanString(entry.date, now,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }
}
