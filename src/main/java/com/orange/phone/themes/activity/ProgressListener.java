/*
 * Callback with two overloads that report progress as an int or a float.
 */
package com.orange.phone.themes.activity;

public interface ProgressListener {
    void onProgress(int progress);
    void onProgress(float progress);
}
