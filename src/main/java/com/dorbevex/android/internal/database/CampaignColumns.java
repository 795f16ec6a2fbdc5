/*
 * Collects the campaign table's column names in one array, led by the BaseColumns row id and
 * followed by identity, schedule, content and display-state flag columns.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class CampaignColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            CampaignColumns._ID,
            "identifier",
            "has_trigger",
            "name",
            "start_date",
            "end_date",
            "type",
            "content",
            "viewed",
            "triggered",
            "canceled",
            "in_app_delay"
    };
}
