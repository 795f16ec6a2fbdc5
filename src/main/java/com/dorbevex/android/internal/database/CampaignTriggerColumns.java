/*
 * Lists the campaign trigger table's four column names in one array, starting with the row id
 * inherited from BaseColumns.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class CampaignTriggerColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            CampaignTriggerColumns._ID,
            "campaign_identifier",
            "every_time",
            "boolean_logic"
    };
}
