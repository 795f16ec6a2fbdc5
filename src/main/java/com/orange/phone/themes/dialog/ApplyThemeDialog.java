/*
 * Confirms with the user whether to apply a theme now, and reports the answer to the host activity
 * through ApplyThemeListener. showApplyDialog puts the theme in as a serializable argument.
 * onCreateDialog reads it into the theme field and builds the message and buttons. The buttons and
 * cancellation then call back applyTheme or postponeTheme. onAttach refuses hosts that lack the
 * listener, and the casts in the callbacks depend on that check; subclasses override the two click
 * methods to report elsewhere.
 */
package com.orange.phone.themes.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.themes.activity.Theme;

public class ApplyThemeDialog extends DialogFragment {

    /**
     * Package-visible so the spheres subclass can pass it on. It stays null until onCreateDialog
     * runs, so that must happen before any button or cancel callback.
     */
    Theme theme;

    /**
     * The theme travels in the arguments bundle, which the framework keeps when it re-creates the
     * fragment through its no-argument constructor.
     */
    public static void showApplyDialog(FragmentManager fm, Theme theme) {
        DialogFragment fragment = new ApplyThemeDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("theme_key", theme);
        fragment.setArguments(arguments);
        fragment.show(fm, "applyThemeDialog");
    }

    protected void onLaterClicked() {
        ((ApplyThemeListener) getActivity()).postponeTheme(theme);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ApplyThemeListener)) {
            throw new ClassCastException(context.toString() + " must implement ApplyThemeListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, by back press or by touching outside, counts as postponing rather
        // than declining.
        super.onCancel(dialog);
        ((ApplyThemeListener) getActivity()).postponeTheme(theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle arguments = getArguments();
        // Read on every create, so a dialog rebuilt after re-creation gets its theme back from the
        // arguments.
        theme = (Theme) arguments.getSerializable("theme_key");
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessage(getString(R.string.themes_confirmationPopup_label, theme.getName()));
        // The method references dispatch to overridable methods, so a subclass's onLaterClicked
        // and onApplyClicked are what these buttons run.
        builder.setNegativeButton(R.string.slideshow_later_btn, this::onLaterClicked);
        builder.setPositiveButton(R.string.themes_confirmationPopup_apply, this::onApplyClicked);
        return builder.create();
    }

    protected void onApplyClicked() {
        ((ApplyThemeListener) getActivity()).applyTheme(theme);
    }
}
