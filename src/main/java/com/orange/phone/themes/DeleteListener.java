/*
 * Callback told whether deleting one or more theme folders succeeded.
 */
package com.orange.phone.themes;

public interface DeleteListener {
    void onResult(boolean success);
}
