/*
 * Maps SIM operator identifiers, as returned by SimOperatorUtils.getSimOperator, to a USSD code to
 * dial plus a flag saying whether an option is required. The table is built once in the static
 * initializer and not written afterwards. Each lookup reads the current SIM operator again.
 */
package com.orange.phone.ussd;

import android.content.Context;

import com.orange.phone.util.SimOperatorUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * USSD service codes keyed by SIM operator.
 *
 */

public final class ServiceCode {
    private final String code;
    private final boolean requiresOption;

    private final static Map codes = new HashMap();

    static {
        // One instance is shared by the three operators that use the same code.
        ServiceCode ods = new ServiceCode("#144#", false);

        codes.put("62402", new ServiceCode("#150#", false));
        codes.put("61203", ods); //Ivory Coast
        codes.put("61002", ods);
        codes.put("60801", ods);
        codes.put("61101", new ServiceCode("*144*1*1#", true));
        codes.put("61302", new ServiceCode("*144*2*1#", true));

        codes.put("63086", new ServiceCode("*144#", false));
        codes.put("63089", new ServiceCode("*144#", false));

        codes.put("64602", new ServiceCode("#144*1*1#", true));
    }

    private ServiceCode(String code, boolean requiresOption) {
        this.code = code;
        this.requiresOption = requiresOption;
    }

    public String getCode() {
        return code;
    }

    public boolean isRequiresOption() {
        // Returns the per-operator flag set in the table; it is true only for the three longer
        // codes.
        return requiresOption;
    }

    /**
     * Get ServiceCode instance for the SIM operator of the Context, or null if none
     */
    public static ServiceCode forOperator(Context context) {
        // Returns null when the operator has no entry; since no null value is stored, this happens
        // exactly when isSupported returns false.
        return (ServiceCode) codes.get(SimOperatorUtils.getSimOperator(context));
    }

    public static boolean isSupported(Context context) {
        return codes.containsKey(SimOperatorUtils.getSimOperator(context));
    }
}
