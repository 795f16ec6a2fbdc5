/*
 * Supplies the Do Not Disturb sphere action: a tap opens the Do Not Disturb settings screen, and
 * the title depends on the sphere manager's dirty flag.
 */
package com.orange.phone;

import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.actionbar.SphereActionListener;
import com.orange.phone.settings.dnd.DoNotDisturbSettingsActivity;
import com.orange.phone.sphere.SphereManager;

class DndMenuProvider implements SphereActionListener {

    final DialtactsActivity activity;

    DndMenuProvider(DialtactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSphereClick()  {
        Intent intent = new Intent(activity,
                DoNotDisturbSettingsActivity.class);
        activity.startActivity(intent);
    }
    @Override
    public String getSphereTitle() {
        // A dirty sphere state yields the Do Not Disturb label; otherwise the unavailable label is
        // returned.
        if (SphereManager.getInstance().isDirty()) {
            return activity.getString(R.string.sphere_dnd);
        } else {
            return activity.getString(R.string.settings_dnd_unavailable);
        }
    }
}
