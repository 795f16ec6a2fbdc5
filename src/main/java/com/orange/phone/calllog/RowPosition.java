/*
 * Holds the result of mapping one adapter position to cursor rows.
 */
package com.orange.phone.calllog;

class RowPosition {
    int type;
    boolean flagged;
    int cursorPosition;
    int span;
    int groupIndex;
    int cachedPosition = -1;
}
