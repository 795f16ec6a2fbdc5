/*
 * Describes each notification channel of the app as an enum constant with a fixed id, a name
 * resource, an importance and badge, light, vibration and sound flags. createChannel turns a
 * constant into a NotificationChannel for the caller to register. The channel API, and so the
 * whole enum, needs Android O.
 */
package com.orange.phone;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.StringRes;

import com.orange.labs.dialler.R;

/**
 * Builds the app's notification channels.
 */
public class NotificationChannelBuilder {
  /**
   * Defines Dialer channels
   */
  @TargetApi(Build.VERSION_CODES.O)
  public enum DialerChannel {
    /**
     * The argument order is badge, light, vibration, sound, which differs from the field declaration
     * order.
     */
    ONGOING_CALL("phone_ongoing_call", R.string.channel_name_outgoing_call, NotificationManager.IMPORTANCE_DEFAULT, /* badge */ false, /* light */ false, /* vibration */ false, /* sound */ false),
    /**
     * This is the only IMPORTANCE_MAX channel, so it is the only one that bypasses Do Not Disturb.
     */
    INCOMING_CALL("phone_incoming_call", R.string.channel_name_incoming_call, NotificationManager.IMPORTANCE_MAX, false, true, false, false),
    /**
     * Badge, lights and vibration but no sound: a missed call vibrates silently.
     */
    MISSED_CALL("phone_missed_call", R.string.channel_name_missed_call,  NotificationManager.IMPORTANCE_DEFAULT, true, true, true, false),
    /**
     * Voicemail and call reminders turn on all four effects: badge, lights, vibration and the
     * default notification sound.
     */
    VOICEMAIL("phone_voicemail", R.string.channel_name_voicemail, NotificationManager.IMPORTANCE_DEFAULT, true, true, true, true),
    CALL_REMINDER("phone_call_reminder", R.string.channel_name_call_reminder, NotificationManager.IMPORTANCE_DEFAULT, true, true, true, true),
    /**
     * Default importance with every effect off.
     */
    DO_NOT_DISTURB("phone_do_not_disturb", R.string.channel_name_do_not_disturb, NotificationManager.IMPORTANCE_DEFAULT, false, false, false, false),
    /**
     * Minimum importance with only the badge on.
     */
    BADGE_COUNT_UPDATE("badge_count_update", R.string.channel_name_missed_call_notification_update, NotificationManager.IMPORTANCE_MIN, true, false, false, false),
    /**
     * Low importance with only the lights on.
     */
    DEFAULT("phone_default", R.string.channel_name_default, NotificationManager.IMPORTANCE_LOW, false, /* light */ true, false, false);

    /**
     * The id must stay the same across releases; a channel is identified by this id after it is
     * first created.
     */
    public String mId;
    /**
     * String resource id of the user-visible channel name, resolved in createChannel.
     */
    private int mName;
    private int mImportance;
    private boolean mVibration;
    private boolean mSound;
    private boolean mLight;
    private boolean mShowBadge;

    /**
     * Example: INCOMING_CALL passes false, true, false, false, so mShowBadge is false and mLight
     * is true.
     */
    DialerChannel(String id, @StringRes int name, int importance, boolean showBadge, boolean light, boolean vibration, boolean sound) {
      mId = id;
      mName = name;
      mImportance = importance;
      mShowBadge = showBadge;
      mVibration = vibration;
      mLight = light;
      mSound = sound;
    }

    /**
     * Builds a new, unregistered channel on every call; nothing here hands it to
     * NotificationManager.
     */
    public NotificationChannel createChannel(Context context) {
      NotificationChannel newChannel = new NotificationChannel(
              mId,
              context.getString(mName),
              mImportance);
      newChannel.setShowBadge(mShowBadge);
      newChannel.enableLights(mLight);
      // Every channel gets the same brand light colour, which matters only where lights are
      // enabled.
      newChannel.setLightColor(context.getColor(R.color.cbrand_02));
      newChannel.enableVibration(mVibration);
      // Do Not Disturb bypass depends on importance alone, not on a separate flag.
      newChannel.setBypassDnd(mImportance == NotificationManager.IMPORTANCE_MAX);
      // Used only when mSound is set.
      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      // A null sound makes the channel silent. Sound settings only take effect when the channel is
      // first created.
      newChannel.setSound(mSound ? notification :  /* mute */ null, new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build());

      return newChannel;
    }

    /**
     * Returns the same value as the public mId.
     */
    public String getId() {
      return mId;
    }
  }
}
