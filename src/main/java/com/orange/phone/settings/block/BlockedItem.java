/*
 * Value type for one entry in the blocked or spam list: a phone number plus an optional spam
 * status. Equality ignores case on the number and compares spam statuses, with two null statuses
 * counting as equal. hashCode combines both with the usual multiplier of 31, and ordering is
 * delegated to the spam status's time comparison.
 */
package com.orange.phone.settings.block;

import com.orange.phone.spam.SpamStatus;

class BlockedItem implements Comparable {

    protected String number;
    private SpamStatus spamInfo;

    BlockedItem(String number, SpamStatus spamInfo) {
        this.number = number;
        this.spamInfo = spamInfo;
    }

    public String getNumber() {
        return number;
    }

    public SpamStatus getSpamInfo() {
        return spamInfo;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BlockedItem)) {
            return false;
        }
        BlockedItem other = (BlockedItem) object;
        if (number.equalsIgnoreCase(other.number) &&
                (((this.spamInfo == null) && (other.spamInfo == null)) ||
                        ((this.spamInfo != null) && this.spamInfo.equals(other.spamInfo)))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = 31 * hashCode + number.hashCode();
        hashCode = 31 * hashCode + ((spamInfo != null) ? spamInfo.hashCode() : 0);
        return hashCode;
    }

    @Override
    public int compareTo(Object o) {
        return compareSpam((BlockedItem) o);
    }

    /**
     * Needs a non-null spam status on this item; the ordering itself comes from
     * SpamStatus.compareByTime.
     */
    public int compareSpam(BlockedItem item) {
        return spamInfo.compareByTime(item.getSpamInfo());
    }

}
