/*
 * Callback that receives a reverse-directory result from ReverseDirectoryTask, possibly null.
 */
package com.orange.phone.multiservice;

import com.orange.phone.reversedirectory.ReverseDirectoryInfo;

public interface ReverseDirectoryListener {
    void onReverseDirectoryInfo(ReverseDirectoryInfo reverseDirectoryInfo);
}
