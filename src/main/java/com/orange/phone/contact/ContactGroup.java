/*
 * Mutable group record whose natural order puts the group with id "OD_GROUP_ALL_DEFAULT_ID" first
 * and sorts the rest by title, ignoring case. Equality and hashing use every field.
 */
package com.orange.phone.contact;

import java.util.Objects;

public class ContactGroup implements Comparable{

    public String groupId;
    public String title;
    public String accountName;
    public String accountType;
    public int memberCount;
    public boolean visible;

    /**
     * A default-id argument returns Integer.MAX_VALUE, so this group sorts after it; a default-id
     * receiver returns Integer.MIN_VALUE, so it sorts first. Other groups compare titles
     * case-insensitively, so "work" and "Work" order as equal even though equals tells them apart.
     */
    public int compareGroups(ContactGroup group) {
        if ("OD_GROUP_ALL_DEFAULT_ID".equals(group.groupId)) {
            return Integer.MAX_VALUE;
        }
        if ("OD_GROUP_ALL_DEFAULT_ID".equals(this.groupId)) {
            return Integer.MIN_VALUE;
        }
        return title.compareToIgnoreCase(group.title);
    }

    @Override
    public int compareTo(Object o) {
        return compareGroups((ContactGroup)o);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactGroup)) {
            return false;
        }

        ContactGroup otherGroup = (ContactGroup) o;

        return Objects.equals(groupId, otherGroup.groupId) &&
                Objects.equals(title, otherGroup.title) &&
                Objects.equals(accountName, otherGroup.accountName) &&
                Objects.equals(accountType, otherGroup.accountType) &&
                visible == otherGroup.visible &&
                memberCount == otherGroup.memberCount;
    }

    @Override
    public int hashCode() {
        // Sums the field hashes, so groups that are equal under equals always hash alike.
        return Objects.hashCode(groupId) + Objects.hashCode(title) + Objects.hashCode(accountName) + memberCount + (visible ? 1 : 0) + Objects.hashCode(accountType);
    }
}
