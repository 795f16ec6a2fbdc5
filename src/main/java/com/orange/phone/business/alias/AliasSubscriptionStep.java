/*
 * Subscription steps, each tied to a stored int, with a static table that maps an int back to its
 * step.
 */
package com.orange.phone.business.alias;

import android.util.SparseArray;

public enum AliasSubscriptionStep {
    UNDEFINED(0),
    USER_NUMBER(1),
    AUTH_USER_NUMBER(2),
    USER_AUTHENTICATED(3),
    AUTH_ALIAS(4),
    ACTIVATE_REQUEST(6),
    DELETED_BY_USER(7),
    DELETED_BY_NETWORK(8);

    /**
     * Filled once in the static block from values(); no step has value 5, so fromValue(5) throws.
     */
    private static SparseArray<AliasSubscriptionStep> stepsByValue = new SparseArray<>();
    private final int mValue;

    static {
        for (AliasSubscriptionStep aliasSubscriptionStep : values()) {
            stepsByValue.put(aliasSubscriptionStep.getValue(), aliasSubscriptionStep);
        }
    }

    AliasSubscriptionStep(int i) {
        this.mValue = i;
    }

    public final int getValue() {
        return this.mValue;
    }

    /**
     * Throws IllegalArgumentException for any int without a step instead of returning null.
     */
    public static AliasSubscriptionStep fromValue(int i) {
        AliasSubscriptionStep aliasSubscriptionStep = stepsByValue.get(i);
        if (aliasSubscriptionStep != null) {
            return aliasSubscriptionStep;
        }
        throw new IllegalArgumentException("No enum const class " + AliasSubscriptionStep.class.getName() + "." + i);
    }
}
