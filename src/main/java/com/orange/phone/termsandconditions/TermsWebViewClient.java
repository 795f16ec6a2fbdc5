/*
 * Loads the default terms file when the WebView reports a load failure, building the fallback
 * address from the activity's strings.
 */
package com.orange.phone.termsandconditions;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.labs.dialler.R;

class TermsWebViewClient extends WebViewClient {
    final TermsAndConditionsActivity activity;
    final WebView webView;

    TermsWebViewClient(TermsAndConditionsActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int code = error.getErrorCode();
        // Negative codes are WebViewClient's ERROR_ constants for failed loads; HTTP error
        // statuses don't arrive through this callback, so they never trigger the fallback.
        if (code < 0) {
            // Avoid recursive calls of onReceivedError in case of error
            webView.setWebViewClient(null);
            // If local asset file not found, load default one
            webView.loadUrl(activity.getString(R.string.terms_and_conditions_path) + activity.getString(R.string.terms_and_conditions_url_default));
        }
    }
}
