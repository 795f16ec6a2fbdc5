package com.orange.phone.calllog;

import a.k.a.a_2;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.g;

public class CallLogLoaderCallbacks implements a_2 {
    private final Context context;

    public CallLogLoaderCallbacks(Context context) {
        // The application context is kept so that loaders created later do not hold the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * Every call builds a new CallLogStateHelper bound to the application context. The other two
     * callbacks do nothing.
     */
    @Override
    public g a(int id, Bundle args) {
        return new CallLogStateHelper(this.context);
    }

    @Override
    public void a(g loader, Object data) {
    }

    @Override
    public void a(g loader) {
    }
}
