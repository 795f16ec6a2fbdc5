/*
 * Turns the current row of an Android Cursor into campaign, trigger, event, geofence and inbox
 * objects. Each method reads its columns by name through getColumnIndex and copies them into a new
 * object through setters. No method moves the cursor, so the caller must place it on a row first.
 * Integer flag columns become booleans through a "> 0" test. The two JSON-backed mappers,
 * campaigns and inbox messages, return null when the stored text cannot be parsed.
 */
package com.dorbevex.android.internal.database;

import android.database.Cursor;

import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
import com.dorbevex.android.internal.object.campaigns.trigger.Event;
import com.dorbevex.android.internal.object.campaigns.trigger.EventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.GeoFence;
import com.dorbevex.android.internal.object.campaigns.trigger.Operator;
import com.dorbevex.android.internal.object.campaigns.trigger.Trigger;
import com.dorbevex.android.internal.object.campaigns.trigger.TriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.EventGroup;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class CursorMapper
{
   /**
    * Only toCampaign uses this logger, to report a campaign whose content column is not valid
    * JSON.
    */
   private static final DebugLogger logger = new DebugLogger(CursorMapper.class);

   /**
    * Campaign.createCampaign builds the object from the identifier, type and parsed content. The
    * other columns are copied only after that object exists. The result is null if the factory
    * returns null or the content is not valid JSON.
    */
   Campaign toCampaign(Cursor cursor, MessageHandler callback)
   {
      String iden = cursor.getString(cursor.getColumnIndex("identifier"));
      String type = cursor.getString(cursor.getColumnIndex("type"));
      String stringContent = cursor.getString(cursor.getColumnIndex("content"));

      try
      {
         Campaign cm = Campaign.createCampaign(iden, type, new JSONObject(stringContent), callback);

         if (cm == null)
         {
            return null;
         }
         cm.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
         // A flag counts as true for any positive value; 0 or a negative value gives false. The
         // same rule applies to viewed, triggered and canceled below.
         cm.setHasTrigger(cursor.getInt(cursor.getColumnIndex("has_trigger")) > 0);
         cm.setName(cursor.getString(cursor.getColumnIndex("name")));
         // Date(long) reads the stored long as milliseconds since the epoch, so a value of 0 gives
         // the epoch itself.
         cm.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
         cm.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("end_date"))));
         cm.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")) > 0);
         cm.setTriggered(cursor.getInt(cursor.getColumnIndex("triggered")) > 0);
         cm.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")) > 0);
         cm.setDelay(cursor.getInt(cursor.getColumnIndex("in_app_delay")));
         return cm;
      }
      catch (JSONException e)
      {
         // Only a fixed message is logged, not the exception, and the caller receives null.
         logger.error("Unable to getCampaign");
      }
      return null;
   }

   /**
    * Maps an event_conf row; the operator text is turned back into an Operator by
    * Operator.fromString.
    */
   EventConf toEventConf(Cursor cursor)
   {
      EventConf ec = new EventConf();
      ec.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      ec.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
      ec.setThreshold(cursor.getInt(cursor.getColumnIndex("threshold")));
      ec.setCount(cursor.getInt(cursor.getColumnIndex("count")));
      ec.setOperator(Operator.fromString(cursor.getString(cursor.getColumnIndex("operator"))));
      return ec;
   }

   /**
    * Maps an fa_push_message row. The JSON in the data column is the base, and the id, added_time
    * and state columns override the matching fields.
    */
   InboxMessage toInboxMessage(Cursor cursor)
   {
      String rawData = cursor.getString(cursor.getColumnIndex("data"));
      String messageId = cursor.getString(cursor.getColumnIndex("id"));
      long timeStamp = cursor.getLong(cursor.getColumnIndex("added_time"));
      long stateInt = cursor.getLong(cursor.getColumnIndex("state"));

      // State 0 means read; any other value, for example 1, leaves the message unread.
      boolean read = (stateInt == 0);

      try
      {
         // If JsonHelper returns null, null is returned without setting any fields. Any exception,
         // not only a JSON error, is printed and also gives null.
         InboxMessage msg = JsonHelper.jsonToInboxMessage(new JSONObject(rawData));

         if (msg != null)
         {
            msg.setReceivedDate(new Date(timeStamp));
            msg.setMessageId(messageId);
            msg.setRead(read);
         }
         return msg;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Latitude and longitude are read with getFloat, so values stored as REAL lose precision beyond
    * float range.
    */
   GeoFence toGeoFence(Cursor cursor)
   {
      GeoFence geofence = new GeoFence();
      geofence.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      geofence.setAreaId(cursor.getString(cursor.getColumnIndex("area_id")));
      geofence.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
      geofence.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
      geofence.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
      return geofence;
   }

   /**
    * Only _id and boolean_logic are read; toTriggerConf and toUnlessEvent parse boolean_logic the
    * same way through BooleanLogic.fromString.
    */
   Trigger toTrigger(Cursor cursor)
   {
      Trigger trigger = new Trigger();
      trigger.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      trigger.setLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));
      return trigger;
   }

   TriggerConf toTriggerConf(Cursor cursor)
   {
      TriggerConf trigger = new TriggerConf();
      trigger.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      trigger.setLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));
      // every_time follows the same positive-means-true flag rule.
      trigger.setEveryTime(cursor.getInt(cursor.getColumnIndex("every_time")) > 0);
      return trigger;
   }

   /**
    * Builds an EventGroup from an unless_event row, using only its _id and boolean_logic columns.
    */
   EventGroup toUnlessEvent(Cursor cursor)
   {
      EventGroup trigger = new EventGroup();
      trigger.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      trigger.setLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));

      return trigger;
   }

   Event toEvent(Cursor cursor)
   {
      Event event = new Event();
      event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
      event.setName(cursor.getString(cursor.getColumnIndex("name")));
      // Column names differ from setter names: is_unless_event feeds setPersistent and
      // unless_event_triggered feeds setExclusive. Keep this pairing if either side is renamed.
      event.setPersistent(cursor.getInt(cursor.getColumnIndex("is_unless_event")) > 0);
      // The event type is stored as its integer value and mapped back through Log.Type.fromOrdinal.
      event.setType(Log.Type.fromOrdinal(cursor.getInt(cursor.getColumnIndex("type"))));
      event.setDetail(cursor.getString(cursor.getColumnIndex("detail_string")));
      event.setDetailHash(cursor.getString(cursor.getColumnIndex("detail_hash")));
      event.setExclusive(cursor.getInt(cursor.getColumnIndex("unless_event_triggered")) > 0);
      return event;
   }
}
