package com.orange.phone.calllog;

import android.content.AsyncQueryHandler;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;

class CallLogWorkerHandler extends AsyncQueryHandler.WorkerHandler {

    /**
     * WorkerHandler is an inner class of AsyncQueryHandler, hence the qualified super call.
     */
    CallLogWorkerHandler(CallLogQueryHandler queryThread, Looper looper) {
        queryThread.super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // These query failures are swallowed so the worker thread survives, but no reply is sent
        // for the failed message.
        try {
            super.handleMessage(msg);

        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            // Failed queries are ignored
        }

    }
}
