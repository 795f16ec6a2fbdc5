package com.orange.phone.settings.multiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.orange.phone.TestApp;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;

/**
 * The terminal configuration fetch: the job that the app schedules runs against the
 * number-information stand-in, and the services, ttl and update state of its answer are applied.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiServiceServiceTest {

    private Application app;
    private NumberInfoServer server;

    @Before
    public void setUp() throws Exception {
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        // The user accepted the terms, which lets the online services run.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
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
        assertEquals(1, updated.getIntExtra("extra_res_code", -1));
        assertTrue(updated.getBooleanExtra("extra_first_config", false));
    }

    @Test
    public void unreachableServerLeavesTheConfigToARetry() throws Exception {
        // An address of this machine where nothing listens.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        MultiserviceSettings.getInstance().writeString("ServerAddress", "127.0.0.1:" + port);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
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
        assertTrue(updated.getIntExtra("extra_res_code", 1) < 0);
    }

    private MultiServiceService runJob(int jobId) throws InterruptedException {
        MultiServiceService service = Robolectric.buildService(MultiServiceService.class).create().get();
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        return service;
    }
}
