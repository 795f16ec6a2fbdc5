/*
 * Sets up a contact card row for the money-sending entry. The constructor titles the row and
 * reveals its dedicated layout. bindSendMoney then fills the secondary line with the number and
 * wires the click. The constructor must run on an inflated row containing these ids before
 * bindSendMoney, because it captures the secondary text view and central area that bindSendMoney
 * writes to.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TextDirectionUtils;

class OrangeMoneyHolder {
    private final LinearLayout centralArea;
    private final TextView secondaryInfo;

    OrangeMoneyHolder(View rootView) {
        centralArea = (LinearLayout) rootView.findViewById(R.id.contactCardListItemCentralArea);
        final TextView primaryInfo = (TextView) rootView.findViewById(R.id.contactCardPrimaryInfo);
        primaryInfo.setText(rootView.getContext().getText(R.string.orange_money_title));
        secondaryInfo = (TextView) rootView.findViewById(R.id.contactCardSecondaryInfo);
        View orangeMoneyLayout = rootView.findViewById(R.id.contactCardOrangeMoneyLayout);
        orangeMoneyLayout.setVisibility(View.VISIBLE);
    }

    void bindSendMoney(Context context, View.OnClickListener callListener, String remoteInfo) {
        String displayedNumber = remoteInfo;
        final String contentDescription;

        // Only values recognised as phone numbers are reformatted for display; any other value is
        // passed into the string unchanged.
        if (TextDirectionUtils.isPhoneNumber(displayedNumber)) {
            displayedNumber = PhoneNumberFormatter.normalizeDisplayNumber(displayedNumber);
        }
        final Resources resources = context.getResources();
        contentDescription = resources.getString(R.string.orange_money_sendMoneyTo,
                displayedNumber);
        secondaryInfo.setText(contentDescription);
        // Only the central area receives the listener, so taps elsewhere on the row do not trigger
        // it.
        centralArea.setOnClickListener(callListener);
    }
}
