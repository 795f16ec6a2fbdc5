/*
 * Pairs a settings item list with a visibility flag and compares such pairs through equals.
 */
package com.orange.phone.voicemail;

import com.orange.phone.settings.voicemail.VoicemailItem;

import java.util.List;

class VoicemailSettingsState {
    List items;
    boolean isVisible;

    /**
     * Equal means the exact same class, the same visibility and the same item count, plus equal
     * first items when the list holds exactly one. Both lists must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class c = o.getClass();
            if (VoicemailSettingsState.class == c) {
                VoicemailSettingsState other = (VoicemailSettingsState) o;
                if (isVisible != other.isVisible) {
                    return false;
                }
                if (items.size() != other.items.size()) {
                    return false;
                }
                if (items.size() == 1) {
                    return ((VoicemailItem) items.get(0)).equals(other.items.get(0));
                }
                return true;
            }
        }
        return false;
    }

    VoicemailSettingsState(VoicemailFragmentManager manager, boolean isVisible, List items) {
        this.isVisible = isVisible;
        this.items = items;
    }
}
