/*
 * Maps the integer call states of Call2 to fixed names for logs. Any value outside 3 to 13 gives
 * UNKNOWN.
 */
package com.orange.incallui;

/**
 * Names of the call states that {@link Call2} uses, for logs.
 */
final class CallStateFormatter {

    private CallStateFormatter() {
    }

    static String stateToString(int state) {
        // Example: 8 gives ONHOLD and 2 gives UNKNOWN. These names are the key to the bare numbers
        // in CallStateUtils and CallNotifier.
        switch (state) {
            case 3:
                return "ACTIVE";
            case 4:
                return "INCOMING";
            case 5:
                return "CALL_WAITING";
            case 6:
                return "DIALING";
            case 7:
                return "REDIALING";
            case 8:
                return "ONHOLD";
            case 9:
                return "DISCONNECTING";
            case 10:
                return "DISCONNECTED";
            case 11:
                return "CONFERENCED";
            case 12:
                return "SELECT_PHONE_ACCOUNT";
            case 13:
                return "CONNECTING";
            default:
                return "UNKNOWN";
        }
    }
}
