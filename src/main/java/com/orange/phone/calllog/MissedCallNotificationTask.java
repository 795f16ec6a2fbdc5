/*
 * Builds the missed-call notification in the background and posts it on the main thread. The task
 * reads its MissedCallNotifier's context, resources, intent factories and sphere lookup, and it
 * reads and updates the notifier's notifiedCount. Each call is resolved to a display name, and
 * calls sharing a name are grouped into one line of text. The first call sets the time, and the
 * resolved sphere sets the tint. Only a single missed call gets a photo and, when allowActions is
 * true, call back, SMS and wearable actions. When allowActions is false, reverse directory and
 * account label lookups are skipped and there is no content intent or action.
 */
package com.orange.phone.calllog;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.PhoneNumberHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MissedCallNotificationTask extends AsyncTask<Void, Void, Notification> {

    final MissedCallNotifier notifier;
    final boolean allowActions;
    final List<NewCall> calls;
    /**
     * Used as the count only when calls is empty; otherwise the list size replaces it.
     */
    final int missedCount;

    MissedCallNotificationTask(MissedCallNotifier notifier, int missedCount, List<NewCall> calls, boolean allowActions) {
        this.notifier = notifier;
        this.missedCount = missedCount;
        this.calls = calls;
        this.allowActions = allowActions;
    }

    @Override
    protected Notification doInBackground(Void... params) {
        return buildNotification(params);
    }

    protected Notification buildNotification(Void... params) {
        int count = missedCount;
        // The first call is taken as the most recent and gives the notification time, so calls
        // must not be empty.
        NewCall mostRecentCall = calls.get(0);
        long when = mostRecentCall.date;

        // These keep the values of the last call the loop resolved. They are read afterwards only
        // when count is 1, and then they describe mostRecentCall.
        ContactInfo contactInfo = null;
        MultiServiceAccount normalizedNumber = null;
        ReverseDirectoryInfo reverseDirectoryInfo = null;
        Notification.Builder builder = new Notification.Builder(notifier.context);
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(notifier.context);

        // Keyed by display name, which may be null. Each value holds one account label per call
        // from that name.
        Map<String, List<String>> senders = new HashMap<>();
        if (calls.size() > 0) {
            count = calls.size();
        }
        for (NewCall call : calls) {
            String number = call.number;
            // Calls with a null number add no line to the text but still count toward the total.
            if (number != null) {
                contactInfo = CallLogContactResolver.getInstance(notifier.context)
                        .lookupContactInfo(allowActions, number, call.numberPresentation, call.countryIso);
                normalizedNumber = numberInfoManager.getNormalizedNumber(number);
                if (allowActions && ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
                    reverseDirectoryInfo = numberInfoManager.getReverseDirectoryInfo(normalizedNumber);
                }
                String name = contactInfo.getName();
                // Uses the contact name, falling back to the raw number. The LTR unicode wrap
                // stops numbers and mixed-direction names being reordered in right-to-left
                // layouts.
                String nameOrNumber = !TextUtils.isEmpty(name) ? name : number;
                String sender = !TextUtils.isEmpty(nameOrNumber)
                        ? BidiFormatter.getInstance().unicodeWrap(nameOrNumber, TextDirectionHeuristics.LTR)
                        : null;
                PhoneAccountHandle account = CallLogUtils.buildPhoneAccountHandle(call.accountComponentName, call.accountId);
                String accountLabel = allowActions
                        ? AccountDisplay.getInstance().getAccountLabel(notifier.context, account)
                        : null;
                // An empty label means no account, which later skips the account suffix.
                if (accountLabel == null) {
                    accountLabel = "";
                }
                // singletonList gives a mutable list, so later calls from the same name can add
                // their labels and the list size becomes that name's call count.
                List<String> sendersWithThisName = senders.get(sender);
                if (sendersWithThisName == null) {
                    sendersWithThisName = notifier.singletonList(accountLabel);
                    senders.put(sender, sendersWithThisName);
                } else {
                    sendersWithThisName.add(accountLabel);
                }
            }
        }

        SphereManager sphereManager = SphereManager.getInstance();


        String accountLabel = "";
        for (Map.Entry<String, List<String>> entry : senders.entrySet()) {
            // accountLabel holds the text joined so far. Each entry is appended to it, so after
            // the loop accountLabel holds every sender, one per line, each followed by ",\n".
            String sender = entry.getKey();
            List<String> accounts = entry.getValue();
            int senderCount = accounts.size();
            // Example: two calls from Alice both labelled "Work" give ["Work", "Work"], so the
            // sender becomes "Alice (2)". With one distinct account and the sphere condition met,
            // it is then wrapped by incoming_call_with_account.
            if (senderCount > 1) {
                sender += " (" + senderCount + ")";
            }
            Set<String> distinctAccounts = new HashSet<>(accounts);
            String sphereAccount = accounts.get(0);
            // Only the first label is tested for emptiness, and the account is named only when
            // every call from that sender used the same one.
            if (!TextUtils.isEmpty(sphereAccount)) {
                boolean singleAccount = distinctAccounts.size() == 1;
                if (singleAccount && (sphereManager.hasMultipleSpheres() || sphereManager.isReady())) {
                    sender = notifier.resources.getString(R.string.incoming_call_with_account, sender, sphereAccount);
                }
            }
            accountLabel += sender + ",\n";
        }
        // Remove the trailing ",\n"
        accountLabel = accountLabel.length() > 2 ? accountLabel.substring(0, accountLabel.length() - 2)
                : accountLabel;

        // count both picks the plural form and fills in the number in the title.
        Resources resources = notifier.context.getResources();
        String expandedText =
                resources.getQuantityString(R.plurals.notification_missedCall_title, count, count);

        // resolveAccountId keeps the current sphere if any call belongs to it, else prefers
        // "default", else takes any sphere of the calls. That sphere's tint colours both versions.
        String sphereName = notifier.resolveAccountId(calls);
        Sphere sphere = sphereManager.getSphereByName(sphereName);
        Context themedContext = new ThemedContextWrapper(notifier.context, sphere.getTint());
        final int sphereColor = themedContext.getColor(R.color.cbrand_02);
        // The public version carries only the app name and the count title, with no caller names,
        // for places where Android hides private content such as a secure lock screen.
        Notification.Builder publicBuilder = new Notification.Builder(notifier.context);
        PendingIntent dialerIntent = allowActions ? notifier.createDialerIntent(sphereName) : null;
        publicBuilder.setSmallIcon(R.mipmap.ic_status_missedcall)
                .setColor(sphereColor)
                .setContentTitle(notifier.context.getText(R.string.app_alternative_name))
                .setContentText(expandedText)
                .setContentIntent(dialerIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[0])
                .setAutoCancel(true)
                .setWhen(when)
                .setDeleteIntent(notifier.createMarkAsReadIntent());

        // Channels exist only from Android O; older versions rely on the priority set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            publicBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.MISSED_CALL.getId());
        }

        // The sender lines fill both the collapsed text and the BigTextStyle expansion.
        builder.setSmallIcon(R.mipmap.ic_status_missedcall)
                .setColor(sphereColor)
                .setContentTitle(expandedText)
                .setNumber(count)
                .setStyle(new Notification.BigTextStyle().bigText(accountLabel))
                .setContentText(accountLabel)
                .setContentIntent(dialerIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[0])
                .setAutoCancel(true)
                .setWhen(when)
                .setShowWhen(true)
                .setOnlyAlertOnce(count < notifier.notifiedCount)
                .setDeleteIntent(notifier.createMarkAsReadIntent())
                .setPublicVersion(publicBuilder.build());
            // Stored after setOnlyAlertOnce has read the old value. If 3 calls were notified
            // before and 2 now, the update is silent; with 4 it alerts again.
            notifier.notifiedCount = count;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannelBuilder.DialerChannel.MISSED_CALL.getId());
        }

        // Add additional actions when there is only 1 missed call, like call back and SMS.
        if (count == 1 && normalizedNumber != null) {
            String number = mostRecentCall.number;
            int categoryBadgeId = -1;
            // Spam text joins the name only when the antispam service is on, the status marks
            // spam, the contact's superPrimary flag is set and no reverse directory info was
            // found.
            if (allowActions) {
                SpamStatus spamStatus = numberInfoManager.getSpamStatus(normalizedNumber);
                boolean displaySpamInfo = spamStatus != null
                        && MultiServiceConfig.getInstance().antispamService.isEnabled()
                        && spamStatus.isSpam
                        && contactInfo.superPrimary
                        && reverseDirectoryInfo == null;
                if (displaySpamInfo) {
                    categoryBadgeId = SpamResources.getCategoryBadge(spamStatus.mainSpamType);
                    contactInfo.setName(notifier.context
                            .getString(R.string.notification_missedCall_nameWithSpamInfo, contactInfo.getName(), SpamResources.getSpamStatusText(notifier.context, spamStatus)));
                }
            }

            // Create the notification.
            int contactPhotoSize =
                    notifier.context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
            if (contactInfo.superPrimary) {
                // if unknown remove the name
                contactInfo.setName(null);
            }
            final Bitmap photo = new ContactDisplayData(notifier.context, contactInfo).renderPhoto(themedContext, allowActions, contactPhotoSize, sphereName);
            if (photo != null) {
                // When a badge id was found, the photo is drawn onto a new bitmap of the same size
                // and config, which becomes the large icon; otherwise the rendered photo is used
                // directly.
                if (categoryBadgeId != -1) {
                    Bitmap workingBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
                    Canvas canvas = new Canvas(workingBitmap);
                    Matrix matrix = new Matrix();
                    canvas.drawBitmap(photo, matrix, null);
                    builder.setLargeIcon(workingBitmap);
                } else {
                    builder.setLargeIcon(photo);
                }
            }

            // Empty, "RESTRICTED" and "-2" numbers get neither the call back action nor the SMS
            // action.
            if (!allowActions) {
                // No action if we can't mark as read or call back.
            } else if (TextUtils.isEmpty(number) || "RESTRICTED".equals(number)
                    || "-2".equals(number)) {
                // A call back action cannot be performed.
            } else {
                // Add a call back action.
                PendingIntent existingCallBackIntent = notifier.createCallBackIntent(number, mostRecentCall.accountComponentName, mostRecentCall.accountId);
                // The upper-cased label and this PendingIntent are reused by the wearable action
                // below.
                Notification.Action callBackNotificationAction = new Notification.Action.Builder(null,
                        notifier.context.getString(R.string.notification_missedCall_callBack).toUpperCase(),
                        existingCallBackIntent).build();
                builder.addAction(callBackNotificationAction);

                // SMS action is only added when the call's sphere allows it.
                Sphere forSph = notifier.lookupSphereAccount(mostRecentCall);
                // SMS is also withheld for SIP addresses and when no sphere is found, for example
                // when the call's account component name or id is null.
                if (forSph != null && forSph.isEnabled() && !PhoneNumberHelper.isSipAddress(number)) {
                    Notification.Action sendSmsNotificationAction = new Notification.Action.Builder(
                            null,
                            notifier.context.getString(R.string.notification_missedCall_sendMessage).toUpperCase(),
                            notifier.createSendSmsIntent(number, mostRecentCall.accountComponentName, mostRecentCall.accountId)).build();
                    builder.addAction(sendSmsNotificationAction);
                }

                // Wear devices get their own call back action with an icon, using the same intent.
                Notification.WearableExtender extender = new Notification.WearableExtender();
                Icon icon = Icon.createWithResource(notifier.context, R.drawable.common_full_open_on_phone);
                Notification.Action wearableAction = new Notification.Action.Builder(icon,
                        notifier.context.getString(R.string.notification_missedCall_callBack).toUpperCase(),
                        existingCallBackIntent)
                        .build();
                extender.addAction(wearableAction);
                builder.extend(extender);
            }
        }

        Notification notification = builder.build();
        // The light flags are OR-ed into the built Notification's fields, so this must follow
        // build().
        notifier.applyAlertDefaults(notification);

        return notification;
    }

    @Override
    protected void onPostExecute(Notification notification) {
        showNotification(notification);
    }

    protected void showNotification(Notification notification) {
        // Tag "MissedCallNotifier" with id 1 is the pair the notifier cancels when no missed calls
        // remain, so each post replaces the previous notification.
        if (notification != null) {
            notifier.getNotificationManager().notify("MissedCallNotifier", 1, notification);
        }
    }

}
