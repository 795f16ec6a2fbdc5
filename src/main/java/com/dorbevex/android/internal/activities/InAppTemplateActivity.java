/*
 * Shows an in-app template campaign in an InAppLayout. The campaign is found by id through the
 * campaign manager or read from a parcelled object, with saved state taking precedence over the
 * intent. The first creation logs a display, loads the cached template and plays the enter
 * animation. onResume arms a DelayedCloseTask when the display option has a positive timeout. That
 * task, back presses and onClose all end in LayoutFinishTask or finish, and onAnimationEnd
 * finishes once the exit animation completes. awaitingResult stops onDestroy from logging a
 * dismissal between saving state and the next resume or result 100.
 */
package com.dorbevex.android.internal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.support.ImmersiveModeHelper;
import com.dorbevex.android.view.InAppLayout;
import com.dorbevex.android.webview.CurrentCampaignAdapter;

public class InAppTemplateActivity extends FaBaseActivity implements CurrentCampaignAdapter, Animation.AnimationListener {

    private InAppTemplateCampaign campaign;
    /**
     * Set in onSaveInstanceState and cleared in onResume or on result code 100. While it is set,
     * onDestroy logs no dismissal.
     */
    private boolean awaitingResult;
    /**
     * Package-visible because LayoutFinishTask reads the layout and DelayedCloseTask reads paused.
     */
    InAppLayout layout;
    boolean paused;
    private DisplayOption displayOption = null;
    private String campaignId = null;

    public void finish() {
        super.finish();
        // Zero for both animation resources suppresses the closing transition.
        overridePendingTransition(0, 0);
    }

    public String getCampaignIdentifier() {
        return this.campaignId;
    }

    public Campaign.CampaignType getCampaignInAppType() {
        return Campaign.CampaignType.IN_APP_TEMPLATE;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 clears the flag; other results leave it as it was.
        if (requestCode == 100) {
            this.awaitingResult = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAnimationEnd(Animation animation) {
        finish();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onBackPressed() {
        if (this.layout == null) {
            finish();
            return;
        }
        // Going back inside the web view takes priority over leaving the activity.
        if (this.layout.goBackInWebView()) {
            return;
        }
        // Back leaves only once the close delay has elapsed or no close button is enabled;
        // otherwise it is ignored. If the exit animation does not start, the activity finishes at
        // once; otherwise onAnimationEnd finishes it.
        if ((this.layout.isDelayElapsed() || !this.displayOption.hasCloseButtonEnabled()) && !this.layout.playExitAnimation(this, this)) {
            finish();
        }
    }

    public void onClose() {
        // Closing is refused while a close button is enabled and its delay has not yet elapsed.
        // This applies to a timeout firing early as well.
        if (this.displayOption.hasCloseButtonEnabled() && !this.layout.isDelayElapsed()) {
            return;
        }
        // Posted to the main looper, so the exit animation starts on the UI thread whichever
        // thread called onClose.
        new Handler(Looper.getMainLooper()).post(new LayoutFinishTask(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK is not initialized, nothing is resolved or displayed here.
        if (this.sdkInitialized) {
            if (savedInstanceState != null) {
                this.campaignId = savedInstanceState.getString("com.dorbevex.internal.CAMPAIGN_ID");
            } else {
                this.campaignId = getIntent().getStringExtra("com.dorbevex.internal.CAMPAIGN_ID");
            }
            if (this.campaignId != null) {
                // Records which form was used, so onSaveInstanceState writes back the same key.
                usesCampaignId = true;
                this.campaign = (InAppTemplateCampaign) this.campaignManager.getCampaign(this.campaignId);
            } else {
                usesCampaignId = false;
                if (savedInstanceState != null) {
                    this.campaign = (InAppTemplateCampaign) savedInstanceState.getParcelable("com.dorbevex.internal.CAMPAIGN_OBJECT");
                } else {
                    this.campaign = (InAppTemplateCampaign) getIntent().getParcelableExtra("com.dorbevex.internal.CAMPAIGN_OBJECT");
                }
            }
            if (this.campaign != null) {
                // Takes the id from the campaign itself, so it is also set when the campaign
                // arrived as a parcelled object.
                this.campaignId = this.campaign.getIdentifier();
                this.displayOption = this.campaign.getDisplayOption();
                this.layout = new InAppLayout(this, this.campaign.isFittingScreen(), this.displayOption, this);
                setContentView(this.layout);
                // Logging, loading and the enter animation happen only on first creation. A
                // recreated activity gets its web view state back in onRestoreInstanceState
                // instead.
                if (savedInstanceState == null) {
                    this.logManager.logInAppDisplayed(this.campaignId);
                    this.layout.loadUrl(this.campaign.getCachedTemplate());
                    this.layout.playEnterAnimation(this);
                    return;
                }
                return;
            }
            // Neither the id lookup nor the parcel produced a campaign, so the activity logs an
            // error and closes.
            this.logManager.logSdkError(null, "CampaignNotFound");
            finish();
        }
    }

    public void onDestroy() {
        if (this.sdkInitialized && !this.awaitingResult) {
            this.logManager.logInAppDismissed(this.campaignId);
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.layout != null) {
            this.layout.restoreWebViewState(savedInstanceState);
        }
    }

    protected void onResume() {
        super.onResume();
        this.awaitingResult = false;
        // A close is posted on every resume. For example, with a timeout of 5000 ms,
        // DelayedCloseTask runs 5 s later but does nothing if the activity was paused in between.
        // A later resume posts a fresh task.
        if (this.displayOption != null && this.displayOption.getTimeout() > 0L) {
            new Handler().postDelayed(new DelayedCloseTask(this), this.displayOption.getTimeout());
        }
        this.paused = false;
        ImmersiveModeHelper.setFullscreen(this, false);
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (this.usesCampaignId) {
            outState.putString("com.dorbevex.internal.CAMPAIGN_ID", this.campaignId);
        } else {
            outState.putParcelable("com.dorbevex.internal.CAMPAIGN_OBJECT", this.campaign);
        }
        if (this.layout != null) {
            this.layout.saveWebViewState(outState);
        }
        // Set after the state is written, so a destroy that follows is not logged as a dismissal.
        this.awaitingResult = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the id goes into the intent, so the campaign manager must be able to return the
     * campaign when the activity is created.
     */
    public static Intent createIntent(Context context, String campaignId) {
        Intent intent = new Intent(context, InAppTemplateActivity.class);
        intent.putExtra("com.dorbevex.internal.CAMPAIGN_ID", campaignId);
        // CampaignDisplayManager decides whether this context needs the new-task flag.
        CampaignDisplayManager.addNewTaskFlag(context, intent);
        return intent;
    }

    public static void start(Context context, String campaignId) {
        context.startActivity(createIntent(context, campaignId));
    }
}
