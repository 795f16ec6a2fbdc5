package com.orange.phone.actionbar;

import android.app.Activity;
import android.view.View;

/**
 * Contract for the action bar that switches between search and remove modes; initialize must run
 * before the other calls.
 */
public interface ActionBarHost {
    void setEventListener(DeleteModeListener deleteModeListener);
    void setVisible(boolean actionBarVisible);
    void initialize(final Activity activity, boolean numbersRemovableDefault);
    void close();
    void refresh();
    ActionBarSearchModeLayout getSearchModeLayout();
    void hideKeyboard();
    ActionBarController.Mode getMode();
    /**
     * Takes the current delete toggle, the default removability and the live query together so the
     * bar can settle its mode in one call.
     */
    void updateState(boolean deleteModeUserEnabled, boolean numbersRemovableDefault, String searchQueryStr);
    void dismiss();
    void setQuery(String s);
    void showPlaceholder();
    View getActionBarView();
    void onDestroy();
    void reset();
    void setTitle(int call_history_fragment_actionbar_contact_list_title);
    void clearSelection();
    ActionBarRemoveModeLayout getRemoveModeLayout();
    void showNormalMode();
    void showSearchMode();
    /** Ends the drag-to-remove mode of the speed dial. */
    void exitRemoveMode();
    /** Shows a tutorial bubble under the menu button; dismissable lets a tap close it. */
    void showBubble(boolean fromMenu, boolean dismissable, String text);
    void setMenuBadgeVisible(boolean visible);
    /** The view that the overflow menu opens from. */
    View getMenuAnchor();
    /** Reads the current sphere and its counts again. */
    void refreshActionBar();
    /** Unregisters what initialize registered; same as onDestroy. */
    void release();
}
