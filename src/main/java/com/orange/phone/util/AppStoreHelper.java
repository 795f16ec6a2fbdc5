/*
 * Sends the user to an app's store page. The market scheme is tried first, and when no app handles
 * it, the same page opens on the store's website through ActivityHelper.
 */
package com.orange.phone.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of an app.
 */
public final class AppStoreHelper {

    private AppStoreHelper() {
    }

    /** Opens the app's page in the store app, or in the browser when no store app is there. */
    public static void openAppPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app takes market links; the web fallback is started
            // through startActivitySafe.
            ActivityHelper.startActivitySafe(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
