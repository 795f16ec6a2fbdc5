/*
 * Groups raw-typed drawable and color maps, a sparse color-id table and two lists, with no logic.
 */
package com.orange.phone.themes;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ThemeResourceCache {
    HashMap drawableMap;

    HashMap colorMap;
    SparseIntArray colorIds = new SparseIntArray();

    List firstList = new ArrayList();
    List secondList = new ArrayList();
}
