/*
 * Lists the boolean trigger table's column names in one array, beginning with the BaseColumns row
 * id.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class TriggerBooleanColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            TriggerBooleanColumns._ID,
            "trigger_conf_identifier",
            "campaign_identifier",
            "boolean_logic",
    };
}
