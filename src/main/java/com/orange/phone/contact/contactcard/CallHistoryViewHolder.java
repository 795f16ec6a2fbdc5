/*
 * Holds the views of one call-history row: date, duration, call type, label and account picture.
 * Each is looked up once by resource id from the row view, so later binding code can fill the row
 * without searching the view tree again.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;

class CallHistoryViewHolder {
    TextView date;
    TextView duration;
    TextView callType;
    TextView callLabel;
    ImageView accountPicture;

    Context context;
    View view;

    public CallHistoryViewHolder(View view) {
        // The context comes from the row view, so it is whichever context inflated that view.
        context = view.getContext();
        this.view = view;

        date = (TextView) view.findViewById(R.id.contactCardListHistoryDate);
        duration = (TextView) view.findViewById(R.id.contactCardListHistoryDuration);
        callType = (TextView) view.findViewById(R.id.contactCardListHistoryCallType);
        callLabel = (TextView) view.findViewById(R.id.contactCardListHistoryCallLabel);
        accountPicture = (ImageView) view.findViewById(R.id.calling_account_picture);
    }
}
