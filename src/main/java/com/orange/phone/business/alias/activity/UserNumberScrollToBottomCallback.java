/*
 * Scroll callback for the user number entry screen that smoothly scrolls its ScrollView to the
 * view's bottom coordinate; a reset needs no action.
 */
package com.orange.phone.business.alias.activity;

import android.widget.ScrollView;

class UserNumberScrollToBottomCallback implements ScrollToBottomListener {

    final ScrollView scrollView;

    UserNumberScrollToBottomCallback(AliasEnterUserNumberActivity activity, ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onScrollReset() {
    }

    @Override
    public void scrollToBottom() {
        scrollView.smoothScrollTo(0, scrollView.getBottom());
    }
}
