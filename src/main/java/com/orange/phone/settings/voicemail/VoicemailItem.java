/*
 * Value holder for one voicemail source and its two flags; items are compared by name and flags.
 */
package com.orange.phone.settings.voicemail;

import android.provider.VoicemailContract;
import android.text.TextUtils;

/**
 * One voicemail source, named by its package: active while the source is configured, displayed
 * while the user keeps its voicemails in the call log. The uri is what the call log's voicemail
 * uri of the source's messages starts with: the platform voicemail table, where every source
 * writes its messages.
 */
public class VoicemailItem {
    public final String name;
    public final String uri;
    public boolean active;
    public boolean display;

    public VoicemailItem(String name, boolean active, boolean display) {
        this.name = name;
        this.uri = VoicemailContract.Voicemails.CONTENT_URI.toString();
        this.active = active;
        this.display = display;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VoicemailItem)) {
            return false;
        }
        VoicemailItem other = (VoicemailItem) o;
        // The uri is left out of the comparison because every item has the same one. Two items
        // with the same name but different display flags are not equal.
        return TextUtils.equals(name, other.name) && active == other.active && display == other.display;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals. For example, a null name with active true and
        // display false gives (0*31+1)*31+0 = 31.
        return ((name == null ? 0 : name.hashCode()) * 31 + (active ? 1 : 0)) * 31 + (display ? 1 : 0);
    }
}
