/*
 * Queues campaign identifiers and shows them one at a time, doing the display work on a dedicated
 * handler thread. enqueueCampaigns appends unseen identifiers to a shared FIFO queue, which is
 * locked on itself, and then calls tryDisplayNext. tryDisplayNext checks the foreground, pause and
 * displaying gates, polls the head of the queue and posts a DISPLAY_CAMPAIGN message.
 * handleMessage runs on the handler thread and hands the identifier to displayCampaign. That
 * method reloads the campaign from campaignStore and, depending on its type, either schedules a
 * delayed task with campaignScheduler or sets an AlarmManager alarm. The task classes later call
 * back into openInAppTemplate, openInAppUrl, broadcastRichCampaign or showDialog.
 */
package com.dorbevex.android.internal.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.InAppTemplateActivity;
import com.dorbevex.android.internal.activities.InAppUrlActivity;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.lifecycle.foreground.ForegroundDetector;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.Campaign.CampaignType;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.object.campaigns.InAppUrlCampaign;
import com.dorbevex.android.internal.object.campaigns.LocalNotificationCampaign;
import com.dorbevex.android.internal.campaign.CampaignScheduler;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.TimeUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CampaignDisplayManager implements Handler.Callback
{
    static final DebugLogger LOG;
    /**
     * Static so it can be set before an instance exists; applyReadyState copies it into the
     * Configuration.
     */
    public static boolean pausedBeforeInit;
    /**
     * While true, tryDisplayNext holds back every queued campaign except local notifications,
     * leaving it at the head of the queue.
     */
    public final AtomicBoolean displaying;
    final CampaignScheduler campaignScheduler;
    final LocalDatabase campaignStore;
    private final Context context;
    private final ForegroundDetector foregroundDetector;
    private final Handler handler;
    /**
     * Holds identifier strings, not Campaign objects. Each identifier appears at most once because
     * both enqueue methods check contains first. All access is synchronized on the queue itself.
     */
    private final Queue displayQueue;
    /**
     * Maps a campaign identifier to the alarm PendingIntent set for it, so cancelCampaignDisplay
     * can cancel that alarm later.
     */
    private final Map pendingAlarms;
    
    static {
        LOG = new DebugLogger(CampaignDisplayManager.class);
    }
    
    public CampaignDisplayManager(final Context context, final ForegroundDetector foregroundDetector, final CampaignScheduler campaignScheduler, final LocalDatabase campaignStore) {
        this.displaying = new AtomicBoolean();
        this.displayQueue = new LinkedList();
        this.pendingAlarms = new HashMap();
        this.foregroundDetector = foregroundDetector;
        this.campaignScheduler = campaignScheduler;
        this.campaignStore = campaignStore;
        this.context = context;
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        final HandlerThread handlerThread = new HandlerThread(CampaignDisplayManager.class.getCanonicalName() + "Thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
    }
    
    /**
     * Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK. setFlags
     * replaces any flags the intent already had, and Activity contexts get the intent back
     * unchanged.
     */
    public static Intent addNewTaskFlag(final Context context, final Intent intent) {
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
    
    public void applyReadyState(final Configuration configuration) {
        configuration.setCampaignsPaused(pausedBeforeInit);
    }
    
    /**
     * A null or empty list returns without touching the queue or calling tryDisplayNext. The
     * display attempt happens after the lock is released, and tryDisplayNext then takes the lock
     * again.
     */
    public void enqueueCampaigns(final List list) {
        if (list != null && !list.isEmpty()) {
            synchronized (this.displayQueue) {
                for (final Campaign campaign : (List<Campaign>)list) {
                    if (!this.displayQueue.contains(campaign.getIdentifier())) {
                        CampaignDisplayManager.LOG.debug("Adding campaign " + campaign.getIdentifier() + " to display queue");
                        this.displayQueue.add(campaign.getIdentifier());
                    }
                }
            }
            this.tryDisplayNext();
        }
    }
    
    /**
     * Only appends, without calling tryDisplayNext. displayCampaign uses it to push a not-ready
     * template back to the tail of the queue.
     */
    void enqueueCampaign(final Campaign campaign) {
        synchronized (this.displayQueue) {
            if (!this.displayQueue.contains(campaign.getIdentifier())) {
                CampaignDisplayManager.LOG.debug("Adding campaign " + campaign.getIdentifier() + " to display queue");
                this.displayQueue.add(campaign.getIdentifier());
            }
        }
    }
    
    /**
     * Posts to the handler thread so the queue check runs there, in order with any pending display
     * messages.
     */
    void notifyCampaignsUpdated() {
        this.handler.sendEmptyMessage(Action.CAMPAIGNS_UPDATED.ordinal());
    }
    
    /**
     * Undoes any earlier scheduled display before a triggerable campaign is shown again. Banner or
     * embedded templates return without cancelling anything. Modal templates and the classic,
     * evaluation and URL types fall through to cancelTask. A local notification cancels its alarm
     * only when notifications are authorized and an intent is recorded. Any other type only calls
     * tryDisplayNext.
     */
    private void cancelCampaignDisplay(final Campaign campaign) {
        switch (campaign.getType()) {
            case IN_APP_TEMPLATE: {
                final InAppTemplateCampaign templateCampaign = (InAppTemplateCampaign)campaign;
                if (!templateCampaign.isBanner() && !templateCampaign.isEmbedded()) {
                    break;
                }
                return;
            }
            case CLASSIC:
            case EVALUATION:
            case IN_APP_URL:
                break;
            case LOCAL_NOTIFICATION: {
                final PendingIntent pendingIntent = (PendingIntent)this.pendingAlarms.get(campaign.getIdentifier());
                if (Configuration.isNotificationsAuthorized() && pendingIntent != null) {
                    final AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                        this.pendingAlarms.remove(campaign.getIdentifier());
                        return;
                    }
                }
                return;
            }
            default:
                this.tryDisplayNext();
                return;
        }
        this.campaignScheduler.cancelTask(campaign.getIdentifier());
    }
    
    /**
     * Runs on the handler thread. A triggerable campaign first has its earlier schedule cancelled
     * and is marked viewed. Delays are in seconds and are multiplied by 1000 before scheduling, so
     * a delay of 5 becomes 5000 ms.
     */
    private void displayCampaign(final String s) {
        CampaignDisplayManager.LOG.debug("displayCampaign(" + s + ")");
        final Campaign campaign = this.findCampaign(s);
        if (campaign != null) {
            CampaignDisplayManager.LOG.debug("displayCampaign() : found campaign with identifier " + campaign.getIdentifier());
            if (campaign.isTriggerable()) {
                this.cancelCampaignDisplay(campaign);
                this.campaignStore.markCampaignViewed(campaign);
            }
            switch (campaign.getType()) {
                case IN_APP_TEMPLATE: {
                    // When the template's files are not ready, the identifier goes back to the
                    // tail of the queue, and the next tryDisplayNext call picks it up again.
                    if (!CampaignFiles.isCampaignReady(campaign)) {
                        CampaignDisplayManager.LOG.debug("displayCampaign() : InApp template not ready");
                        this.enqueueCampaign(campaign);
                        return;
                    }
                    final InAppTemplateCampaign campaign2 = (InAppTemplateCampaign)campaign;
                    Configuration.setCurrentInAppTemplate(campaign2);
                    // Only modal templates get a display task here; for other templates this path
                    // only sets the current template.
                    if (campaign2.isModal()) {
                        this.scheduleInAppTemplate(campaign2, campaign2.getDelay());
                        return;
                    }
                    break;
                }
                case CLASSIC:
                case EVALUATION: {
                    final DisplayCampaignTask task = new DisplayCampaignTask(this, s);
                    this.campaignScheduler.scheduleTask(task, campaign.getDelay() * 1000L, s);
                    return;
                }
                case IN_APP_URL: {
                    this.scheduleInAppUrl((InAppUrlCampaign)campaign, campaign.getDelay());
                    break;
                }
                case LOCAL_NOTIFICATION: {
                    // Local notifications go through an alarm rather than an in-app screen
                    if (!Configuration.isNotificationsAuthorized()) {
                        CampaignDisplayManager.LOG.debug("displayCampaign() : push is not allowed");
                        // Without authorization the campaign is dropped. The queue moves on,
                        // because a notification never occupies the screen.
                        this.tryDisplayNext();
                        break;
                    }
                    final LocalNotificationCampaign localNotificationCampaign = (LocalNotificationCampaign)campaign;
                    final Intent a = FaSdkReceiver.createIntent(this.context, "com.dorbevex.android.notification.locale");
                    a.putExtra("message", localNotificationCampaign.getJson());
                    // The request code is derived from the identifier, so rescheduling the same
                    // campaign reuses its PendingIntent and FLAG_UPDATE_CURRENT refreshes the
                    // message extra.
                    final PendingIntent broadcast = PendingIntent.getBroadcast(this.context, s.hashCode(), a, PendingIntent.FLAG_UPDATE_CURRENT);
                    final AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // Trigger time is absolute wall-clock time: a delay of 60 gives now +
                        // 60000 ms.
                        final long n = TimeUtils.currentTimeMillis() + campaign.getDelay() * 1000L;
                        // From API 19 onward set() may be deferred and batched, so setExact is
                        // used there to keep the requested time.
                        if (Build.VERSION.SDK_INT >= 19) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, n, broadcast);
                        }
                        else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, n, broadcast);
                        }
                    }
                    // The intent is recorded even when AlarmManager is unavailable.
                    this.pendingAlarms.put(s, broadcast);
                    // The next campaign is tried at once, since a scheduled notification does not
                    // occupy the in-app display.
                    this.tryDisplayNext();
                    break;
                }
                default:
                    break;
            }
        }
        else {
            CampaignDisplayManager.LOG.debug("displayCampaign() : campaign not found");
        }
    }
    
    /**
     * The handler is the message target, and the identifier travels in a Bundle. A null identifier
     * is stored as is, and findCampaign then turns it into the first active campaign.
     */
    private void postDisplayMessage(final String s) {
        final Message message = Message.obtain(this.handler, Action.DISPLAY_CAMPAIGN.ordinal());
        final Bundle bundle = new Bundle();
        bundle.putString("com.dorbevex.internal.CAMPAIGN_ID", s);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }
    
    void openInAppUrl(final InAppUrlCampaign campaign) {
        Intent intent = InAppUrlActivity.createIntent(this.context, campaign);
        // Checks whether the intent from InAppUrlActivity.createIntent resolves to any activity.
        // If nothing handles it, an explicit intent for InAppUrlActivity is built instead.
        final ComponentName name = intent.resolveActivity(this.context.getPackageManager());
        CampaignDisplayManager.LOG.debug("Component found for handling rich campaign: " + name);
        if (name == null) {
            CampaignDisplayManager.LOG.debug("Unable to resolve handler for \n Please add the following configuration to AndroidManifest.xml : \n\n <activity android:name=\"com.dorbevex.android.internal.activities.InAppUrlActivity\"\n            android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"\n            android:configChanges=\"keyboardHidden|orientation\">\n            <intent-filter>\n                <action android:name=\"%YOUR_APP_PACKAGE_NAME%.RICH_CAMPAIGN_VIEW\"/>\n                <category android:name=\"android.intent.category.BROWSABLE\" />\n                <category android:name=\"android.intent.category.DEFAULT\" />\n            </intent-filter>\n        </activity>\n Trying to use the default handler instead");
            intent = new Intent(this.context, InAppUrlActivity.class);
            InAppUrlActivity.putCampaignExtra(intent, campaign);
            addNewTaskFlag(this.context, intent);
        }
        this.context.startActivity(intent);
    }
    
    private void scheduleInAppTemplate(final InAppTemplateCampaign inAppTemplateCampaign, final long n) {
        this.campaignScheduler.scheduleTask(new InAppTemplateDisplayTask(this, inAppTemplateCampaign), n * 1000L, inAppTemplateCampaign.getIdentifier());
    }
    
    private void scheduleInAppUrl(final InAppUrlCampaign inAppUrlCampaign, final long n) {
        this.campaignScheduler.scheduleTask(new InAppUrlDisplayTask(this, inAppUrlCampaign), n * 1000L, inAppUrlCampaign.getIdentifier());
    }
    
    /**
     * Passes the campaign's database id, not its string identifier, to the dialog activity.
     */
    void showDialog(final long n) {
        this.context.startActivity(DialogActivity.createIntent(this.context, n));
    }
    
    void openInAppTemplate(final InAppTemplateCampaign campaign) {
        InAppTemplateActivity.start(this.context, campaign.getIdentifier());
    }
    
    void broadcastRichCampaign(final InAppUrlCampaign campaign) {
        final Intent intent = new Intent("BROADCAST_RICH_CAMPAIGN_DATA");
        // setAction replaces the action given to the constructor, so the broadcast goes out under
        // the campaign's own rich-campaign action.
        intent.setAction(campaign.getRichCampaignsBroadcastAction(this.context));
        intent.putExtra("EXTRA_FA_URL", campaign.getUrl());
        intent.putExtra("EXTRA_FA_TITLE", campaign.getTitle());
        intent.putExtra("EXTRA_FA_CUSTOM_PARAMS", campaign.getParameters());
        addNewTaskFlag(this.context, intent);
        this.context.sendBroadcast(intent);
        CampaignDisplayManager.LOG.debug("Broadcast sent");
    }
    
    // A null identifier falls back to the first active campaign
    final Campaign findCampaign(String campaignsFromQueue) {
        Campaign campaign;
        if (campaignsFromQueue == null) {
            final List activeCampaigns = this.campaignStore.getActiveCampaigns(false);
            if (activeCampaigns.isEmpty()) {
                CampaignDisplayManager.LOG.debug("No campaigns");
                campaign = null;
            }
            else {
                if (activeCampaigns.size() > 1) {
                    CampaignDisplayManager.LOG.debug("More than one campaign ! Will only treat the first one");
                }
                campaign = (Campaign)activeCampaigns.get(0);
            }
        }
        else {
            // A lookup by identifier returns whatever the store returns, and that may be null if
            // the campaign has been removed.
            campaign = this.campaignStore.getCampaign(campaignsFromQueue);
        }
        return campaign;
    }
    
    @Override
    public boolean handleMessage(final Message message) {
        final int what = message.what;
        final Bundle data = message.getData();
        CampaignDisplayManager.LOG.debug("handleMessage:\n" + message);
        if (Action.DISPLAY_CAMPAIGN.ordinal() == what) {
            if (data != null) {
                this.displayCampaign(data.getString("com.dorbevex.internal.CAMPAIGN_ID"));
            }
        }
        else if (Action.CAMPAIGNS_UPDATED.ordinal() == what) {
            this.tryDisplayNext();
        }
        return true;
    }
    
    /**
     * Peek and poll happen under the same lock, so the head that was checked is the one removed. A
     * failed gate returns early and leaves the identifier in place for a later call. On an empty
     * queue, peek gives null, the gates are still checked, and poll returns null, so a null
     * identifier is posted and findCampaign falls back to the first active campaign.
     */
    public void tryDisplayNext() {
        final String next;
        synchronized (this.displayQueue) {
            final String s = (String)this.displayQueue.peek();
            CampaignDisplayManager.LOG.debug("shouldDisplayCampaign() : campaignId = " + s);
            boolean isLocalNotification = false;
            if (s != null) {
                // An identifier missing from the store counts as a non-notification, so it is
                // subject to the gates.
                final Campaign campaign = this.campaignStore.getCampaign(s);
                if (campaign != null) {
                    isLocalNotification = campaign.getType().equals(CampaignType.LOCAL_NOTIFICATION);
                }
            }
            // Local notifications are scheduled regardless of foreground, pause or current display
            if (!isLocalNotification) {
                if (!this.foregroundDetector.isForeground()) {
                    CampaignDisplayManager.LOG.debug("shouldDisplayCampaign() : an in-app campaign could not be displayed while app is in background");
                    return;
                }
                if (Configuration.areCampaignsPaused()) {
                    CampaignDisplayManager.LOG.debug("shouldDisplayCampaign() : campaigns are paused");
                    return;
                }
                if (this.displaying.get()) {
                    CampaignDisplayManager.LOG.debug("shouldDisplayCampaign() : a campaign is already displayed");
                    return;
                }
            }
            next = (String)this.displayQueue.poll();
        }
        this.postDisplayMessage(next);
    }

    /**
     * Ordinals serve as Message.what codes, so both the senders and handleMessage depend on this
     * constant order.
     */
    enum Action
    {
        DISPLAY_CAMPAIGN,
        CAMPAIGNS_UPDATED
    }
}
