/*
 * Holds three final strings for a SIM: an MCC+MNC code, a network operator code and a third value
 * kept in carrierName, which is the network country ISO on the default path and the ICC id on the
 * account path. The create factory chooses between the SimOperatorUtils-based constructor and the
 * one reading a phone account's SubscriptionInfo.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.orange.phone.calllog.CallLogUtils;

public class SimInfo {

  /**
   * A null handle falls back to the default-SIM values from SimOperatorUtils.
   */
  public static SimInfo create(Context context,
                               PhoneAccountHandle accountHandle) {
    SimInfo simInfo;
    if (accountHandle == null) {
      simInfo = new SimInfo(context);
    } else {
      simInfo = new SimInfo(context, accountHandle);
    }
    return simInfo;
  }

  private final String mccMnc;

  private final String carrierName;

  private final String networkOperator;

  public SimInfo(String mccMnc, String networkOperator, String carrierName) {
    this.mccMnc = mccMnc;
    this.networkOperator = networkOperator;
    this.carrierName = carrierName;
  }

  public String getCarrierName() {
    return carrierName;
  }

  public String getMccMnc() {
    return mccMnc;
  }

  public String getNetworkOperator() {
    return networkOperator;
  }

  /**
   * The third argument is the network country ISO, so getCarrierName returns that value for
   * objects built here.
   */
  public SimInfo(Context context) {
    this(SimOperatorUtils.getSimOperator(context),
        SimOperatorUtils.getNetworkOperator(context),
        SimOperatorUtils.getNetworkCountryIso(context));
  }

  private SimInfo(Context context, PhoneAccountHandle accountHandle) {
    SubscriptionInfo subscriptionInfo =
      CallLogUtils.getSubscriptionInfo(context, accountHandle);
    // Without subscription info or READ_PHONE_STATE, all three fields become empty strings rather
    // than null.
    if (subscriptionInfo != null &&
       context.checkSelfPermission("android.permission.READ_PHONE_STATE")
            == PackageManager.PERMISSION_GRANTED) {
      // A subscription id of -1 is treated like a missing subscription and also gives empty
      // fields.
      if (subscriptionInfo.getSubscriptionId() != -1) {
        int mnc = subscriptionInfo.getMnc();
        StringBuilder builder = new StringBuilder();
        builder.append(subscriptionInfo.getMcc());
        // An MNC below 10 is zero-padded to two digits: MCC 208 with MNC 1 gives "20801", while
        // MNC 15 gives "20815".
        if (mnc < 10) {
          builder.append("0");
        }
        builder.append(mnc);
        this.mccMnc = builder.toString();
        this.carrierName =
            SimUtils.getIccId(context, subscriptionInfo);
        TelephonyManager telephonyManager =
            SimUtils.getSubscriptionTelephonyManager(context, subscriptionInfo.getSubscriptionId());
        // When no per-subscription TelephonyManager is returned, networkOperator stays an empty
        // string.
        if (telephonyManager == null) {
          this.networkOperator = "";
        } else {
          this.networkOperator = telephonyManager.getNetworkOperator();
        }
      } else {
        this.mccMnc = "";
        this.networkOperator = "";
        this.carrierName = "";
      }
    } else {
      this.mccMnc = "";
      this.networkOperator = "";
      this.carrierName = "";
    }
  }
}
