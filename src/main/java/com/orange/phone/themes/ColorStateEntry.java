/*
 * Describes one selector color as a color, an alpha factor and a list of state attribute ids, and
 * turns a list of these into a ColorStateList. The i-th state set and the i-th color both come
 * from the i-th entry, so list order is the order in which states are matched.
 */
package com.orange.phone.themes;

import android.content.res.ColorStateList;

import java.util.ArrayList;
import java.util.List;

class ColorStateEntry {
    int stateColor;
    float alpha = 1.0f;
    List<Integer> states = new ArrayList();

    ColorStateEntry() {
    }

    static ColorStateList toColorStateList(List<ColorStateEntry> entries) {
        return new ColorStateList(buildStates(entries), buildColors(entries));
    }

    private static int[] buildColors(List<ColorStateEntry> entries) {
        int size = entries.size();
        int[] colors = new int[size];
        // Example: alpha 0.5 gives (int) 127.5 = 127, so the mask is 127 << 24 | 0xFFFFFF, and an
        // opaque color's alpha byte becomes 127.
        for (int i = 0; i < size; i++) {
            // Masks the color's alpha channel with the entry's alpha, keeping the RGB bits.
            colors[i] = entries.get(i).stateColor & ((((int) (entries.get(i).alpha * 255.0f)) * 16777216) + 16777215);
        }
        return colors;
    }

    private static int[][] buildStates(List<ColorStateEntry> entries) {
        int size = entries.size();
        int[][] states = new int[size][];
        for (int i = 0; i < size; i++) {
            int[] state = new int[entries.get(i).states.size()];
            for (int j = 0; j < state.length; j++) {
                state[j] = entries.get(i).states.get(j).intValue();
            }
            states[i] = state;
        }
        return states;
    }
}
