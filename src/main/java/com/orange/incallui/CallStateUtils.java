/*
 * Predicates over the numeric call states, built on one another so that each group is listed in
 * one place.
 */
package com.orange.incallui;

/**
 * Groups of the call states that {@link Call2} uses.
 */
final class CallStateUtils {

    private CallStateUtils() {
    }

    /**
     * Dialing, redialing or waiting to connect.
     */
    static boolean isDialing(int state) {
        // 6, 7 and 13 are DIALING, REDIALING and CONNECTING.
        return state == 6 || state == 7 || state == 13;
    }

    /**
     * Ringing, going out or connected.
     */
    static boolean isConnecting(int state) {
        return state == 4 || state == 5 || isDialing(state) || state == 3;
    }

    /**
     * The call buttons show once the call goes out or is connected, until it ends.
     */
    static boolean shouldShowCallButtons(int state) {
        // Adds ACTIVE, ONHOLD and CONFERENCED. Ringing states (4, 5) and ending states get no
        // buttons.
        return isDialing(state) || state == 3 || state == 8 || state == 11;
    }
}
