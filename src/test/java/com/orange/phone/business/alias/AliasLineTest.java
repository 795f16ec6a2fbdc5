/*
 * Robolectric tests of the alias line once the user has signed up against the servers that
 * AliasServers runs in a temporary folder. Each test starts after the sign-up's continue button
 * was clicked and the main looper idled, so the provider already holds an alias context; tearDown
 * stops the servers again. Tests drive screens, dialogs and job services, then check the provider,
 * the alias phone account, sphere names and the server side. The call tests bind
 * AliasConnectionService as telecom does, through dynamic proxies over Binder objects that record
 * what the service asks for.
 */
package com.orange.phone.business.alias;

import static com.orange.phone.business.alias.AliasServers.MOBILE;
import static com.orange.phone.business.alias.AliasServers.idle;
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
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.ParcelableConnection;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telecom.IConnectionService;
import com.android.internal.telecom.IConnectionServiceAdapter;
import com.android.internal.telecom.RemoteServiceCallback;
import com.orange.labs.dialler.R;
import com.orange.phone.DeepLinkReceiverActivity;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;
import com.orange.phone.business.alias.activity.AliasEnterLandlineActivity;
import com.orange.phone.business.alias.activity.AliasRedirectInfoActivity;
import com.orange.phone.business.alias.activity.AliasSettingsActivity;
import com.orange.phone.business.alias.activity.AliasSyncActivity;
import com.orange.phone.business.alias.activity.AliasTutorialActivateActivity;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.alias.service.AliasRegisterFirebaseTokenService;
import com.orange.phone.business.alias.service.AliasSyncService;
import com.orange.phone.sphere.SphereManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The second number of a user who signed up, against the alias server: its settings, deletion,
 * synchronisation, push token, the link that manages its calls and a call from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AliasServers.Telecom.class)
public class AliasLineTest {

    /**
     * Gives AliasServers a fresh directory for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AliasServers servers;
    private AliasProvider provider;

    @Before
    public void setUp() throws Exception {
        // A SIM account is registered here for every test; the call tests register it again to get
        // its handle back.
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        servers = new AliasServers(app, folder.getRoot());
        // Clicking continue completes the subscription; idle lets the server replies be handled
        // before the provider is read.
        servers.signUp().findViewById(R.id.continueButton).performClick();
        idle();
        provider = AliasProvider.getInstance(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void settingsShowTheSecondNumberAndRenameItsLine() {
        Activity settings = Robolectric.buildActivity(AliasSettingsActivity.class).setup().get();
        // The number is shown with non-breaking spaces; replacing them with plain spaces lets the
        // expected text be written normally.
        assertEquals("01 23 45 67 89", text(settings.getWindow().getDecorView(), R.id.userNumberText).replace('\u00a0', ' '));
        View aliasLine = settings.findViewById(R.id.aliasLineRow);
        aliasLine.findViewById(R.id.rowEditArea).performClick();
        // Renaming opens a dialog, whose decor view is searched for the input field and the
        // positive button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.inputField)).setText("Work");
        dialog.findViewById(R.id.popup_positive).performClick();
        // A rename must reach three places: the row's value, the sphere name under "alias", and
        // the alias phone account's label.
        assertEquals("Work", text(aliasLine, R.id.rowValue));
        assertEquals("Work", SphereManager.getInstance().lookupName("alias"));
        assertEquals("Work", AliasPhoneAccount.getAliasAccount(app).getLabel().toString());
    }

    @Test
    public void deletingTheSecondNumberFreesItOnTheServer() throws Exception {
        Activity settings = Robolectric.buildActivity(AliasSettingsActivity.class).setup().get();
        settings.findViewById(R.id.deleteButton).performClick();
        // The confirmation's positive button starts the deletion; idle lets the server request and
        // its reply complete before the provider state is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_positive).performClick();
        idle();
        assertNull(provider.getAliasContext());
        assertEquals(AliasSubscriptionStep.DELETED_BY_USER, provider.getSubscriptionStep());
        assertFalse(AliasPhoneAccount.isAliasEnabled(app));
        // The user is offered to declare a landline again.
        servers.next(AliasEnterLandlineActivity.class);
        // The server must hold no status context any more once the alias is deleted.
        assertEquals(0, servers.statusContexts());
    }

    @Test
    public void syncScreenLeadsAKnownSecondNumberToActivation() {
        Robolectric.buildActivity(AliasSyncActivity.class).setup();
        // Idle lets the sync's server lookups finish; a second number the server already knows
        // leads to the activation tutorial and the ACTIVATE_REQUEST step.
        idle();
        servers.next(AliasTutorialActivateActivity.class);
        assertEquals(AliasSubscriptionStep.ACTIVATE_REQUEST, provider.getSubscriptionStep());
    }

    @Test
    public void syncJobNoticesTheSecondNumberDeletedOnTheNetwork() {
        // The first run, with the alias still on the server, must finish the job and keep the
        // context; deleting the alias on the server then makes the second run clear it and record
        // DELETED_BY_NETWORK.
        JobService sync = runJob(AliasSyncService.class, 1653175123);
        assertTrue(shadowOf(sync).getIsJobFinished());
        assertTrue(provider.hasAliasContext());

        servers.alias.deleteAlias(MOBILE);
        runJob(AliasSyncService.class, 1653175123);
        assertNull(provider.getAliasContext());
        assertEquals(AliasSubscriptionStep.DELETED_BY_NETWORK, provider.getSubscriptionStep());
    }

    @Test
    public void pushTokenJobRegistersANewToken() {
        runJob(AliasRegisterFirebaseTokenService.class, 1653175127);
        assertEquals("token-1", servers.alias.getPushToken(MOBILE));
        // Changes the token the app obtains next, so the second run of the job sends "token-2" to
        // the server and also stores it in the provider.
        AliasServers.pushToken("token-2");
        JobService register = runJob(AliasRegisterFirebaseTokenService.class, 1653175127);
        assertTrue(shadowOf(register).getIsJobFinished());
        assertEquals("token-2", servers.alias.getPushToken(MOBILE));
        assertEquals("token-2", provider.getFcmToken());
    }

    @Test
    public void manageCallsLinkOpensTheSecondNumbersRedirection() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dialler://open/alias_manage_incoming_calls"));
        // Only create is called on the link screen; each servers.next below names the screen class
        // expected next on the way to the redirection info, and no outgoing call may be placed
        // along it.
        Robolectric.buildActivity(DeepLinkReceiverActivity.class, link).create();
        servers.next(DialtactsActivity.class);
        servers.next(AliasSettingsActivity.class);
        servers.next(AliasRedirectInfoActivity.class);
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }

    @Test
    public void callFromTheSecondNumberGoesThroughTheSimToTheServersNumber() throws Exception {
        List<ConnectionRequest> simCalls = new ArrayList<>();
        // Telecom hands the alias connection service the SIM's one, which dials what it is asked.
        IConnectionService sim = binder(IConnectionService.class, (proxy, method, args) -> {
            // Records the ConnectionRequest, the third argument, of each createConnection and
            // answers every call with null.
            if (method.getName().equals("createConnection")) {
                simCalls.add((ConnectionRequest) args[2]);
            }
            return null;
        });
        PhoneAccountHandle simAccount = TestApp.withSim();
        // The user calls 06 98 76 54 32 from the second number's line.
        List<ParcelableConnection> created = callFromTheSecondNumber("0698765432",
                Collections.singletonList(simAccount.getComponentName()), Collections.singletonList(sim.asBinder()));

        // Exactly one request reaches the SIM, on the SIM's account; its address is a technical
        // number that the alias server maps back to the dialled number in international form, so
        // 0698765432 becomes +33698765432.
        assertEquals(1, simCalls.size());
        assertEquals(simAccount, simCalls.get(0).getAccountHandle());
        String technical = simCalls.get(0).getAddress().getSchemeSpecificPart();
        assertEquals("+33698765432", servers.alias.bridgedNumber(technical));
        // The call shows the number the user dialled.
        assertEquals(Uri.parse("tel:0698765432"), created.get(0).getHandle());
    }

    @Test
    public void callOfAnUnreadableNumberFailsWhenTheSimCannotTakeIt() throws Exception {
        // A SIM account exists, but telecom's answer below lists no SIM service, so the service
        // has nothing to dial through and the single connection it returns for "abc" is
        // disconnected.
        TestApp.withSim();
        // Telecom hands the alias connection service no SIM's one.
        List<ParcelableConnection> created = callFromTheSecondNumber("abc", Collections.emptyList(), Collections.emptyList());
        assertEquals(Connection.STATE_DISCONNECTED, created.get(0).getState());
    }

    /**
     * The user calls the number from the second number's line, while telecom hands the alias
     * connection service these SIM connection services; returns the connections it made.
     */
    private List<ParcelableConnection> callFromTheSecondNumber(String number, List<ComponentName> sims,
            List<IBinder> simServices) throws Exception {
        List<ParcelableConnection> created = new ArrayList<>();
        // Answers the service's query for remote connection services with the given lists and
        // keeps the connection from each completed creation, in order.
        IConnectionServiceAdapter telecom = binder(IConnectionServiceAdapter.class, (proxy, method, args) -> {
            if (method.getName().equals("queryRemoteConnectionServices")) {
                ((RemoteServiceCallback) args[0]).onResult(sims, simServices);
            } else if (method.getName().equals("handleCreateConnectionComplete")) {
                created.add((ParcelableConnection) args[2]);
            }
            return null;
        });
        Intent bind = new Intent(ConnectionService.SERVICE_INTERFACE);
        IConnectionService service = IConnectionService.Stub.asInterface(
                Robolectric.buildService(AliasConnectionService.class, bind).create().get().onBind(bind));
        // Handing the adapter over is what lets the service query telecom; idle lets that query
        // and its answer run before the call is made.
        service.addConnectionServiceAdapter(telecom, null);
        idle();

        PhoneAccountHandle aliasAccount = AliasPhoneAccount.getAliasHandle(app);
        Bundle extras = new Bundle();
        // The sphere extra "alias" marks the request as made from the second number's line.
        extras.putString("EXTRA_SPHERE", "alias");
        service.createConnection(aliasAccount, "call-1",
                new ConnectionRequest(aliasAccount, Uri.parse("tel:" + number), extras), false, false, null);
        idle();
        return created;
    }

    /** A binder of that interface whose calls the handler answers, as another process would. */
    private static <T extends IInterface> T binder(Class<T> type, InvocationHandler handler) {
        // The proxy answers asBinder with this Binder and sends Object methods such as equals and
        // hashCode to it, so only interface methods reach the handler.
        Binder binder = new Binder();
        T proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getDeclaringClass() == Object.class ? method.invoke(binder, args) : handler.invoke(p, method, args)));
        // attachInterface makes queryLocalInterface on this binder return the proxy, so
        // Stub.asInterface on the receiving side gets the proxy itself and calls skip parceling.
        binder.attachInterface(proxy, type.getName());
        return proxy;
    }

    /** Runs the app's job of that id, which must be pending, as the job scheduler does. */
    private JobService runJob(Class<? extends JobService> type, int id) {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // getPendingJob returns null when no job has that id, and the next line then fails with a
        // NullPointerException rather than an assertion message.
        JobInfo job = scheduler.getPendingJob(id);
        assertEquals(type.getName(), job.getService().getClassName());
        JobService service = Robolectric.buildService(type).create().get();
        // The parameters carry only the job id, with every other field null, zero or false; idle
        // then lets the job's work finish before the caller checks it.
        service.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
        idle();
        return service;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
