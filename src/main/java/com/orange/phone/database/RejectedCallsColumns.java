/*
 * Names the rejected calls table and its four columns; columns lists all four for query
 * projections.
 */
package com.orange.phone.database;

public interface RejectedCallsColumns {

    String TABLE_NAME = "rejected_calls_history_table";

    String _ID = "_id";
    String PHONE_NUMBER = "phone_number";
    String TIMESTAMP = "timestamp";
    String REJECTED_TYPE = "rejected_type";

    String[] columns = new String[] {_ID, PHONE_NUMBER, TIMESTAMP, REJECTED_TYPE};
}
