/*
 * Keeps an in-memory badge count and pushes each change through a strategy chosen once at
 * construction. It uses ShortcutBadger when the device supports badges, otherwise a no-op that
 * always succeeds. The stored count changes only when the strategy reports success.
 */
package com.dorbevex.android.internal.badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeCounter implements BadgeAPI {
    private Context context;
    private Integer count;
    private final BadgeStrategy strategy;

    private static final BadgeStrategy defaultStrategy = new NoOpBadgeStrategy();

    public BadgeCounter(Context context) {
        this.context = context;
        this.count = 0;
        if (ShortcutBadger.isBadgeCounterSupported(this.context)) {
            strategy = new ShortcutBadgeStrategy();
        } else {
            strategy = defaultStrategy;
        }
    }

    @Override
    public Integer get() {
        return count;
    }

    @Override
    public BadgeCounter set(Integer val) {
        // Negatives clamp to zero; for example, set(-3) applies 0.
        int value;
        if (val > 0) {
            value = val;
        } else {
            value = 0;
        }
        boolean applied = strategy.apply(context, value);
        if (applied) {
            this.count = value;
        }
        return this;
    }

    @Override
    public BadgeCounter updateBy(Integer val) {
        set(count + val);
        return this;
    }
}
