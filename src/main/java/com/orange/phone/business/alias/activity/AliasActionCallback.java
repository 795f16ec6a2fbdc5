package com.orange.phone.business.alias.activity;

/**
 * ActionCallback to perform an action without parameter
 */
public interface AliasActionCallback {
    /**
     * Called with no arguments once the action is to run; the result is ignored.
     */
    void onAction();
}
