/*
 * Menu screen that opens one of three redirect information screens (immediate, no answer and
 * cancel), each through its own start method. It also holds the static helper that the immediate
 * and no-answer screens call to get the alias number for their text.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

public class AliasRedirectInfoActivity extends OdbActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AliasRedirectInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.transferInfo;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayoutDefault(savedInstanceState, LayoutIds2.redirectInfo);
        showTitleResWithAction(StringResourceIds.redirectInfoTitle, this::onBackPressed);
        setSubtitle(StringResourceIds.redirectInfoSubtitle);

        // Each row launches its screen on top of this one, so going back returns here.
        findViewById(ViewIds.redirectImmediate).setOnClickListener(v -> AliasRedirectImmediateActivity.start(this));
        findViewById(ViewIds.redirectNoAnswer).setOnClickListener(v -> AliasRedirectNoAnswerActivity.start(this));
        findViewById(ViewIds.redirectCancel).setOnClickListener(v -> AliasRedirectCancelActivity.start(this));
    }

    /**
     * Reads the alias number from the multiservice configuration and passes it to
     * AliasManager.formatTitle; the value returned is the string as read from the configuration.
     */
    public static String setupNavigationIcon() {
        String aliasNumber = MultiServiceConfig.getInstance().aliasService.getAliasNumber();
        AliasManager.getInstance().formatTitle(aliasNumber);
        return aliasNumber;
    }

    /**
     * Empty; going back is handled by the title action set in onCreate.
     */
    @Override
    public void onNavigationClicked() {

    }
}
