/*
 * Carries the result of a reverse number lookup: a name, lists of local, directory and extra
 * matches, and flags derived from the directory info.
 */
package com.orange.phone.contact.reverse;

import com.orange.phone.reversedirectory.ReverseDirectoryInfo;

import java.util.List;

public class ReverseLookupResult {
    public String name;
    public List localMatches;
    public List reverseMatches;
    public List extraMatches;
    public boolean hasCompany;
    public boolean hasAddress;
    public ReverseDirectoryInfo.Type type;
    public boolean fromSearch;
    public String key;

    public ReverseLookupResult(String name, List localMatches, List reverseMatches, List extraMatches, ReverseDirectoryInfo directoryExtraInfo, boolean fromSearch) {
        this.name = name;
        this.localMatches = localMatches;
        this.reverseMatches = reverseMatches;
        this.extraMatches = extraMatches;
        // A null directory info gives false for both flags and type UNKNOWN. The constructor
        // leaves key null.
        hasCompany = directoryExtraInfo != null && directoryExtraInfo.isBusiness();
        hasAddress = directoryExtraInfo != null && directoryExtraInfo.isPerson();
        type = directoryExtraInfo != null ? directoryExtraInfo.getType() : ReverseDirectoryInfo.Type.UNKNOWN;
        this.fromSearch = fromSearch;
    }
}
