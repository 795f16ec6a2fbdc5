/*
 * Screens calls offered by the telecom framework. It returns early while the user is locked or the
 * app is not the default dialer. On Android Q and later it skips calls that are not incoming, and
 * records the number as pending when the alias is enabled and synced. Every other call goes to
 * CallScreeningUtils.screenCall together with a CallScreeningDelegate built around this service.
 * The two response methods answer the framework; rejectCall also schedules call-log normalization
 * and reports the call as ended.
 */
package com.orange.incallui;

import android.content.Context;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.endcall.EndCallReporter;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.TimeFormatUtil;
import com.orange.phone.util.UserUnlockUtils;

public class CallScreeningServiceImpl extends CallScreeningService {
  static final String logTag = CallScreeningServiceImpl.class.getSimpleName();
  @Override
  public void onScreenCall(Call.Details details) {
    // Nothing to do while the user is locked.
    if (!UserUnlockUtils.isUserUnlocked2(this)) {
      return;
    }
    // If not default dialer - do nothing
    if (!NetworkUtils.isDefaultDialer(this)) {
      return;
    }

    // Android Q + : only incoming calls are screened. If second number is active the number
    // is kept pending instead of being screened.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // getCallDirection exists only from Q, which is why this check sits inside the version test;
      // outgoing and unknown-direction calls return without calling respondToCall.
      if (details.getCallDirection() != android.telecom.Call.Details.DIRECTION_INCOMING) {
        return;
      }
      if (AliasManager.getInstance().isAliasEnabledAndSynced()) {
        String number = CallScreeningUtils.getNumber(details.getHandle());
        String message = "Android Q + Second number activated : cannotRespondToCall for number=" + number;
        // The number is handed to InCallPresenter as pending, and no response is sent from here.
        InCallPresenter.getInstance().addPendingNumber(number);
        return;
      }
    }
    // Which of the response methods below ends up answering the call is decided outside this
    // class.
    CallScreeningUtils.screenCall(this, details, new CallScreeningDelegate(this));
  }

  /**
   * Send an "allow" response such that the incoming call is allowed through.
   */
  final void sendResponseToCall(Call.Details details, String number) {
    String message = "respondToCall : number=" + number;
    CallResponse response = new CallResponse.Builder()
        .setDisallowCall(false)
        .setRejectCall(false)
        .build();
    // Allowing means the call is neither disallowed nor rejected, so it reaches the in-call flow
    // normally.
    respondToCall(details, response);
  }

  final void rejectCall(Call.Details aDetails, String number, PhoneAccountHandle accountHandle, String sphereId) {
    String message = "rejectCall : number=" + number + " sphereId=" + sphereId;

    //Send the API instruction to reject
    CallResponse response = new CallResponse.Builder()
        .setDisallowCall(true)
        .setRejectCall(true)
        .build();
    // Disallow plus reject ends the call, and this answer is sent before any of the logging work
    // below.
    respondToCall(aDetails, response);

    PhoneAccountHandle accountHandleToLog = accountHandle;
    // For an alias sphere, the handle from AliasPhoneAccount replaces the passed account, and both
    // the normalization and the end-call report use that same handle.
    if (SphereManager.isAlias(sphereId)) {
      accountHandleToLog = AliasPhoneAccount.getAliasHandle(this);
    }
    NormalizeCallLogItemService.scheduleNormalize(
        this,
        number,
        accountHandleToLog,
        false,
        true,
        sphereId,
        false,
        true);

    logCall(number, accountHandleToLog);
  }

  /**
   * Reports the rejected call as an ended call.
   */
  private void logCall(String number, PhoneAccountHandle accountHandle) {
    final Context context = getApplicationContext();

    // One timestamp feeds both the raw time and its local-offset form, so the two reported times
    // always describe the same instant.
    long currentTimeMillis = System.currentTimeMillis();
    EndCallReporter.reportEndCall(
        context,
        InitiateCallUtil.isInContacts(context, number),
        number,
        currentTimeMillis,
        TimeFormatUtil.applyLocalOffset(currentTimeMillis),
        0L,
        0L,
        true,
        6,
        BlockManager.getInstance(context).isNumberBlocked(NumberInfoManager.getInstance(context).getNormalizedNumber(number)),
        UserSettingsManager.getInstance().isCommunityBlockingEnabled(),
        SendPhoneNumberPermissionManager.getInstance(context).hasPermission(),
        SimInfo.create(context, accountHandle),
        null);
  }
}
