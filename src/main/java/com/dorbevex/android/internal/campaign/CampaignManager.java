/*
 * Looks up in-app template campaigns held in the local database and records views of them. Both
 * finders walk the stored list in order and return the first campaign of the wanted kind whose
 * files CampaignFiles reports as ready. They return null when the list is null or nothing matches.
 */
package com.dorbevex.android.internal.campaign;

import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;

import java.util.List;

public class CampaignManager {
    private final LocalDatabase repository;

    public CampaignManager(DorbeVexCore dorbeVexCore) {
        repository = dorbeVexCore.getCampaignManager();
    }

    /**
     * Selects by isBanner(); a banner whose files are not ready yet is skipped, not waited for, so
     * list order decides which ready banner wins.
     */
    public InAppTemplateCampaign findFirstReadyTemplate() {
        List<InAppTemplateCampaign> campaigns = repository.getInAppTemplateCampaigns();
        if (campaigns == null) return null;
        for (InAppTemplateCampaign campaign : campaigns) {
            if (campaign.isBanner() && CampaignFiles.isCampaignReady(campaign)) {
                return campaign;
            }
        }
        return null;
    }

    public InAppTemplateCampaign findFirstActiveTemplate() {
        List<InAppTemplateCampaign> campaigns = repository.getInAppTemplateCampaigns();
        if (campaigns == null) return null;
        for (InAppTemplateCampaign campaign : campaigns) {
            if (campaign.isEmbedded() && CampaignFiles.isCampaignReady(campaign)) {
                return campaign;
            }
        }
        return null;
    }

    public void saveCampaign(InAppTemplateCampaign inAppTemplateCampaign) {
        // Only campaigns that are neither embedded nor triggerable are marked viewed; every other
        // campaign passes through with no write.
        if (!inAppTemplateCampaign.isEmbedded() && !inAppTemplateCampaign.isTriggerable()) {
            repository.markCampaignViewed(inAppTemplateCampaign);
        }
    }

}
