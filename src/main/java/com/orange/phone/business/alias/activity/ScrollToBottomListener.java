package com.orange.phone.business.alias.activity;

/**
 * Interface used to handle correctly the scroll of the screen depending on user interactions.
 */
public interface ScrollToBottomListener {
    /**
     * Requests that the screen be moved down so the lower content is visible.
     */
    void scrollToBottom();
    void onScrollReset();
}
