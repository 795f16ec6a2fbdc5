/*
 * A delayed task that opens a modal in-app template. It removes itself from the scheduler, reloads
 * the campaign from the store to check cancellation, and resets the trigger or viewed state. The
 * reloaded copy drives those checks and the flag updates, while the object captured at scheduling
 * time is the one passed to openInAppTemplate.
 */
package com.dorbevex.android.internal.service;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;

class InAppTemplateDisplayTask implements Runnable
{
    final InAppTemplateCampaign campaign;
    final CampaignDisplayManager owner;
    
    InAppTemplateDisplayTask(final CampaignDisplayManager owner, final InAppTemplateCampaign campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }
    
    @Override
    public void run() {
        this.owner.campaignScheduler.forgetTask(this.campaign.getIdentifier());
        final Campaign campaign = this.owner.findCampaign(this.campaign.getIdentifier());
        if (campaign != null) {
            if (!campaign.isCanceled()) {
                CampaignDisplayManager.LOG.debug("Launching InAppTemplateActivity for campaign " + this.campaign);
                this.owner.openInAppTemplate(this.campaign);
            }
            // The flag is reset even for a cancelled campaign, so a triggerable one can fire again
            // later.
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
