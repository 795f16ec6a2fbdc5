/*
 * A location source that the caller starts and stops around its use.
 */
package com.orange.phone.location;

public interface LocationTracker {
    void start();
    void stop();
}
