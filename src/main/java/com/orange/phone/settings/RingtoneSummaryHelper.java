/*
 * Works out a display title for a ringtone or notification sound and delivers it as a Message to a
 * Handler, so the caller can run it on a worker thread and update the UI when the message arrives.
 * Exactly one message is posted per call. When no real title is available, the message carries a
 * fallback string: unknown, silent or default.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.orange.labs.dialler.R;

public class RingtoneSummaryHelper
{
    private static final String defaultNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

    /**
     * Looks up the name of the ringtone and posts it to the handler
     */
    static void postRingtoneTitle( final Context context, final Handler handler, int ringtoneType, String key, int msgWhat )
    {
        final Uri ringtoneUri;
        boolean isDefault = true;
        // For TYPE_RINGTONE the key is ignored and the system's current default ringtone is used.
        // isDefault is cleared so its real title is shown.
        if ( ringtoneType == RingtoneManager.TYPE_RINGTONE )
        {
            ringtoneUri = getDefaultRingtoneUri( context, ringtoneType );
            isDefault = false;
        }
        else
        {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            // A missing entry is treated as the default notification URI, so unset and default
            // give the same result.
            final String value = prefs.getString( key, defaultNotificationUri );
            if ( TextUtils.isEmpty( value ) )
            {
                // No ringtone set
                ringtoneUri = null;
                isDefault = false;
            }
            else if ( value.equals( defaultNotificationUri ) )
            {
                // Default or unset value
                ringtoneUri = getDefaultRingtoneUri( context, ringtoneType );
            }
            else
            {
                // A specific ringtone
                ringtoneUri = Uri.parse( value );
                isDefault = false;
            }
        }

        // Starts with the "unknown" text, so a null Ringtone, an empty title or an SQLiteException
        // still yields a title.
        String ringtoneTitle = context.getString( R.string.settingsSound_ringtone_unknown );

        // The URI is also null when getDefaultRingtoneUri caught a SecurityException, which shows
        // "silent".
        if ( ringtoneUri == null )
        {
            ringtoneTitle = context.getString( R.string.settingsSound_ringtone_silent );
        }
        else
        {
            Ringtone ringtone = RingtoneManager.getRingtone( context, ringtoneUri );

            if ( ringtone != null )
            {
                try
                {
                    final String title = ringtone.getTitle( context );

                    if ( !TextUtils.isEmpty( title ) )
                    {
                        ringtoneTitle = title;
                    }
                }
                catch ( SQLiteException e )
                {
                    // Title lookup failed, keep the fallback title
                }
            }
        }

        // Overrides any title found earlier, including "silent" when the default lookup returned
        // null.
        if ( isDefault )
        {
            // Default ringtone
            ringtoneTitle = context.getString( R.string.settingsSound_ringtone_default );
        }

        // The title travels as the message's obj, and msgWhat lets the handler tell message kinds
        // apart.
        final Message message = handler.obtainMessage( msgWhat, ringtoneTitle );
        handler.sendMessage( message );
    }

    /**
     * Returns null instead of throwing when reading the default is refused with a
     * SecurityException.
     */
    public static Uri getDefaultRingtoneUri( Context context, int ringtoneType )
    {
        try
        {
            return RingtoneManager.getActualDefaultRingtoneUri( context, ringtoneType );
        }
        catch(SecurityException se)
        {
            return null;
        }
    }
}
