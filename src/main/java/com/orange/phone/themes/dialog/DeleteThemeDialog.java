/*
 * Asks the user to confirm deleting a theme. showDeleteDialog stores the theme as a serializable
 * argument, and onCreateDialog reads it back and builds a message naming it. The positive button
 * is wired to a DeleteThemeClickListener that forwards the theme to the host's deleteTheme. The
 * negative button has no listener, so declining reports nothing to the host. onAttach requires the
 * host to implement DeleteThemeListener, which the click listener's cast relies on.
 */
package com.orange.phone.themes.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.themes.activity.Theme;

public class DeleteThemeDialog extends DialogFragment {

    public static void showDeleteDialog(FragmentManager fm, Theme theme) {
        DialogFragment fragment = new DeleteThemeDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("theme_key", theme);
        fragment.setArguments(arguments);
        fragment.show(fm, "applyThemeDialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DeleteThemeListener)) {
            throw new ClassCastException(context.toString() + " must implement DeleteThemeListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle arguments = getArguments();
        Theme theme = (Theme) arguments.getSerializable("theme_key");
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setMessage(getString(R.string.themes_deletionConfirmation_label, theme.getName()));
        builder.setPositiveButton(R.string.contactCard_delete_menuOptions,
                new DeleteThemeClickListener(this,theme));
        builder.setNegativeButton(R.string.premiumNumbers_cancel_btn_popup, null);
        return builder.create();
    }
}
