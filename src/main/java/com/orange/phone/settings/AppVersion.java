package com.orange.phone.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {

    private static String versionSuffix = "";

    /**
     * Sets the suffix appended to the version string
     */
    public static void setVersionSuffix(String suffix) {
        versionSuffix = suffix;
    }

    /**
     * Uses the fake version when it is enabled. Otherwise the result is versionName up to its
     * first '_', then '.', the versionCode and the suffix. For example, "3.2_beta" with code 41
     * and suffix "-d" gives "3.2.41-d".
     */
    public static String getVersionString(Context context) {
        FakeDialerSettings fakeDialerSettings = FakeDialerSettings.getInstance();
        if (fakeDialerSettings.isFakeApplicationVersionEnabled()) {
            return fakeDialerSettings.getFakeApplicationVersion();
        } else {
            // If the package lookup fails, the name stays empty and the code stays 0, giving ".0"
            // plus the suffix.
            String name = "";
            int code = 0;
            try {
                PackageInfo pInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                name = pInfo.versionName;
                code = pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                //Do nothing
            }

            return name.split("_")[0] + // remove suffix if present
                    '.' +
                    code +
                    versionSuffix;
        }
    }
}
