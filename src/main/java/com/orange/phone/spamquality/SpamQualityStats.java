/*
 * Plain holder for the four anti-spam counters that SpamQualityResponseParser fills from the
 * result object, where a counter absent from the response is set to -1. toString renders one
 * labelled line per counter.
 */
package com.orange.phone.spamquality;

public class SpamQualityStats {

    private int nbDistinctSpammedUsers;
    private int nbDistinctCallingSpammer;
    private int nbDistinctReportingUsers;
    private int nbDistinctReportedSpammer;


    SpamQualityStats() {
        long now = System.currentTimeMillis();
    }

    void setNbDistinctCallingSpammer(int value) {
        this.nbDistinctCallingSpammer = value;
    }

    int getNbDistinctReportingUsers() {
        return nbDistinctReportingUsers;
    }

    int getNbDistinctSpammedUsers() {
        return nbDistinctSpammedUsers;
    }

    void setNbDistinctSpammedUsers(int value) {
        this.nbDistinctSpammedUsers = value;
    }

    /**
     * Example: counters 3, 1, 2, 0 give four lines, starting with NbDistinctSpammedUsers : 3, each
     * ending in a newline.
     */
    @Override
    public String toString() {
        String result = "";
        result += "NbDistinctSpammedUsers : " + this.nbDistinctSpammedUsers + "\n";
        result += "NbDistinctCallingSpammer : " + this.nbDistinctCallingSpammer + "\n";
        result += "NbDistinctReportingUsers : " + this.nbDistinctReportingUsers + "\n";
        result += "NbDistinctReportedSpammer : " + this.nbDistinctReportedSpammer + "\n";
        return result;
    }

    int getNbDistinctCallingSpammer() {
        return nbDistinctCallingSpammer;
    }

    void setNbDistinctReportedSpammer(int value) {
        this.nbDistinctReportedSpammer = value;
    }

    void setNbDistinctReportingUsers(int value) {
        this.nbDistinctReportingUsers = value;
    }

    int getNbDistinctReportedSpammer() {
        return nbDistinctReportedSpammer;
    }
}
