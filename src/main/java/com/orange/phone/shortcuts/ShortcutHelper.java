package com.orange.phone.shortcuts;

/**
 * Holds the ids of the app's dynamic launcher shortcuts, which DynamicShortcutUpdater builds.
 */
final class ShortcutHelper {

    /**
     * Dynamic shortcuts enumeration
     */
    enum ShortCuts {
        /* The order of shortcuts in the enum is used as their rank */
        DND,
        /**
         * Adding a constant before EMERGENCY changes the rank of every later shortcut, since rank is
         * taken from the ordinal.
         */
        EMERGENCY;
    }
}
