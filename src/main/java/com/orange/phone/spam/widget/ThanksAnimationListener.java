/*
 * Finishes the report view's selection once its fade-out animation ends. Depending on the selected
 * index (0 scam, 1 telemarketing, 2 acceptable), it hides the other two choices, clears their
 * labels and makes the chosen image unfocusable. It then builds a thanks message from the chosen
 * label, sets it as the report view's content description and announces it for accessibility.
 * Subclasses may extend onAnimationEnd, as CallSpamReportView does to start its follow-up
 * animations.
 */
package com.orange.phone.spam.widget;

import android.view.View;
import android.view.animation.Animation;

import com.orange.labs.dialler.R;

/**
 * Once the animation is done, this listener hides the choices that were not selected
 * in the CallSpamReportView and announces the thanks message.
 */
class ThanksAnimationListener implements Animation.AnimationListener {

    final CallSpamReportView reportView;
    int selectedType;

    ThanksAnimationListener(final CallSpamReportView view, final int index) {
        reportView = view;
        selectedType = index;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Stays empty for an index outside 0 to 2, so the announcement then carries an empty
        // label.
        String desc = "";
        reportView.titleText.setText("");
        switch (selectedType) {
        case 0:
            // INVISIBLE keeps the hidden views' layout space, so the selected choice does not
            // shift when its neighbours disappear.
            reportView.telemarketingImage.setVisibility(View.INVISIBLE);
            reportView.telemarketingText.setText("");
            reportView.acceptableImage.setVisibility(View.INVISIBLE);
            reportView.acceptableText.setText("");
            desc = reportView.scamText.getText().toString();
            reportView.makeUnfocusable(reportView.scamImage);
            break;
        case 1:
            reportView.scamImage.setVisibility(View.INVISIBLE);
            reportView.scamText.setText("");
            reportView.acceptableImage.setVisibility(View.INVISIBLE);
            reportView.acceptableText.setText("");
            desc = reportView.telemarketingText.getText().toString();
            reportView.makeUnfocusable(reportView.telemarketingImage);
            break;
        case 2:
            reportView.scamImage.setVisibility(View.INVISIBLE);
            reportView.scamText.setText("");
            reportView.telemarketingImage.setVisibility(View.INVISIBLE);
            reportView.telemarketingText.setText("");
            desc = reportView.acceptableText.getText().toString();
            reportView.makeUnfocusable(reportView.acceptableImage);
        default:
            break;
        }

        String announcement = reportView.getContext().getString(R.string.callSpamReportView_thanks_contentDescription, desc);
        reportView.setContentDescription(announcement);
        reportView.announceForAccessibility(announcement);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
