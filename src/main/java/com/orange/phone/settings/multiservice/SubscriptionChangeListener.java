/*
 * Subscription-change callback. Unless MultiServiceService.ignoreSubscriptionChanges is set, it
 * calls resetSimState and then onSimChanged, passing the context captured at construction.
 */
package com.orange.phone.settings.multiservice;

import android.content.Context;
import android.telephony.SubscriptionManager;

final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener {

    final Context context;

    SubscriptionChangeListener(Context ctx) {
        context = ctx;
    }

    @Override
    public void onSubscriptionsChanged() {
        if (!MultiServiceService.ignoreSubscriptionChanges) {
            MultiServiceService.resetSimState();
            MultiServiceService.onSimChanged(context);
        }
    }
}
