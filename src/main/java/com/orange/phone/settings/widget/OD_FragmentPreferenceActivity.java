/*
 * Shows one fragment chosen by the launching intent, whose extras are written by launchIntent in
 * OD_HeaderPreferenceActivity and give the title, fragment class name and arguments. onCreate sets
 * the title, clears any back stack entry named ":android:prefs", instantiates the fragment and
 * swaps it into the container.
 */
package com.orange.phone.settings.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Tag;
import com.orange.phone.q0.DialerResources;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;

/**
 * Hosts a single fragment whose class name, arguments and title are read from the launching intent.
 */
public class OD_FragmentPreferenceActivity extends ODActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_fragment_preference);

        Intent intent = getIntent();
        // Falls back to a default title when the intent carries no title extra.
        showTitleRes(intent.getIntExtra(OD_HeaderPreferenceActivity.INTENT_KEY_TITLE, DialerResources.default_title));

        String fragmentName = intent.getStringExtra(OD_HeaderPreferenceActivity.INTENT_KEY_FRAGMENT_NAME);
        Bundle args = intent.getBundleExtra(OD_HeaderPreferenceActivity.INTENT_KEY_FRAGMENT_ARGS);

        FragmentManager fm = getFragmentManager();

        // Clear eventual previous backstack
        fm.popBackStack(":android:prefs", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Instantiate the selected fragment
        Fragment fragment = Fragment.instantiate(this, fragmentName, args);

        // Set the fragment in the content container
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(IdRes.fragment_container, fragment);
        // Allowing state loss lets the replace go through even if the activity state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen; the event still passes to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }
}
