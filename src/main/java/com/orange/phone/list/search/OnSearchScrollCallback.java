/*
 * Callback that SearchScrollListener invokes whenever the search list starts scrolling.
 */
package com.orange.phone.list.search;

public interface OnSearchScrollCallback {
    void onSearchScroll();
}
