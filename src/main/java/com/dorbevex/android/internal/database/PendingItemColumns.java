/*
 * Lists the pending-item table's columns; its key column is the literal "id", not the BaseColumns
 * constant.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class PendingItemColumns implements BaseColumns {

    public static final String[] columns = {"id",
            "type",
            "data",
            "added_time",
            "state"};

}
