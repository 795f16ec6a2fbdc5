/*
 * Declares two package-private callbacks: one taking a String, one taking nothing.
 */
package com.orange.watchcommunication;

interface WatchComListener {

    void onMessage(String message);

    void onReady();
}
