package com.orange.phone.suggestedcalls;

/**
 * Callback receiving a loaded count.
 */
public interface CountListener {
    /**
     * Receives the loaded count.
     */
    void onCountLoaded(int count);
}
