package com.orange.incallui;

import android.database.SQLException;

/**
 * Holder of the caller-info query errors.
 */
public final class CallerInfoAsyncQuery {

    private CallerInfoAsyncQuery() {
    }

    /**
     * Unchecked, because SQLException extends RuntimeException. It carries only a message.
     */
    public static class QueryPoolException extends SQLException
    {
        public QueryPoolException(String error)
        {
            super(error);
        }
    }
}
