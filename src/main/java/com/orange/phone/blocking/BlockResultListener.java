/*
 * Callback receiving whether a number was blocked and the blocking cause.
 */
package com.orange.phone.blocking;

import com.orange.phone.database.BlockedHelper;

public interface BlockResultListener {
    void onBlockResult(boolean blocked, BlockedHelper.BlockedCause cause);
}
