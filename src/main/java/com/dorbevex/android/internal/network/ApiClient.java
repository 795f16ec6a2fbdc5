/*
 * Wraps each backend call the SDK makes. Each public method builds a request object for one
 * UrlManager endpoint, passes it to the shared RequestExecutor, and reads the reply's JSON, mostly
 * by checking its "success" flag. Several calls also write results into shared state instead of
 * only returning them. The subdomain call sets the user identifier and redirection token, the
 * session call sets the session's id, and the policy call updates the local database and refreshes
 * campaigns. Template downloads unpack files or delete campaigns. The heap dump methods throw on
 * failure, where the others return false, null or an empty list.
 */
package com.dorbevex.android.internal.network;

import android.text.TextUtils;

import com.norlenor.NorleNor;
import com.norlenor.datawallet.Policy;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.CampaignRefresher;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.GDPR;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.logger.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final DebugLogger logger = new DebugLogger(ApiClient.class);

    private final UrlManager endpoints;
    private final CampaignRefresher inAppManager;
    private final RequestExecutor requester;
    private final MessageHandler messageHandler;
    /**
     * Read once from the configuration and passed into every request this client builds.
     */
    private final NorleNor.ApiMode apiMode;
    private final DorbeVexCore sdkContext;

    public ApiClient(DorbeVexCore sdkContext) {
        this(null, sdkContext);
    }

    public ApiClient(RequestExecutor requester, DorbeVexCore sdkContext) {
        endpoints = sdkContext.getUrlManager();
        inAppManager = sdkContext.getCampaignRefresher();
        messageHandler = sdkContext.getMessageHandler();
        // A non-null executor is used as given; null builds a default one on the app context.
        this.requester = (requester != null) ? requester : new RequestExecutor(sdkContext.getContext());
        this.apiMode = sdkContext.getConfiguration().getApiMode();
        this.sdkContext = sdkContext;
    }

    /**
     * Stays an empty list when there is no response, no JSON, a false "success" or unreadable
     * JSON; only a true "success" replaces it with the campaigns parsed from "result".
     */
    public List<Campaign> fetchCampaigns() {
        List<Campaign> result = new ArrayList<Campaign>();
        CampaignRequest request = new CampaignRequest(apiMode, endpoints.getCampaignsUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response != null) {

            JSONObject json = response.getJson();
            if (json != null) {
                try {

                    if (json.getBoolean("success")) {
                        result = Campaign.parseCampaigns(json.getJSONObject("result"), messageHandler);
                    }

                } catch (JSONException e) {
                    logger.error("Cannot read JSON for Campaigns request", e);
                }
            }
        }
        return result;
    }

    /**
     * Hands back the raw reply JSON without checking "success", or null when no response came
     * back.
     */
    public JSONObject fetchResource(String key) {
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(apiMode, key, endpoints.getRegisterDeviceIdUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        return (response != null) ? response.getJson() : null;
    }

    /**
     * True only when the reply carries "success": true; a missing or unreadable flag, or no reply
     * at all, gives false.
     */
    public boolean sendNotificationToken(String token, boolean isNew) {
        PushTokenRequest request = new PushTokenRequest(apiMode, token, isNew, endpoints.getNotificationUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response != null) {

            JSONObject json = response.getJson();
            if (json != null) {
                try {

                    return json.getBoolean("success");

                } catch (JSONException e) {
                    logger.error("Cannot read JSON result for Notification token", e);
                }
            }
        }
        return false;
    }

    public boolean uploadAttributes(List model, String sessionId) {
        AttributesUploadRequest request = new AttributesUploadRequest(apiMode, model, endpoints.getAttributeValuesUrl(), sessionId);
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response != null) {

            JSONObject json = response.getJson();
            if (json != null) {
                try {
                    return json.getBoolean("success");
                } catch (Exception e) {
                    logger.error("Cannot read attributes upload responses : " + json.toString());
                }
            }
        }
        return false;
    }

    public boolean sendSessions(List<Session> sessions) {
        // An empty list counts as success and sends no request.
        if (sessions.size() == 0) {
            logger.debug("No session to send, skipping");
            return true;
        }

        SubdomainRequest request = new SubdomainRequest(apiMode, sessions, endpoints.getLogsUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response != null) {

            JSONObject json = response.getJson();
            if (json != null) {
                try {

                    return json.getBoolean("success");

                } catch (JSONException e) {
                    logger.debug("Cannot read JSON for SessionId request " + e);
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when "success" is true and both keys of "result" are read; if either key
     * is missing, the JSONException skips both updates and the result stays false.
     */
    public boolean refreshSubdomain() {
        FaidRequest request = new FaidRequest(apiMode, endpoints.getDeploymentUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        boolean result = false;

        if (response != null) {
            JSONObject json = response.getJson();
            if (json != null) {

                try {

                    if (json.getBoolean("success")) {

                        JSONObject jsonResult = json.getJSONObject("result");

                        // The "countryCode" value is what gets stored as the user identifier
                        // below.
                        String faid = jsonResult.getString("countryCode");
                        String serviceDomain = jsonResult.getString("service_domain");

                        // Empty values keep the current identifier or redirection token instead of
                        // clearing it.
                        if (!TextUtils.isEmpty(faid)) {
                            sdkContext.setUserIdentifier(faid);
                        }

                        if (!TextUtils.isEmpty(serviceDomain)) {
                            endpoints.setRedirectionToken(serviceDomain);
                        }

                        result = true;
                    }

                } catch (JSONException e) {
                    logger.error("Cannot read JSON for Subdomain request", e);
                }
            }
        }
        return result;
    }

    /**
     * On success the session passed in is changed in place, with its id set from "result"; on any
     * failure it is left as it was.
     */
    public boolean requestSessionId(Session session) {
        SessionRequest request = new SessionRequest(apiMode, session, endpoints.getSessionIdUrl());

        JsonResponse response = (JsonResponse) requester.send(request);

        boolean result = false;

        if (response != null) {

            JSONObject json = response.getJson();

            if (json != null) {

                try {

                    if (json.getBoolean("success")) {
                        JSONObject jsonResult = json.getJSONObject("result");

                        String sessionId = jsonResult.getString("sessionId");
                        session.setSessionId(sessionId);
                        result = true;
                    }

                } catch (JSONException e) {
                    logger.error("Cannot read JSON for SessionId request", e);
                }
            }
        }

        return result;
    }

    @SneakyThrows
    public boolean isHeapDumpEnabled() {
        HeapDumpRequest request = new HeapDumpRequest(apiMode, endpoints.getHeapdumpUrl(), null);
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response == null) {
            throw new IllegalStateException("HTTPRequester.send() for HeapDump request returned a null HTTPResponse");
        }

        JSONObject json = response.getJson();
        if (json == null) {
            throw new IllegalStateException("HTTPResponse.getResult() for HeapDump request returned a null JSONObject");
        }

        try {
            return json.getBoolean("success") ? json.getBoolean("send_file") : false;
        } catch (JSONException e) {
            throw new IllegalStateException("Error parsing JSON for HeapDump request", e);
        }
    }

    @SneakyThrows
    public String[] getUploadedChunks(Date date) {
        HeapDumpRequest request = new HeapDumpRequest(apiMode, endpoints.getHeapdumpUrl(), date);
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response == null) {
            throw new IllegalStateException("HTTPRequester.send() for HeapDump request returned a null HTTPResponse");
        }

        JSONObject json = response.getJson();
        if (json == null) {
            throw new IllegalStateException("HTTPResponse.getResult() for HeapDump request returned a null JSONObject");
        }

        try {
            if (json.getBoolean("success")) {
                if (json.getBoolean("send_file")) {
                    // we have to send the heapdump file
                    JSONArray chunks = json.getJSONArray("uploaded_chunks");
                    String[] ret = new String[chunks.length()];
                    for (int i = 0; i < chunks.length(); ++i) {
                        ret[i] = chunks.getString(i);
                    }
                    return ret;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException("Error parsing JSON for HeapDump request", e);
        }
    }

    @SneakyThrows
    public boolean uploadHeapDumpChunk(Date date, File chunk, String chunkId) {
        HeapDumpChunkRequest request = new HeapDumpChunkRequest(apiMode, endpoints.getHeapdumpUrl(), date, chunkId, chunk);
        JsonResponse response = (JsonResponse) requester.send(request);
        if (response == null) {
            throw new IllegalStateException("HTTPRequester.send() for HeapDumpChunk request returned a null HTTPResponse (" + chunk.getAbsolutePath() + ")");
        }

        JSONObject json = response.getJson();
        if (json == null) {
            throw new IllegalStateException("HTTPResponse.getResult() for HeapDumpChunk request returned a null JSONObject (" + chunk.getAbsolutePath() + ")");
        }

        try {
            return json.getBoolean("success");
        } catch (JSONException e) {
            throw new IllegalStateException("Error parsing JSON for HeapDumpChunk request", e);
        }
    }

    public void downloadInAppTemplates(List<InAppTemplateCampaign> campaigns) {

        // Each campaign is handled on its own. A missing response deletes that campaign, while a
        // response without a file or a failed rename leaves the campaign untouched and
        // unextracted.
        for (InAppTemplateCampaign campaign : campaigns) {
            InAppTemplateRequest request = new InAppTemplateRequest(apiMode, campaign);

            FileResponse response = (FileResponse) requester.send(request);

            if (response != null) {
                File downloadedCampaign = response.getFile();
                if (downloadedCampaign != null) {
                    String campaignId = campaign.getIdentifier();
                    File finalCampaign = CampaignFiles.getZipFile(campaignId);

                    // Moves the downloaded temporary file to the campaign's zip path; extraction
                    // reads from that final path, so it only runs after the move succeeds.
                    boolean result = downloadedCampaign.renameTo(finalCampaign);
                    if (result) {
                        String extractionFolder = CampaignFiles.getCampaignDir(campaignId).getAbsolutePath();
                        ZipExtractor zipExtractor = new ZipExtractor(finalCampaign.getAbsolutePath(), extractionFolder);

                        // A false result means an entry would be written outside the extraction
                        // folder. The rejected entry name is logged as a data event and the
                        // campaign is removed.
                        if (!zipExtractor.extract()) {
                            logger.error("NorleNor SDK found a zip slip security issue while unzipping InAppTemplate campaign with id " + campaignId);
                            Map<String, String> extraData = new HashMap<String, String>();
                            extraData.put("campaignId", campaignId);
                            extraData.put("traversalFilePath", zipExtractor.getRejectedEntryName());
                            sdkContext.getLogManager().logDataEvent(extraData);
                            campaign.deleteFrom(sdkContext.getCampaignManager());
                        }
                    }
                }

            } else {
                logger.error("Couldn't load template for campaign " + campaign.getIdentifier());
                campaign.deleteFrom(sdkContext.getCampaignManager());
            }
        }
    }

    /**
     * Counts bytes, not characters, of the serialized JSON using the platform charset (UTF-8 on
     * Android), so "é" counts as 2.
     */
    public int measureSessionSize(Session session) {
        JSONObject json = SubdomainRequest.buildSessionJson(session);
        String jsonStr = json.toString();
        return jsonStr.getBytes().length;
    }

    /**
     * Same byte measure, applied to the array that buildSessionsArray makes from the attribute
     * list.
     */
    public int measureAttributesSize(List model) {
        JSONArray array = SubdomainRequest.buildSessionsArray(model);
        String jsonStr = array.toString();
        return jsonStr.getBytes().length;
    }

    public void updatePolicy(LocalDatabase database) {
        String currentVersion = database.getDataWalletVersion();
        // Sends the stored data wallet version; the reply is only used when "success" is true.
        ModifiedSinceRequest request = new ModifiedSinceRequest(apiMode, currentVersion, endpoints.getPolicyUrl());

        JsonResponse response = (JsonResponse) requester.send(request);
        if (response != null) {

            JSONObject json = response.getJson();

            if (json != null) {
                if (json.optBoolean("success", false)) {
                    JSONObject policyJSON = json.optJSONObject("result");

                    Policy policy = Policy.fromJson(policyJSON);

                    Float policyVers = Float.valueOf(policy.getVersion());
                    Float currentVers = Float.valueOf(currentVersion);

                    // Versions are compared as floats. With stored "1.5", a server "2.0" has a
                    // larger whole part (2 > 1), so the wallet is replaced and campaigns refresh
                    // if the update succeeds. A server "1.7" only stores the new version and
                    // policy text. A server "1.5" or lower changes nothing.
                    if (policyVers > currentVers) {
                        // A new major version replaces the data wallet, a minor one only updates the stored version
                        if (policyVers.intValue() > currentVers.intValue()) {
                            boolean success = database.updateDataWallet(policy.getVersion(), policy.toString(), false);
                            if (success) {
                                inAppManager.refresh();
                            }
                        } else {
                            database.updateDataWalletVersion(policy.getVersion(), policy.toString());
                        }
                    }
                }
            }
        }
    }

    public boolean sendGdprConsent(GDPR gdprState) {
        // Both the collect and erasure URLs go into the request; a reply without "success" counts
        // as false.
        GdprRequest request = new GdprRequest(apiMode, gdprState, endpoints.getGdprCollectUrl(), endpoints.getGdprErasureUrl());
        JsonResponse response = (JsonResponse) requester.send(request);
        return (response != null) ? response.getJson().optBoolean("success", false) : false;
    }

}
