/*
 * Column names of search_history_table, which SearchHistoryDao reads by index 0, 1 and 2.
 */
package com.orange.phone.database;

interface SearchHistoryColumns {

    String[] columns = new String[] {
            "_id", "search_text", "last_time_used"
    };

}
