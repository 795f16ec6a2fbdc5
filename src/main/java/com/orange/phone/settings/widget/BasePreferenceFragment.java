/*
 * Removes the list dividers from every preference screen built on it, once the platform has
 * created the list view.
 */
package com.orange.phone.settings.widget;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Base of the preference screens hosted by {@link OD_FragmentPreferenceActivity}. Each row draws
 * its own separation (od_preference_layout), so the list loses its dividers.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(android.R.id.list);
        // A layout without android.R.id.list is left as it is.
        if (list != null) {
            list.setDivider(null);
            list.setDividerHeight(0);
        }
    }
}
