/*
 * Holds the four detail views of a call log row, found by id once so CallLogEntryBinder can set
 * them on every bind without searching the layout again.
 */
package com.orange.phone.calllog;

import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * The views of a call log row that show the call details.
 */
final class CallLogRowViews {
    final TextView primaryTextView;
    final TextView secondaryTextView;
    final CallTypeIconsView callTypeIcons;
    final TextView callAccountLabel;

    private CallLogRowViews(TextView primaryTextView, TextView secondaryTextView, CallTypeIconsView callTypeIcons, TextView callAccountLabel) {
        this.primaryTextView = primaryTextView;
        this.secondaryTextView = secondaryTextView;
        this.callTypeIcons = callTypeIcons;
        this.callAccountLabel = callAccountLabel;
    }

    /**
     * The casts require the layout to declare these ids with these view types; an id absent from
     * the layout leaves its field null.
     */
    static CallLogRowViews fromView(View view) {
        return new CallLogRowViews(
                (TextView) view.findViewById(R.id.name),
                (TextView) view.findViewById(R.id.call_location_and_date),
                (CallTypeIconsView) view.findViewById(R.id.call_type_icons),
                (TextView) view.findViewById(R.id.call_account_label));
    }
}
