package com.orange.phone.multiservice;

/**
 * Interface definition for a callback that will be called when an action is finished
 */
public interface Callback {

    /**
     * Method called when finished
     */
    void onFinished();
}
