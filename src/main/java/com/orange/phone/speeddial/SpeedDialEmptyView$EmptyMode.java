package com.orange.phone.speeddial;

/**
 * SIMPLE with no frequents, DRAG when frequents can be dragged in, CREATE_FAVORITE for the picker
 * tutorial.
 */
enum SpeedDialEmptyView$EmptyMode {
    SIMPLE,
    DRAG,
    CREATE_FAVORITE
}
