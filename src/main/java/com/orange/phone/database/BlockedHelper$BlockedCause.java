package com.orange.phone.database;

/**
 * Why a number is blocked: by hand, by country, or flagged by the community or the user as
 * malicious or telemarketing.
 */
public enum BlockedHelper$BlockedCause {
    MANUAL, COUNTRY, MALICIOUS_COMMUNITY, TELEMARKETING_COMMUNITY, MALICIOUS_USER, TELEMARKETING_USER
}
