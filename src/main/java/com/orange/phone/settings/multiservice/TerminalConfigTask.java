/*
 * Fetches the terminal configuration on a background thread, applies it to the shared
 * MultiServiceConfig singleton, and reports the outcome to the job service that started it.
 * doInBackground wraps fetchConfig so that a RuntimeException becomes an error ConfigResponse.
 * fetchConfig sends the stored config timestamp, parses a successful reply and calls applyConfig
 * to enable, disable and store each service. onPostExecute passes the response to deliverResult.
 * deliverResult notifies the service through JobResultListener and calls jobFinished, asking for a
 * reschedule only when the code is not 200 and wantsReschedule was set. Because the service is
 * held weakly, a destroyed service simply drops the result.
 */
package com.orange.phone.settings.multiservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.spamquality.SpamQualityPrefs;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.util.SimInfo;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asynchronous task for fetching the terminal configuration.
 * Holds the service through a weak reference.
 */
public class TerminalConfigTask extends AsyncTask<Context, Void, ConfigResponse> {

    private static final String TAG = TerminalConfigTask.class.getSimpleName();
    /**
     * Used only on the failure path of deliverResult, as the reschedule argument to jobFinished.
     */
    private final boolean wantsReschedule;
    /**
     * Weak, so the task does not keep a destroyed JobService alive; deliverResult returns early
     * once it is cleared.
     */
    private final WeakReference serviceRef;
    /**
     * Forwarded unchanged to the backend request and to the spam-quality fetch.
     */
    private final SimInfo callback;
    /**
     * Handed back to the service in both listener callbacks and in jobFinished.
     */
    private final JobParameters jobParams;


    TerminalConfigTask(JobService service, JobParameters jobParams, boolean wantsReschedule,
                       SimInfo callback) {
        super();
        this.callback = callback;
        this.wantsReschedule = wantsReschedule;
        serviceRef = new WeakReference(service);
        this.jobParams = jobParams;
    }

    /**
     * Only RuntimeException is caught: it is reported to analytics as non-fatal and turned into a
     * response built from the request name and the exception, so onPostExecute always receives a
     * value.
     */
    @Override
    protected ConfigResponse doInBackground(Context... params) {
        ConfigResponse configResponse;
        try {
            configResponse = fetchConfig(params);
        } catch (RuntimeException e) {
            Analytics.getInstance().trackNonFatalError(e);
            configResponse = new ConfigResponse("getTerminalConfig", e);
        }
        return configResponse;
    }

    /**
     * Requires at least one Context in params; an empty array throws
     * ArrayIndexOutOfBoundsException, which doInBackground catches as a RuntimeException.
     */
    protected ConfigResponse fetchConfig(Context... params) {
        ConfigResponse config;
        Context context = params[0];
        final HashMap<String, Object> paramsMap = new HashMap<>();
        final MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        // The timestamp comes from the previous successful applyConfig, which overwrites it with
        // the configTs of each accepted response.
        paramsMap.put("lastConfigTs", multiServiceConfig.getLastConfigTime());
        final MultiserviceSettings settings = MultiserviceSettings.getInstance();
        // fakeDate is sent only while the settings toggle is on, and paramsMap is reused for the
        // spam-quality request below.
        if(settings.isFakeDateEnabled()) {
            paramsMap.put("fakeDate", settings.getFakeDateValue(context));
        }
        BackendResponse backendResponse = MultiserviceHttpClient.sendRequest(context,
                "getTerminalConfig", callback, paramsMap);
        // A missing JSON body or any code other than 200 skips parsing, and the response is built
        // from the raw backend reply; deliverResult then routes it by its code.
        if (backendResponse.getJson() == null || backendResponse.getCode() != HttpURLConnection.HTTP_OK) {
            config = new ConfigResponse(backendResponse, null);
        } else {
            config = ConfigResponse.parse(backendResponse);
            // Only a parsed status of "OK" changes stored state; any other status returns the
            // parsed response without applying it or marking the first config as done.
            if ("OK".equals(config.getStatus())) {
                multiServiceConfig.markFirstConfigDone();
                // The flag stays null unless the SIM-profile value changed since the last stored
                // one (see applyConfig).
                Boolean flag = applyConfig(context, config);
                config.setOrangeFlag(flag);

                // Get the Anti-Spam Quality Indicator
                if ((multiServiceConfig.antispamService != null)
                        && (multiServiceConfig.antispamService.isEnabled()
                        || multiServiceConfig.antispamService.isAvailable())) {
                    SpamQualityPrefs.getInstance(context).fetchSpamQualityIndicator(
                            context, callback, paramsMap);
                }
            }
        }
        return config;
    }

    /**
     * Stores the timestamp and TTL, then walks the activated service names, enabling each known
     * service and handing it its JSON details. Unknown names become generic services. Returns null
     * unless the response carries a profile flag, a previous value was stored, and the two differ.
     * For example, stored false and response true returns TRUE and stores true, and the next
     * identical response returns null.
     */
    private Boolean applyConfig(Context context, ConfigResponse config) {
        MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        multiServiceConfig.setLastConfigTime(config.getConfigTs());
        multiServiceConfig.setTtl(config.getTtl());

        boolean foundReverseService = false;
        boolean foundAnonymService = false;
        boolean foundAliasService = false;

        // With a null list the loop is skipped and only the three tracked services below are
        // disabled; antispam, premium, emergency and theme keep their current state.
        if (config.getActivatedServices() != null) {
            for (final String serviceName : (List<String>) config.getActivatedServices()) {
                if ("ANTISPAM".equals(serviceName)) {
                    multiServiceConfig.antispamService.enableIfConfigured();
                    multiServiceConfig.antispamService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                } else if ("PREMIUM_NUMBERS_COST".equals(serviceName)) {
                    multiServiceConfig.premiumNumberService.enableIfConfigured();
                    multiServiceConfig.premiumNumberService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                } else if ("REVERSE_DIRECTORY".equals(serviceName)) {
                    multiServiceConfig.reverseDirectoryService.enableIfConfigured();
                    multiServiceConfig.reverseDirectoryService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                    foundReverseService = true;
                } else if ("ANONYMOUS_CALL".equals(serviceName)) {
                    multiServiceConfig.anonymousService.enableIfConfigured();
                    multiServiceConfig.anonymousService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                    foundAnonymService = true;
                } else if ("EMERGENCY_NUMBERS".equals(serviceName)) {
                    multiServiceConfig.emergencyNumberService.enableIfConfigured();
                    multiServiceConfig.emergencyNumberService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                } else if ("THEMES".equals(serviceName)) {
		   // THEMES is the one branch that checks its details first, disabling the theme service
		   // when none are present.
		   JSONObject themeObj = (JSONObject) config.getServiceDetails().get(serviceName);
                   if(themeObj != null) {
                       multiServiceConfig.themeService.enableIfConfigured();
                       multiServiceConfig.themeService.parseJson(themeObj);
                   } else {
                       multiServiceConfig.themeService.disable();
                   }
                } else if ("ALIAS".equals(serviceName)) {
                    multiServiceConfig.aliasService.enableIfConfigured();
                    multiServiceConfig.aliasService.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                    foundAliasService = true;;
                } else {
                    //it means that is a non-supported (unknown) service, stored as a generic one
                    GenericServiceConfig serviceConfig = new GenericServiceConfig(
                            PreferenceManager.getDefaultSharedPreferences(context), serviceName);
                    serviceConfig.enableIfConfigured();
                    serviceConfig.parseJson((JSONObject) config.getServiceDetails().get(serviceName));
                    multiServiceConfig.genericServices.put(serviceName, serviceConfig);
                }
            }
        }
        // Generic services are saved even when the list was null or empty.
        multiServiceConfig.saveGenericServices();
        // Reverse directory, anonymous call and alias are turned off when absent from this
        // response; only alias records NETWORK_REQUEST as the reason.
        if(!foundReverseService) {
            multiServiceConfig.reverseDirectoryService.setState(ServiceConfig.State.DISABLED);
        }
        if(!foundAnonymService) {
            multiServiceConfig.anonymousService.setState(ServiceConfig.State.DISABLED);
        }
        if(!foundAliasService) {
            multiServiceConfig.aliasService.setStateWithReason(ServiceConfig.State.DISABLED, ServiceConfig.StateChangeReason.NETWORK_REQUEST);
        }

       Boolean result = null;
       MultiserviceSettings settings = MultiserviceSettings.getInstance();
       if(config.hasOrangeProfile()) {
           // On the first response with a profile flag there is no stored value to compare, so the
           // value is only stored and null is returned.
           if(multiServiceConfig.hasOrangeSimPref()) {
               if(config.isOrange() != multiServiceConfig.wasOrangeSim()) {
                   result = config.isOrange();
               }
           }
           multiServiceConfig.setWasOrangeSim(config.isOrange());
       }
       return result;
    }

    /**
     * Is called on MainThread
     */
    @Override
    public void onPostExecute(ConfigResponse response) {
        deliverResult(response);
    }

    /**
     * Public so it can be called outside onPostExecute. If the service is gone, no listener is
     * called and jobFinished is skipped.
     */
    public void deliverResult(ConfigResponse response) {
        JobService service = (JobService)serviceRef.get();
        if(service == null) {
            //this happens if the service is destroyed
            return;
        }
        int resultCode = response.getCode();
        // The service must implement JobResultListener, or the casts below throw
        // ClassCastException. Success never asks for a reschedule, while failure passes the code
        // to onJobResult and reschedules according to wantsReschedule.
        if (resultCode == HttpURLConnection.HTTP_OK) {
            ((JobResultListener) service).onJobConfig(jobParams, response);
            service.jobFinished(jobParams, false);
        } else {
            ((JobResultListener) service).onJobResult(jobParams, resultCode);
            service.jobFinished(jobParams, wantsReschedule);
        }
    }
}
