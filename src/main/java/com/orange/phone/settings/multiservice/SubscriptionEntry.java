/*
 * Immutable pairing of a SubscriptionInfo with a slot index, both fixed at construction and
 * exposed through package-private getters.
 */
package com.orange.phone.settings.multiservice;

import android.telephony.SubscriptionInfo;

class SubscriptionEntry {

    private final SubscriptionInfo subscriptionInfo;
    private final int slotIndex;

    SubscriptionEntry(SubscriptionInfo subscriptionInfo, int slotIndex) {
        this.subscriptionInfo = subscriptionInfo;
        this.slotIndex = slotIndex;
    }

    SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    int getSlotIndex() {
        return slotIndex;
    }
}
