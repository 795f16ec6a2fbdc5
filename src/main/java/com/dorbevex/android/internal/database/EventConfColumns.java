/*
 * Gathers the event configuration table's column names in one array, led by the BaseColumns row
 * id; the trailing comma adds no extra entry.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class EventConfColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            EventConfColumns._ID,
            "event_conf_identifier",
            "campaign_identifier",
            "name",
            "is_unless_event",
            "type",
            "detail_string",
            "detail_hash",
            "unless_event_triggered",
    };
}
