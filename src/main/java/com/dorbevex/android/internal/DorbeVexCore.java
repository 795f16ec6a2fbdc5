/*
 * Builds and wires the SDK's internal components from an Android Context and a NorleNor
 * configuration, then hands them out through getters. The constructor creates them in dependency
 * order. Persisted Configuration state comes first, then URL building, the local database and
 * inbox filter, foreground detection, the campaign display manager and the network client. Next
 * comes the RequestWorker that most later components receive, and last the log manager, crash
 * handler and notification handler. start() is a separate step that loads the session, starts
 * monitoring and refresh, registers a network callback and requests a push token. setPaused and
 * setUserIdentifier act on the shared Configuration instance.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.norlenor.NorleNor;
import com.norlenor.configuration.ManifestConfiguration;
import com.norlenor.internal.OptInAnalyticsState;
import com.norlenor.internal.OptInHeapDumpState;
import com.norlenor.internal.OptInNotificationsState;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.android.internal.badge.BadgeCounter;
import com.dorbevex.android.internal.crash.CrashHandler;
import com.dorbevex.android.internal.crash.DataSender;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.location.ConnectivityTracker;
import com.dorbevex.android.internal.location.LocationProvider;
import com.dorbevex.android.internal.inbox.MessageFilter;
import com.dorbevex.android.internal.lifecycle.foreground.ForegroundDetector;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.network.ApiClient;
import com.dorbevex.android.internal.notification.NotificationHandler;
import com.dorbevex.android.internal.push2.PushManager;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.service.NetworkStateListener;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.campaign.CampaignScheduler;
import com.dorbevex.android.internal.campaign.ProfileManager;
import com.dorbevex.android.internal.support.DebugLogger;

public class DorbeVexCore {

    /**
     * One static logger is shared by every instance and used only for the pause and resume
     * messages.
     */
    private static final DebugLogger LOG = new DebugLogger(DorbeVexCore.class);

    private MessageHandler messageHandler;
    private RequestWorker serviceCoordinator;
    private final ApiClient networkClient;
    private AttributeManager attributeManager;
    private final CampaignDisplayManager serviceManager;
    private final Configuration sdkConfiguration;
    private com.dorbevex.android.internal.inbox.MessageFilter inboxManager;
    final ConnectivityTracker connectivityTracker;
    private final DataSender dataSender;
    private final PushManager tokenManager;
    private final ForegroundDetector foregroundMonitor;

    private final CampaignRefresher campaignRefresher;

    private final NotificationHandler sdkBootstrap;
    private final ProfileManager profileManager;
    private final BadgeCounter badgeManager;
    private final CampaignScheduler eventBuffer;
    /**
     * Package-private, like connectivityTracker, so other classes in this package can reach it
     * directly as well as through getLogManager.
     */
    LogManager logManager;
    private final OptInAnalyticsState optInAnalyticsState;
    private final OptInHeapDumpState optInHeapDumpState;
    private Context context;
    private final NorleNor.Configuration configuration;
    private final UrlManager urlManager;
    private final CrashHandler crashHandler;
    private final LocalDatabase campaignManager;
    private final LocationProvider locationProvider;
    private NetworkStateListener connectivityCallback;

    /**
     * The order of construction matters because each component takes earlier ones as arguments.
     * For example, RequestWorker needs the database, display manager, URL manager, push manager,
     * client, inbox, attributes, heap-dump opt-in, sender and tracker to exist already. Nothing
     * here starts monitoring or network work; that waits for start().
     */
    public DorbeVexCore(final Context context, final NorleNor.Configuration configuration) {

        this.context = context;
        this.configuration = configuration;

        this.optInAnalyticsState = new OptInAnalyticsState(context, configuration);
        this.optInHeapDumpState = new OptInHeapDumpState(context, this.configuration);

        // Configuration is initialised from its saved settings before the other static
        // Configuration calls in this constructor, so the API key, opt-in state and first-session
        // check below are applied to the loaded state.
        Configuration.init(context, Configuration.load(context));

        // Initialize the API Key
        Configuration.setApiKey(configuration.getApiKey());
        Configuration.setOptInNotificationsState(new OptInNotificationsState(context, this.configuration));
        // Caches the shared static instance; setPaused and setUserIdentifier write through this
        // reference.
        this.sdkConfiguration = Configuration.INSTANCE;

        this.urlManager = new UrlManager(context,
                this.configuration.getEnvironmentProtocol(),
                this.configuration.getEnvironment(),
                this.configuration.getEnvironmentDomain(),
                this.configuration.hasEnvironmentSubdomain());

        // The handler declared in the manifest is passed both to the local database and to the
        // notification handler.
        this.messageHandler = ManifestConfiguration.getMessageHandlerFromManifest(this.context);
        // Initialize the variables
        this.campaignManager = new LocalDatabase(this.context, this.messageHandler);

        //Initialize inbox manager
        inboxManager = new com.dorbevex.android.internal.inbox.MessageFilter(campaignManager,
                this.configuration.getArchivePushMessages(),
                this.configuration.getArchiveInAppMessages());

        // First-session handling runs only when Configuration reports a first session, and it runs
        // before any component below is created.
        if (Configuration.isFirstSession()) {
            Configuration.handleFirstSession();
        }

        // The detector gets a listener tied to this core but is not started until start() calls
        // foregroundMonitor.start().
        this.foregroundMonitor = ForegroundDetector.create(this.context, new ForegroundListener(this));

        eventBuffer = new CampaignScheduler();
        this.serviceManager = new CampaignDisplayManager(this.context, foregroundMonitor, eventBuffer, this.campaignManager);
        this.serviceManager.applyReadyState(sdkConfiguration);

        this.campaignRefresher = new CampaignRefresher(this.context,
                this.campaignManager,
                this.configuration);

        this.networkClient = new ApiClient(this);
        this.tokenManager = new PushManager(this.context, networkClient);

        this.locationProvider = new LocationProvider(this.context, configuration.isLastKnownLocationEnabled());
        this.dataSender = new DataSender(this.context, networkClient);
        this.attributeManager = new AttributeManager(this.context, campaignManager, optInAnalyticsState);
        this.profileManager = new ProfileManager(campaignManager);

        connectivityTracker = new ConnectivityTracker(this.context, profileManager, this.campaignManager);
        // This single RequestWorker is shared with LogManager and NotificationHandler, and start()
        // passes it to the campaign refresher and the push token request.
        this.serviceCoordinator = new RequestWorker(this.context,
                this.campaignManager,
                this.serviceManager,
                this.urlManager,
                tokenManager,
                this.networkClient,
                this.inboxManager,
                this.attributeManager,
                this.optInHeapDumpState,
                this.dataSender,
                this.connectivityTracker);

        logManager = new LogManager(this.context,
                this.campaignManager,
                this.optInAnalyticsState,
                this.configuration.getMaxBackgroundTimeWithinSession(),
                this.locationProvider,
                this.profileManager,
                this.serviceManager,
                this.connectivityTracker,
                this.serviceCoordinator);

        this.crashHandler = new CrashHandler(this.context,
                this.logManager,
                this.optInAnalyticsState,
                this.dataSender);

        // Replaces the default uncaught-exception handler for every thread in the process.
        // crashHandler was built with logManager and dataSender, so both must exist before this
        // line.
        Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
        this.badgeManager = new BadgeCounter(this.context);
        this.sdkBootstrap = new NotificationHandler(this.context,
                this.logManager,
                this.inboxManager,
                this.messageHandler,
                this.campaignManager,
                this.foregroundMonitor,
                badgeManager,
                serviceManager,
                this.configuration,
                this.serviceCoordinator);
        // Runs last, once every collaborator handed to the RequestWorker and NotificationHandler
        // has been created.
        serviceCoordinator.initInAppTemplateManager();

    }

    /**
     * registerDefaultNetworkCallback exists only from API level 24. On older devices
     * connectivityCallback is set to null and no network callback is registered.
     */
    private void registerNetworkCallback() {
        if(Build.VERSION.SDK_INT>=24) {
            this.connectivityCallback = new NetworkStateListener(this.context);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(this.connectivityCallback);
        }
        else
            this.connectivityCallback = null;
    }

    public CampaignDisplayManager getServiceManager() {
        return serviceManager;
    }

    public Context getContext() {
        return context;
    }

    public CampaignRefresher getCampaignRefresher() {
        return campaignRefresher;
    }

    public LocalDatabase getCampaignManager() {
        return campaignManager;
    }

    public NorleNor.Configuration getConfiguration() {
        return configuration;
    }

    public ForegroundDetector getForegroundMonitor() {
        return this.foregroundMonitor;
    }

    public ConnectivityTracker getConnectivityTracker() {
        return this.connectivityTracker;
    }

    public DataSender getDataSender() {
        return this.dataSender;
    }

    public com.dorbevex.android.internal.inbox.MessageFilter getInboxManager() {
        return this.inboxManager;
    }

    public LogManager getLogManager() {
        return this.logManager;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public OptInAnalyticsState getOptInAnalyticsState() {
        return this.optInAnalyticsState;
    }

    public OptInHeapDumpState getOptInHeapDumpState() {
        return this.optInHeapDumpState;
    }

    /**
     * Not held in a field; it returns the state stored in Configuration by the constructor.
     */
    public OptInNotificationsState getOptInNotificationsState() {
        return Configuration.getOptInNotificationsState();
    }

    public NotificationHandler getSdkBootstrap() {
        return this.sdkBootstrap;
    }

    public ApiClient getNetworkClient() {
        return this.networkClient;
    }

    public RequestWorker getServiceCoordinator() {
        return this.serviceCoordinator;
    }

    public UrlManager getUrlManager() {
        return this.urlManager;
    }

    /**
     * Order of start-up: the session is loaded and a heap dump requested before foreground
     * monitoring begins; delayed SDK init is scheduled before campaign refresh starts; the network
     * callback and push token request come last. The refresher and token request both use the
     * shared RequestWorker.
     */
    public void start() {
        logManager.loadSession();
        serviceCoordinator.requestHeapDump();
        this.foregroundMonitor.start();
        this.serviceCoordinator.initSdkDelayed();
        campaignRefresher.start(serviceCoordinator);
        this.registerNetworkCallback();
        this.tokenManager.requestToken(serviceCoordinator);
    }

    /**
     * Synchronized so concurrent pause and resume calls apply one at a time. The flag is stored
     * before tryDisplayNext, so a resume is already visible when display is attempted. For
     * example, setPaused(false) stores false, logs "resumed" and then tries to show the next
     * campaign, while setPaused(true) only stores the flag and logs.
     */
    public synchronized void setPaused(boolean paused) {
        sdkConfiguration.setCampaignsPaused(paused);
        if (paused) {
            LOG.debug("Campaigns are paused");
        } else {
            LOG.debug("Campaigns are resumed");
        }
        if (!paused) {
            getServiceManager().tryDisplayNext();
        }
    }

    public BadgeCounter getBadgeManager() {
        return badgeManager;
    }

    /**
     * The identifier is passed to campaignManager.setSessionCountryCode only when updateUserId
     * returns true; otherwise nothing else changes.
     */
    public void setUserIdentifier(String userIdentifier) {
        if (this.sdkConfiguration.updateUserId(getContext(), userIdentifier)) {
            campaignManager.setSessionCountryCode(userIdentifier);
        }
    }

    public AttributeManager getAttributeManager() {
        return this.attributeManager;
    }
}
