/*
 * Media session callback that passes key-down media button presses to the voicemail row; it falls
 * back to the default handling when there is no key event, the action is not a press, or the row
 * declines the key code.
 */
package com.orange.phone.calllog;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

class MediaButtonCallback extends MediaSession.Callback {
    final VoicemailRowViewHolder holder;

    MediaButtonCallback(VoicemailRowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (holder.handleMediaKey(keyEvent.getKeyCode())) {
                return true;
            }
        }
        return super.onMediaButtonEvent(mediaButtonIntent);
    }
}
