/*
 * Shows the FAQ page in a WebView with JavaScript and DOM storage enabled, and a progress bar
 * driven by ProgressWebChromeClient. The URL comes from a string resource filled with the
 * multiservice URL prefix joined to the server address. If there is no connection at creation, an
 * error view and a try-again button are shown instead. The button re-runs loadFaqContent, which
 * loads the page and hides both views once the network is up. Resources come from the application
 * context, and the home button acts as back.
 */
package com.orange.phone.settings.helpAndFeedback;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.widget.EmptyContentView;

public class FaqActivity extends ODActivity {

    private WebView webView;

    /**
     * Assigned only when the activity starts offline, so it may stay null; loadFaqContent checks
     * for that before use.
     */
    private EmptyContentView emptyErrorView;

    private Button tryAgainButton;

    /**
     * Does nothing while still offline, so the error view and the retry button stay visible for
     * another try.
     */
    private void loadFaqContent() {
        if (NetworkUtils.isNetworkConnected(this)) {
            String url = getString(R.string.helpAndFeedback_assistance_primezone_url,
                    MultiserviceSettings.getInstance().getUrlPrefix()
                            + MultiserviceSettings.getInstance().getServerAddress());
            webView.loadUrl(url);

            if (emptyErrorView != null) {
                emptyErrorView.setVisibility(View.GONE);
            }
            if (tryAgainButton != null) {
                tryAgainButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.FAQ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.faq_activity);

        showTitle(getString(R.string.helpAndFeedback_assistance_title));

        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.faq_progressBar);
        webView = (WebView) findViewById(R.id.faq_webview);
        // Setting a plain WebViewClient keeps followed links loading inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new ProgressWebChromeClient(this, mProgressBar));
        if (!NetworkUtils.isNetworkConnected(this)) {
            // Nothing will load while offline, so the progress bar is hidden right away.
            mProgressBar.setVisibility(ProgressBar.GONE);

            emptyErrorView = (EmptyContentView) findViewById(R.id.faq_errorText);
            emptyErrorView.setMessage(R.string.helpAndFeedback_faq_noConnection);
            emptyErrorView.setImage(R.drawable.ic_empty_internet);
            emptyErrorView.setVisibility(View.VISIBLE);

            tryAgainButton = (Button) findViewById(R.id.try_again);
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFaqContent();
                }});
            tryAgainButton.setVisibility(View.VISIBLE);
        } else {
            loadFaqContent();
        }
    }

    /**
     * Every resource lookup from this activity goes to the application context's resources instead
     * of the activity's own.
     */
    @Override
    public Resources getResources() {
        return this.getApplicationContext().getResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home button behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
