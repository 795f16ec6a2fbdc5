/*
 * Turns a backend reply's JSON into a typed configuration result. parse reads "status" and goes on
 * only when it equals "OK", reading the result object's ttl and configTs, an optional profile
 * flag, the update state and version, the activated service ids, and, for each of those ids, its
 * JSON block under "service". Any other status gives a response that holds just that status, with
 * ttl and configTs at 0 and both collections null. A missing required key gives a response rebuilt
 * with code -10. One Boolean field is never touched by parse and is set only through its
 * package-level setter.
 */
package com.orange.phone.settings.multiservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse extends BackendResponse {
    private final String status;
    private final long ttl;
    private final long configTs;
    /**
     * Service id strings in server order. After a successful parse this is never null (possibly
     * empty); it stays null for non-OK and failed parses.
     */
    private List activatedServices;
    /**
     * Maps a service id to its JSONObject. It holds only ids that appear in the activated list and
     * also have a block under "service".
     */
    private Map serviceDetails;
    private int updateState;
    private String updateVersion;
    /**
     * Set true only when the profile object carried the key, which tells an absent key apart from
     * a stored false in the field below.
     */
    private boolean profileHasOrange;
    private boolean orange;
    /**
     * Stays null until the package-level setter is called; parse never assigns it.
     */
    private Boolean orangeFlag;

    /**
     * Keeps the command, code, body and JSON of the reply but carries no config, so ttl and
     * configTs are 0.
     */
    ConfigResponse(BackendResponse response, String status) {
        super(response.getCommand(), response.getCode(), response.getBody(), response.getJson());
        this.status = status;
        ttl = 0;
        configTs = 0;
    }

    /**
     * Failure form: the status is always "KO", ttl and configTs are 0, and the message and
     * exception go to the base class.
     */
    ConfigResponse(String msg, Exception e) {
        super(msg, e);
        status = "KO";
        ttl = 0;
        configTs = 0;
    }

    private ConfigResponse(BackendResponse response, String status, long ttl, long configTs) {
        super(response.getCommand(), response.getCode(), response.getBody(), response.getJson());
        this.status = status;
        this.ttl = ttl;
        this.configTs = configTs;
    }

    /**
     * Required keys (status, result, ttl, configTs) throw and fall to the outer catch, while
     * optional keys use opt defaults. Example:
     * {"status":"OK","result":{"ttl":3600,"configTs":5,"activatedServices":["a","b"],"service":{"a":{}}}}
     * gives ttl 3600, configTs 5, services [a, b], details with only a, updateState 0 and
     * updateVersion null.
     */
    static ConfigResponse parse(BackendResponse response) {
        String status = null;
        try {
            JSONObject obj = response.getJson();
            status = obj.getString("status");
            // Returns before reading "result", so a non-OK reply does not need to carry one.
            if (!"OK".equals(status)) {
                return new ConfigResponse(response, status);
            }

            JSONObject result = obj.getJSONObject("result");
            long ttl = result.getLong("ttl");
            long configTs = result.getLong("configTs");
            ConfigResponse configResponse = new ConfigResponse(response, status, ttl, configTs);

            JSONObject profile = result.optJSONObject("profile");
            // has() is checked first, so an absent key leaves both flags false instead of
            // recording a false value.
            if (profile != null && profile.has("orange")) {
                configResponse.setOrange(profile.optBoolean("orange"));
                configResponse.setProfileHasOrange(true);
            }

            configResponse.setUpdateState(result.optInt("updateState", 0));
            configResponse.setUpdateVersion(result.optString("updateVersion", null));

            List activatedServices;
            // A missing or malformed array is not fatal: the inner catch swaps in an empty list,
            // which also drops ids that were read before a bad entry.
            try {
                JSONArray jsonActivatedServices = result.getJSONArray("activatedServices");
                activatedServices = new ArrayList(jsonActivatedServices.length());
                for (int i = 0; i < jsonActivatedServices.length(); i++) {
                    activatedServices.add(jsonActivatedServices.getString(i));
                }
            } catch (JSONException eInner) {
                activatedServices = new ArrayList(0);
            }
            configResponse.setActivatedServices(activatedServices);

            HashMap services = new HashMap(0);
            // Details are looked up only for listed ids, so blocks under "service" for other ids
            // are ignored.
            if (activatedServices.size() > 0) {
                JSONObject servicesJson = result.optJSONObject("service");
                if (servicesJson != null) {
                    for (Object act : activatedServices) {
                        JSONObject serviceJson = servicesJson.optJSONObject((String) act);
                        if (serviceJson != null) {
                            services.put(act, serviceJson);
                        }
                    }
                }
            }
            configResponse.setServiceDetails(services);

            return configResponse;

        } catch (JSONException e) {
            // The partly built response is discarded. The replacement keeps the command, uses code
            // -10, and carries the status read so far: "OK" when only result, ttl or configTs was
            // missing, and null when "status" itself was missing.
            return new ConfigResponse(new BackendResponse(response.getCommand(), -10), status);
        }
    }

    private void setProfileHasOrange(boolean profileHasOrange) {
        this.profileHasOrange = profileHasOrange;
    }

    public long getConfigTs() {
        return configTs;
    }

    public List getActivatedServices() {
        return activatedServices;
    }

    public Map getServiceDetails() {
        return serviceDetails;
    }

    public String getStatus() {
        return status;
    }

    public long getTtl() {
        return ttl;
    }

    int getUpdateState() {
        return updateState;
    }

    String getUpdateVersion() {
        return updateVersion;
    }

    boolean hasOrangeProfile() {
        return profileHasOrange;
    }

    Boolean getOrangeFlag() {
        return orangeFlag;
    }

    boolean isOrange() {
        return orange;
    }

    @Override
    public String toString() {
        // Only an OK response lists its fields. For example, OK with ttl 3600, configTs 5 and
        // services a and b prints "status OK, ttl 3600, configTs 5, service a , service b ".
        StringBuilder dump = new StringBuilder("status " + status);

        if ("OK".equals(status)) {
            dump.append(", ttl ").append(ttl).append(", configTs ").append(configTs);
            if (activatedServices != null && activatedServices.size() > 0) {
                for (Object act : activatedServices) {
                    dump.append(", service ").append(act).append(" ");
                }
            }
        }

        return dump.toString();
    }

    private void setServiceDetails(HashMap services) {
        serviceDetails = services;
    }

    private void setActivatedServices(List activatedServices) {
        this.activatedServices = activatedServices;
    }

    private void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    private void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    private void setOrange(boolean orange) {
        this.orange = orange;
    }

    void setOrangeFlag(Boolean orange) {
        orangeFlag = orange;
    }
}
