/*
 * Declares a Loader subclass whose constructor only passes its context to Loader.
 */
package com.orange.phone.calllog;

import android.content.Context;

import androidx.loader.content.Loader;

class CallLogStateHelper extends Loader {
    CallLogStateHelper(Context context) {
        super(context);
    }
}
