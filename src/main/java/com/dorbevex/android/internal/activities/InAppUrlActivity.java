/*
 * Shows an in-app URL campaign in an InAppLayout, resolving the campaign by id through the
 * campaign manager or from a parcelled object, with saved state taking precedence over the intent.
 * The first creation logs a display and loads the campaign URL; a recreated activity relies on the
 * web view state restored in onRestoreInstanceState. awaitingResult is set in onSaveInstanceState
 * and cleared on resume or on result 100, and while it is set onDestroy logs no dismissal. Back
 * navigates inside the web view before finishing. Close finishes at once, with no exit animation
 * or timeout.
 */
package com.dorbevex.android.internal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppUrlCampaign;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.support.ImmersiveModeHelper;
import com.dorbevex.android.view.InAppLayout;
import com.dorbevex.android.webview.CurrentCampaignAdapter;

public class InAppUrlActivity extends FaBaseActivity implements CurrentCampaignAdapter {
    private InAppUrlCampaign campaign;
    private String campaignId = null;
    private InAppLayout layout;
    private boolean awaitingResult;

    public static Intent createIntent(Context context, InAppUrlCampaign campaign) {
        // The intent is built from an action supplied by the campaign rather than an explicit
        // class, so whichever activity handles that action is launched.
        Intent intent = new Intent(campaign.getRichCampaignViewAction(context));
        // Only the id is attached; the receiving activity looks the campaign up again by id.
        putCampaignExtra(intent, campaign);
        CampaignDisplayManager.addNewTaskFlag(context, intent);
        return intent;
    }

    public String getCampaignIdentifier() {
        return this.campaignId;
    }

    public Campaign.CampaignType getCampaignInAppType() {
        return Campaign.CampaignType.IN_APP_URL;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            this.awaitingResult = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // Back finishes the activity when there is no layout or the web view has no history to go
        // back through.
        if (this.layout == null || !this.layout.goBackInWebView()) {
            finish();
        }
    }

    public void onClose() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike InAppTemplateActivity, a missing campaign here is neither logged nor followed by
        // finish.
        if (this.sdkInitialized) {
            if (savedInstanceState != null) {
                this.campaignId = savedInstanceState.getString("com.dorbevex.internal.CAMPAIGN_ID");
            } else {
                this.campaignId = getIntent().getStringExtra("com.dorbevex.internal.CAMPAIGN_ID");
            }
            if (this.campaignId != null) {
                // Records which form was used, so onSaveInstanceState writes back the matching
                // key.
                usesCampaignId = true;
                this.campaign = (InAppUrlCampaign) this.campaignManager.getCampaign(this.campaignId);
            } else {
                usesCampaignId = false;
                if (savedInstanceState != null) {
                    this.campaign = (InAppUrlCampaign) savedInstanceState.getParcelable("com.dorbevex.internal.CAMPAIGN_OBJECT");
                } else {
                    this.campaign = (InAppUrlCampaign) getIntent().getParcelableExtra("com.dorbevex.internal.CAMPAIGN_OBJECT");
                }
            }
            if (this.campaign != null) {
                this.campaignId = this.campaign.getIdentifier();
                // Passes true here, where the template activity passes the campaign's
                // isFittingScreen value.
                this.layout = new InAppLayout(this, true, this.campaign.getDisplayOption(), this);
                setContentView(this.layout);
                // The display is logged and the URL loaded only on first creation, not when the
                // activity is restored from saved state.
                if (savedInstanceState == null) {
                    this.logManager.logInAppDisplayed(this.campaignId);
                    this.layout.loadUrl(this.campaign.getUrl());
                }
            }
        }
    }

    public void onDestroy() {
        // No dismissal is logged while awaitingResult is set, that is, between saving state and
        // the next resume or result 100.
        if (this.sdkInitialized && !this.awaitingResult) {
            this.logManager.logInAppDismissed(this.campaignId);
        }
        super.onDestroy();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.layout != null) {
            this.layout.restoreWebViewState(savedInstanceState);
        }
    }

    protected void onResume() {
        super.onResume();
        ImmersiveModeHelper.setFullscreen(this, false);
        this.awaitingResult = false;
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
        // Set after the state is written, so a destroy that follows is not counted as a dismissal.
        this.awaitingResult = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the same id key that onCreate reads back.
     */
    public static void putCampaignExtra(Intent intent, InAppUrlCampaign campaign) {
        intent.putExtra("com.dorbevex.internal.CAMPAIGN_ID", campaign.getIdentifier());
    }
}
