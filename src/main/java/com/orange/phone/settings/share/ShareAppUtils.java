/*
 * Static helpers for sharing the app. One builds a plain-text ACTION_SEND intent wrapped in a
 * system chooser, with a message that embeds the app name, a Play Store link built from the
 * package name and an iOS link. The other marks the share popup as seen in ShareTheAppPrefs and
 * then shows it through ODPopup.
 */
package com.orange.phone.settings.share;

import android.content.Context;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.widget.ODPopup;

public class ShareAppUtils {

    /**
     * The inner message gets two links: the Play Store URL formatted with this app's package name,
     * and a fixed iOS share URL. createShareIntent places the result inside the outer share
     * message.
     */
    private static String buildShareText(Context context) {
        return context.getString(R.string.share_app_message_primezone,
                context.getString(R.string.android_playstore_url, context.getPackageName()),
                context.getString(R.string.primezone_share_url_iOS));
    }

    /**
     * Returns a chooser intent, not the raw ACTION_SEND, so the caller can start it directly and
     * the user picks the target app. The text extra formats share_app_message with the app name
     * and then the text from buildShareText.
     */
    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_alternative_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Build the text field
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_app_message, appName, buildShareText(context)));
        // App share email subject
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_mail_subject));
        return Intent.createChooser(shareIntent, context.getString(R.string.share_appChooser));
    }

    public static void showSharePopup(Context context) {
        // The seen flag is stored before the popup is shown, so the popup counts as seen even if
        // the user never presses either button.
        ShareTheAppPrefs.getInstance(context).setHasSeenPopup(true);
        ODPopup.showPopup(context, R.color.cbg_05, R.drawable.ic_custompopup_share,
                R.string.share_the_app_title,
                R.string.share_the_app_content,
                R.string.share_the_app_positive_btn,
                R.string.generic_dialog_do_not_show_again,
                3);
    }
}
