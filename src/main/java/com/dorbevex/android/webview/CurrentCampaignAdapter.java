/*
 * Lets the web-view code tell which campaign it is showing and ask its host to close it.
 */
package com.dorbevex.android.webview;

import com.dorbevex.android.internal.object.campaigns.Campaign;

/**
 * What shows a campaign in a web view (activity, banner, embedded view): which campaign it is,
 * and how it closes.
 */
public interface CurrentCampaignAdapter {

    String getCampaignIdentifier();

    Campaign.CampaignType getCampaignInAppType();

    /**
     * Called when the campaign content asks to close; the implementation decides how to close its
     * own view.
     */
    void onClose();
}
