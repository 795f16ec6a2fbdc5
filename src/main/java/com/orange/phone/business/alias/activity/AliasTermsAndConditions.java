/*
 * Screen that sets a titled layout and shows the terms and conditions page in a WebView, reporting
 * itself to analytics under the terms-and-conditions presentation tag.
 */
package com.orange.phone.business.alias.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.orange.phone.ODActivity;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Tag;

/**
 * Activity containing the terms and conditions webview.
 */
public class AliasTermsAndConditions extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.termsAndConditions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.termsAndConditionsLayout);
        showTitleRes(StringResourceIds.termsTitle);
        WebView webview = findViewById(ViewIds.termsWebView);
        // The page address is built by joining two string resources, base then path, with no
        // separator added between them.
        webview.loadUrl(getString(StringResourceIds.termsUrlBase) + getString(StringResourceIds.termsUrlPath));
    }

}
