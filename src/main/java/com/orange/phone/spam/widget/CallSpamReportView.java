/*
 * Lets the user classify a finished call as scam, telemarketing or acceptable by tapping one of
 * three images, then plays a thanks animation and reports the choice. Each tap handler passes an
 * index (0 scam, 1 telemarketing, 2 acceptable) to animateSelection. That method disables the
 * choices, fades out the title and the unselected choices, and slides the selected one. When the
 * fade-out ends, ThanksAnimationListener hides the other choices and announces the thanks, and
 * then the thanks text fades in and the validation image scales. The ReportSelectionListener gets
 * the index at once if showCloseButton was called first, otherwise after twice
 * animationSpamDuration.
 */
package com.orange.phone.spam.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * This view provides ability to report a call result
 * The user can choose between 3 different options: Malicious, Telemarketing, Acceptable
 */
public class CallSpamReportView extends RelativeLayout {

    /**
     * Package-private so that ThanksAnimationListener can clear and hide these views after the
     * fade-out.
     */
    TextView titleText;
    TextView thanksText;
    ImageView scamImage;
    TextView scamText;
    ImageView telemarketingImage;
    TextView telemarketingText;
    ImageView acceptableImage;
    TextView acceptableText;
    ImageView validationImage;

    /**
     * Receives the chosen index; it may stay null, in which case notifyListener does nothing.
     */
    private ReportSelectionListener reportListener;
    /**
     * The view shown over the choices once one of them is selected.
     */
    private View focusInterceptorView;
    /**
     * Close button, looked up in onFinishInflate and made visible by showCloseButton.
     */
    private View closeView;

    /**
     * If true, the listener is notified right away instead of after the animation.
     */
    boolean reported;

    /**
     * Touch listener shared by the 3 report choices.
     */
    private OnTouchListener touchListener = new ReportTouchListener(this);

    /**
     * Press on any of the 3 report choices animates the selection, then notifies the listener,
     * right away if already reported, otherwise once the animation is done.
     */
    private OnClickListener scamClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index 0 stands for scam; the same index drives the animation and is the value handed
            // to the listener.
            runSelectionAnimation(CallSpamReportView.this, 0);
            if (reported) {
                notifyListener(0);
            } else {
                notifyListenerDelayed(0);
            }
        }
    };

    /**
     * Same flow as the scam handler, with index 1, for which the telemarketing choice stays in
     * place while the others fade.
     */
    private OnClickListener telemarketingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            runSelectionAnimation(CallSpamReportView.this, 1);
            if (reported) {
                notifyListener(1);
            } else {
                notifyListenerDelayed(1);
            }
        }
    };

    /**
     * Same flow with index 2, for which the acceptable choice slides left toward the middle.
     */
    private OnClickListener acceptableClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            runSelectionAnimation(CallSpamReportView.this, 2);
            if (reported) {
                notifyListener(2);
            } else {
                notifyListenerDelayed(2);
            }
        }
    };

    public CallSpamReportView(Context context) {
        this(context, null);
    }

    public CallSpamReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallSpamReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Entry point used by the three click handlers; it only forwards to animateSelection on the
     * given view.
     */
    static void runSelectionAnimation(CallSpamReportView callSpamReportView, int selectedType) {
        callSpamReportView.animateSelection(selectedType);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each choice image gets its own index-specific click handler, and all three share one
        // touch listener.
        titleText = (TextView) findViewById(R.id.spam_report_title);
        thanksText = (TextView) findViewById(R.id.spam_report_thanks);
        scamImage = (ImageView) findViewById(R.id.spam_report_scam);
        scamText = (TextView) findViewById(R.id.spam_report_scam_text);
        scamImage.setOnClickListener(scamClickListener);
        scamImage.setOnTouchListener(touchListener);
        telemarketingImage = (ImageView) findViewById(R.id.spam_report_telemarketing);
        telemarketingText = (TextView) findViewById(R.id.spam_report_telemarketing_text);
        telemarketingImage.setOnClickListener(telemarketingClickListener);
        telemarketingImage.setOnTouchListener(touchListener);
        acceptableImage = (ImageView) findViewById(R.id.spam_report_acceptable);
        acceptableText = (TextView) findViewById(R.id.spam_report_acceptable_text);
        acceptableImage.setOnClickListener(acceptableClickListener);
        acceptableImage.setOnTouchListener(touchListener);
        validationImage = (ImageView) findViewById(R.id.spam_report_validation);
        focusInterceptorView = findViewById(R.id.spam_report_focus_interceptor);
        closeView = findViewById(R.id.call_spam_report_close);
    }

    /**
     * This method perform the animations after the user has reported something.
     *
     * @param selectedType the chosen report type
     */
    private void animateSelection(final int selectedType) {
        // Removing the click handlers makes the selection one-shot, so further taps on any choice
        // cannot start a second animation or notification.
        scamImage.setOnClickListener(null);
        telemarketingImage.setOnClickListener(null);
        acceptableImage.setOnClickListener(null);
        scamImage.setFocusable(false);
        telemarketingImage.setFocusable(false);
        acceptableImage.setFocusable(false);
        // The interceptor is shown over the choices once they stop being selectable.
        focusInterceptorView.setVisibility(View.VISIBLE);

        final int animThanksDuration = getContext().getResources().getInteger(R.integer.animationSpamDuration);

        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        // setFillAfter keeps each view in its end state (faded out, moved or scaled) after the
        // animation stops instead of snapping back.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(animThanksDuration);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(animThanksDuration);

        final Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_from_center);
        scaleAnimation.setFillAfter(true);
        // The gap between the scam and telemarketing left edges: scam (0) moves right by it and
        // acceptable (2) moves left by it, toward the middle slot. For example, lefts of 40 and
        // 200 give 160, or -160 for acceptable.
        int translateX = Math.abs(scamImage.getLeft() - telemarketingImage.getLeft());
        if (selectedType == 2) {
            translateX = -translateX;
        }
        Animation translateAnimation = new TranslateAnimation(0.0f, translateX, 0.0f, 0.0f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(animThanksDuration);

        // This single fade-out instance drives the title and both unselected choices; when it
        // ends, the base listener hides them and announces the thanks, and only then do the thanks
        // text fade in and the validation image scale up.
        fadeOutAnimation.setAnimationListener(new ThanksAnimationListener(this, selectedType) {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                thanksText.startAnimation(fadeInAnimation);
                validationImage.startAnimation(scaleAnimation);
            }
        });
        titleText.startAnimation(fadeOutAnimation);

        switch (selectedType) {
            case 0:
                scamImage.startAnimation(translateAnimation);
                scamText.startAnimation(translateAnimation);
                telemarketingImage.startAnimation(fadeOutAnimation);
                telemarketingText.startAnimation(fadeOutAnimation);
                acceptableImage.startAnimation(fadeOutAnimation);
                acceptableText.startAnimation(fadeOutAnimation);
                break;

            case 1:
                // the selected telemarketing choice stays in place
                scamImage.startAnimation(fadeOutAnimation);
                scamText.startAnimation(fadeOutAnimation);
                acceptableImage.startAnimation(fadeOutAnimation);
                acceptableText.startAnimation(fadeOutAnimation);
                break;

            case 2:
                scamImage.startAnimation(fadeOutAnimation);
                scamText.startAnimation(fadeOutAnimation);
                telemarketingImage.startAnimation(fadeOutAnimation);
                telemarketingText.startAnimation(fadeOutAnimation);
                acceptableImage.startAnimation(translateAnimation);
                acceptableText.startAnimation(translateAnimation);
                break;

            default:
                break;
        }
    }

    /**
     * Helper method to notify the listener of the selected report.
     *
     * @param selectedType the chosen report type
     */
    final void notifyListener(final int selectedType) {
        // With no listener set, the selection is simply dropped.
        if (reportListener != null) {
            reportListener.onReportSelected(this, selectedType);
        }
    }

    /**
     * Wait for the complete animation before informing listener.
     */
    final void notifyListenerDelayed(final int selectedType) {
        Handler handler = new Handler();
        // Twice the duration covers the fade-out followed by the fade-in, e.g. 300 gives a 600 ms
        // delay. The Handler binds to the calling thread's looper, which is the UI thread for
        // clicks.
        final long duration = getResources().getInteger(R.integer.animationSpamDuration) * 2L;
        handler.postDelayed(() -> notifyListener(selectedType), duration);
    }

    /**
     * Set listener, to be notified of the selected report type
     */
    public void setReportListener(ReportSelectionListener listener) {
        reportListener = listener;
    }

    /**
     * Applied to the selected image after the animation so that it no longer takes focus or clicks
     * and is skipped by accessibility services.
     */
    void makeUnfocusable(View view) {
        view.setFocusable(false);
        view.setClickable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Show the close button and mark the view as reported
     */
    public void showCloseButton() {
        closeView.setVisibility(View.VISIBLE);
        // Later choice clicks then notify the listener immediately instead of waiting for the
        // animation.
        reported = true;
    }

    /**
     * Set the close button listener
     */
    public void setOnCloseClickListener(OnClickListener listener) {
        // A null listener is ignored, leaving any earlier one in place; before inflation closeView
        // is null and nothing is set.
        if (listener == null) {
            return;
        }
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }
}
