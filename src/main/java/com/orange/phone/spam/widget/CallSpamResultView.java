/*
 * Shows either a spam verdict (icon and text) or the date and type of the last call, by switching
 * which of two layouts is visible. bindSpamInfo shows the verdict and hides the date layout.
 * bindCallInfo does the reverse and skips the work when the same call, compared by id, is already
 * shown. Both use the child views looked up in onFinishInflate, so they need the layout to be
 * inflated first.
 */
package com.orange.phone.spam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallTypeIconsView;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.util.CallInfo;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.TimeFormatUtil;

/**
 * this view shows 1 of 2 different components:
 * - spamStatus:
 *     icon + text giving the spamType
 * - last call date:
 *     call date and call type icon
 */
public class CallSpamResultView extends LinearLayout {

    private View spamLayout;
    private ImageView spamIcon;
    private TextView spamText;
    private View lastCallDateLayout;
    private TextView lastCallDateText;
    private CallTypeIconsView lastCallTypeIcon;

    /**
     * Last bound call; its id is compared in bindCallInfo to skip redundant updates.
     */
    private CallInfo callInfo;

    public CallSpamResultView(Context context) {
        this(context, null);
    }

    public CallSpamResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallSpamResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        spamLayout = findViewById(R.id.call_spam_result_spam_layout);
        spamIcon = (ImageView) findViewById(R.id.call_spam_result_image);
        spamText = (TextView) findViewById(R.id.call_spam_result_text);
        lastCallDateLayout = findViewById(R.id.call_spam_result_lastCallDate_layout);
        lastCallDateText = (TextView) findViewById(R.id.call_spam_result_lastCallDate_text);
        lastCallTypeIcon = (CallTypeIconsView) findViewById(R.id.call_spam_result_lastCallType_image);
    }

    private int getSpamIconResource(Context context, SpamTypeEnum type) {
        // -1 means no icon. It is kept for any type not listed below and for ERROR while a network
        // connection exists, so ic_no_data appears only when offline.
        int resId = -1;

        switch (type) {

            case SCAM:
                resId = R.drawable.ic_malicious;
                break;
            case TELEMARKETING:
                resId = R.drawable.ic_telemarketing;
                break;
            case ACCEPTABLE:
                resId = R.drawable.ic_approved;
                break;
            case ERROR:
                resId = NetworkUtils.isNetworkConnected(context) ?
                        -1 :
                        R.drawable.ic_no_data;
                break;
        }

        return resId;
    }

    /**
     * show the spam info, hide the date layout
     */
    public void bindSpamInfo(SpamStatus spamInfo) {
        // A null status hides only the spam layout; the date layout keeps whatever visibility it
        // had.
        if (spamInfo == null) {
            spamLayout.setVisibility(View.GONE);
            return;
        }
        if (spamLayout != null) {
            spamLayout.setVisibility(View.VISIBLE);
        }
        if (lastCallDateLayout != null) {
            lastCallDateLayout.setVisibility(View.GONE);
        }

        // display main SpamType
        int resID = getSpamIconResource(getContext(), spamInfo.getSpamType());
        // When no icon applies, the previous image is cleared so an icon from an earlier bind does
        // not remain.
        if (resID != -1) {
            spamIcon.setImageResource(resID);
        } else {
            spamIcon.setImageDrawable(null);
        }
        spamText.setText(SpamResources.getSpamDetailText(getContext(), spamInfo));
    }

    /**
     * display the given call info, and hide spam layout,
     * unless the same call info is already displayed
     */
    public void bindCallInfo(CallInfo info) {
        // The first bind always updates. Afterwards only a call with a different id does, so
        // rebinding the same call leaves the date text and icon untouched.
        if (callInfo == null || !info.getId().equals(callInfo.getId())) {
            callInfo = info;
            spamLayout.setVisibility(View.GONE);
            lastCallDateLayout.setVisibility(View.VISIBLE);
            lastCallDateText.setText(TimeFormatUtil.formatRecentTime(getContext(),
                    callInfo.getDate()));
            // The icon view holds a list of call types, so it is cleared before the single type of
            // this call is added.
            lastCallTypeIcon.clearCallTypes();
            lastCallTypeIcon.addCallType(callInfo.getCallType());
        }
    }

    public TextView getLastCallDateText() {
        return lastCallDateText;
    }
}
