/*
 * Always reports success, so BadgeCounter still tracks counts when badges are unsupported.
 */
package com.dorbevex.android.internal.badge;

import android.content.Context;

final class NoOpBadgeStrategy extends BadgeStrategy {
    @Override
    public boolean apply(Context context, Integer count) {
        return true;
    }
}
