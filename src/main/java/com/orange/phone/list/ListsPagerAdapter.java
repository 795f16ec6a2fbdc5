/*
 * Supplies the pages of ListsFragment's pager: speed dial, call log and contacts. A voicemail page
 * is added when voicemailManager has a fragment, and a companion tab when the plugin provides one.
 * getItem creates fragments by page type. instantiateItem also handles fragments the
 * FragmentManager reuses, and writes each one back into ListsFragment's fields so the host holds
 * current references. The page count is fixed at construction.
 */
package com.orange.phone.list;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.orange.companion.CompanionPlugin;
import com.orange.phone.calllog.CallLogFragment;
import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.calllog.VoicemailLogFragment;
import com.orange.phone.companion.DiallerHost;
import com.orange.phone.list.contacts.ContactsFragment;
import com.orange.phone.speeddial.SpeedDialFragment;

public class ListsPagerAdapter extends FragmentPagerAdapter {
    final ListsFragment fragment;
    /**
     * Three base pages, plus one for voicemail and one for the companion tab; with both present it
     * is 5, positions 0 to 4. Later changes in availability do not alter it.
     */
    private int pageCount;

    ListsPagerAdapter(final ListsFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
        pageCount = fragment.voicemailManager.hasFragment()?4:3;
        if(CompanionPlugin.hasTabPlugin()) pageCount++;
    }

    /**
     * Replaces a null fragment with a new SpeedDialFragment, also stored as the host's
     * speedDialFragment, so getItem never returns null.
     */
    private Fragment ensureFragment(Fragment fragment) {
        if(fragment == null) {
            this.fragment.speedDialFragment = new SpeedDialFragment();
            fragment = this.fragment.speedDialFragment;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is first mapped to the type of page shown there
        switch (ListsFragment.getPageType(fragment, position)) {
            case 0:
                fragment.speedDialFragment = new SpeedDialFragment();
                return fragment.speedDialFragment;
            case 1:
                fragment.callLogFragment = new CallLogFragment(-1);
                return fragment.callLogFragment;
            case 2:
                fragment.contactsFragment = new ContactsFragment();
                return fragment.contactsFragment;
            case 3:
                // Page type 3 serves voicemail when available; otherwise it is the companion tab,
                // which covers the four-page layout without voicemail.
                if(fragment.voicemailManager.hasFragment()){
                    fragment.currentFragment = fragment.voicemailManager.getFragment();
                    return ensureFragment(fragment.currentFragment);
                }
                Fragment companionTab = CompanionPlugin.createTabFragment();
                // The plugin's fragment must implement DiallerHost, or this cast throws
                // ClassCastException.
                fragment.companionTab = (DiallerHost) companionTab;
                return ensureFragment(companionTab);
            case 4:
                companionTab = CompanionPlugin.createTabFragment();
                fragment.companionTab = (DiallerHost) companionTab;
                return ensureFragment(companionTab);
            default:
                // Reached for any page type outside 0 to 4.
                throw new IllegalStateException("No fragment at position " + position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keeps the references to the fragments handed out by the pager.
        final Fragment fragment = (Fragment) super
                .instantiateItem(container, position);
        // The checks run in order, and the first match decides which host field is updated.
        if (fragment instanceof SpeedDialFragment) {
            this.fragment.speedDialFragment = (SpeedDialFragment) fragment;
        } else if (fragment instanceof CallLogFragment && position == ListsFragment.getPageType(this.fragment,1)) {
            this.fragment.callLogFragment = (CallLogFragment) fragment;
            // Registers the host as content listener, including on fragments reused rather than
            // created by getItem.
            this.fragment.callLogFragment.setContentListener(this.fragment);
        } else if (fragment instanceof ContactsFragment) {
            this.fragment.contactsFragment = (ContactsFragment) fragment;
        } else if (fragment instanceof CallLogListener2 && position == ListsFragment.getPageType(this.fragment,3)) {
            // The content listener is attached only when this page is a VoicemailLogFragment.
            this.fragment.currentFragment = fragment;
            if (this.fragment.currentFragment instanceof VoicemailLogFragment) {
                ((VoicemailLogFragment)this.fragment.currentFragment).setContentListener(this.fragment);
            }
        } else if (fragment instanceof DiallerHost) {
            this.fragment.companionTab = (DiallerHost) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tabDescriptions is indexed by position and must hold at least getCount entries.
        return fragment.tabDescriptions[position];
    }
}
