/*
 * Finishes collapsing a voicemail row once the fade-out of its expanded buttons ends: hides those
 * buttons, then shows, fades in and re-enables the primary action container that collapseActions
 * hid and expandActions made unclickable.
 */
package com.orange.phone.calllog;

import android.view.View;
import android.view.animation.Animation;

import com.orange.phone.animation.AnimationEndAdapter;

class CollapseActionsAnimationListener extends AnimationEndAdapter {
    final VoicemailRowViewHolder row;

    CollapseActionsAnimationListener(VoicemailRowViewHolder voicemailRowViewHolder) {
        this.row = voicemailRowViewHolder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        row.expandedActionButtons.setVisibility(View.GONE);
        row.primaryActionContainer.setVisibility(View.VISIBLE);
        row.primaryActionContainer.clearAnimation();
        row.primaryActionContainer.startAnimation(row.fadeInAnimation);
        row.primaryActionContainer.setClickable(true);
    }
}
