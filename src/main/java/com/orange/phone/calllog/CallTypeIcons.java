/*
 * Loads the call-status drawables from the given context's resources so a call log entry can pick
 * among them. Each icon sits in a final field set once in the constructor, and noneType is always
 * zero.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.orange.labs.dialler.R;

/**
 * Helper class to fill in the icons on a call log entry.
 */
class CallTypeIcons {
    public final int noneType;

    public final Drawable inCallIcon;
    public final Drawable outCallIcon;
    public final Drawable missedCallIcon;
    public final Drawable blockedCallIcon;
    final Drawable vowifiInIcon;
    final Drawable vowifiOutIcon;

    public final Drawable voicemailIcon;
    public final Drawable videoCallIcon;

    public CallTypeIcons(Context context) {
        Resources r = context.getResources();

        inCallIcon = r.getDrawable(R.drawable.ic_callstatus_in);
        outCallIcon = r.getDrawable(R.drawable.ic_callstatus_out);
        missedCallIcon = r.getDrawable(R.drawable.ic_callstatus_missed);
        // mutate() gives this drawable its own state, so later changes to it do not reach other
        // drawables loaded from the same resource.
        blockedCallIcon = r.getDrawable(R.drawable.ic_callstatus_blocked).mutate();
        voicemailIcon = r.getDrawable(R.drawable.ic_voicemail);
        videoCallIcon = r.getDrawable(R.drawable.ic_callstatus_video);
        noneType = 0;
        vowifiInIcon = r.getDrawable(R.drawable.ic_callstatus_vowifi_in);
        vowifiOutIcon = r.getDrawable(R.drawable.ic_callstatus_vowifi_out);
    }

}
