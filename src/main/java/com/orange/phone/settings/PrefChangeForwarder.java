/*
 * Fans a setting change out to the PrefChangeCallbacks in the manager's listenerKeys map, where
 * each callback is mapped to exactly one preference key.
 */
package com.orange.phone.settings;

import java.util.Set;

class PrefChangeForwarder implements SettingChangeListener
{
    final UserSettingsManager prefs;

    PrefChangeForwarder( UserSettingsManager prefs )
    {
        this.prefs = prefs;
    }

    @Override
    public void onSettingChanged( String prefName, Object value )
    {
        Set<PrefChangeCallback> listeners = prefs.listenerKeys.keySet();

        for ( PrefChangeCallback listener : listeners )
        {
            // Each callback maps to one key, so it is called at most once per change event.
            if ( prefName.equals( prefs.listenerKeys.get( listener ) ) )
            {
                listener.onPrefChanged( prefName, value );
            }
        }
    }

}
