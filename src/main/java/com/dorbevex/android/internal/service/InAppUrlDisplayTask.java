/*
 * A delayed task that shows an in-app URL campaign. It removes itself from the scheduler and
 * reloads the campaign to check for cancellation. Depending on the campaign's auto-display
 * setting, it then either opens the URL activity or broadcasts the campaign data for the app to
 * handle. As in the other display tasks, the trigger flag or viewed state is updated afterwards
 * whether or not anything was shown.
 */
package com.dorbevex.android.internal.service;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.Campaign.CampaignType;
import com.dorbevex.android.internal.object.campaigns.InAppUrlCampaign;

class InAppUrlDisplayTask implements Runnable
{
    final InAppUrlCampaign campaign;
    final CampaignDisplayManager owner;
    
    InAppUrlDisplayTask(final CampaignDisplayManager owner, final InAppUrlCampaign campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }
    
    @Override
    public void run() {
        this.owner.campaignScheduler.forgetTask(this.campaign.getIdentifier());
        final Campaign campaign = this.owner.findCampaign(this.campaign.getIdentifier());
        if (campaign != null) {
            if (!campaign.isCanceled()) {
                // The type is checked before casting the reloaded campaign. A campaign without
                // auto-display is sent as a broadcast rather than opened, and any other case opens
                // the activity with the captured campaign.
                if (campaign.getType() == CampaignType.IN_APP_URL && !((InAppUrlCampaign)campaign).isAutoDisplay()) {
                    this.owner.broadcastRichCampaign((InAppUrlCampaign)campaign);
                }
                else {
                    CampaignDisplayManager.LOG.debug("Launching InAppUrlActivity for campaign " + this.campaign);
                    this.owner.openInAppUrl(this.campaign);
                }
            }
            if (campaign.isTriggerable()) {
                campaign.setTriggered(false);
                this.owner.campaignStore.updateCampaignFlags(campaign);
            }
            else {
                this.owner.campaignStore.markCampaignViewed(campaign);
            }
        }
    }
}
