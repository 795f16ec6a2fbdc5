package com.orange.incallui;

import android.database.SQLException;

/**
 * Unchecked, because SQLException extends RuntimeException. It carries only a message.
 */
public class CallerInfoAsyncQuery$QueryPoolException extends SQLException
{
    public CallerInfoAsyncQuery$QueryPoolException(String error)
    {
        super(error);
    }
}
