package com.orange.phone.speeddial;

/**
 * Kinds of speed dial item.
 */
public enum SpeedDialItemViewHolder$ItemType {
    Frequent, Favorite
}
