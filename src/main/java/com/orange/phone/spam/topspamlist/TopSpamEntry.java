/*
 * Pairs an account with a spam type; equality and hashing use the account alone.
 */
package com.orange.phone.spam.topspamlist;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.spam.SpamTypeEnum;

/**
 * One number of the top spam list, with its main spam type. Two entries for the same number are
 * equal, so a set keeps one of them.
 */
public class TopSpamEntry {
    private final MultiServiceAccount account;
    private final SpamTypeEnum spamType;

    public TopSpamEntry(MultiServiceAccount account, SpamTypeEnum spamType) {
        this.account = account;
        this.spamType = spamType;
    }

    public MultiServiceAccount getAccount() {
        return this.account;
    }

    public SpamTypeEnum getSpamType() {
        return this.spamType;
    }

    @Override
    public boolean equals(Object o) {
        // spamType is ignored, so two entries for the same account with different spam types are
        // equal. account must be non-null, or this throws.
        return o instanceof TopSpamEntry && this.account.equals(((TopSpamEntry) o).account);
    }

    @Override
    public int hashCode() {
        // Hashes the account only, which keeps it consistent with equals.
        return this.account.hashCode();
    }

    @Override
    public String toString() {
        return this.account + ":" + this.spamType;
    }
}
