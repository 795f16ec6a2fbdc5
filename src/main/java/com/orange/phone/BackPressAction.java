/*
 * Callback the toolbar back button runs in place of finishing the activity.
 */
package com.orange.phone;

public interface BackPressAction{
    void execute();
}
