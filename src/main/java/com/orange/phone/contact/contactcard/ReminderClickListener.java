/*
 * Opens the call-reminder screen from the contact card. On click it logs an analytics event and
 * picks one of the contact's numbers. If that number is non-empty, it turns off the reminder
 * tutorial, sets the card's sphere as pending, and starts CreateCallReminderActivity with the
 * normalized number, the lookup key and an origin tag. Numbers are tried in a fixed order: the
 * only non-emergency number, then one with suggested calls in this sphere, then one marked recent,
 * then the pending number, then the first number.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.CreateCallReminderActivity;
import com.orange.phone.util.ContactPhoneUtils;

import java.util.List;

class ReminderClickListener implements View.OnClickListener {
    final ContactCardActivity activity;

    ReminderClickListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    private String findReminderNumber(Context context) {
        // Emergency numbers are removed first, so none of the later steps, including the final
        // fallback, can pick one from the contact's list.
        List<PhoneData> phoneNumbers = ContactPhoneUtils.removeEmergencyNumbers(context, activity.phoneDataList);
        // If there is only one number, just return it
        if (phoneNumbers.size() == 1)
            return phoneNumbers.get(0).getDisplayName();

        // is there an existing suggested call associated to a number?
        for (PhoneData phoneData : phoneNumbers) {
            // A suggested call is matched on the normalized number within the activity's sphere,
            // and the normalized form is what gets returned. The single-number and fallback
            // branches return the display name instead.
            String normalizedNumber = NumberInfoManager.getInstance(context).getNormalizedNumber(phoneData.getDisplayName()).getNumber();
            if (!SuggestedCallsDbHelper.getCallsForNumber(context,
                    normalizedNumber,
                    activity.getSphereInfo().getId2()).isEmpty()) {
                return normalizedNumber;
            }
        }

        // is one of the numbers marked as recent?
        for (PhoneData phoneData : phoneNumbers) {
            if (phoneData.isRecent()) {
                return NumberInfoManager.getInstance(activity).getNormalizedNumber(phoneData.getDisplayName()).getNumber();
            }
        }

        // otherwise, use the pending number unless it is an emergency number
        String number = activity.pendingNumber;
        // The pending number is used only when it is set and is not an emergency number.
        if (number != null && !EmergencyNumbers.isEmergencyNumber(context, number)) {
            return number;
        }

        // by default, just return the first number we get from the contact card
        return phoneNumbers.get(0).getDisplayName();
    }

    @Override
    public void onClick(View v) {
        Analytics.getInstance()
                .trackEvent(activity.getApplicationContext(),
                        CoreTag.Event.REMINDER_FROM_CONTACT_CARD,
                        SphereBundles.newBundle());
        // The analytics event has already been tracked at this point, so it is recorded even when
        // no reminder screen opens.
        Context context = v.getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CreateCallReminderActivity.class);

        String number = findReminderNumber(context);

        if (!TextUtils.isEmpty(number)) {
            activity.disableCallReminderTutorial();
            SphereManager.getInstance().setPendingSphere(activity.sphereInfo.getId2());
            // The chosen number is normalized again here, so the extra is in normalized form
            // whichever branch picked it.
            intent.putExtra("EXTRA_PHONE_NUMBER", NumberInfoManager.getInstance(context).getNormalizedNumber(number).getNumber());
            intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", activity.lookupKey);
            intent.putExtra("EXTRA_ORIGIN", "from_contact_card");

            activity.startActivity(intent);
        }
    }
}
