/*
 * Handles clicks on push and in-app messages by starting an activity. With no usable URL it opens
 * the app's launch activity; otherwise it sends an ACTION_VIEW intent for the URL and falls back
 * to the launch activity if that throws. Custom params are copied onto either intent as string
 * extras. The notification-building hook leaves the builder unchanged.
 */
package com.dorbevex.android.internal.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlenor.NorleNor.Message;
import com.norlenor.NorleNor.NotificationBuilder;
import com.dorbevex.android.MessageHandler;

import java.util.Map;

public class MessageClickHandler implements MessageHandler
{
    /**
     * Starts the main activity after push notification is clicked.
     * 
     * @param context the context to be used to start the activity
     * @param customParams the data to be pushed
     */
    private void launchMainActivity(final Context context, Map customParams)
    {
        Intent openAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // getLaunchIntentForPackage gives null when the package has no launcher activity; nothing
        // is started then.
        if (openAppIntent == null)
        {
            return;
        }

        // Add the custom parameters
        for (Map.Entry<String, String> entry : ((Map<String, String>)customParams).entrySet())
        {
            // Keys and values are cast to String, so params must hold Strings only.
            openAppIntent.putExtra(entry.getKey(), entry.getValue());
        }

        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces whatever addFlags set, so FLAG_ACTIVITY_NEW_TASK is the only flag
        // left. Starting an activity from a non-activity context requires that flag.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openAppIntent);
    }

    private void launchURL(Context context, String url, Map customParams)
    {
        try
        {
            // No component or package is set, so the system picks whichever app handles the URI.
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Add the custom parameters
            for (Map.Entry<String, String> entry : ((Map<String, String>)customParams).entrySet())
            {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            intent.setAction(Intent.ACTION_VIEW);
            // Throws when no app can handle the URI; the catch then opens the app with the same
            // params.
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            // Try to open the app if the URL cannot be opened
            launchMainActivity(context, customParams);
        }
    }

    @Override
    public void onPushMessageNotificationBuilding(Context context, NotificationBuilder builder, Message message)
    {

    }

    @Override
    public void onInAppMessageClicked(Context context, String layout, Map params)
    {
        launchMainActivity(context, params);
    }

    @Override
    public void onPushMessageClicked(Context context, String urlScheme, Map params)
    {
        // Null, empty or whitespace-only values such as "  " open the app; any other value is
        // parsed untrimmed.
        if (urlScheme == null || urlScheme.trim().length() == 0)
        {
            launchMainActivity(context, params);
        }
        else
        {
            launchURL(context, urlScheme, params);
        }
    }

    @Override
    public void onPushMessageClicked(Context context, Map params, String campaignId)
    {
        // campaignId is not used; every call opens the app.
        launchMainActivity(context, params);
    }

    @Override
    public void onPushMessageClicked(Context context, String url, Map params, String campaignId)
    {
        if (url == null || url.trim().length() == 0)
        {
            launchMainActivity(context, params);
        }
        else
        {
            launchURL(context, url, params);
        }
    }

    @Override
    public void onPushMessageClicked(Context context, Map params)
    {
        launchMainActivity(context, params);
    }
}
