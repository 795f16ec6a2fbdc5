/*
 * Holds the trigger area table's column names, from the BaseColumns row id through the latitude,
 * longitude and radius of an area.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class TriggerAreaColumns implements BaseColumns {

    public static final String[] columns = new String[]{
            TriggerAreaColumns._ID,
            "trigger_conf_identifier",
            "campaign_identifier",
            "area_id",
            "latitude",
            "longitude",
            "radius"
    };
}
