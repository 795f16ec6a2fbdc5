package com.orange.phone.speeddial;

/**
 * Row kinds of the speed dial list; the adapter uses the ordinal as the view type, so reordering
 * changes view type numbers.
 */
public enum SpeedDialAdapter$SpeedDialType {
    FrequentsHeader, Frequents, FavoritesHeader, Favorites, Empty, Unknown;
}
