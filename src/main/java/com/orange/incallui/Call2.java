package com.orange.incallui;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.GatewayInfo;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Class object used to hold all other properties of a call.
 */

public class Call2 {

    static final String TAG = "v0";

    Call.Callback callback = new CallCallback(this);
    private int state = 0;

    private boolean activeFlag = false;
    /** IDs of the child calls */
    private final List<String> children = new ArrayList<>();

    private DisconnectCause disconnectCause;

    private boolean pendingFlag = false;

    private String origin;

    private String label;
    private String secondaryLabel;
    private Uri handle;
    private boolean isEmergency;

    /** Whether the phone account of the call supports a call subject */
    private boolean accountCapable;

    /** Flag set to true when a call has been answered. */
    boolean answered = false;

    private PhoneAccountHandle accountHandle;

    private long connectTime = 0L;

    private String callSubject;

    private boolean unknownFlag = false;

    /** Identification of the call. */
    private final String callId;

    /** Indicating the call was placed from this dialler */
    private boolean fromDialler;

    /** The creation time of call. */
    private final long creationTime;
    /** The time from which the call duration is counted. */
    private long durationStart = 0L;

    /** The real telecom call */
    private Call call = null;

    private String childAddress;
    private String lastForwardedNumber;
    private String sphere;
    private Boolean flagOverride;
    private boolean ignored = false;
    private String sphereOverride;
    /** Name shown for the call, as the call screen last worked it out. */
    private String displayName;
    private Long contactId;
    /** Whether the call screen shows this call. */
    private boolean uiVisible;
    /** Roaming check of the caller's country, null until worked out. */
    private Boolean roaming;
    private String callerCountry;
    /** Unique number of this call within the process. */
    private final int uniqueId;

    /**
     * Ids come from a per-class counter, so instances get "Call2_0", "Call2_1", and so on. They
     * are unique only within one process run.
     */
    private static final String ID_PREFIX = Call2.class.getSimpleName() + "_";
    private static int idCounter = 0;

    /**
     * Builds a call with no telecom call behind it. Number, address and the live detail getters
     * then return null or unknown presentation.
     */
    public Call2(int state) {
        call = null;
        uniqueId = idCounter;
        callId = ID_PREFIX + idCounter++;
        this.setState(state);
        creationTime = System.currentTimeMillis();
    }

    /**
     * @return The call which owns the object.
     */
    Call getCall() {
        return call;
    }

    /**
     * Constructor
     * @param call phone call
     */
    public Call2(Call call) {
        // The first sync runs before the callback is registered. At that point sphere is still
        // null, so the resolved sphere is stored without an onSphereChanged notification.
        this.call = call;
        uniqueId = idCounter;
        callId = ID_PREFIX + idCounter++;
        updateFromTelecomCall();
        this.call.registerCallback(callback);
        creationTime = System.currentTimeMillis();
    }

    /**
     * Two nulls count as the same call, and one null never matches.
     */
    static boolean hasSameId(Call2 call, Call2 other) {
        if (call == null && other == null) {
            return true;
        } else if (call == null || other == null) {
            return false;
        }
        return call.getId().equals(other.getId());
    }

    public boolean isEmergency() {
        return isEmergency;
    }

    public boolean isConferenceCall() {
        return call != null && call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE);
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isActive() {
        return activeFlag;
    }

    /** The call is disconnected (state 10). */
    public boolean isTerminated() {
        return getState() == 10;
    }

    boolean isUnknownFlag() {
        return unknownFlag;
    }

    boolean isInner() {
        return fromDialler;
    }

    boolean isPending() {
        return pendingFlag;
    }

    boolean isIgnored() {
        return ignored;
    }

    /**
     * With a gateway, the original address is returned instead of the handle, so the number shown
     * is the one that was dialled.
     */
    private static Uri getAddress(Call call) {
        if (call == null) return null;
        if (call.getDetails().getGatewayInfo() != null) {
            // When a gateway provider is used, the original outgoing address is encoded as a
            // query param in the outgoing request. For incoming calls and any other calls
            // which don't leverage the gateway service, this query param will not be present.
            return call.getDetails().getGatewayInfo().getOriginalAddress();
        }
        return (call.getDetails().getHandle() != null) ? call.getDetails().getHandle() : null;
    }

    static boolean hasSameNumber(Call2 call1, Call2 call2) {
        if (call1 == null && call2 == null) {
            return true;
        } else if (call1 == null || call2 == null) {
            return false;
        }
        return TextUtils.equals(call1.getNumber(), call2.getNumber());
    }

    public void markAnswered() {
        answered = true;
    }

    Boolean getFlagOverride() {
        return flagOverride;
    }

    /**
     * This returns the internal list itself, which every update clears and refills. Holders of the
     * list see those changes.
     */
    public List<String> getChildren() {
        return children;
    }

    String getChildAddress() {
        return childAddress;
    }

    /**
     * This getter and the others like it read telecom details live rather than cached fields.
     * Without a telecom call they return null.
     */
    String getCallerDisplayName2() {
        return (call == null) ? null : call.getDetails().getCallerDisplayName();
    }

    public int getCallerDisplayNamePresentation2() {
        return (call == null) ? TelecomManager.PRESENTATION_UNKNOWN
                    : call.getDetails().getCallerDisplayNamePresentation();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Zero means "not yet stamped". The first read fixes the time, and later reads return that
     * same value.
     */
    public long getConnectTime() {
        if (connectTime == 0L) {
            connectTime = System.currentTimeMillis();
        }
        return connectTime;
    }

    String getSecondaryLabel() {
        return secondaryLabel;
    }

    /**
     * Returns the scheme-specific part, e.g. "tel:123" gives "123". Returns null when there is no
     * address.
     */
    static String getCallNumber(Call call) {
        Uri address = getAddress(call);
        if (address != null) {
           return address.getSchemeSpecificPart();
        }
        return null;
    }

    /**
     * A stored cause is returned only in state 10 (the mapping of STATE_DISCONNECTED) or 2.
     * Otherwise a fresh UNKNOWN cause is returned, never null.
     */
    DisconnectCause getDisconnectCause() {
        if ((this.state == 10 || this.state == 2) && this.disconnectCause != null) {
            return (disconnectCause);
        } else {
            return (new DisconnectCause(DisconnectCause.UNKNOWN));
        }
    }

    GatewayInfo getGatewayInfo2() {
        return (call == null) ? null : call.getDetails().getGatewayInfo();
    }

    public Uri getHandle2() {
        return (call == null) ? null : call.getDetails().getHandle();
    }

    public String getId() {
        return callId;
    }

    Bundle getIntentExtras2() {
        return (call == null) ? null : call.getDetails().getIntentExtras();
    }

    String getLastForwardedNumber() {
        return lastForwardedNumber;
    }

    String getOrigin() {
        return origin;
    }

    public String getNumber() {
        return Call2.getCallNumber(call);
    }

    /**
     * A call that no telecom call stands behind (a demo call, an overlay's number) shows its number
     * when it has one.
     */
    public int getHandlePresentation2() {
        return (call == null) ? (TextUtils.isEmpty(getNumber()) ? TelecomManager.PRESENTATION_UNKNOWN : TelecomManager.PRESENTATION_ALLOWED)
                    : call.getDetails().getHandlePresentation();
    }

    /**
     * toString implementation
     * @return string
     */
    @Override
    public String toString() {
        if (call == null) {
            return String.valueOf(callId);
        }
        return String.format(Locale.US,
                "[%s, %s, %s, children:%s, parent:%s, conferenceable:%s, videoState:%s, sphere:%s, incoming=%b]",
                callId,
                CallStateFormatter.stateToString(getState()),
                Call.Details.capabilitiesToString(call.getDetails().getCallCapabilities()),
                children,
                getParentId(),
                call.getConferenceableCalls(), VideoProfile.videoStateToString(call.getDetails().getVideoState()),
                sphere, isAnswered());
    }

    /**
     * @return The number of milliseconds this call has been active and connected.
     */
    long getDuration() {
        // Zero unless answered, not ignored and started after creation. Example: creation 1000,
        // durationStart 4000, giving 3000.
        if (!answered || ignored || durationStart <= creationTime) {
            return 0;
        }
        return (durationStart - creationTime);
    }

    public String getSphere() {
        return sphere;
    }

    /**
     * @return call state, 11 when the call has a parent call
     */
    public int getState() {
        // Any call with a parent reports 11, whatever state was stored.
        if (call != null && call.getParent() != null) {
            return 11;
        }
        return state;
    }

    StatusHints getStatusHints2() {
        return (call == null) ? null : call.getDetails().getStatusHints();
    }

    /** Refreshes the given call from its telecom call. */
    static void refresh(Call2 call) {
        call.refresh();
    }

    /**
     * Only a transition into 10 triggers onDisconnect. Repeated refreshes while already 10, and
     * all other changes, go to onUpdate.
     */
    private void refresh() {
        int oldState = getState();
        updateFromTelecomCall();
        if (oldState != getState() && getState() == 10) {
            CallManager.getInstance().onDisconnect(this);
        } else {
            CallManager.getInstance().onUpdate(this);
        }
    }

    private void updateEmergencyFlag() {
        Uri handle = call.getDetails().getHandle();
        String number = handle == null ? "" : handle.getSchemeSpecificPart();
        isEmergency = PhoneNumberUtils.isEmergencyNumber(number);
    }

    private void updateFromTelecomCall() {
        Call.Details details = call.getDetails();
        // A non-null override always wins over the sphere resolved from details.
        String newSphere = sphereOverride;
        if (newSphere == null) {
            newSphere = resolveSphere(details);
        }
        // The first assignment is silent. Later changes clear the contact handler entry only for
        // caller-changed or click-to-call calls, then notify with the old and new sphere.
        if (sphere == null) {
            sphere = newSphere;
        } else if (!sphere.equals(newSphere)) {
            String oldSphere = sphere;
            sphere = newSphere;
            boolean isCallerChanged = isCallerChanged(details);
            boolean isClickToCall = isClickToCall();
            if (isCallerChanged || isClickToCall) {
                ContactCallHandler.peekInstance().remove(this);
            }
            CallManager.getInstance().onSphereChanged(this, oldSphere, newSphere, isCallerChanged, isClickToCall);
        }
        fromDialler = isFromDialler(details);
        String logMsg = "updateFromTelecommCall: Id=" + getId() + " number=" + getNumber() +
                " state=" + getState() + " sphere=" + sphere + " inner=" + fromDialler;

        // Track the state changes
        this.setState(Call2.mapTelecomState(call.getState()));
        this.setDisconnectCause(details.getDisconnectCause());

        // Children are rebuilt from scratch each update. Each telecom child must already be known
        // to CallManager, since findCall's result is dereferenced.
        this.children.clear();
        for (int i = 0 ; i < call.getChildren().size() ; i++) {
            children.add(CallManager.getInstance().findCall(call.getChildren().get(i)).getId());
        }

        // Update extras
        Bundle extras = details.getExtras();
        // Each extra is applied only when its key is present. An absent key keeps the previous
        // value.
        if (extras != null) {
            if (extras.containsKey("android.telecom.extra.CHILD_ADDRESS")) {
                String newChildAddress = extras.getString("android.telecom.extra.CHILD_ADDRESS");
                if (!Objects.equals(newChildAddress, childAddress)) {
                    childAddress = newChildAddress;
                    CallManager.getInstance().onChildAddressChanged(this);
                }
            }

            if (extras.containsKey("android.telecom.extra.LAST_FORWARDED_NUMBER")) {
                ArrayList<String> numbers = extras.getStringArrayList("android.telecom.extra.LAST_FORWARDED_NUMBER");
                // A null list leaves the value unchanged, and an empty list sets it to null.
                // Otherwise the last entry is used, e.g. ["111","222"] gives "222". The listener
                // fires only on change.
                if (numbers != null) {
                    String number = null;
                    if (!numbers.isEmpty()) {
                        number = numbers.get(numbers.size() - 1);
                    }
                    if (!Objects.equals(number, lastForwardedNumber)) {
                        lastForwardedNumber = number;
                        CallManager.getInstance().onLastForwardedNumberChanged(this);
                    }
                }
            }

            if (extras.containsKey("android.telecom.extra.CALL_SUBJECT")) {
                String newCallSubject = extras.getString("android.telecom.extra.CALL_SUBJECT");
                // The subject is stored without notifying any listener.
                if (!Objects.equals(callSubject, newCallSubject)) {
                    callSubject = newCallSubject;
                }
            }
        }

        Uri handle = details.getHandle();
        // The emergency flag is recomputed only when the handle actually changes.
        if (!Objects.equals(this.handle, handle)) {
            this.handle = handle;
            updateEmergencyFlag();
        }

        PhoneAccountHandle accountHandle = details.getAccountHandle();
        // The capability is re-read only when the account handle changes. A null handle or a
        // missing account keeps the previous value.
        if (!Objects.equals(this.accountHandle, accountHandle)) {
            this.accountHandle = accountHandle;

            if (accountHandle != null) {
                PhoneAccount account = InCallPresenter.getInstance().getTelecomManager().getPhoneAccount(this.accountHandle);
                if (account != null) {
                    accountCapable = account.hasCapabilities(PhoneAccount.CAPABILITY_CALL_SUBJECT);
                }
            }
        }
    }

    private static Bundle getStatusHintsExtras(Call.Details details) {
        StatusHints statusHints = details.getStatusHints();
        return statusHints == null ? null : statusHints.getExtras();
    }

    /**
     * Retrieves the sphere for the given details.
     */
    static String resolveSphere(Call.Details details) {
        Bundle intentExtras = details.getIntentExtras();
        if (intentExtras != null && intentExtras.containsKey("EXTRA_SPHERE")) {
            return intentExtras.getString("EXTRA_SPHERE");
        }
        Bundle statusHintsExtras = getStatusHintsExtras(details);
        if (statusHintsExtras != null && statusHintsExtras.containsKey("EXTRA_SPHERE")) {
            return statusHintsExtras.getString("EXTRA_SPHERE");
        }

        return SphereManager.getInstance().getSphereNameForHandle(details.getAccountHandle());
    }

    private boolean isCallerChanged(Call.Details details) {
        Bundle statusHintsExtras = getStatusHintsExtras(details);
        // Only the key's presence matters; its value is ignored.
        return statusHintsExtras != null &&
                statusHintsExtras.containsKey("extra_caller_changed");
    }

    /**
     * Key presence only, and always false without a telecom call.
     */
    boolean isClickToCall() {
        if (call != null) {
            Bundle extras = getStatusHintsExtras(call.getDetails());
            return extras != null && extras.containsKey("extra_click_to_call");
        }
        return false;
    }

    boolean hasAccountCapability() {
        return accountCapable;
    }

    void setFlagOverride(boolean flag) {
        this.flagOverride = flag;
    }

    /**
     *  Method used to identify if a call was originated from the in-app dialler or from an external source.
     *  @return Returns true if a call was originated from the in-app dialler. False is returned if called originated from external source
     */
    private boolean isFromDialler(Call.Details details) {
        Bundle intentExtras = details.getIntentExtras();
        if (intentExtras == null) {
            return false;
        }
        // True when the intent extras contain the key, whatever its value.
        return intentExtras.containsKey("call_origin_from_orange_dialler");
    }

    public int getCallCapabilities2() {
        // Requires a telecom call; there is no null fallback here.
        return call.getDetails().getCallCapabilities();
    }

    void setActive(boolean isActive) {
        activeFlag = isActive;
    }

    /** Starts a call that no telecom call stands behind (a demo call) as the active one. */
    public void initialize() {
        setActive(true);
    }

    void setPendingFlag(boolean flag) {
        pendingFlag = flag;
    }

    void setSphereOverride(String sphereOverride) {
        this.sphereOverride = sphereOverride;
    }

    public Uri getAddressUri() {
        return getAddress(call);
    }

    public boolean hasProperty2(int prop) {
        return (call != null && call.getDetails() != null) && call.getDetails().hasProperty(prop);
    }

    public void setState(int state) {
        // getState can still report 11 for a call that has a parent.
        this.state = state;
    }

    void setDisconnectCause(DisconnectCause disconnectCause) {
        this.disconnectCause = disconnectCause;
    }

    String getCallSubject() {
        return callSubject;
    }

    /**
     * @return True if this call supports the specified capabilities.
     * Also checks, if the call has merge capability by determining if the call has conferenceable calls.
     */
    public boolean hasCapability(int capability) {
        int capabilities = call.getDetails().getCallCapabilities();
        // The merge bit counts as satisfied by either the capability bit or a non-empty
        // conferenceable list. All other requested bits must be set. Example: MERGE|HOLD with
        // conferenceable calls but no merge bit checks only HOLD.
        if ((capability & Call.Details.CAPABILITY_MERGE_CONFERENCE) != 0) {
            if (call.getConferenceableCalls().isEmpty() && (capabilities & Call.Details.CAPABILITY_MERGE_CONFERENCE) == 0) {
                return false;
            } else {
                // The merge capability has been checked above, drop it from the mask.
                capability = capability & ~Call.Details.CAPABILITY_MERGE_CONFERENCE;
            }
        }
        return (capability == (call.getDetails().getCallCapabilities() & capability));
    }

    void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    void setUnknownFlag(boolean unknownFlag) {
        this.unknownFlag = unknownFlag;
    }

    void setOrigin(String origin) {
        this.origin = origin;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public PhoneAccountHandle getAccountHandle2() {
        return (call == null)? null : call.getDetails().getAccountHandle();
    }

    /** Maps a telecom call state to the state values used by this class. */
    static int mapTelecomState(int telecomState) {

        // Unrecognised telecom states map to 0, the same value as the initial state.
        return switch (telecomState) {
            case Call.STATE_NEW, Call.STATE_CONNECTING -> 13;
            case Call.STATE_DIALING -> 6;
            case Call.STATE_RINGING -> 4;
            case Call.STATE_HOLDING -> 8;
            case Call.STATE_ACTIVE -> 3;
            case Call.STATE_DISCONNECTED -> 10;
            case Call.STATE_SELECT_PHONE_ACCOUNT -> 12;
            case Call.STATE_DISCONNECTING -> 9;
            default -> 0;
        };
    }

    void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    void setDurationStart(long durationStart) {
        this.durationStart = durationStart;
    }

    private String getParentId() {
        // The parent must be known to CallManager, since findCall's result is dereferenced.
        Call parentCall = call.getParent();
        return parentCall != null ? CallManager.getInstance().findCall(parentCall).getId() : null;
    }

    int getUniqueId() {
        return uniqueId;
    }

    /**
     * Two nulls have the same state, and one null never does.
     */
    static boolean haveSameState(Call2 call, Call2 other) {
        if (call == null && other == null) {
            return true;
        } else if (call == null || other == null) {
            return false;
        }
        return call.getState() == other.getState();
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    Long getContactId() {
        return contactId;
    }

    void setUiVisible(boolean uiVisible) {
        this.uiVisible = uiVisible;
    }

    boolean isUiVisible() {
        return uiVisible;
    }

    Boolean isRoaming() {
        return roaming;
    }

    void setRoaming(Boolean roaming) {
        this.roaming = roaming;
    }

    String getCallerCountry() {
        return callerCountry;
    }

    void setCallerCountry(String callerCountry) {
        this.callerCountry = callerCountry;
    }

    /**
     * The number a forwarded call was first sent to: the key of the number called.
     */
    String getNumberKey() {
        return lastForwardedNumber;
    }

    /**
     * The key is active when the call reached this phone through another number.
     */
    boolean isNumberKeyActive() {
        return lastForwardedNumber != null && !lastForwardedNumber.equals(getNumber());
    }

    int getSphereType() {
        Sphere sphereOfCall = SphereManager.getInstance().getSphereByName(getSphere());
        return sphereOfCall == null ? 0 : SphereManager.getSphereTypeOf(sphereOfCall);
    }

    /**
     * The kind of list item this call is: its state, which labels made for lists override.
     */
    public int getItemType() {
        return getState();
    }
}
