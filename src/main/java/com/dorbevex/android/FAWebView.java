/*
 * Configures a WebView for campaign pages and holds static helpers that open links outside it.
 * JavaScript and DOM storage are on, and a bridge object forwards the page's close call to the
 * current campaign adapter. A client decides for each link whether navigation stays inside the
 * view. The static helpers start ACTION_VIEW intents: openUrl reports whether an app took the
 * link, rateApp falls back from the store scheme to the store's web page, and openAppStore starts
 * the store for a result.
 */
package com.dorbevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.webview.CurrentCampaignAdapter;

/**
 * Web view of the in-app campaigns. A web (URL) campaign browses inside it; the pages of a
 * template, banner or embedded campaign open their links outside the app. The page can close the
 * campaign through the JavaScript object "NorleNor" (NorleNor.close()).
 */
public class FAWebView extends WebView {

    private static final DebugLogger logger = new DebugLogger(FAWebView.class);

    /**
     * Request code of the store page opened from a campaign; the campaign activities wait for it.
     */
    private static final int STORE_REQUEST_CODE = 100;

    /**
     * Supplies the campaign's id and type and receives the close; its type decides link handling
     * in openOutside.
     */
    private final CurrentCampaignAdapter campaignAdapter;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public FAWebView(Context context, CurrentCampaignAdapter campaignAdapter) {
        super(context);
        this.campaignAdapter = campaignAdapter;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Templates are pages unzipped in the app's files
        getSettings().setAllowFileAccess(true);
        // Methods of PageBridge marked @JavascriptInterface become callable from page scripts; the
        // WebView calls them on its own background thread, so close() reaches the adapter off the
        // UI thread.
        addJavascriptInterface(new PageBridge(), "NorleNor");
        setWebViewClient(new CampaignWebViewClient());
    }

    private final class PageBridge {
        @JavascriptInterface
        public void close() {
            logger.debug("Campaign " + campaignAdapter.getCampaignIdentifier() + " closed by its page");
            campaignAdapter.onClose();
        }
    }

    private final class CampaignWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads route to openOutside: this one serves newer system versions that pass
            // a request object, the deprecated string one serves older versions.
            return openOutside(request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openOutside(url);
        }

        private boolean openOutside(String url) {
            // Returning false lets the web view load the URL itself. Returning true keeps the view
            // on its page because the link went to another app, even when openUrl found no app for
            // it.
            if (Campaign.CampaignType.IN_APP_URL.equals(campaignAdapter.getCampaignInAppType())) {
                return false;
            }
            openUrl(getContext(), url);
            return true;
        }
    }

    /**
     * Opens the link in the app that handles it; true when one did.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity needs a new task, or the
            // system throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | NullPointerException e) {
            logger.error("No application can open " + url);
            return false;
        }
    }

    /**
     * Same store-scheme link that rateApp tries first; openAppStore needs the intent itself for
     * startActivityForResult.
     */
    private static Intent storeIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * Opens the app's page in the store; true when it opened.
     */
    public static boolean rateApp(Context context) {
        if (openUrl(context, "market://details?id=" + context.getPackageName())) {
            return true;
        }
        return openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * Opens the app's page in the store for a result, so the activity comes back to the campaign.
     */
    public static boolean openAppStore(Activity activity) {
        try {
            // The intent gets no NEW_TASK flag, because a new task would make the result come back
            // at once as cancelled instead of after the store closes.
            activity.startActivityForResult(storeIntent(activity), STORE_REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            logger.error("No store application installed");
            return false;
        }
    }
}
