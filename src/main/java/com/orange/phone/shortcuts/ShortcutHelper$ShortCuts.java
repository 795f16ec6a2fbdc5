package com.orange.phone.shortcuts;

/**
 * Dynamic shortcuts enumeration
 */
enum ShortcutHelper$ShortCuts {
    /* The order of shortcuts in the enum is used as their rank */
    DND,
    /**
     * Adding a constant before EMERGENCY changes the rank of every later shortcut, since rank is
     * taken from the ordinal.
     */
    EMERGENCY;
}
