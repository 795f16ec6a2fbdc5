/*
 * Process-wide preference store for the top spam list: enabled flag, last update time, retry
 * count, and the MCC of the SIM the list was fetched for. It also owns the download-and-store
 * step. It fetches from the backend, parses the reply, replaces the table contents, then records
 * the time and MCC. Lookups return null until a list has been stored, with a stored MCC of 0
 * marking "never set". init must run before getInstance, which otherwise returns null.
 */
package com.orange.phone.spam.topspamlist;

import android.content.Context;

import com.orange.phone.database.TopSpamListTable;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.settings.CachedBooleanPreference;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.SettingChangeListener;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

public class TopSpamListPrefs extends PreferenceStore
{
    static final String TAG = "e";

    private static final String ENABLED = "EnableTopSpamList";
    private static final String TIME = "time";
    private static final String RETRY_COUNT = "RetryCount";
    private static final String MCC = "mcc";

    private static TopSpamListPrefs instance;

    private final SettingChangeListener listener;

    private TopSpamListPrefs(Context context, boolean enable)
    {
        super(context);

        // When enable is true, the flag is forced on at creation, overwriting a stored false.
        if (enable) {
            writeBoolean(ENABLED, true);
        }

        listener = new TopSpamListPrefsListener(this, context);
    }

    /**
     * Only the first call creates the instance; later calls, including ones with a different
     * enable value, change nothing.
     */
    public static void init(Context context, boolean enable)
    {
        if (instance == null) {
            instance = new TopSpamListPrefs(context, enable);
        }
    }

    public static TopSpamListPrefs getInstance()
    {
        return instance;
    }

    public CachedBooleanPreference getEnabledPreference()
    {
        // Both enabled accessors default to true and share the listener, so a missing value counts
        // as enabled.
        return CachedBooleanPreference.getOrCreate(mPreferences, ENABLED, true, listener);
    }

    public int getRetryCount()
    {
        return readInteger(RETRY_COUNT, 0);
    }

    void incrementRetryCount()
    {
        // Grows by one per failed download; a successful download resets it to 0.
        int retryCount = getRetryCount();
        writeInteger(RETRY_COUNT, retryCount + 1);
    }

    public boolean isEnabled()
    {
        return CachedBooleanPreference.getValue(mPreferences, ENABLED, true, listener);
    }

    void resetRetryCount()
    {
        writeInteger(RETRY_COUNT, 0);
    }

    public BackendResponse fetchTopSpamList(Context context, SimInfo request)
    {
        // When disabled, returns code -11 without any network call. TopSpamListTask treats that as
        // an error that is not retried.
        if (!isEnabled()) {
            return new BackendResponse("getSpamTopList", -11);
        }

        BackendResponse response = MultiserviceHttpClient.sendRequest(
                context,
                "getSpamTopList",
                request,
                new HashMap<>());

        try {
            int mcc = SimOperatorUtils.getMccIntFromOperator(request.getMccMnc());
            // Parsing happens before clear, so a rejected reply leaves the previous list, time and
            // MCC in place.
            Set<TopSpamEntry> entries = TopSpamListParser.parseTopSpamList(context, response.getJson());
            // clear also zeroes the time and MCC, which are written again only after insertAll
            // returns.
            clear(context);
            TopSpamListTable.insertAll(context, entries);
            String msg = "Save " + entries.size() + " items";
            setLastUpdateTime(System.currentTimeMillis());
            setMcc(mcc);
        }
        catch (JSONException e) {
            // The caller receives the response built from the exception, not the HTTP response.
            return new BackendResponse("getSpamTopList", e);
        }

        return response;
    }

    public void setLastUpdateTime(long timestamp)
    {
        writeLong(TIME, timestamp);
    }

    public long getLastUpdateTime()
    {
        return readLong(TIME, 0);
    }

    private void setMcc(int mcc)
    {
        writeInteger(MCC, mcc);
    }

    public int getMcc()
    {
        return readInteger(MCC, 0);
    }

    /**
     * Setting MCC to 0 makes getSpamType return null until the next successful fetch.
     */
    public void clear(Context context)
    {
        TopSpamListTable.clearAll(context);
        setLastUpdateTime(0);
        setMcc(0);
    }

    /**
     * Returns null when the list is disabled, when no account is given, or when no list has been
     * stored; otherwise returns the table lookup result.
     */
    public SpamTypeEnum getSpamType(Context context, MultiServiceAccount account)
    {
        if (!isEnabled()) {
            return null;
        }
        if (account == null) {
            return null;
        }

        //if mcc in db is 0, this means the list has never been set
        if (getMcc() == 0){
            return null;
        }
        return TopSpamListTable.findSpamType(context, account);
    }

    @Override
    public String getPrefsName()
    {
        return "TopSpamList";
    }

}
