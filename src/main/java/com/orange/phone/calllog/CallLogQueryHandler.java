package com.orange.phone.calllog;


import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.VoicemailContract;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.contacts.common.database.NoNullCursorAsyncQueryHandler;
import com.google.common.collect.Lists;


import com.orange.incallui.Call2;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.voicemail.VoicemailItem;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.TelecomHelper;
import com.orange.phone.voicemail.VoicemailStatusCursorParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs call log queries and updates off the main thread; each request carries an integer token,
 * and the completion callbacks use that token to decide which listener method receives the result.
 */
public class CallLogQueryHandler extends NoNullCursorAsyncQueryHandler {
   private static final int UPDATE_INCOMING_CALL_AS_BLOCKED = 99;
   private static final int QUERY_PHONE_CALL_DETAILS_TOKEN = 102;

   private static final int UPDATE_ALL_MISSED_CALL_AS_READ_TOKEN = 56;

   private static final String[] noArgs = new String[0];

   final Context context;
   /**
    * The listener is held weakly, so results that arrive after it has been collected are dropped
    * rather than keeping it alive.
    */
   private final WeakReference listenerRef;
   private final int limit;
   private final String additionalSelection;
   private final Sphere account;

   private static final String[] subscriptionProjection = {
           CallLog.Calls._ID,
           CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
           CallLog.Calls.PHONE_ACCOUNT_ID
   };

   /**
    * Shared by all instances; it is cleared only once a fetch result with token 54 has been
    * matched against it.
    */
   private static Call2 pendingBlockedCall = null;

   public CallLogQueryHandler(Context context, CallLogSelectionListener listener) {
      this(context, listener, -1, "");
   }

   /**
    * A limit of -1 means no explicit limit, and fetchCalls2 then caps the query at 1000 rows. The
    * additional selection is prepended to the fetch clause as it stands, so it must end with its
    * own connector, such as " AND ".
    */
   public CallLogQueryHandler(Context context, CallLogSelectionListener listener, int limit, String additionalSelection) {
      super(context.getApplicationContext().getContentResolver());
      this.context = context.getApplicationContext();
      this.listenerRef = new WeakReference<>(listener);
      this.limit = limit;
      this.additionalSelection = additionalSelection;
      // The sphere is captured once here, so later sphere changes do not affect this handler's
      // account selection.
      this.account = SphereManager.getInstance().getCurrentSphere();
   }

   void restartFetch(int numberOfRows, long newerThan) {
      // Cancels any pending token-54 operation so an older fetch cannot deliver rows after the new
      // one.
      cancelBlockedQuery();

      (new CallLogBackgroundTask(this, numberOfRows, newerThan)).execute();
   }

   private void cancelBlockedQuery() {
      cancelOperation(54);
   }

  private String buildAccountSelection() {

     // The two selections are concatenated without a connector, so the sphere selection has to
     // supply its own " AND " or be empty.
     return account.getFilter() + CallLogQueryHandler.unreadMissedCallsSelection();
   }

   private static String unreadVoicemailSelection() {
      // Unread, not deleted and of voicemail type. Only voicemails from the active, displayed
      // sources are counted.
      StringBuilder builder = new StringBuilder("is_read=0 AND deleted=0 AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.VOICEMAIL_TYPE);

      List activeVoicemails = UserSettingsManager.getInstance().getVoicemailsActiveAndDisplayed();
      if (!activeVoicemails.isEmpty()) {
         builder.append(buildVoicemailUriSelection(activeVoicemails));
      } else {
         // Adding is_read=1 to a clause that already requires is_read=0 can never match, so with
         // no active voicemail source the count is always zero.
         builder.append(" AND is_read=1");
      }

      return builder.toString();
   }

   public void queryVoicemailCount() {
      if (TelecomHelper.canReadVoicemail(context)) {
         startQuery(58, null, CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, new String[]{"_id"}, unreadVoicemailSelection(), null, null);
      }
   }

   public void queryVoicemailStatus() {
      if (TelecomHelper.canReadVoicemail(context)) {
         startQuery(57, null, VoicemailContract.Status.CONTENT_URI, VoicemailStatusCursorParser.PROJECTION, (String)null, (String[])null, (String)null);
      }
   }

   protected Handler createHandler(Looper looper) {
      return new CallLogWorkerHandler(this, looper);
   }

   void markVoicemailAsRead() {
      if (PermissionUtils.hasCallLogPermission(this.context)) {
         ContentValues values = new ContentValues(1);
         values.put("is_read", "1");
         values.put("new", "0");
         // This update uses the missed-call selection, not a voicemail one, and token 56 makes its
         // completion run the missed-call refresh.
         this.startUpdate(56, (Object)null, CallLog.Calls.CONTENT_URI, values, unreadMissedCallsSelection(), (String[])null);
      }
   }

   public void markAccountVoicemailAsRead() {

      if (PermissionUtils.hasCallLogPermission(this.context)) {
         ContentValues values = new ContentValues(1);
         values.put("is_read", "1");
         values.put("new", "0");
         this.startUpdate(56, (Object)null, CallLog.Calls.CONTENT_URI, values, buildAccountSelection(), (String[])null);
      }
   }

   protected void onUpdateComplete(int token, Object cookie, int result) {

      super.onUpdateComplete(token, cookie, result);

      // After a mark-as-read, the per-account counts are always refreshed. Notifications and the
      // unread broadcast are sent only when at least one row changed.
      if (token == UPDATE_ALL_MISSED_CALL_AS_READ_TOKEN) {
         queryAccountCounts();
         if (result > 0) {
            CallLogNotificationsService.updateMissedCallNotifications(this.context);
            SphereActionBarController.sendUnreadBroadcast(LocalBroadcastManager.getInstance(context));
         }

      } else if(token == 60 || token == 61) {

         if (result > 0) {
            CallLogNotificationsService.updateMissedCallNotifications(context);
         }
      }

   }

   static Long getLatestCallDate(Context context) {

      Long latestCallDate = null;
      Cursor cursor = null;
      try {
         ContentResolver resolver = context.getContentResolver();

         cursor =  resolver.query(TelecomHelper.getCallLogUri(context),
                 new String[]{CallLog.Calls.DATE},
                 unreadMissedCallsSelection(), null,
                 null);

         // The query has no sort order, so this is the date of whichever matching row comes first,
         // not necessarily the newest. It returns null when no unread missed call exists.
         if (cursor.moveToFirst()) {
            latestCallDate = cursor.getLong(0);
         }
      }
      finally {
         if (cursor != null) cursor.close();
      }
      return latestCallDate;
   }

   final void fetchCalls2(int queryToken, int callType, long newerThan, boolean excludeVoicemail, List activeVoicemails) {
      StringBuilder selection = new StringBuilder();
      selection.append(this.additionalSelection);

      List selectionArgs = Lists.newArrayList();


      String log = "fetchCalls() : call type = " + callType;
      log = "fetchCalls() : call type is voicemail = " + (callType == CallLog.Calls.VOICEMAIL_TYPE);
      log = "fetchCalls() : mAdditionalSelection = " + additionalSelection;


      // The clause is built as "deleted = 0" followed by " AND ..." terms, so it is never empty
      // and selectionClause is never null.
      selection.append("deleted");
      selection.append(" = 0");
      // A negative callType means all types except voicemail.
      if (callType > -1) {
         selection.append(" AND ");
         selection.append(String.format("(%s = ?)", "type"));

         selectionArgs.add(Integer.toString(callType));
      } else {
         selection.append(" AND NOT ");
         selection.append("(" + "type" + " = " + CallLog.Calls.VOICEMAIL_TYPE + ")");
      }

      // Types 14 and 5 are left out unless voicemail is being excluded for a non-voicemail fetch;
      // 14 is the type markIncomingCallsAsBlocked2 writes.
      if(!excludeVoicemail || callType == CallLog.Calls.VOICEMAIL_TYPE) {

         selection.append(" AND NOT ");
         selection.append("(" + "type" + " = " + 14 + ")");

         selection.append(" AND NOT ");
         selection.append("(" + "type" + " = " + 5 + ")");
      }

      if (callType == CallLog.Calls.VOICEMAIL_TYPE) {
         // With no active source, the clause asks for voicemail type and not voicemail type at the
         // same time, so it returns nothing.
         if (!activeVoicemails.isEmpty()) {
            selection.append(" AND (");
            for(int i = 0; i < activeVoicemails.size(); ++i) {
               VoicemailItem voicemailItem= (VoicemailItem)activeVoicemails.get(i);
               if (i > 0) {
                  selection.append(" OR ");
               }

               selection.append(String.format("(%s LIKE ?)", new Object[]{"voicemail_uri"}));
               // Each uri is bound as an argument and matched as a substring; the argument order
               // must follow the order of the placeholders.
               selectionArgs.add("%" + voicemailItem.uri + "%");
            }

            selection.append(")");
         } else {
            selection.append(" AND NOT ");
            selection.append("(" + "type" + " = " + CallLog.Calls.VOICEMAIL_TYPE + ")");
         }
      }


      // Only a positive newerThan adds a date bound; 0 fetches the whole history up to the limit.
      if (newerThan > 0L) {
         selection.append(" AND ");
         selection.append(String.format("(%s > ?)", "date"));
         selectionArgs.add(Long.toString(newerThan));
      }

      int limitArg = this.limit;
      if (this.limit == -1) {
         limitArg = 1000;
      }

      String selectionClause = selection.length() > 0 ? selection.toString() : null;

      this.startQuery(queryToken,
              null,
              TelecomHelper.getCallLogUri(context).buildUpon().appendQueryParameter("limit", Integer.toString(limitArg)).build(),
              CallLogQuery.PROJECTION,
              selectionClause,
              (String[])selectionArgs.toArray(noArgs),
              "date DESC");
   }

   public void markMissedCallsAsRead2( String number, PhoneAccountHandle phoneAccountHandle) {

      String log = "markMissedCallsAsRead(" + number + "," + phoneAccountHandle + ")";

      if (!PermissionUtils.hasCallLogPermission(this.context)) {
         return;
      } else {

         ContentValues values = new ContentValues(1);
         values.put("is_read", "1");
         values.put("new", "0");
         Uri uri = TelecomHelper.getCallLogUri(context);
         StringBuilder whereBuilder = new StringBuilder();
         String[] whereArgs;

         // A null handle matches only rows whose account id is NULL, and then the number is the
         // only argument bound.
         if (phoneAccountHandle==null) {
            whereBuilder.append(CallLog.Calls.PHONE_ACCOUNT_ID +" is NULL");
            whereArgs = new String[]{number};
         } else {
            // account id is bound as an argument instead of being written into the clause
            whereBuilder.append(CallLog.Calls.PHONE_ACCOUNT_ID + "=?");
            whereArgs = new String[]{String.valueOf(phoneAccountHandle.getId()), number};
         }

         whereBuilder.append(" AND PHONE_NUMBERS_EQUAL (number, ?)");


         startUpdate(60, null, uri, values, whereBuilder.toString(), whereArgs);
      }
   }

   public void queryAccountCounts() {
      if (PermissionUtils.hasCallLogPermission(context)) {
         startQuery(59, null,
                 CallLog.Calls.CONTENT_URI, subscriptionProjection,
                 unreadMissedCallsSelection(), (String[]) null, null);
      }
   }

   private void markIncomingCallsAsBlocked2(Call2 call2) {

      List selectionArgs = Lists.newArrayList();

      if (!PermissionUtils.hasCallLogPermission(this.context)) {
         return;
      } else {

         String number;
         if (call2.getNumber()!= null) {
            number = call2.getNumber();
         }
         else {
            // Reached only when getNumber() is null, so the label is computed from a null number.
            number = CallLogLabelHelper.getDisplayLabel(context, call2.getNumber(), 2, false).toString();
         }

         String log = "markIncomingCallsAsBlocked(" + number + ")";

         // Every incoming call from the last 5 seconds is retyped to 14, whatever its number; for
         // example, with the clock at 100000 ms the bound is 95000.
         String selection = "type = " + CallLog.Calls.INCOMING_TYPE + " AND ";
         selection += String.format("(%s > ?)", "date");
         selectionArgs.add(Long.toString( System.currentTimeMillis() - 5 * 1000 ));

         ContentValues values = new ContentValues(1);
         values.put("type", 14);

         log = "markIncomingCallsAsBlocked(" + number + ") : start update call ID = " +  call2.getId();
         startUpdate(UPDATE_INCOMING_CALL_AS_BLOCKED, null, TelecomHelper.getCallLogUri(context), values, selection,  (String[])selectionArgs.toArray(noArgs) );

      }
   }

   @Override
   protected synchronized void onNotNullableQueryComplete(int token, Object cookie, Cursor cursor) {

      if (cursor == null) {
         final String log = "onNotNullableQueryComplete() : cursor is null. Token = " + token;
         return;
      }

      try {
         String log;

         if (token == 54) {

            if (pendingBlockedCall != null && cursor.getCount() > 0) {
               cursor.moveToFirst();
               String number = cursor.getString(1);
               // Column 4 must equal 1 for a match to be attempted. pendingBlockedCall stays set
               // when it does not.
               if (cursor.getInt(4) == 1) {
                  boolean privateCall = false;
                  //both numbers are missing (private)
                  if( (number==null || TextUtils.isEmpty(number)) && pendingBlockedCall.getNumber() == null ) {
                     privateCall = true;
                  }
                  if (privateCall) {
                     markIncomingCallsAsBlocked2(pendingBlockedCall);
                  } else {
                     if (PhoneNumberUtils.compare(pendingBlockedCall.getNumber(), number)) {
                        markIncomingCallsAsBlocked2(pendingBlockedCall);
                     }
                  }

                  pendingBlockedCall = null;
               }

            }
            // The listener can take ownership of the cursor; nulling it here keeps the finally
            // block from closing a cursor the listener kept.
            if (onCallsFetched(cursor)) {
               cursor = null;
            }
         } else if (token == 101) {

            log = "onNotNullableQueryComplete() : QUERY_CALLLOG_BLOCKED_CALLS_TOKEN count = " + cursor.getCount();

         } else if (token == 57) {

            log = "onNotNullableQueryComplete() : QUERY_VOICEMAIL_STATUS_TOKEN count = " + cursor.getCount();
            notifyVoicemailStatus(cursor);

         } else if (token == QUERY_PHONE_CALL_DETAILS_TOKEN) {

            log = "onNotNullableQueryComplete() : QUERY_PHONE_CALL_DETAILS_TOKEN count = " + cursor.getCount();

            // moveToFirst is not checked, so an empty cursor would fail at getString.
            cursor.moveToFirst();
            log = "onNotNullableQueryComplete() : QUERY_PHONE_CALL_DETAILS_TOKEN : " + cursor.getString(1);

         } else if (token == UPDATE_INCOMING_CALL_AS_BLOCKED) {
            log = "onNotNullableQueryComplete() : UPDATE_INCOMING_CALL_AS_BLOCKED count = " + cursor.getCount();
            notifyBlockedCalls(cursor);

         } else if (token == 59) {
              notifyAccountCounts(cursor);


         } else if (token == 58) {
            notifyVoicemailCount(cursor);
         } else {
            log = "onNotNullableQueryComplete() : Unknown query completed. Ignoring " + token;
         }
      } finally {
         // Every cursor is closed after dispatch unless its ownership was handed over above, so
         // listeners must not keep cursors they receive through any other notify method.
         if (cursor != null) {
            cursor.close();
         }

      }
   }

   boolean onCallsFetched(Cursor cursor) {
      CallLogSelectionListener listener = (CallLogSelectionListener) listenerRef.get();
      return (listener != null) && listener.hasItems(cursor);
   }

   private static String buildVoicemailUriSelection(List activeVoicemails) {
      StringBuilder selection = new StringBuilder();
      selection.append(" AND (");

      for(int i = 0; i < activeVoicemails.size(); ++i) {
         VoicemailItem voicemailItem = (VoicemailItem)activeVoicemails.get(i);
         if (i > 0) {
            selection.append(" OR ");
         }

         // The uri is written inline as a literal, unlike fetchCalls2, which binds it. Doubling
         // the quotes is what keeps the uri inside the literal.
         selection.append("(voicemail_uri LIKE '%");
         // quotes are doubled so the uri stays inside the SQL literal
         selection.append(String.valueOf(voicemailItem.uri).replace("'", "''"));
         selection.append("%')");
      }

      selection.append(")");
      return selection.toString();
   }

   @SuppressLint("MissingPermission")
   public static int countUnreadVoicemail(Context context) {
      if (!TelecomHelper.canReadVoicemail(context)) {
         return 0;
      } else {
         try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, new String[]{"type", "is_read", "deleted", "voicemail_uri"}, unreadVoicemailSelection(), (String[])null, (String)null)) {
            return cursor == null ? 0 : cursor.getCount();
         } catch (RuntimeException e) {
            return 0;
         }
      }
   }

   public static int countUnreadMissedCalls(Context context) {
      try (Cursor cursor = context.getContentResolver().query(TelecomHelper.getCallLogUri(context), new String[]{"type", "is_read"}, unreadMissedCallsSelection(), (String[])null, (String)null)) {
         return cursor == null ? 0 : cursor.getCount();
      } catch (RuntimeException e) {
         return 0;
      }
   }

   private void notifyVoicemailStatus(Cursor cursor) {
      CallLogSelectionListener listener = (CallLogSelectionListener) listenerRef.get();
      if (listener != null) {
         listener.onLoadFinished(cursor);
      }
   }

   private void notifyVoicemailCount(Cursor cursor) {
      BadgeCountUpdater.scheduleBadgeUpdate(context);
      CallLogSelectionListener listener = (CallLogSelectionListener) listenerRef.get();
      if (listener != null) {
         listener.onScrolled(cursor.getCount());
      }
   }

   private void notifyAccountCounts(Cursor cursor) {

      CallLogSelectionListener listener = (CallLogSelectionListener) listenerRef.get();
      if (listener == null) {
         return;
      }
      // Maps the sphere account key to its number of unread missed calls. Rows with a null
      // component or id, or with no matching sphere, are skipped; for example, three rows of one
      // sphere give a count of 3.
      Map accounts = new HashMap<>();

      if (cursor.moveToFirst()) {
         SphereManager sphereManager = SphereManager.getInstance();
         final int tagIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME);
         final int idIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.PHONE_ACCOUNT_ID);

         do {
            String tag = cursor.getString(tagIndex);
            if (tag != null) {
               String id = cursor.getString(idIndex);
               if (id != null) {
                  Sphere as = sphereManager.findSphereByHandle(tag, id);
                  if (as != null) {
                     String accountKey = as.getId2();

                     if (accounts.containsKey(accountKey)) {
                        Integer count = (Integer) accounts.get(accountKey);
                        accounts.put(accountKey, count + 1);
                     } else {
                        accounts.put(accountKey, 1);
                     }
                  }
               }
            }
         } while (cursor.moveToNext());
      }

      listener.applyBadgeCounts(accounts);
   }

   private void notifyBlockedCalls(Cursor cursor) {

      CallLogSelectionListener listener = (CallLogSelectionListener) listenerRef.get();
      if (listener != null) {
         listener.onLoaderReset(cursor);
      }
   }

   /**
    * A NULL is_read counts as unread, so rows that never had the flag set are still included.
    */
   static  String unreadMissedCallsSelection() {
      return CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND (" + CallLog.Calls.IS_READ + "=0 OR " + CallLog.Calls.IS_READ + " IS NULL)";
   }

   static class CallLogWorkerHandler extends AsyncQueryHandler.WorkerHandler {

       /**
        * WorkerHandler is an inner class of AsyncQueryHandler, hence the qualified super call.
        */
       CallLogWorkerHandler(CallLogQueryHandler queryThread, Looper looper) {
           queryThread.super(looper);
       }

       @Override
       public void handleMessage(Message msg) {
           // These query failures are swallowed so the worker thread survives, but no reply is sent
           // for the failed message.
           try {
               super.handleMessage(msg);

           } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
               // Failed queries are ignored
           }

       }
   }
}//CallLogQueryHandler
