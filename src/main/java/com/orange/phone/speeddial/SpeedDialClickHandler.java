/*
 * Handles taps on speed-dial entries for the fragment through FavoriteCheckListener. An unchecked
 * tap calls the entry's number through the fragment's action listener, sends emergency numbers
 * through a confirmation dialog first, or shows the contact when there is no number; an analytics
 * event is logged when the call or the contact display happens. A checked tap opens a contact
 * card, falling back from the lookup URI to external profile info and then to the bare number.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.text.TextUtils;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.emergency.EmergencyDialogs;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.BlockManager;

class SpeedDialClickHandler implements FavoriteCheckListener
{
    final SpeedDialFragment speedDialFragment;
    SpeedDialClickHandler(SpeedDialFragment speedDialFragment) {
        this.speedDialFragment = speedDialFragment;
    }

    @Override
    public void onFavoriteUnchecked(ContactEntry entry) {
        // Nothing happens for a null entry or while the fragment is stopped, because onStop clears
        // the listener.
        if ((entry != null) && (speedDialFragment.listener != null)) {
            String number = entry.phoneNumber;
            // Entries carrying a suggestion are tracked as suggested-call calls, all others as
            // favorite calls.
            final Tag.Event trackEvent = entry.suggestion == null ? CoreTag.Event.CALL_FROM_FAVORITE : CoreTag.Event.CALL_FROM_SUGGESTED_CALL;

            if (!TextUtils.isEmpty(number)) {
                if (EmergencyNumbers.isEmergencyNumber(speedDialFragment.getContext(), number)) {
                    // The dialog is stored on the fragment so onDestroyView can dismiss it; the
                    // call and its event happen only if the dialog runs this callback.
                    speedDialFragment.pendingDialog = EmergencyDialogs.showEmergencyDialog(speedDialFragment.getContext(), number, () -> {
                        speedDialFragment.listener.callNumber(number);
                        Analytics.getInstance().trackEvent(speedDialFragment.getContext(), trackEvent, SphereBundles.newBundle());
                    });
                } else {
                    speedDialFragment.listener.callNumber(number);
                    Analytics.getInstance().trackEvent(speedDialFragment.getContext(), trackEvent, SphereBundles.newBundle());
                }
            } else {
                // A null or empty number shows the contact instead of dialling.
                Analytics.getInstance().trackEvent(speedDialFragment.getContext(), trackEvent, SphereBundles.newBundle());
                speedDialFragment.listener.showContact(entry.lookupUri);
            }
        }
    }

    @Override
    public void onFavoriteChecked(ContactEntry entry) {
        // Nothing opens for a null entry or while the fragment is stopped, since onStop clears the
        // listener.
        if ((entry != null) && (speedDialFragment.listener != null)) {
            if (entry.lookupUri != null) {
                // Only when opening by URI fails is the number looked up for external profile
                // info.
                if (!ContactCardActivity.openContactCardForUri(speedDialFragment.getActivity(), entry.lookupUri)) {
                    Context context = speedDialFragment.getContext();
                    // Try to find external profile info for the number since openContactCardForUri
                    // failed.
                    BlockManager manager = BlockManager.getInstance(context);
                    NumberInfoManager number = NumberInfoManager.getInstance(context);
                    ExternalProfileInfo profileInfo = manager.findProfileInfo(number.getNormalizedNumber(entry.phoneNumber));
                    if (profileInfo != null) {
                        ContactCardActivity.openContactCardFromExternalProfile(context, profileInfo.getContactUri(), profileInfo.getNumber());
                    }
                    else {
                        ContactCardActivity.openContactCardForNumber(context, entry.phoneNumber);
                    }
                }
            }
            else {
                // Without a lookup URI the card is opened straight from the phone number.
                ContactCardActivity.openContactCardForNumber(speedDialFragment.getContext(), entry.phoneNumber);
            }
        }
    }
}
