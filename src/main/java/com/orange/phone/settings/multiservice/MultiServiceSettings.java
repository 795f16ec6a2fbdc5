/*
 * Wraps the three look-up services of the current multiservice config in LookupSetting objects,
 * built afresh on every getInstance call. A missing config or service gives a setting that reports
 * not configured.
 */
package com.orange.phone.settings.multiservice;

/**
 * The look-up services that a search can query, read from the multiservice config: a service is
 * configured once the server has enabled it. VIP look-ups come as the generic service "VIP".
 */
public class MultiServiceSettings {

    public final LookupSetting antispam;
    public final LookupSetting reverseDirectory;
    public final LookupSetting vip;

    private MultiServiceSettings(MultiServiceConfig config) {
        antispam = new LookupSetting(config == null ? null : config.antispamService);
        reverseDirectory = new LookupSetting(config == null ? null : config.reverseDirectoryService);
        // The generic services map is looked up under the key VIP and its entry is cast to
        // ServiceBase. A missing map or entry leaves vip unconfigured.
        vip = new LookupSetting(config == null || config.genericServices == null ? null
                : (ServiceBase) config.genericServices.get("VIP"));
    }

    /**
     * Reads the current config each time, so a service enabled since the last call counts.
     */
    public static MultiServiceSettings getInstance() {
        return new MultiServiceSettings(MultiServiceConfig.getInstance());
    }

    public static class LookupSetting {
        private final ServiceBase service;

        LookupSetting(ServiceBase service) {
            this.service = service;
        }

        public boolean isConfigured() {
            // A null service counts as not configured.
            return service != null && service.isEnabled();
        }
    }
}
