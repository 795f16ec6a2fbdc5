/*
 * Holds the app-launch trigger table's column names in one fixed array, with the BaseColumns row
 * id constant as its first entry.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class AppLaunchTriggerColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            AppLaunchTriggerColumns._ID,
            "trigger_conf_identifier",
            "campaign_identifier",
            "boolean_logic",
            "app_launch_count"
    };
}
