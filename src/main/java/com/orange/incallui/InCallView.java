/*
 * Declares what a call screen offers its presenter: a context, a full UI refresh, dismissal, and
 * setters for mute, speaker and each button's enabled, checked and shown state.
 */
package com.orange.incallui;

import android.content.Context;

public interface InCallView extends Marker {

    void updateUi();

    Context getContext();

    void dismiss();

    void setMuteEnabled(boolean b);

    void setEnabled(boolean b);

    void setButtonEnabled(int mergeButtonId, boolean canMerge);

    void setButtonState(int show_hold_button);

    void setSpeakerOn(boolean speakerOn);

    void setMuted(boolean muted);

    void setButtonChecked(int id, boolean b);

    void setButtonViewEnabled(int id, boolean enabled);
}
