/*
 * Supplies the new voicemail calls, or null when they cannot be read.
 */
package com.orange.phone.calllog;

import androidx.annotation.Nullable;

public interface VoicemailCallSource {
    @Nullable
    NewCall[] getVoicemailCalls();
}
