/*
 * Holds one did-you-know row: the title and summary shown, the Intent started on click, and the
 * analytics event sent just before starting it. The fields are set only in the package-private
 * constructor and are read through getters.
 */
package com.orange.phone.news.didyouknow;

import android.content.Intent;

import com.orange.phone.analytics.Tag;

public class DidYouKnowItem {
    private String title;
    private String summary;
    private Intent intent;
    private Tag.Event event;

    DidYouKnowItem(String title, String summary, Intent intent, Tag.Event event) {
        this.title = title;
        this.summary = summary;
        this.intent = intent;
        this.event = event;
    }

    public Tag.Event getEvent() {
        return event;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
