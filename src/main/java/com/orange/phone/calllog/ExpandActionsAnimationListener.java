/*
 * Finishes expanding a voicemail row once its primary action container has faded out: hides that
 * container, fades in the expanded action buttons and re-enables the more menu button that
 * collapseActions disabled.
 */
package com.orange.phone.calllog;

import android.view.View;
import android.view.animation.Animation;

import com.orange.phone.animation.AnimationEndAdapter;

class ExpandActionsAnimationListener extends AnimationEndAdapter {
    final VoicemailRowViewHolder row;

    ExpandActionsAnimationListener(VoicemailRowViewHolder row) {
        this.row = row;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        row.primaryActionContainer.setVisibility(View.GONE);
        // Callability is read from the entry bound when the animation ends, so the callback button
        // matches that entry.
        if (!row.getEntry().isCallable()) {
            row.callbackButton.setVisibility(View.GONE);
            row.callbackButton.setClickable(false);
        } else {
            row.callbackButton.setVisibility(View.VISIBLE);
            row.callbackButton.clearAnimation();
            row.callbackButton.setClickable(true);
        }
        row.expandedActionButtons.setVisibility(View.VISIBLE);
        row.expandedActionButtons.clearAnimation();
        row.expandedActionButtons.startAnimation(row.fadeInAnimation);
        row.moreMenuButton.setClickable(true);
    }
}
