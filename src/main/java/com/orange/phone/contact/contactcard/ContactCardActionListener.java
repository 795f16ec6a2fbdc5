/*
 * Turns actions on a contact-card number row into an SMS or a call. The secondary action opens an
 * SMS intent for the number. The primary action places a call through InitiateCallUtil, using the
 * card's sphere accounts and a callback built by the activity. Each path then sends one analytics
 * event, and the extras bundle is filled differently per path.
 */
package com.orange.phone.contact.contactcard;

import android.os.Bundle;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.calllog2.ExternalProfileExtras;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.StringUtils;

/**
 * Reacts to row actions: the primary action (the call icon, or the row) places a call, the
 * secondary (the message icon) opens SMS.
 */
class ContactCardActionListener implements ContactChangeListener {

    final ContactCardActivity activity;

    ContactCardActionListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSecondaryChanged(String phoneNumber) {
        ActivityHelper.startActivitySafe(activity, StringUtils.getSmsIntent((CharSequence) phoneNumber));
        Bundle sphere2Extras = new Bundle();
        sphere2Extras.putString("third_party_name", "SMS");

        Analytics.getInstance().trackEvent(activity,
                CoreTag.Event.SMS_AND_THIRD_PARTY_APP_FROM_CONTACT_CARD,
                sphere2Extras);
    }

    @Override
    public void onPrimaryChanged(String phoneNumber) {
        // This passes false as the third argument; the anonymous-call item in NumberMenuController
        // passes true to the same method.
        InitiateCallUtil.placeCallFromDialer(activity,
                phoneNumber,
                false,
                activity.sphereInfo.getAccounts(),
                activity.createCallCallback());

        Tag.Event tagEvent;
        Bundle sphere2Extras = new Bundle();
        // A special code is tagged with the code itself. An ordinary number is tagged with the
        // current sphere and the exchange extras for the contact URI instead.
        if (ActivityHelper.isSpecialCode(phoneNumber)) {
            sphere2Extras.putString("code", phoneNumber);
            tagEvent = CoreTag.Event.USSD_CODE_FROM_CONTACT_CARD;
        } else { //  an actual phone call
            SphereBundles.putCurrentSphere(sphere2Extras);
            ExternalProfileExtras.addExchangeExtras(activity, activity.contactUri, sphere2Extras);
            tagEvent = CoreTag.Event.CALL_FROM_CONTACT_CARD;
        }

        // Set only on the call path; the SMS path leaves this flag untouched.
        activity.finishOnResume = true;
        Analytics.getInstance()
                .trackEvent(activity.getApplicationContext(),
                        tagEvent,
                        sphere2Extras);
    }
}
