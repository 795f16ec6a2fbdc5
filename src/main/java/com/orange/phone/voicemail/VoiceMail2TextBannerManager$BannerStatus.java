/*
 * Banner status values, each paired with a fixed int code for storage. A SparseArray filled once
 * in the static block maps codes back to values.
 */
package com.orange.phone.voicemail;

import android.util.SparseArray;

public enum VoiceMail2TextBannerManager$BannerStatus {
    NOT_SHOWN(0),
    TO_BE_SHOWN(1),
    VIEWED(2),
    NOT_APPLICABLE(3);

    private static SparseArray<VoiceMail2TextBannerManager$BannerStatus> valueMap = new SparseArray();
    private final int mValue;

    static {
        VoiceMail2TextBannerManager$BannerStatus[] statuses = values();
        int length = statuses.length;
        int i = 0;
        while (i < length) {
            VoiceMail2TextBannerManager$BannerStatus status = statuses[i];
            valueMap.put(status.getValue(), status);
            i++;
        }
    }

    private VoiceMail2TextBannerManager$BannerStatus(int value) {
        this.mValue = value;
    }

    public final int getValue() {
        return this.mValue;
    }

    /**
     * Returns the status for a stored code: 2 gives VIEWED. An unknown code such as 7 throws
     * IllegalArgumentException instead of returning null.
     */
    public static VoiceMail2TextBannerManager$BannerStatus fromValue(int key) {
        VoiceMail2TextBannerManager$BannerStatus status = valueMap.get(key);
        if (status != null) {
            return status;
        }
        throw new IllegalArgumentException("No enum const class " + VoiceMail2TextBannerManager$BannerStatus.class.getName() + "." + key);
    }
}
