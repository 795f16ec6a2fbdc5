/*
 * Enumerates the operations an attribute row can carry, each paired with a wire string. fromString
 * maps text back to a constant ignoring case and defaults to NONE.
 */
package com.dorbevex.android.internal.attribute;

public enum Action {

    SET_ADD("ADD"),
    SET_REMOVE("REMOVE"),
    SET_EMPTY("DEL"),
    NONE("none");

    final String action;

    Action(final String action) {
        this.action = action;
    }

    /**
     * Null, blank or unmatched text yields NONE, never null; for example "del" matches SET_EMPTY.
     */
    static Action fromString(final String action) {
        if (action == null || action.trim().length() == 0) {
            return NONE;
        }
        for (final Action actionString : Action.values()) {
            if (action.equalsIgnoreCase(actionString.action)) {
                return actionString;
            }
        }
        return NONE;
    }

    public String getValue() {
        return action;
    }
}
