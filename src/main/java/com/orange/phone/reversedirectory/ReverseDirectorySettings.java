/*
 * Runs reverse-directory look-ups for a number and keeps a persisted count of the look-ups that
 * returned a name. queryReverseDirectory checks the account number and the network, then calls
 * fetchDirectoryInfo to send a getNormCallerInfo request and parse the reply. It clears the type
 * flags for emergency numbers and stores the result both in NumberInfoManager and through
 * ReverseDirectoryDao. updateContactName applies a user-chosen name to the cached entry and saves
 * it the same two ways. The count is kept in this preference store and mirrored in a field.
 */
package com.orange.phone.reversedirectory;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.MultiserviceTag;
import com.orange.phone.database.ReverseDirectoryDao;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimInfo;

import java.util.HashMap;

public class ReverseDirectorySettings extends PreferenceStore {
    /**
     * Created by the first getInstance call with that call's Context; later calls return the same
     * object whatever context they pass.
     */
    private static ReverseDirectorySettings instance;
    /**
     * Field initializers run after super(context), so the stored count, 0 if absent, is read once
     * when the instance is built.
     */
    private int successfulIdentificationCount = readInteger("SuccessfulReverseDirectoryIdentificationCount", 0);

    private ReverseDirectorySettings(Context context) {
        super(context);
    }

    private void incrementSuccessfulIdentificationCount() {
        // For example, a count of 4 becomes 5 and is written to both the preferences and the
        // field.
        setSuccessfulIdentificationCount(getSuccessfulIdentificationCount() + 1);
    }

    public static ReverseDirectorySettings getInstance(Context context) {
        if (instance == null) {
            instance = new ReverseDirectorySettings(context);
        }
        return instance;
    }

    public ReverseDirectoryInfo queryReverseDirectory(Context context, MultiServiceAccount multiServiceAccount, SimInfo simInfo, boolean hasCallDirection, boolean isIncoming) {
        // A null number stops before the network check; an empty one is stopped later, in
        // fetchDirectoryInfo.
        String accountNumber = multiServiceAccount.getNumber();
        if (accountNumber == null) {
            return null;
        }
        // Without a connection no request is sent and nothing cached changes.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return null;
        }
        ReverseDirectoryInfo directoryInfo = fetchDirectoryInfo(context, accountNumber, simInfo, hasCallDirection, isIncoming);
        // A null result means the reply had a negative parser status; nothing is stored then, so
        // any earlier cached info stays.
        if (directoryInfo != null) {
            // Emergency numbers are never shown as a business, person or stop-secret entry.
            if (EmergencyNumbers.isEmergencyNumber(context, accountNumber)) {
                directoryInfo.setBusiness(false);
                directoryInfo.setPerson(false);
                directoryInfo.setStopSecret(false);
            }
            // Only a non-empty name is counted; an empty match (status 2) is cached but not
            // counted.
            if (!TextUtils.isEmpty(directoryInfo.getName())) {
                incrementSuccessfulIdentificationCount();
            }
            // The in-memory manager and the DAO receive the same object, the manager first.
            NumberInfoManager.getInstance(context).setReverseDirectoryInfo(multiServiceAccount, directoryInfo);
            ReverseDirectoryDao.getInstance().saveReverseDirectoryInfo(context, multiServiceAccount, directoryInfo);
        }
        return directoryInfo;
    }

    public void updateContactName(Context context, String number, String newName) {
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        // The raw number is normalized into an account first; a number with no cached info leaves
        // everything unchanged.
        MultiServiceAccount msa = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
        ReverseDirectoryInfo reverseDirectoryInfo = numberInfoManager.getReverseDirectoryInfo(msa);
        if (reverseDirectoryInfo != null) {
            reverseDirectoryInfo.setUserModifiedName(newName);
            numberInfoManager.setReverseDirectoryInfo(msa, reverseDirectoryInfo);
            ReverseDirectoryDao.getInstance().saveReverseDirectoryInfo(context, msa, reverseDirectoryInfo);
        }
    }

    private ReverseDirectoryInfo fetchDirectoryInfo(Context context, String number, SimInfo simInfo, boolean hasCallDirection, boolean isIncoming) {
        // An empty number sends no request and records no analytics.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        HashMap arguments = new HashMap<>();
        arguments.put("number", number);
        arguments.put("provider", "auto");
        // isIncoming is sent only when the call direction is known, as a Boolean value in the
        // arguments.
        if (hasCallDirection) {
            arguments.put("isIncoming", isIncoming);
        }
        BackendResponse resp = MultiserviceHttpClient.sendRequest(context, "getNormCallerInfo", simInfo, arguments);
        String responseMessage = "ReverseDirectoryInfo(" + number + ") : resp = " + resp;
        ReverseDirectoryResponseParser parser = new ReverseDirectoryResponseParser();
        // resp is dereferenced without a check; a null JSON body gives parser status -1.
        int status = parser.parseResponse(resp.getJson());
        ReverseDirectoryInfo parsedInfo = null;
        // Statuses 1 and 2 both return parser.info; negative statuses leave parsedInfo null.
        if (status > 0) {
            parsedInfo = parser.info;
        }
        String statusMessage = "ReverseDirectoryInfo(" + number + ") : status = " + status + ", parsedInfo = " + parsedInfo;
        Bundle bundle = new Bundle();
        if (parsedInfo != null) {
            // The delay covers the request and the parsing; e.g. a start at 1000 ms and an end at
            // 1350 ms give 350.
            long delay = System.currentTimeMillis() - startTime;
            bundle.putString("query_directory_source", parsedInfo.getProvider());
            bundle.putLong("query_directory_delay", delay);
            Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.CALLER_ID_REVERSE_DIRECTORY, bundle);
        } else {
            // Holds the parser status as text, e.g. "-3" for a reply whose status was not OK.
            bundle.putString("query_directory_http_error", "" + status);
            Analytics.getInstance().trackError(context, MultiserviceTag.Error.DIRECTORY_SERVER_ERROR, bundle);
        }
        return parsedInfo;
    }

    public void setSuccessfulIdentificationCount(int count) {
        // The value goes to preferences first, then to the field that the getter returns.
        writeInteger("SuccessfulReverseDirectoryIdentificationCount", count);
        this.successfulIdentificationCount = count;
    }

    public int getSuccessfulIdentificationCount() {
        return this.successfulIdentificationCount;
    }

    @Override
    protected String getPrefsName() {
        // The name under which PreferenceStore keeps these values.
        return "ReverseDirectory";
    }
}
