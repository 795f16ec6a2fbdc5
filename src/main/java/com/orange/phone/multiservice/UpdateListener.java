/*
 * Callback UpdateInfoStore runs when a stored update becomes optional or mandatory.
 */
package com.orange.phone.multiservice;

public interface UpdateListener {
    void onUpdated();
}
