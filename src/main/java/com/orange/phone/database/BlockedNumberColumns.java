/*
 * Column names for a blocked number table, kept in one array, so any index into it depends on this
 * order.
 */
package com.orange.phone.database;

public interface BlockedNumberColumns {

    String[] columns = { "_id", "phone_number", "start_date", "end_date", "weight", "why", "type", "contact_lookup_key", "hidden", "phone_account_name", "phone_account_id"};
}
