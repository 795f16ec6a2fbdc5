package com.orange.incallui;

public enum InCallPresenter$InCallState {
    NO_CALLS,
    INCOMING,
    INCALL,
    WAITING_FOR_ACCOUNT,
    PENDING_OUTGOING,
    OUTGOING;

    /**
     * WAITING_FOR_ACCOUNT, PENDING_OUTGOING and NO_CALLS are not active.
     */
    public boolean isActive() {
        return this == INCOMING || this == OUTGOING || this == INCALL;
    }

    public boolean isIncoming() {
        return this == INCOMING;
    }
}
