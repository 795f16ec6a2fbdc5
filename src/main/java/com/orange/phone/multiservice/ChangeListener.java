/*
 * Callback NumberInfoManager runs after its set and review-removal calls change a cache.
 */
package com.orange.phone.multiservice;

public interface ChangeListener {
    void onChanged();
}
