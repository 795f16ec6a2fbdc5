/*
 * Mirrors WebView load progress on a progress bar, showing the bar while a page loads and hiding
 * it at completion.
 */
package com.orange.phone.settings.helpAndFeedback;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressWebChromeClient extends WebChromeClient {
    final ProgressBar progressBar;

    ProgressWebChromeClient(final FaqActivity activity, final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // 100 is the complete value; any lower value, such as when a new load starts, makes the
        // bar visible again.
        if(newProgress == 100) {
            progressBar.setVisibility(ProgressBar.GONE);
        } else {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }
}
