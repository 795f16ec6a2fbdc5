/*
 * Receives true when a contact image load succeeded, false otherwise.
 */
package com.orange.phone.reversedirectory;

public interface ImageLoadCallback {
    void onImageLoaded(boolean success);
}
