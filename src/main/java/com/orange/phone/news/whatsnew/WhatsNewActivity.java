/*
 * Shows the What's New screen: a fixed highlight card at the top, then, for each version in the
 * raw whats_new resource, a title followed by one bullet row per feature. Versions come from
 * WhatsNewLoader in resource order. The first version gets the latest-version title and an extra
 * older-versions header after its bullets. Every later version gets a generic title with its
 * version name and formatted date.
 */
package com.orange.phone.news.whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.TimeFormatUtil;

import java.util.List;

public class WhatsNewActivity extends ODActivity {

    /**
     * Inflates one feature row with attachToRoot false, so the container only supplies layout
     * params. It prefixes a bullet to the resolved string and appends the row below those already
     * added.
     */
    private void addFeatureItem(LayoutInflater inflater, LinearLayout contentContainer, Integer itemText) {
        TextView item = (TextView)inflater.inflate(R.layout.whats_new_item, contentContainer, false);
        item.setText("\u2022 " + getString(itemText));

        contentContainer.addView(item);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.WHATS_NEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_activity);

        showTitleRes(R.string.mainNav_whatIsNew_menuOptions);

        ImageView icon = findViewById(R.id.whats_new_great_news_icon);
        TextView title = findViewById(R.id.whats_new_great_news_title);
        TextView description = findViewById(R.id.whats_new_great_news_description);

        icon.setImageResource(R.drawable.ic_whatsnew);
        title.setText(R.string.whatsnew_great_news_zoom_favorites_title);
        description.setText(R.string.whatsnew_great_news_zoom_favorites_description);


        LinearLayout contentContainer = findViewById(R.id.whats_new_content_container);

        // After the first successful parse the loader returns its cached list, so the resource is
        // not reread. If parsing fails the list is empty and only the highlight card shows.
        List<WhatsNewVersion> versions = WhatsNewLoader.load(this, R.raw.whats_new);

        LayoutInflater inflater = LayoutInflater.from(this);

        boolean isLatest = true;
        for (WhatsNewVersion version : versions) {
            // The title is added before its features so it sits above them. Its text is set only
            // after the feature loop, once the latest-or-not case is applied.
            TextView versionTitle = (TextView)inflater.inflate(R.layout.whats_new_version_title, contentContainer, false);

            contentContainer.addView(versionTitle);

            for (WhatsNewFeature feature : (List<WhatsNewFeature>) version.getFeatures()) {
                // Only ALL and PRIMEZONE features become rows; features with any other scope are
                // skipped.
                switch (feature.getScope()) {
                    case ALL:
                        addFeatureItem(inflater, contentContainer, feature.getStringRes());
                        break;

                    case PRIMEZONE:
                        addFeatureItem(inflater, contentContainer, feature.getStringRes());
                        break;
                }
            }

            // We have a specific title for the latest version.
            if (isLatest) {
                // Added after the latest version's features, this header separates them from every
                // older version that follows.
                TextView older = (TextView)inflater.inflate(R.layout.whats_new_older_version_title, contentContainer, false);
                contentContainer.addView(older);
                versionTitle.setText(getString(R.string.whatsnew_latest_version_title, version.getVersionName()));
                isLatest = false;
            } else {
                versionTitle.setText(getString(R.string.whatsnew_generic_title,
                                               version.getVersionName(),
                                               TimeFormatUtil.formatFullDate(this, version.getDate())));
            }
        }
    }
}
