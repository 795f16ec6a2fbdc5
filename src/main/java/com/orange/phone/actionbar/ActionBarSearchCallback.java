package com.orange.phone.actionbar;

/**
 * What the action bar's search box reports to its screen: the typed text, the back button, the
 * opening of the search, its hint, whether the delete mode holds the screen, and the menu button.
 */
public interface ActionBarSearchCallback {
    void onSearchTextChanged(String text);
    void onNavigateBack();
    void setHint(String hint);
    void setEnabled(boolean enabled);
    void clear();
    void showOverflowMenu();
}
