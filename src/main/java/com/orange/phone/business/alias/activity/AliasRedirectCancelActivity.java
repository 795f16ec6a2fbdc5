/*
 * Information screen that shows the redirect cancel layout with a title and subtitle; the title
 * action goes back and the navigation callback does nothing.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.theme.OdbActivity;

@SuppressLint("MissingSuperCall")
public class AliasRedirectCancelActivity extends OdbActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.transferCancelInfo;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AliasRedirectCancelActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout setup goes through initLayoutDefault rather than a direct super.onCreate call,
        // which the lint suppression on the class covers.
        super.initLayoutDefault(savedInstanceState, LayoutIds2.redirectCancel);
        showTitleResWithAction(StringResourceIds.redirectCancelTitle, this::onBackPressed);
        setSubtitle(StringResourceIds.redirectCancelSubtitle);
    }

    /**
     * Left empty; going back is handled by the title action, which calls onBackPressed.
     */
    @Override
    public void onNavigationClicked() {

    }
}
