package com.orange.phone.database;

/**
 * Columns for blocked countries table
 */
interface BlockedCountryColumns {
    /**
     * Order must match the columns the country table is created with.
     */
    String[] columns = new String[]{
            "id",
            "country_code",
            "is_blocked",
            "last_update_time"
    };
}
