package com.dorbevex.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.internal.object.campaigns.Campaign.CampaignType;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.webview.CurrentCampaignAdapter;

/**
 * Hosts an in-app campaign's web view inside a card. Size, gravity, padding, corners and
 * animations come from a DisplayOption, and the background comes from the campaign type. The
 * owning screen uses it for back navigation inside the page, for saving and restoring web history,
 * and for the entry and exit animations. A delayed runnable adds the close button and sets
 * delayElapsed.
 */
public class InAppLayout extends LinearLayout {

    private final FAWebView webView;
    private final CurrentCampaignAdapter campaignAdapter;
    /**
     * Stays false until InAppDelayRunnable runs, which never happens when the close button is
     * disabled.
     */
    boolean delayElapsed = false;
    private DisplayOption displayOption;

    public InAppLayout(Context context, boolean fullscreen, DisplayOption displayOption, CurrentCampaignAdapter currentCampaign) {
        super(context);
        this.displayOption = displayOption;
        this.campaignAdapter = currentCampaign;
        // The web view is created before createContainer, which adds it to the card.
        this.webView = new FAWebView(this.getContext(), this.campaignAdapter);
        this.setGravity(displayOption.getPosition());
        CardView container = this.createContainer(this.campaignAdapter.getCampaignInAppType());
        container.setCardElevation(displayOption.getCloseButtonSize());
        this.applyLayoutParams(container, fullscreen, displayOption);
        this.addView(container);
        // The appear time is in milliseconds. The Handler binds to the constructing thread's
        // looper.
        if (displayOption.hasCloseButtonEnabled()) {
            (new Handler()).postDelayed(new InAppDelayRunnable(this, container), (long) displayOption.getCloseButtonAppearTime());
        }

        this.setPadding(displayOption.getPaddingLeftPx(), displayOption.getPaddingTopPx(), displayOption.getPaddingRightPx(), displayOption.getPaddingBottomPx());
    }

    /**
     * Returns true when the web view consumed a back step, so the caller can fall back to its own
     * back handling on false.
     */
    public boolean goBackInWebView() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public boolean isDelayElapsed() {
        return this.delayElapsed;
    }

    public void playEnterAnimation(Context context) {
        Animation animation = this.displayOption.getEntryAnimation(context);
        if (animation != null) {
            this.startAnimation(animation);
        }

    }

    public void saveWebViewState(Bundle outState) {
        Bundle bundle = new Bundle();
        this.webView.saveState(bundle);
        // Saving and restoring use the same "EXTRA_WEB_VIEW_HISTORY" key.
        outState.putBundle("EXTRA_WEB_VIEW_HISTORY", bundle);
    }

    /**
     * Returns false when the option has no exit animation, in which case the listener is never
     * called and the caller must close by itself.
     */
    public boolean playExitAnimation(Context context, Animation.AnimationListener animationListener) {
        Animation animation = this.displayOption.getExitAnimation(context);
        if (animation == null) {
            return false;
        } else {
            animation.setAnimationListener(animationListener);
            this.startAnimation(animation);
            return true;
        }
    }

    private void applyLayoutParams(CardView container, boolean fullscreen, DisplayOption displayOption) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        // Fullscreen fills the parent with square corners. Otherwise the option's pixel sizes are
        // used, and corner type 0 rounds the card.
        if (!fullscreen) {
            params = new LinearLayout.LayoutParams(displayOption.getSizeHorizontalPx(), displayOption.getSizeVerticalPx());
            if (displayOption.getCornerType() == 0) {
                container.setRadius((float) displayOption.getCornerRadius());
            }
        }

        container.setLayoutParams(params);
    }

    private CardView createContainer(CampaignType campaignType) {
        CardView container = new CardView(this.getContext());
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // URL campaigns get an opaque white background (-1), and template campaigns a transparent
        // one (0) so the page's own design shows through. Any other type keeps the default
        // backgrounds.
        if (campaignType.equals(CampaignType.IN_APP_URL)) {
            this.webView.setBackgroundColor(-1);
            container.setCardBackgroundColor(-1);
            container.setBackgroundColor(-1);
            this.setBackgroundColor(-1);
        } else if (campaignType.equals(CampaignType.IN_APP_TEMPLATE)) {
            this.webView.setBackgroundColor(0);
            container.setCardBackgroundColor(0);
            container.setBackgroundColor(0);
            this.setBackgroundColor(0);
        }

        container.addView(this.webView);
        return container;
    }

    public CurrentCampaignAdapter getCampaignAdapter() {
        return this.campaignAdapter;
    }

    public void restoreWebViewState(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState.getBundle("EXTRA_WEB_VIEW_HISTORY");
        // A missing bundle, such as on a first launch, leaves the web view as it is.
        if (bundle != null) {
            this.webView.restoreState(bundle);
        }

    }

    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }
}
