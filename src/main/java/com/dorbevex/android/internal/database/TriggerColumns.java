/*
 * Holds the trigger table's column names, starting with the BaseColumns row id and ending with
 * threshold, count and operator.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class TriggerColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            TriggerColumns._ID,
            "trigger_identifier",
            "campaign_identifier",
            "identifier",
            "threshold",
            "count",
            "operator"
    };
}
