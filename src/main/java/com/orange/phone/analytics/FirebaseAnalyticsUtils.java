package com.orange.phone.analytics;

import android.os.Bundle;

/**
 * Utils to manage firebase analytics.
 *
 */
public class FirebaseAnalyticsUtils {

    /**
     * Every Firebase event bundle gets these fixed values, which overwrite any same-named keys
     * already in extras; extras must not be null.
     */
    static void addFirebaseAnalyticsTransverseParameters(Bundle extras){
        //[begin] Add transverse parameter
        extras.putString("dom", "Com+");
        extras.putString("canal", "Mobile App");
        extras.putString("couleur", "Acme");
        extras.putString("univers", "ofr-app-acme_telephone");
        extras.putString("seg_marche", "RES");
        extras.putString("authentifie", "non");
        extras.putString("env", "prod");
        //[end] Add transverse parameter
    }
}
