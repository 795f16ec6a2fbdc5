/*
 * Routes the action bar's delete-mode buttons to the call log adapter: delete calls refresh(),
 * close calls reset(), and select-all toggles the adapter's selection before updating the action
 * bar.
 */
package com.orange.phone.calllog;

import com.orange.phone.actionbar.DeleteModeListener;

import java.util.List;

class CallLogActionListener implements DeleteModeListener {

    final CallLogAdapter owner;

    CallLogActionListener(CallLogAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onDeleteClick() {
        owner.refresh();
    }

    @Override
    public void onCloseClick() {
        owner.reset();
    }

    @Override
    public void onSelectAllClick() {
        // If all rows were previously selected, deselect all of them, else select all.
        List<Integer> selectedIds = owner.getSelectedIds();
        // Only sizes are compared. The row and call id lists are cleared or replaced together so
        // they stay in step.
        if (owner.selectedRowIds.size() == selectedIds.size()) {
            owner.selectedRowIds.clear();
            owner.selectedCallIds.clear();
        } else {
            owner.selectedRowIds = selectedIds;
            owner.selectedCallIds = owner.queryCallLogIds();
        }
        owner.updateActionBar();
    }
}
