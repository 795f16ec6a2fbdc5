/*
 * Callback that receives a premium-number result, which may be null.
 */
package com.orange.phone.multiservice;

import com.orange.phone.premiumnumber.PremiumNumberInfo;

public interface PremiumNumberListener {
    void onPremiumNumberInfo(PremiumNumberInfo premiumNumberInfo);
}
