/*
 * Decides from the reverse-directory and premium-number results whether a number can be shown as
 * identified.
 */
package com.orange.phone.util;

import android.text.TextUtils;

import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;

/**
 * Checks on the information the number services gave for a number.
 */
public final class NumberInfoUtils {

    private NumberInfoUtils() {
    }

    /**
     * A number is identified when the reverse directory names it, or when its premium
     * information names the editor behind it.
     */
    public static boolean isIdentifiedNumber(ReverseDirectoryInfo reverseDirectoryInfo, PremiumNumberInfo premiumInfo) {
        // Either source is enough. Null results and empty strings both count as missing, so a
        // reverse result with an empty name still gives true when the premium info names an
        // editor.
        return (reverseDirectoryInfo != null && !TextUtils.isEmpty(reverseDirectoryInfo.getName()))
                || (premiumInfo != null && !TextUtils.isEmpty(premiumInfo.editor));
    }
}
