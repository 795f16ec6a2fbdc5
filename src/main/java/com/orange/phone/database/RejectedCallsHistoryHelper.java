/*
 * Only a holder for the nested RejectedType enum; the private constructor keeps it from being
 * instantiated.
 */
package com.orange.phone.database;

/**
 * Types shared by the rejected calls history table and its callers.
 */
public final class RejectedCallsHistoryHelper {

    private RejectedCallsHistoryHelper() {}

/**
 * Describes the reason for which a call was rejected.
 */
public enum RejectedType {
    /**
     * The order of these constants fixes their ordinal values.
     */
    DND,
    SPHERE_DND,
    NOT_IN_AB,
    PRIVATE,
    COUNTRY,
    MALICIOUS_COMMUNITY,
    TELEMARKETING_COMMUNITY,
    MALICIOUS_USER,
    TELEMARKETING_USER,
    /**
     * New constants go after this one so that the ordinals of the others stay the same.
     */
    BLOCKED_LIST,
}
}
