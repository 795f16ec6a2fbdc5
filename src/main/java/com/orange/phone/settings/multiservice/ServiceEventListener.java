/*
 * Callbacks for a service being started, updated and stopped.
 */
package com.orange.phone.settings.multiservice;

public interface ServiceEventListener {

    void onServiceStarted();

    void onServiceUpdated();

    void onServiceStopped();
}
