/*
 * Spam types numbered 0 to 5. fromValue scans all the constants for a matching code and returns
 * UNKNOWN for any other value.
 */
package com.orange.phone.spam;

public enum SpamTypeEnum {
    SCAM(0),
    TELEMARKETING(1),
    ACCEPTABLE(2),
    UNKNOWN(3),
    NO_DATA(4),
    ERROR(5);

    private int mValue;

    SpamTypeEnum(int value) {
        mValue = value;
    }

    public static SpamTypeEnum fromValue(int value) {
        for (SpamTypeEnum e : SpamTypeEnum.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }

}
