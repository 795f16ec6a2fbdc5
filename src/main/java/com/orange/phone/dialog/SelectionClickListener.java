/*
 * Click handler bound to one ItemListAdapter: it reads the clicked row's position from the view
 * tag, then either reports it or updates the checked flags.
 */
package com.orange.phone.dialog;

import android.view.View;

import com.orange.phone.q0.IdRes;

/** Clicking on the list with behavior configurable by constructor arguments. */
class SelectionClickListener implements View.OnClickListener {
    final ItemListAdapter adapter;

    SelectionClickListener(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // In secondary mode the position goes to the adapter's listener and no checked flag
        // changes.
        if (adapter.useSecondaryItems) {
            adapter.listener.onIndexPicked((Integer) v.getTag(IdRes.itemPosition));
        } else {
            // Checkable mode acts like radio buttons: only the clicked row stays checked. Example:
            // three rows and a click at position 1 give false, true, false; otherwise the clicked
            // row's flag is flipped.
            if (adapter.checkable) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    ((CheckableItem) (adapter.items.get(i))).checked = i == ((Integer) v.getTag(IdRes.itemPosition));
                }
            } else {
                ((CheckableItem) (adapter.items.get((Integer) v.getTag(IdRes.itemPosition)))).checked ^= true;
            }
            // Needed so the list redraws with the new checked flags.
            adapter.notifyDataSetChanged();
        }
    }
}
