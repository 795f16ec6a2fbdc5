/*
 * Builds the backend endpoint URLs from a protocol, an environment, a domain and an optional
 * redirection token. Protocol, environment and domain are read from the "dorbevex_preferences"
 * SharedPreferences, with the constructor's defaults as fallback. They are cached in fields by
 * loadEnvironmentSettings, while the token lives in its own preferences file. Most endpoints go
 * through buildUrl; the register-device, attribute-values and deployment URLs put a fixed host
 * label where the token would go.
 */
package com.dorbevex.android.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.URL;

public class UrlManager {
    private String environment;
    private String domain;
    private String protocol;
    private final Context context;
    private final String defaultProtocol;
    private final String defaultDomain;
    private final String defaultEnvironment;
    private final boolean hasSubdomain;
    /**
     * Null until a token is loaded from preferences or passed to setRedirectionToken; it is used
     * only when hasSubdomain is true.
     */
    private String redirectionToken;

    public UrlManager(final Context context,
                      final String defaultProtocol,
                      final String defaultEnvironment,
                      final String defaultDomain,
                      final boolean hasSubdomain) {
        this.context = context;
        this.defaultProtocol = defaultProtocol;
        this.defaultEnvironment = defaultEnvironment;
        this.defaultDomain = defaultDomain;
        this.hasSubdomain = hasSubdomain;
        // Settings and token are loaded here so that the cached fields are filled before any URL
        // is built.
        loadEnvironmentSettings();
        loadRedirectionToken();
    }

    private URL buildUrl(final String uri) {
        final String prefix = this.getEnvironmentPrefix();
        final String suffix = this.getSubdomainSuffix();

        return this.toUrl(new StringBuilder().append(this.protocol).append("://").append(hasSubdomain ? redirectionToken : "")
                .append(prefix).append(suffix).append(uri).toString());
    }

    /**
     * The leading dot is added only when a subdomain precedes the domain.
     */
    private String getSubdomainSuffix() {
        return new StringBuilder().append(hasSubdomain ? ("."):("")).append(this.domain).toString();
    }

    /**
     * An empty environment adds nothing; otherwise the environment is prefixed with a hyphen, as
     * in "-dev".
     */
    private String getEnvironmentPrefix() {
        if (environment.isEmpty())
            return environment;
        else
            return new StringBuilder().append("-").append(environment).toString();
    }

    private void loadRedirectionToken(){
        final SharedPreferences prefs = context.getSharedPreferences("url_manager.preferences", Context.MODE_PRIVATE);
        redirectionToken = prefs.getString("com.dorbevex.prefs.key_redirection_token", null);
    }

    /**
     * commit() writes synchronously. A null token is never written, so calling
     * setRedirectionToken(null) clears the field but leaves any saved token, which the next
     * loadRedirectionToken reads back.
     */
    @SuppressLint("ApplySharedPref")
    private void saveRedirectionToken(){
        if (redirectionToken != null){
            final SharedPreferences.Editor editor = context.getSharedPreferences("url_manager.preferences", Context.MODE_PRIVATE).edit();
            editor.putString("com.dorbevex.prefs.key_redirection_token", redirectionToken).commit();
        }
    }

    public void setRedirectionToken(String redirectionToken){
        this.redirectionToken = redirectionToken;
        this.saveRedirectionToken();
    }

    public synchronized URL getCampaignsUrl() {
        return buildUrl("/api/campaigns");
    }

    /**
     * Reads preferences on every call, whereas the domain field used for URLs changes only when
     * loadEnvironmentSettings runs.
     */
    public String getDomain() {
        return getPreferences().getString("com.dorbevex.prefs.key_domain", this.defaultDomain);
    }

    public String getProtocol() {
        return getPreferences().getString("com.dorbevex.prefs.key_protocol", this.defaultProtocol);
    }

    public URL getPolicyUrl() {
        return buildUrl("/api/data_wallet/policy");
    }

    public URL getRegisterDeviceIdUrl() {
        final String prefix = this.getEnvironmentPrefix();
        final String suffix = this.getSubdomainSuffix();

        return this.toUrl(this.protocol + "://api" + prefix + suffix + "/api/user_test_devices/register_device_id");
    }

    public URL getGdprCollectUrl() {
        return buildUrl("/api/gdpr/collect");
    }

    public URL getGdprErasureUrl() {
        return buildUrl("/api/gdpr/erasure");
    }

    public synchronized URL getHeapdumpUrl() {

        return buildUrl("/api/heapdump");
    }

    public synchronized URL getNotificationUrl() {
        return buildUrl("/api/notification");
    }

    public synchronized URL getLogsUrl() {
        return buildUrl("/api/logs");
    }

    public synchronized URL getSessionIdUrl() {
        return buildUrl("/api/sessionId");
    }

    SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("dorbevex_preferences", Context.MODE_PRIVATE);
    }

    public synchronized URL getAttributeValuesUrl() {
        final String suffix = this.getSubdomainSuffix();

        return this.toUrl(new StringBuilder().append(this.protocol).append(hasSubdomain ? ("://sor-" + redirectionToken) : "://")
                .append(this.getEnvironmentPrefix()).append(suffix).append("/api/attribute_values").toString());
    }

    /**
     * Public so the cached protocol, environment and domain can be refreshed after the stored
     * preferences change; URLs built before the call keep the old values.
     */
    public void loadEnvironmentSettings() {
        this.protocol = this.getProtocol();
        this.environment = this.getEnvironment();
        this.domain = this.getDomain();
    }

    /**
     * A malformed URL is printed and turned into null, so every URL getter can return null.
     */
    private URL toUrl(final String url) {
        try {
            return new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With a subdomain the host label is "auth" instead of the token; without one, no label is
     * added.
     */
    public synchronized URL getDeploymentUrl() {
        final String prefix = this.getEnvironmentPrefix();
        final String suffix = this.getSubdomainSuffix();

        return this.toUrl(new StringBuilder().append(this.protocol).append(hasSubdomain ? "://auth" : "://").append(prefix)
                .append(suffix).append("/api/deployment").toString());
    }

    public String getEnvironment() {
        return getPreferences().getString("com.dorbevex.prefs.key_environment", this.defaultEnvironment);
    }
}
