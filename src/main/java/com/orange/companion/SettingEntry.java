/*
 * Value holder, with no setters, for one row from getSettingEntries: title and summary, empty when
 * the metadata gives none, plus an explicit intent to the activity.
 */
package com.orange.companion;

import android.content.Intent;

public class SettingEntry {

    private String title;
    private String summary;
    private Intent intent;

    SettingEntry(String title2, String summary2, Intent intent2) {
        this.title = title2;
        this.summary = summary2;
        this.intent = intent2;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }
}
