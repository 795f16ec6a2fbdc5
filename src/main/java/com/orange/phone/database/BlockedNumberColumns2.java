/*
 * Projection of the five blocked_table columns that BlockedHelper reads, including the cause
 * column.
 */
package com.orange.phone.database;

/**
 * Columns for blocked numbers table
 */
interface BlockedNumberColumns2 {
    String[] columns = new String[]{
            "id",
            "phone_number",
            "is_blocked",
            "last_update_time",
            "blocked_cause",
    };
}
