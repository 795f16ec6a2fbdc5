/*
 * Shows the first active template campaign inline as a card inside the host layout, hiding itself
 * when none exists. init must run before any refresh so the CampaignManager exists. A
 * download-finished broadcast or the end of the exit animation calls refreshCampaign, which loads
 * the campaign's index URL into the web view and plays the entry animation.
 */
package com.dorbevex.android.view;

import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.norlenor.internal.FaInternalComponent;
import com.dorbevex.android.FAWebView;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.campaign.CampaignManager;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.Campaign.CampaignType;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.webview.CurrentCampaignAdapter;

public class EmbeddedView extends CardView implements CurrentCampaignAdapter, Animation.AnimationListener, FaInternalComponent {

    static final DebugLogger log = new DebugLogger(EmbeddedView.class);
    private FAWebView webView;
    private DownLoadFinishListener downloadFinishListener;
    private DisplayOption displayOption;
    private CampaignManager campaignManager;

    protected EmbeddedView() {
        super((Context) null);
    }

    final void refreshCampaign() {
        // While the view is visible the current campaign is kept; only a hidden view looks for a
        // campaign to show.
        if (this.getVisibility() == View.VISIBLE) {
            return;
        }
        InAppTemplateCampaign campaign = this.campaignManager.findFirstActiveTemplate();
        if (campaign != null) {
            log.debug("EmbeddedView Campaign found");
            String text = CampaignFiles.getIndexUrl(campaign.getIdentifier());
            this.showCampaign(campaign, text);
        } else {
            // With no active template the view collapses to GONE, taking no space in its parent.
            this.setVisibility(View.GONE);
            log.debug("EmbeddedView No campaign");
        }

    }

    @Override
    public String getCampaignIdentifier() {
        // Returns the identifier of the first active template, or null when there is none.
        Campaign campaign = this.campaignManager.findFirstActiveTemplate();
        return campaign == null ? null : campaign.getIdentifier();
    }

    @Override
    public CampaignType getCampaignInAppType() {
        return CampaignType.EMBEDDED_VIEW;
    }

    @Override
    public void init(DorbeVexCore core) {
        this.campaignManager = new CampaignManager(core);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding first is required: refreshCampaign returns at once while the view is visible, so
        // this is what lets the next active campaign replace the closed one.
        this.setVisibility(View.GONE);
        this.refreshCampaign();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClose() {
        // displayOption is only set by showCampaign, so onClose expects a campaign to have been
        // shown.
        Animation exitAnimation = this.displayOption.getExitAnimation(this.getContext());
        this.startAnimation(exitAnimation);
        exitAnimation.setAnimationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering a receiver that is not registered throws, so any failure is ignored and
        // detaching always completes.
        try {
            this.getContext().unregisterReceiver(this.downloadFinishListener);
            log.debug("EmbeddedView Unregister");
        } catch (Exception ignored) {
        }

    }

    private void showCampaign(InAppTemplateCampaign campaign, String url) {
        DisplayOption display = campaign.getDisplayOption();
        // Kept so that onClose can later fetch the matching exit animation.
        this.displayOption = display;
        this.webView.loadUrl(url);
        if (display.getCornerType() == 0) {
            this.setRadius((float) display.getCornerRadius());
        }

        // Full width and content height, with the option's padding values used as margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(display.getPaddingLeftPx(), display.getPaddingTopPx(), display.getPaddingRightPx(), display.getPaddingBottomPx());
        this.setLayoutParams(layoutParams);
        this.setVisibility(View.VISIBLE);
        Animation enter = display.getEntryAnimation(this.getContext());
        this.startAnimation(enter);
    }

    /**
     * Broadcast receiver that triggers refreshCampaign on its embeddedView when a download
     * finishes.
     */
    static class DownLoadFinishListener extends BroadcastReceiver {

        EmbeddedView embeddedView;

        @Override
        public void onReceive(Context context, Intent intent) {
            EmbeddedView.log.debug("EmbeddedView DownLoadFinishListener received");
            this.embeddedView.refreshCampaign();
        }
    }
}
