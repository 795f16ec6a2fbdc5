/*
 * Base for badge appliers; the boolean result decides whether BadgeCounter keeps the new count.
 */
package com.dorbevex.android.internal.badge;

import android.content.Context;

abstract class BadgeStrategy {
    public abstract boolean apply(Context context, Integer count);
}
