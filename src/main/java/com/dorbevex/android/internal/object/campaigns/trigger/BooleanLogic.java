/*
 * Names the two ways of combining boolean results, each parsed case-insensitively from its text
 * form and paired with the value a fold should start from.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

public enum BooleanLogic {
    AND("and", true),
    OR("or", false);

    private final String representation;
    /**
     * Start value that leaves evaluate unchanged: true for AND, false for OR, which is also what a
     * fold over no items returns.
     */
    private final boolean neutral;

    BooleanLogic(String representation, boolean neutral) {
        this.representation = representation;
        this.neutral = neutral;
    }

    public boolean isNeutral() {
        return neutral;
    }

    public String getRepresentation() {
        return this.representation;
    }

    public boolean evaluate(boolean left, boolean right) {
        switch(this) {
            case AND:
                return left && right;
            default:
                return left || right;
        }
    }

    /**
     * Returns null when no form matches, null input included; Trigger.matches then falls back to
     * OR.
     */
    public static BooleanLogic fromString(String representation) {
        for (BooleanLogic logic : BooleanLogic.values()) {
            if (logic.getRepresentation().equalsIgnoreCase(representation))
                return logic;
        }

        return null;
    }
}
