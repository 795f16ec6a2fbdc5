/*
 * Lists the customer attribute table's column names; unlike the sibling column classes, this array
 * holds no BaseColumns row id entry.
 */
package com.dorbevex.android.internal.database;

import android.provider.BaseColumns;

abstract class CustomerAttributeColumns implements BaseColumns {

    public static final String[] columns = new String[]{"customer_id", "customer_id_type", "attribute_key", "attribute_value", "attribute_type", "action_type",
            "attribute_added_time"
    };
}
