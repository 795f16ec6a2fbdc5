/*
 * Local telecom Connection that fronts a RemoteConnection and carries a sphere name, which drives
 * its status hints and, for the alias sphere, the ringtone. The constructor derives the displayed
 * address and presentation from the channel URI and sets capabilities and hints. Incoming
 * non-alias calls also start listening for local sphere-update broadcasts. attachRemoteConnection
 * must be called before user actions reach the network; until then each on* handler only changes
 * local state or does nothing. Remote events come back through AliasConnectionCallback into
 * setRemoteState, and a sphere-update broadcast can re-tag the call as alias and rewrite its
 * address.
 */
package com.orange.phone.business.alias;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.RemoteConnection;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.contact.ContactId;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimUtils;

import java.util.Objects;

public class AliasConnection extends Connection {
    private static final String TAG = AliasConnection.class.getSimpleName();
    /**
     * Bare tel: URI used as the address for restricted callers, and as the value a broadcast
     * without a contact or pai is compared as.
     */
    static final Uri TEL_URI = Uri.parse("tel:");
    private final Context context;
    private final ConnectionRequest request;
    final AliasRingtoneManager sphereState;
    final ConnectionRegistry registry;
    private final AliasManager aliasManager;
    private RemoteConnection remoteConnection;
    private final RemoteConnection.Callback callback;
    /**
     * Starts as the constructor argument and becomes "alias" once applyAliasContact runs.
     */
    String sphere;
    Uri address;
    boolean incoming;
    /**
     * Kept in step with sphere by applyAliasContact; decides ringtone apply and restore and the
     * blocked-number call log on reject.
     */
    boolean isAlias;
    /**
     * Non-null only while a SphereUpdateReceiver is registered; releaseReceiver unregisters it and
     * clears it, so later releases do nothing.
     */
    private BroadcastReceiver receiver;
    /**
     * Wall-clock time of the last answer forwarded to the remote, or 0 when none is pending; read
     * by wasAnsweredRecently.
     */
    private long lastAnswerTime = 0;

    @SuppressLint("MissingPermission")
    AliasConnection(Context context,
            ConnectionRegistry registry, boolean incoming,
            String sphere, Uri channelUri, ConnectionRequest request) {
        // Same as the full constructor with fromC2C false, so no click-to-call caller name or
        // extra is set.
        this(context, registry, incoming, sphere, channelUri, request, false);
    }

    static String getTag() {
        return TAG;
    }

    @SuppressLint("MissingPermission")
    AliasConnection(Context context,
            ConnectionRegistry registry, boolean incoming,
            String sphere, Uri channelUri, ConnectionRequest request, boolean fromC2C) {
        this.context = context;
        this.registry = registry;
        this.sphere = sphere;
        this.incoming = incoming;
        this.isAlias = SphereManager.isAlias(sphere);
        this.request = request;
        this.callback = new AliasConnectionCallback(this);
        this.aliasManager = AliasManager.getInstance();
        this.sphereState = aliasManager.getAliasState();
        int presentation;
        // A missing or bare tel: channel URI gives restricted presentation with TEL_URI as the
        // address.
        if (channelUri == null || TEL_URI.equals(channelUri)) {
            presentation = TelecomManager.PRESENTATION_RESTRICTED;
            this.address = TEL_URI;
        } else if ("voicemail".equals(channelUri.getScheme())) {
            // Voicemail address: substitute the voicemail number of the account
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            String voiceMailNumber = telecomManager == null ? null : telecomManager.getVoiceMailNumber(request.getAccountHandle());
            // With a voicemail number, the address becomes that number with allowed
            // presentation; without one, the address is null.
            if (!TextUtils.isEmpty(voiceMailNumber)) {
                presentation = TelecomManager.PRESENTATION_ALLOWED;
                this.address = Uri.parse("tel:".concat(voiceMailNumber));
            } else {
                presentation = TelecomManager.PRESENTATION_ALLOWED;
                this.address = null;
            }
        } else {
            presentation = TelecomManager.PRESENTATION_ALLOWED;
            // Outgoing addresses are normalized through AliasPhoneAccount and incoming ones are
            // kept as received. This matters because SphereUpdateReceiver compares this address
            // for equality with tel: URIs built from contact ids.
            this.address = incoming ? channelUri : AliasPhoneAccount.normalizeUri(channelUri);
        }
        setAddress(this.address, presentation);
        // Capabilities are added to the base value, so anything already set is kept.
        int capabilities = getConnectionCapabilities();
        capabilities |= CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD;
        capabilities |= CAPABILITY_MUTE | CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL
                | CAPABILITY_SUPPORTS_VT_REMOTE_BIDIRECTIONAL;
        capabilities |= CAPABILITY_RESPOND_VIA_TEXT;
        setConnectionCapabilities(capabilities);
        if (isAlias) {
            // Alias calls switch to the alias ringtone here; AliasConnectionCallback.onDestroyed
            // restores it.
            sphereState.applyRingtone();
        }
        // Initial hints never carry the caller-changed flag; it is set only when a broadcast moves
        // the pai-addressed call to the contact.
        updateStatusHints(this.sphere, fromC2C, false);
        // Only incoming calls not already in the alias sphere listen, since a broadcast can only
        // move a call into the alias sphere.
        if (incoming && !isAlias) {
            receiver = new SphereUpdateReceiver(this);
            IntentFilter intentFilter = new IntentFilter("action_sphere_update");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }
    }

    private boolean wasAnsweredRecently() {
        // True within two seconds of the last forwarded answer. For example, answered at 10000 ms
        // and checked at 11500 ms gives 1500 < 2000, so true. With lastAnswerTime 0 the difference
        // is the whole clock value, so false.
        return System.currentTimeMillis() - lastAnswerTime < 2 * DateUtils.SECOND_IN_MILLIS;
    }

    @Override
    public void onAbort() {
        // The local connection is destroyed before the remote disconnect is requested.
        destroy();
        if (remoteConnection != null) {
            remoteConnection.disconnect();
        }
    }

    @Override
    public void onAnswer(int videoState) {
        // Local state goes active at once without waiting for the remote; the answer time is
        // recorded only when a remote exists.
        setActive();
        if (remoteConnection != null) {
            remoteConnection.answer();
            lastAnswerTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        if (remoteConnection != null) {
            remoteConnection.setCallAudioState(state);
        }
    }

    @Override
    public void onDisconnect() {
        if (remoteConnection != null) {
            remoteConnection.disconnect();
            // With a remote attached, the local state normally follows the remote's disconnect
            // callback. It is forced to disconnected here only when the registry holds exactly one
            // connection.
            if (registry.getCount() == 1) {
                setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            }
        } else {
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        }
        // The sphere listener is dropped on every path, so no re-tag can happen after hang-up.
        releaseReceiver();
    }

    @Override
    public void onHold() {
        setOnHold();
        if (remoteConnection != null) {
            remoteConnection.hold();
        }
    }

    @Override
    public void onPlayDtmfTone(char c) {
        if (remoteConnection != null) {
            remoteConnection.playDtmfTone(c);
        }
    }

    @Override
    public void onPostDialContinue(boolean proceed) {
        if (remoteConnection != null) {
            remoteConnection.postDialContinue(proceed);
        }

    }

    @Override
    public void onReject() {
        // Marking the call rejected first means AliasConnectionCallback.onDisconnected keeps this
        // cause instead of the remote's.
        setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
        if (remoteConnection != null) {
            remoteConnection.disconnect();
        }
        if (isAlias && address != null && DeviceUtil.isSamsung()) {
            // Report the call log ourselves when the number is blocked by the system
            String phoneNumber = address.getSchemeSpecificPart();
            // isNumberBlocked is false below Android N or when the current user cannot block
            // numbers, so nothing is logged then.
            if (isNumberBlocked(phoneNumber)) {
                AliasPhoneAccount.sendNormalizedCallLog(context, phoneNumber,
                        AliasPhoneAccount.getAliasHandle(context), "alias");
            }
        }
    }

    @Override
    public void onStopDtmfTone() {
        if (remoteConnection != null) {
            remoteConnection.stopDtmfTone();
        }
    }

    @Override
    public void onUnhold() {
        setActive();
        if (remoteConnection != null) {
            remoteConnection.unhold();
        }
    }

    /**
     * Called on hang-up, on remote disconnect and after a re-tag; the null check makes repeated
     * calls do nothing.
     */
    final void releaseReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void updateStatusHints(String sphere, boolean fromC2C, boolean isFromAlias) {
        // The hint label is the sphere's display name, and the sphere itself also goes into the
        // extras; each call replaces the previous hints.
        String label = SphereManager.getInstance().lookupName(sphere);
        Bundle bundle = buildExtras(sphere, fromC2C, isFromAlias);
        StatusHints hints = new StatusHints(label, null, bundle);
        setStatusHints(hints);
    }

    private void applyAliasContact(ContactId pai, boolean incoming, final boolean fromC2C) {
        // Re-tags the call into the alias sphere: the contact is passed to removeFcmCalls and the
        // hints are rebuilt with the caller-changed flag taken from the incoming argument. The
        // listener is then released, so a second broadcast cannot re-tag it.
        aliasManager.removeFcmCalls(pai);
        this.sphere = "alias";
        this.isAlias = true;
        updateStatusHints(sphere, fromC2C, incoming);
        releaseReceiver();
    }

    private Bundle buildExtras(String sphere, boolean fromC2C, boolean isFromAlias) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SPHERE", sphere);
        if (fromC2C) {
            // Building the extras also overrides the caller display name. AliasConnectionCallback
            // later keeps this name, because it writes a remote name only when none is set.
            setCallerDisplayName(context.getString(StringResourceIds.clickToCallCallerName),
                    TelecomManager.PRESENTATION_ALLOWED);
            bundle.putBoolean("extra_click_to_call", true);
        }
        if (isFromAlias) {
            bundle.putBoolean("extra_caller_changed", true);
        }
        return bundle;
    }

    ConnectionRequest getRequest() {
        return request;
    }

    void attachRemoteConnection(RemoteConnection remoteCnx) {
        // Copies the remote's current state and video state right away, so the local side matches
        // even if no change event follows.
        remoteConnection = remoteCnx;
        remoteCnx.registerCallback(callback);
        setRemoteState(remoteConnection.getState());
        setVideoState(remoteConnection.getVideoState());
    }

    void setRemoteState(int newState) {
        // States not listed here, such as disconnected, are handled by
        // AliasConnectionCallback.onDisconnected.
        switch (newState) {
            case STATE_INITIALIZING:
                setInitializing();
                break;
            case STATE_NEW:
                setInitialized();
                break;
            case STATE_ACTIVE:
                setActive();
                break;
            case STATE_DIALING:
                setDialing();
                break;
            case STATE_HOLDING:
                if (STATE_ACTIVE == getState() && wasAnsweredRecently()) {
                    // Remote reports holding right after answering: resume the call
                    lastAnswerTime = 0;
                    onUnhold();
                } else {
                    setOnHold();
                }
                break;
            case STATE_RINGING:
                setRinging();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isNumberBlocked(String phoneNumber) {
        return DeviceUtil.isNougatOrNewer()
                && BlockedNumberContract.canCurrentUserBlockNumbers(context)
                && BlockedNumberContract.isBlocked(context, phoneNumber);
    }

    void showDisconnectError(DisconnectCause disconnectCause) {
        // Only ERROR causes with no description qualify, and the dialog appears only in airplane
        // mode without Wi-Fi calling. The sphere's sort order is passed to the dialog as its
        // index.
        if (disconnectCause.getCode() == DisconnectCause.ERROR) {
            CharSequence reason = disconnectCause.getDescription();
            if (TextUtils.isEmpty(reason) && SimUtils.isAirplaneModeOn(context)
                    && !NetworkUtils.isWifiCallingEnabled(context)) {
                int index = SphereManager.getInstance().getSphereByName(sphere).getSortOrder();
                AliasErrorDialog
                        .show(context, context.getString(StringResourceIds.aliasCallErrorMessage), index);
            }
        }
    }

    /**
     * Broadcasts locally to every registered SphereUpdateReceiver, which then compares the
     * broadcast with its own address. A null contact or pai is simply left out, and receivers read
     * it as TEL_URI.
     */
    public static void sendSphereUpdate(Context context, ContactId contact, ContactId pai,
            boolean fromC2C) {
        Intent intent = new Intent("action_sphere_update");
        if (contact != null) {
            intent.putExtra("extra_contact", contact);
        }
        if (pai != null) {
            intent.putExtra("extra_pai", pai);
        }
        if (fromC2C) {
            intent.putExtra("extra_click_to_call", true);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static class SphereUpdateReceiver extends BroadcastReceiver {
        final AliasConnection connection;

        SphereUpdateReceiver(AliasConnection aliasConnection) {
            super();
            this.connection = aliasConnection;
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            Uri uriAliasNumber;
            ContactId contactId = (ContactId) intent.getParcelableExtra("extra_contact");
            if (contactId != null) {
                // Contact ids are turned into encoded tel: URIs so they can be compared with the
                // connection address.
                uriAliasNumber = Uri.parse("tel:" + Uri.encode(contactId.toString()));
            } else {
                uriAliasNumber = AliasConnection.TEL_URI;
            }
            ContactId paiContactId = (ContactId) intent.getParcelableExtra("extra_pai");
            Uri paiUri = paiContactId != null ? Uri.parse("tel:" + Uri.encode(paiContactId.toString())) : AliasConnection.TEL_URI;
            boolean booleanExtra = intent.getBooleanExtra("extra_click_to_call", false);
            AliasConnection.getTag();
            StringBuilder sb = new StringBuilder();
            sb.append("RX update while in call address=");
            sb.append(this.connection.address);
            sb.append(" contact=");
            sb.append(contactId);
            sb.append(" pai=");
            sb.append(paiContactId);
            // If the address already equals the contact, only the sphere changes. If it equals the
            // pai, the address is rewritten to the contact and the hints get the caller-changed
            // flag: address tel:A with contact B and pai A gives address tel:B. A restricted call
            // at TEL_URI also matches a broadcast with no contact. Any other address leaves the
            // call untouched.
            if (Objects.equals(this.connection.address, uriAliasNumber)) {
                this.connection.applyAliasContact(contactId, false, booleanExtra);
            } else if (Objects.equals(this.connection.address, paiUri)) {
                this.connection.address = uriAliasNumber;
                this.connection.setAddress(this.connection.address, this.connection.address == null ? 2 : 1);
                this.connection.applyAliasContact(contactId, true, booleanExtra);
            } else {
                AliasConnection.getTag();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Fcm discarded for cnx address ");
                sb2.append(this.connection.address);
                sb2.append(" contact=");
                sb2.append(contactId);
                sb2.append(" pai=");
                sb2.append(paiContactId);
            }
        }
    }
}
