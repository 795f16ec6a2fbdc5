/*
 * Stand-in for the platform contacts library's directory entry (outside code that no registry
 * serves): one row of the ContactsContract.Directory table.
 */
package com.android.contacts.common.list;

import java.util.Locale;

public class DirectoryEntry {
    private final long id;
    private final String displayName;
    private final String directoryType;
    private final String accountType;

    public DirectoryEntry(long id, String displayName, String directoryType, String accountType) {
        this.id = id;
        this.displayName = displayName;
        this.directoryType = directoryType;
        this.accountType = accountType;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDirectoryType() {
        return directoryType;
    }

    public String getAccountType() {
        return accountType;
    }

    /** Exchange directories are searched with the "+code" prefix of a number split off. */
    public boolean isExchange() {
        return isExchangeDirectory(accountType) || isExchangeDirectory(directoryType);
    }

    /** Whether a directory's account type, type label or name names an Exchange account. */
    public static boolean isExchangeDirectory(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).contains("exchange");
    }
}
