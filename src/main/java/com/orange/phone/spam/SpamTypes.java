/*
 * Maps the spam type names used in status data to SpamTypeEnum, and gives bounds-checked index
 * access to the same name table.
 */
package com.orange.phone.spam;

public class SpamTypes {

    public static final String TYPE_NAMES[] = {
            "SCAM", // = 0;
            "TELEMARKETING", // = 1;
            "ACCEPTABLE", // = 2;
            "NO_RESULT", // = 3;
            "NO_DATA", // = 4;
            "ERROR" // = 5;
    };

    /**
     * Index 3 has no branch, so that name, null and any unknown text all give UNKNOWN. Matching is
     * case-sensitive.
     */
    public static SpamTypeEnum parseSpamType(String type) {
        if (TYPE_NAMES[0].equals(type)) {
            return SpamTypeEnum.SCAM;
        } else if (TYPE_NAMES[1].equals(type)) {
            return SpamTypeEnum.TELEMARKETING;
        } else if (TYPE_NAMES[2].equals(type)) {
            return SpamTypeEnum.ACCEPTABLE;
        } else if (TYPE_NAMES[4].equals(type)) {
            return SpamTypeEnum.NO_DATA;
        } else if (TYPE_NAMES[5].equals(type)) {
            return SpamTypeEnum.ERROR;
        }
        return SpamTypeEnum.UNKNOWN;
    }

    /**
     * Out-of-range indexes such as -1 or 6 return null instead of throwing.
     */
    public static String getTypeName(int typeIndex) {
        return (typeIndex >= 0 && typeIndex < TYPE_NAMES.length) ? TYPE_NAMES[typeIndex] : null;
    }

}
