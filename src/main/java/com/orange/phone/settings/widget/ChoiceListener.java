package com.orange.phone.settings.widget;

import android.content.Context;

/**
 * Interface for handling user choice in a dialog or selection view.
 */
public interface ChoiceListener {
    /**
     * Called when a choice is selected by the user.
     *
     * @param context      The Context in which the choice was made.
     * @param whichChoice  The index of the selected choice.
     * @param initialChoice The index of the choice selected before this one.
     */
    void onChoiceSelected(Context context, int whichChoice, int initialChoice);
}
