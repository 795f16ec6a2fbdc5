/*
 * Maps the server's numeric reason codes to constants and back.
 */
package com.orange.phone.business.alias.model;

/**
 * Reason codes that the alias server puts in the "reason" field of a 400 answer.
 */
public enum ReasonCode {
    UNKNOWN_REASON(0),
    INVALID_PIN_CODE(1),
    TOO_MANY_ATTEMPTS(2),
    NUMBER_ALREADY_RESERVED(3),
    FORBIDDEN_COUNTRY(4),
    BADLY_FORMATTED_NUMBER(5),
    INCONSISTENT_NUMBER(6);

    private final int code;

    ReasonCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A code the app does not know gives UNKNOWN_REASON.
     */
    public static ReasonCode fromCode(int code) {
        // A linear scan of values(). For example, fromCode(2) gives TOO_MANY_ATTEMPTS, while 0 and
        // an unlisted 42 both give UNKNOWN_REASON.
        for (ReasonCode reasonCode : values()) {
            if (reasonCode.code == code) {
                return reasonCode;
            }
        }
        return UNKNOWN_REASON;
    }
}
