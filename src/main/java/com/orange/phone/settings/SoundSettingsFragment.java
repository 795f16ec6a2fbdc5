/*
 * Sound settings screen. Switches are mapped either to system settings (vibrate when ringing,
 * dial-pad tones) or to app-level settings (vibrate on answer and on call end). When the app
 * cannot write system settings, a header is shown that opens the system permission screen.
 * onCreateView looks up every preference and view that onResume later uses, so it must run first.
 * Each resume checks the write permission and changes visibility only when that state has changed.
 * The ringtone title is fetched on a worker thread and returned through a Handler.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.Preference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.ringtone.DefaultRingtonePreference;
import com.orange.phone.settings.ringtone.RingtoneActivity;
import com.orange.phone.settings.widget.BasePreferenceFragment;
import com.orange.phone.settings.widget.OD_PreferenceCategory;
import com.orange.phone.settings.widget.OD_SwitchPreference;
import com.orange.phone.util.ActivityHelper;

public class SoundSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener
{
    private OD_SwitchPreference                   vibrateWhenRingingPref;
    private OD_SwitchPreference                   keypadTonesPref;
    private OD_PreferenceCategory                 soundsCategory;
    private OD_PreferenceCategory                 callVibrationCategory;
    DefaultRingtonePreference                     ringtonePreference;

    private boolean hasVibrator;

    /**
     * Header opacity while pressed and after release.
     */
    Float pressedAlpha  = (float) 0.5;
    Float releasedAlpha = (float) 1.0;
    /**
     * Nullable so that the first onResume always applies visibility, whatever canWrite is.
     */
    private Boolean lastCanWrite;
    FrameLayout headerLayout;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        View v = inflater.inflate( R.layout.sound_settings_layout, container, false );
        addPreferencesFromResource( R.xml.sound_settings );
        Context context = this.getActivity();


        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService
               ( Context.ACCESSIBILITY_SERVICE );

        // The screen title is announced only when accessibility services are enabled.
        if ( accessibilityManager.isEnabled() )
        {
            final AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType( AccessibilityEvent.TYPE_ANNOUNCEMENT );
            event.getText().add( getString( R.string.settingsSound_ringtone_title ) );
            accessibilityManager.sendAccessibilityEvent( event );
        }

        setupHeader( context, v );

        // Must come before setupCallVibrationPrefs, which uses the vibrateWhenRingingPref found
        // here.
        findSoundPreferences( context );

        setupCallVibrationPrefs( context );

        // Start ringtone picker activity if requested by calling intent
        if (getActivity() != null && getActivity().getIntent() != null &&
                getActivity().getIntent().hasExtra( "ringtones" ) && Settings.System.canWrite( getContext() ) )
        {
            // The ringtone picker opens directly only when the "ringtones" extra is present and
            // system settings are writable.
            startActivity( new Intent( getContext(), RingtoneActivity.class  ) );
        }
        return v;
    }

    @Override
    public boolean onPreferenceChange( final Preference pref, final Object value )
    {
        // The two system settings are stored as 1 for true and 0 for false. Returning true accepts
        // every change, including keys not handled here.
        final String key = pref.getKey();
        if ( key.equals( getString( R.string.pref_key_sound_vibrate_when_ringing ) ) )
        {
            Settings.System.putInt( getActivity().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, ( ( Boolean ) value )
                   ? 1 :
                   0 );
        }
        else if ( key.equals( getString( R.string.pref_key_sound_keypad_tones ) ) )
        {
            Settings.System.putInt( getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, ( ( Boolean ) value )
                   ? 1 :
                   0 );
        }
        else if ( key.equals( getString( R.string.pref_key_sound_vibrate_when_answered ) ) )
        {
            UserSettingsManager.getInstance().setSoundVibrateWhenAnswered( ( Boolean ) value );
        }
        else if ( key.equals( getString( R.string.pref_key_sound_vibrate_when_end_call ) ) )
        {
            UserSettingsManager.getInstance().setSoundVibrateWhenEndCall( ( Boolean ) value );
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        boolean canWrite = Settings.System.canWrite( getContext() );
        // If canWrite() state has changed, update the tuneable preferences for this fragment
        if ( lastCanWrite == null || canWrite != lastCanWrite.booleanValue() )
        {
            // These three visibility changes run only when the write permission changes, for
            // example after the user returns from the permission screen.
            setSoundsCategoryVisible( canWrite );
            setHeaderVisible( !canWrite );
            // The vibrate when ringing preference is not shown on API 23
            setVibrateWhenRingingVisible( hasVibrator && canWrite && Build.VERSION.SDK_INT != Build.VERSION_CODES.M );
            // Recorded only after the visibility updates, so the next resume compares against the
            // state that was applied.
            lastCanWrite = canWrite;

        }

        // Update ringtone summary and DTMF tone state only if the user has enabled write access
        if ( canWrite )
        {
            // The title lookup runs off the main thread, and its result arrives through handler.
            new Thread( ringtoneSummaryTask ).start();
            // Re-read on every resume, because the system value is not tracked while the screen is
            // in the background.
            keypadTonesPref.setChecked( isDtmfToneOn() );
        }

        ringtonePreference.updateIconVisibility();
    }

    private void setupCallVibrationPrefs( final Context context )
    {
        callVibrationCategory = ( OD_PreferenceCategory ) findPreference( context.getString( R.string.pref_key_sound_call_vibration_category ) );
        OD_SwitchPreference vibrateWhenCalling = ( OD_SwitchPreference ) findPreference( context.getString( R.string.pref_key_sound_vibrate_when_answered ) );

        UserSettingsManager settingsManager = UserSettingsManager.getInstance();
        settingsManager.isSoundVibrateWhenAnswered();

        OD_SwitchPreference vibrateWhenEndCall = ( OD_SwitchPreference ) findPreference( context.getString( R.string.pref_key_sound_vibrate_when_end_call ) );

        settingsManager.isSoundVibrateWhenEndCall();

        hasVibrator = deviceHasVibrator();

        // Listeners are attached only when a vibrator exists. Otherwise the whole category is
        // removed, and later onResume calls pass false because hasVibrator is false.
        if ( hasVibrator  )
        {
            vibrateWhenCalling.setOnPreferenceChangeListener( this );
            vibrateWhenEndCall.setOnPreferenceChangeListener( this );
            vibrateWhenRingingPref.setOnPreferenceChangeListener( this );
        }
        else
        { // If there is no vibrator then hide the category
            getPreferenceScreen().removePreference( callVibrationCategory );
        }
    }

    private void setVibrateWhenRingingVisible( boolean visible )
    {
        if(visible)
        {
            // The checked state is re-synced from the system setting on each add, since the switch
            // may have been hidden when the setting changed.
            callVibrationCategory.addPreference( vibrateWhenRingingPref );
            vibrateWhenRingingPref.setChecked(isVibrateWhenRingingOn());
        }
        else
        {
            callVibrationCategory.removePreference(  vibrateWhenRingingPref );
        }

    }

    /**
     * Bound to this fragment and run on the worker thread started in onResume.
     */
    private final Runnable ringtoneSummaryTask = this::updateRingtoneSummary;

    private final Handler handler = new SummaryUpdateHandler( this );

    private void updateRingtoneSummary()
    {
        // Because of TYPE_RINGTONE, the helper shows the system default ringtone's title and
        // ignores the key. The message what value is 1.
        RingtoneSummaryHelper.postRingtoneTitle( getActivity(), handler, RingtoneManager.TYPE_RINGTONE,
              ringtonePreference.getKey(), 1 );
    }

    private boolean isVibrateWhenRingingOn()
    {
        // The default is 0, so a missing setting counts as off.
        int vibrationSettingValue = Settings.System.getInt( getActivity().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0 );
        // For the devices with no vibrator always return false to disable vibrateWhenRinging option.
        boolean isDeviceVibrateHW =  deviceHasVibrator();
        return isDeviceVibrateHW && vibrationSettingValue == 1;
    }

    private void findSoundPreferences( final Context context )
    {
        soundsCategory   = ( OD_PreferenceCategory ) findPreference( context.getString( R.string.pref_key_sound_sounds_category ) );
        ringtonePreference  = ( DefaultRingtonePreference  ) findPreference( context.getString( R.string.pref_key_sound_ringtone ) );
        vibrateWhenRingingPref = ( OD_SwitchPreference ) findPreference( context.getString( R.string.pref_key_sound_vibrate_when_ringing ) );
        keypadTonesPref = ( OD_SwitchPreference ) findPreference( context.getString( R.string.pref_key_sound_keypad_tones ) );

        // Only the keypad listener is set here. The vibration listeners depend on the vibrator
        // check in setupCallVibrationPrefs.
        keypadTonesPref.setOnPreferenceChangeListener( this );
    }

    private void setSoundsCategoryVisible( boolean visible )
    {
        if(visible)
        {
            getPreferenceScreen().addPreference( soundsCategory );
        }
        else
        {
            getPreferenceScreen().removePreference( soundsCategory );
        }
    }

    private boolean isDtmfToneOn()
    {
        // The default is 1, so a missing setting counts as on.
        final int inCallVal = Settings.System.getInt( getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1
        );
        return ( inCallVal == 1 ) ? true : false;
    }

    private void setupHeader( Context context, View v )
    {
        TextView textview = (TextView)v.findViewById( R.id.sounds_settings_header_explanation );
        // The explanation string is formatted with the app's alternative name.
        textview.setText( context.getString( R.string.settingsSound_header_explanation, context.getString (  R.string
              .app_alternative_name ) ));
        headerLayout = (FrameLayout) v.findViewById( R.id.sound_settings_header );
        headerLayout.setOnFocusChangeListener( onHeaderFocusListener );
        headerLayout.setOnTouchListener( onHeaderTouchListener );
        headerLayout.setOnClickListener( onHeaderClickListener );
    }

    private View.OnFocusChangeListener onHeaderFocusListener = new FocusAlphaListener( this );

    private View.OnClickListener onHeaderClickListener = ( view ) ->
    {
        // Opens the system screen for granting this package permission to write settings. onResume
        // applies the result when the user returns.
        Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
        intent.setData( Uri.parse( "package:" + getActivity().getPackageName() ) );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        ActivityHelper.startActivitySafe( getContext(), intent );
        // Tracked on every tap, whether or not permission is then granted.
        Analytics.getInstance().trackEvent( getContext(), CoreTag.Event.AUTHORIZE_SOUNDS_SETTINGS_PERMISSION );
    };

    private View.OnTouchListener onHeaderTouchListener =  new View.OnTouchListener()
    {

        public boolean onTouch( View view, MotionEvent motionEvent )
        {
            // Dims the header on press and restores it on release or cancel. Returning false
            // leaves the event unconsumed, so the click listener still fires.
            if( motionEvent.getAction() == MotionEvent.ACTION_DOWN )
            {
                headerLayout.setAlpha( pressedAlpha );

            }
            else if ( motionEvent.getAction() == MotionEvent.ACTION_UP
                   || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
            {
                headerLayout.setAlpha( releasedAlpha );
            }
            return false;
        }
    };
    private void setHeaderVisible( boolean visible )
    {
       headerLayout.setVisibility( visible?View.VISIBLE:View.GONE );
    }

    private boolean deviceHasVibrator()
    {
        Vibrator vibrator = ( Vibrator ) getActivity().getSystemService( Context.VIBRATOR_SERVICE );
        // Checks for null, so a missing vibrator service counts as no vibrator.
        return vibrator != null && vibrator.hasVibrator();
    }
}
