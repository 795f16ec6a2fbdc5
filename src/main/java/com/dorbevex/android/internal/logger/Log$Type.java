package com.dorbevex.android.internal.logger;

/**
 * Ordinals are stored and sent, so keep this order. An unknown ordinal maps to null.
 */
public enum Log$Type {
    SYSTEM, ERROR, CUSTOM, AUTOMATIC;

    public static Log$Type fromOrdinal(int ordinal) {
        for (Log$Type logType : Log$Type.values()) {
            if (logType.ordinal() == ordinal) {
                return logType;
            }
        }
        return null;
    }
}
