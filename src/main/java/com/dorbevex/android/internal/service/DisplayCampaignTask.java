/*
 * A delayed task that shows the dialog for a classic or evaluation campaign. It removes itself
 * from the scheduler first. It then reloads the campaign so that a cancel made after scheduling is
 * seen, skips the dialog for cancelled campaigns and updates the stored flags either way.
 */
package com.dorbevex.android.internal.service;

import com.dorbevex.android.internal.object.campaigns.Campaign;

class DisplayCampaignTask implements Runnable
{
    final String campaignId;
    final CampaignDisplayManager owner;
    
    DisplayCampaignTask(final CampaignDisplayManager owner, final String campaignId) {
        this.owner = owner;
        this.campaignId = campaignId;
    }
    
    @Override
    public void run() {
        this.owner.campaignScheduler.forgetTask(this.campaignId);
        final Campaign campaign = this.owner.findCampaign(this.campaignId);
        if (campaign != null) {
            if (!campaign.isCanceled()) {
                this.owner.showDialog(campaign.getDatabaseId());
            }
            if (campaign.isTriggerable()) {
                // A triggerable campaign has its triggered flag cleared and saved; any other
                // campaign is marked viewed instead.
                campaign.setTriggered(false);
                this.owner.campaignStore.updateCampaignFlags(campaign);
            }
            else {
                this.owner.campaignStore.markCampaignViewed(campaign);
            }
        }
    }
}
