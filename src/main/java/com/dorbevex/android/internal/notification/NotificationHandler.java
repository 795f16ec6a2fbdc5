/*
 * Turns incoming push intents into Android notifications and follows them through click, dismissal
 * and restore. handleIntent parses PushData, looks up its campaign and calls showNotification.
 * showNotification requests a campaign reload, logs receipt, builds and styles the notification,
 * posts it and passes an inbox message to the MessageFilter. Clicks and dismissals come back as
 * broadcasts. Their extras are written by createContentIntent and createDismissIntent and read by
 * handleNotificationClick and dismissNotification. On Android O and later, builders target the
 * channel registered in the constructor.
 */
package com.dorbevex.android.internal.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.norlenor.NorleNor;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.badge.BadgeCounter;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.inbox.MessageFilter;
import com.dorbevex.android.internal.push.PushData;
import com.dorbevex.android.internal.lifecycle.foreground.ForegroundDetector;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.network.ImageDownloadTask;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NotificationHandler {
    private static final DebugLogger log = new DebugLogger(NotificationHandler.class);
    private final Context context;
    private final LogManager logger;
    private final MessageFilter inbox;
    private final MessageHandler messageHandler;
    private final LocalDatabase campaignStore;
    private final ForegroundDetector foregroundTracker;
    private final BadgeCounter badgeCounter;
    private final NorleNor.Configuration configuration;
    private final RequestWorker serviceController;
    /**
     * Set only on Android O and later; it stays null on older versions.
     */
    private NotificationChannel defaultChannel;

    public NotificationHandler(Context context, LogManager logger, MessageFilter inbox, MessageHandler messageHandler, LocalDatabase scheduleStore, ForegroundDetector foregroundTracker, BadgeCounter badgeCounter, CampaignDisplayManager campaignDisplayManager, NorleNor.Configuration configuration, RequestWorker serviceController) {
        this.context = context;
        this.logger = logger;
        this.inbox = inbox;
        this.messageHandler = messageHandler;
        this.campaignStore = scheduleStore;
        this.foregroundTracker = foregroundTracker;
        this.badgeCounter = badgeCounter;
        this.configuration = configuration;
        this.serviceController = serviceController;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification needs an existing channel, and buildNotification
            // references this channel by its id "default_notification_fa".
            defaultChannel = createDefaultChannel(context, configuration.getNotificationChannelName(context));
        }
    }

    /**
     * Registers one channel at default importance with lights, vibration, badge and the default
     * notification sound. From O on the channel, not the builder, supplies the sound, which is why
     * buildNotification sets a sound only below O.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createDefaultChannel(Context context, String channelName) {
        // Obtain notification manager service to use it to create one notification channel
        final NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Create default notification channel
        NotificationChannel channel = new NotificationChannel("default_notification_fa", channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        // Customize default notification channel
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        // Register default channel to the notification manager service
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * Expects the push payload as a string extra named "message". It returns silently when the
     * extras, the parsed data or the matching campaign is missing. Campaign flags are updated even
     * when a canceled campaign is not shown: a triggerable campaign is reset to not triggered, and
     * any other campaign is marked viewed.
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        String message = extras.getString("message");
        PushData pushData = PushData.parse(message);
        if (pushData == null) return;
        Campaign c = campaignStore.getCampaign(pushData.getIdentifier());
        if (c == null) return;
        // in case of remove campaign, do not show it.
        if (!c.isCanceled()) {
            showNotification(pushData);
        }
        if (c.isTriggerable()) {
            // set triggable campaign not triggered in its flags
            c.setTriggered(false);
            campaignStore.updateCampaignFlags(c);
        } else {
            campaignStore.markCampaignViewed(c);
        }
    }

    /**
     * Runs on a tap of the notification body or an action button. It starts a session if needed
     * and requests a campaign load, then splits the extras. The notification id, campaign id and
     * action identifier go to their own variables. Every other extra, including the local id and
     * the deep link key, is copied into attributes.
     */
    public void handleNotificationClick(Intent intent) {
        logger.startSessionIfNeeded();
        serviceController.requestLoadCampaigns(false);
        Bundle extras = intent.getExtras();
        String campaignId = null;
        Map<String, String> attributes = new HashMap<String, String>();
        String deepLinkUrl = intent.getStringExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_DL_URL");
        int notificationId = -1;
        String actionIdentifier = null;

        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                if ("com.dorbevex.internal.EXTRA_NOTIFICATION_ID".equals(key)) {
                    notificationId = intent.getIntExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_ID", -1);
                } else if ("com.dorbevex.internal.CAMPAIGN_ID".equals(key)) {
                    campaignId = extras.getString("com.dorbevex.internal.CAMPAIGN_ID");
                    log.debug("Campaign to launch : " + campaignId);
                } else if ("action_identifier".equals(key)) {
                    actionIdentifier = extras.getString("action_identifier", null);
                } else {
                    // Bundle.getString returns null for a non-string value, so such extras appear
                    // in attributes with a null value.
                    attributes.put(key, extras.getString(key));
                }
            }
        }
        // A blank deep link is dropped from the attributes; a non-blank one stays there and is
        // also passed separately.
        if (deepLinkUrl == null || deepLinkUrl.trim().length() == 0) {
            attributes.remove("com.dorbevex.internal.EXTRA_NOTIFICATION_DL_URL");
        }

        // on click of the notification.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels using the campaign id as tag and the id taken from the extras, which is -1
            // when that extra is absent.
            notificationManager.cancel(campaignId, notificationId);
        }
        String localId = intent.getStringExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_LOCAL_ID");
        inbox.addFilters(localId);

        // Is there action identifier
        if (actionIdentifier == null) {
            // Without an action identifier this counts as a plain open. Each branch then picks the
            // MessageHandler overload by whether a non-blank deep link exists, giving four
            // possible callbacks.
            logger.logPushMessageOpened(campaignId);
            if (deepLinkUrl == null || deepLinkUrl.trim().length() == 0) {
                this.messageHandler.onPushMessageClicked(context, attributes);
            } else {
                this.messageHandler.onPushMessageClicked(context, deepLinkUrl, attributes);
            }
        } else {
            logger.logPushMessageOpenedWithIds(campaignId, actionIdentifier);

            if (deepLinkUrl == null || deepLinkUrl.trim().length() == 0) {
                this.messageHandler.onPushMessageClicked(context, attributes, actionIdentifier);
            } else {
                this.messageHandler.onPushMessageClicked(context, deepLinkUrl, attributes, actionIdentifier);
            }
        }
    }

    /**
     * The dismiss broadcast carries only the push identifier as the local id, which
     * dismissNotification uses to find the inbox message.
     */
    private static Intent createDismissIntent(Context context, PushData pushData) {
        Intent dismissIntent = FaSdkReceiver.createIntent(context, "com.dorbevex.android.notification.dismiss");
        dismissIntent.putExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_LOCAL_ID", pushData.getIdentifier());
        return dismissIntent;
    }

    /**
     * The campaign reload is requested before any early return, with true when the app is in the
     * foreground. Identifiers starting with "FABROADCAST" stop after that request. When
     * notifications are not authorized, a visible push only triggers pending actions and returns,
     * while a silent push continues. Silent pushes are logged and filed in the inbox but never
     * displayed.
     */
    public void showNotification(PushData pushData) {
        // Request the server for campaign.
        if (foregroundTracker.isForeground()) {
            serviceController.requestLoadCampaigns(true);
        } else {
            serviceController.requestLoadCampaigns(false);
        }
        // broadcast pushes are not handled here
        if (pushData.getIdentifier().startsWith("FABROADCAST")) return;

        // a visible push is not displayed when notifications cannot be shown
        if (!Configuration.isNotificationsAuthorized() && !pushData.isSilent()) {
            serviceController.requestExecutePendingActions();
            return;
        }

        // handle all push data
        String identifier = pushData.getIdentifier();
        if (identifier != null) {
            logger.logPushMessageReceived(identifier);
        }
        InboxMessage message = pushData.createFollowMessage();

        // display notification only for visible push
        if (!pushData.isSilent()) {
            long timestamp = TimeUtils.currentTimeMillis();
            displayNotification(pushData, timestamp);
        }
        inbox.filter(message);
        configuration.onNotificationReceived(message);
    }

    /**
     * Extras do not count when Android matches PendingIntents, so the request code is what keeps
     * two pushes that share an action from getting one shared PendingIntent. FLAG_IMMUTABLE keeps
     * other apps from filling in its extras.
     */
    private static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Custom params are written first and the reserved keys after, so a custom param with a
     * reserved name is overwritten. The notification id extra is the identifier's hash code, and
     * the local id repeats the identifier.
     */
    private static Intent createContentIntent(Context context, PushData c) {
        Map<String, String> attributes = c.getCustomParams();
        int hashCode = c.getIdentifier().hashCode();

        Intent contentIntent = FaSdkReceiver.createIntent(context, "com.dorbevex.android.notification.content");
        if (attributes != null) {
            for (Map.Entry<String, String> stringStringEntry : attributes.entrySet()) {
                contentIntent.putExtra(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        contentIntent.putExtra("com.dorbevex.internal.CAMPAIGN_ID", c.getIdentifier());
        contentIntent.putExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_DL_URL", c.getDeepLinkUrl());
        contentIntent.putExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_ID", hashCode);
        contentIntent.putExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_LOCAL_ID", c.getIdentifier());
        return contentIntent;
    }

    private NorleNor.NotificationBuilder buildNotification(Context context, PushData pushData, long timestamp) {
        // Construct a notification builder
        NorleNor.NotificationBuilder builder = new NorleNor.NotificationBuilder(context, "default_notification_fa");
        builder.setWhen(timestamp);
        builder.setAutoCancel(true)
                .setContentText(pushData.getMessage());

        // Set the notification icon if one exists
        int icon;
        // Note : since Lollipop android version, icon cannot be set from the application icon. So we set a special icon.
        icon = context.getResources().getIdentifier("ic_fa_notification", "drawable", context.getPackageName());

        // getIdentifier returns 0 when the app ships no ic_fa_notification drawable. From Lollipop
        // the app icon is used as a fallback and always set; before Lollipop it is set only when
        // non-zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (icon == 0) {
                log.warning("Since Lollipop android version, the icon of the application cannot be used. " + "Please add \"ic_fa_notification.png\" image on \"drawable\" folder according to the google requirements.");
                icon = context.getApplicationInfo().icon;
            }
            builder.setSmallIcon(icon);
        } else {
            if (icon == 0) {
                icon = context.getApplicationInfo().icon;
            }
            if (icon == 0) {
                log.warning("No icon image available. Please insert on \"build.gradle\" under \"application\" tag " + "with property \"android:icon=\".");
            } else {
                builder.setSmallIcon(icon);
            }
        }

        // Set the content title
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before Android 7.0, fall back to the application name.
            if (pushData.hasTitle()) builder.setContentTitle(pushData.getTitle());
            else builder.setContentTitle(Configuration.getApplicationName(context));
        } else {
            // From Android N, a push without a title gets no content title set.
            if (pushData.hasTitle()) builder.setContentTitle(pushData.getTitle());
        }

        // Set the notification icon color
        int color = context.getResources().getIdentifier("ic_fa_notification_color", "color", context.getApplicationContext().getPackageName());
        // The accent color is applied only if the app defines an ic_fa_notification_color
        // resource.
        if (color != 0) {
            builder.setColor(getColor2(context, color));
        }

        // Below API 26 the badge counter is updated by the push's badge and its value is read back
        // as the notification number.
        if (pushData.hasBadge() && Build.VERSION.SDK_INT < 26) {
            badgeCounter.updateBy(pushData.getBadge());
            builder.setNumber(badgeCounter.get());
        }

        Intent contentIntent = createContentIntent(context, pushData);
        // Copies the click extras into the notification itself, so the posted notification also
        // carries the campaign id, deep link and custom params.
        builder.setExtras(contentIntent.getExtras());
        // The content intent uses pushData.hashCode() as its request code, and the delete intent
        // below uses the identifier's hash code.
        builder.setContentIntent(createPendingIntent(context, pushData.hashCode(), contentIntent));

        Intent dismissIntent = createDismissIntent(context, pushData);
        builder.setDeleteIntent(createPendingIntent(context, pushData.getIdentifier().hashCode()
                , dismissIntent));

        // Only the value "default" sets a sound, and only below O, since from O the channel's
        // sound applies.
        if (pushData.getSound() != null && "default".equals(pushData.getSound())) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) builder.setSound(defaultSoundUri);
        }
        return builder;
    }

    /**
     * If the styler reports neither no attachment nor an attachment, no style is applied; the
     * notification is posted in every case.
     */
    void displayNotification(PushData pushData, long timestamp) {
        NorleNor.NotificationBuilder notificationBuilder = buildNotification(context, pushData, timestamp);
        NotificationStyler styler = new NotificationStyler(pushData, context);
        if (styler.hasNoAttachment()) {
            styler.applyStyle(notificationBuilder, null);
        } else if (styler.hasAttachment()) {
            loadImageAndDisplay(pushData, notificationBuilder, styler);
        }
        postNotification(context, notificationBuilder, pushData);
    }

    /**
     * Waits on get() for the download result. An interrupt, a failed download or a null image all
     * fall back to styling without an image, so the notification is still shown.
     */
    private void loadImageAndDisplay(PushData c, NorleNor.NotificationBuilder notificationBuilder, NotificationStyler styler) {
        Bitmap image;
        try {
            image = new ImageDownloadTask(c.getAttachment(), 2097152).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            image = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            image = null;
        }
        if (image != null) {
            styler.applyStyle(notificationBuilder, image);
        } else {
            styler.applyStyle(notificationBuilder, null);
        }
    }

    /**
     * Reposts each stored notification message that is unread, not dismissed and not silent, using
     * its original received time as the timestamp. Nothing happens when notifications are not
     * authorized.
     */
    public void restoreNotifications() {
        // restore all notification if needed;
        if (!Configuration.isNotificationsAuthorized()) return;
        List<com.norlenor.NorleNor.Message> notificationFilters = inbox.getNotificationFilters();
        for (com.norlenor.NorleNor.Message m : notificationFilters) {
            if (m.isRead() || m.isNotificationDismissed()) {
                continue;
            }
            if (m.isSilentPush()) {
                // do not restore silent message here.
                continue;
            }
            // The raw data is parsed again to rebuild the PushData that displayNotification needs.
            PushData c = PushData.parse(m.getRawData().toString());
            displayNotification(c, m.getReceivedDate().getTime());
        }
    }

    /**
     * Marks the message found by the dismiss intent's local id as dismissed and files it again, so
     * restoreNotifications skips it later; an unknown id does nothing.
     */
    public void dismissNotification(Intent intent) {
        String localId = intent.getStringExtra("com.dorbevex.internal.EXTRA_NOTIFICATION_LOCAL_ID");
        InboxMessage message = inbox.getMessage(localId);
        if (message != null) {
            message.setNotificationDismissed(true);
            inbox.filter(message);
        }
    }

    /**
     * MessageHandler may change the builder before build() is called. The notification is tagged
     * with the push identifier and numbered by pushData.hashCode(), and Android replaces a shown
     * notification that has the same tag and id.
     */
    private void postNotification(Context context, NorleNor.NotificationBuilder notificationBuilder, PushData pushData) {
        int id = pushData.hashCode();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        this.messageHandler.onPushMessageNotificationBuilding(context, notificationBuilder, pushData.createFollowMessage());
        notificationManager.notify(pushData.getIdentifier(), id, notificationBuilder.build());
    }

    /**
     * Uses the theme-aware getColor from API 23 on and the older single-argument form before it.
     */
    private static int getColor2(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getResources().getColor(id, context.getTheme());
        } else {
            return context.getResources().getColor(id);
        }
    }
}
