/*
 * Turns a popup menu choice into a click on the layout's button view that has the same id.
 */
package com.orange.incallui;

import android.view.MenuItem;
import android.view.View;

/**
 * Dispatch action of the menu item to the appropriate button
 */
class CallButtonMenuListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    final CallButtonLayout layout;

    CallButtonMenuListener(CallButtonLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();

        View view = layout.getButtonView(id);
        if (view != null) {
            view.performClick();
        }

        // Reports the item as handled even when no view matched the id.
        return true;
    }

}
