/*
 * A callback that takes no arguments, returns nothing, and runs through invoke().
 */
package com.orange.phone.settings;

public interface ActionCallback {
    void invoke();
}
