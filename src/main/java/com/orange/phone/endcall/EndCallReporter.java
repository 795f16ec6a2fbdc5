/*
 * Decides whether an ended call is reported and which spam scores or user vote go with it, then
 * starts an EndCallReportTask. Reporting needs the participation-feedback flag, enabled analytics
 * and a connected network; if any is missing, the method returns quietly. Score selection hinges
 * on getVoteScore. With no enabled antispam service, every score is 0f; otherwise the scores come
 * from the call's SpamStatus, are left null, or give way to the user's vote.
 */
package com.orange.phone.endcall;

import android.content.Context;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamCategory;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimInfo;

import java.util.List;

public class EndCallReporter {
    static final String logTag;

    static {
        logTag = "c";
    }

    /**
     * Returns 0f to mean the antispam service is off, and null to mean the scores must be derived;
     * reportEndCall relies on this split between null and non-null.
     */
    private static Float getVoteScore() {
        // Scores default to 0 when the antispam service is missing or disabled
        MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        Float voteScore;
        if (multiServiceConfig.antispamService == null || !multiServiceConfig.antispamService.isEnabled()) {
            voteScore = 0f;
        } else {
            // vote has to be computed
            voteScore = null;
        }
        return voteScore;
    }

    public static void reportEndCall(Context context,
                                     boolean isKnown,
                                     String remoteParty,
                                     long timestamp,
                                     long localTimestamp,
                                     long callDuration,
                                     long ringingDuration,
                                     boolean isIncoming,
                                     int disconnectCause,
                                     boolean isInBlockList,
                                     boolean areNumbersAutomaticallyBlocked,
                                     boolean sendCallParticipationFeedback,
                                     SimInfo prefs,
                                     SpamStatus spamStatus) {
        if (!sendCallParticipationFeedback) {
            return;
        }

        if (!Analytics.getInstance().isEnabled()) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        Float scamScore;
        Float telemarketingScore = null;
        Float acceptableScore = null;
        Vote vote = null;

        Float voteScore = getVoteScore();
        // Only an enabled antispam service with a SpamStatus gets past here. Otherwise all three
        // scores equal voteScore: 0f when antispam is off, or null when spamStatus is null.
        if (voteScore == null && spamStatus != null) {
            SpamTypeEnum spamType = spamStatus.getSpamType();
            boolean isNotVotable = isNotVotable(spamType);
            // Outgoing calls, and spam types other than scam, telemarketing and acceptable, get
            // null scores, so no score keys are sent for them.
            if (!isNotVotable && isIncoming) {

                if (!spamStatus.userChoice) {

                    List<SpamCategory> spamListCopy = spamStatus.spamTypesRepartition;

                    // voteScore is null here, so known callers or a missing repartition send no
                    // scores.
                    if (isKnown || spamListCopy == null) {
                        scamScore = telemarketingScore = acceptableScore = voteScore;
                    } else {
                        // Scores start at 0f and each matching category overwrites one. For
                        // example, [SCAM 0.7, ACCEPTABLE 0.3] gives S=0.7, T=0 and A=0.3, and a
                        // repeated category keeps its last ratio.
                        scamScore = telemarketingScore = acceptableScore = 0f;
                        for (SpamCategory spam : spamListCopy) {
                            SpamTypeEnum type = SpamTypes.parseSpamType(spam.category);
                            switch (type) {
                                case SCAM:
                                    scamScore = spam.ratio;
                                    break;
                                case TELEMARKETING:
                                    telemarketingScore = spam.ratio;
                                    break;
                                case ACCEPTABLE:
                                    acceptableScore = spam.ratio;
                                    break;
                            }
                        }
                    }
                } else {
                    // The user's own choice replaces the scores: all three stay null, and the
                    // matching Vote is sent instead.
                    scamScore = telemarketingScore = acceptableScore = voteScore;
                    switch (spamType) {
                        case SCAM:
                            vote = Vote.SCAM;
                            break;
                        case TELEMARKETING:
                            vote = Vote.TELEMARKETING;
                            break;
                        case ACCEPTABLE:
                            vote = Vote.ACCEPTABLE;
                    }
                }
            } else {
                scamScore = telemarketingScore = acceptableScore = voteScore;
            }
        } else {
            scamScore = telemarketingScore = acceptableScore = voteScore;
        }

        new EndCallReportTask(remoteParty, timestamp, localTimestamp, ringingDuration, callDuration, isIncoming, disconnectCause, isKnown, isInBlockList, areNumbersAutomaticallyBlocked, scamScore, telemarketingScore, acceptableScore, vote, context, prefs)
                .execute();
    }

    /**
     * True for every spam type except the three that map to a Vote.
     */
    private static boolean isNotVotable(SpamTypeEnum spamType) {
        boolean b;
        switch (spamType) {
            case ACCEPTABLE:
            case SCAM:
            case TELEMARKETING:
                b = false;
                break;
            default:
                b = true;
        }
        return b;
    }

    /**
     * Enum of vote score
     */
    enum Vote {
        /**
         * Each key is the one-letter code sent as "voted"; it matches the S, T and A score keys
         * used by EndCallReportTask.
         */
        SCAM('S'),
        TELEMARKETING('T'),
        ACCEPTABLE('A');

        private final char mKey;

        Vote(char key) {
            this.mKey = key;
        }

        public char getKey() {
            return this.mKey;
        }

        public String getKeyString() {
            return String.valueOf(mKey);
        }
    }
}
