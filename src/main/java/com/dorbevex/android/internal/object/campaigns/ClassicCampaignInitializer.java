/*
 * When init is called, copies the message handler held by DorbeVexCore into the package-visible
 * messageHandler field of the wrapped campaign.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.norlenor.internal.FaInternalComponent;
import com.dorbevex.android.internal.DorbeVexCore;

class ClassicCampaignInitializer implements FaInternalComponent {

    final ClassicCampaign campaign;

    ClassicCampaignInitializer(ClassicCampaign campaign) {
        this.campaign = campaign;
    }

    @Override
    public void init(DorbeVexCore dorbeVexCore) {
        // Replaces whatever handler the campaign held before.
        campaign.messageHandler = dorbeVexCore.getMessageHandler();
    }

}
