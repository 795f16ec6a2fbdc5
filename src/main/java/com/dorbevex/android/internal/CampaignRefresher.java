/*
 * Links the configuration's data wallet switch to the local database and the request worker.
 * start() must run first: it keeps the worker, seeds the database with the app's bundled policy
 * when no version is stored, then asks the server for its policy. refresh() tells the app through
 * the configuration and asks the worker to reload campaigns. The remaining methods read or write
 * the policy and its read flag in the database.
 */
package com.dorbevex.android.internal;

import android.content.Context;

import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.norlenor.NorleNor;
import com.norlenor.datawallet.Policy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts the campaign side of the SDK (template folder, data wallet policy) and refreshes the
 * campaigns when a new data wallet policy replaces the old one.
 */
public class CampaignRefresher {

    private static final DebugLogger logger = new DebugLogger(CampaignRefresher.class);

    private final Context context;
    private final LocalDatabase database;
    private final NorleNor.Configuration configuration;
    /**
     * Set only by start(); a refresh() before start() tells the app but requests no campaigns.
     */
    private RequestWorker requestWorker;

    public CampaignRefresher(Context context, LocalDatabase database, NorleNor.Configuration configuration) {
        this.context = context;
        this.database = database;
        this.configuration = configuration;
    }

    public void start(RequestWorker requestWorker) {
        this.requestWorker = requestWorker;
        if (isDataWalletEnabled()) {
            // The server's policy is compared with the stored one, so a first policy is stored
            // from the app's default file.
            if (database.getDataWalletVersion() == null) {
                loadDefaultPolicy();
            }
            requestWorker.retrieveDatawalletPolicy();
        }
    }

    private void loadDefaultPolicy() {
        String path = configuration.getDefaultPolicyFilePath();
        if (path == null) {
            // With no file configured nothing is stored, and start() still goes on to ask the
            // server.
            logger.error("Data wallet enabled without a default policy file.");
            return;
        }
        try {
            InputStream in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the asset in 4096-byte chunks until read reports the end of the stream; the
            // whole content is then decoded as UTF-8 JSON.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            Policy policy = Policy.fromJson(new JSONObject(out.toString("UTF-8")));
            database.insertDataWallet(policy.getVersion(), policy.toString(), false);
        } catch (IOException | JSONException e) {
            logger.error("Cannot read the default data wallet policy " + path, e);
        }
    }

    /**
     * A new policy replaced the data wallet: the app is told and campaigns are loaded again.
     */
    public void refresh() {
        configuration.onDataWalletPolicyChanged();
        if (requestWorker != null) {
            requestWorker.requestLoadCampaigns(true);
        }
    }

    public boolean isDataWalletEnabled() {
        return configuration.isDataWalletEnabled();
    }

    public Policy getPolicy() {
        return database.getPolicy();
    }

    public boolean isPolicyRead() {
        return database.isDataWalletRead();
    }

    public void setPolicyRead(boolean read) {
        database.setDataWalletRead(read);
    }
}
