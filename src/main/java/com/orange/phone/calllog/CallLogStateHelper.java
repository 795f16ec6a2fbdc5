package com.orange.phone.calllog;

import android.content.Context;

import androidx.loader.content.g;

/**
 * Only passes the context to its superclass constructor.
 */
class CallLogStateHelper extends g {
    CallLogStateHelper(Context context) {
        super(context);
    }
}
