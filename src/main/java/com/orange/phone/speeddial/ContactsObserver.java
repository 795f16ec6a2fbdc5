/*
 * Content observer, delivering on the fragment's handler, that restarts both of the fragment's
 * loaders on every change it is told of.
 */
package com.orange.phone.speeddial;

import android.database.ContentObserver;

class ContactsObserver extends ContentObserver
{
    final SpeedDialFragment fragment;
    ContactsObserver(SpeedDialFragment speedDialFragment) {
        super(speedDialFragment.handler);
        fragment = speedDialFragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Reload the favorites and frequents lists
        fragment.reloadLoaders();
    }
}
