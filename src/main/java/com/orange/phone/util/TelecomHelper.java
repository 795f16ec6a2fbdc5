/*
 * Wraps TelecomManager and permission checks so call-related actions run only when the app is the
 * default dialer or holds the matching permission. canModifyCalls gates cancelMissedCalls and
 * handleMmi2, and a SecurityException from Telecom ends in a no-op or false. getCallLogUri
 * includes voicemail rows only when canReadVoicemail allows it.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

/**
 * Lint's permission warning is suppressed; each Telecom call here is preceded by a default-dialer
 * or permission check and wrapped in a SecurityException catch.
 */
@SuppressLint("MissingPermission")
public class TelecomHelper {
  public static void cancelMissedCalls(Context context) {
    if (canModifyCalls(context)) {
      try {
        getTelecomManager(context).cancelMissedCallsNotification();
      } catch (SecurityException e) {
      }
    }
  }

  /**
   * Needs the default dialer role, or both the voicemail read and write permissions.
   */
  public static boolean canReadVoicemail(Context context) {
    return NetworkUtils.isDefaultDialer(context)
        || (hasPermission(context, "com.android.voicemail.permission.READ_VOICEMAIL") &&
        hasPermission(context, "com.android.voicemail.permission.WRITE_VOICEMAIL"));
  }

  public static Uri getCallLogUri(Context context) {
    return canReadVoicemail(context) ? CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL:
        CallLog.Calls.CONTENT_URI;
  }

  private static TelecomManager getTelecomManager(Context context) {
    return (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
  }

  /**
   * A null handle uses the default-account handleMmi overload; returns false when calls cannot be
   * modified or Telecom throws SecurityException.
   */
  public static boolean handleMmi2(Context context, String input, PhoneAccountHandle accountHandle) {
    if (canModifyCalls(context)) {
      try {
        if (accountHandle == null) {
          return getTelecomManager(context).handleMmi(input);
        } else {
          return getTelecomManager(context).handleMmi(input, accountHandle);
        }
      } catch (SecurityException e) {
        return false;
      }
    } else {
      return false;
    }
  }

  private static boolean hasPermission(Context context, String permission) {
    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The default dialer role alone suffices; otherwise MODIFY_PHONE_STATE is required.
   */
  private static boolean canModifyCalls(Context context) {
    return NetworkUtils.isDefaultDialer(context)
      || hasPermission(context, "android.permission.MODIFY_PHONE_STATE");
  }

  /** Being the default dialer is enough; otherwise the call log read permission is needed. */
  public static boolean canReadCallLog(Context context) {
    return NetworkUtils.isDefaultDialer(context)
        || hasPermission(context, "android.permission.READ_CALL_LOG");
  }
}
