/*
 * Keeps multiservice settings in the "TheDialler" preferences through PreferenceStore: a
 * per-install app id, the last seen SIM identity and the server address from which the image and
 * proxy base URLs are built. init creates the single instance once; getInstance returns null until
 * init has run. The address comes from the "ServerAddress" preference, falling back to the first
 * entry of the host list.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.orange.phone.settings.PreferenceStore;

import java.util.UUID;

public class MultiserviceSettings extends PreferenceStore {
    private static final String[] serverHosts = new String[]{"prod.service.example", "preprod.service.example", "staging.service.example", "dev.service.example"};
    private static final String[] serverPasswords = new String[]{"PROD_PASSWORD_PLACEHOLDER", "PREPROD_PASSWORD_PLACEHOLDER", "STAGING_PASSWORD_PLACEHOLDER", "DEV_PASSWORD_PLACEHOLDER"};
    private static MultiserviceSettings instance;
    private String appId;
    private String defaultServer = serverHosts[0];

    static {
        String unusedHost = serverHosts[1];
    }

    /**
     * The app id is created once as a random UUID and written back, so later launches read the
     * same value instead of generating a new one.
     */
    private MultiserviceSettings(Context context) {
        super(context);
        this.appId = readString("AppId", "");
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = UUID.randomUUID().toString();
            writeString("AppId", this.appId);
        }
    }

    public static MultiserviceSettings getInstance() {
        return instance;
    }

    /**
     * Later calls keep the first instance, whatever context they pass.
     */
    public static synchronized void init(Context context) {
        synchronized (MultiserviceSettings.class) {
            if (instance == null) {
                instance = new MultiserviceSettings(context);
            }
        }
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * -1 means no SIM state is stored; resetSimState writes the same -1 to all three keys.
     */
    public int getLastSimIdHash() {
        return readInteger("LastSimIdHash", -1);
    }

    public int getLastSimIndex() {
        return readInteger("LastSimIndex", -1);
    }

    public int getLastSubsId() {
        return readInteger("LastSubsId", -1);
    }

    @Override
    protected String getPrefsName() {
        return "TheDialler";
    }

    public String[] getServerHosts() {
        return serverHosts;
    }

    String[] getServerPasswords() {
        return serverPasswords;
    }

    public String getServerAddress() {
        return readString("ServerAddress", this.defaultServer);
    }

    public String getUrlPrefix() {
        return "https://";
    }

    /**
     * The server serves the logos of the directory providers too: base URL, then path, then the
     * provider name.
     */
    public String getImageBaseUrl() {
        // Built from the scheme and the current address, so a "ServerAddress" override moves both
        // the image and proxy URLs; getProxyHost computes the same string.
        return getUrlPrefix() + getServerAddress();
    }

    public String getImagePath() {
        return "/images/";
    }

    /**
     * Outside images (a directory entry's icon) are fetched through the server's image proxy:
     * proxy host, then path, then the image URL.
     */
    public String getProxyHost() {
        return getUrlPrefix() + getServerAddress();
    }

    public String getProxyPath() {
        return "/proxy/";
    }

    public boolean isFakeDateEnabled() {
        return readBoolean("useFakeDate", false);
    }

    /**
     * All three keys are reset through one editor and one apply; without preferences nothing
     * happens.
     */
    public void resetSimState() {
        if (this.mPreferences != null) {
            SharedPreferences.Editor editor = this.mPreferences.edit();
            editor.putInt("LastSimIdHash", -1);
            editor.putInt("LastSubsId", -1);
            editor.putInt("LastSimIndex", -1);
            editor.apply();
        }
    }

    /**
     * With no stored value, falls back to the text of StringIds.CONTENT_STRING from the given
     * context.
     */
    public String getFakeDateValue(Context context) {
        return readString("fakeDateValue", context.getString(StringIds.CONTENT_STRING));
    }

    public void setSimState(int simIdHash, int subsId, int simIndex) {
        if (this.mPreferences != null) {
            SharedPreferences.Editor editor = this.mPreferences.edit();
            editor.putInt("LastSimIdHash", simIdHash);
            editor.putInt("LastSimIndex", simIndex);
            editor.putInt("LastSubsId", subsId);
            editor.apply();
        }
    }
}
