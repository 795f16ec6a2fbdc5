/*
 * No-argument callback that ReverseDirectoryService calls after each of its state changes.
 */
package com.orange.phone.settings.multiservice;

public interface ServiceChangeListener {
    void onConfigChanged();
}
