/*
 * Lists the comparisons EventConf applies between a count and a threshold, each parsed
 * case-insensitively from its symbol.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

public enum Operator {
    LESSER_THAN("<="),
    GREATER_THAN(">="),
    STRICT_LESSER_THAN("<"),
    STRICT_GREATER_THAN(">"),
    EQUAL("=");

    private final String representation;

    Operator(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return this.representation;
    }

    public static Operator fromString(String representation) {
        for (Operator operator : Operator.values()) {
            if (operator.getRepresentation().equalsIgnoreCase(representation))
                return operator;
        }

        // Any unmatched text, null or empty included, yields GREATER_THAN, which accepts equality.
        return Operator.GREATER_THAN;	// Default value
    }
}
