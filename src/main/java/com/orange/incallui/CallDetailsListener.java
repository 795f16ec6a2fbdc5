/*
 * Declares a single callback that receives one boolean when a state changes.
 */
package com.orange.incallui;

public interface CallDetailsListener {

    void onStateChanged(boolean position2);

}
