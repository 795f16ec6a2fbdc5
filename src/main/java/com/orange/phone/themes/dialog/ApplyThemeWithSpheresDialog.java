/*
 * A variant of the theme confirmation dialog that also carries a list of sphere ids and reports
 * through ApplyThemeWithSpheresListener. It reuses the parent's message and button wiring; because
 * the parent's buttons call the overridable click methods, both choices reach the spheres listener
 * with the theme and the ids. onCreateDialog loads the ids and then lets the parent load the theme
 * and build the dialog, so both fields are set before any callback.
 */
package com.orange.phone.themes.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.orange.phone.themes.activity.Theme;

import java.util.ArrayList;

public class ApplyThemeWithSpheresDialog extends ApplyThemeDialog {

    /**
     * Argument key for the sphere ids, stored alongside the parent's "theme_key" entry.
     */
    private static String spheresIdsKey = "SPHERES_IDS";

    /**
     * Sphere ids from the arguments. Null until onCreateDialog runs, then passed unchanged to
     * every listener call.
     */
    private ArrayList spheres;

    public static void showApplyWithSpheresDialog(FragmentManager fm,
                                                  Theme theme,
                                                  ArrayList sphereIds) {
        DialogFragment fragment = new ApplyThemeWithSpheresDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("theme_key", theme);
        arguments.putSerializable(spheresIdsKey, sphereIds);
        fragment.setArguments(arguments);
        fragment.show(fm, "applyThemeDialog");
    }

    @Override
    protected void onLaterClicked() {
        ((ApplyThemeWithSpheresListener) getActivity()).postponeThemeWithSpheres(theme, spheres);
    }

    @Override
    public void onAttach(Context context) {
        // The parent's check also runs, so the host must implement ApplyThemeListener as well as
        // the spheres listener, or attaching throws.
        super.onAttach(context);

        if (!(context instanceof ApplyThemeWithSpheresListener)) {
            throw new ClassCastException(context.toString() + " must implement ApplyThemeWithSeveralSpheresListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The parent's onCancel is not called: it would postpone through the other listener too.
        ((ApplyThemeWithSpheresListener) getActivity()).postponeThemeWithSpheres(theme, spheres);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Read before delegating; the parent then reads the theme and creates the dialog whose
        // buttons call this class's overrides.
        spheres = (ArrayList) arguments.getSerializable(spheresIdsKey);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void onApplyClicked() {
        ((ApplyThemeWithSpheresListener) getActivity()).applyThemeWithSpheres(theme, spheres);
    }
}
