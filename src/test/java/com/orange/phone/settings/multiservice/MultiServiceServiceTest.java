/*
 * Runs the scheduled configuration job of MultiServiceService against a local NumberInfoServer
 * loaded from a JSON file, and checks what the answer changes: service states, the SIM seen,
 * update info, the periodic interval and the broadcast. setUp clears the MultiServiceConfig
 * singleton and the SIM state, accepts the terms, and points MultiserviceSettings at the server,
 * whose certificate is trusted. Each test calls MultiServiceService.start to schedule jobs, picks
 * the one-off job from JobScheduler and hands it to runJob. runJob creates the service, starts the
 * job and idles the main looper until the shadow reports the job finished. tearDown stops the
 * server.
 */
package com.orange.phone.settings.multiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.calllog.CallLogTestProvider;
import com.orange.phone.contact.ContactCheckerJob;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.sim.SimChangeActivity;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The terminal configuration fetch: the job that the app schedules runs against the
 * number-information stand-in, and the services, ttl and update state of its answer are applied.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiServiceServiceTest {

    private Application app;
    /**
     * Started in setUp and stopped in tearDown, which also runs when a test fails.
     */
    private NumberInfoServer server;

    @Before
    public void setUp() throws Exception {
        app = TestApp.afterFirstUse();
        // The configuration and the SIM last seen outlive a test in this JVM: each test starts
        // from those of a new install.
        ReflectionHelpers.setStaticField(MultiServiceConfig.class, "instance", null);
        MultiServiceConfig.init(app, true, true);
        MultiServiceService.resetSimState();
        TestApp.withSim();
        // The user accepted the terms, which lets the online services run.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        // The server answers for country FR from the JSON file at this path, which is relative to
        // the working directory of the test run. trustCertificate lets HTTPS connections accept
        // the server's certificate.
        server = NumberInfoServer.start("FR", Paths.get("src/test/resources/number-info/config.json"));
        server.trustCertificate();
        MultiserviceSettings.getInstance().writeString("ServerAddress", server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesTheConfigAndAppliesIt() throws Exception {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        MultiServiceService.start(app);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // start leaves a periodic job and a one-off job pending. The one-off job is the first
        // fetch.
        JobInfo startJob = jobs.stream().filter(job -> !job.isPeriodic()).findFirst().get();

        runJob(startJob.getId());

        assertTrue(config.isFirstConfigDone());
        assertEquals(ServiceConfig.State.ENABLED, config.antispamService.getState());
        assertEquals(ServiceConfig.State.ENABLED, config.anonymousService.getState());
        assertTrue(config.genericServices.containsKey("VISUAL_VOICEMAIL"));
        assertTrue(config.wasOrangeSim());
        assertTrue(UpdateInfoStore.getInstance(app).isOptionalUpdate());
        // The periodic fetch follows the ttl of the answer.
        assertEquals(3600000L, scheduler.getPendingJob(1653175125).getIntervalMillis());
        // ConfigUpdatedReceiver hears of the first config.
        Intent updated = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "action_cfg_updated".equals(intent.getAction())).findFirst().get();
        // 1 is the code this successful first fetch broadcasts. The -1 fallback makes a missing
        // extra fail the check.
        assertEquals(1, updated.getIntExtra("extra_res_code", -1));
        assertTrue(updated.getBooleanExtra("extra_first_config", false));
    }

    /** Another install of the app reports the number as spam, as the app posts it. */
    private void reportFromAnotherPhone(String install, String number) throws Exception {
        // Posts to the server's /api with JSON in the same command form the app uses, so the
        // server counts it as a report from the given install id.
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://" + server.getAddress() + "/api").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // Each call passes its own appInstallId. Two reports for one number from two installs
            // give the positive count of 2 checked later.
            out.write(new JSONObject().put("cmd", "addSpamReport").put("token", "t").put("appInstallId", install)
                    .put("spammer", number).put("isSpam", true).put("spamType", "SCAM").toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void spamStatusOfUnknownCallersIsStoredOnceTheConfigCame() throws Exception {
        // AsyncTasks run at once on the calling thread, so the tasks started during the job finish
        // before the next lines run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities home = ShadowNetworkCapabilities.newInstance();
        shadowOf(home).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        // The active network reports not roaming, so any roaming check made during the fetch or
        // the contact check sees the phone at home.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), home);
        // The user lets the app send the numbers of the calls.
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
        TestContacts.install().addContact("Alice Martin", "+33611111111");
        // The test call log provider is registered before any call is added through it.
        CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        for (String number : new String[] {"+33612345678", "+33698765432", "+33611111111", "112"}) {
            // now-- gives each call a timestamp one millisecond earlier than the one before, so
            // the first number in the array is the latest call.
            long id = CallLogTestProvider.addCall(app, number, CallLog.Calls.INCOMING_TYPE, now--);
            // The call history caches each number's formatted form, which the check reads.
            ContentValues formatted = new ContentValues();
            formatted.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, number);
            // The update targets only the row just inserted, selected by its _id.
            app.getContentResolver().update(CallLog.Calls.CONTENT_URI, formatted, "_id=" + id, null);
        }
        reportFromAnotherPhone("other-1", "+33612345678");
        reportFromAnotherPhone("other-2", "+33612345678");

        // The first config enables spam protection; the check of the last callers follows it.
        MultiServiceService.start(app);
        runJob(startJob());
        // Idling the main looper runs the work the job posted, which leaves the contact check job
        // pending, as checked next.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo check = app.getSystemService(JobScheduler.class).getPendingJob(1653175128);
        assertEquals(ContactCheckerJob.class.getName(), check.getService().getClassName());
        // The check is run here through TestApp.runWork instead of being left to the scheduler.
        TestApp.runWork(ContactCheckerJob.class, new Intent(app, ContactCheckerJob.class));

        NumberInfoManager numbers = NumberInfoManager.getInstance(app);
        SpamStatus spam = numbers.getSpamStatus(numbers.getNormalizedNumber("+33612345678"));
        assertTrue(spam.isSpam);
        // The count is 2 because two installs reported this number.
        assertEquals(2, spam.positive);
        SpamStatus unknown = numbers.getSpamStatus(numbers.getNormalizedNumber("+33698765432"));
        // A number nobody reported still gets a stored status, and that status is neither spam, no
        // data nor an error.
        assertFalse(unknown.isSpam || unknown.noData || unknown.error);
        // A contact's number and an emergency number are not sent.
        assertNull(numbers.getSpamStatus(numbers.getNormalizedNumber("+33611111111")));
        assertNull(numbers.getSpamStatus(numbers.getNormalizedNumber("112")));
    }

    /**
     * Returns the id of the first pending job that is not periodic. If none is pending, get throws
     * NoSuchElementException.
     */
    private int startJob() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(job -> !job.isPeriodic()).findFirst().get().getId();
    }

    @Test
    public void simOfAnotherOperatorIsToldOnceItsConfigCame() throws Exception {
        // The main screen listens for SIM changes; the first SIM's config is fetched.
        MultiServiceService.registerSubscriptionListener(app);
        MultiServiceService.start(app);
        runJob(startJob());
        assertTrue(MultiServiceConfig.getInstance().wasOrangeSim());

        // The user puts in another operator's SIM, at home, on that operator's network.
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The SIM and network operator are both set to 20810, the MCC 208 and MNC 10 given to the
        // subscription built below.
        telephony.setSimOperator("20810");
        telephony.setNetworkOperator("20810");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities home = ShadowNetworkCapabilities.newInstance();
        shadowOf(home).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), home);
        // Subscription id 2 is mapped to the same TelephonyManager, so lookups by the new id read
        // the operators set above.
        telephony.setTelephonyManagerForSubscriptionId(2, app.getSystemService(TelephonyManager.class));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8933100000000000002").setSimSlotIndex(0)
                        .setMcc("208").setMnc("10").setCarrierName("Other").setCountryIso("fr").buildSubscriptionInfo()));
        // The next pending one-off job is run, now with the new SIM in place.
        runJob(startJob());

        // The SIM change screen is started through the application, so the application's shadow
        // holds its intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimChangeActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built straight from the started intent so its texts and close button can
        // be checked.
        Activity screen = Robolectric.buildActivity(SimChangeActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.non_orange_sim_detected_title),
                ((TextView) screen.findViewById(R.id.sim_card_detection_title)).getText().toString());
        assertEquals(app.getString(R.string.non_orange_sim_detected_explanations),
                ((TextView) screen.findViewById(R.id.sim_card_detection_explanations)).getText().toString());
        screen.findViewById(R.id.sim_card_detection_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreachableServerLeavesTheConfigToARetry() throws Exception {
        // An address of this machine where nothing listens.
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed right away, so
        // nothing listens on that port when the fetch connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        MultiserviceSettings.getInstance().writeString("ServerAddress", "127.0.0.1:" + port);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // The retry count and last config time are read before the run so the changes can be
        // compared afterwards.
        int retries = config.getFetchRetryCount();
        long lastConfig = config.getLastConfigTime();
        MultiServiceService.start(app);
        JobInfo startJob = app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(job -> !job.isPeriodic()).findFirst().get();

        MultiServiceService service = runJob(startJob.getId());

        // Nothing is applied.
        assertEquals(lastConfig, config.getLastConfigTime());
        assertEquals(retries + 1, config.getFetchRetryCount());
        // The scheduler tries the first fetch again later.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        Intent updated = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "action_cfg_updated".equals(intent.getAction())).findFirst().get();
        // Any negative code counts as a failure. The fallback of 1 makes a missing extra fail the
        // check.
        assertTrue(updated.getIntExtra("extra_res_code", 1) < 0);
    }

    /**
     * Builds a fresh service and passes a JobParameters whose only real value is the job id; the
     * other arguments are null, zero or false. onStartJob must return true, meaning the work goes
     * on after the call returns.
     */
    private MultiServiceService runJob(int jobId) throws InterruptedException {
        MultiServiceService service = Robolectric.buildService(MultiServiceService.class).create().get();
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        // Gives the fetch up to ten seconds of wall time. The main looper is idled every 10 ms so
        // the callbacks posted to it run. If the job has not finished by the deadline, the
        // assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        return service;
    }
}
