/*
 * One callback whose flag is true while the list moves and false once it stops.
 */
package com.orange.phone.list.contacts;

/**
 * Told when the user starts or stops moving the contacts list (finger or fast scroller).
 */
public interface ContactsScrollListener {

    void onScrollingChanged(boolean scrolling);
}
