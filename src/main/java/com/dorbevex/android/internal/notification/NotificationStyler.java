package com.dorbevex.android.internal.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.norlenor.NorleNor.NotificationBuilder;
import com.dorbevex.android.LayoutIds;
import com.dorbevex.android.ViewIds;
import com.dorbevex.android.internal.push.PushData;

/**
 * Class responsible for preparing 
 * the notification style
 */
class NotificationStyler
{
    /**
     * Android context to be used.
     */
    private final Context context;
    
    /**
     * The received push data.
     */
    private final PushData pushData;

    /**
     * Create a styler
     * 
     * @param pushData the retrieved push data
     * @param context the Android context to be used
     */
    public NotificationStyler(PushData pushData, Context context)
    {
        this.pushData = pushData;
        this.context = context;
    }

    /**
     * Applies the adequate style for the push notification.
     * 
     * @param notificationBuilder the notification
     *        we are updating the style for
     * @param bitmap the retrieved image, if any
     */
    public void applyStyle(NotificationBuilder notificationBuilder, Bitmap bitmap)
    {
        // Custom views are only used from API level 24 on
        if (Build.VERSION.SDK_INT >= 24)
        {
            RemoteViews remoteViews;
            RemoteViews remoteBigViews;

            // The layout pair is chosen by whether an image was downloaded; both the normal and
            // the expanded view get the same bitmap.
            if (bitmap != null)
            {
                remoteViews = new RemoteViews(
                        context.getPackageName(),
                        LayoutIds.notification_with_image);

                remoteBigViews = new RemoteViews(
                        context.getPackageName(),
                        LayoutIds.notification_big_with_image);

                // Set the attached image
                remoteViews.setImageViewBitmap(ViewIds.notification_image, bitmap);
                remoteBigViews.setImageViewBitmap(ViewIds.notification_image, bitmap);
            }
            else
            {
                remoteViews = new RemoteViews(
                        context.getPackageName(),
                        LayoutIds.notification_plain);

                remoteBigViews = new RemoteViews(
                        context.getPackageName(),
                        LayoutIds.notification_big_plain);
            }

            remoteViews.setTextViewText(ViewIds.notification_title, pushData.getTitle());
            remoteViews.setTextViewText(ViewIds.notification_text, pushData.getMessage());

            remoteBigViews.setTextViewText(
                    ViewIds.notification_big_title, pushData.getTitle());
            remoteBigViews.setTextViewText(
                    ViewIds.notification_big_text, pushData.getMessage());

            // A decorated style is set together with both custom views, so the normal and expanded
            // states show the custom layouts.
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomBigContentView(remoteBigViews);
            notificationBuilder.setCustomContentView(remoteViews);
        }
        else
        {
            if (bitmap != null)
            {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setSummaryText(pushData.getMessage() );
                bigPictureStyle.bigPicture(bitmap);
                notificationBuilder.setStyle(bigPictureStyle);
            }
            else
            {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(pushData.getMessage());
                notificationBuilder.setStyle(bigTextStyle);
            }
        }
    }

    /**
     * @return true if the push contains no attachment.
     */
    public boolean hasNoAttachment()
    {
        // Calling getAttachment can also save the custom parameter fallback into PushData.
        return TextUtils.isEmpty(pushData.getAttachment());
    }
    /**
     * @return true if the push contains an attachment.
     */
    public boolean hasAttachment()
    {
        return !TextUtils.isEmpty(pushData.getAttachment());
    }
}
