/*
 * Information screen for immediate redirection that fills its description with the current alias
 * number. It shows the redirect immediate layout, sets a title with a back action and a subtitle,
 * and leaves the navigation callback empty.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.theme.OdbActivity;

@SuppressLint("MissingSuperCall")
public class AliasRedirectImmediateActivity extends OdbActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.transferImmediateInfo;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AliasRedirectImmediateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayoutDefault(savedInstanceState, LayoutIds2.redirectImmediate);
        showTitleResWithAction(StringResourceIds.redirectImmediateTitle, this::onBackPressed);
        setSubtitle(StringResourceIds.redirectImmediateSubtitle);

        TextView up = findViewById(ViewIds.redirectDescription);
        // The alias number is read from the configuration through
        // AliasRedirectInfoActivity.setupNavigationIcon and inserted into the
        // redirectImmediateText string.
        String aliasNumber = AliasRedirectInfoActivity.setupNavigationIcon();
        up.setText(getString(StringResourceIds.redirectImmediateText, aliasNumber));
    }

    /**
     * Empty; the title action passed in onCreate already calls onBackPressed.
     */
    @Override
    public void onNavigationClicked() {

    }
}
