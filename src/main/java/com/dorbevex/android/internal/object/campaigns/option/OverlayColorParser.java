package com.dorbevex.android.internal.object.campaigns.option;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class OverlayColorParser {
    /**
     * Applies an opacity given in percent (e.g. "58%") to a "#RRGGBB" color.
     * Returns 0 if the values cannot be parsed.
     */
    public static int withOpacity(String opacity, String hexColor) {
        try {
            // "58%" becomes 58. A null or non-numeric opacity throws here and the method returns
            // 0.
            int alpha = Integer.parseInt(opacity.replace("%", ""));
            Map table = opacityHexTable();
            // Percentages outside 0..100 have no entry, so hexAlpha is null. "#null..." then fails
            // to parse and the method returns 0.
            String hexAlpha = (String)table.get(alpha);

            // Drops the leading '#' so the alpha byte can go in front, giving "#AARRGGBB".
            hexColor = hexColor.substring(1);
            return Color.parseColor("#" + hexAlpha + hexColor);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps each whole percent from 0 to 100 to a two-digit uppercase alpha hex. For example, 50
     * gives 255 * 0.5 = 127.5, which rounds to 128, which is "80".
     */
    private static Map opacityHexTable() {
        Map table = new HashMap();
        double op = 1;

        while (op >= 0) {
            // Re-rounding to two decimals on each step keeps the repeated 0.01 subtraction from
            // drifting.
            double rop = Math.round(op * 100);
            rop = rop / 100;

            String hex = Integer.toHexString((int) Math.round(255 * rop)).toUpperCase();
            // Small alphas come out as one digit, so they are padded: 3% gives 7.65, which rounds
            // to 8, which becomes "08".
            if (hex.length() == 1) {
                hex = "0" + hex;
            }

            // Rounding keeps the key on the intended percent.
            int key = (int) Math.round(rop * 100);

            table.put(key, hex);
            op = rop - 0.01;
        }

        return table;
    }
}
