/*
 * Describes one contacts account as a name, type and data set found among the provider's raw
 * contacts. loadAccounts reads every raw contact, keeps one instance per distinct triple and
 * resolves a display label for each. resolveLabel also marks accounts matching phone keywords as
 * not selectable. findContactIdsForAccounts works the other way, turning a list of accounts into
 * the distinct ids of contacts that have raw contacts in them.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.util.PermissionUtils;

import java.util.ArrayList;

public class RawContactAccount {

    /**
     * Substrings looked for in the account type. A match labels the account as phone storage and
     * makes it unselectable. These are checked before simAccountKeywords.
     */
    private static final String[] phoneAccountKeywords = {
            "contact.phone",
            "pcsc",
            "localcontacts",
            "com.lge",
            "com.lge.sync",
            "huawei.phone",
            "account.phone"
    };

    /**
     * Substrings checked only when no phone keyword matched; a match gives the SIM label.
     */
    private static final String[] simAccountKeywords = {
            "contact.sim",
            "account.usim",
            "account.sim"
    };


    private String accountName;

    private String accountType;
    private String dataSet;

    private String displayLabel;
    private boolean selectable;
    /**
     * Starts false; ContactAccounts sets it from the user's display settings.
     */
    private boolean visible;

    private RawContactAccount(String accountName, String accountType, String dataSet) {
        visible = false;
        selectable = true;
        this.accountName = accountName;
        this.accountType = accountType;
        this.dataSet = dataSet;
    }

    private String getDataSet() {
        return dataSet;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Two accounts are equal when name, type and data set are all equal, with null equal only to
     * null. loadAccounts relies on this to drop duplicate raw-contact rows.
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof RawContactAccount) {
            equal = TextUtils.equals(accountName, ((RawContactAccount) object).getAccountName())
                    && TextUtils.equals(accountType, ((RawContactAccount) object).getAccountType())
                    && TextUtils.equals(dataSet, ((RawContactAccount) object).getDataSet());
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Concatenates the non-empty fields, so equal accounts always hash alike. Null and empty
        // strings contribute the same, which only causes hash collisions, never wrong equality.
        String seed = "";
        seed += (TextUtils.isEmpty(accountName) ? "" : accountName);
        seed += (TextUtils.isEmpty(accountType) ? "" : accountType);
        seed += (TextUtils.isEmpty(dataSet) ? "" : dataSet);
        return seed.hashCode();
    }

    /**
     * Without contacts permission the list is empty. Otherwise the query returns one row per raw
     * contact, so the same account usually appears many times. ArrayList.contains with equals
     * keeps the first of each triple, and only that one gets resolveLabel. An
     * IllegalArgumentException, e.g. from getColumnIndexOrThrow when a column is missing, ends the
     * scan and returns what was collected so far.
     */
    static ArrayList loadAccounts(Context context) {
        ArrayList accounts = new ArrayList();

        if (!PermissionUtils.canReadContacts(context)) {
            return accounts;

        }

        // try-with-resources closes the cursor; a null cursor is allowed and is simply not closed.
        try (Cursor rawAccounts = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.DATA_SET},
                null,
                null,
                null)) {
            if (rawAccounts != null && rawAccounts.getCount() > 0) {
                int indexAccountName = rawAccounts.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME);
                int indexAccountType = rawAccounts.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE);
                int indexDataSet = rawAccounts.getColumnIndexOrThrow(ContactsContract.RawContacts.DATA_SET);

                while (rawAccounts.moveToNext()) {
                    String contactAccountName = rawAccounts.getString(indexAccountName);
                    String contactAccountType = rawAccounts.getString(indexAccountType);
                    String contactDataSet = rawAccounts.getString(indexDataSet);
                    RawContactAccount rawContactAccount = new RawContactAccount(contactAccountName, contactAccountType, contactDataSet);
                    if (!accounts.contains(rawContactAccount)) {
                        rawContactAccount.resolveLabel(context);
                        accounts.add(rawContactAccount);
                    }
                }
            }
        } catch (IllegalArgumentException ignore) {
        }

        return accounts;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Builds one OR clause per account with two bound arguments each. For two accounts the
     * selection is "((account_name=? AND account_type=? ) OR (account_name=? AND account_type=?
     * ))" with arguments name0, type0, name1, type1. The data set is not part of the filter. Each
     * contact id is added once, even when several of that contact's raw contacts match.
     */
    public static ArrayList findContactIdsForAccounts(Context context, ArrayList contactAccounts) {
        ArrayList contactIdsList = new ArrayList();
        int accountsSize = contactAccounts.size();
        StringBuilder selectionBuilder = new StringBuilder();
        String[] filterArgs = new String[accountsSize * 2];
        selectionBuilder.append("(");
        for (int i = 0; i < accountsSize; i++) {
            if (i > 0) {
                selectionBuilder.append(" OR ");
            }
            selectionBuilder.append("(");
            selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME);
            selectionBuilder.append("=?");
            selectionBuilder.append(" AND ");
            selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_TYPE);
            selectionBuilder.append("=?");
            selectionBuilder.append(" )");
            filterArgs[i * 2] = ((RawContactAccount) contactAccounts.get(i)).getAccountName();
            filterArgs[i * 2 + 1] = ((RawContactAccount) contactAccounts.get(i)).getAccountType();
        }
        selectionBuilder.append(")");

        try (Cursor rawAccounts = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.DATA_SET},
                selectionBuilder.toString(),
                filterArgs,
                null)) {
            if (rawAccounts != null && rawAccounts.getCount() > 0) {
                int indexContactId = rawAccounts.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID);
                while (rawAccounts.moveToNext()) {
                    long contactId = rawAccounts.getLong(indexContactId);
                    // contactId is boxed to Long here, and contains compares with Long.equals, so
                    // duplicates are found by value.
                    if (!contactIdsList.contains(contactId)) {
                        contactIdsList.add(contactId);
                    }
                }
            }
        } catch (IllegalArgumentException ignore) {
        }

        return contactIdsList;
    }


    /**
     * Checks in this order: an empty type gives an empty label; "com.google" in any case gives the
     * google filter string; a type containing "exchange" gives the exchange string; then phone
     * keywords, then SIM keywords. Anything else is treated as a package name and labelled with
     * that app's name, or with the raw type if no such package is installed. selectable is reset
     * first, so only a phone-keyword match ends up false.
     */
    private void resolveLabel(Context context) {
        this.selectable = true;
        if (TextUtils.isEmpty(accountType)) {
            this.displayLabel = "";
        } else if ("com.google".equalsIgnoreCase(accountType)) {
            this.displayLabel = context.getResources().getString(R.string.settings_display_options_contact_filter_google);
        } else if (accountType.contains("exchange")) {
            this.displayLabel = context.getResources().getString(R.string.settings_display_options_contact_filter_exchange);
        } else {
            boolean isPhone = false;
            for (String phoneKeyword : phoneAccountKeywords) {
                if (accountType.contains(phoneKeyword)) {
                    isPhone = true;
                    this.selectable = false;
                    this.displayLabel = context.getResources().getString(R.string.settings_display_options_contact_filter_phone);
                    break;
                }
            }

            if (!isPhone) {
                boolean isSim = false;
                for (String simKeyword : simAccountKeywords) {
                    if (accountType.contains(simKeyword)) {
                        isSim = true;
                        this.displayLabel = context.getResources().getString(R.string.settings_display_options_contact_filter_sim);
                        break;
                    }
                }

                if (!isSim) {
                    this.displayLabel = accountType;
                    try {
                        PackageManager pm = context.getPackageManager();
                        // getApplicationInfo throws NameNotFoundException for an unknown package,
                        // which leaves the raw type set just above as the label.
                        ApplicationInfo accountApplicationInfo = pm.getApplicationInfo(accountType, 0);
                        if (accountApplicationInfo != null) {
                            CharSequence appName = pm.getApplicationLabel(accountApplicationInfo);
                            if (appName != null) {
                                this.displayLabel = appName.toString();
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ignore) {
                    }
                }
            }
        }
    }

}
