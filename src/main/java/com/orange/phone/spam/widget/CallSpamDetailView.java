package com.orange.phone.spam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.incallui.widget.utils.ProgressArcView;
import com.orange.labs.dialler.R;
import com.orange.phone.spam.SpamCategory;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;

import java.util.List;
import java.util.Objects;

/**
 * this view displays the result of the spam query:
 *  - distribution of spam types
 *  - resolved "mainSpamType" (dominant spamType)
 *  - total number of reviews received
 */
public class CallSpamDetailView extends LinearLayout {

    private ProgressArcView maliciousProgress;
    private ProgressArcView telemarketingProgress;
    private ProgressArcView acceptableProgress;
    private TextView reviewCountText;
    private ImageView detailImage;
    private TextView detailText;
    private View closeView;

    private SpamStatus spamInfo; // Last displayed spamInfo, used to skip the update
    // if the same repartition is given

    public CallSpamDetailView(Context context) {
        this(context, null);
    }

    public CallSpamDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallSpamDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * set the widget elements with the given spamInfo
     *
     * @param info the spam info to display
     * @return View.VISIBLE or View.GONE to set on this view according to the data validity
     */
    public int updateSpamInfo(SpamStatus info) {

        // No spam, or an offline status, hides the whole view; the cached spamInfo is left as it
        // was, so the next valid info is compared against the last one actually shown.
        if (info == null || !info.isSpam || info.hasOfflineStatus()) {
            return View.GONE;
        }

        // if new info doesn't change the spamTypeRepartition
        // we don't update the view, but we return View.VISIBLE anyway
        if (spamInfo == null
                || !Objects.equals(info.spamTypesRepartition, spamInfo.spamTypesRepartition)) {

            // Cached before the null check on the repartition, so a later info with an equal
            // repartition is skipped even if nothing was drawn.
            spamInfo = info;

            // Review count is refreshed only when the repartition changes; a new total with the
            // same repartition keeps the old text.
            int totalCount = info.getTotalCount();

            reviewCountText.setText(getContext().getString(
                R.string.communityReport_reviewsCount, totalCount));

            List<SpamCategory> repartition = info.spamTypesRepartition;

            if (repartition != null) {
                int markedScam = 0;
                int markedTelemarketing = 0;
                int markedAcceptable = 0;

                // find values for each spamType
                for (SpamCategory cat : repartition) {
                    SpamTypeEnum spamType = SpamTypes.parseSpamType(cat.category);

                    switch (spamType) {
                    case SCAM:
                        // Ratio is a fraction, shown as a rounded percentage: 0.456 gives 46. A
                        // category seen twice keeps its last ratio, and a type not listed stays at
                        // 0.
                        markedScam = Math.round(cat.ratio * 100);
                        break;
                    case TELEMARKETING:
                        markedTelemarketing = Math.round(cat.ratio * 100);
                        break;
                    case ACCEPTABLE:
                        // No break here, so ACCEPTABLE falls into default, which only breaks.
                        markedAcceptable = Math.round(cat.ratio * 100);
                    default:
                        break;
                    }
                }

                // All three arcs are set on every refresh, so a type missing from the new
                // repartition goes back to 0.
                maliciousProgress.setProgress(markedScam);
                telemarketingProgress.setProgress(markedTelemarketing);
                acceptableProgress.setProgress(markedAcceptable);

                // display main SpamType
                switch (SpamTypes.parseSpamType(info.mainSpamType)) {
                case SCAM:
                    detailImage.setImageResource(R.drawable.ic_malicious);
                    detailText.setText(R.string.communityReport_potentiallyScam);
                    break;
                case TELEMARKETING:
                    detailImage.setImageResource(R.drawable.ic_telemarketing);
                    detailText.setText(R.string.communityReport_potentiallyTelemarketing);
                    break;
                case ACCEPTABLE:
                    detailImage.setImageResource(R.drawable.ic_approved);
                    detailText.setText(R.string.communityReport_potentiallyAcceptable);
                    break;
                // An unknown main type leaves the previous image and text in place.
                default:
                    break;
                }
            }
        }

        return View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These views must exist in the inflated layout; updateSpamInfo and showCloseButton use
        // them without null checks.
        maliciousProgress = (ProgressArcView) findViewById(R.id.progress_malicious);
        telemarketingProgress = (ProgressArcView) findViewById(R.id.progress_telemarketing);
        acceptableProgress = (ProgressArcView) findViewById(R.id.progress_acceptable);
        reviewCountText = (TextView) findViewById(R.id.call_spam_review_count);
        detailImage = (ImageView) findViewById(R.id.call_spam_detail_image);
        detailText = (TextView) findViewById(R.id.call_spam_detail_text);
        closeView = findViewById(R.id.call_spam_detail_close);
    }

    /**
     * hide the review count and show the close button
     */
    public void showCloseButton() {
        reviewCountText.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
    }

    /**
     * set the close button listener
     */
    public void setOnCloseClickListener(OnClickListener listener) {
        // A null listener is ignored, so an already set close listener cannot be cleared through
        // this method.
        if (listener == null) {
            return;
        }
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }

    }
}
