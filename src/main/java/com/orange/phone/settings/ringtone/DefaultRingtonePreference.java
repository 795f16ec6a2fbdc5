/*
 * Shows the current default phone ringtone as a settings row, and on tap opens RingtoneActivity
 * instead of the platform's picker dialog. onCreateView builds the row from a custom layout. It
 * fills the row's text with the title of the ringtone at the default ringtone URI, and it keeps
 * references to that text view and to the "new" marker icon. Both references are null until a view
 * exists, so setSummary and updateIconVisibility only change the row after it has been created.
 */
package com.orange.phone.settings.ringtone;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.RingtoneSummaryHelper;

public class DefaultRingtonePreference extends RingtonePreference {
    private TextView summaryView;
    private ImageView newIcon;


    public DefaultRingtonePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateIconVisibility() {
        if (newIcon != null) {
            // The marker stays visible until the ringtone-listened flag in DialerPreferences is
            // set.
            newIcon.setVisibility(DialerPreferences.getInstance().isRingtoneListened() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        // This replaces the inherited behaviour, which would launch the platform picker for a
        // result; no result comes back to this preference.
        Intent intent = new Intent(getContext(), RingtoneActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // The superclass view is built but not used; the custom layout below is the row that gets
        // returned.
        super.onCreateView(parent);

        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // set the title
        Uri ringtoneUri = RingtoneSummaryHelper.getDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

        View ringtoneView = inflater.inflate(R.layout.sound_settings_item, null);
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        summaryView = ringtoneView.findViewById(R.id.soundSettingsRingtoneCurrent);
        // When the URI resolves to no Ringtone, the layout's own text is left in place.
        if (ringtone != null) {
            summaryView.setText(ringtone.getTitle(context));
        }
        newIcon = ringtoneView.findViewById(R.id.sounds_settings_ringtone_new);
        updateIconVisibility();
        return ringtoneView;
    }


    @Override
    public void setSummary(CharSequence title) {
        super.setSummary(title);
        // A summary set before the view exists is kept only by the superclass.
        if (summaryView != null) {
            summaryView.setText(title);
        }

    }
}
