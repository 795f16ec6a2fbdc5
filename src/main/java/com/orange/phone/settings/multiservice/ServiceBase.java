/*
 * Base for a service whose state is one State value persisted as its ordinal under a per-service
 * key in the shared store. The constructor loads that value, falling back to DISABLED. setState
 * saves the value and notifies StateListeners, while applyState also calls into the
 * MultiServiceConfig singleton, so subclasses that route setState through applyState need init to
 * have run. enableIfConfigured asks the singleton whether to go straight to ENABLED or only to
 * AVAILABLE.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import com.orange.phone.settings.multiservice.ServiceConfig.State;
import com.orange.phone.settings.multiservice.ServiceConfig.StateChangeReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ServiceBase {

    State state;

    private final String prefKey;
    SharedPreferences prefs;

    private List stateListeners = new ArrayList();

    ServiceBase(SharedPreferences prefs, String prefKey) {
        this.prefKey = prefKey;
        this.prefs = prefs;
        // A missing key yields DISABLED's ordinal, and a stored number matching none of the
        // checked ordinals also maps to DISABLED in stateFromInt.
        int sOrdinal = prefs.getInt(getPrefKey(), stateToInt(getDefaultState()));
        state = stateFromInt(sOrdinal);
    }

    private State getDefaultState() {
        return State.DISABLED;
    }

    /**
     * Forwards to setState, so a subclass's setState override is what runs.
     */
    void setStateWithReason(State state, StateChangeReason reason) {
        setState(state);
    }

    public void applyState(State newState) {
        // Computed before state is overwritten. Only a move from AVAILABLE to DISABLED asks the
        // singleton to refresh, and that happens after saving, so the refresh already sees this
        // service as DISABLED.
        boolean refresh = newState == State.DISABLED && state == State.AVAILABLE;
        state = newState;
        prefs.edit().putInt(getPrefKey(), stateToInt(state)).apply();
        if (refresh) {
            MultiServiceConfig.getInstance().refreshServices();
        }
        // Entering AVAILABLE, even from AVAILABLE, sets the new-service flag and marks the banner
        // as not dismissed.
        if (state == State.AVAILABLE) {
            MultiServiceConfig.getInstance().setNewAvailableService(true);
            MultiServiceConfig.getInstance().setBannerDismissed(false);
        }
        for (StateListener l : (List<StateListener>) stateListeners) {
            l.onStateChanged(state);
        }
    }

    public void addListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public boolean isAvailable() {
        return state == State.AVAILABLE;
    }

    public boolean isCguDeactivated() {
        return state == State.CGU_DEACTIVATED;
    }

    public boolean isDisabled() {
        return state == State.DISABLED;
    }

    public boolean isEnabled() {
        return state == State.ENABLED;
    }

    public boolean isUserDeactivated() {
        return state == State.USER_DEACTIVATED;
    }

    /**
     * Persisted values are ordinals, so reordering the State constants changes how saved numbers
     * are read back.
     */
    private int stateToInt(State state) {
        return state.ordinal();
    }

    public void setState(State state) {
        this.state = state;
        prefs.edit().putInt(getPrefKey(), stateToInt(state)).apply();
        for (StateListener l : (List<StateListener>) stateListeners) {
            l.onStateChanged(this.state);
        }
    }

    /**
     * Does nothing when already ENABLED. For example, a DISABLED service on a debug build goes to
     * ENABLED, while on a release build with no enabled or user-deactivated service it goes to
     * AVAILABLE.
     */
    void enableIfConfigured() {
        if (state != State.ENABLED) {
            if (MultiServiceConfig.getInstance().shouldBeEnabled()) {
                setStateWithReason(State.ENABLED, StateChangeReason.NETWORK_REQUEST);
            } else {
                setStateWithReason(State.AVAILABLE, StateChangeReason.NETWORK_REQUEST);
            }
        }
    }

    public static State stateFromInt(int sOrdinal) {
        if (sOrdinal == State.ENABLED.ordinal()) {
            return State.ENABLED;
        } else if (sOrdinal == State.AVAILABLE.ordinal()) {
            return State.AVAILABLE;
        } else if (sOrdinal == State.USER_DEACTIVATED.ordinal()) {
            return State.USER_DEACTIVATED;
        } else if (sOrdinal == State.CGU_DEACTIVATED.ordinal()) {
            return State.CGU_DEACTIVATED;
        }
        return State.DISABLED;
    }

    String getPrefKey() {
        return prefKey;
    }

    public void parseJson(JSONObject configData) {
        // No op by default
    }
}
