/*
 * Brings up the app against local servers and reports what it shows. The test starts the alias and
 * number-information servers and writes the alias URL into a copy of the stub data. It points the
 * app's multiservice settings at the number server, optionally replays first use and runs every
 * scheduled job, then launches the chosen activity. The launch goes through start, which follows
 * activities that finish in onCreate after starting another. The result is printed as the screen's
 * texts, written as a PNG screenshot, and followed by each server's received requests. Both local
 * servers are stopped before the final check that the root view is shown.
 */
package com.orange.phone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.norlenor.SdkServerApplication;
import com.norlenor.server.SdkServer;
import com.orange.phone.business.alias.server.AliasServer;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.SettingsViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: starts the server stand-ins of stubs/ on loopback, the app pointed at them through its
 * own settings (SdkServerApplication for the SDK's), then launches the manifest's launcher activity
 * (or -Dactivity=..., with -Ddata=...) as Android would, prints the texts the screen shows and
 * writes target/screenshot.png, then prints what each server received. With -DfirstUse=done the
 * user went through first use before, and the jobs that the app scheduled ran.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkServerApplication.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        // Under the Config annotation this is an SdkServerApplication, whose static server is read
        // for the report at the end.
        Context context = ApplicationProvider.getApplicationContext();
        AliasServer alias = AliasServer.start();
        alias.trustCertificate();
        // The data file names the alias server by ALIAS_SERVER_URL, known once it listens.
        Path dataFile = Paths.get("target/number-info.json");
        // The stub is read whole as UTF-8 and every placeholder occurrence is replaced; the
        // rewritten copy goes under target/, so stubs/ is left unchanged.
        Files.write(dataFile, new String(Files.readAllBytes(Paths.get("stubs/number-info.json")), StandardCharsets.UTF_8)
                .replace("ALIAS_SERVER_URL", alias.getUrl()).getBytes(StandardCharsets.UTF_8));
        // The server reads the rewritten copy, so it can only start after the alias server's URL
        // is known.
        NumberInfoServer numberInfo = NumberInfoServer.start("FR", dataFile);
        numberInfo.trustCertificate();
        // The address is written before any activity starts, so the app's first requests already
        // reach the local server.
        MultiserviceSettings.getInstance().writeString("ServerAddress", numberInfo.getAddress());
        System.out.println("Number-information server: https://" + numberInfo.getAddress() + "/api, data stubs/number-info.json");
        System.out.println("Alias server: " + alias.getUrl());
        // The proxy host and port come from JVM system properties and are only read here for
        // printing.
        System.out.println("SDK server: HTTP proxy " + System.getProperty("http.proxyHost") + ":"
                + System.getProperty("http.proxyPort") + " for " + SdkServer.DOMAIN);
        if ("done".equals(System.getProperty("firstUse"))) {
            // First use, the SIM, the contacts and the spam-protection permission are all set
            // before runJobs, so the scheduled jobs run against that state.
            TestApp.afterFirstUse();
            TestApp.withSim();
            // The phone's contacts, which the app may now read.
            TestContacts.install();
            // The user activated spam protection on its first-use screen.
            SendPhoneNumberPermissionManager.getInstance(context).setPermission(true);
            runJobs(context);
            // What the jobs opened (the main screen, once the first configuration came) is done with.
            while (Shadows.shadowOf((Application) context).getNextStartedActivity() != null) {
            }
        }
        String name = System.getProperty("activity", "");
        // Without -Dactivity, the manifest's launcher intent is used; with it, an explicit
        // ACTION_VIEW intent to that class.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW).setClassName(context, name);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            // The data URI, such as a tel: link, is attached to whichever intent was chosen.
            intent.setData(Uri.parse(data));
        }
        Activity activity = start(intent);
        // One that opens another as it starts (the main screen's dialpad for a tel: link) hands over
        // to it, which shows on top.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Intents without a component are not followed, since start needs a class name to build
        // the activity.
        if (next != null && next.getComponent() != null) {
            activity = start(next);
        }
        Class<? extends Activity> type = activity.getClass();
        View root = activity.getWindow().getDecorView();
        List<String> texts = SettingsViews.texts(activity);
        System.out.println("Screen of " + type.getName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Number-information server received:");
        numberInfo.received().forEach(request -> System.out.println("  " + request));
        System.out.println("Alias server received:");
        alias.received().forEach(request -> System.out.println("  " + request));
        System.out.println("SDK server received:");
        // Each path the SDK server saw is listed with the method and URI of every request made to
        // it.
        for (String path : SdkServerApplication.server.paths()) {
            for (SdkServer.Request request : SdkServerApplication.server.received(path)) {
                System.out.println("  " + request.method + " " + request.uri);
            }
        }
        // The servers are stopped before the assertion, so they are closed even when the check
        // fails.
        alias.stop();
        numberInfo.stop();
        assertTrue(root.isShown());
    }

    /**
     * Runs the jobs that the app scheduled, as the platform's scheduler does on a connected phone,
     * each once, until none is left, waiting for each to finish.
     */
    private static void runJobs(Context context) throws Exception {
        // Ids already run are never run again, so a job that reschedules itself under the same id
        // cannot keep the loop going.
        Set<Integer> ran = new HashSet<>();
        // The pending list is read again on every pass, because a job may schedule new ones, which
        // then run too.
        for (JobInfo job = next(context, ran); job != null; job = next(context, ran)) {
            ran.add(job.getId());
            // The class named in the JobInfo is built through Robolectric, so the service's
            // onCreate runs before the job.
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobService.class)).create().get();
            // The parameters carry only the job's id, extras and transient extras; the rest are
            // null, zero or false. A true result means the work continues after onStartJob
            // returns.
            if (service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), null, 0, false, false, false, null, null, null))) {
                // The supplier answers null until the shadow reports the job finished, and true
                // after that.
                SdkServerApplication.await(() -> Shadows.shadowOf(service).getIsJobFinished() ? true : null);
            }
        }
    }

    /**
     * Returns the first pending job not yet run, in the order the scheduler lists them, or null
     * once every pending job has run.
     */
    private static JobInfo next(Context context, Set<Integer> ran) {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(job -> !ran.contains(job.getId())).findFirst().orElse(null);
    }

    /**
     * Starts the activity of the intent; one that finishes in onCreate after starting another
     * (a first-use or permission screen) hands over to that one, as on a device.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must be explicit: its component's class name picks the activity class to
        // build.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // Only an activity that is already finishing after onCreate hands over; one that starts
        // another but keeps running is returned itself.
        Intent next = controller.get().isFinishing() ? Shadows.shadowOf(controller.get()).getNextStartedActivity() : null;
        if (next != null && next.getComponent() != null) {
            // The recursion follows chains, such as a first-use screen that leads to a permission
            // screen; each skipped activity is only ever created.
            return start(next);
        }
        // The activity that stays runs through its full lifecycle up to visible, so its views are
        // laid out and can be drawn.
        return controller.start().postCreate(null).resume().visible().get();
    }
}
