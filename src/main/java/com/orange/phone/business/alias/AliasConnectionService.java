/*
 * Acts as a telecom ConnectionService that wraps each call it accepts in an AliasConnection paired
 * with a RemoteConnection created on another phone account, and keeps that pairing in two
 * concurrent maps, one per direction. For incoming calls it checks queued FCM messages to detect
 * an alias call and substitutes the caller from the payload. Outgoing alias calls must pass
 * default-dialer, network and alias-context checks, and are then dialed to a technical number
 * taken from the request extras or from a blocking PlaceCallTask. Failures go back to telecom as
 * failed connections with a user-visible message, and static helpers register or unregister this
 * service's PhoneAccount using a cached handle and component name.
 */
package com.orange.phone.business.alias;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;
import android.telecom.TelecomManager;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.activity.task.PlaceCallTask;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.payload.FcmMessage;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.NetworkUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class AliasConnectionService extends ConnectionService {
    static final String TAG = AliasConnectionService.class.getSimpleName();
    /**
     * Created on the first getComponentName call and shared by the whole process from then on.
     */
    private static ComponentName componentName = null;
    /**
     * Created on the first getPhoneAccountHandle call; later calls get this same handle even when
     * they pass a different id.
     */
    private static PhoneAccountHandle phoneAccountHandle = null;
    /**
     * Maps each remote connection to the AliasConnection wrapping it, and is filled only by
     * addConnectionPair together with the reverse map.
     */
    final Map<RemoteConnection, Connection> connectionsByRemote = new ConcurrentHashMap<>();
    /**
     * Reverse of connectionsByRemote; its key set also supplies the account handle that
     * getFirstAccountHandle gives to new conferences.
     */
    final Map<Connection, RemoteConnection> remoteConnectionsByConnection = new ConcurrentHashMap<>();
    /**
     * Lookup between local and remote connections built over this service and handed to each
     * AliasConnection and AliasConference.
     */
    private final ConnectionRegistry connectionLookup = new ConnectionRegistryImpl(this);

    @Override // android.telecom.ConnectionService
    public void onConference(Connection connection, Connection connection2) {
        // Telecom asks to merge two of this service's connections, so the merge is forwarded to
        // their remote counterparts.
        conferenceRemoteConnections(this.connectionLookup.getRemoteConnection(connection), this.connectionLookup.getRemoteConnection(connection2));
    }

    @Override // android.telecom.ConnectionService
    public Connection onCreateIncomingConnection(PhoneAccountHandle phoneAccountHandle2, ConnectionRequest connectionRequest) {
        Context applicationContext = getApplicationContext();
        Uri address = connectionRequest.getAddress();
        AliasManager aliasManager = AliasManager.getInstance();
        // Purging before the dequeue keeps an expired message from being matched to this call.
        aliasManager.removeExpiredCalls();
        boolean isAliasCall;
        boolean zIsClickToCall;
        if (address != null) {
            // Only the scheme-specific part is looked up, so a "tel:" address contributes just the
            // number that follows the scheme.
            ContactId contactIdLookupContactId = MccContactIdFactory.getInstance(this).lookupContactId(address.getSchemeSpecificPart());
            FcmMessage fcmMessage;
            // The dequeue is tried only when the number resolves to a ContactId, and a non-null
            // message is the sole thing that makes the call an alias call.
            if (contactIdLookupContactId != null && (fcmMessage = aliasManager.tryDequeueFcmCall(contactIdLookupContactId)) != null) {
                zIsClickToCall = fcmMessage.isClickToCall();
                address = Uri.parse("tel:" + fcmMessage.getPayload().getCaller());
                // The request is rebuilt with the payload's caller so that both the remote
                // connection and the AliasConnection see it, while the original account handle and
                // extras are kept.
                connectionRequest = new ConnectionRequest(connectionRequest.getAccountHandle(), address, connectionRequest.getExtras());
                isAliasCall = true;
            } else {
                zIsClickToCall = false;
                isAliasCall = false;
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("onCreateIncomingConnection: address='");
            sb2.append(address);
            sb2.append("' alias=");
            sb2.append(isAliasCall);
            sb2.append(" handle=");
            sb2.append(phoneAccountHandle2.getComponentName());
        } else {
            // A call without an address is matched with a null ContactId; its address becomes
            // AliasConnection.TEL_URI and click-to-call stays off.
            isAliasCall = aliasManager.tryDequeueFcmCall((ContactId) null) != null;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onCreateIncomingConnection: call is anonymous for alias=");
            sb3.append(isAliasCall);
            address = AliasConnection.TEL_URI;
            zIsClickToCall = false;
        }
        // Alias calls get the fixed sphere name "alias"; any other call takes the sphere mapped to
        // the request's account handle.
        String sphereNameForHandle = isAliasCall ? "alias" : SphereManager.getInstance().getSphereNameForHandle(connectionRequest.getAccountHandle());
        AliasConnection aliasConnection = new AliasConnection(applicationContext, this.connectionLookup, true, sphereNameForHandle, address, connectionRequest, zIsClickToCall);
        // createRemoteIncomingConnection may throw UnsupportedOperationException; it is tracked as
        // a non-fatal error and telecom gets a failed connection instead.
        try {
            RemoteConnection remoteConnectionCreateRemoteIncomingConnection = createRemoteIncomingConnection(connectionRequest.getAccountHandle(), connectionRequest);
            aliasConnection.attachRemoteConnection(remoteConnectionCreateRemoteIncomingConnection);
            addConnectionPair(aliasConnection, remoteConnectionCreateRemoteIncomingConnection);
            return aliasConnection;
        } catch (UnsupportedOperationException e) {
            Analytics.getInstance().trackNonFatalError(e);
            return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.incomingCallFailed, 804)));
        }
    }

    @Override // android.telecom.ConnectionService
    public Connection onCreateOutgoingConnection(PhoneAccountHandle phoneAccountHandle2, ConnectionRequest connectionRequest) {
        Uri uri;
        Context applicationContext = getApplicationContext();
        Uri address = connectionRequest.getAddress();
        PhoneAccountHandle accountHandle = connectionRequest.getAccountHandle();
        AliasManager aliasManager = AliasManager.getInstance();
        // When the request names this package's own account, the call is redirected to
        // AliasManager's default phone account; if there is none, the call fails at once.
        if (applicationContext.getPackageName().equals(accountHandle.getComponentName().getPackageName())) {
            accountHandle = aliasManager.getDefaultPhoneAccount(this);
            if (accountHandle == null) {
                return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.aliasCallFailed)));
            }
        }
        // getSphereId also writes the resolved sphere into the request extras when it was missing
        // there.
        String sphereId = getSphereId(SphereManager.getInstance(), connectionRequest);
        if (SphereManager.isAlias(sphereId)) {
            if (!NetworkUtils.isDefaultDialer(applicationContext)) {
                return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.defaultDialerRequired, applicationContext.getString(StringResourceIds.defaultDialerAppName))));
            }
            if (!NetworkUtils.isNetworkConnected(applicationContext)) {
                return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.noNetworkConnection)));
            }
            AliasContext aliasContext = AliasProvider.getInstance(this).getAliasContext();
            if (aliasContext == null) {
                return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.aliasCallFailed)));
            }
            AbstractContactIdFactory contactIdFactory = MccContactIdFactory.getInstance(applicationContext);
            // A number that does not resolve to a ContactId gets no technical number: the call
            // goes straight to the dialed address, even in the alias sphere.
            ContactId contactIdLookupContactId = contactIdFactory.lookupContactId(address.getSchemeSpecificPart());
            if (contactIdLookupContactId == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid number ");
                sb.append(address);
                sb.append(" : do not use technical number");
                try {
                    return createOutgoingConnection(applicationContext, accountHandle, address, address, sphereId, connectionRequest);
                } catch (UnsupportedOperationException e) {
                    Analytics.getInstance().trackNonFatalError(e);
                    return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.outgoingCallFailed, 804)));
                }
            }
            // A "technical" extra skips the network request; the value is looked up like the
            // dialed number and is not compared with it.
            String string2 = connectionRequest.getExtras().getString("technical");
            ContactId technicalNumber;
            if (string2 != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Technical number from request: ");
                sb2.append(string2);
                technicalNumber = contactIdFactory.lookupContactId(string2);
            } else {
                AliasHttpResponse placeCallResult = null;
                try {
                    AliasService aliasService = AliasApiClient.getInstance(applicationContext);
                    ContactId aliasNumber = aliasContext.getAliasNumber();
                    // get() blocks this thread until the task delivers its result.
                    placeCallResult = (AliasHttpResponse) new PlaceCallTask(contactIdFactory, aliasService, aliasNumber, contactIdLookupContactId, 4000L).execute(applicationContext).get();
                } catch (InterruptedException | ExecutionException e) {
                }
                if (placeCallResult == null) {
                    return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.aliasCallFailed)));
                }
                technicalNumber = placeCallResult.getTechnicalNumber();
                // With no technical number in the response, the status code selects the message
                // shown. Status 403 resets the subscription to USER_NUMBER and 499 resets it to
                // DELETED_BY_NETWORK, each after one second.
                if (technicalNumber == null) {
                    int statusCode = placeCallResult.getStatusCode();
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Cannot place call: ");
                    sb3.append(statusCode);
                    String errorMessage = PlaceCallTask.getErrorMessage(applicationContext, statusCode);
                    if (statusCode != 403) {
                        if (statusCode == 499) {
                            // The reset is posted on a Handler with a one-second delay, so the
                            // failed connection is returned to telecom before the reset runs.
                            new Handler().postDelayed(() -> {
                                aliasManager.resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK, statusCode);
                            }, 1000L);
                        }
                    } else {
                        new Handler().postDelayed(() -> {
                            aliasManager.resetSubscription(AliasSubscriptionStep.USER_NUMBER, statusCode);
                        }, 1000L);
                    }
                    return Connection.createFailedConnection(createDisconnectCause(errorMessage));
                }
                // A technical number equal to the dialed number means the call is not routed, and
                // the user sees "number not authorized".
                if (technicalNumber.equals(contactIdLookupContactId)) {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("Cannot place call number '");
                    sb4.append(contactIdLookupContactId);
                    sb4.append("' is not authorized!");
                    return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.numberNotAuthorized)));
                }
            }
            // Only the dial URI changes here; createOutgoingConnection still receives the original
            // address for display.
            uri = Uri.parse("tel:" + technicalNumber);
        } else {
            // Calls outside the alias sphere dial the requested address unchanged.
            uri = connectionRequest.getAddress();
        }
        try {
            return createOutgoingConnection(applicationContext, accountHandle, uri, address, sphereId, connectionRequest);
        } catch (UnsupportedOperationException e2) {
            Analytics.getInstance().trackNonFatalError(e2);
            return Connection.createFailedConnection(createDisconnectCause(applicationContext.getString(StringResourceIds.outgoingCallFailed, 804)));
        }
    }

    @Override // android.telecom.ConnectionService
    public void onRemoteConferenceAdded(RemoteConference remoteConference) {
        addConference(new AliasConference(this.connectionLookup, getFirstAccountHandle(), remoteConference));
        AliasUtils.showToast(getApplicationContext(), StringResourceIds.conferenceAdded);
    }

    /**
     * Once a handle is cached, str is ignored: calling with id "a" and then "b" returns the handle
     * for "a" both times.
     */
    public static PhoneAccountHandle getPhoneAccountHandle(Context context, String str) {
        if (phoneAccountHandle == null) {
            phoneAccountHandle = new PhoneAccountHandle(getComponentName(context), str);
        }
        return phoneAccountHandle;
    }

    /**
     * Any RuntimeException from telecom, including one from a missing TelecomManager, makes the
     * method return false instead of throwing.
     */
    static boolean unregisterPhoneAccount(Context context, String str) {
        try {
            Context applicationContext = context.getApplicationContext();
            ((TelecomManager) applicationContext.getSystemService("telecom")).unregisterPhoneAccount(getPhoneAccountHandle(applicationContext, str));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static ComponentName getComponentName(Context context) {
        if (componentName == null) {
            componentName = new ComponentName(context, (Class<?>) AliasConnectionService.class);
        }
        return componentName;
    }

    /**
     * Uses the account of whichever AliasConnection the concurrent map's iterator yields first;
     * with no connections it falls back to the first call-capable account.
     */
    private PhoneAccountHandle getFirstAccountHandle() {
        Set<Connection> setKeySet = this.remoteConnectionsByConnection.keySet();
        return !setKeySet.isEmpty() ? ((AliasConnection) setKeySet.iterator().next()).getRequest().getAccountHandle() : (PhoneAccountHandle) CallLogUtils.getCallCapableAccounts(getApplicationContext()).get(0);
    }

    /**
     * The request is rebuilt on the chosen account with the dial uri and used for the remote
     * outgoing connection, while the AliasConnection keeps uri2 as the address it shows;
     * UnsupportedOperationException reaches the caller, which turns it into a failed connection.
     */
    private Connection createOutgoingConnection(Context context, PhoneAccountHandle phoneAccountHandle2, Uri uri, Uri uri2, String str, ConnectionRequest connectionRequest) {
        ConnectionRequest connectionRequest2 = new ConnectionRequest(phoneAccountHandle2, uri, connectionRequest.getExtras());
        AliasConnection aliasConnection = new AliasConnection(context, this.connectionLookup, false, str, uri2, connectionRequest2);
        RemoteConnection remoteConnectionCreateRemoteOutgoingConnection = createRemoteOutgoingConnection(phoneAccountHandle2, connectionRequest2);
        aliasConnection.attachRemoteConnection(remoteConnectionCreateRemoteOutgoingConnection);
        addConnectionPair(aliasConnection, remoteConnectionCreateRemoteOutgoingConnection);
        return aliasConnection;
    }

    /**
     * The EXTRA_SPHERE extra wins; otherwise the sphere comes from the account handle and is
     * stored back into the same extras bundle, so later reads of this request find it.
     */
    private String getSphereId(SphereManager sphereManager, ConnectionRequest connectionRequest) {
        Bundle extras = connectionRequest.getExtras();
        if (extras.containsKey("EXTRA_SPHERE")) {
            return extras.getString("EXTRA_SPHERE");
        }
        String sphereNameForHandle = sphereManager.getSphereNameForHandle(connectionRequest.getAccountHandle());
        StringBuilder sb = new StringBuilder();
        sb.append("EXTRA_SPHERE parameter is missing in connection request, retrieve it from phoneAccountHandle, sphereId : ");
        sb.append(sphereNameForHandle);
        extras.putString("EXTRA_SPHERE", sphereNameForHandle);
        return sphereNameForHandle;
    }

    /**
     * Registers this service's PhoneAccount with label str2, highlight color i and icon resource
     * i2; any RuntimeException returns false.
     */
    static boolean registerPhoneAccount(Context context, String str, String str2, int i, int i2) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService("telecom");
            PhoneAccount.Builder builderBuilder = PhoneAccount.builder(getPhoneAccountHandle(context, str), str2);
            builderBuilder.setCapabilities(3);
            builderBuilder.setIcon(Icon.createWithResource(context, i2));
            builderBuilder.setShortDescription(context.getString(StringResourceIds.phoneAccountDescription));
            // Only tel and voicemail URIs are offered to this account.
            builderBuilder.setSupportedUriSchemes(Arrays.asList("tel", "voicemail"));
            builderBuilder.setHighlightColor(i);
            telecomManager.registerPhoneAccount(builderBuilder.build());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Both maps must change together so that each direction of the lookup stays consistent;
     * getFirstAccountHandle reads the reverse map's keys.
     */
    private void addConnectionPair(Connection connection, RemoteConnection remoteConnection) {
        this.connectionsByRemote.put(remoteConnection, connection);
        this.remoteConnectionsByConnection.put(connection, remoteConnection);
        StringBuilder sb = new StringBuilder();
        sb.append("AliasConnections size: ");
        sb.append(this.connectionsByRemote.size());
        sb.append("/");
        sb.append(this.remoteConnectionsByConnection.size());
    }

    /**
     * Every failure built here shares the same code, and the message becomes the label shown to
     * the user.
     */
    private DisconnectCause createDisconnectCause(String str) {
        return new DisconnectCause(1, null, str, null);
    }
}
