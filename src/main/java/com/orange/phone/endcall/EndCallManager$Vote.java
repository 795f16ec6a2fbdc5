package com.orange.phone.endcall;

/**
 * Enum of vote score
 */
enum EndCallManager$Vote {
    /**
     * Each key letter is sent as the "voted" value and matches the score keys S, T and A.
     */
    SCAM('S'),
    TELEMARKETING('T'),
    ACCEPTABLE('A');

    private final char mKey;

    EndCallManager$Vote(char key) {
        this.mKey = key;
    }

    public char getKey() {
        return this.mKey;
    }

    public String getKeyString() {
        return String.valueOf(mKey);
    }
}
