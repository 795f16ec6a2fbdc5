package com.orange.incallui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.test.core.app.ApplicationProvider;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Telecom as the in-call service sees it: binds the service, hands it its adapter, adds and
 * updates calls through its binder, and keeps the commands the service sends back.
 */
public final class Telecom {

    /** The SIM's account, which telecom registered. */
    static final PhoneAccountHandle SIM = new PhoneAccountHandle(
            new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), "1");

    /** The commands the service sent, as "method arg...". */
    final List<String> commands = new ArrayList<>();
    final InCallServiceImpl service;
    private final Intent bindIntent = new Intent("android.telecom.InCallService");
    private final IInCallService binder;

    public Telecom() throws Exception {
        // The app's background lookups (AsyncTask) run in turn with the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = ApplicationProvider.getApplicationContext();
        context.getSystemService(TelecomManager.class).registerPhoneAccount(
                PhoneAccount.builder(SIM, "SIM").setCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).build());
        service = Robolectric.buildService(InCallServiceImpl.class, bindIntent).create().get();
        binder = IInCallService.Stub.asInterface(service.onBind(bindIntent));
        binder.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("asBinder")) {
                        StringBuilder command = new StringBuilder(method.getName());
                        for (int i = 0; args != null && i < args.length; i++) {
                            command.append(' ').append(args[i]);
                        }
                        commands.add(command.toString());
                    }
                    return null;
                }));
        audio(false, CallAudioState.ROUTE_EARPIECE);
    }

    /** A call on the SIM, from or to the number, that can be held and muted. */
    public static ParcelableCall.ParcelableCallBuilder call(String id, int state, String number, String... conferenceable) {
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state).setAccountHandle(SIM)
                .setHandle(Uri.fromParts("tel", number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCallerDisplayNamePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCapabilities(Call.Details.CAPABILITY_HOLD | Call.Details.CAPABILITY_SUPPORT_HOLD
                        | Call.Details.CAPABILITY_MUTE)
                .setCannedSmsResponses(new ArrayList<>()).setChildCallIds(new ArrayList<>())
                .setConferenceableCallIds(Arrays.asList(conferenceable));
    }

    public void add(ParcelableCall.ParcelableCallBuilder call) throws Exception {
        binder.addCall(call.createParcelableCall());
        idle();
    }

    public void update(ParcelableCall.ParcelableCallBuilder call) throws Exception {
        binder.updateCall(call.createParcelableCall());
        idle();
    }

    /** Telecom tells the service the audio state (the earpiece and the speaker are there). */
    void audio(boolean muted, int route) throws Exception {
        binder.onCallAudioStateChanged(new CallAudioState(muted, route,
                CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER));
        idle();
    }

    /** The call stops before the rest of its digits, for the user to go on. */
    void postDialWait(String id, String remaining) throws Exception {
        binder.setPostDialWait(id, remaining);
        idle();
    }

    /** Telecom unbinds the service once its calls are over. */
    public void unbind() {
        service.onUnbind(bindIntent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
