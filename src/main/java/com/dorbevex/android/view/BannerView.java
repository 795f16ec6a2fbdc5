package com.dorbevex.android.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.dorbevex.android.webview.CurrentCampaignAdapter;

/**
 * Shows template campaigns as banners added on top of an activity's content. init must be called
 * first to create the CampaignManager that each banner shares. Closing a banner plays its exit
 * animation, and the animation's end hides it and shows the next ready template as a new
 * BannerView. A positive timeout schedules that close automatically.
 */
public class BannerView extends CardView implements CurrentCampaignAdapter, Animation.AnimationListener, FaInternalComponent {

    private final Activity activity;
    private final DisplayOption displayOption;
    private CampaignManager campaignManager;

    /**
     * Private: instances are built only in displayBanner, which also hands over the campaign
     * manager.
     */
    private BannerView(Activity activity, DisplayOption displayOption) {
        super(activity);
        this.activity = activity;
        this.displayOption = displayOption;
    }

    private void addWebView(String url, DisplayOption display) {
        // The web view gets this banner as its campaign adapter, so the page can query the
        // identifier and trigger onClose.
        WebView mWebView = new FAWebView(this.getContext(), this);
        mWebView.setBackgroundColor(display.getColor());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        mWebView.loadUrl(url);
        this.addView(mWebView);
    }

    @Override
    public String getCampaignIdentifier() {
        // Returns the identifier of the first ready template, or null when there is none. The
        // manager is null until init runs.
        Campaign campaign = this.campaignManager.findFirstReadyTemplate();
        return campaign == null ? null : campaign.getIdentifier();
    }

    @Override
    public CampaignType getCampaignInAppType() {
        return CampaignType.BANNER_VIEW;
    }

    @Override
    public void init(DorbeVexCore core) {
        this.campaignManager = new CampaignManager(core);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.setVisibility(View.GONE);
        // The check keeps a new banner from being added to a window whose activity is finishing;
        // otherwise the next ready campaign replaces this one.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.showCampaign(this.activity);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClose() {
        Animation exitAnimation = this.displayOption.getExitAnimation(this.activity);
        this.startAnimation(exitAnimation);
        // This view becomes the animation's listener, so onAnimationEnd runs when the exit
        // animation ends.
        exitAnimation.setAnimationListener(this);
    }

    private void showCampaign(Activity activity) {
        InAppTemplateCampaign campaign = this.campaignManager.findFirstReadyTemplate();
        if (campaign != null) {
            String text = CampaignFiles.getIndexUrl(campaign.getIdentifier());
            this.displayBanner(activity, campaign, text);
        }
    }

    private void displayBanner(Activity activity, InAppTemplateCampaign campaign, String url) {
        if (activity != null && campaign != null) {
            DisplayOption display = campaign.getDisplayOption();
            // The campaign is handed to the manager's saveCampaign before its banner is built and
            // shown.
            this.campaignManager.saveCampaign(campaign);
            BannerView banner = new BannerView(activity, display);
            banner.campaignManager = this.campaignManager;
            banner.addWebView(url, display);
            // A size below 1 means no fixed size: width falls back to -1 (MATCH_PARENT) and height
            // to -2 (WRAP_CONTENT). For example, a horizontal size of 0 fills the parent, while
            // 320 gives 320 px.
            int width = display.getSizeHorizontalPx() < 1 ? -1 : display.getSizeHorizontalPx();
            int height = display.getSizeVerticalPx() < 1 ? -2 : display.getSizeVerticalPx();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = display.getPosition();
            // Only corner type 0 rounds the card, using the option's corner radius.
            if (display.getCornerType() == 0) {
                banner.setRadius((float) display.getCornerRadius());
            }

            layoutParams.setMargins(display.getPaddingLeftPx(), display.getPaddingTopPx(), display.getPaddingRightPx(), display.getPaddingBottomPx());
            activity.getWindow().addContentView(banner, layoutParams);
            Animation enter = display.getEntryAnimation(activity);
            banner.startAnimation(enter);
            // The timeout is in milliseconds for postDelayed, and it closes the new banner, not
            // this one. new Handler() binds to the calling thread's looper, so this must run on a
            // looper thread such as the main thread.
            if (display.getTimeout() > 0L) {
                Handler handler = new Handler();
                handler.postDelayed(new BannerCloseRunnable(this, banner), display.getTimeout());
            }
        }
    }
}
