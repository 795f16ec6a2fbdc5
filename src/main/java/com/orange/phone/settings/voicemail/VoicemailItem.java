package com.orange.phone.settings.voicemail;

import android.text.TextUtils;

/**
 * One voicemail source, named by its package: active while the source is configured, displayed
 * while the user keeps its voicemails in the call log. The uri is the text that the call log's
 * voicemail uri of this source carries, which is the source's name.
 */
public class VoicemailItem {
    public final String name;
    public final String uri;
    public boolean active;
    public boolean display;

    public VoicemailItem(String name, boolean active, boolean display) {
        this.name = name;
        this.uri = name;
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
        return TextUtils.equals(name, other.name) && active == other.active && display == other.display;
    }

    @Override
    public int hashCode() {
        return ((name == null ? 0 : name.hashCode()) * 31 + (active ? 1 : 0)) * 31 + (display ? 1 : 0);
    }
}
