/*
 * Persists the announced update state and target version in the "UpdateInfo" preferences and
 * derives from them whether an update is optional, mandatory or the app is no longer compatible.
 * setUpdateState stores both values, clears the popup-shown flag, tells UpdateListeners when an
 * optional or mandatory update now applies, and resets the multiservice services when the state
 * marks incompatibility. getInstance keeps one instance built on the application context.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.text.TextUtils;

import com.orange.phone.settings.AppVersion;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig.StateChangeReason;

import java.util.ArrayList;
import java.util.List;

public class UpdateInfoStore extends PreferenceStore {
    private static UpdateInfoStore instance;
    private String currentVersion;
    private List listeners;
    private boolean popupShown;
    /**
     * These initializers run after super(context) returns, so the preference store is ready when
     * they read.
     */
    private int updateState = readInteger("UpdateState", 0);
    private String updateVersion = readString("UpdateVersion", "");

    private UpdateInfoStore(Context context) {
        super(context);
        this.popupShown = readBoolean("PopupShown", false);
        this.currentVersion = AppVersion.getVersionString(context);
        this.listeners = new ArrayList();
    }

    /**
     * Each x.y.z string maps to x*1000000 + y*1000 + z: update "2.3.10" gives 2003010 against
     * current "2.3.9" at 2003009, so it is newer. Fewer than three parts or a non-numeric part
     * gives false; parts after the third are ignored.
     */
    private boolean isNewerVersionAvailable() {
        if (TextUtils.isEmpty(this.updateVersion) || TextUtils.isEmpty(this.currentVersion)) {
            return false;
        }
        String[] updateVersionCodes = this.updateVersion.split("\\.");
        String[] currentVersionCodes = this.currentVersion.split("\\.");
        if (updateVersionCodes.length < 3 || currentVersionCodes.length < 3) {
            return false;
        }
        try {
            return ((Integer.parseInt(currentVersionCodes[0]) * 1000000) + (Integer.parseInt(currentVersionCodes[1]) * 1000)) + Integer.parseInt(currentVersionCodes[2]) < (((Integer.parseInt(updateVersionCodes[0]) * 1000000) + (Integer.parseInt(updateVersionCodes[1]) * 1000)) + Integer.parseInt(updateVersionCodes[2]));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static UpdateInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(UpdateListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * True for a state of 2 or more with a newer version, so state 3 also counts as mandatory;
     * isOptionalUpdate needs only 1, so every mandatory update is optional too.
     */
    public boolean isMandatoryUpdate() {
        return (this.updateState == 0 || TextUtils.isEmpty(this.updateVersion) || !isNewerVersionAvailable() || this.updateState < 2) ? false : true;
    }

    @Override
    protected String getPrefsName() {
        return "UpdateInfo";
    }

    public boolean isPopupShown() {
        return this.popupShown;
    }

    public boolean isOptionalUpdate() {
        return (this.updateState == 0 || TextUtils.isEmpty(this.updateVersion) || !isNewerVersionAvailable() || this.updateState < 1) ? false : true;
    }

    public void setUpdateState(int newUpdateState, String newUpdateVersion) {
        writeInteger("UpdateState", newUpdateState);
        this.updateState = newUpdateState;
        writeString("UpdateVersion", newUpdateVersion);
        this.updateVersion = newUpdateVersion;
        setPopupShown(false);
        if (isOptionalUpdate() || isMandatoryUpdate()) {
            for (UpdateListener listener : (List<UpdateListener>) this.listeners) {
                listener.onUpdated();
            }
        }
        // Checked apart from the version test, so state 3 resets the services even when no newer
        // version is known.
        if (isNotCompatible()) {
            MultiServiceConfig.getInstance().resetServices(StateChangeReason.NOT_COMPATIBLE);
        }
    }

    public void setPopupShown(boolean shown) {
        writeBoolean("PopupShown", shown);
        this.popupShown = shown;
    }

    public boolean isNotCompatible() {
        return this.updateState == 3;
    }
}
