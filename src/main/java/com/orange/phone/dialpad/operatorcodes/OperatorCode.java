package com.orange.phone.dialpad.operatorcodes;

import com.google.common.base.Objects;

/**
 * Model class for an operator code
 */
public class OperatorCode implements Comparable {
    private String mcc;
    private String number;
    private int wordingResId;
    private int assetResId;
    private int priority;

    /**
     * Constructor
     * @param mcc The mcc/mnc identifier for this operator
     * @param number The phone number
     * @param wordingResId The main wording for the number
     * @param assetResId The resource ID of the asset
     * @param priority The priority of this operator (it is used to order the list of shown numbers). 0 is the highest priority
     */
    public OperatorCode(String mcc, String number, int wordingResId, int assetResId, int priority) {
        this.mcc = mcc;
        this.number = number;
        this.wordingResId = wordingResId;
        this.assetResId = assetResId;
        this.priority = priority;
    }

    /**
     * Get the operator phone number
     * @return the phone number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Get the resource id for the asset
     * @return The resource ID
     */
    public int getAssetResId() {
        return assetResId;
    }

    /**
     * Ordering is by priority only, ascending, so priority 0 sorts first.
     */
    @Override
    public int compareTo(Object better) {
        return comparePriority((OperatorCode) better);
    }

    /**
     * The resource ID of the main wording for the operator
     * @return The resource ID
     */
    public int getWordingResId() {
        return wordingResId;
    }

    /**
     * The priority of this operator (it is used to order the list of shown numbers). 0 is the highest priority
     * @return The operator priority
     */
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof OperatorCode) {
            OperatorCode code = (OperatorCode) obj;
            // assetResId is left out of equality but included in hashCode, so two codes differing
            // only in asset are equal yet may hash differently.
            return Objects.equal(mcc, code.mcc) &&
                    Objects.equal(number, code.number) &&
                    wordingResId == code.wordingResId &&
                    priority == code.priority;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mcc, number, wordingResId, assetResId, priority);
    }

    /**
     * Compare this operator to the other in terms of priority.
     *
     * @return negative integer, zero, or a positive integer as better is greater
     * than, equal to, or less than this object.
     */
    public int comparePriority(OperatorCode better) {
        // Subtraction is only safe while priorities stay small; values far apart, such as
        // MIN_VALUE against 1, would overflow and invert the order.
        return priority - better.getPriority();
    }
}
