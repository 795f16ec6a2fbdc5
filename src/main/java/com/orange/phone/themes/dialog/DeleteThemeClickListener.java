/*
 * Confirm callback for the delete dialog: on confirmation it casts the fragment's current
 * activity, which DeleteThemeDialog.onAttach has checked, and asks it to delete the stored theme.
 */
package com.orange.phone.themes.dialog;

import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.themes.activity.Theme;

class DeleteThemeClickListener implements ConfirmListener {

    final DeleteThemeDialog fragment;
    final Theme theme;

    DeleteThemeClickListener(DeleteThemeDialog fragment, Theme theme) {
        this.fragment = fragment;
        this.theme = theme;
    }
    @Override
    public void onConfirm() {
        ((DeleteThemeListener) fragment.getActivity()).deleteTheme(theme);
    }
}
