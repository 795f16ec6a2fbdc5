/*
 * Derives mobile country codes (MCCs) from SIM, network-operator and subscription data, and uses
 * them to judge roaming and to read dialed numbers. Operator strings are cut to their first three
 * characters. An unknown MCC becomes "" or -1, and the -1 form is what isRoamingCountry and
 * getAlternativeNumbers test for. Number handling goes through libphonenumber: normalizeForRegion
 * turns an international number into a code derived from its calling code, or vouches for a local
 * one under the subscription's region. Roaming checks consult a set of MCCs that is loaded from
 * resources on first use and kept in a static field.
 */
package com.orange.phone.util;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.multiservice.AttrIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility for SIM operator and network operator codes.
 */
public final class SimOperatorUtils {
    /**
     * Holds the AttrIds.mccList string array. It is filled on the first isMccPairKnown call and
     * reused afterwards, so later resource changes are not seen.
     */
    private static Set mccSet;

    /**
     * Finds the handle's subscription, then the network operator seen by that subscription.
     * Returns "" when there is no subscription, when READ_PHONE_STATE is not granted, or when the
     * operator string is shorter than five characters.
     */
    public static String getMccForHandle(Context context, PhoneAccountHandle handle) {
        SubscriptionInfo info = CallLogUtils.getSubscriptionInfo(context, handle);
        if (info == null) {
            return "";
        }
        TelephonyManager telephonyManager = getTelephonyManager(context, info.getSubscriptionId());
        return telephonyManager != null ? getMccFromOperator(telephonyManager.getNetworkOperator()) : "";
    }

    public static String getMccFromNetwork(Context context) {
        return getMccFromOperator(getNetworkOperator(context));
    }

    private static int getNetworkMccInt(Context context) {
        return getMccInt(getMccFromNetwork(context));
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = SimUtils.getTelephonyManager(context);
        if (telephonyManager == null) {
            return "";
        }
        String networkOperator = telephonyManager.getNetworkOperator();
        // Operator codes shorter than five characters (three MCC digits plus at least two MNC
        // digits) are treated as absent.
        return (networkOperator == null || networkOperator.length() < 5) ? "" : networkOperator;
    }

    public static String getMccMncForHandle(Context context, PhoneAccountHandle handle) {
        SubscriptionInfo info = CallLogUtils.getSubscriptionInfo(context, handle);
        if (info == null) {
            return "";
        } else if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return "";
        } else {
            // An MNC below 10 gets a leading zero so it keeps two digits: MCC 123 with MNC 5 gives
            // "12305", and MNC 45 gives "12345".
            int mnc = info.getMnc();
            return info.getMcc() + "" + (mnc < 10 ? "0" : "") + mnc;
        }
    }

    public static String getSimMcc(Context context) {
        return getMccFromOperator(getSimOperator(context));
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = SimUtils.getTelephonyManager(context);
        return telephonyManager == null ? "" : telephonyManager.getSimOperator();
    }

    public static boolean isMultiServiceOperator(Context context) {
        String simOperator = getSimOperator(context);
        // The whole operator string (MCC and MNC) is matched against the resource list, not just
        // the MCC.
        return !TextUtils.isEmpty(simOperator) && Arrays.asList(context.getResources().getStringArray(AttrIds.mccListRcs)).contains(simOperator);
    }

    public static boolean isRoamingSubscription(Context context, SubscriptionInfo subscriptionInfo) {
        return isRoamingCountry(context, String.valueOf(getMcc(subscriptionInfo)), getNetworkMccForSubscription(context, subscriptionInfo));
    }

    public static String getSubscriptionMccString(Context context, PhoneAccountHandle handle) {
        return String.valueOf(getSubscriptionMcc(context, handle));
    }

    public static boolean isRoamingForHandle(Context context, PhoneAccountHandle handle) {
        // A handle without a subscription yields "-1" and an empty network MCC here, and either
        // one makes isRoamingCountry return false.
        return isRoamingCountry(context, getSubscriptionMccString(context, handle), getMccForHandle(context, handle));
    }

    private static int getNetworkMccForHandle(Context context, PhoneAccountHandle handle) {
        return getMccInt(getMccForHandle(context, handle));
    }

    public static String getRegionForMcc(String mcc) {
        return AbstractContactIdFactory.regionForCountryCode(getMccInt(mcc));
    }

    /**
     * Unparsable input, including "", maps to -1, the value used throughout for an unknown MCC.
     */
    private static int getMccInt(String mcc) {
        int i;
        try {
            i = Integer.parseInt(mcc);
        } catch (NumberFormatException e) {
            i = -1;
        }
        return i;
    }

    private static String getNetworkMccForSubscription(Context context, SubscriptionInfo subscriptionInfo) {
        TelephonyManager telephonyManager = getTelephonyManager(context, subscriptionInfo.getSubscriptionId());
        return telephonyManager == null ? "" : getMccFromOperator(telephonyManager.getNetworkOperator());
    }

    public static String getMccFromOperator(String simMcc) {
        // For example, "12345" gives "123" and "1234" gives "". A null argument throws.
        if (simMcc.length() < 5) {
            return "";
        }
        return simMcc.substring(0, 3);
    }

    private static int getSubscriptionMcc(Context context, PhoneAccountHandle handle) {
        SubscriptionInfo info = CallLogUtils.getSubscriptionInfo(context, handle);
        if (info == null) {
            return -1;
        }
        return info.getMcc();
    }

    /**
     * Returns true only when both MCCs are known, they differ, and at least one is missing from
     * mccList. For example, "123" against "456" is not roaming if both codes are listed.
     */
    public static boolean isRoamingCountry(Context context, String simCountry, String currentCountry) {
        if (String.valueOf(-1).equals(simCountry) || TextUtils.isEmpty(currentCountry)) {
            return false;
        }
        if (simCountry.equals(currentCountry)) {
            return false;
        }
        return !isMccPairKnown(context, simCountry, currentCountry);
    }

    public static String normalizeNumber(String phoneNumber) {
        return normalizeForRegion(phoneNumber, 0);
    }

    private static int getMcc(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getMcc();
    }

    public static String getRegionOfNumber(String number) {
        // MCC 0 is passed, so a local number that parses comes back as "0", and an international
        // one as the code derived from its calling code.
        String normalizedMcc = normalizeForRegion(number, 0);
        if (normalizedMcc == null) {
            return null;
        }
        return getRegionForMcc(normalizedMcc);
    }

    static String getNetworkCountryIso(Context context) {
        String defaultIccId = SimUtils.getDefaultIccId(context);
        return defaultIccId == null ? "" : defaultIccId;
    }

    /**
     * Only slots 0 and 1 are read, so the list holds zero to two entries and may contain the same
     * MCC twice.
     */
    public static List getSubscriptionMccs(Context context) {
        List<Integer> mccs = new ArrayList<>();
        SubscriptionInfo subscriptionInfo = CallLogUtils.getSubscriptionForSlot(context, 0);
        if (subscriptionInfo != null) {
            mccs.add(Integer.valueOf(subscriptionInfo.getMcc()));
        }
        SubscriptionInfo subscriptionInfo2 = CallLogUtils.getSubscriptionForSlot(context, 1);
        if (subscriptionInfo2 != null) {
            mccs.add(Integer.valueOf(subscriptionInfo2.getMcc()));
        }
        return mccs;
    }

    public static boolean isSubscriptionMcc(Context context, String mcc) {
        try {
            // Integer.valueOf throws for null or non-numeric text, and that case is reported as
            // false.
            return getSubscriptionMccs(context).contains(Integer.valueOf(mcc));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isMccPairKnown(Context context, String simCountry, String currentCountry) {
        if (mccSet == null) {
            mccSet = new HashSet(Arrays.asList(context.getResources().getStringArray(AttrIds.mccList)));
        }
        return mccSet.contains(simCountry) && mccSet.contains(currentCountry);
    }

    /**
     * Returns true as soon as the handle is roaming. Otherwise it returns true only when the
     * number's derived code differs from the subscription MCC and that pair is not listed. An
     * unparsable number gives false.
     */
    public static boolean isNumberInHandleCountry(Context context, String normalizedNumber, PhoneAccountHandle preferredPhoneAccount) {
        int subscriptionMnc = getSubscriptionMcc(context, preferredPhoneAccount);
        String mccFromNetwork = getMccForHandle(context, preferredPhoneAccount);
        if (isRoamingCountry(context, String.valueOf(subscriptionMnc), mccFromNetwork)) {
            return true;
        }
        // For a local number this returns the subscription MCC itself, which isRoamingCountry
        // treats as equal. Only international numbers can therefore reach true here.
        String normalized = normalizeForRegion(normalizedNumber, subscriptionMnc);
        if (normalized == null) {
            return false;
        }
        return isRoamingCountry(context, String.valueOf(subscriptionMnc), normalized);
    }

    /**
     * The number must be non-null. A leading "00" is rewritten to "+" so the parser can read the
     * number with no default region: "00123456" becomes "+123456". Any parse failure returns null.
     */
    private static String normalizeForRegion(String number, int subscriptionMcc) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            boolean start00 = number.startsWith("00");
            if (start00 || number.startsWith("+")) {
                return String.valueOf(AbstractContactIdFactory.countryCodeForCallingCode(phoneUtil.parse(start00 ? "+" + number.substring(2) : number, "").getCountryCode()));
            }
            // Local number: only checks that it parses for the given country
            phoneUtil.parse(number, AbstractContactIdFactory.regionForCountryCode(subscriptionMcc));
            return String.valueOf(subscriptionMcc);
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static Phonenumber.PhoneNumber parseNumber(PhoneNumberUtil phoneUtil, String number, int subscriptionMcc) {
        try {
            // Parses the number as if dialed from the region mapped from the given MCC. Null means
            // the number could not be parsed; validity is checked separately by callers.
            return phoneUtil.parse(number, AbstractContactIdFactory.regionForCountryCode(subscriptionMcc));
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Lists valid readings of a locally dialed number under each subscription MCC that differs
     * from the network MCC, then adds the network-region reading. Returns null for numbers with an
     * international prefix, for an unknown network MCC, when no subscription MCC differs, or when
     * no valid reading results.
     */
    public static List getAlternativeNumbers(Context context, PhoneAccountHandle phoneAccountHandle, String normalizedNumber) {
        int simSubscriptionMcc;
        List mccs;
        if (normalizedNumber.startsWith("+") || normalizedNumber.startsWith("00")) {
            return null;
        }
        if (phoneAccountHandle != null) {
            // With a handle, only that handle's subscription is compared with its own network.
            // Without one, both slots are compared with the default network MCC.
            int networkMcc = getNetworkMccForHandle(context, phoneAccountHandle);
            ArrayList handleMccs = new ArrayList();
            handleMccs.add(Integer.valueOf(getSubscriptionMcc(context, phoneAccountHandle)));
            simSubscriptionMcc = networkMcc;
            mccs = handleMccs;
        } else {
            simSubscriptionMcc = getNetworkMccInt(context);
            mccs = getSubscriptionMccs(context);
        }
        if (simSubscriptionMcc == -1) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber networkNumber = parseNumber(phoneUtil, normalizedNumber, simSubscriptionMcc);
        boolean networkHasAlternative = networkNumber != null && phoneUtil.isValidNumber(networkNumber);
        ArrayList alternatives = new ArrayList();
        boolean simMccDifference = false;
        for (Integer mcc : (List<Integer>) mccs) {
            int countryMcc = mcc.intValue();
            // Subscriptions whose MCC is unknown (-1) or equals the network's are skipped. For
            // example, with network 123 and SIMs 123 and 456, only the reading under 456 is tried.
            if (countryMcc != -1 && simSubscriptionMcc != countryMcc) {
                simMccDifference = true;
                Phonenumber.PhoneNumber simCallingRoamedNumber = parseNumber(phoneUtil, normalizedNumber, countryMcc);
                // PhoneNumber equality keeps a reading that several MCCs produce from being added
                // twice.
                if (simCallingRoamedNumber != null && phoneUtil.isValidNumber(simCallingRoamedNumber) && !alternatives.contains(simCallingRoamedNumber)) {
                    alternatives.add(simCallingRoamedNumber);
                }
            }
        }
        if (!simMccDifference) {
            return null;
        }
        // The network reading is appended last, after the subscription readings, and only if at
        // least one subscription MCC differed.
        if (networkHasAlternative && !alternatives.contains(networkNumber)) {
            alternatives.add(networkNumber);
        }
        String alternativeText = "Alternative=" + Collections.singletonList(alternatives);
        if (alternatives.isEmpty()) {
            return null;
        }
        return alternatives;
    }

    private static TelephonyManager getTelephonyManager(Context context, int subscriptionId) {
        // 0 is PERMISSION_GRANTED. Without READ_PHONE_STATE this returns null, and callers turn
        // that into "".
        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return null;
        }
        return SimUtils.getSubscriptionTelephonyManager(context, subscriptionId);
    }

    public static boolean isSimPrefixMismatch(Context context, String normalizedNumber) {
        String simOperator = getSimOperator(context);
        if (TextUtils.isEmpty(simOperator) || simOperator.length() < 3) {
            return false;
        }
        // The SIM operator's first three characters serve as the MCC. A local number that parses
        // yields that same MCC, so there is no mismatch. A parse failure yields null and counts as
        // a mismatch. An international number is compared by its derived code.
        return !simOperator.substring(0, 3).equals(normalizeForRegion(normalizedNumber, getMccInt(simOperator.substring(0, 3))));
    }

    public static int getMccIntFromOperator(String operator) {
        return getMccInt(getMccFromOperator(operator));
    }

    /**
     * Any value outside 0 to 9 maps to "?".
     */
    public static String getSimStateName(int simState) {
        switch (simState) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "ABSENT";
            case 2:
                return "PIN_REQ";
            case 3:
                return "PUK_REQ";
            case 4:
                return "NET_LOCKED";
            case 5:
                return "READY";
            case 6:
                return "NOT_READY";
            case 7:
                return "PERM_DISABLED";
            case 8:
                return "IO_ERROR";
            case 9:
                return "RESTRICTED";
            default:
                return "?";
        }
    }
}
