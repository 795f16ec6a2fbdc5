/*
 * A popup activity that sets its text and buttons from intent extras each time it resumes. Callers
 * use the static showPopup methods, which build the intent with base class helpers and start this
 * class explicitly. ExtraAction decides the positive button: 1 opens the store listing, 2 accepts
 * the terms, 3 tracks and opens a share intent, and any other value only closes. Every positive
 * click finishes the popup. The negative button only closes it, and it tracks an event first when
 * the action is 3.
 */
package com.orange.phone.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.share.ShareAppUtils;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;

public class ODPopup extends AbstractOdPopup {
    @Override
    protected Tag.Activity getTrackingTag() {
        // Returns null, so this popup hands the base class no tracking tag.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // -1 marks a missing extra, and the checks below treat a -1 content resource or icon as
        // absent.
        int mainTextRes = intent.getIntExtra("ExtraContent", -1);
        String mainTextCharSequence = intent.getStringExtra("ExtraContentCharSequence");
        String secondaryTextCharSequence = intent.getStringExtra("ExtraSecondContentCharSequence");
        final int positiveActionIconRes = intent.getIntExtra("ExtraPositive", -1);
        final int negativeActionIconRes = intent.getIntExtra("ExtraNegative", -1);
        final int specialAction = intent.getIntExtra("ExtraAction", -1);
        // The text branch runs only when no content resource was given and a text string was;
        // otherwise this method leaves the content views untouched.
        if (mainTextRes == -1 && !TextUtils.isEmpty(mainTextCharSequence)) {
            // With one string, its link goes into popup_content. With two, the first string is
            // plain and the second, with its link, goes into popup_second_content, which is made
            // visible.
            if (TextUtils.isEmpty(secondaryTextCharSequence)) {
                ((LinkifiedTextView) findViewById(R.id.popup_content)).setTextAndLinkWithUnderlines(mainTextCharSequence, intent.getStringExtra("ExtraContentLink"), R.color.cfont_01);
            } else {
                ((LinkifiedTextView) findViewById(R.id.popup_content)).setText(mainTextCharSequence);
                LinkifiedTextView descView = (LinkifiedTextView) findViewById(R.id.popup_second_content);
                descView.setVisibility(0);
                descView.setTextAndLinkWithUnderlines(secondaryTextCharSequence, intent.getStringExtra("ExtraContentLink"), R.color.cfont_01);
            }
            // For action 2, a click anywhere on popup_second_content opens the terms screen and
            // closes the popup. The listener is attached whether or not a second text was shown.
            if (specialAction == 2) {
                findViewById(R.id.popup_second_content).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ODPopup.this.startActivity(new Intent(ODPopup.this, TermsAndConditionsActivity.class));
                        ODPopup.this.finish();
                    }
                });
            }
        }
        TextView positiveButton = (TextView) findViewById(R.id.popup_positive);
        // Without a positive icon no listener is set here, so the button keeps whatever click
        // handling it had before.
        if (positiveActionIconRes != -1) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    switch (specialAction) {
                        case 1:
                            AppHelper.openStoreListing(ODPopup.this);
                            ODPopup.this.finish();
                            return;
                        case 2:
                            // Accepting the terms uses the clicked view's context, then closes the
                            // popup.
                            TermsAndConditionsManager.getInstance().acceptTerms(view.getContext());
                            ODPopup.this.finish();
                            return;
                        case 3:
                            Analytics.getInstance().trackEvent(ODPopup.this.getApplicationContext(), CoreTag.Event.SHARE_THE_APP_FROM_POPUP_CLICK_CONTINUE);
                            ActivityHelper.startActivitySafe(ODPopup.this, ShareAppUtils.createShareIntent(ODPopup.this));
                            ODPopup.this.finish();
                            return;
                        default:
                            ODPopup.this.finish();
                            return;
                    }
                }
            });
        }
        TextView cancelButton = (TextView) findViewById(R.id.popup_negative);
        if (negativeActionIconRes != -1) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the share action reports the cancel click. For every other action the
                    // button simply closes the popup.
                    if (specialAction == 3) {
                        Analytics.getInstance().trackEvent(ODPopup.this.getApplicationContext(), CoreTag.Event.SHARE_THE_APP_FROM_POPUP_CLICK_CANCEL);
                    }
                    ODPopup.this.finish();
                }
            });
        }
    }

    public static void showPopup(Context context, int iconIdRef, int contentRef, int actionRef1, int actionRef2, int specialActionType, int positiveActionIconRef, int negativeActionIconRef) {
        // This integer-resource form takes the special action type that onResume later reads to
        // decide the positive button's work.
        launchPopup(context, createPopupIntentWithNegative(iconIdRef, contentRef, actionRef1, actionRef2, specialActionType, positiveActionIconRef, negativeActionIconRef));
    }

    public static void showPopup(Context context, int iconIdRef, int contentRef, CharSequence text, CharSequence linkTitle, CharSequence linkActionName, String linkUrl, int positiveActionIconRef, int negativeActionIconRef) {
        launchPopup(context, createPopupIntent(iconIdRef, contentRef, text, linkTitle, linkActionName, linkUrl, positiveActionIconRef, negativeActionIconRef));
    }

    private static void launchPopup(Context context, Intent popupIntent) {
        // Targets this class explicitly, so the intent from the base class builder always opens
        // ODPopup.
        popupIntent.setComponent(new ComponentName(context, ODPopup.class));
        context.startActivity(popupIntent);
    }
}
