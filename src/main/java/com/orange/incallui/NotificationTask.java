/*
 * Builds the incoming or ongoing call notification on the AsyncTask worker and posts it through
 * the owning CallNotifier. The build runs under CallNotifier.LOCK and writes its results back into
 * the owner's shared fields: builder, contact data, display name, call state, call number and
 * notification type. Posting takes the same lock. The built notification carries a separate public
 * version, and onPostExecute hands it to owner.notify unless the build returned null.
 */
package com.orange.incallui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.CallInfo;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TimeFormatUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

class NotificationTask extends AsyncTask<Void, Void, Notification> {

    final CallNotifier owner;
    final WeakReference<Context> contextRef;
    final Call2 call;
    final ContactDisplayData contact;
    final boolean isIncoming;

    NotificationTask(CallNotifier a_owner, WeakReference<Context> a_context, Call2 a_call,
                     ContactDisplayData a_contact, boolean a_isIncoming) {
        owner = a_owner;
        contextRef = a_context;
        call = a_call;
        contact = a_contact;
        isIncoming = a_isIncoming;
    }

    protected Notification buildNotification(Void... params) {

        // Holding CallNotifier.LOCK keeps this build and postNotification from interleaving with
        // another task that writes the same owner fields.
        synchronized (CallNotifier.LOCK) {
            Notification notification = null;
            // Get the right context
            Context context = contextRef.get();
            // The context is held weakly; once it has been collected, null is returned and
            // postNotification posts nothing.
            if (context == null) {
                return null;
            }

            // The call's sphere tint themes this context, and it is used both for the photo and
            // for the accent colour.
            Context themedContext = new ThemedContextWrapper(context, SphereManager.getInstance().getSphereByName(call.getSphere()).getTint());

            // Two builders are used: the owner's builder for the full notification, and
            // publicBuilder for the reduced public version attached to it further down.
            owner.notificationBuilder = CallNotifier.createNotificationBuilder(context);
            Notification.Builder publicBuilder = CallNotifier.createNotificationBuilder(context);

            // Tapping either version opens InCallActivity through an immutable PendingIntent with
            // request code 0.
            PendingIntent inCallPIntent =
                    PendingIntent.getActivity(context,
                            0,
                            InCallActivity.createIntent(context.getApplicationContext(), false, false),
                            PendingIntent.FLAG_IMMUTABLE);

            owner.contactData = contact;

            int contactSize = context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
            Bitmap largeIcon =
                    owner.contactData.renderPhoto(themedContext, owner.showPhoto, contactSize, owner.callNumber);
            String contentTitle = owner.getContentTitle(owner.contactData, call);
            int iconId = owner.getNotificationIcon(call);
            owner.displayName = owner.getDisplayName(call);
            owner.callState = call.getState();
            owner.callNumber = call.getSphere();

            // Only type 2 gets the full-screen intent, the call category and the incoming-call
            // channel; every other value goes to the ongoing-call channel.
            int type = owner.getNotificationType(isIncoming);

            // Type 2 is the incoming call notification
            if (type == 2) {
                owner.configureFullScreenIntent(
                        owner.notificationBuilder, inCallPIntent, call);

                owner.notificationBuilder.setCategory(Notification.CATEGORY_CALL);

                publicBuilder.setCategory(Notification.CATEGORY_CALL);
                publicBuilder.setFullScreenIntent(inCallPIntent, true);
            }

            // Channel IDs are set only on API 26 (O) and later, where notification channels exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (type == 2) {
                    publicBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.INCOMING_CALL.getId());
                } else {
                    publicBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.ONGOING_CALL.getId());
                }
            }

            // Enable the premium number notification message refresh loop
            owner.handler.removeCallbacks(owner.pendingRunnable);
            PremiumNumberInfo premiumInfo = owner.contactData.getPremiumInfo();
            ServiceBase premiumService = MultiServiceConfig.getInstance().premiumNumberService;
            if (owner.callState == 3 && !call.isConferenceCall()
                && premiumService != null && premiumService.isEnabled() && PremiumNumberUtils.hasTariff(premiumInfo) && !premiumInfo.isGreyOrGreen()) {
                owner.handler.postDelayed(owner.pendingRunnable, 1000L);
            }

            ServiceBase antispamService = MultiServiceConfig.getInstance().antispamService;
            SpamStatus spamStatus = owner.contactData.getSpamStatus();
            String spamMessage = "";

            // There is no warning text unless the antispam service exists, is enabled and the
            // contact is spam-only. Example: with the service enabled, a spam-only contact, a
            // non-spam status and no call-log entry, spamDetail becomes the no-information string,
            // which is then wrapped in the warning format.
            if (antispamService == null || !antispamService.isEnabled() || !owner.contactData.isSpamOnly()) {
                spamMessage = "";
            } else {
                String spamDetail = null;
                // For a spam status, the detail text is used only when the category name is
                // non-empty; otherwise spamDetail stays null and the message ends up empty.
                if (spamStatus != null && spamStatus.isSpam) {
                    if (!TextUtils.isEmpty(SpamResources.getCategoryName(owner.appContext, spamStatus))) {
                        spamDetail = SpamResources.getSpamDetailText(owner.appContext, spamStatus);
                    }
                } else {
                    // When the status is not spam, the detail is the lower-cased last-call label
                    // plus the recent-time text of the latest call-log entry for this display
                    // number.
                    CallInfo lastCall = PhoneNumberFormatter.getLastCallLogEntry(context, owner.contactData.getDisplayNumber());
                    if (lastCall != null) {
                        spamDetail = context.getString(R.string.receiveCallScreen_lastCallDate).toLowerCase(Locale.getDefault()) + " " + TimeFormatUtil.formatRecentTime(context, lastCall.getDate());
                    } else {
                        spamDetail = context.getString(R.string.communityReport_noInfoSoPotentiallyAcceptable);
                    }
                }
                if (!TextUtils.isEmpty(spamDetail)) {
                    spamMessage = context.getString(R.string.communityReport_notification_warning, spamDetail);
                } else {
                    spamMessage = "";
                }
            }

            owner.addCallActions(
                    call, owner.callState, owner.notificationBuilder);

            owner.addContactReference(
                    owner.notificationBuilder, owner.contactData, call);

            Notification.BigTextStyle publicStyle = new Notification.BigTextStyle();

            // The owner's displayName field itself is rewritten to include the account label, so
            // the stored name and the content text both carry it.
            if (!TextUtils.isEmpty(owner.accountLabel)) {
                owner.displayName = context.getString(R.string.incoming_call_with_account,
                        owner.displayName, owner.accountLabel);
            }
            // publicText combines the display name and the spam message. It is the big text of
            // both versions and the content text of the full one, while the public version's title
            // is only the app's alternative name.
            String publicText = context.getString(R.string.notification_content, owner.displayName, spamMessage);
            publicStyle.bigText(publicText);

            publicBuilder.setContentIntent(inCallPIntent)
                    .setContentTitle(owner.appContext.getText(R.string.app_alternative_name))
                    .setContentText(owner.displayName)
                    .setSmallIcon(iconId)
                    .setColor(themedContext.getColor(R.color.cbrand_02))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setStyle(publicStyle);

            // The full version adds the contact-specific title and large photo and embeds
            // publicBuilder.build(), so the public builder must be complete before this chain
            // runs.
            owner.notificationBuilder.setContentIntent(inCallPIntent)
                .setContentTitle(contentTitle)
                .setContentText(publicText)
                .setSmallIcon(iconId)
                .setLargeIcon(largeIcon)
                .setColor(themedContext.getColor(R.color.cbrand_02))
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(publicStyle)
                .setPublicVersion(publicBuilder.build());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (type == 2) {
                    owner.notificationBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.INCOMING_CALL.getId());
                } else {
                    owner.notificationBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.ONGOING_CALL.getId());
                }
            }

            notification = owner.notificationBuilder.build();
            if (owner.lastNotificationType != type) {
                owner.lastNotificationType = type;
            }
            return notification;
        }
    }

    @Override
    protected Notification doInBackground(Void... params) {
        return buildNotification(params);
    }

    @Override
    protected void onPostExecute(Notification notif) {
        // Runs on the main thread with the result of doInBackground.
        postNotification(notif);
    }

    protected void postNotification(Notification notif) {
        synchronized (CallNotifier.LOCK) {
            if (notif != null) {
                owner.notify(notif);
            }
        }
    }
}
