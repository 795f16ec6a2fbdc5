/*
 * Passes ShortcutBadger.applyCount's success result back, which decides whether BadgeCounter
 * updates its stored count.
 */
package com.dorbevex.android.internal.badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShortcutBadgeStrategy extends BadgeStrategy {
    @Override
    public boolean apply(Context context, Integer count) {
        return ShortcutBadger.applyCount(context, count);
    }
}
