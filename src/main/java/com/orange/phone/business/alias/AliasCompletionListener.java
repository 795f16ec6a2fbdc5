/*
 * Callback with one no-argument method, called when some work finishes.
 */
package com.orange.phone.business.alias;

public interface AliasCompletionListener {
    void onComplete();
}
