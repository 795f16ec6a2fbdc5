package com.orange.incallui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.test.core.app.ApplicationProvider;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Telecom as the in-call service sees it: binds the service, hands it its adapter, adds and
 * updates calls through its binder, and keeps the commands the service sends back.
 */
final class Telecom {

    /** The commands the service sent, as "method arg...". */
    final List<String> commands = new ArrayList<>();
    final InCallServiceImpl service;
    private final IInCallService binder;

    Telecom(Intent bindIntent) throws Exception {
        // The app's background lookups (AsyncTask) run in turn with the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = ApplicationProvider.getApplicationContext();
        context.getSystemService(TelecomManager.class).registerPhoneAccount(
                PhoneAccount.builder(SIM, "SIM").setCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).build());
        ServiceController<InCallServiceImpl> controller = Robolectric.buildService(InCallServiceImpl.class, bindIntent).create();
        service = controller.get();
        IBinder b = service.onBind(bindIntent);
        binder = IInCallService.Stub.asInterface(b);
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("asBinder")) {
                        StringBuilder command = new StringBuilder(method.getName());
                        for (int i = 0; args != null && i < args.length; i++) {
                            command.append(' ').append(args[i]);
                        }
                        commands.add(command.toString());
                    }
                    return null;
                });
        binder.setInCallAdapter(adapter);
        idle();
    }

    /** The SIM's account, which telecom registered. */
    static final PhoneAccountHandle SIM = new PhoneAccountHandle(
            new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), "1");

    static ParcelableCall.ParcelableCallBuilder call(String id, int state, String number) {
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state).setAccountHandle(SIM)
                .setHandle(Uri.fromParts("tel", number, null))
                .setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCallerDisplayNamePresentation(TelecomManager.PRESENTATION_ALLOWED).setCannedSmsResponses(new ArrayList<>())
                .setConferenceableCallIds(new ArrayList<>()).setChildCallIds(new ArrayList<>());
    }

    void add(ParcelableCall.ParcelableCallBuilder call) throws Exception {
        binder.addCall(call.createParcelableCall());
        idle();
    }

    void update(ParcelableCall.ParcelableCallBuilder call) throws Exception {
        binder.updateCall(call.createParcelableCall());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
