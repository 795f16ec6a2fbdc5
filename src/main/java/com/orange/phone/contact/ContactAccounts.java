/*
 * Builds a snapshot of the device's contact accounts once, in the constructor.
 * RawContactAccount.loadAccounts supplies the accounts, and UserSettingsManager decides per
 * account whether its contacts are displayed. Each account gets that flag set on itself and, if
 * shown, is also added to visibleAccounts.
 */
package com.orange.phone.contact;

import android.content.Context;

import com.orange.phone.settings.UserSettingsManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class contains the contact account list:
 * - accounts: all available accounts
 * - visibleAccounts: visible accounts
 * - allVisible: true if all contacts are visible
 */
public final class ContactAccounts {

    private ArrayList accounts;

    private ArrayList visibleAccounts;

    private boolean allVisible;

    public ContactAccounts(Context context) {
        visibleAccounts = new ArrayList();
        accounts = RawContactAccount.loadAccounts(context);

        // Starts true and drops to false at the first hidden account. An empty account list, as
        // returned without contacts permission, therefore reports all visible.
        allVisible = true;
        for (Iterator iterator = accounts.iterator(); iterator.hasNext(); ) {
            RawContactAccount account = (RawContactAccount) iterator.next();
            boolean visible = UserSettingsManager.getInstance().isContactDisplayed(account);
            if (visible) {
                visibleAccounts.add(account);
            } else {
                allVisible = false;
            }
            account.setVisible(visible);
        }
    }

    /**
     * Returns the list held by this object rather than a copy, so changes made by a caller are
     * seen here too.
     */
    public ArrayList getVisibleAccounts() {
        return visibleAccounts;
    }

    public ArrayList getAccounts() {
        return accounts;
    }

    public boolean isAllVisible() {
        return allVisible;
    }
}
